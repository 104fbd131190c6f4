/*
 * On the event thread, runs one XML panel through three paths. The read-only format action
 * switches between formatted and original text on each call. Once editable, the format text action
 * formats. With forced read-only formatting on, setText formats at once. Formatting puts each
 * child element on its own line, indented two spaces, with the closing tag on its own line.
 */
package com.obvelor.util.netbeans.actions;

import static org.junit.Assert.assertEquals;

import com.obvelor.util.netbeans.EditorType;
import com.obvelor.util.netbeans.NetBeansEditorPanel;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.netbeans.editor.BaseKit;

/**
 * Formatting XML: read-only text is formatted for reading and unformatted by the second click;
 * editable text is formatted by the format action; forced read-only formatting formats new text.
 */
public class FormatReadOnlyTextActionTest {

   private static final String XML = "<a x=\"1\"><b>x</b><c/></a>";
   private static final String FORMATTED = "<a x=\"1\">\n  <b>x</b>\n  <c/>\n</a>";

   @Test
   public void formatXml() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         NetBeansEditorPanel panel = new NetBeansEditorPanel(EditorType.XML);
         panel.setText(XML);
         panel.setEditable(false);
         // Actions are looked up by name on the pane's editor kit and called with an event whose
         // source is the pane.
         BaseKit kit = (BaseKit) panel.getEditorPane().getEditorKit();
         ActionEvent event = new ActionEvent(panel.getEditorPane(), ActionEvent.ACTION_PERFORMED, "");
         kit.getActionByName(FormatReadOnlyTextAction.ACTION_NAME).actionPerformed(event);
         assertEquals(FORMATTED, panel.getText());
         // The second call restores exactly the original text.
         kit.getActionByName(FormatReadOnlyTextAction.ACTION_NAME).actionPerformed(event);
         assertEquals(XML, panel.getText());

         panel.setEditable(true);
         kit.getActionByName(FormatTextAction.ACTION_NAME).actionPerformed(event);
         assertEquals(FORMATTED, panel.getText());

         panel.setEditable(false);
         // Forcing is switched on before setText, so the new text is formatted as it is set.
         panel.setForceReadOnlyFormat(true);
         panel.setText(XML);
         assertEquals(FORMATTED, panel.getText());
      });
   }
}
