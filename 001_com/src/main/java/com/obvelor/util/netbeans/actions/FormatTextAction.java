/*
 * Exposes the editor kit's own action named "format" as a toolbar button and a popup menu item
 * that are enabled only for editable text. actionPerformed checks that the target is a JEditorPane
 * whose kit is a NetBeans BaseKit, looks the action up by name and runs it; every failed check
 * only logs a warning. The toolbar CustomButton stores its target once it is added to a hierarchy
 * and follows that target's editable property, while each popup item is bound to the target given
 * when it is built.
 */
package com.obvelor.util.netbeans.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.event.AncestorEvent;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseKit;
import org.openide.util.ImageUtilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.Presenter;

/**
 * Delegates to the standard NetBeans format action of the editor kit.
 */
public class FormatTextAction extends BaseAction implements Presenter.Toolbar {

    private static final Logger logger = Logger.getLogger(FormatReadOnlyTextAction.class);
    /** Action name. */
    public static final String ACTION_NAME = "lisa-format-text"; //$NON-NLS-1$
    private static final String IMAGE_FILE = "com/obvelor/util/netbeans/actions/format.png"; //$NON-NLS-1$
    private static ImageIcon imageIcon;

    static {
        try {
            imageIcon = new ImageIcon(ImageUtilities.loadImage(IMAGE_FILE));
        } catch (Exception e) {
            imageIcon = null;
            logger.error("Couldn't load image: " + IMAGE_FILE); //$NON-NLS-1$
        }
    }

    /**
     * Constructor.
     */
    public FormatTextAction() {
        super(ACTION_NAME);
    }

    /**
     * {@inheritDoc} from {@link BaseAction}
     */
    public void actionPerformed(ActionEvent actionEvent, JTextComponent target) {
        // A null target also fails this check, so a click before any target was found only logs a
        // warning.
        if (target instanceof JEditorPane) {
            JEditorPane editorPane = (JEditorPane) target;
            if (editorPane.getEditorKit() instanceof BaseKit) {
                BaseKit baseKit = (BaseKit) editorPane.getEditorKit();

                // find the NetBeans format action if available
                Action formatAction = baseKit.getActionByName("format"); //$NON-NLS-1$
                if (formatAction != null) {
                    // The new event has the target as its source and ACTION_NAME as its command,
                    // so the kit action runs against this component.
                    formatAction.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, ACTION_NAME));
                } else {
                    logger.warn("No format action available for current editor kit."); //$NON-NLS-1$
                }
            } else {
                logger.warn("This action expects a NetBeans BaseKit."); //$NON-NLS-1$
            }
        } else {
            logger.warn("This action expects a JEditorPane."); //$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc} from {@link Presenter}
     */
    public Component getToolbarPresenter() {
        final CustomButton button = new CustomButton();
        button.addAncestorListener(new GetTextComponentAncestorListener() {
            // Holds the weak listener last attached, so that a later ancestorAdded with another
            // target can detach it from the old one first.
            private PropertyChangeListener proxy;

            @Override
            public void ancestorAdded(AncestorEvent ancestorEvent) {
                super.ancestorAdded(ancestorEvent);
                JTextComponent target = getTextComponent();
                if (target != null) {
                    JTextComponent oldTarget = button.getTarget();
                    button.setTarget(target);
                    // listen to property change on the target in a weak way, replacing the earlier proxy
                    if (proxy != null) {
                        // oldTarget cannot be null here, because proxy is only set after a target
                        // has been stored on the button.
                        oldTarget.removePropertyChangeListener(proxy);
                    }
                    // The weak proxy lets the button be collected while the target still holds
                    // this listener.
                    proxy = WeakListeners.propertyChange(button, target);
                    target.addPropertyChangeListener(proxy);
                } else {
                    logger.info("Couldn't determine target text component for toolbar button."); //$NON-NLS-1$
                }
            }
        });
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Uses whatever target the button holds at click time, which changes if the button
                // is later added under another component.
                FormatTextAction.this.actionPerformed(actionEvent, button.getTarget());
            }
        });
        button.setToolTipText("Format"); //$NON-NLS-1$
        button.setIcon(imageIcon);
        return button;
    }

    /**
     * {@inheritDoc} from {@link BaseAction}
     */
    public JMenuItem getPopupMenuItem(final JTextComponent target) {
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText("Format"); //$NON-NLS-1$
        menuItem.setIcon(imageIcon);

        // Enabled state is taken once when the item is built and does not follow later editable
        // changes.
        menuItem.setEnabled(target.isEditable());
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormatTextAction.this.actionPerformed(actionEvent, target);
            }
        });
        return menuItem;
    }

    /**
     * Button that is the reverse of the read-only toggle: enabled only while its target is
     * editable.
     */
    private static class CustomButton extends JButton implements PropertyChangeListener {
        private JTextComponent target;

        /**
         * {@inheritDoc} from {@link PropertyChangeListener}
         */
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
            // Only "editable" events change the button; the cast relies on Swing firing that
            // property with a Boolean.
            if (propertyChangeEvent != null &&
                "editable".equals(propertyChangeEvent.getPropertyName())) { //$NON-NLS-1$

                // this button should only be enabled when the target is editable
                setEnabled(((Boolean) propertyChangeEvent.getNewValue()).booleanValue());
            }
        }

        public JTextComponent getTarget() {
            return target;
        }

        public void setTarget(JTextComponent target) {
            this.target = target;
            // A null target leaves the enabled state as it was.
            if (target != null) {
                setEnabled(target.isEditable());
            }
        }
    }
}
