/*
 * Builds the title strip of the diff viewer: a bold label over a black bottom rule, then a
 * right-aligned pair of next/previous difference buttons. The buttons are bound to the "jumpNext"
 * and "jumpPrev" actions in the diff view component's action map. ButtonMFListener shows a
 * button's etched border while the mouse hovers over it and hides it again on exit or focus loss.
 * updateTitlePanel adds at BorderLayout.EAST, so it expects a panel from createTitlePanel or
 * another BorderLayout panel.
 */
package org.netbeans.modules.diff.builtin.visualizer.editable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class containing static methods to create and update title panel in DiffViewer
 */
public class DiffViewerTitlePanelUtils {

    /**
     * Creates title panel with the specified title.
     * @param title title of the panel
     */
    public static JPanel createTitlePanel(String title) {
        // init title panel
        final JPanel titlePanel = new JPanel(new BorderLayout()) {
            // Draws a one-pixel black rule at y = height - 1, the bottom row, after the normal
            // border. For a 20-pixel-high panel, the line runs along y = 19 across the full width.
            protected void paintBorder(Graphics g) {
                super.paintBorder(g);
                
                g.setColor(Color.BLACK);
                
                g.drawLine(0,getHeight()-1, getWidth(), getHeight()-1);
            }
        };
        // The HTML wrapper renders the title in bold, so the title string is read as HTML content.
        JLabel titleLabel = new JLabel("<html><b>" + title + "</b></html>");
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        // The 3-pixel empty border paints nothing itself, so the bottom rule from paintBorder is
        // the only visible edge.
        titlePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        
        return titlePanel;
    }
    

    
    /**
     * Updates title panel
     * @param titlePanel title panel to update
     * @param diffViewComponent diff view component which contains actions to move to next and
     * previous difference - needed to get that actions
     */
    public static void updateTitlePanel(JPanel titlePanel, JComponent diffViewComponent) {
        // init buttons
        Action nextDifference = diffViewComponent.getActionMap().get("jumpNext");
        // Both actions are looked up by name in the component's action map. The buttons take their
        // text, icon and enabled state from these actions.
        Action previousDifference = diffViewComponent.getActionMap().get("jumpPrev");
        
        // Right-aligned with no gaps, and non-opaque so the title panel's background shows through
        // behind the buttons.
        JPanel menuPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        menuPanel.setOpaque(false);
        JButton nextDifferenceButton = new JButton(nextDifference);
        nextDifferenceButton.setToolTipText("Next Difference");
        nextDifferenceButton.setOpaque(false);
        // With the content area unfilled and the border hidden, the button shows only its action's
        // icon or text until the mouse hovers over it.
        nextDifferenceButton.setContentAreaFilled(false);
        // ButtonMFListener has no fields, so giving each registration its own instance behaves the
        // same as sharing one.
        nextDifferenceButton.addFocusListener(new DiffViewerTitlePanelUtils.ButtonMFListener());
        nextDifferenceButton.addMouseListener(new DiffViewerTitlePanelUtils.ButtonMFListener());
        // The etched border is installed now but stays hidden until mouseEntered turns border
        // painting on.
        nextDifferenceButton.setBorder(BorderFactory.createEtchedBorder());
        nextDifferenceButton.setBorderPainted(false);
        menuPanel.add(nextDifferenceButton);
        JButton previousDifferenceButton = new JButton(previousDifference);
        previousDifferenceButton.setToolTipText("Previous Difference");
        previousDifferenceButton.setOpaque(false);
        previousDifferenceButton.setContentAreaFilled(false);
        previousDifferenceButton.addFocusListener(new DiffViewerTitlePanelUtils.ButtonMFListener());
        previousDifferenceButton.addMouseListener(new DiffViewerTitlePanelUtils.ButtonMFListener());
        previousDifferenceButton.setBorder(BorderFactory.createEtchedBorder());
        previousDifferenceButton.setBorderPainted(false);
        menuPanel.add(previousDifferenceButton);
        
        // The EAST constraint only has effect when the panel uses BorderLayout.
        titlePanel.add(menuPanel, BorderLayout.EAST);        
    }
    
    /**
     * Handles both mouse and focus events so that a button's hover border is removed on whichever
     * event comes first, mouse exit or focus loss.
     */
    static class ButtonMFListener implements MouseListener, FocusListener {
        
        /** Creates a new instance of ButtonMFListener */
        public ButtonMFListener() {
        }
        
        public void focusGained(FocusEvent fe) {
        }
        
        public void focusLost(FocusEvent fe) {
            Object o = fe.getSource();
            // The instanceof test alone already rejects null.
            if ((o != null) && (o instanceof AbstractButton)) {
                AbstractButton ab = (AbstractButton) o;
                ab.setBorderPainted(false);
                ab.setOpaque(false);
                Container container = ab.getParent();
                if (container != null) {
                    // The parent is repainted so the area behind the non-opaque button is redrawn
                    // without the old border.
                    container.repaint();
                }
            }
        }
        
        public void mouseClicked(MouseEvent me) {
        }
        
        public void mouseEntered(MouseEvent me) {
            Object o = me.getSource();
            if ((o != null) && (o instanceof AbstractButton)) {
                AbstractButton ab = (AbstractButton) o;
                // Disabled buttons get no hover border, so they do not look clickable.
                if (ab.isEnabled()) {
                    ab.setBorderPainted(true);
                }
            }
        }
        
        public void mouseExited(MouseEvent me) {
            Object o = me.getSource();
            if ((o != null) && (o instanceof AbstractButton)) {
                AbstractButton ab = (AbstractButton) o;
                ab.setBorderPainted(false);
                ab.setOpaque(false);
                // Uses the same reset as focusLost: hide the border, then repaint the parent
                // container.
                ab.getParent().repaint();
            }
        }
        
        public void mousePressed(MouseEvent me) {
        }
        
        public void mouseReleased(MouseEvent me) {
        }
    }
}
