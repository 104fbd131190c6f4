package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.FeatureMatrix;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.XMLUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Test step that builds a Java object and makes calls on it, as its {@link DynObject} describes:
 * constructor, setters, script, calls with saved return values and assertions, and the Java
 * filter. The object is read from the step's DynObject element and written back by
 * {@link #writeXML(PrintWriter)}; {@link ComplexObjEditor} edits it, started by
 * {@link #main(String[])}.
 */
public class DynExecNode extends TestNode {

	private static final long serialVersionUID = 2315728842461806675L;

	private DynObject dynObj;

	public DynExecNode() {
	}

	public DynObject getDynObject() {
		return dynObj;
	}

	public void setDynObject(DynObject d) {
		dynObj = d;
	}

	public String getTypeName() {
		return Strings.get("dynexec.node.typeName");
	}

	public void initialize(TestCase test, Element node) throws TestDefException {
		Element el = XMLUtils.findChildElement(node, DynObject.DYNOBJECT_TAG);
		if (el == null)
			throw new TestDefException(name, Strings.get("dynexec.node.noobj"), null);
		try {
			dynObj = DynObject.readDynObject(el);
		} catch (DynExecEx ex) {
			throw new TestDefException(name, ex.getMessage(), ex);
		}
	}

	/**
	 * Runs every part of the object again. The step's response is the result of its last call
	 * that ran, or else the object itself.
	 */
	protected void execute(TestExec ts) throws TestRunException {
		try {
			dynObj.resetAllCalls();
			// the value is not serialized, nor built when the step's class came with a later loader
			if (!dynObj.isNull() && dynObj.getValue() == null)
				dynObj.rebuildObj(null);
			dynObj.reconstitute(ts);
			Object response = dynObj.getValue();
			if (dynObj instanceof ComplexObj) {
				List calls = ((ComplexObj) dynObj).getCalls();
				for (int i = calls.size() - 1; i >= 0; i--) {
					Call c = (Call) calls.get(i);
					if (c.isCallMade()) {
						response = c.getResult() == null ? null : c.getResult().getValue();
						break;
					}
				}
			}
			ts.setLastResponse(response);
		} catch (DynExecEx ex) {
			throw new TestRunException(Strings.get("dynexec.node.badexec") + " " + ex.getMessage(), ex);
		}
	}

	/**
	 * Writes the step's object, the element {@link #initialize(TestCase, Element)} reads.
	 */
	public void writeXML(PrintWriter ps) {
		dynObj.writeXML(ps);
		ps.flush();
	}

	private String toXML() {
		StringWriter sw = new StringWriter();
		writeXML(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Opens the object editor on a DynExecNode step of a test case file, against a run of that
	 * test that holds the step's properties. When the editor closes with the object changed, the
	 * step's DynObject element is replaced and the file written, if the edition may save the step.
	 *
	 * @param step the step's name, or null for the first DynExecNode step
	 * @return whether the file was written
	 */
	public static boolean edit(String testFile, String step) throws Exception {
		Document doc = XMLUtils.openXMLDoc(testFile);
		TestCase tc = TestCase.loadTestCase(doc, null);
		Element nodeEl = null;
		for (Iterator i = XMLUtils.getChildNodeList(doc.getDocumentElement(), "Node").iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			if (step == null ? DynExecNode.class.getName().equals(e.getAttribute("type")) : step.equals(e.getAttribute("name"))) {
				nodeEl = e;
				break;
			}
		}
		if (nodeEl == null || !(tc.getNode(nodeEl.getAttribute("name")) instanceof DynExecNode))
			throw new TestDefException(step, Strings.get("dynexec.node.nostep"), null);
		DynExecNode node = (DynExecNode) tc.getNode(nodeEl.getAttribute("name"));

		TestCaseInfo tci = new TestCaseInfo(tc, null);
		TestExec ts = tci.getTestExec();
		ts.setCurrentNode(node);
		ts.setStateValues(node.getProps(), false);
		TestNodeInfo tni = new TestNodeInfo(tci, node);

		String before = node.toXML();
		ComplexObjEditor.editInDialog(LisaFrame.getMe(), node.getDynObject(), tni);
		String after = node.toXML();
		if (after.equals(before))
			return false;
		if (!FeatureMatrix.canSaveNode(tni)) {
			System.out.println(Strings.get("dynexec.node.cannotsave"));
			return false;
		}
		Element newObj = (Element) doc.importNode(XMLUtils.openXMLDocFromStrBuffer(after, false).getDocumentElement(), true);
		nodeEl.replaceChild(newObj, XMLUtils.findChildElement(nodeEl, DynObject.DYNOBJECT_TAG));
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(testFile)));
		return true;
	}

	/**
	 * Edits a step of a test case file: <code>DynExecNode test.xml [step]</code>.
	 */
	public static void main(String[] args) {
		new Environment("DynExec");
		if (args.length < 1 || args.length > 2) {
			System.out.println("Usage: com.obvelor.lisa.dynexec.DynExecNode testcasefile [step]");
			System.exit(1);
		}
		try {
			boolean saved = edit(args[0], args.length == 2 ? args[1] : null);
			System.out.println(Strings.get(saved ? "dynexec.node.saved" : "dynexec.node.notsaved", new Object[] { args[0] }));
			System.exit(0);
		} catch (Exception ex) {
			System.out.println("Unexpected Exception: " + ex.toString());
			System.exit(1);
		}
	}
}
