package com.obvelor.util.netbeans;

import com.obvelor.lisa.test.api.ModelExecStateParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.text.Document;

/**
 * Editor panel which adds a custom Unformat action to the popup menu and
 * delegates everything else to the underlying editor.
 */
public class NetBeansEditorPanel extends JPanel implements INetBeansEditor {

   /** serialVersionUID */
   private static final long serialVersionUID = -4106015623821498591L;
   private static final String RESOURCE_PREFIX = "NetBeansEditorPanel.";

   /** This object will do all the work, we just pass through to it at the end of the day. */
   private INetBeansEditor editor;
   /** This is the custom item that we add to the popup. */
   private JMenuItem unformat;

   /**
    * Creates an instance for the given editor type.
    * @param editorType The type of editor to create.
    */
   public NetBeansEditorPanel(final EditorType editorType) {

      // This panel is passed out before the constructor finishes. The editor field stays null
      // until the Swing editor's constructor returns, so nothing it triggers during construction
      // may reach the delegating methods here.
      editor = new NetBeansEditorSwing(this, editorType);

   }

   @Override
   public int getCaretPosition() {
      return editor.getCaretPosition();
   }

   @Override
   public Document getDocument() {
      return editor.getDocument();
   }

   @Override
   public EditorType getEditorType() {
      return editor.getEditorType();
   }

   @Override
   public String getText() {
      return editor.getText();
   }

   @Override
   public boolean isEditable() {
      return editor.isEditable();
   }

   @Override
   public boolean isForceReadOnlyFormat() {
      return editor.isForceReadOnlyFormat();
   }

   @Override
   public void setForceReadOnlyFormat(final boolean forceReadOnlyFormat) {
      editor.setForceReadOnlyFormat(forceReadOnlyFormat);
   }

   @Override
   public void setCaretPosition(final int position) {
      editor.setCaretPosition(position);
   }

   @Override
   public void setEditable(final boolean editable) {
      editor.setEditable(editable);
   }

   @Override
   public void setText(final String text) {
      editor.setText(text);
   }

   @Override
   public void setText(final String text, final boolean discardAllEdits) {
      editor.setText(text, discardAllEdits);
   }

   @Override
   public JEditorPane getEditorPane() {
      return editor.getEditorPane();
   }

   @Override
   public void addComponents(final Container container) {
      editor.addComponents(container);
   }

   @Override
   public List<JMenuItem> getCustomMenuItems() {
      return editor.getCustomMenuItems();
   }

   @Override
   public void setCustomMenuItems(final List<JMenuItem> customMenuItems) {
      editor.setCustomMenuItems(customMenuItems);
   }

   /**
    * Localizes the "goto" item and adds the Unformat item and the custom
    * menu items to the editor's popup menu.
    * @param popupMenu The menu to customize.
    */
   protected void customizePopupMenu(final JPopupMenu popupMenu) {

      // This runs every time a popup menu is set. The Unformat item is built once and reused, but
      // its enabled state is refreshed from the current text each time.
      ensureUnformatItem();

      for (int i= 0; i<popupMenu.getComponentCount(); i++) {
         final Component component = popupMenu.getComponent(i);
         if (component instanceof JMenuItem) {
            final JMenuItem menuItem = (JMenuItem)component;
            // Only the item whose label is exactly "goto" is localized. Every menu item must have
            // non-null text for this check.
            if (menuItem.getText().equals("goto")) {
               final String stringID = RESOURCE_PREFIX+menuItem.getText();
               final String stringResource = ModuleNBEditor.resources.get(stringID);
               // A result that still begins with the prefix is taken as an unresolved key, and the
               // original label is kept.
               if (!stringResource.startsWith(RESOURCE_PREFIX)) {
                  menuItem.setText(stringResource);
               }
            }
         }
      }

      // Inserting at index 2 requires the menu to already hold at least two components; otherwise
      // Swing throws IllegalArgumentException.
      popupMenu.add(unformat, 2);

      if (getCustomMenuItems() != null) {
         for (int i=0; i<getCustomMenuItems().size(); i++) {
            final JMenuItem menuItem = getCustomMenuItems().get(i);
            // A null entry in the custom list stands for a separator.
            if (menuItem == null) {
               popupMenu.addSeparator();
            } else {
               popupMenu.add(menuItem);
            }
         }
      }
   }

   // create the Unformat item if we haven't already, and enable it based on the state of the text area
   private void ensureUnformatItem() {

      if (unformat == null) {
         unformat = new JMenuItem(ModuleNBEditor.resources.get(RESOURCE_PREFIX+"unformat"));
         unformat.setIcon(ModuleNBEditor.resources.getIcon(RESOURCE_PREFIX+"unformat.icon"));
         unformat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
               removeWhitespace();
            }
         });
      }

      final String text = getText();
      // Unformat is enabled only when there is more than one line to join. The editor's text must
      // not be null.
      unformat.setEnabled(text.contains("\r") || text.contains("\n"));
   }

   // get rid of the whitespace between lines and join them together
   private void removeWhitespace() {

      final StringBuilder buffer= new StringBuilder(getText().length());
      // readLine splits on \n, \r or \r\n. Each line is trimmed and joined with no separator, e.g.
      // "<a>\n  <b/>\n</a>" becomes "<a><b/></a>", and "foo\n bar" becomes "foobar".
      try (StringReader reader= new StringReader(getText()); BufferedReader in= new BufferedReader(reader)) {
         String line;
         while ((line= in.readLine()) != null) {
            buffer.append(line.trim());
         }
      } catch (final Throwable t) {
         // ignored, keep what has been read
      }
      // Through the Swing editor, the one-argument setText also discards the undo history. The
      // caret then goes back to the start.
      setText(buffer.toString());
      setCaretPosition(0);
   }

   @Override
   public ModelExecStateParser getStateParser() {
      return editor.getStateParser();
   }

   @Override
   public void setStateParser(final ModelExecStateParser stateParser) {
      editor.setStateParser(stateParser);
   }

}
