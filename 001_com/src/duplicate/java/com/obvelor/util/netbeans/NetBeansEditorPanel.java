/*
 * Wraps an editor in a Swing panel: the constructor builds a NetBeansEditorSwing delegate, handing
 * it this panel, and every INetBeansEditor method is passed straight to that delegate. The only
 * logic of its own, customizePopupMenu, reads the custom menu items back through the delegate and
 * adds them to a popup menu, so items set with setCustomMenuItems show up there.
 */
package com.obvelor.util.netbeans;

import com.obvelor.lisa.test.api.ModelExecStateParser;

import java.awt.Container;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.text.Document;

/**
 * <p>
 * Class for building a NB editor.
 * </p>
 */
public class NetBeansEditorPanel extends JPanel implements INetBeansEditor {

    //
    //
    // Private data
    //
    //

    private static final long serialVersionUID = -4106015623821498591L;
    
    /**
     * Delegate that receives every interface call; it is assigned only in the constructor, so it
     * is set before any other method can run.
     */
    private INetBeansEditor editor;

    //
    //
    // Constructors.
    //
    //

    /**
     * <p>
     * Create a new <code>NetBeansEditorPanel</code> of the specified type.
     * </p>
     * 
     * @param editorType
     *            Editor/Document type.
     */
    public NetBeansEditorPanel(EditorType editorType) {
        // The delegate receives this panel as its owner, so what it builds is tied to this
        // container.
        editor = new NetBeansEditorSwing(this, editorType);
    }

    //
    //
    // Methods implementing the INetBeansEditor interface
    //
    //

    /**
     * {@inheritDoc}
     */

    public int getCaretPosition() {
        return editor.getCaretPosition();
    }

    /**
     * {@inheritDoc}
     */

    public Document getDocument() {
        return editor.getDocument();
    }

    /**
     * {@inheritDoc}
     */

    public EditorType getEditorType() {
        return editor.getEditorType();
    }

    /**
     * {@inheritDoc}
     */

    public String getText() {
        return editor.getText();
    }

    /**
     * {@inheritDoc}
     */

    public boolean isEditable() {
        return editor.isEditable();
    }

    /**
     * {@inheritDoc}
     */

    public boolean isForceReadOnlyFormat() {
        return editor.isForceReadOnlyFormat();
    }

    /**
     * {@inheritDoc}
     */

    public void setForceReadOnlyFormat(boolean forceReadOnlyFormat) {
        editor.setForceReadOnlyFormat(forceReadOnlyFormat);
    }

    /**
     * {@inheritDoc}
     */

    public void setCaretPosition(int caretPosition) {
        editor.setCaretPosition(caretPosition);
    }

    /**
     * {@inheritDoc}
     */

    public void setEditable(boolean editable) {
        editor.setEditable(editable);
    }

    /**
     * {@inheritDoc}
     */

    public void setText(String text) {
        editor.setText(text);
    }

    /**
     * {@inheritDoc}
     */

    public void setText(final String text, final boolean discardAllEdits) {
        // Whether the edit history is actually dropped is left to the delegate.
        editor.setText(text, discardAllEdits);
    }

    /**
     * {@inheritDoc}
     */

    public JEditorPane getEditorPane() {
        return editor.getEditorPane();
    }

    /**
     * {@inheritDoc}
     */

    public void addComponents(Container panel) {
        // The delegate decides which components, if any, go into the given container.
        editor.addComponents(panel);
    }

    /**
     * {@inheritDoc}
     */

    public List<JMenuItem> getCustomMenuItems() {
        return editor.getCustomMenuItems();
    }

    /**
     * {@inheritDoc}
     */

    public void setCustomMenuItems(List<JMenuItem> customMenuItems) {
        // Replaces the list that customizePopupMenu later reads back through getCustomMenuItems.
        editor.setCustomMenuItems(customMenuItems);
    }

    /**
     * <p>
     * Add the custom menu items to the popup menu; <code>null</code> entries
     * become separators.
     * </p>
     */
    protected void customizePopupMenu(JPopupMenu popupMenu) {
        // A null list adds nothing, the same as an empty one.
        if (getCustomMenuItems() != null) {
            // The list is fetched through the delegate on each pass, so it is read in order. For
            // example, the items [Copy, null, Paste] yield Copy, a separator, then Paste.
            for (int i = 0; i < getCustomMenuItems().size(); i++) {
                JMenuItem menuItem = getCustomMenuItems().get(i);
                if (menuItem == null)
                    popupMenu.addSeparator();
                else
                    popupMenu.add(menuItem);
            }
        }
    }

    /**
     * {@inheritDoc}
     */

    public ModelExecStateParser getStateParser() {
        // Returns whatever state parser the delegate holds; this panel keeps none of its own.
        return editor.getStateParser();
    }

    /**
     * {@inheritDoc}
     */

    public void setStateParser(ModelExecStateParser testExec) {
        editor.setStateParser(testExec);
    }

}
