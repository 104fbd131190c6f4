/*
 * For each of three editor types, builds a panel on the event thread and checks that its text
 * round-trips and what category the lexer gives the first token. It then sets the panel read-only,
 * reads the tooltip of a named status bar cell, and opens the popup to check the item order with
 * the custom item last. Finally it clicks Unformat and expects the text to have no line breaks.
 */
package com.obvelor.util.netbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/**
 * The editor panel on XML, HTML and BeanShell text: lexed as its type, read-only state in the
 * status bar, and the customized popup menu whose Unformat joins the lines.
 */
public class NetBeansEditorPanelTest {

   @Test
   public void editorPanel() throws Exception {
      // All panel and editor work happens on the event thread.
      SwingUtilities.invokeAndWait(() -> {
         // Each row holds the editor type, a sample text with line breaks and the expected primary
         // category of its first token.
         Object[][] cases = {
            { EditorType.XML, "<a>\n  <b x=\"1\"/>\n</a>", "xml-tag" },
            { EditorType.HTML, "<html>\n  <body>hi</body>\n</html>", "tag" },
            { EditorType.BEANSHELL, "int i = 1;\n// done", "keyword" },
         };
         for (Object[] c : cases) {
            NetBeansEditorPanel panel = new NetBeansEditorPanel((EditorType) c[0]);
            JMenuItem custom = new JMenuItem("custom");
            panel.setCustomMenuItems(Arrays.asList(custom));
            panel.setText((String) c[1]);
            assertEquals(c[1], panel.getText());
            assertEquals(c[2], firstToken(panel.getDocument()));

            panel.setEditable(false);
            EditorUI editorUI = Utilities.getEditorUI(panel.getEditorPane());
            JLabel cell = (JLabel) editorUI.getStatusBar().getCellByName("lisa-readonly-attribute-statusbar-cell");
            assertEquals("Read-only", cell.getToolTipText());

            editorUI.showPopupMenu(0, 0);
            JPopupMenu popup = editorUI.getPopupMenu();
            List<String> items = new ArrayList<String>();
            for (Component item : popup.getComponents()) {
               items.add(((JMenuItem) item).getText());
            }
            // The popup is hidden before its third item, Unformat by the asserted order, is
            // clicked.
            popup.setVisible(false);
            assertEquals(Arrays.asList("Format", "Format Read-Only Text", "Unformat", "custom"), items);
            ((JMenuItem) popup.getComponent(2)).doClick();
            assertTrue(panel.getText(), panel.getText().indexOf('\n') < 0);
         }
      });
   }

   private static String firstToken(Document document) {
      final String[] category = new String[1];
      // render runs the lambda under the document's read lock while the token hierarchy is read.
      // The category leaves through an array because a lambda cannot assign a local variable.
      document.render(() -> {
         TokenSequence<?> tokens = TokenHierarchy.get(document).tokenSequence();
         tokens.moveNext();
         category[0] = tokens.token().id().primaryCategory();
      });
      assertTrue(document instanceof BaseDocument);
      return category[0];
   }
}
