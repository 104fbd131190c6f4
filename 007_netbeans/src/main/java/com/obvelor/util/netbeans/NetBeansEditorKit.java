package com.obvelor.util.netbeans;

import com.obvelor.util.netbeans.actions.FormatReadOnlyTextAction;
import com.obvelor.util.netbeans.actions.FormatTextAction;

import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.EditorKit;
import javax.swing.text.TextAction;

import org.netbeans.editor.EditorUI;
import org.netbeans.modules.editor.NbEditorKit;
import org.netbeans.modules.editor.NbEditorUI;

/**
 * The NetBeans editor kit under the name of one MIME type, so that its documents are lexed,
 * coloured and formatted as that type. The layer {@code beanshell/resources/layer.xml} registers
 * one for the MIME type of each {@link EditorType}.
 */
public class NetBeansEditorKit extends NbEditorKit {

   private static final long serialVersionUID = 1L;

   private final String mimeType;

   public NetBeansEditorKit(String mimeType) {
      this.mimeType = mimeType;
   }

   /**
    * Creates the kit of a layer registration.
    * @param attributes The attributes of the registration; "mimeType" names the MIME type.
    * @return The editor kit.
    */
   public static EditorKit create(Map<String, ?> attributes) {
      return new NetBeansEditorKit((String) attributes.get("mimeType"));
   }

   @Override
   public String getContentType() {
      return mimeType;
   }

   /**
    * The format actions, and the popup menu built from the layer's "Popup" folders of the MIME
    * type.
    */
   @Override
   protected Action[] createActions() {
      return TextAction.augmentList(super.createActions(),
         new Action[] { new NbBuildPopupMenuAction(), new FormatTextAction(), new FormatReadOnlyTextAction() });
   }

   /**
    * The editor UI also tells its listeners of each new popup menu ("popupMenu"), so that the
    * editor panel can customize the menu, and shows its status bar (with the panel's read-only
    * cell).
    */
   @Override
   protected EditorUI createEditorUI() {
      EditorUI editorUI = new NbEditorUI() {
         @Override
         public void setPopupMenu(JPopupMenu popupMenu) {
            super.setPopupMenu(popupMenu);
            firePropertyChange("popupMenu", null, popupMenu);
         }
      };
      // Only the NetBeans main window would show the status bar; the panel shows it itself.
      editorUI.getStatusBar().setVisible(true);
      return editorUI;
   }
}
