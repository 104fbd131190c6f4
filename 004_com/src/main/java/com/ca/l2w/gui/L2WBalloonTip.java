/*
 * Balloon tooltips and popups anchored to a component, coloured from the current look and feel.
 * Plain constructors only style and place the tip. The constructors taking a save check and a
 * cancel action also hook a mouse listener into the main frame's glass pane, so a press outside
 * the tip asks the save check whether to close it. setVisible(true) refreshes text and position,
 * re-hooks that listener and binds Escape on the frame to run cancel and hide; setVisible(false)
 * undoes both bindings.
 */
package com.ca.l2w.gui;

import com.ca.l2w.LAFUtil;
import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.lisa.swing.common.Utils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;
import com.obvelor.util.swing.controls.TransparentGlassPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.BasicBalloonTipPositioner;

public class L2WBalloonTip extends BalloonTip {
    private static final ITKOUtilsHelper ITKO_UTILS_HELPER = (ITKOUtilsHelper) ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);

    /**
     * On a dark theme, foreground and background are swapped so the tooltip stands out against
     * dark panels.
     */
    private final static Color TOOLTIP_BACKGROUND = LAFUtil.isDarkTheme() ? UIManager.getColor("Panel.foreground") : UIManager.getColor("Panel.background");
    private final static Color TOOLTIP_FOREGROUND = LAFUtil.isDarkTheme() ? UIManager.getColor("Panel.background") : UIManager.getColor("Panel.foreground");
    /**
     * Popups built with the constructors lacking an attach location keep the normal panel
     * background and don't swap colours.
     */
    private static final Color POPUP_BACKGROUND = UIManager.getColor("Panel.background");

    private Runnable cancel = null;
    private TransparentGlassPane.PopupListener mouseAdapter;

    private boolean loadTipDynamically = false;

    public L2WBalloonTip(JComponent projectInfoButton, String content, Orientation orientation, AttachLocation attachLocation) {
        this(projectInfoButton, new JLabel(content), orientation, attachLocation);
    }

    public L2WBalloonTip(JComponent projectInfoButton, JComponent content, Orientation orientation, AttachLocation attachLocation) {
        // The horizontal offset is half the content's preferred width, so 120-pixel-wide content
        // gives an offset of 60.
        super(projectInfoButton, content, new L2WBalloonStyle(TOOLTIP_BACKGROUND, LAFUtil.getSeparatorColor(), 5),
                orientation, attachLocation, content.getPreferredSize().width / 2, 10, false);
        content.setForeground(TOOLTIP_FOREGROUND);
    }

    public L2WBalloonTip(JComponent projectInfoButton, JComponent content, Orientation orientation) {
        super(projectInfoButton, content, new L2WBalloonStyle(POPUP_BACKGROUND, LAFUtil.getSeparatorColor(), 5),
                orientation, AttachLocation.SOUTH, content.getPreferredSize().width / 2, 10, false);
    }

    /**
     * The save check decides whether an outside click closes the tip; returning false keeps it
     * open.
     */
    private TransparentGlassPane.PopupListener getMouseListener(BooleanSupplier save) {
        TransparentGlassPane.PopupListener mouseListener = new TransparentGlassPane.PopupListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                Point loc = new Point(e.getLocationOnScreen());
                // The press arrives in screen coordinates, so it is converted into the tip's own
                // space before the containment test.
                SwingUtilities.convertPointFromScreen(loc, L2WBalloonTip.this);
                if (!L2WBalloonTip.this.contains(loc)) {
                    Window windowAncestor = e.getComponent() instanceof Window ? (Window) e.getComponent() : SwingUtilities.getWindowAncestor(e.getComponent());
                    // Presses in other windows, such as separate dialogs, are ignored; only
                    // presses in the tip's own window count.
                    if (windowAncestor == SwingUtilities.getWindowAncestor(L2WBalloonTip.this)) {
                        if (save.getAsBoolean()) {
                            L2WBalloonTip.this.setVisible(false);
                        }
                    }
                }

            }

            @Override
            public void cancel() {
                // Runs the stored cancel action before hiding; the save constructors set that
                // field just before building this listener.
                L2WBalloonTip.this.cancel.run();
                L2WBalloonTip.this.setVisible(false);
            }
        };

        return mouseListener;
    }

    /**
     * Registers mouseAdapter on the frame's glass pane, unregistering it first so repeated calls
     * leave a single registration. Nothing happens if the glass pane is not a
     * TransparentGlassPane.
     */
    private void closeDialog() {
        Component glassPane = ITKO_UTILS_HELPER.getLisaFrame().getGlassPane();
        if (glassPane instanceof TransparentGlassPane) {
            TransparentGlassPane pane = (TransparentGlassPane) glassPane;
            pane.unregister(mouseAdapter);
            pane.register(mouseAdapter);
        }
    }

    public L2WBalloonTip(JComponent projectInfoButton, JComponent content, BooleanSupplier save, Runnable cancel, Orientation orientation, AttachLocation attachLocation) {
        this(projectInfoButton, content, orientation, attachLocation);
        this.cancel = cancel;
        this.mouseAdapter = getMouseListener(save);
        // mouseAdapter must be assigned before this call, since this call registers it.
        closeDialog();
    }

    public L2WBalloonTip(JComponent projectInfoButton, JComponent content, BooleanSupplier save, Runnable cancel, Orientation orientation) {
        this(projectInfoButton, content, orientation);
        this.cancel = cancel;
        this.mouseAdapter = getMouseListener(save);
        closeDialog();
    }

    public boolean isLoadTipDynamically() {
        return loadTipDynamically;
    }

    /**
     * If this option is set to true,
     * the label text is reloaded from the attached
     * component's tooltip every time the tip is shown.
     */
    public void setLoadTipDynamically(boolean loadTipDynamically) {
        this.loadTipDynamically = loadTipDynamically;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            if (loadTipDynamically) {
                JComponent contents = getContents();
                if (contents instanceof JLabel) {
                    JLabel label = (JLabel) contents;
                    // Only a JLabel's contents are refreshed; other content types keep their text.
                    label.setText(getAttachedComponent().getToolTipText());
                }
            }

            if (getPositioner() instanceof BasicBalloonTipPositioner) {
                BasicBalloonTipPositioner basicBalloonTipPositioner = (BasicBalloonTipPositioner) getPositioner();
                // The text may have changed width, so the offset is recomputed from the new
                // preferred width before relocating.
                basicBalloonTipPositioner.setPreferredHorizontalOffset(getContents().getPreferredSize().width / 2);
            }
            refreshLocation();
        }
        super.setVisible(visible);

        if (!visible) {
            // The Escape binding lives on the shared frame under one key, so the most recently
            // shown tip owns it and hiding any tip removes it.
            Utils.deregisterEscapeKeyAction(ITKO_UTILS_HELPER.getLisaFrame(), "ClosePropDialog");
            Component glassPane = ITKO_UTILS_HELPER.getLisaFrame().getGlassPane();
            if (glassPane instanceof TransparentGlassPane) {
                TransparentGlassPane pane = (TransparentGlassPane) glassPane;
                pane.unregister(mouseAdapter);
            }
        } else {
            // Only tips built with a save check have a listener to re-register when shown again.
            if (mouseAdapter != null) {
                closeDialog();
            }
            Utils.registerEscapeKeyAction(ITKO_UTILS_HELPER.getLisaFrame(), "ClosePropDialog", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (cancel != null) {
                        cancel.run();
                    }
                    // Hiding through setVisible(false) also clears the Escape binding and the
                    // glass-pane listener.
                    setVisible(false);
                }
            });
        }
    }


}
