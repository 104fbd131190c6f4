/*
 * Contract for chained highlighters: init links the editor and the next highlight, then each one
 * paints lines and supplies tooltips.
 */
package com.obvelor.util.text;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

public interface Highlight {
    public abstract void init(final SourceEditorPane editor, final Highlight next);

    public abstract void paintHighlight(final Graphics gfx,
            final int line, final int y);

    public abstract String getToolTipText(final MouseEvent evt);
}
