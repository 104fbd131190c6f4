/*
 * Builds named checks that run against a test step's result and, when they fire, send the test to
 * the node named in their "then" value. A subclass supplies evaluate, initialize and
 * getCustomParameters. The static factories load the subclass by class name and fill in the common
 * fields first. Only after that do they call the subclass's initialize with its XML element.
 * execute runs evaluate and applies the assertTrue inversion, so that a fired check either
 * redirects the test or raises an event when there is no then target.
 */
package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Assertion implements Serializable, NamedType {

    String name;
    private String log;
    /**
     * Defaults to true, so a check fires when evaluate returns true unless this is set false.
     */
    private boolean assertTrue = true;
    private String then;

    // standard XML tag definitions
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String LOG = "log";
    public static final String ASSERT_TRUE = "assertTrue";
    public static final String THEN = "then";

    public Assertion() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAssertTrue() {
        return assertTrue;
    }

    public void setAssertTrue(boolean assertTrue) {
        this.assertTrue = assertTrue;
    }

    /**
     * An empty or null log falls back to the generated description, so callers always get some
     * text to report.
     */
    public String getLog() {
        if (StrUtil.isEmpty(log)) {
            return getDescriptive();
        }
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    /**
     * Yields text such as "Assert [x] fired false of type T". If getTypeName throws, the text ends
     * at " of type " rather than failing.
     */
    public String getDescriptive() {
        StringBuffer sb = new StringBuffer(1024);
        sb.append("Assert [").append(name).append("] fired ");
        sb.append(String.valueOf(isAssertTrue()));
        sb.append(" of type ");
        try {
            sb.append(getTypeName());
        } catch (Exception e) {
            // ignored, the type name is left out
        }
        return sb.toString();
    }

    public String getType() {
        return this.getClass().getName();
    }

    public String getThen() {
        return then;
    }

    public void setThen(String then) {
        this.then = then;
    }

    /**
     * The flag inverts the raw outcome. With assertTrue false, an evaluate result of false becomes
     * a hit. Only a hit changes the flow: it either names the next node or, when then is null,
     * just raises the event. The returned value is the inverted one.
     */
    public boolean execute(TestExec ts, Object result) {
        boolean hit = evaluate(ts, result);
        if (!assertTrue)
            hit = !hit;
        if (hit) {
            if (getThen() != null) // allow then to be optional in the case of just wanting to log
                ts.setNextNode(getThen());
            else
                ts.raiseEvent(23, getName(), Strings.get("test.cr.nothen"));
        }
        return hit;
    }

    protected abstract boolean evaluate(TestExec ts, Object result);

    public abstract void initialize(Element rNode) throws TestDefException;

    public abstract ParameterList getCustomParameters();

    /**
     * getElementsByTagName matches every descendant CheckResult element, not only direct children.
     * Any element that fails to build aborts the whole load with the factory's exception.
     */
    static Vector loadResults(TestCase test, Element node) throws TestDefException {
        NodeList nl = node.getElementsByTagName("CheckResult");
        Vector v = new Vector();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) // might be comment or whatnot
                continue;
            Element e = (Element) n;
            Assertion r = Assertion.resultFactory(e);
            v.addElement(r);
        }
        return (v);
    }

    /**
     * public facing factory, without a log
     */
    public static Assertion makeResult(String type, String name, boolean assertTrue, String then)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return makeResult(type, name, null, assertTrue, then);
    }

    /**
     * Loads the given assertion class and fills in its common fields.
     */
    public static Assertion makeResult(String type, String name, String log, boolean assertTrue, String then)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // can throw the other nasties
        Class nodeClass = Environment.getClassLoader().loadClass(type);
        // Needs a public no-argument constructor. A loaded class that is not an Assertion fails at
        // this cast, and resultFactory wraps that failure.
        Assertion r = (Assertion) nodeClass.newInstance();
        r.log = log;
        r.name = name;
        r.assertTrue = assertTrue;
        r.then = then;
        return (r);
    }

    // helper to make one of a legit subclass
    public static Assertion resultFactory(Element rNode) throws TestDefException {
        try {
            // DOM returns an empty string for a missing attribute, which the isEmpty check turns
            // into a definition error.
            String c = rNode.getAttribute(TYPE);
            if (StrUtil.isEmpty(c))
                throw new TestDefException(rNode.getAttribute(NAME), Strings.get("test.cr.notype"), null);

            // A case-insensitive match against the localized alias swaps in the full class name.
            // Any other value is used as a class name as it stands.
            if (c.equalsIgnoreCase(Strings.get("test.cr.contains")))
                c = "com.obvelor.lisa.test.CheckResultContains";

            // Name and assertTrue come from attributes, and log and then from child element text.
            // A missing assertTrue attribute is passed to the conversion with true as the default.
            Assertion r = makeResult(c, rNode.getAttribute(NAME), XMLUtils.findChildGetItsText(rNode, LOG),
                    TestExec.convertStateBoolean(rNode.getAttribute(ASSERT_TRUE), true),
                    XMLUtils.findChildGetItsText(rNode, THEN));
            // Runs after the common fields are set, so a subclass's initialize can already read
            // its name.
            r.initialize(rNode);

            return (r);
        } catch (TestDefException e) {
            throw e;
        } catch (Exception ex) {
            throw new TestDefException(rNode.getAttribute(NAME), Strings.get("test.cr.badcreate") + " ", ex);
        }
    }

}
