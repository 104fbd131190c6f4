package com.obvelor.lisa.test;

import com.obvelor.lisa.DocTypes;
import com.obvelor.lisa.FeatureMatrix;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the test case class.
 * Use to produce test cases, things that can be executed.
 * Test cases have names, and a list of companions (name, companionimplclass).
 */
public class TestCase
     implements Serializable {

  //the categorizer
  static Log cat            = LogFactory.getLog("com.obvelor.lisa.test.TestCase");
  /**
   * END_NODE labels a node which is the end node.
   */
  public static final String  END_NODE           = Strings.get("test.endnode");
  /**
   * FAIL_NODE labels a node which is the fail node.
   */
  public static final String  FAIL_NODE          = Strings.get("test.failnode");

  public static final String  CONTINUE_NODE      = Strings.get("test.continuenode");

  /**
   * This constant is used as the XML root element tag.
   */
  public static final String TESTDOCTAGNAME = "TestCase";


  /**
   * Current version of this test case.
   * @see com.obvelor.lisa.test.TestCase#getVersion()
   */
  public static final int CURRENT_VERSION = 2;



  //elements in test case xml file
  private static final String DEF_ROOT_NODE_NAME = "rootNode";

  public static final String ROOT_NODE_TAG = DEF_ROOT_NODE_NAME;
  public static final String DOC_TAG = "Documentation";                     //element name -- text of element is the documentation of the test case
  public static final String SUBPROCESS_TAG = "subprocess";
  public static final String SIG_TAG = "sig";
  public static final String INIT_STATE_TAG  = "initState";
  public static final String RESULT_STATE_TAG = "resultState";


  private String              name           = null;
  /**
   * Stays -1 until loadTestCase reads the version attribute.
   */
  private int                 version        = -1;

  private String              docs           = null;

  private String              rootNode       = DEF_ROOT_NODE_NAME;

  private String              finalNode      = null;

  private boolean             thinking       = true;

  /**
   * Keyed by node name; execute looks steps up here after state references are resolved.
   */
  private Map                 nodes          = new HashMap();

  private boolean             subProcess;
  private ParameterList                 initstate      = new ParameterList(false);
  private ParameterList                 resultState    = new ParameterList(false);

  private List                 configs;
  private Configuration       config;

  private Map         launchState = new HashMap();

  //this is the place where the externally-defined data sets get saved
  //typed DataSetImpl
  private Map                 dataSets       = new HashMap();
  //this is the place where randomdata sets are defined
  //typed RandSet
  private Map                 randSets       = new HashMap();

  //filters are for transparent execution -- i.e., when they happen, you get notified
  private Vector filters = new Vector();

  private List companions = new LinkedList();

  private Signature           signature;

  private boolean needsVersionUpdate;

  /**
   * Transient, so a deserialized test case has prepared null and must run prepare() again before
   * executeTest; destroyed also resets to false.
   */
  private transient Boolean prepared;
  private transient boolean destroyed;


  //is this test needs updating before running - old version format detected.
  public boolean isNeedsVersionUpdate() {
    return needsVersionUpdate;
  }

  /***
   * Get the name of this test case.
   */
  public String getName() {
    return name;
  }


  /**
   * Get the root node of this test case.
   */
  public String getRootNode() {
    return rootNode;
  }
  /**
   * Set the root node of this test case.
   */
  public void setRootNode(String s) {
    rootNode = s;
  }

  /**
   * Get the final node of this test case.
   */
  public String getFinalNode() {
    return finalNode;
  }
  /**
   * Set the final node of this test case.
   */
  public void setFinalNode(String s) {
    finalNode = s;
  }

  public Map getLaunchState() {
    return launchState;
  }

  public Configuration getRealTimeConfig() {
    return config;
  }

  public List getConfigurations() {
    return configs;
  }

  public Map getRandSets() {
    return randSets;
  }
  public void setRandSets(Hashtable ht) {
    randSets = ht;
  }


  public Map getDataSets() {
    return dataSets;
  }
  public void setDataSets(Hashtable ht) {
    dataSets = ht;
  }


  /**
   * Returns a copy of the map of the nodes which comprise this test.
   * String name (TestNode.getName())->
   * TestNode node
   */
  public Map getNodes() {
    // Callers get a copy, so adding or removing entries does not change the test. getNode reads
    // the live map.
    HashMap n = new HashMap(nodes);
    return n;
  }
  public TestNode getNode(String s) {
    return (TestNode)nodes.get(s);
  }
  public void setNodes(Hashtable ht) {
    nodes = ht;
  }


  public void setThinking(boolean b) {
    thinking = b;
  }
  public boolean think() {
    return thinking;
  }


  public void addToLaunchState(Map state) {
    launchState.putAll(state);
  }

  public void addToLaunchState(ParameterList state) {
    // A null or empty list leaves the launch state unchanged. A key already present is overwritten
    // by the later value.
    if (null != state && 0 != state.size()) {
      for (Enumeration e = state.terms(); e.hasMoreElements(); ) {
        Parameter p = (Parameter) e.nextElement();
        launchState.put(p.getKey(), p.getValue());
      }
    }
  }

  public static boolean fillInitAndResultState(Element docEl, ParameterList initstate, ParameterList resultState) {
    // The subprocess flag is false when the element is missing or not a boolean. Missing init or
    // result elements leave the given lists unchanged.
    boolean subProcess = StrUtil.safeBooleanValue(XMLUtils.findChildGetItsText(docEl, SUBPROCESS_TAG), false);

    Element initEl = XMLUtils.findChildElement(docEl, INIT_STATE_TAG);
    if (null == initEl) {
      cat.debug("No initial state found");
    }
    else {
      initstate.addChildNodes(initEl);
    }
    //now, the final state
    Element resEl = XMLUtils.findChildElement(docEl, RESULT_STATE_TAG);
    if (null != resEl) {
      resultState.addChildNodes(resEl);
    }
    return subProcess;
  }



  public boolean isSubProcess() {
    return subProcess;
  }
  public void setSubProcess(boolean subProcess) {
    this.subProcess = subProcess;
  }
  public ParameterList getInitState() {
    return initstate;
  }
  public ParameterList getResultState() {
    return resultState;
  }


  /**
   * This method sets filters -- global filters to a test case.
   */
  public void setFilters(Vector v) {
    filters = v;
  }
  /**
   * Returns the Filters currently defined at design time.
   */
  public Vector getFilters() {
    return filters;
  }


  public List getCompanions() {
    return companions;
  }
  public void setCompanions(List companions) {
    this.companions = companions;
  }




  public void prepare()
                throws LisaException {
    for (Iterator it = nodes.values().iterator(); it.hasNext();) {
      TestNode tn = (TestNode)it.next();
      tn.prepare(this);
    }
    // Set only after every node has prepared; if any node throws, prepared stays unset and
    // executeTest refuses to run.
    prepared = Boolean.TRUE;
  }

  public void destroy(TestExec ts) {
    // Repeat calls do nothing. A step that throws is logged, and the remaining steps are still
    // destroyed.
    if (destroyed) {
      return;
    }
    for (Iterator it = nodes.values().iterator(); it.hasNext();) {
      TestNode tn = (TestNode)it.next();
      try {
        tn.destroy(ts);
      }
      catch (Throwable tw) {
        cat.info("Error doing destroy() on Step "+tn.getName()+": "+tw.getMessage(), tw);
      }
    }
    destroyed = true;
  }



  public void executeTest(TestExec ts) {
    // A null prepared means prepare() was never called on this instance. The test is failed and
    // startupTest is never reached.
    if (null == prepared || !prepared.booleanValue()) {
      String shortMsg = Strings.get("test.tc.testnoprep1");
      String longMsg = Strings.get("test.tc.testnoprep2");
      cat.error(shortMsg+" "+longMsg);
      ts.raiseEvent(25, shortMsg, longMsg);
      Abend.failTest(ts, shortMsg);
      return;
    }
    try {
      ts.startupTest();
      // Repeats until execute returns false, either because there is no next node or because the
      // named node does not exist.
      while (executeNextNode(ts)) {
        // no op
      }
      ts.endTest();
    }
    catch (Throwable tw) {
      TestRunException tre;
      if (tw instanceof TestRunException) {
        tre = (TestRunException)tw;
      }
      else {
        // A Throwable that is not a TestRunException is wrapped with the test case name, so both
        // kinds are reported the same way below.
        tre = new TestRunException(ts.getTestCase().getName(), tw);
      }
      ts.raiseEvent(25, tre.getMessage(), tre.toString());
      Abend.failTest(ts, Strings.get("test.tc.testfailedex")+" "+tre.getMessage());
    }
  }

  public boolean executeNextNode(TestExec ts)
                           throws TestRunException {
    return execute(ts, ts.getNextNode());
  }

  boolean execute(TestExec ts, String nodeName)
                           throws TestRunException {
    return execute(ts, nodeName, true);
  }



  /**
   * Executes the named node.
   * @param enableRemote -- if true, a node with a remote server is executed
   * through a NodeExecClient; if false, the node is always executed locally.
   */
  boolean execute(TestExec ts, String nodeName, boolean enableRemote)
                           throws TestRunException {
    try {
      // A null node name marks the end of the run: endTest is called and the execution loop stops.
      if (null == nodeName) {
        ts.endTest();
        return false;
      }
      String actualNodeExecuted;

      // Node names that carry state references are resolved through parseInState before the
      // lookup. The not-found event still reports the unresolved name.
      if (TestExec.hasState(nodeName)) {
        StringBuffer tNode = new StringBuffer(nodeName);
        ts.parseInState(tNode);
        actualNodeExecuted = tNode.toString();
      }
      else {
        actualNodeExecuted = nodeName;
      }

      TestNode c = (TestNode)nodes.get(actualNodeExecuted);

      if (null == c) {
        ts.raiseEvent(23, nodeName, Strings.get("test.tc.notexist"));
        return false;
      }
      if (!enableRemote || StrUtil.isEmpty(c.getRemoteServer())) {
        // The next node is cleared before the step runs, so the step must set it. If it does not,
        // the next lookup gets null and the run ends.
        ts.setCurrentNode(c);
        ts.setNextNode(null);
        c.executeNode(ts);
      }
      else {
        NodeExecClient client = new NodeExecClient(ts, c);
        client.execute();
      }
    }
    catch (TestRunException tre) {
      // Rethrown as is so it is not wrapped twice; any other Throwable is wrapped in a
      // TestRunException.
      throw tre;
    }
    catch (Throwable ex) {
      cat.debug("Got throwable in TestCase.execute(): "+ex.getMessage(), ex);
      throw new TestRunException(Strings.get("test.tc.stopdue2ex"), ex);  //<--- let this guy deal w/it
    }
    return true;
  }


  public static TestCase loadTestCase(Document testCaseDoc, String configSpec)
                            throws TestDefException {
    if (!DocTypes.isValidTestCaseDoc(testCaseDoc)) {
      throw new TestDefException(DocTypes.getWrongTypeMsg(testCaseDoc, "Test Case"), null);
    }
    TestCase c = new TestCase();
    Element docRoot = testCaseDoc.getDocumentElement();

    //Need to get order here:
    //"root node" must be found:
    //  if not, then default to "rootNode"
    //"doc" -- optional

    String s = XMLUtils.findChildGetItsText(docRoot, ROOT_NODE_TAG);
    // A missing or empty root node element falls back to "rootNode".
    if (null == s || 0 == s.length()) {
      c.setRootNode(DEF_ROOT_NODE_NAME);
    }
    else {
      c.setRootNode(s);
    }

    c.setDocumentation(XMLUtils.findChildGetItsText(docRoot, DOC_TAG));  //can be null

    c.name = docRoot.getAttribute("name");
    // If the attribute cannot be converted, version is -1, which is below CURRENT_VERSION and so
    // marks the test for a version update.
    c.version = TestExec.convertStateInt(docRoot.getAttribute("version"), -1);

    // A newer version only produces a warning; loading continues.
    if (c.version > CURRENT_VERSION) {
      cat.warn(Strings.get("test.version.mismatch"));
    }
    if (c.version < CURRENT_VERSION) {
      c.needsVersionUpdate = true;
      cat.warn(Strings.get("test.version.needs.update"));
    }

    // All top level filters initialized -- note -- between
    // now and the call to setFilters(), when we read all other
    // top-level stuff (DataSets et al) we should have all filters.
    c.setFilters(FilterBaseImpl.loadFilters(docRoot));


    // Must run before loadDataSets below, which receives getLaunchState(), so that subprocess init
    // state is already in the launch state when data sets load.
    c.subProcess = fillInitAndResultState(docRoot, c.initstate, c.resultState);
    //let's also add to the launchState whatever's in the subprocess guy.
    if (c.subProcess) {
      // Only subprocess test cases copy their init state into the launch state; for other test
      // cases the init state is only stored.
      c.addToLaunchState(c.initstate);
    }

    c.configs = Configuration.loadConfigurations(docRoot);

    c.config = Configuration.setConfiguration(c, configSpec);

    c.setCompanions(CompanionSupport.loadCompanions(docRoot));

    //STEPS ==> reliant on: ROOT NODE, SUBPROCESS, FILTERS, COMPANIONS.
    //notice that we load the steps after the companions, since we may need their
    //names to make sure we can fulfill any requests in the step.
    c.nodes = TestNode.loadNodes(docRoot, c);


    c.randSets = RandSet.loadRandSets(docRoot);

    c.dataSets = DataSetImpl.loadDataSets(docRoot, c.getLaunchState());


    //this should always be last.
    c.signature = Signature.readSignature(docRoot);
    // A test case that fails this check is never returned; the caller gets a TestDefException
    // instead.
    if (!FeatureMatrix.canOpenThisTestcase(c, c.signature)) {
      throw new TestDefException(Strings.get("test.lic.problem"), null);
    }

    return c;

  }

  public void setDocumentation(String s) {
    docs = s;
  }
  public String getDocumentation() {
    return docs;
  }

  public Signature getSignature() {
    // With no signature read from the document, one is built from the current state of this test
    // case and kept.
    if (null == signature) {
      refreshSignature();
    }
    return signature;
  }
  /**
   * Always builds a new signature, replacing any signature read at load time.
   */
  public Signature refreshSignature() {
    signature = new Signature(this);
    return signature;
  }

  public int getVersion() {
    return version;
  }


  public String toString() {

    StringBuffer sb = new StringBuffer(1024);
    sb.append("TestCase named ");
    sb.append(name);

    return sb.toString();
  }

  private static void usage() {
    System.out.println("Usage: java -Djava.security.policy=[policyfile] ");
    System.out.println("       com.obvelor.lisa.test.TestCase ");
    System.out.println("[ [-h] [-t testcasefile] [-reg registryfile] [-run RunName] ]");
    System.out.println();
    System.out.println(" -t to tell LISA what testcase XML file to load and run, ");
    System.out.println("    or set the LISA_TESTCASE system property");
    System.out.println(" -config to tell LISA what realtime config properties file to use, ");
    System.out.println("    or set the LISA_REGISTRY system property");
    System.out.println(" -run to tell LISA what to call this test run, ");
    System.out.println("    or set the LISA_RUNNAME system property");
  }

  public static void main(String[] args) {

    new Environment("TC");

    String test = Environment.lisaProps.getProperty("lisa.testcase", "test.xml");
    String run = Environment.lisaProps.getProperty("lisa.runName", "Ad-hoc Run");
    String reg = null;

    Environment.banner("LISA Test Case Single-user Mode Executor");

    // With no arguments the program prints usage and exits, even though the test file and run name
    // have defaults.
    if (args.length == 0) {
      usage();
      System.exit(1);
    }

    try {
      for (int i = 0; i < args.length; i++) {
        String sw = args[i];
        if (sw.equalsIgnoreCase("-h")) {
          usage();
          System.exit(1);
        }
        else if (sw.equalsIgnoreCase("-t")) {
          // The switches -t, -config and -run each need a following value; with none, usage is
          // printed and the program exits with status 1.
          if (i + 1 == args.length) {
            usage();
            System.exit(1);
          }
          test = args[++i];
        }
        else if (sw.equalsIgnoreCase("-config")) {
          if (i + 1 == args.length) {
            usage();
            System.exit(1);
          }
          reg = args[++i];
        }
        else if (sw.equalsIgnoreCase("-run")) {
          if (i + 1 == args.length) {
            usage();
            System.exit(1);
          }
          run = args[++i];
        }
        else {
          usage();
          System.exit(1);
        }
      }

      // reg stays null when -config is not given and is passed to loadTestCase as the config spec.
      TestCase it = TestCase.loadTestCase(XMLUtils.openXMLDoc(test), reg);
      it.prepare();
      TestExec ts = new TestExec(it, run, null, 0, 0);
      // The run's events go to the user; a test-level failure event fails the run.
      final boolean[] failed = { false };
      ts.getTestEventMgr().addListener(new TestEventListener() {
        public void testEvent(TestEvent ev) {
          if (ev.isWholeTestFailureEvent()) failed[0] = true;
          System.out.println(ev.toNiceShortLongString());
        }
      }, TestEvent.almostNoFilter);
      cat.debug("Test Loaded, starting to run.");
      it.executeTest(ts);
      cat.debug("Testing complete.");
      System.out.println(Strings.get(failed[0] ? "test.tc.main.failed" : "test.tc.main.passed", new Object[] { it.getName() }));
      System.exit(failed[0] ? 1 : 0);
    }
    catch (Exception ex) {
      System.out.println("Unexpected Exception: "+ex.toString());
      System.exit(1);
    }
  }


}
