/*
 * Provides an editor action that switches a read-only text component between formatted and
 * unformatted text, shown both as a popup check-box item and as a toolbar toggle button. The
 * formatted flag is kept per document in a FormatReadOnlyTextEditorSupport got through
 * getEditorSupport, which both actionPerformed and the toolbar button read. actionPerformed calls
 * ReadOnlyTextFormatter.doFormatText or undoFormatText and then records the new flag, which fires
 * TEXT_FORMATTED_PROPERTY_NAME. The toolbar button only learns its target when it is added to a
 * component hierarchy; it then gets a CustomButtonModel that follows that flag and the target's
 * editable property.
 */
package com.obvelor.util.netbeans.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.openide.util.ImageUtilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.Presenter;

/**
 * An action that formats read-only text for human-suitable reading. For example, if a set of text field looks like
 * "Request.BodyText={&quot;data.value&quot;:100,&quot;changed&quot;
 * ...", they would be reformatted to multi-line text.
 */
public class FormatReadOnlyTextAction extends BaseAction implements Presenter.Toolbar {

    private static final Logger logger = Logger.getLogger(FormatReadOnlyTextAction.class);
    /** Action name */
    public static final String ACTION_NAME = "lisa-format-readonly-text"; //$NON-NLS-1$
    private static final String ACTION_SHORT_DESCRIPTION = "Format Read-Only Text"; //$NON-NLS-1$
    private static final String IMAGE_FILE = "com/obvelor/util/netbeans/actions/format-read-only.png"; //$NON-NLS-1$
    /**
     * Stays null if loading fails, so the action, the menu item and the toggle button then carry
     * no icon instead of failing class loading.
     */
    private static ImageIcon imageIcon;

    static {
        try {
            imageIcon =
                    new ImageIcon(ImageUtilities.loadImage(IMAGE_FILE));
        } catch (Exception e) {
            imageIcon = null;
            logger.error("Couldn't load image: " + IMAGE_FILE); //$NON-NLS-1$
        }
    }

    /**
     * Constructor
     */
    public FormatReadOnlyTextAction() {
        super(ACTION_NAME);
        putValue(SHORT_DESCRIPTION, ACTION_SHORT_DESCRIPTION);
        putValue(SMALL_ICON, imageIcon);
    }

    /**
     * {@inheritDoc} from {@link BaseAction}
     */
    public void actionPerformed(ActionEvent actionEvent, JTextComponent target) {
        // getEditorSupport creates and stores a support on the document on first use, so a fresh
        // document starts unformatted and the first call formats it; a second call sees true and
        // undoes the formatting.
        FormatReadOnlyTextEditorSupport editorSupport = FormatReadOnlyTextEditorSupport.getEditorSupport(target);
        if (editorSupport.isTextFormatted()) {
            ReadOnlyTextFormatter.undoFormatText(target);
            // setTextFormatted fires TEXT_FORMATTED_PROPERTY_NAME, which any CustomButtonModel
            // listening on this document's support uses to update the toolbar button's selection.
            editorSupport.setTextFormatted(false);
        } else {
            ReadOnlyTextFormatter.doFormatText(target);
            editorSupport.setTextFormatted(true);
        }

    }

    /**
     * {@inheritDoc} from {@link BaseAction}
     */
    public JMenuItem getPopupMenuItem(JTextComponent target) {
        BaseDocument baseDocument = (BaseDocument) target.getDocument();

        // we use a JCheckBoxMenuItem to indicate enabled status
        JCheckBoxMenuItem checkBoxMenuItem = new JCheckBoxMenuItem(this);
        checkBoxMenuItem.setText(ACTION_SHORT_DESCRIPTION);
        checkBoxMenuItem.setIcon(imageIcon);
        // The check state comes from ReadOnlyTextFormatter.isDocumentFormatted on the document,
        // not from the editor support flag that actionPerformed toggles.
        checkBoxMenuItem.setSelected(ReadOnlyTextFormatter.isDocumentFormatted(baseDocument));

        // only make this action available for non-editable text
        checkBoxMenuItem.setEnabled(!target.isEditable());
        // A new item is built on each call, so its checked and enabled states reflect the target
        // only at the moment of the call.
        return checkBoxMenuItem;
    }

    /**
     * {@inheritDoc} from {@link Presenter}
     */
    public Component getToolbarPresenter() {
        final CustomToggleButton toggleButton = new CustomToggleButton();

        // Each time the button is added to a hierarchy, the superclass handler runs first and
        // getTextComponent is then asked for the target; a fresh CustomButtonModel bound to that
        // target replaces the previous model.
        toggleButton.addAncestorListener(new GetTextComponentAncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                super.ancestorAdded(event);

                JTextComponent target = getTextComponent();
                if (target != null) {
                    FormatReadOnlyTextEditorSupport editorSupport = FormatReadOnlyTextEditorSupport.getEditorSupport(target);

                    CustomButtonModel customButtonModel = new CustomButtonModel(editorSupport, target);
                    toggleButton.setModel(customButtonModel);
                } else {
                    // Without a target the button keeps its default model, so the click listener
                    // below ignores clicks.
                    logger.info("Couldn't determine target text component for toolbar button."); //$NON-NLS-1$
                }
            }
        });

        toggleButton.setIcon(imageIcon);
        toggleButton.setToolTipText(ACTION_SHORT_DESCRIPTION);

        toggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                ButtonModel buttonModel = toggleButton.getModel();
                // Only a CustomButtonModel carries a target, so clicks made before any target was
                // found do nothing.
                if (buttonModel instanceof CustomButtonModel) {
                    FormatReadOnlyTextAction.this.actionPerformed(actionEvent, ((CustomButtonModel) buttonModel).getTarget());
                }
            }
        });

        // default to unselected state
        toggleButton.setSelected(false);

        return toggleButton;
    }

    /**
     * Toggle model that mirrors one document's state: selected means the text is formatted,
     * enabled means the target is not editable.
     */
    private static final class CustomButtonModel extends JToggleButton.ToggleButtonModel implements PropertyChangeListener {

        private FormatReadOnlyTextEditorSupport editorSupport = new FormatReadOnlyTextEditorSupport();
        private JTextComponent target;

        public CustomButtonModel(FormatReadOnlyTextEditorSupport editorSupport, JTextComponent target) {
            this.editorSupport = editorSupport;
            this.target = target;

            // listen to property change on the editorSupport and the target in a weak way
            editorSupport.addPropertyChangeListener(WeakListeners.propertyChange(this, editorSupport));
            // Weak listeners let the model be collected once the button drops it, even though the
            // support and the target outlive it.
            target.addPropertyChangeListener(WeakListeners.propertyChange(this, target));

            // A null event takes only the first branch below, syncing the selection with the
            // current flag before the button is shown.
            propertyChange(null);

            // this button should only be enabled when the target is read-only
            setEnabled(!target.isEditable());
        }

        /**
         * {@inheritDoc} from {@link PropertyChangeListener}
         */
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
            // A null property name means several properties may have changed at once, so the flag
            // is re-read in that case too.
            if (propertyChangeEvent == null ||
                    propertyChangeEvent.getPropertyName() == null ||
                    FormatReadOnlyTextEditorSupport.TEXT_FORMATTED_PROPERTY_NAME.equals(propertyChangeEvent.getPropertyName())) {

                // signify to the user that we've already formatted the text
                setSelected(editorSupport.isTextFormatted());
            }

            // JTextComponent fires "editable" with a Boolean new value, which the cast relies on.
            if (propertyChangeEvent != null &&
                    "editable".equals(propertyChangeEvent.getPropertyName())) { //$NON-NLS-1$

                // this button should only be enabled when the target is read-only
                setEnabled(!((Boolean) propertyChangeEvent.getNewValue()).booleanValue());
            }
        }

        public JTextComponent getTarget() {
            return target;
        }
    }

    /**
     * Toolbar toggle that paints its fill and border only while selected, so the formatted state
     * stays visible on a flat toolbar.
     */
    private static final class CustomToggleButton extends JToggleButton implements ChangeListener {

        @Override
        public void setModel(ButtonModel newModel) {
            ButtonModel model = getModel();
            if (model != null) {
                model.removeChangeListener(this);
            }
            super.setModel(newModel);
            newModel = getModel();
            if (newModel != null) {
                newModel.addChangeListener(this);
            }
            // Called with null so the painting matches the new model's selection at once, not only
            // after the next change.
            stateChanged(null);
        }

        public void stateChanged(@SuppressWarnings("unused") ChangeEvent evt) {
            boolean sel = isSelected();
            super.setContentAreaFilled(sel);
            super.setBorderPainted(sel);
        }

        @Override
        public void setBorderPainted(boolean b) {
            // While selected, outside calls cannot turn the border off; stateChanged calls the
            // superclass directly and so is not blocked by this guard.
            if (!isSelected()) {
                super.setBorderPainted(b);
            }
        }

        @Override
        public void setContentAreaFilled(boolean b) {
            if (!isSelected()) {
                super.setContentAreaFilled(b);
            }
        }
    }
}
