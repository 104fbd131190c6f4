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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * <p>
 * Class for building a NB editor.
 * </p>
 */
public class NetBeansEditorEclipse implements INetBeansEditor {

	//
	//
	// Private data
	//
	//

	private NetBeansEditorPanel editorPanel;

	private EditorType editorType;

	private JEditorPane editorPane;

	private List<JMenuItem> customMenuItems;

	/**
	 * When true, setText pretty-prints the text as XML before showing it.
	 */
	private boolean forceReadOnlyFormat;

	//
	//
	// Constructors.
	//
	//

	/**
	 * <p>
	 * Create a new <code>NetBeansEditorEclipse</code> of the specified type.
	 * </p>
	 * 
	 * @param editorType
	 *            Editor/Document type.
	 */
	public NetBeansEditorEclipse(NetBeansEditorPanel editorPanel, EditorType editorType) {
		// Init
		customMenuItems = new ArrayList<JMenuItem>();
		forceReadOnlyFormat = false;

		// Save the editor type.
		this.editorPanel = editorPanel;
		this.editorType = editorType;
		// Set a border layout.
		editorPanel.setLayout(new BorderLayout());
		// Create the editor pane.
		createEditorPane();
	}

	/**
	 * <p>
	 * Create the editor pane.
	 * </p>
	 */
	private void createEditorPane() {

		// Every accessor below dereferences this pane, so it has to exist before the constructor
		// returns.
		editorPane = new JEditorPane();
		// Create a scrollpane for the editor.
		JScrollPane editorScrollPane = new JScrollPane(editorPane);
		// Add the scrolled editor.
		editorPanel.add(editorScrollPane, BorderLayout.CENTER);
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
		return editorPane.getCaretPosition();
	}

	/**
	 * {@inheritDoc}
	 */

	public Document getDocument() {
		return editorPane.getDocument();
	}

	/**
	 * {@inheritDoc}
	 */

	public EditorType getEditorType() {
		return editorType;
	}

	/**
	 * {@inheritDoc}
	 */

	public String getText() {
		return editorPane.getText();
	}

	/**
	 * {@inheritDoc}
	 */

	public boolean isEditable() {
		return editorPane.isEditable();
	}

	public void setForceReadOnlyFormat(boolean forceReadOnlyFormat) {
		this.forceReadOnlyFormat = forceReadOnlyFormat;
	}

	public boolean isForceReadOnlyFormat() {
		return forceReadOnlyFormat;
	}

	/**
	 * {@inheritDoc}
	 */

	public void setCaretPosition(int caretPosition) {
		editorPane.setCaretPosition(caretPosition);
	}

	/**
	 * {@inheritDoc}
	 */

	public void setEditable(boolean editable) {
		editorPane.setEditable(editable);
	}

	/**
	 * {@inheritDoc}
	 */

	public void setText(String text) {
		try {
			// Null is shown as an empty document.
			text = (text == null ? "" : text);
			// If the text is not well-formed XML, cannot be read, or formatting runs out of
			// memory, the unformatted text is shown instead.
			editorPane.setText(forceReadOnlyFormat ? xmlPrettyFormatter(text, Format
					.getPrettyFormat()) : text);
		} catch (OutOfMemoryError ex) {
			editorPane.setText(text);
		} catch (JDOMException ex) {
			editorPane.setText(text);
		} catch (IOException ex) {
			editorPane.setText(text);
		}
	}

	/**
	 * {@inheritDoc}
	 */

	public void setText(final String text, final boolean discardAllEdits) {
		// discardAllEdits has no effect here; this is the same as setText(text).
		setText(text);
	}

	/**
	 * {@inheritDoc}
	 */

	public JEditorPane getEditorPane() {
		return editorPane;
	}

	/**
	 * {@inheritDoc}
	 */

	public void addComponents(Container panel) {
		// none.
	}

	/**
	 * {@inheritDoc}
	 */

	public List<JMenuItem> getCustomMenuItems() {
		// Returns the field itself, so callers that change the list change this editor's items.
		return customMenuItems;
	}

	/**
	 * {@inheritDoc}
	 */

	public void setCustomMenuItems(List<JMenuItem> customMenuItems) {
		this.customMenuItems = customMenuItems;
	}

	/**
	 * {@inheritDoc}
	 */

	public ModelExecStateParser getStateParser() {
		// This editor has no state parser; it always returns null, and setStateParser ignores its
		// argument.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */

	public void setStateParser(ModelExecStateParser testExec) {
		// none.
	}

	//
	//
	// Private operations
	//
	//

	/**
	 * <p>
	 * Parse and pretty format the specified XML.
	 * </p>
	 * 
	 * @param xml
	 *            XML to parse and format.
	 * @param format
	 *            JDOM format to use for the formatting operation.
	 * @return The parsed and formatted XML.
	 */
	private static String xmlPrettyFormatter(String xml, Format format) throws JDOMException,
			IOException {
		if (xml == null)
			return null;
		SAXBuilder b = new SAXBuilder();
		// A new parser is used for every build instead of a reused one.
		b.setReuseParser(false);
		// Never fetch external entities or DTDs while formatting.
		b.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty source is returned instead of null, because SAX treats null as a
				// request for its default resolution.
				return new InputSource(new StringReader(""));
			}
		});
		org.jdom.Document doc = b.build(new StringReader(xml));
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		// Initial capacity only, e.g. 1000 characters of input start with 1128; the buffer grows
		// as needed.
		StringWriter stringWriter = new StringWriter(xml.length() + 128);
		outputter.output(doc, stringWriter);
		return stringWriter.toString();
	}

}
