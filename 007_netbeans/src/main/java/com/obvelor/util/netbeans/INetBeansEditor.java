package com.obvelor.util.netbeans;

import com.obvelor.lisa.test.api.ModelExecStateParser;

import java.awt.Container;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.text.Document;

/**
 * This interface represents a wrapper around a NetBeans editor
 * which makes it easier to integrate with Swing based applications.
 * The goal of this interface is to hide the heavy weight elements
 * of the NetBeans platform such as UndoManagers and DataObjects.
 */
public interface INetBeansEditor {

   /**
    * Get the current text in the editor.
    * @return The text in the editor.
    */
   public String getText();

   /**
    * Set the text of the editor.
    * @param text
    */
   public void setText(String text);

   /**
    * Set the text of the editor.
    * @param text
    * @param discardAllEdits Whether to discard all edits when changing text.
    */
   public void setText(String text, boolean discardAllEdits);

   /**
    * Move the caret to a new position.
    * @param position The document position to move to.
    */
   public void setCaretPosition(int position);

   /**
    * @return The carets currently position in the underlying document.
    */
   public int getCaretPosition();

   /**
    * Set the editable attribute of the editor.
    * @param editable True if editable, false if not.
    */
   public void setEditable(boolean editable);

   /**
    * @return The editable attribute of the editor.
    */
   public boolean isEditable();

   /**
    * @return Is this editor/document always formatted in a read only way?
    */
   public boolean isForceReadOnlyFormat();

   /**
    * Set whether this editor/document should always be formatted in a
    * read only way.
    * @param forceReadOnlyFormat the flag to set.
    */
   public void setForceReadOnlyFormat(boolean forceReadOnlyFormat);

   /**
    * @return The document object backing this editor.
    */
   public Document getDocument();

   /**
    * @return The editor type this editor panel was constructed with.
    */
   public EditorType getEditorType();

   /**
    * Adds the related components to the container such as the toolbar and the
    * main editor component.  This method must be called before the container
    * using the editor is validated so that the components are placed correctly.
    * @param container The container to add the UI elements to.
    */
   public void addComponents(Container container);

   /**
    * @return The <code>JEditorPane</code> associated with this editor.
    */
   public JEditorPane getEditorPane();

   /**
    * Get the list of custom menu items for this instance.
    * @return The custom menu items.
    */
   public List<JMenuItem> getCustomMenuItems();

   /**
    * Set the list of custom menu items to be added to the popup menu.
    * @param customMenuItems The menu items to set.
    */
   public void setCustomMenuItems(List<JMenuItem> customMenuItems);

   /**
    * Get the {@link ModelExecStateParser} used by this editor.
    * @return The {@link ModelExecStateParser}.
    */
   public ModelExecStateParser getStateParser();

   /**
    * Set the {@link ModelExecStateParser} to use.
    * @param stateParser The {@link ModelExecStateParser}.
    */
   public void setStateParser(ModelExecStateParser stateParser);
}
