/*
 * Wraps one reflective method call on a DynObject target, together with its parameter DynObjects,
 * a result holder and an optional regex assertion that can send the test to another node. A Call
 * is built from a Method or read back from XML by readCall, and is usually copied with
 * makeExecutableCall before it runs. execute(TestExec) turns the parameters into plain arguments
 * through makeObjectArray, invokes the method and stores the return in result and, if configured,
 * in test state. It then checks the assertion and raises events. Class names are kept next to
 * cached Class arrays: the actual, possibly primitive, parameter types drive method lookup, while
 * boxed types drive compatibility checks and parameter creation.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.remoteproxy.common.LocalObjectInvocationHandler;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.CheckResultRegEx;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.lisaint.java.JavaFilter;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLObjectSerialization;
import com.obvelor.util.XMLUtils;
import com.obvelor.util.javadoc.MethodDoc;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Encapsulates a method call on a target {@link DynObject}.  Note we really only
 * allow {@link DynObject DynObjects} as parameters.
 *
 * Also does in-line assertion checking on the result of the call.
 */
public class Call implements Serializable, Cloneable, CallCtorCommon, Callable {
    private static final long serialVersionUID = -7086845104864364919L;

    private static Log cat = LogFactory.getLog(Call.class);

    /**
     * Element names shared by writeXML and readCall; renaming any of them stops previously written
     * XML from being read back.
     */
    public static final String CALL_TAG 	= "Call";
    private static final String METHOD_TAG = "methodName";
    private static final String RETCLASSNAME_TAG = "retClassName";
    private static final String ACTPARAMCLASSNAME_TAG = "actParamClassName";
    private static final String PARAMCLASSNAME_TAG = "paramClassName";
    private static final String EXCEPTIONCLASSNAME_TAG = "exClassName";
    private static final String PARAM_TAG = "param";
    public static final String RESULT_TAG = "result";

    /**
     * Holds the state key that execute stores the raw return value under.
     */
    private static final String RETURNPROPKEY_TAG = "retPropKey";

    // written with the current call state; reading always resets callMade to false.
    private static final String ISCALLMADE_TAG = "isCallMade";

    /**
     * These three elements are written only when both the regex and the target node are non-null,
     * and are read back independently.
     */
    private static final String ASSERT_VALUE_TAG = "assert";
    private static final String ASSERT_TRUE_TAG = "assertTrue";
    private static final String ASSERT_THEN_TAG = "assertThen";

    /**
     * Event names pushed to the sink: the parameter change event comes from setParameter, and the
     * executed event from execute(TestExec).
     */
    public static final String EVENT_PARAMCHANGE = "Call.paramChange";
    public static final String EVENT_CALLEXECUTED = "Call.returnChange";
    public static final String RESET_ALL_EVENT_OBJ = "reset";

    /**
     * Target holder; its value is the receiver passed to Method.invoke, and its value class is
     * where getReflectMethod looks up the method.
     */
    DynObject on;
    String methodName;
    /**
     * Name arrays run in parallel with the cached Class arrays below; actParamClassNames keep
     * primitive names such as "int", while paramClassNames hold boxed names such as
     * "java.lang.Integer".
     */
    String returnClassName;
    String[] paramClassNames;
    String[] actParamClassNames;
    String[] exClassNames;
    /**
     * One holder per declared parameter, in declaration order; a slot may be null, which
     * makeObjectArray passes as a null argument.
     */
    DynObject[] params;

    /**
     * Holder for the last return value; execute may replace it with a holder of a more specific
     * class before storing the value.
     */
    DynObject result = null;
    String retPropKey = null;
    /**
     * When regex and then-node are both non-empty, a match (or a non-match if assertTrue is false)
     * redirects the test to assertThenNode.
     */
    String assertRegEx = null;
    private boolean assertTrue = true;
    String assertThenNode = null;

    /**
     * Set to true just before invocation and tested right after it, so clearing it while the
     * target method runs discards that run's return value.
     */
    boolean callMade = false;
    /**
     * Wraps an exception thrown by the target method; set only in execute and cleared by
     * resetAsUnCalled, clone and the start of each invocation.
     */
    private InvocationEx iex;
    /**
     * Cached classes rebuilt from the name arrays: exClasses and actParamClasses keep primitive
     * TYPE classes, while paramClasses and returnClass are boxed.
     */
    private Class[] exClasses;
    private Class[] paramClasses;
    private Class returnClass;
    private Class[] actParamClasses;

    private int version = 1;

    /**
     * Transient, so neither is carried through Java serialization; methodInfo is rebuilt lazily by
     * getMethodInfo, but the sink stays null until setEventSink is called.
     */
    private transient GenericEventSink sink = null;
    private transient MethodDoc methodInfo;

    /**
     * c'tor used by {@link #readCall(Element, ComplexObj)}
     */
    public Call() {
    }


    /**
     * Derives every name and class array from the reflected method. For int f(long x),
     * actParamClasses is {long}, paramClasses is {Long} and returnClass is Integer; for a void
     * method, returnClass is Void. The parameter array starts out all null, and
     * initializeParameters then fills each slot.
     */
    public Call(DynObject on, Method m) throws DynExecEx {
        try {
            this.on = on;
            methodName = m.getName();
            actParamClasses = m.getParameterTypes();
            actParamClassNames = calcNames(actParamClasses);
            exClasses = m.getExceptionTypes();
            exClassNames = calcNames(exClasses);
            returnClass = primToProper(m.getReturnType().getName());
            returnClassName = returnClass.getName();
            paramClasses = getParamTypes(m);
            params = new DynObject[paramClasses.length];
            result = DynObject.makeDynObjectOf(returnClass);
            paramClassNames = calcNames(paramClasses);

            // now we're done loading, so we can initialize parameters
            initializeParameters(this);
            if (cat.isDebugEnabled()) {
                cat.debug("Made new Call on " + on.toString());
            }
        }
        catch (ClassNotFoundException e) {
            // Raised when primToProper cannot load the return type's name through the test-exec
            // class loader.
            throw new DynExecEx(e.getMessage(), e);

        }
    }

    /**
     * Deep-copies the parameters and the result and resets the call state.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone copies field references, so the copy shares the target object, the name
            // and class arrays and the sink with the original; only params and result are
            // deep-copied below.
            Call clone = (Call) super.clone();
            // now fix the stuff.
            clone.iex = null;
            if (params != null) {
                // The array is copied first so null slots stay null; dupeParams then replaces each
                // non-null slot with its own clone.
                clone.params = params.clone();
                dupeParams(clone.params, params);
            }
            clone.callMade = false;
            if (result != null) {
                clone.result = (DynObject) result.clone();
            }
            if (cat.isDebugEnabled()) {
                cat.debug("Just built dupe of " + toString());
            }
            return (clone);
        }
        catch (Exception ex) {
            // A failure while cloning any parameter or the result is reported as
            // CloneNotSupportedException, with the cause's text appended.
            throw new CloneNotSupportedException(Strings.get("dynexec.call.badclone") + " " + ex.toString());
        }
    }

    /**
     * Returns a fresh copy of this call that can be executed.
     *
     * @return {@link CallCtorCommon}
     *
     * @throws DynExecEx
     */
    public CallCtorCommon makeExecutableCall() throws DynExecEx {
        // Gives the caller a copy whose parameters and result are independent, so running it
        // leaves this call's state untouched, though both still invoke on the same target object.
        try {
            Call c = (Call) clone();
            return c;
        }
        catch (CloneNotSupportedException cne) {
            throw new DynExecEx("Could not clone", cne);
        }
    }


    /**
     * Requires into to be at least as long as from; entries whose source is null are left as they
     * are in into.
     */
    private void dupeParams(DynObject[] into, DynObject[] from) throws CloneNotSupportedException {
        for (int i = 0; i < from.length; i++) {
            if (from[i] != null) {
                into[i] = (DynObject) from[i].clone();
            }
        }
    }


    public DynObject getTargetObject() {
        return (on);
    }

    public void setTargetObject(DynObject co) {
        on = co;
    }

    public GenericEventSink getEventSink() {
        return (sink);
    }

    /**
     * Sets the sink on each parameter present now; parameters assigned later receive it through
     * setParameter. params must already exist, so on a Call made by the no-argument constructor
     * this works only after readCall has filled it.
     */
    public void setEventSink(GenericEventSink sink) {
        this.sink = sink;
        for (int i = 0; i < params.length; i++) {
            if (params[i] != null) {
                params[i].setEventSink(sink);
            }
        }
    }

    public boolean isCallMade() {
        return (callMade);
    }

    public void setIsCallMade(boolean b) {
        callMade = b;
    }

    public String getReturnPropKey() {
        return (retPropKey);
    }

    /**
     * Stores the key with any property notation stripped.
     */
    public void setReturnPropKey(String key) {
        // For example, a key written in property notation is reduced to the bare name before being
        // used as the state key in execute.
        retPropKey = TestExec.stripKeyNotation(key);
    }

    /**
     * Gathers the state properties that the parameters read; the return key is reported only by
     * fillAllPropertiesSet, because execute writes it rather than reads it.
     */
    public void fillAllPropertiesReferenced(Collection l) {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                DynObject param = params[i];
                if (param != null) {
                    param.fillAllPropertiesReferenced(l);
                }
            }
        }
    }

    /**
     * Adds the return key first, then whatever each non-null parameter reports; whether duplicates
     * survive depends on the collection passed in.
     */
    public void fillAllPropertiesSet(Collection l) {
        if (getReturnPropKey() != null) {
            l.add(getReturnPropKey());
        }
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                DynObject param = params[i];
                if (param != null) {
                    param.fillAllPropertiesSet(l);
                }
            }
        }
    }

    public String getAssertRegEx() {
        return (assertRegEx);
    }

    public void setAssertRegEx(String assertRegEx) {
        this.assertRegEx = assertRegEx;
    }

    public boolean isAssertTrue() {
        return (assertTrue);
    }

    public void setAssertTrue(boolean assertTrue) {
        this.assertTrue = assertTrue;
    }

    public String getAssertThenNode() {
        return (assertThenNode);
    }

    public void setAssertThenNode(String assertThenNode) {
        this.assertThenNode = assertThenNode;
    }

    public String getMethodName() {
        return (methodName);
    }

    public int getNumParameters() {
        return (params.length);
    }

    /**
     * Returns the cached array itself, so changes made by the caller alter the types used by
     * getReflectMethod and isCompatibleWith.
     */
    public Class[] getActualParameters() {
        return (actParamClasses);
    }

    public Class getActualParameterType(int index) {
        return (actParamClasses[index]);
    }

    /**
     * Only the names written by writeXML change here; paramClasses, which setParameter and
     * makeObjectArray use, is rebuilt from these names only when readCall loads the XML.
     */
    public void setParameterTypeNoPrimitivesNames(String[] parameterTypeNoPrimitivesNames) {
        paramClassNames = parameterTypeNoPrimitivesNames;
    }

    public Class getParameterType(int index) {
        return (paramClasses[index]);
    }

    public DynObject getParameter(int i) {
        return (params[i]);
    }

    /**
     * A null holder is accepted and clears the slot; a non-null holder must have a value class
     * compatible with the boxed parameter type. The change event and the sink propagation happen
     * only when a sink is set.
     */
    public void setParameter(int parmNum, DynObject vo) throws DynExecEx {
        try {
            if (vo != null && !Utilities.areClassesCompatible(getParameterType(parmNum), vo.getValueClass())) {
                throw new DynExecEx(Strings.get("dynexec.call.paramnotcompat", new Object[]{vo.getValueClass().getName(), getParameterType(parmNum).getName()}), null);
            }
            params[parmNum] = vo;
            if (sink != null) {
                if (vo != null) {
                    vo.setEventSink(sink);
                }
                sink.pushEvent(EVENT_PARAMCHANGE);
            }
        }
        catch (DynExecEx dex) {
            // Keeps the compatibility error as it is; anything else, such as an out-of-range
            // index, is wrapped with an explanation from DynObject.explainException.
            throw dex;
        }
        catch (Throwable ex) {
            throw new DynExecEx(DynObject.explainException(ex), ex);
        }
    }

    public Class getReturnClass() {
        return (returnClass);
    }

    /**
     * Does nothing.
     */
    public void validateCall() {
    }

    /**
     * Order matters: invoke, store the return under retPropKey, run the assertion, push the sink
     * event, notify the result, report any target exception, then hand the return value to a Java
     * filter. For example, with retPropKey "total" and a method returning 42, state "total"
     * becomes 42; if the method threw, null is stored.
     */
    public void execute(TestExec ts) throws DynExecEx {
        // important -- save value here if we have one.
        boolean doSave = ts != null && retPropKey != null && retPropKey.length() > 0;
        Object r = execute(true, ts);
        if (doSave) {
            ts.setStateValue(retPropKey, r);
        }

        // check the assertion, if one is configured.
        if (ts != null && assertRegEx != null && assertRegEx.length() > 0 &&
            assertThenNode != null && assertThenNode.length() > 0) {
            // Runs after the state save, so the saved value is already visible when the regex and
            // the target node name are resolved against state.
            doAssert(ts);
        }
        if (sink != null) {
            sink.pushEvent(EVENT_CALLEXECUTED);
        }
        if (ts != null) {
            if (result != null) {
                result.notifyValueChanged(ts);
            }
            // A target exception is not rethrown; it is raised as event 22, labelled with the node
            // name (or "Step" when there is no current node) plus the signature. Callers can check
            // didCallThrowEx.
            if (iex != null) {
                // add event from ts...
                String nn = "Step";
                if (ts.getCurrentNode() != null) {
                    nn = ts.getCurrentNode().getName();
                }
                ts.raiseEvent(22, nn + "-" + toDisplayString(), iex.toString());
            }

            // Filter failures never fail the call; they are logged at debug level and printed.
            JavaFilter jf = JavaFilter.findJavaFilter(ts);
            if (jf != null) {
                try {
                    jf.executeFilterLogic(ts, r);
                }
                catch (Throwable e) {
                    cat.debug("Java Filter threw exception that we ignore.", e);
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Matches the string form of the result value, or the literal "null", against the regex after
     * state substitution. For example, the regex "^OK" against "OK done" hits and sets the next
     * node; with assertTrue false the same input does not redirect. If the invocation threw, the
     * result holder still holds whatever it had before this run.
     */
    private void doAssert(TestExec ts) throws DynExecEx {
        String resString;
        if (result != null && result.getValue() != null) {
            resString = result.getValue().toString();
        } else {
            resString = "null";
        }
        String comp = ts.parseInState(assertRegEx);
        boolean hit = CheckResultRegEx.regEx(ts, comp, resString);
        if (!assertTrue) {
            hit = !hit;
        }
        if (hit) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Call had assert (").append(comp).append(") and it was a match on (").append(resString).append(") setting next step to ").append(assertThenNode);
            // Event 16 is raised only when the redirect happens; a miss is just logged at debug
            // level.
            ts.raiseEvent(16, ts.getCurrentNodeName() + "[assert on Object]", sb.toString());

            //AAAANNNND switch.
            ts.setNextNode(ts.parseInState(assertThenNode));
        } else {
            if (cat.isDebugEnabled()) {
                cat.debug("Attempted reg ex on result but no match: " + comp + " in " + resString);
            }
        }
    }

    /**
     * empty method here.
     */
    public static void prepParams() {
    }

    /**
     * Converts each parameter holder into the argument at the same index. A null holder or one
     * marked null gives null. A property-backed holder is resolved from test state, or from an
     * expression when the text contains '='. Other holders pass their value, with String values
     * run through state substitution. paramClasses must be at least as long as params.
     */
    public static Object[] makeObjectArray(TestExec ts, Class[] paramClasses, DynObject[] params, boolean doInvoke) throws DynExecEx, TestRunException {
        Object[] objs = new Object[params.length];
        for (int i = 0; i < objs.length; i++) {
            if (params[i] == null || params[i].isNull()) {
                objs[i] = null;
                continue;
            }

            // if a prop - then that's handled here
            if (params[i].isPropForValue()) {
                String val = params[i].getPropForValue();
                // With doInvoke false, property-backed slots become null without touching state,
                // so a dry run never evaluates expressions.
                if (!doInvoke) {
                    objs[i] = null;
                } else {
                    if (ts == null) {
                        // With no TestExec the slot keeps its initial null and the loop moves on,
                        // logging only at debug level.
                        cat.debug("No TestExec, but we were given a prop!!!");
                        continue;
                    } else if (val == null) {
                        objs[i] = null;
                        continue;
                    } else {
                        if (cat.isDebugEnabled()) cat.debug("Getting value for " + val);
                        Object propVal;
                        // get the value of the prop...
                        // if the string contains an equals sign, try treat it as an expression
                        if (val.indexOf('=') == -1) {
                            propVal = ts.getStateObject(val);
                        } else {
                            propVal = ts.exececuteExpression(val);
                        }
                        boolean nogo = true;
                        // hmm - not getting a value...
                        if (propVal == null) {
                            cat.info("Property " + val + " not found, so we will use null.");
                            objs[i] = null;
                            nogo = false;
                        }
                        // if the retrieved value is a DynObject, pull the actual value
                        else if (propVal instanceof DynObject) {
                            DynObject d = (DynObject) propVal;
                            objs[i] = d.getValue();
                            nogo = false;
                        }
                        // we must convert it from a string to something...
                        else if (params[i].isSimple()) {
                            objs[i] = SimpleObj.makeTypedValueFrom(paramClasses[i], propVal.toString());
                            nogo = false;
                        }
                        // array parameters take the property value as is
                        else if (paramClasses[i].isArray()) {
                            objs[i] = propVal;
                            nogo = false;
                        }
                        else if (paramClasses[i].isAssignableFrom(propVal.getClass())) {
                            objs[i] = propVal;
                            nogo = false;
                        }
                        else if (getRemoteProxyClass().isAssignableFrom(paramClasses[i])) {
                            // check for stubs - if we have one
                            LocalObjectInvocationHandler invocationHandler = new LocalObjectInvocationHandler(propVal);
                            objs[i] = Proxy.newProxyInstance(paramClasses[i].getClassLoader(), new Class[]{paramClasses[i]}, invocationHandler);
                            nogo = false;

                        }
                        else {
                            // last resort: convert common types, otherwise report the mismatch
                            if (paramClasses[i].isAssignableFrom(propVal.getClass())) {
                                nogo = false;
                                Class pcl = paramClasses[i];
                                if (pcl == getIntegerClass()) {
                                    try {
                                        objs[i] = new Integer(propVal.toString());
                                    }
                                    catch (Exception ex) {
                                        cat.debug("Tried desparately to convert to an Integer type, but failed.");
                                        nogo = true;
                                    }
                                }
                                else if (pcl == getLongClass()) {
                                    try {
                                        objs[i] = new Long(propVal.toString());
                                    }
                                    catch (Exception ex) {
                                        cat.debug("Tried desparately to convert to an Long type, but failed.");
                                        nogo = true;
                                    }
                                }
                                else if (pcl == getBooleanClass()) {
                                    try {
                                        objs[i] = Boolean.valueOf(propVal.toString());
                                    }
                                    catch (Exception ex) {
                                        cat.debug("Tried desparately to convert to a Boolean type, but failed.");
                                        nogo = true;
                                    }
                                }
                                else if (pcl == getStringClass()) {
                                    try {
                                        objs[i] = propVal.toString();
                                    }
                                    catch (Exception ex) {
                                        cat.debug("Tried desparately to convert to a String type, but failed.");
                                        nogo = true;
                                    }
                                }
                            }
                            else {
                                // This exception leaves makeObjectArray, and execute wraps it in a
                                // DynExecEx with the build-arguments message.
                                throw new TestRunException("The classes are not assignable.  Expected " + paramClasses[i].getName() + ", but found " + propVal.getClass().getName() +
                                                           ". If the class types are the same this may means you may have more than one jar in your CLASSPATH or HotDeploy directory with the same class definition.", null);
                            }
                        }

                        // fall back to null when no conversion worked.
                        if (nogo) {
                            cat.debug("Property value is not of a compatible class with parameter, so we will use null.");
                            objs[i] = null;
                        }
                    }
                }
            } else {
                // Without a property, a remote-proxy parameter gets a proxy over the holder itself
                // rather than over its value.
                if (getRemoteProxyClass().isAssignableFrom(paramClasses[i])) {
                    LocalObjectInvocationHandler invocationHandler = new LocalObjectInvocationHandler(params[i]);
                    objs[i] = Proxy.newProxyInstance(paramClasses[i].getClassLoader(), new Class[]{paramClasses[i]}, invocationHandler);
                } else {
                    // reassign the obj here, in case of it being a string that comes back
                    //   with the expressions resolved.
                    objs[i] = params[i].getValue();
                    // Only String values get state substitution, and only when a TestExec is
                    // present; other values are passed exactly as the holder returns them.
                    if (ts != null && objs[i] instanceof String) {
                        String s = (String) objs[i];
                        objs[i] = ts.parseInState(s);
                    }
                }
            }
        }
        return (objs);
    }


    /**
     * Builds the arguments and invokes the method on the target object.
     */
    protected Object execute(boolean doInvoke, TestExec ts) throws InvocationEx, DynExecEx {
        Object or = null;

        // The context class loader is switched first, so classes that the target code or state
        // expressions load by name resolve through the test loader.
        if (ts != null) {
            ts.setContextClassLoader();
        } else {
            Thread.currentThread().setContextClassLoader(Environment.getClassLoader());
        }

        // do this first so we don't instantiate all these objects if there's something wrong...
        Object[] objs;
        try {
            objs = makeObjectArray(ts, paramClasses, params, doInvoke);
        }
        catch (Throwable tw) {
            throw new DynExecEx(Strings.get("dynexec.call.badbuildobjarray"), tw);
        }
        Method m;
        try {
            m = getReflectMethod();
            // find the method.
        }
        catch (Throwable tw) {
            throw new DynExecEx(Strings.get("dynexec.call.badfindmethod"), tw);
        }


        try {
            if (cat.isDebugEnabled()) {
                cat.debug(buildCallString(methodName, objs));
            }
            if (!doInvoke) {
                return (or);
            }
            if (cat.isDebugEnabled()) {
                cat.debug("TargetObj before call: " + on.toString());
            }

            // Event 27 carries the signature with arguments before the call, and event 28 carries
            // an XML form of the return value after it; each is raised only if not filtered.
            if (ts != null && !TestEvent.isEventFiltered(ts, 27)) {
                ts.raiseEvent(27, ts.getCurrentNodeName(), toDisplayString(objs));
            }

            callMade = true;
            iex = null;
            or = m.invoke(on.getValue(), objs);
            if (ts != null && !TestEvent.isEventFiltered(ts, 28)) {
                String sv = XMLObjectSerialization.safeObjectToXML(or);
                ts.raiseEvent(28, ts.getCurrentNodeName(), sv);
            }

            // When the holder is missing or has no value class, a new one is built from the
            // runtime class of the return, or from the declared return class when null came back.
            if (callMade) {
                // if result is null - we need to fill it with the actual returned object class, or the
                // declared one when nothing (or void) came back
                Class resultValueClass = (result != null) ? result.getValueClass() : null;
                if (result == null || resultValueClass == null) {
                    result = DynObject.makeDynObjectFrom(or == null ? getReturnClass() : or.getClass(), or);
                }
                else {
                    if (or != null) {
                        // A holder whose class cannot take the returned object, or whose class is
                        // an interface, is replaced. For example, a method declared to return List
                        // that returns an ArrayList gets a fresh ArrayList holder.
                        if (!result.getValueClass().isAssignableFrom(or.getClass()) || result.getValueClass().isInterface()) {
                            cat.info(Strings.get("dynexec.call.orphaning"));
                            result = DynObject.makeDynObjectFrom(or.getClass(), or);
                        }
                    }
                }

                result.setValue(or);
                if (cat.isDebugEnabled()) {
                    cat.debug("result is " + (or == null ? "null" : or.toString()));
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("TargetObj after call: " + on.toString());
                }
                return (or);
            }
            // we were cancelled.
            cat.debug("We were cancelled, so we will ignore it all from here.");
            return (null);
        }
        catch (InvocationTargetException itx) {
            // wrap it.
            iex = new InvocationEx(ts, this, itx);
            return (null);
        }
        catch (Throwable tw) {
            throw new DynExecEx(Strings.get("dynexec.call.execEx") + " " + toString(), tw);
        }
    }


    /**
     * For example, method "save" with arguments {"a", null} gives "About to invoke save( a, null
     * )".
     */
    public static String buildCallString(String methodName, Object[] objs) {
        String call = "About to invoke " + methodName + "( ";
        for (int i = 0; i < objs.length; i++) {
            if (i > 0) {
                call += ", ";
            }
            if (objs[i] == null) {
                call += "null";
            } else {
                try {
                    call += objs[i].toString();
                }
                catch (Throwable tw) {
                    // should not hit this, ever.
                    call += "(exception in toString())";
                }
            }
        }
        call += " )";
        return (call);
    }


    /**
     * Gets the reflected version of our method.
     */
    public Method getReflectMethod() throws NoSuchMethodException, ClassNotFoundException {
        // look up by the actual (possibly primitive) parameter types, not the boxed ones.
        return (on.getValueClass().getMethod(methodName, actParamClasses));
    }

    /**
     * The first successful lookup is cached; any failure returns null and leaves the cache empty,
     * so the lookup is tried again on the next call.
     */
    public MethodDoc getMethodInfo() {
        try {
            if (methodInfo == null) {
                methodInfo = new MethodDoc(getReflectMethod());
            }
            return (methodInfo);
        }
        catch (Throwable tw) {
            return (null);
        }
    }

    /**
     * When no method info is available, the null result makes the lookup throw, and the boxed
     * class name is used instead, for example "java.lang.Integer" for an int parameter.
     */
    public String getNiceParamType(int argn) {
        try {
            MethodDoc mi = getMethodInfo();
            return (mi.getParamType(argn));
        }
        catch (Throwable tw) {
            cat.debug("Error getting type info", tw);
            return (getParameterType(argn).getName());
        }
    }

    /**
     * The fallback is the localized argument label followed by the index, such as the label plus 0
     * for the first parameter.
     */
    public String getNiceParamName(int argn) {
        try {
            MethodDoc mi = getMethodInfo();
            return (mi.getParamName(argn));
        }
        catch (Throwable tw) {
            cat.debug("Error getting type info", tw);
            return (Strings.get("dynexec.call.argMsg") + argn);
        }
    }

    /**
    * @return a String representing the field of java bean if this call has a single parameter and
    * is void result and the method name starts with set. returns null otherwise
    */
    public String getSetterJavaBeanFieldName() {
       // For example, void setName(String) gives "Name" with its capital kept; a method named
       // exactly "set", one with two parameters, or one with a non-void result gives null.
       if (!StrUtil.isEmpty(methodName) &&
          (getNumParameters() == 1) &&
          isVoidResult() &&
         methodName.startsWith("set") &&
          methodName.length() != 3) {
          return methodName.substring(3);
       }
       return null;
    }

    /**
     * The fallback compares names without regard to case, so "java.lang.Void", which primToProper
     * produces for void, counts as void.
     */
    public boolean isVoidResult() {
        // for now - rely on serialization not storing void as null
        if (result != null && result.isVoid()) {
            return (true);
        }
        return (getReturnClass().getName().equalsIgnoreCase("java.lang.void"));
    }

    /**
     * Lets a later execute or reconstitute run again; the result holder keeps its last value.
     */
    public void resetAsUnCalled() {
        callMade = false;
        iex = null;
    }

    public boolean didCallThrowEx() {
        return (iex != null);
    }

    public DynObject getResult() {
        return (result);
    }

    /**
     * After this, writeXML writes no result element, and the next execute builds a new holder from
     * the returned or declared class.
     */
    public void clearResult() {
        result = null;
    }

    public InvocationEx getCallEx() {
        return (iex);
    }

    public String toString() {
        return (toDisplayString());
    }

    /**
     * A missing method info causes an exception inside the try, so the localized fallback text is
     * returned instead of the signature.
     */
    public String toDisplayString() {
        try {
            MethodDoc mi = getMethodInfo();
            String s = mi.getFullSignature();
            return (s);
        }
        catch (Exception ex) {
            return (Strings.get("dynexec.call.badDisplayStringMsg"));
        }
    }

    /**
     * Unlike the no-argument form, this checks for missing method info itself and returns fixed
     * text.
     */
    public String toDisplayString(Object[] args) {
        MethodDoc mi = getMethodInfo();
        if (mi == null) {
            return ("Unable to build call string");
        }
        String s = mi.getFullSignature(args);
        return (s);
    }


    /**
     * Writes elements in a fixed order: method, return class, actual parameter class names, boxed
     * parameter class names, exception class names, one param element per slot, optional result,
     * return key, assertion, and call state. readCall finds them by tag rather than by position.
     */
    public void writeXML(PrintWriter ps) {
        XMLUtils.streamOpenTag(ps, CALL_TAG);
        XMLUtils.streamTagAndChild(ps, METHOD_TAG, methodName);
        XMLUtils.streamTagAndChild(ps, RETCLASSNAME_TAG, returnClassName);
        if (actParamClassNames != null) {
            for (int i = 0; i < actParamClassNames.length; i++) {
                XMLUtils.streamTagAndChild(ps, ACTPARAMCLASSNAME_TAG, actParamClassNames[i]);
            }
        }
        if (paramClassNames != null) {
            for (int i = 0; i < paramClassNames.length; i++) {
                XMLUtils.streamTagAndChild(ps, PARAMCLASSNAME_TAG, paramClassNames[i]);
            }
        }

        if (exClassNames != null) {
            for (int i = 0; i < exClassNames.length; i++) {
                XMLUtils.streamTagAndChild(ps, EXCEPTIONCLASSNAME_TAG, exClassNames[i]);
            }
        }
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                DynObject param = params[i];
                // A null slot is written as a placeholder holder of the boxed class marked null,
                // so the read-back array has the same length and each index keeps its type.
                if (param == null) {
                    // only want the value class.
                    param = DynObject.makeDynObjectOf(paramClasses[i]);
                    param.setValue(null);
                    param.setNull(true);
                }
                XMLUtils.streamOpenTag(ps, PARAM_TAG);
                param.writeXML(ps);
                XMLUtils.streamCloseTag(ps, PARAM_TAG);
            }
        }

        if (result != null) {
            XMLUtils.streamOpenTag(ps, Call.RESULT_TAG);
            result.writeXML(ps);
            XMLUtils.streamCloseTag(ps, Call.RESULT_TAG);
        }
        XMLUtils.streamTagAndChild(ps, RETURNPROPKEY_TAG, retPropKey);
        if (assertRegEx != null && assertThenNode != null) {
            XMLUtils.streamTagAndChild(ps, ASSERT_VALUE_TAG, assertRegEx);
            XMLUtils.streamTagAndChild(ps, ASSERT_TRUE_TAG, String.valueOf(assertTrue));
            XMLUtils.streamTagAndChild(ps, ASSERT_THEN_TAG, assertThenNode);
        }
        XMLUtils.streamTagAndChild(ps, ISCALLMADE_TAG, Boolean.toString(callMade));
        XMLUtils.streamCloseTag(ps, CALL_TAG);
    }


    /**
     * Rebuilds a call on the given target from elements written by writeXML. Exception and actual
     * parameter classes are resolved as primitive TYPE classes, while parameter and return classes
     * are boxed, all through the test-exec class loader. Unlike the Method constructor, this
     * neither runs initializeParameters nor sets a sink. Any failure other than DynExecEx is
     * logged and wrapped.
     */
    public static Call readCall(Element el, ComplexObj onObj) throws DynExecEx {
        try {
            Call c = new Call();
            c.on = onObj;
            c.methodName = XMLUtils.findChildGetItsText(el, METHOD_TAG);
            c.returnClassName = XMLUtils.findChildGetItsText(el, RETCLASSNAME_TAG);

            c.actParamClassNames = readStrArray(el, ACTPARAMCLASSNAME_TAG);
            c.paramClassNames = readStrArray(el, PARAMCLASSNAME_TAG);

            c.exClassNames = readStrArray(el, EXCEPTIONCLASSNAME_TAG);
            c.params = readDynObjArray(el, PARAM_TAG);

            String sCallMade = XMLUtils.findChildGetItsText(el, ISCALLMADE_TAG);
            if (sCallMade == null) {
                c.callMade = false;
            } else {
                c.callMade = TestExec.convertStateBoolean(sCallMade, false);
            }
            // this is all we can say now
            c.callMade = false;

            // get the result object.
            Element child = XMLUtils.findChildElement(el, RESULT_TAG);
            if (child != null) {
                // The result element wraps a DynObject element; if either is missing, result stays
                // null.
                child = XMLUtils.findChildElement(child, DynObject.DYNOBJECT_TAG);
            }
            if (child != null) {
                c.result = DynObject.readDynObject(child);
            }
            // read the retPropKey and the asserts
            c.retPropKey = XMLUtils.findChildGetItsText(el, RETURNPROPKEY_TAG);

            c.assertRegEx = XMLUtils.findChildGetItsText(el, ASSERT_VALUE_TAG);
            // A missing or unreadable assertTrue element falls back to the default of true passed
            // here.
            c.assertTrue = TestExec.convertStateBoolean(XMLUtils.findChildGetItsText(el, ASSERT_TRUE_TAG), true);
            c.assertThenNode = XMLUtils.findChildGetItsText(el, ASSERT_THEN_TAG);

            // build classes...and other goodies for caching a little
            c.exClasses = calcClasses(c.exClassNames, false);
            c.paramClasses = calcClasses(c.paramClassNames, true);
            c.returnClass = primToProper(c.returnClassName);
            c.actParamClasses = calcClasses(c.actParamClassNames, false);

            return (c);
        }
        catch (DynExecEx dex) {
            throw dex;
        }
        catch (Exception ex) {
            // Class loading failures, such as a class name that the test-exec class loader cannot
            // find, end up here.
            String msg = "Error building Call object " + ex.getMessage();
            cat.error(msg, ex);
            throw new DynExecEx(msg, ex);
        }
    }


    /**
     * Method.getParameterTypes returns a new array on each call, so boxing it in place here leaves
     * the separately fetched actParamClasses with its primitives.
     */
    private static Class[] getParamTypes(Method m) throws ClassNotFoundException {
        Class[] all = m.getParameterTypes();
        for (int i = 0; i < all.length; i++) {
            if (all[i].isPrimitive()) {
                all[i] = primToProper(all[i].getName());
            }
        }
        return (all);
    }

    /**
     * For example, {"int", "java.lang.String"} gives {Integer, String} with primToProp true, and
     * {int.class, String} with it false; names must not be null.
     */
    private static Class[] calcClasses(String[] names, boolean primToProp) throws ClassNotFoundException {
        Class[] classes = new Class[names.length];
        for (int i = 0; i < classes.length; i++) {
            if (primToProp) {
                classes[i] = primToProper(names[i]);
            } else {
                classes[i] = primToTYPE(names[i]);
            }
        }
        return (classes);
    }

    private static String[] calcNames(Class[] classes) {
        String names[] = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            names[i] = classes[i].getName();
        }
        return (names);
    }

    // cache 'em.  not thread safe - but our rate of getting these is slow-ish.
    private static Class integerClass, longClass, booleanClass, stringClass, voidClass;
    private static Class byteClass, characterClass, shortClass, doubleClass, floatClass;

    /**
     * Loaded by name through classForName, which throws NoClassDefFoundError when the RemoteProxy
     * class cannot be found.
     */
    private static Class remoteProxyClass;

    private static Class getRemoteProxyClass() {
        if (remoteProxyClass == null)
            remoteProxyClass = classForName("com.obvelor.lisa.remoteproxy.common.RemoteProxy");
        return remoteProxyClass;
    }

    private static Class getStringClass() {
        if (stringClass == null)
            stringClass = classForName("java.lang.String");
        return stringClass;
    }

    private static Class getBooleanClass() {
        if (booleanClass == null)
            booleanClass = classForName("java.lang.Boolean");
        return booleanClass;
    }

    private static Class getLongClass() {
        if (longClass == null)
            longClass = classForName("java.lang.Long");
        return longClass;
    }

    private static Class getIntegerClass() {
        if (integerClass == null)
            integerClass = classForName("java.lang.Integer");
        return integerClass;
    }

    private static Class getVoidClass() {
        if (voidClass == null)
            voidClass = classForName("java.lang.Void");
        return voidClass;
    }

    private static Class getByteClass() {
        if (byteClass == null)
            byteClass = classForName("java.lang.Byte");
        return byteClass;
    }

    private static Class getCharacterClass() {
        if (characterClass == null)
            characterClass = classForName("java.lang.Character");
        return characterClass;
    }

    private static Class getShortClass() {
        if (shortClass == null)
            shortClass = classForName("java.lang.Short");
        return shortClass;
    }

    private static Class getDoubleClass() {
        if (doubleClass == null)
            doubleClass = classForName("java.lang.Double");
        return doubleClass;
    }

    private static Class getFloatClass() {
        if (floatClass == null)
            floatClass = classForName("java.lang.Float");
        return floatClass;
    }

    /**
     * The returned class is instantiatable and such.
     */
    public static Class primToProper(String prim) throws ClassNotFoundException {
        if (prim == null) {
            return (getVoidClass());
        } else if (prim.equals("boolean")) {
            return (getBooleanClass());
        } else if (prim.equals("byte")) {
            return (getByteClass());
        } else if (prim.equals("char")) {
            return (getCharacterClass());
        } else if (prim.equals("short")) {
            return (getShortClass());
        } else if (prim.equals("int")) {
            return (getIntegerClass());
        } else if (prim.equals("long")) {
            return (getLongClass());
        } else if (prim.equals("double")) {
            return (getDoubleClass());
        } else if (prim.equals("float")) {
            return (getFloatClass());
        } else if (prim.equals("void")) {
            return (getVoidClass());
        } else {
            return (Class.forName(prim, true, Environment.getTestExecClassLoader()));
        }
    }


    /**
     * The returned class is just gonna be used for comparisons and such.
     */
    public static Class primToTYPE(String prim) throws ClassNotFoundException {
        if (prim == null) {
            return (void.class);
        } else if (prim.equals("boolean")) {
            return (boolean.class);
        } else if (prim.equals("byte")) {
            return (byte.class);
        } else if (prim.equals("char")) {
            return (char.class);
        } else if (prim.equals("short")) {
            return (short.class);
        } else if (prim.equals("int")) {
            return (int.class);
        } else if (prim.equals("long")) {
            return (long.class);
        } else if (prim.equals("double")) {
            return (double.class);
        } else if (prim.equals("float")) {
            return (float.class);
        } else if (prim.equals("void")) {
            return (void.class);
        } else {
            return (Class.forName(prim, true, Environment.getTestExecClassLoader()));
        }
    }


    /**
     * Collects the text of each direct child with the tag, in document order; no such children
     * give an empty array, never null.
     */
    private static String[] readStrArray(Element parent, String tag) {
        ArrayList l = new ArrayList();
        Iterator e = XMLUtils.getChildNodeList(parent, tag).iterator();
        while (e.hasNext()) {
            Element el = (Element) e.next();
            l.add(XMLUtils.getChildText(el));
        }
        return ((String[]) l.toArray(new String[0]));
    }

    /**
     * called on read only.
     */
    private static DynObject[] readDynObjArray(Element parent, String tag) throws DynExecEx {
        ArrayList l = new ArrayList();
        Iterator e = XMLUtils.getChildNodeList(parent, tag).iterator();
        while (e.hasNext()) {
            Element el = (Element) e.next();
            Element dynObjEl = XMLUtils.findChildElement(el, DynObject.DYNOBJECT_TAG);
            l.add(DynObject.readDynObject(dynObjEl));
        }
        return ((DynObject[]) l.toArray(new DynObject[0]));
    }


    /**
     * Does nothing once callMade is set, and execute sets it before invoking, even when the target
     * throws. So, after a first run, a call is replayed only if resetAsUnCalled is called first.
     * Complex parameters are rebuilt first so their own calls have run before their values are
     * passed here.
     */
    public void reconstitute(TestExec ts) throws DynExecEx, InvocationEx {
        if (callMade) {
            return;
        }
        // ensure sub call invocations
        makeAllChildCalls(ts);

        execute(ts);
        if (result != null && result.getValue() != null) {
            result.reconstitute(ts);
        }
    }

    /**
     * Fills in missing or primitive-typed parameters with fresh DynObjects.
     */
    public static void initializeParameters(CallCtorCommon call) throws DynExecEx {
        for (int i = 0; i < call.getNumParameters(); i++) {
            Class aClass = call.getActualParameterType(i);
            DynObject param = call.getParameter(i);
            if (param == null) {
                param = DynObject.makeDynObjectFrom(aClass, null, false, null, null);
            }
            // primitive parameters always get a fresh DynObject of the declared type.
            else if (aClass.isPrimitive()) {
                param = DynObject.makeDynObjectFrom(aClass, null, false, null, null);
            }

            // While marked null, the slot is passed as a null argument by makeObjectArray and is
            // written as a class-only placeholder.
            if (!param.isInterface() && !param.isVoid() && param.getValue() == null) {
                // this signals us to write it by it's class next time.
                param.setNull(true);
            }
            call.setParameter(i, param);
        }
    }


    /**
     * Only ComplexObj parameters are checked; a call with no parameters, or none of that kind,
     * gives true.
     */
    public boolean areChildCallsMade() {
        for (int i = 0; i < params.length; i++) {
            DynObject param = params[i];
            if (param instanceof ComplexObj) {
                ComplexObj co = (ComplexObj) param;
                if (!co.areAllCallsMade()) {
                    return (false);
                }
            }
        }
        return (true);
    }

    /**
     * Runs reconstitute on each ComplexObj parameter in index order; other parameter kinds are
     * skipped.
     */
    public void makeAllChildCalls(TestExec ts) throws DynExecEx {
        for (int i = 0; i < params.length; i++) {
            DynObject param = params[i];
            if (param instanceof ComplexObj) {
                ComplexObj co = (ComplexObj) param;
                co.reconstitute(ts);
            }
        }
    }

    /**
     * Only the name and the exact actual parameter types are compared; the return type and
     * declared exceptions are ignored, and any lookup failure gives false.
     */
    public boolean isCompatibleWith(Class aClass) {
        try {
            Method m = aClass.getMethod(getMethodName(), actParamClasses);
            return (m != null);
        }
        catch (Throwable nsm) {
        }
        return (false);
    }

    /**
     * Only the assertion target follows a node rename; from must not be null.
     */
    public void changeNodeName(String from, String to) {
        if (from.equals(assertThenNode)) {
            assertThenNode = to;
        }
    }

    // Loads a class by name; a missing class surfaces as NoClassDefFoundError.
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The cast to T is erased at compile time, so the original throwable, checked or not,
     * propagates without being declared. The RuntimeException return type lets callers write
     * "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable undeclared) throws T {
        throw (T) undeclared;
    }
}
