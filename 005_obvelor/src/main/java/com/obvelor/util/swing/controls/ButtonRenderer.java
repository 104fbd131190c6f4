/*
 * Renders a table cell as a button inside a new panel, taking the button text from the cell value
 * and colouring the panel behind it. A single button instance is reused for every cell, so
 * hasFocus reports the focus flag from the most recent render call.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Utility to show just the button */
class ButtonRenderer extends JButton
implements TableCellRenderer
{
    private boolean focused;
    private Color listColor1;
    private Color listColor2;

    /** CTOR. The two colors alternate as row backgrounds */
    public ButtonRenderer(Color listColor1, Color listColor2)
    {
        if (Utilities.isOSX())
            setContentAreaFilled(false);
        else
            setContentAreaFilled(true);
        this.listColor1 = listColor1;
        this.listColor2 = listColor2;
    }

    /** reports the focus of the last rendered cell */
    public boolean hasFocus()
    {
        return focused;
    }

    /** @see javax.swing.table.TableCellRenderer */
    public Component getTableCellRendererComponent(JTable table,
                            Object value,
                            boolean selected,
                            boolean focused,
                            int row,
                            int column)
    {
        JPanel p = new JPanel(new BorderLayout(0, 0));

        setEnabled( table.isEnabled() );

        setForeground(table.getForeground());
        setText( (value==null) ? "" : value.toString() );

        // Stored so the hasFocus override answers for the cell just rendered.
        this.focused = focused;
        p.add(this, BorderLayout.CENTER);
        // A cell that is selected or focused gets the selection background. Otherwise rows
        // alternate colours only when both colours are set, e.g. row 3 gives 3 % 2 = 1 and so
        // listColor2. If either colour is null the panel keeps its default background.
        if ( !selected && !focused )
        {
            if ( listColor1 != null && listColor2 != null )
            {
                if ( (row%2)==0 )
                {
                    p.setBackground( listColor1 );
                }
                else
                {
                    p.setBackground( listColor2 );
                }
            }
        }
        else
        {
            p.setBackground( table.getSelectionBackground() );
        }

        return p;
    }
}
