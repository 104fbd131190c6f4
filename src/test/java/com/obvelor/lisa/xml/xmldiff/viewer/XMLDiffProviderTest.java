/*
 * Checks that the XML diff compares document trees but reports each difference on the text lines
 * that hold it. Attribute order, line breaks, indentation and whitespace around text do not count
 * as differences. It also checks that the diff title panel shows the title in bold and builds
 * buttons from the view's jumpNext and jumpPrev actions, with next before previous.
 */
package com.obvelor.lisa.xml.xmldiff.viewer;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import org.junit.Test;
import org.netbeans.api.diff.Difference;
import org.netbeans.modules.diff.builtin.visualizer.editable.DiffViewerTitlePanelUtils;

/**
 * The XML diff: tree differences on the lines that hold them, layout-only changes ignored; and the
 * diff title bar with its next and previous buttons.
 */
public class XMLDiffProviderTest {

   @Test
   public void computeDiff() throws Exception {
      String first = "<order id=\"1\">\n  <item sku=\"a\" qty=\"1\"/>\n  <item sku=\"b\" qty=\"2\"/>\n  <note>old</note>\n</order>\n";
      // Compared with first, item a swaps its attribute order, item b's qty goes from 2 to 3,
      // note's text changes, and a three-line gift element is added.
      String second = "<order id=\"1\">\n  <item qty=\"1\" sku=\"a\"/>\n  <item sku=\"b\" qty=\"3\"/>\n  <note>new</note>\n"
         + "  <gift>\n    yes\n  </gift>\n</order>\n";
      Difference[] differences = new XMLDiffProvider().computeDiff(new StringReader(first), new StringReader(second));
      assertEquals("[Difference(CHANGE, 3, 3, 3, 3), Difference(CHANGE, 4, 4, 4, 4), Difference(ADD, 4, 0, 5, 7)]",
         Arrays.toString(differences));
      // Each difference's text covers whole lines, including the trailing newline.
      assertEquals("  <item sku=\"b\" qty=\"2\"/>\n", differences[0].getFirstText());
      assertEquals("  <note>new</note>\n", differences[1].getSecondText());
      assertEquals("  <gift>\n    yes\n  </gift>\n", differences[2].getSecondText());

      // This is the first document on one line, with spaces around old, so only layout differs and
      // no differences are expected.
      String reformatted = "<order id=\"1\"><item sku=\"a\" qty=\"1\"/><item sku=\"b\" qty=\"2\"/><note> old </note></order>";
      assertEquals(0, new XMLDiffProvider().computeDiff(new StringReader(first), new StringReader(reformatted)).length);
   }

   @Test
   public void titlePanel() {
      // The plain panel stands in for a diff view only through its action map, which the title
      // panel reads.
      JComponent diffView = new JPanel();
      diffView.getActionMap().put("jumpNext", new AbstractAction("next") {
         public void actionPerformed(ActionEvent e) {
         }
      });
      diffView.getActionMap().put("jumpPrev", new AbstractAction("previous") {
         public void actionPerformed(ActionEvent e) {
         }
      });
      JPanel titlePanel = DiffViewerTitlePanelUtils.createTitlePanel("Response");
      // updateTitlePanel takes the jumpNext and jumpPrev actions from the view to make the
      // buttons.
      DiffViewerTitlePanelUtils.updateTitlePanel(titlePanel, diffView);
      BorderLayout layout = (BorderLayout) titlePanel.getLayout();
      // The title is the CENTER component, a label with the name in bold HTML.
      assertEquals("<html><b>Response</b></html>", ((JLabel) layout.getLayoutComponent(BorderLayout.CENTER)).getText());
      // The buttons are in a container at EAST, next first and previous second.
      Container buttons = (Container) layout.getLayoutComponent(BorderLayout.EAST);
      assertEquals("next", ((JButton) buttons.getComponent(0)).getText());
      assertEquals("previous", ((JButton) buttons.getComponent(1)).getText());
   }
}
