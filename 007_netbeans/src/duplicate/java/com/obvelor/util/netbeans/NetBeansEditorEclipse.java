/*
 * Implements the editor contract with a bare Swing JEditorPane inside a scroll pane at the centre
 * of the given panel. It keeps its own editor type, custom menu item list and format flag. setText
 * writes text straight into the pane, except that when the force-read-only-format flag is on, it
 * first parses the text as XML and writes it back pretty-printed. If that parsing fails, or memory
 * runs out, it falls back to the raw text.
 */
package com.obvelor.util.netbeans;

import com.obvelor.lisa.test.api.ModelExecStateParser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A plain <code>JEditorPane</code> based editor which does not use
 * the NetBeans editor.
 */
public class NetBeansEditorEclipse implements INetBeansEditor {

   private NetBeansEditorPanel editorPanel;
   private EditorType editorType;
   private JEditorPane editorPane;
   /**
    * Starts empty rather than null; the setter swaps in the caller's list and the getter hands
    * back that same list.
    */
   private List<JMenuItem> customMenuItems = new ArrayList<>();
   /**
    * Read only by setText, so changing it leaves the text already shown unformatted until the next
    * setText call.
    */
   private boolean forceReadOnlyFormat = false;

   /**
    * Create an instance.
    * @param editorPanel The swing panel these components will be displayed upon.
    * @param editorType The type of editor.
    */
   public NetBeansEditorEclipse(NetBeansEditorPanel editorPanel, EditorType editorType) {

      this.editorPanel = editorPanel;
      this.editorType = editorType;

      // The layout must be set before createEditorPane adds the scroll pane, because the CENTER
      // constraint only places the pane under a BorderLayout.
      editorPanel.setLayout(new BorderLayout());

      createEditorPane();
   }

   /**
    * Initialize the editor pane.
    */
   private void createEditorPane() {

      editorPane = new JEditorPane();
      JScrollPane editorScrollPane = new JScrollPane(editorPane);
      editorPanel.add(editorScrollPane, java.awt.BorderLayout.CENTER);

   }

   @Override
   public int getCaretPosition() {
      return editorPane.getCaretPosition();
   }

   @Override
   public Document getDocument() {
      return editorPane.getDocument();
   }

   @Override
   public EditorType getEditorType() {
      return editorType;
   }

   @Override
   public String getText() {
      return editorPane.getText();
   }

   @Override
   public boolean isEditable() {
      return editorPane.isEditable();
   }

   @Override
   public void setForceReadOnlyFormat(boolean b) {
      forceReadOnlyFormat = b;
   }

   @Override
   public boolean isForceReadOnlyFormat() {
      return forceReadOnlyFormat;
   }

   @Override
   public void setCaretPosition(int position) {
      editorPane.setCaretPosition(position);
   }

   @Override
   public void setEditable(boolean editable) {
      editorPane.setEditable(editable);
   }

   @Override
   public void setText(String _text) {
      String xml = _text;
      try {

         // Null becomes an empty string, so neither the pane nor the formatter ever receives null.
         xml = xml == null ? "" : xml;
         editorPane.setText(forceReadOnlyFormat ? xmlPrettyFormatter(xml, Format.getPrettyFormat()) : xml);

      } catch (OutOfMemoryError oom) {
         // Each fallback shows the unformatted text, so the caller's text still appears when
         // pretty-printing fails.
         editorPane.setText(xml);
      } catch (JDOMException e) {
         editorPane.setText(xml);
      } catch (IOException e) {
         editorPane.setText(xml);
      }

   }

   @Override
   public void setText(String text, boolean discardAllEdits) {
      // The discard flag has no effect here; the text is set exactly as the one-argument form sets
      // it.
      setText(text);
   }

   @Override
   public JEditorPane getEditorPane() {
      return editorPane;
   }

   @Override
   public void addComponents(Container container) {
   }

   @Override
   public List<JMenuItem> getCustomMenuItems() {
      return customMenuItems;
   }

   @Override
   public void setCustomMenuItems(List<JMenuItem> customMenuItems) {
      this.customMenuItems = customMenuItems;
   }

   @Override
   public ModelExecStateParser getStateParser() {
      // No state parser is held, so callers always get null from this editor.
      return null;
   }

   @Override
   public void setStateParser(ModelExecStateParser stateParser) {
      //not supported here
   }

   /**
    * Format a string of XML in the pretty format.
    * @param xml XML to format.
    * @param format Format to use.
    * @return The formatted XML string, or null if xml is null.
    */
   private static String xmlPrettyFormatter(String xml, Format format) throws JDOMException, IOException {

      // Never true when called from setText, which replaces null first.
      if (xml == null) {
         return null;
      }

      SAXBuilder b = new SAXBuilder();

      // Don't let the builder reuse its parser between builds.
      b.setReuseParser(false);

      // Never resolve external entities or DTDs.
      b.setFeature("http://xml.org/sax/features/external-general-entities", false);
      b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      // Builds the whole XML into an in-memory tree; malformed input throws JDOMException, which
      // setText catches.
      org.jdom.Document doc = b.build(new StringReader(xml));

      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      // The buffer starts at the input length plus 128 because indentation usually lengthens the
      // text. For example, a 1000-character input starts with room for 1128 characters, and the
      // writer grows beyond that if needed.
      StringWriter stringWriter = new StringWriter(xml.length() + 128);
      outputter.output( doc, stringWriter);

      return stringWriter.toString();

   }
}
