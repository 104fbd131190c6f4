package com.obvelor.lisa.test;

import bsh.EvalError;

import com.obvelor.lisa.coordinator.Simulator;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.GUID;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Runs a test case.
 */

public class TestExec {
  private static Log cat = LogFactory.getLog(TestExec.class.getName());
  
  /**
   * Key for the Sim robot value
   */
  public static final String ROBOT_KEY = "robot";
  
  /**
   * Key for the Sim Instance value
   */
  public static final String INSTANCE_KEY = "instance";
  
  /**
   * Key for the Test Case Name
   */
  public static final String TESTCASE_KEY = "testCase";  
  
  /**
   * Key for the Test Case Unique Run ID
   */
  public static final String TESTCASEID_KEY = "testCaseId";  

  
  /**
   * PropertyType
   */
  public static final Object PROPERTY_PARAM_TYPE = "lisa.propertyType";
  
  /**
   * PropertyType Opt
   */
  public static final Object PROPERTY_PARAM_TYPE_OPT = "lisa.propertyTypeOpt";
  
  /**
   * TagType
   */
  public static final Object TAG_PARAM_TYPE = "lisa.tagType";
  
  /**
   * TagType Opt
   */
  public static final Object TAG_PARAM_TYPE_OPT = "lisa.tagTypeOpt";
  
  /**
   * AttribType
   */
  public static final Object ATTRIB_PARAM_TYPE = "lisa.attribType";
  
  /**
   * AttribType Opt
   */
  public static final Object ATTRIB_PARAM_TYPE_OPT = "lisa.attribTypeOpt";
  
  /**
   * HttpHeader
   */
  public static final Object HTTPHDR_PARAM_TYPE = "lisa.http";
  
  /**
   * Bean Shell Script Verifier
   */
  public static final Object SCRIPT_PARAM_TYPE = "bsh.script";
  
  /**
   * Friendly method for folks who just want a generic TestExec
   * @return a nicely formed TestExec
   */
  public static TestExec makeSimpleTestExec() {
    // No simulator, run id "RUN", instance 1, robot 0, and an unnamed TestCase, so the test name
    // in state becomes "Test Case".
    TestExec ts = new TestExec(new TestCase(), "RUN", null, 1, 0);
    return ts;
  }

  /**
   * @return Returns a reference to the Lisa system properties.
   */
  public static Properties getSysProps() {
    return Environment.lisaProps;
  }

  /**
   * Fills in the {{key}} references of the value without any test state, so
   * only system properties are used.
   * 
   * @param value
   *          The value to resolve
   * @return the resolved value, or null if the value is null.
   */
  public static String lookupLisaPropsValue(String value) {
    if (value == null) {
      return null;
    }
    if (!hasState(value)) {
      return value;
    }
    StringBuffer sb = new StringBuffer(value.length() * 3);
    sb.append(value);
    // Null state and no TestExec: only system properties are consulted, and missing keys are never
    // blanked.
    parseInState(sb, null, null, false, false);

    return sb.toString();
  }

  private TestCase test;

  private String run;

  private Simulator sim;

  private String simName;

  private int instance;

  private int robot;

  private TestNode cNode;

  private String nextNode;

  private HashMap state;

  private TestEventMgr eMgr = new TestEventMgr();

  private long lastNodeResponseTime = -1;

  private boolean stopTesting = false;
  
  private static final String RESPONSE = "LASTRESPONSE";

  /**
   * Key to store the document object for HTML documents.
   */
  public static final String DOM_KEY = "DOM";
  
  private ClassLoader custCL = null;
  
  private String tsID = new GUID().toString();

  /**
   * @param test
   *          The test to run.
   * @param run
   *          The run id for this test.
   * @param sim
   *          The simulator running this test, may be null.
   * @param instance
   *          The simulator instance.
   * @param robot
   *          The simulator robot within the instance.
   */
  public TestExec(TestCase test, String run, Simulator sim, int instance, int robot) {
    this.test = test;
    this.run = run;
    this.sim = sim;
    try {
      if (sim != null) {
        simName = sim.getName();
      } else {
        simName = "";
      }
    } catch (Exception ex) {
      // A failing getName falls back to a localized placeholder instead of failing construction.
      simName = Strings.get("test.texec.unknownsim");
    }

    this.instance = instance;
    this.robot = robot;
    state = new HashMap();
    // The launch state is copied first, so the four keys set next always override launch values of
    // the same name.
    Map t = test.getLaunchState();
    if (t != null) {
      state.putAll(t);
    }
    
    state.put(INSTANCE_KEY, String.valueOf(instance));
    state.put(ROBOT_KEY, String.valueOf(robot));
    state.put(TESTCASEID_KEY, tsID);
    state.put(TESTCASE_KEY, StrUtil.isEmpty(test.getName()) ? "Test Case" : test.getName());
    
    // Raised last, once the state is filled, so the descriptions can resolve against it.
    raiseEvent(10, null, null);
  }

  /**
   * Returns a unique ID for this TestExec.
   * 
   * @return the Test case run's unique ID.
   */
  public String getUniqueId() {
    return tsID;
  }
  
  /**
   * Retrieves the test case's unique ID from a startup state.
   * @param state the state to inspect (typically during a launch)
   * @return the test case ID found, or "" if none.
   */
  public static String getTestCaseIdFromState(Map state) {
    return StrUtil.safeString(state.get(TESTCASEID_KEY));
  }
  

  /**
   * @return The unique key for this run.
   */
  public String getRun() {
    return run;
  }

  /**
   * @return The simulator that ran this test.
   */
  public Simulator getSim() {
    return sim;
  }

  /**
   * @return The simulator instance.
   */
  public int getInstance() {
    return instance;
  }

  /**
   * @return The simulator robot.
   */
  public int getRobot() {
    return robot;
  }

  /**
   * Raise an event indicating the test is about to begin, set the root node as
   * the next node, apply the real time configuration and signal the companions.
   * 
   * @exception TestRunException
   *              if the test cannot be started.
   */
  public void startupTest() throws TestRunException {
    raiseEvent(11, getUniqueId(), null);
    // The root node becomes the first next node. The real-time config applied after may still
    // change it.
    setNextNode(test.getRootNode());
    
    Configuration cfg = test.getRealTimeConfig();
    if (cfg != null) {
      cfg.applySpecialConfiguration(test, this);
    }
    
    CompanionSupport.signalTestStarting(this);
  }

  public void setClassLoader(ClassLoader cl) {
    this.custCL = cl;
  }

  /**
   * Call this where the we're starting running code in this test to make sure
   * we load from the right classloader.
   */
  public void setContextClassLoader() {
    // Sets the loader for the calling thread only, and the previous loader is not restored.
    if (custCL != null) {
      Thread.currentThread().setContextClassLoader(custCL);
    } else {
      Thread.currentThread().setContextClassLoader(Environment.getClassLoader());
    }
  }

  public TestCase getTestCase() {
    return test;
  }

  public void setTestCase(TestCase test) {
    this.test = test;
  }

  public TestEventMgr getTestEventMgr() {
    return eMgr;
  }

  public void raiseEvent(int event, String shortDesc, String longDesc, Throwable throwable) {
    String view = LisaException.exceptionToString(longDesc, getCurrentNodeName(), throwable.getMessage(), throwable);
    raiseEvent(event, shortDesc, view, true);
  }

  public void raiseEvent(int event, String shortDesc, String longDesc) {
    raiseEvent(event, shortDesc, longDesc, true);
  }

  public void raiseEvent(int event, String shortDesc, String longDesc, boolean parseProps) {
    // response received: longDesc carries the time, shortDesc the node name
    if (event == 18)
      setLastNodeResponseTime(longDesc, shortDesc);

    if (TestEvent.isEventFiltered(this, event))
      return;

    // Descriptions go through state substitution, so a {{...}} containing '=' in them is run as an
    // expression.
    if (parseProps && shortDesc != null)
      shortDesc = this.parseInState(shortDesc);

    if (parseProps && longDesc != null)
      longDesc = this.parseInState(longDesc);

    TestEvent te = new TestEvent(this.test.getName(), run, simName, this.instance, robot, event, shortDesc, longDesc);

    eMgr.pushEvent(te);
  }

  private void setLastNodeResponseTime(String time, String nodeName) {
    // Reset first, so an unparsable time leaves -1, and "-1" is stored under lisa.<node>.rsp.time,
    // for example lisa.Login.rsp.time.
    lastNodeResponseTime = -1;
    try {
      lastNodeResponseTime = Long.parseLong(time);
    } catch (Throwable t) {
      cat.error(Strings.get("testexec.failed.setlastnodersp.time", new String[] {
          nodeName, time }), t);
    }

    // log=false keeps this write from raising a state-change event from inside raiseEvent.
    this.setStateValue("lisa." + nodeName + ".rsp.time", lastNodeResponseTime + "", false);
  }

  public long getLastNodeResponseTime() {
    return lastNodeResponseTime;
  }

  public void log(String msg) {
    raiseEvent(21, msg, null);
  }

  public void log(String msg, String longMsg) {
    raiseEvent(21, msg, longMsg);
  }

  /**
   * Called by flowcontrol actions like if, loop, switch, etc. The next node is
   * set before the current node is complete. Then after the current node
   * completes there is a last minute check to see if the next node has been
   * overridden by something. When the last minute is over what ever next is set
   * to defines where we go.
   * 
   * @param nextNode
   *          The node to run next. If null is indicated as a valid run value.
   *          This means that the workflow has ended.
   */
  public void setNextNode(String nextNode) {
    if (stopTesting)
      return;

    // an empty value or "continue" means continue on in the test case from the
    // current step, so the call is ignored.
    if (nextNode != null && (StrUtil.isEmpty(nextNode) || nextNode.equalsIgnoreCase(TestCase.CONTINUE_NODE))) {
      raiseEvent(21, getCurrentNodeName(), "Workflow given continue step, so workflow will not change.");
      return;
    }

    this.nextNode = nextNode;
  }

  /**
   * @return the current value of next.
   * @see setNextNode(String)
   */
  public String getNextNode() {
    // After endTest, null is returned whatever nextNode holds, which ends the workflow.
    if (stopTesting)
      return null;

    return nextNode;
  }

  /**
   * Who is the current running node. Or was the last executed node.
   * 
   * @param cNode
   *          who is current.
   */
  public void setCurrentNode(TestNode cNode) {
    this.cNode = cNode;
  }

  /**
   * @return who is the current node.
   */
  public TestNode getCurrentNode() {
    return cNode;
  }

  /**
   * @return the name of the current node, or null if there is none.
   */
  public String getCurrentNodeName() {
    if (cNode == null)
      return null;
    return cNode.getName();
  }

  /**
   * Nodes that get a response set the response that they got. Used for testing
   * or whatever.
   * 
   * @param res
   *          The response.
   */
  public void setLastResponse(Object res) {
    if (cNode != null) {
      saveNodeResponse(cNode.getName(), res);
    }

    this.setStateValue(RESPONSE, res, false);
    // Drops the cached DOM so the next getLastResponseAsDocument parses the new response.
    if (state.containsKey(DOM_KEY)) {
      state.remove(DOM_KEY);
    }
  }

  /**
   * Save a node response by name.
   * 
   * @param nodeName
   *          - the node name we are saving
   * @param res
   *          - the saved res
   */
  public void saveNodeResponse(String nodeName, Object res) {
    setStateValue("lisa." + nodeName + ".rsp", res, false);
  }

  /**
   * Gets a node response by name.
   * 
   * @param nodeName
   *          - the node name
   * @return the saved res
   */
  public Object getNodeResponse(String nodeName) {
    return getStateObject("lisa." + nodeName + ".rsp");
  }

  /**
   * Nodes that get a response set the response that they got. Used for testing
   * or whatever.
   * 
   * @return The response else null.
   */
  public Object getLastResponse() {
    return getStateObject(RESPONSE);
  }

  /**
   * Convenience method to get last response as an XML DOM.
   * @return the last response as a W3C DOM Document, or an empty HTML document
   *         if there is no last response
   * @throws TestRunException if the response cannot be parsed
   */
  public Document getLastResponseAsDocument() throws TestRunException {
    try {
      // A non-Document under DOM_KEY fails the cast and is rethrown as a TestRunException. With no
      // response, an empty HTML document is built and cached.
      Document c = (Document)getStateObject(DOM_KEY);
      if (c == null) {
        if (getLastResponse() != null) {
          c = XMLUtils.openXMLDocFromStrBuffer(getLastResponse().toString(), true);
        } else {
          c = XMLUtils.openHTMLDocFromStrBuffer("<html></html>");
        }
        
        setStateValue(DOM_KEY, c, false);
      }
      
      return c;
    } catch (Exception ex) {
      throw new TestRunException(Strings.get("test.commt.badhtmlparse"), ex);
    }
    
  }
  
  /**
   * Stops the test, same as endTest().
   */
  public void stopTest() {
    endTest();
  }

  private int endCalledCount = 0;

  private boolean inFinalNode = false;

  /**
   * Tell this test execution to stop. Sets stopTesting to true.
   */
  public void endTest() {
    endCalledCount++;

    if (stopTesting || inFinalNode)
      return;

    // endCalledCount counts every call, so the final node runs only on the first call, including a
    // call made from inside the final node. It runs before stopTesting is set, so setNextNode
    // still works inside it.
    if (endCalledCount == 1) {
      // do the finish node
      inFinalNode = true;
      try {
        if (!StrUtil.isEmpty(this.test.getFinalNode())) {
          // The final node name may itself hold {{key}} references.
          this.test.execute(this, this.parseInState(this.test.getFinalNode()));
        }
      } catch (LisaException ex) {
        // A failing final node is reported, and teardown still proceeds.
        this.raiseEvent(25, Strings.get("test.texec.fnerror"), ex.toString());
      } finally {
        inFinalNode = false;
      }
    }

    stopTesting = true;

    // stopTesting is already true, so this call returns at once. getNextNode returns null from
    // here on anyway.
    setNextNode(null);

    CompanionSupport.signalTestEnded(this);
    // Cleanup runs before the final event and before test.destroy, while the state is still
    // intact.
    cleanupManagedState(state);

    raiseEvent(24, getUniqueId(), Strings.get("test.texec.longstop"));

    // clean up after the test case is done
    test.destroy(this);
  }

  /**
   * Used to call cleanup methods on any ManagedState objects in the Map (this
   * TestExec state).
   */
  void cleanupManagedState(Map state) {
    // Each ManagedState is destroyed with its own catch, so one failure is logged and the rest
    // still run.
    Iterator i = state.values().iterator();
    while (i.hasNext()) {
      Object v = i.next();
      if (!(v instanceof ManagedState))
        continue;

      ManagedState ms = (ManagedState) v;
      try {
        ms.destroy(this);
        this.log("Clean Up", "Executed clean up logic on " + ms.getName());
      } catch (Throwable tw) {
        String msg = "Error destroying managed state object " + ms.getName() + ": " + tw.getMessage();
        this.log(msg, LisaException.exceptionToString("Clean Up", "", msg, tw));
      }
    }
  }

  /**
   * @return the current value of stopTesting.
   */
  public boolean isTestEnding() {
    return stopTesting;
  }

  private Boolean shootBlanks;

  /**
   * @return the current value of useBlankOnMissing
   */
  public boolean isShootBlanks() {
    // Read once and cached. Later changes to lisa.props.blankOnMissing do not affect this
    // TestExec.
    if (shootBlanks == null) {
      shootBlanks = getStateBoolean("lisa.props.blankOnMissing", false) ? Boolean.TRUE : Boolean.FALSE;
    }
    return shootBlanks;
  }

  /**
   * Has this test been set to use verbose mode. Typically this is used so that
   * the test can log stuff.
   * 
   * @return true if we are in debug mode.
   */
  public boolean debug() {
    return getStateBoolean(Strings.get("test.texec.debugonMsg"), false);
  }

  /**
   * Reads a state value as a boolean.
   * 
   * @param key
   *          - the state key.
   * @param def
   *          - the value to use when the key is unset or cannot be converted.
   * @return the boolean value of the state entry.
   */
  public boolean getStateBoolean(String key, boolean def) {
    return convertStateBoolean(getStateObject(key), def);
  }

  public static boolean convertStateBoolean(Object o, boolean def) {
    // null and "" give def. Strings starting with Y, T or ON in any case give true, and any other
    // string gives false ("1" and "off" are false). Types other than String and Boolean give def.
    if (o == null || o.equals("")) {
      return def;
    }

    if (o instanceof String) {
      String s = (String) o;
      String upper = s.toUpperCase();
      return (upper.startsWith("Y") || upper.startsWith("T") || upper.startsWith("ON"));
    }

    if (o instanceof Boolean) {
      Boolean b = (Boolean) o;
      return b.booleanValue();
    }

    return def;
  }

  /**
   * Reads a state value as an int.
   * 
   * @param key
   *          - the state key.
   * @param def
   *          - the value to use when the key is unset or cannot be converted.
   * @return the int value of the state entry.
   */
  public int getStateInt(String key, int def) {
    return convertStateInt(getStateObject(key), def);
  }

  public static int convertStateInt(Object o, int def) {
    if (o == null) {
      return def;
    }

    if (o instanceof String) {
      String s = (String) o;

      try {
        // The parse is locale-dependent and stops at the first character it cannot use, so "42px"
        // gives 42. Values outside int range wrap through intValue. Non-Integer numbers such as
        // Long give def.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        return nf.parse(s).intValue();
      } catch (Exception ex) {
        return def;
      }
    }

    if (o instanceof Integer) {
      Integer i = (Integer) o;
      return i.intValue();
    }

    return def;
  }

  /**
   * Reads a state value as a String.
   * 
   * @param key
   *          - the state key.
   * @param def
   *          - the value to use when the key is unset or cannot be converted.
   * @return the String value of the state entry.
   */
  public String getStateString(String key, String def) {
    return convertStateString(getStateObject(key), def);
  }

  public static String convertStateString(Object o, String def) {
    if (o == null)
      return def;

    if (o instanceof String) {
      return (String) o;
    }

    try {
      return o.toString();
    } catch (Throwable tw) {
      return def;
    }
  }

  /**
   * Get a value stored to the test state. First look at the local state, if not
   * found there then look in System properties.
   * 
   * @param sKey
   *          - The key to use.
   * @return the value or null if it cannot be found.
   */
  public Object getStateObject(String sKey) {
    return TestExec.getStateObject(sKey, state);
  }

  /**
   * An empty key always gives null. The local state wins; only if it has no value does
   * System.getProperty supply one. A null map means system properties only.
   */
  private static Object getStateObject(String sKey, Map state) {
    if (sKey == null || sKey.length() == 0)
      return null;

    Object v = null;

    if (state != null)
      v = state.get(sKey);

    if (v == null)
      v = System.getProperty(sKey);

    return v;
  }

  /**
   * Set a value to the state of the test case. set to null to remove the
   * setting.
   */
  public void setStateValue(String sKey, Object vValue) {
    setStateValue(sKey, vValue, true);
  }

  /**
   * @param log
   *          false means the change raises no event
   */
  public void setStateValue(String sKey, Object vValue, boolean log) {
    // A null value removes the key rather than storing null.
    if (vValue == null) {
      state.remove(sKey);
      if (log)
        raiseEvent(14, sKey, Strings.get("test.texec.removed"));
    } else {
      state.put(sKey, vValue);
      if (log)
        raiseEvent(14, sKey, vValue.toString());
    }
  }

  /**
   * Same as setStateValue(String, Object).
   */
  public void setStateObject(String sKey, Object vValue) {
    setStateValue(sKey, vValue);
  }

  /**
   * Remove a state value and log the removal.
   * 
   * @param sKey
   */
  public void removeState(String sKey) {
    state.remove(sKey);
    raiseEvent(14, sKey, Strings.get("test.texec.removed"));
  }

  /**
   * Push key/value pairs into the map
   * 
   * @param props
   *          Map of properties to put into the map
   */
  public void setStateValues(Map props, boolean log) {
    Iterator i = props.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry me = (Map.Entry) i.next();
      String key = me.getKey().toString();
      Object value = me.getValue();
      // Both keys and String values are resolved against the current state. Other value types are
      // stored unchanged.
      if (value instanceof String) {
        value = this.parseInState(value.toString());
      }
      setStateValue(this.parseInState(key), value, log);
    }
  }

  /**
   * Push key/value pairs into the map
   * 
   * @param props
   *          ParameterList of properties to put into the map
   */
  public void setStateValues(ParameterList props, boolean log) {
    if (props == null || props.size() == 0)
      return;

    Enumeration e = props.terms();
    while (e.hasMoreElements()) {
      Parameter p = (Parameter) e.nextElement();

      // Entries are stored one at a time, so a later parameter can refer to a key set by an
      // earlier one in the same list.
      String key = this.parseInState(p.getKey());
      String value = this.parseInState(p.getValue());

      setStateValue(key, value, log);
    }
  }

  /**
   * @return All of the state values.
   */
  public Map getAllState() {
    // Shallow copy: changes to the map do not reach the state, but the value objects are shared.
    HashMap map = new HashMap(state);
    return map;
  }

  /**
   * Determine whether or not this buffer contains a {{key}} token
   * @param sContent
   * @return Returns true if the buffer has a key
   */
  public static boolean hasState(StringBuffer sContent) {
    for (int i = 0; i < sContent.length() - 1; i++) {
      char ch = sContent.charAt(i);
      if ((ch == '{') && (sContent.charAt(i + 1) == '{')) {
        for(int e = i + 1; e < sContent.length() - 1; e++){
          char ch2 = sContent.charAt(e);
          if ((ch2 == '}') && (sContent.charAt(e + 1) == '}')) {
            return true;
          }
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Tell us if there is state in a string
   * 
   * @param sContent
   * @return true if there is a state value in the string given.
   */
  public static boolean hasState(String sContent) {
    if (sContent == null)
      return false;
    if (sContent.length() == 0)
      return false;

    for (int i = 0; i < sContent.length() - 1; i++) {

      char ch = sContent.charAt(i);
      if ((ch == '{') && (sContent.charAt(i + 1) == '{')) {
        // The close search starts past the "{{", so "{{}" is false and "{{}}" is true.
        for (int j = i + 2; j < sContent.length() - 1; j++) {
          char ch2 = sContent.charAt(j);
          if ((ch2 == '}') && (sContent.charAt(j + 1) == '}'))
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Parse the content passed in using the state values provided.
   * 
   * @param sContent
   *          - content to parse.
   * @param state
   *          - state values to use may be null
   * @return the parse state values string.
   */
  public static String parseInState(String sContent, Map state) {
    // State may be null. Without a TestExec, missing keys stay as written.
    if (!hasState(sContent))
      return sContent;

    StringBuffer sb = new StringBuffer(sContent.length() * 2);
    sb.append(sContent);

    TestExec.parseInState(sb, state, null, false, false);

    return sb.toString();
  }
  
  /**
   * @param script
   * @return the result of the bean shell execution
   */
  public Object exececuteExpression(String script) {
      // The script is passed as is. Unlike exececuteScript, {{key}} references are not substituted
      // first.
      Object r = ScriptExecHandler.execExpression(script, this.state, this);
      return r;
  }
  
  /**
   * @param script
   * @return the result of the bean shell execution
   * @throws EvalError 
   */
  public Object exececuteScript(String script) throws EvalError {
    script = parseInState(script);
    Object r = ScriptExecHandler.executeScript(this, script);
    return r;
  }

  /**
   * Parse state values in this string.
   * 
   * @param sContent
   * @return the content passed in with state values parsed and filled in.
   */
  public String parseInState(String sContent) {
    if (!hasState(sContent))
      return sContent;

    StringBuffer sb = new StringBuffer(sContent.length() * 2);
    sb.append(sContent);

    parseInState(sb);

    return sb.toString();
  }

  /**
   * Peform a lookup and substitution on the state values in this StringBuffer.
   * 
   * @param sContent
   *          - content to devour
   */
  public void parseInState(StringBuffer sContent) {
    parseInState(sContent, state, this, isShootBlanks(), false);
  }
  
  /**
   * Replaces each {{key}} in place, left to right. A key containing '=' is run as an expression. A
   * null result, or an unmapped key with blanking off, leaves the token as written and flags a
   * broken tag. An unclosed "{{" stops the scan. Without a broken tag, one extra pass (lastTime)
   * expands {{...}} brought in by values, so nesting resolves two levels at most.
   */
  private static void parseInState(StringBuffer sContent, Map state, TestExec ts, boolean shootBlanks, boolean lastTime) {
    boolean hasBrokenTag = false;
    int size = sContent.length();
    for (int start = 0; start < (size - 1); start++) {
      char ch = sContent.charAt(start);
      if ((ch == '{') && (sContent.charAt(start + 1) == '{')) {
        int i = 0;
        boolean found = false;
        int end = start + 2;
        while (!found && end < (size - 1)) {
          if ((sContent.charAt(end) == '}') && (sContent.charAt(end + 1) == '}')) {
            found = true;
          }
          end++;
        }
        if (found) {
          String putIn = null;

          String sProperties;
          try {
            sProperties = sContent.substring(start + 2, end - 1);
          } catch (Throwable tw) {
            cat.debug("Problem");
            break;
          }
          
          //look for beanshell script or an expression
          if (sProperties.indexOf('=') > -1) {
              Object r = ScriptExecHandler.execExpression(sProperties, state, ts);
              
              if ( r != null ) {
                  putIn = r.toString();
              }
              if ( putIn == null ) {
                  hasBrokenTag = true;
              }
          } else {
              Object v = getStateObject(sProperties, state);
              // With blanking on, a missing or null-string value becomes "". Keys containing '|'
              // are exempt and are treated as if blanking were off.
              if (shootBlanks && sProperties.indexOf('|') == -1) { // support bars
                  // if we are dumping blanks and this key is not mapped to
                  // anything then add a blank to the output.
                  if (v == null) {
                    putIn = "";
                  } else {
                    putIn = v.toString();
                    if (putIn == null) {
                      putIn = "";
                    }
                  }
              } else {
                  if (v != null) {
                      putIn = v.toString();
                  } else {
                      hasBrokenTag = true;
                  }
              }
          }

          // if there is something to put in where the key was then first
          // we need to delete it.
          if (putIn != null) {
            int len = putIn.length();
            // tokLen covers the whole token: for "a{{x}}b", start=1 and end=5 (the second '}'), so
            // tokLen=5 ("{{x}}") and sProperties is "x".
            int tokLen = end - start + 1;
            // Overwrites the token with the value and inserts only the chars past tokLen. If the
            // value is shorter, the loop below shifts the tail left once per leftover char.
            for (i = 0; i < len; i++) {
              if (i < tokLen) {
                sContent.setCharAt(start + i, putIn.charAt(i));
              } else {
                sContent.insert(start + i, putIn.charAt(i));
              }
            }

            // remove what is left of the token by shifting the rest of the
            // content down one character at a time.
            for (int x = (tokLen - i); x > 0; x--) {
              // just shift state down
              for (int n = start + i; n < (size - 1); n++) {
                sContent.setCharAt(n, sContent.charAt(n + 1));
              }
              size--;
              sContent.setLength(size);
            }

            // just to ensure that we have the correct clear size value
            size = sContent.length();

            // With the loop's start++, scanning resumes right after the inserted value, so its own
            // {{...}} is only seen on the second pass.
            start += len - 1;
          } else {
            // Jumps past an unresolved token so it stays in the text as written.
            start += end - start;
          }
        } else {
          hasBrokenTag = true;
          break;
        }
      }
    }

    // hasBrokenTag suppresses the second pass, so one unresolved token stops nested expansion for
    // the whole string.
    if (!lastTime && !hasBrokenTag && hasState(sContent)) {
      parseInState(sContent, state, ts, shootBlanks, true);
    }

  }

  /**
   * For each item found in the string to show we should use the key notation
   * with double curlies, add it to the list given.
   * 
   * @param sContent
   *          - the string to use as the source of the search.
   * @param keyList
   *          - A collection which all the key found will be added into. So,
   *          this should be as Set.
   */
  public static void getKeysFromString(Collection keyList, String sContent) {
    if (StrUtil.isEmpty(sContent))
      return;

    StringBuffer tok = new StringBuffer();

    int size = sContent.length();
    for (int start = 0; start < (size - 1); start++) {
      char ch = sContent.charAt(start);
      if ((ch == '{') && (sContent.charAt(start + 1) == '{')) {

        // we don't have a token yet, but there may be extra '{'s on the
        // front. So, we are going to skip them.
        while (sContent.length() > start + 2 && sContent.charAt(start + 2) == '{') {
          start++;
        }

        boolean found = false;
        int end = start + 2;
        while (!found && end < (size - 1)) {
          if ((sContent.charAt(end) == '}') && (sContent.charAt(end + 1) == '}')) {
            found = true;
          } else {
            tok.append(sContent.charAt(end));
          }
          end++;
        }

        if (found) {
          String addThisKey = tok.toString();

          // format is {{key}} or {{key=5}} => only record the key side.
          int equalIndex = addThisKey.indexOf('=');
          if (equalIndex == -1) {
            keyList.add(addThisKey);
          } else if (equalIndex != 0) {
            addThisKey = addThisKey.substring(0, equalIndex);
            addThisKey = StrUtil.trimBoth(addThisKey);
            if (!StrUtil.isEmpty(addThisKey)) {
              keyList.add(addThisKey);
            }
          }

          tok.setLength(0);
          start += end - start;
        }
      }
    }
  }

  /**
   * From a key which is of form {{xx}} convert it to xx for state purposes.
   * 
   * @param keyString
   *          - the key, possibly wrapped in double curlies
   * @return a refined stripped string.
   */
  public static String stripKeyNotation(String keyString) {
    // Anything shorter than 4 chars cannot hold both markers and is returned untrimmed. Inner
    // spaces are kept: "{{ a }}" gives " a ".
    if (keyString == null || keyString.length() < 4)
      return keyString;

    keyString = keyString.trim();
    if (keyString.startsWith("{{") && keyString.endsWith("}}")) {
      keyString = keyString.substring(2, keyString.length() - 2);
      return keyString;
    } else {
      return keyString;
    }
  }

  /**
   * @return the state entries as key=value lines.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    Iterator keys = state.keySet().iterator();
    while (keys.hasNext()) {
      String sKey = (String) keys.next();
      Object o = state.get(sKey);
      sb.append(sKey).append("=").append(o.toString()).append("<BR>\n");
    }
    return sb.toString();
  }

  
}
