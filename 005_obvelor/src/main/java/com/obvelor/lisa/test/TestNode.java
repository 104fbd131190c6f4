package com.obvelor.lisa.test;

import com.obvelor.lisa.coordinator.SimulatorInfo;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.CloneImplemented;
import com.obvelor.util.GUID;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for test nodes.
 * <p>
 * @see TestCase
 */
public abstract class TestNode implements Serializable, NamedType, CloneImplemented
{
    protected static Log cat = LogFactory.getLog(TestNode.class.getName());

    /** Tag for <Documentation> node. */
    public static final String DOC_TAG = "Documentation";

    /** Tag for the graph x coordinate. */
    public static final String GRAPH_X_TAG = "graphx";

    /** Tag for the graph y coordinate. */
    public static final String GRAPH_Y_TAG = "graphy";

    /** Tag for remote simulator */
    public static final String REMOTE_SERVER_TAG = "remoteServer";

    /** Private Key for identifying this node. This *should* be unique. */
    private String pk = new GUID().toString();

    /** Where this node falls in the list of nodes */
    protected int ordinal = -1;

    /** name of this node */
    protected String name;

    /** Text to log when this node is executed. */
    protected String log;

    /** Documentation from XML doc. */
    protected String docs;

    /** Type of the node - Used mostly in constructing nodes. */
    protected String type;

    /** Label to jump to next if the node's logic fails [optional]. */
    protected String elseNode;

    /** Name-Value pairs settings. */
    protected Hashtable props;

    /** Should filters be executed to the node: def: yes. * */
    protected boolean useFilters;

    /** Version of the node for the encoded rep in XML. */
    protected int version = 1;

    /** Min wait time in milliseconds [optional]. */
    protected int thinkFrom;

    /** Max wait time in milliseconds [optional]. */
    protected int thinkTo;

    /** the Random used for thinktimes. */
    protected transient Random thinker;

    /** Hostname/name of the remote proxy that should run node. */
    protected String remoteServer;

    /** x coordinate in the uml diagram */
    private int graphx = -1;

    /** y coordinate in the uml diagram */
    private int graphy = -1;

    /**
     * List of CheckResult items to execute on the returned results. The
     * elements in this vector are of type CheckResult.
     */
    private Vector results = new Vector();

    /**
     * Filters are first / last chance modules attached to nodes for either
     * filling in state during the precheck or transforming the responses in
     * post check
     */
    private Vector filters;

    /**
     * Random Set elements attached to this node : each element is a String.
     * The value of the string maps 1-1 with those in the test case /  prescan
     * randoms.
     */
    private Vector randList;

    /**
     * Data elements attached to this node : each element is a String.
     * The value of the string maps 1-1 with those in the test case /  prescan
     * datasets.
     */
    private Vector dataSets;

    /** The test case to which we are attached. */
    protected TestCase test;

    private static int OVERLOAD_THRESHOLD;
    static
    {
        try
        {
            // Overshoot allowed on a think sleep, in milliseconds. A missing or unparsable
            // lisa.overloadThreshold gives 1000.
            OVERLOAD_THRESHOLD = Integer.parseInt(System.getProperties().getProperty("lisa.overloadThreshold", "1000"));
        }
        catch (Exception e)
        {
            OVERLOAD_THRESHOLD = 1000;
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            // super.clone copies every field, so the clone keeps the same pk. The collections are
            // copied so each copy can add or remove elements on its own, but the elements
            // themselves are shared.
            TestNode n = (TestNode) super.clone();
            n.name = name;
            n.log = log;
            n.docs = docs;
            n.type = type;
            n.elseNode = elseNode;
            n.useFilters = useFilters;
            n.thinkFrom = thinkFrom;
            n.thinkTo = thinkTo;
            if (props != null) n.props = new Hashtable(props);
            if (results != null) n.results = new Vector(results);
            if (filters != null) n.filters = new Vector(filters);
            if (randList != null) n.randList = new Vector(randList);
            if (dataSets != null) n.dataSets = new Vector(dataSets);
            n.test = test;
            return n;
        }
        catch (Exception e)
        {
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    /**
     * return the name (label) of this node.
     *
     * @see NamedType
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * set the name of this node
     * @param name The name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getPK()
    {
        return pk;
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public String getLog()
    {
        return log;
    }

    public void setLog(String log)
    {
        this.log = log;
    }

    public String getType()
    {
        return type;
    }

    /** is this node mentioned of the event log, or just generate a trace? */
    public boolean isQuiet()
    {
        return false;
    }

    public String getElseNode()
    {
        return elseNode;
    }

    public void setElseNode(String n)
    {
        elseNode = n;
    }

    public boolean isUsingFilters()
    {
        return useFilters;
    }

    public void setUsingFilters(boolean onOff)
    {
        useFilters = onOff;
    }

    public Hashtable getProps()
    {
        return props;
    }

    public Vector getCheckResults()
    {
        // Created on first use so callers never get null.
        if (results == null) results = new Vector();
        return results;
    }

    public String getThink()
    {
        // Produces "250" or "100-500", forms that setThink parses back.
        if (thinkFrom == thinkTo) { return String.valueOf(thinkFrom);
        }
        return new String("" + thinkFrom + "-" + thinkTo);
    }

    public int getThinkFrom()
    {
        return thinkFrom;
    }

    public int getThinkTo()
    {
        return thinkTo;
    }

    public void setThinkFrom(int from)
    {
        thinkFrom = from;
    }

    public void setThinkTo(int to)
    {
        thinkTo = to;
    }

    public int getVersion()
    {
        return version;
    }

    protected void setVersion(String v)
    {
        version = StrUtil.safeIntValue(v, 1);
    }

    public void setThink(String t)
    {
        try
        {
            // Reset first so a null value means no think time. If parsing fails partway, the
            // warning is logged and the fields keep what was parsed so far: "100-x" leaves from at
            // 100 and to at 0.
            thinkTo = thinkFrom = 0;
            if (t != null)
            {
                // Accepts "100-500", "100,500" or "100 500". A single value such as "250" sets
                // both bounds to 250.
                StringTokenizer st = new StringTokenizer(t, ",- ");
                if (st.hasMoreElements()) thinkFrom = Integer.parseInt((String) st.nextElement());
                if (st.hasMoreElements())
                    thinkTo = Integer.parseInt((String) st.nextElement());
                else
                    thinkTo = thinkFrom;

                // A Random is only needed for a real range. Equal bounds are used as they are in
                // calcNumberInMiddle.
                if (!(thinkFrom == 0 && thinkTo == 0) && thinkFrom != thinkTo)
                {
                    thinker = new Random(System.currentTimeMillis());
                }
            }
        }
        catch (Exception ex)
        {
            cat.warn(Strings.get("test.tn.thinkprob"), ex);
        }
    }

    public int getGraphX()
    {
        return graphx;
    }

    public void setGraphX(int graphx)
    {
        this.graphx = graphx;
    }

    public int getGraphY()
    {
        return graphy;
    }

    public void setGraphY(int graphy)
    {
        this.graphy = graphy;
    }

    public void setRemoteServer(String server)
    {
        remoteServer = server;
        // The local simulator is stored as null, so local and unset look the same to callers.
        if (StrUtil.safeString(remoteServer).equals(SimulatorInfo.LOCAL_SIM))
            remoteServer = null;
    }

    public String getRemoteServer()
    {
        return remoteServer;
    }

    public Vector getFilters()
    {
        if (filters == null) filters = new Vector();
        return filters;
    }

    public Vector getRandLists()
    {
        if (randList == null) randList = new Vector();
        return randList;
    }

    public Vector getDataSets()
    {
        if (dataSets == null) dataSets = new Vector();
        return dataSets;
    }

    public String getDocumentation()
    {
        return docs;
    }

    public void setDocumentation(String doc)
    {
        docs = doc;
    }

    /** Implemented by each TestNode to to class specific initialization. */
    public abstract void initialize(TestCase test, Element node) throws TestDefException;

    /**
     * Executes based on the test states of the TestExec.
     *
     * @see TestExec
     */
    protected abstract void execute(TestExec ts) throws TestRunException;

    /**
     * Any expensive pre-execution parsing or validation that needs to be
     * performed should be done here. This is called after loading the tests,
     * but before executing the run.
     */
    public void prepare(TestCase test) throws LisaException {}

    /** release any wired up references etc that might need freeing up */
    public void destroy(TestExec ts) {}

    /** returns a vector of string arrays of name/value pairs of node state */
    public Vector getNodeState()
    {
        Vector v = new Vector();
        v.add(new String[] { Strings.get("test.tn.name"), name });
        v.add(new String[] { Strings.get("test.tn.log"), new String(log == null ? "" : log) });
        v.add(new String[] { Strings.get("test.tn.type"), type });
        v.add(new String[] { Strings.get("test.tn.else"), (elseNode == null ? "" : elseNode) });
        v.add(new String[] { Strings.get("test.tn.props"), props.toString() });
        v.add(new String[] { Strings.get("test.tn.usefilters"), (useFilters ? Strings.get("test.tn.yes") : Strings.get("test.tn.no")) });
        v.add(new String[] { Strings.get("test.tn.think"), "" + thinkFrom + "-" + thinkTo });
        v.add(new String[] { Strings.get("test.tn.res"), (results == null ? Strings.get("test.tn.na") : results.toString()) });
        v.add(new String[] { Strings.get("test.tn.filters"), (filters == null ? Strings.get("test.tn.na") : filters.toString()) });
        v.add(new String[] { Strings.get("test.tn.randoms"), (randList == null ? Strings.get("test.tn.na") : randList.toString()) });
        v.add(new String[] { Strings.get("test.tn.ds"), (dataSets == null ? Strings.get("test.tn.na") : dataSets.toString()) });

        return v;
    }

    /**
     * Used to abstract the processing that is common to all the node
     * implementations.
     */
    public void executeNode(TestExec ts) throws TestRunException
    {
        try
        {
            // Set first so events, filters and execute load classes through the test's class
            // loader.
            ts.setContextClassLoader();
            // Quiet nodes raise no event 15 and just log their text when there is any.
            if (!isQuiet())
                ts.raiseEvent(15, name, log);
            else if (!StrUtil.isEmpty(log))
                ts.log(log);

            // Props go into state first, so randoms and data set records with the same names
            // overwrite them in modifyVariables.
            ts.setStateValues(props, true);

            // Cleared before any step runs, so a non-null next node later on means this execution
            // chose it. The filter loops and the assertion loop rely on that.
            ts.setNextNode(null);

            // An exhausted data set with an at-end node jumps straight there. Pre-filters, think
            // time, execute and the assertions are all skipped.
            String alt = modifyVariables(ts);
            if (alt != null)
            {
                ts.log(Strings.get("test.tn.dsnode") + " " + alt);
                ts.setNextNode(alt);
                return;
            }

            if (doPreFilters(ts)) return;

            // Thinks only when the test case allows it and at least one bound is non-zero.
            if (ts.getTestCase().think() && (thinkFrom != 0 || thinkTo != 0))
            {
                int millis = calcNumberInMiddle(thinker, thinkFrom, thinkTo);
                if (!isQuiet())
                    ts.raiseEvent(21, name, Strings.get("thinkfor") + " " + Long.toString(millis));
                long s = System.currentTimeMillis();
                Thread.sleep(millis); // think
                long r = System.currentTimeMillis();
                // Reports an overloaded host when the sleep overshoots by more than the threshold.
                // With 200 ms asked for, the default threshold of 1000 and 1300 ms measured, event
                // 22 is raised.
                if (r - s > millis + OVERLOAD_THRESHOLD)
                {
                    ts.raiseEvent(22, Strings.get("test.tn.overloaded"),
                                  Strings.get("test.tn.sleep") + " " + millis + " " + Strings.get("test.tn.sleep2") + " " + Long.toString(r - s));
                }
            }

            execute(ts);

            if (doPostFilters(ts)) return;

            // do post-execution check else-clause
            if (ts.getNextNode() == null)
            {
                // run the tests
                boolean hit = false;
                // Stops at the first assertion that both fires and sets a next node. An assertion
                // that fires without choosing a next node still raises event 16, but hit is reset
                // below and the remaining assertions keep running.
                for (int i = 0; !hit && i < results.size(); i++)
                {
                    Assertion r = (Assertion) results.elementAt(i);
                    hit = r.execute(ts, ts.getLastResponse());
                    if (hit)
                    {
                        ts.raiseEvent(16, getName() + " [" + r.getName() + "] ", r.getLog());
                    }

                    if (ts.getNextNode() == null) hit = false;
                }

                if (!hit)
                    if (!ts.isTestEnding()) ts.log(Strings.get("test.tn.nopickup"));
            }

            // set else node if nothing else happened
            if (ts.getNextNode() == null) ts.setNextNode(elseNode);
        }
        catch (InterruptedException ex)
        {
            // Only the sleep throws this here. The node then ends without execute, and without
            // falling back to the else node.
            ts.raiseEvent(22, name, ex.toString());
        }
    }

    public static int calcNumberInMiddle(Random thinker, int from, int to)
    {
        int millis;
        if (from == to)
        {
            millis = from;
        }
        else
        {
            // thinker is transient, so it is null after deserialization or when setThink never
            // built one. A time-seeded Random is made here for this call only.
            if (thinker == null) thinker = new Random(System.currentTimeMillis());
            // Picks from the lower bound up to, but not including, the higher bound, whichever
            // order the two are given in. With from 500 and to 100 the random value is reduced
            // modulo 400 and shifted by 100, giving 100 to 499.
            millis = thinker.nextInt(Math.abs(from - to));
            millis += Math.min(from, to);
        }
        return millis;
    }

    private boolean doPreFilters(TestExec ts) throws TestRunException
    {
        if (!useFilters) return false;

        // first do test case filters
        Vector f = test.getFilters();
        for (int i = 0; i < f.size(); i++)
        {
            FilterInterface filter = (FilterInterface) f.elementAt(i);
            // A filter returning true ends the chain only if it also set a next node. Test case
            // filters always run before the node's own filters.
            if (filter.preFilter(ts) && ts.getNextNode() != null) return true;
        }

        // do tcnode filters now
        f = filters;
        for (int i = 0; i < f.size(); i++)
        {
            FilterInterface filter = (FilterInterface) f.elementAt(i);
            if (filter.preFilter(ts) && ts.getNextNode() != null) return true;
        }

        return false;
    }

    private boolean doPostFilters(TestExec ts) throws TestRunException
    {
        if (!useFilters) return false;

        // first do test case filters
        Vector f = test.getFilters();
        for (int i = 0; i < f.size(); i++)
        {
            FilterInterface filter = (FilterInterface) f.elementAt(i);
            // Same rule as the pre-filters. Returning true here also skips the assertions and the
            // else node.
            if (filter.postFilter(ts) && ts.getNextNode() != null) return true;
        }

        // do tcnode filters now
        f = filters;
        for (int i = 0; i < f.size(); i++)
        {
            FilterInterface filter = (FilterInterface) f.elementAt(i);
            if (filter.postFilter(ts) && ts.getNextNode() != null) return true;
        }

        return false;
    }

    private String modifyVariables(TestExec ts) throws TestRunException
    {
        try
        {
            // precompute state values for the randoms
            for (int i = 0; i < randList.size(); i++)
            {
                RandSet r = (RandSet) ts.getTestCase().getRandSets().get(randList.elementAt(i));
                if (r == null)
                {
                    cat.warn(Strings.get("test.tn.randds.missing", new String[] { name }));
                    // A missing name is removed from this node for good, so the warning is logged
                    // once. Decrementing i keeps the loop on the element that moved into this
                    // slot.
                    randList.remove(i--);
                }
                else
                    ts.setStateValue(r.getName(), ts.parseInState(r.getRandom(ts)));
            }
            // precompute state values for the data sets
            for (int i = 0; i < dataSets.size(); i++)
            {
                DataSet d = (DataSet) ts.getTestCase().getDataSets().get(dataSets.elementAt(i));
                if (d == null)
                {
                    cat.warn(Strings.get("test.tn.randds.missing", new String[] { name }));
                    // As with the randoms, an unknown data set name is dropped and the index
                    // stepped back.
                    dataSets.remove(i--);
                }
                else
                {
                    Map ht = d.getRecord();
                    if (ht != null)
                    {
                        ts.setStateValues(ht, true);
                    }
                    else
                    {
                        String nn = d.getAtend();
                        // An empty or CONTINUE at-end setting does not jump. The node runs on
                        // without a record and event 22 reports the empty data set.
                        if (!StrUtil.isEmpty(nn) && !nn.equalsIgnoreCase(TestCase.CONTINUE_NODE))
                        {
                            return d.getAtend();
                        }
                        ts.raiseEvent(22, name, "Data set " + d.getName() + " empty but set to Continue.");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure while filling randoms or data sets is reported as a TestRunException.
            throw new TestRunException(Strings.get("test.tn.randds-prop"), ex);
        }
        return null;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(1024);
        sb.append("TestNode name ");
        sb.append(name);
        sb.append(" and type ");
        sb.append(type);
        for (int i = 0; i < results.size(); i++)
        {
            sb.append(results.elementAt(i).toString());
        }
        return sb.toString();
    }

    /** Constructs the fully qualified TestNode child class loading with the specified
     * classloader */
    public static TestNode makeTestNode(String name, String type) throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        Class nodeClass = Environment.getClassLoader().loadClass(type);
        // The node class needs a public no-argument constructor. The name is set right after,
        // before baseInit reads the rest.
        TestNode nd = (TestNode) nodeClass.newInstance();
        nd.setName(name);
        return nd;
    }

    /**
     * Load TestNodes from XML doc.
     *
     * @param testCaseNode The element representing this test
     * @param test The test case of which we are a member
     * @exception TestDefException problem loading the definition
     */
    public static Hashtable loadNodes(Element testCaseNode, TestCase test) throws TestDefException
    {
        NodeList nl = testCaseNode.getElementsByTagName("Node");
        Hashtable ht = new Hashtable();
        Node n;
        // Walks all descendant Node elements in document order until item returns null. The
        // ordinal is the index in that list.
        for (int i = 0; (n = nl.item(i)) != null; i++)
        {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            Element e = (Element) n;
            TestNode tn = nodeFactory(test, e);
            if (tn != null)
            {
                tn.ordinal = i;
                // Keyed by the name attribute, so a later node with a duplicate name replaces the
                // earlier one.
                ht.put(e.getAttribute("name"), tn);
            }
        }
        return ht;
    }

    /**
     * Factory to make a test node.
     *
     * @param node The doc's element representing this node
     * @return TestNode
     */
    public static TestNode nodeFactory(TestCase test, Element node) throws TestDefException
    {
        String name = node.getAttribute("name");
        try
        {
            String type = node.getAttribute("type");
            if (type == null || type.length() == 0) return null;

            TestNode nd = TestNode.makeTestNode(name, type);
            nd.baseInit(test, node);
            return nd;
        }
        catch (TestDefException e)
        {
            // Rethrown as is so definition errors from baseInit or initialize are not wrapped
            // twice.
            throw e;
        }
        catch (Exception ex)
        {
            throw new TestDefException(name, Strings.get("test.tn.createprob") + " ", ex);
        }
    }

    /** Reads everything from the Element. */
    private void baseInit(TestCase test, Element node) throws TestDefException
    {
        try
        {
            this.test = test;

            name = node.getAttribute("name");
            props = XMLUtils.putElementsInTable(node, "Prop", "name", "value");
            // Entries from Props are put after those from Prop and win when names collide.
            props.putAll(XMLUtils.putNVPairsInTable(node, "Props")); // pull in both types of properties
            setThink(node.getAttribute("think"));
            log = node.getAttribute("log");
            type = node.getAttribute("type");
            setVersion(node.getAttribute("version"));

            elseNode = node.getAttribute("next");
            // getAttribute gives an empty string for a missing attribute. It is stored as null so
            // no else node is set in executeNode.
            if (elseNode.length() == 0) elseNode = null;

            useFilters = XMLUtils.getBooleanAttribute(node, "useFilters", true);
            docs = XMLUtils.findChildGetItsText(node, DOC_TAG);
            results = CheckResult.loadResults(test, node);
            randList = RandSet.getNodeRandoms(node);
            dataSets = DataSetImpl.getNodeDataSets(node);
            filters = FilterBaseImpl.loadFilters(node);
            setGraphX(TestExec.convertStateInt(XMLUtils.findChildGetItsText(node, GRAPH_X_TAG), -1));
            setGraphY(TestExec.convertStateInt(XMLUtils.findChildGetItsText(node, GRAPH_Y_TAG), -1));

            setRemoteServer(XMLUtils.findChildGetItsText(node, REMOTE_SERVER_TAG));

            // Runs last so subclasses see every base field already loaded.
            initialize(test, node);
            return;
        }
        catch (TestDefException def)
        {
            throw def;
        }
        catch (Exception ex)
        {
            throw new TestDefException(name, Strings.get("test.tn.buildprob"), ex);
        }
    }
}
