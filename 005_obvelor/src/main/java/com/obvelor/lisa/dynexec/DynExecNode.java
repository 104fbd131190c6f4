package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Test step that builds a Java object and makes calls on it, as its {@link DynObject} describes:
 * constructor, setters, script, calls with saved return values and assertions, and the Java
 * filter. The object is read from the step's DynObject element and written back by
 * {@link #writeXML(PrintWriter)}; {@link ComplexObjEditor} edits it.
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
}
