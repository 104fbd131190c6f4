package com.obvelor.lisa.dynexec;

import bsh.EvalError;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.PropertyUser;
import com.obvelor.lisa.test.ScriptExecHandler;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.CloneImplemented;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;
import com.obvelor.util.javadoc.JavaDocUtils;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Dynamic Object used for Live Testing.  It represents a method call, or all or part
 * of a parameter being passed into method call (i.e. Nested parameters
 * get created recursively as DynObjects).  In effect the method call(s) is graphed
 * and each node in the graph results in a DynObject becoming a part of that graph.
 */
public abstract class DynObject implements CloneImplemented, PropertyUser, Serializable {
    /**
     * The static serial number, incremented for each DynObject.
     */
    private static int nextSerialNum = 0;

    public DynObject() {
    }

    protected DynObject(Class ofClass, Object val) {
        objClass = ofClass;
        className = objClass.getName();
        // Runs before setValue, so the type flags describe the declared class and not the runtime
        // class of val.
        calcTypeInfo(objClass);
        useNull = false;
        // A null val makes useNull true, because property mode is still off here. A non-null val
        // replaces objClass with the runtime class, which may be a subclass of ofClass. className
        // keeps the declared name, since it is already set.
        setValue(val);
    }

    /**
     * Copies the type attributes of this object and builds a fresh value object
     * from the class name.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone() copies every field as is, without running field initializers, so the
            // clone keeps the same serialNum and the same event sink as the original.
            DynObject d = (DynObject) super.clone();
            d.className = className;
            d.interfaceOnly = interfaceOnly;
            d.isvoid = isvoid;
            d.simple = simple;
            d.array = array;
            d.primitive = primitive;
            d.composite = composite;
            d.usePropForValue = usePropForValue;
            d.propForValue = propForValue;
            d.useNull = useNull;

            d.objClass = objClass;
            // The value is never shared with the original: it is rebuilt from className, so a
            // clone gets a fresh default object, or null when the class cannot be loaded. If
            // className holds an expression, that script runs again.
            d.value = makeValueObj(className);

            return d;
        } catch (Exception e) {
            cat.error(Strings.get("dynexec.dynobj.badclone") + " " + e.getMessage(), e);
            throw new CloneNotSupportedException(e.getMessage());
        }
    }


    public boolean isNull() {
        return useNull;
    }

    public void setNull(boolean b) {
        // This returns before any event is pushed, so listeners are not told that the request was
        // refused.
        if (primitive && b) {
            cat.debug("Primitive types cannot be null, so we ignore this request.");
            return;
        }

        useNull = b;
        // setValue(null) pushes a value-changed event, and the push below sends a second one, so
        // listeners get two events when null is switched on.
        if (useNull) {
            setIsPropForValue(false);
            setValue(null);
        }
        if (sink != null) sink.pushEvent(EVENT_VALUECHANGED);
    }

    public boolean isValueNull() {
        return useNull || value == null;
    }

    public boolean isPropForValue() {
        return usePropForValue;
    }

    public void setIsPropForValue(boolean on) {
        usePropForValue = on;
        if (on) {
            // An empty key is used when none was set yet, so fillAllPropertiesReferenced still
            // reports "" for this object. Switching property mode on always clears the null flag.
            // No event is pushed here.
            if (propForValue == null) propForValue = "";
            useNull = false;
        } else {
            // Turning property mode off discards the key, so switching it back on starts from an
            // empty key.
            propForValue = null;
        }
    }

    public String getPropForValue() {
        return propForValue;
    }

    public void setPropForValue(String propKey) {
        propForValue = TestExec.stripKeyNotation(propKey);
        // The test uses the raw propKey, not the stripped one. A null key turns property mode off,
        // which also sets propForValue back to null.
        setIsPropForValue(propKey != null);
    }

    public GenericEventSink getEventSink() {
        return sink;
    }

    public void setEventSink(GenericEventSink sink) {
        this.sink = sink;
    }

    /**
     * Implementation of Property interface - returns the list of property keys
     * referenced in this object.
     *
     * @param l list to fill
     */
    public void fillAllPropertiesReferenced(Collection l) {
        if (isPropForValue()
            && getPropForValue() != null
            )
            l.add(getPropForValue());
    }

    /**
     * Dummy implementation, returns no keys added.
     */
    public void fillAllPropertiesSet(Collection l) {
    }


    public boolean isPotentiallyEditable() {
        return isSimple() || isComposite() || isArray();
    }

    public boolean isCurrentlyEditable() {
        // An object in property mode, or one with no value yet, is never editable here, even when
        // its type is.
        return isPotentiallyEditable() && !isPropForValue() && !isValueNull() && value != null;
    }

    public boolean isSimple() {
        return simple;
    }

    public boolean isArray() {
        return array;
    }

    private void setPrimitive(boolean b) {
        primitive = b;
    }

    public boolean isPrimitive() {
        return primitive;
    }

    public boolean isComposite() {
        return composite;
    }

    public boolean isVoid() {
        return isvoid;
    }

    public boolean isInterface() {
        return interfaceOnly;
    }

    static protected Object makeValueObj(String classOrExpression) {
        if (classOrExpression == null) return null;

        // Text without '(' is a class name. A bare name is retried under java.lang, so "Integer"
        // resolves to java.lang.Integer. Anything else runs as a script with no TestExec. All
        // failures return null.
        if (classOrExpression.indexOf('(') == -1) {
            Class typClass;
            try {
                typClass = Class.forName(classOrExpression, true, Environment.getClassLoader());
            } catch (ClassNotFoundException e) {
                try {
                    typClass = Class.forName("java.lang." + classOrExpression, true, Environment.getClassLoader());
                } catch (ClassNotFoundException cne2) {
                    cat.debug("Required class not found: " + classOrExpression);
                    return null;
                }
            }
            return makeValueObj(typClass, null);
        }

        try {
            Object o = ScriptExecHandler.executeScript(null, classOrExpression);
            return o;
        } catch (Exception e) {
            cat.debug("Error executing script to make value for object", e);
            return null;
        }
    }

    /**
     * Static method to create a new instance of the specified class type.
     * Rules:
     * <ul>
     * <li>for a simple type, build a typed value from the default value
     * <li>otherwise, without a default value, try the zero-arg constructor
     * <li>if there is still no object, try the one-arg String constructor,
     * retrying with "0" if the argument is not a valid number
     * </ul>
     */
    public static Object makeValueObj(Class forClass, String defSimpleVal) {
        // Simple types first go through SimpleObj. Any failure or null result falls through to the
        // generic constructors below.
        if (SimpleObj.isSimple(forClass)) {
            try {
                Object v = SimpleObj.makeTypedValueFrom(forClass, defSimpleVal);
                if (v != null)
                    return v;
                // sort of should not happen
                cat.debug("makeTypedValueFrom() didn't give us one so we're going to try a generic pattern");
            } catch (Throwable e) {
                cat.info("Problem in making a simple value object: " + e.getMessage(), e);
                // never mind - we'll try below more generically
            }
        }

        Constructor toNew = null;
        Object dummy = null;

        // The zero-argument constructor is only tried when no default text is given, so a default
        // always goes to the String constructor.
        if (defSimpleVal == null) {
            try {
                toNew = forClass.getConstructor();
                dummy = toNew.newInstance();
            } catch (Throwable tw) {
                // fall through to the one-arg constructor
            }
        }

        if (dummy == null) {
            try {
                Class[] paramClasses = new Class[1];
                paramClasses[0] = String.class;

                toNew = forClass.getConstructor(paramClasses);
                Object[] params = new Object[1];
                if (defSimpleVal != null) {
                    params[0] = defSimpleVal;
                } else {
                    // With no default, the String constructor gets "". For a numeric class this
                    // throws NumberFormatException, and the retry below gives, for example,
                    // Integer 0.
                    params[0] = new String();
                }

                // if the argument is not a valid number, we try a generic number
                try {
                    dummy = toNew.newInstance(params);
                } catch (InvocationTargetException ex) {
                    // Other constructor failures leave dummy null without a retry. If the retry
                    // with "0" also fails, the outer catch returns null.
                    if (ex.getTargetException() instanceof NumberFormatException) {
                        params[0] = new String("0");
                        dummy = toNew.newInstance(params);
                    }
                }
            } catch (Exception ex) {
                // no usable constructor, the value stays null
            }
        }

        return dummy;
    }

    /**
     * @throws ClassNotFoundException thrown if the proper class cannot be found for the value, or the 'definition' class.
     * @see #makeDynObjectOf(java.lang.String, com.obvelor.lisa.test.TestExec, TestNodeInfo, Component)
     */
    public Class getValueClass() throws ClassNotFoundException {
        if (objClass != null) {
            return objClass;
        } else if (value != null) {
            return value.getClass();
        } else if (className != null) {
            try {
                // A loaded class is cached in objClass. This lookup uses the test-exec class
                // loader, while makeValueObj and readDynObject use Environment.getClassLoader().
                objClass =
                    Class.forName(className, true, Environment.getTestExecClassLoader());
            }
            // generated proxy classes may not be loadable
            catch (ClassNotFoundException e) {
                // For names starting with "$" or ending in "_WLStub", a failed load is not an
                // error: the method returns null instead of throwing.
                if (className.startsWith("$") || className.endsWith("_WLStub")) {
                    cat.debug("Couldn not find class, likely a generated class so don't worry: " + className);
                } else {
                    cat.error(Strings.get("dynexec.dynobj.classnotfound1") + " " + className + " " + Strings.get("dynexec.dynobj.classnotfound2") + " " + e.getMessage());
                    throw e;
                }
            }
        }
        return objClass;
    }

    public String getClassName() throws ClassNotFoundException {
        if (className == null) className = getValueClass().getName();
        return className;
    }

    /**
     * Retrieve the value Object.
     */
    public Object getValue() throws DynExecEx {
        return value;
    }

    /**
     * Used by constructor, do not call.
     */
    private void calcTypeInfo(Class c) {
        // Void excludes simple. composite is whatever is not simple, interface, array or void.
        // primitive is not derived here; only makeDynObjectFrom sets it.
        isvoid = VoidObj.isVoid(c);
        if (!isvoid) {
            simple = SimpleObj.isSimple(c);
        } else {
            simple = false;
        }
        interfaceOnly = InterfaceObj.isInterfaceObj(c);
        array = c.isArray();
        composite = !simple && !interfaceOnly && !array && !isvoid;
    }

    /**
     * Sets the value; updates the object class and the null state.
     */
    public void setValue(Object val) {
        value = val;
        if (value != null) {
            // objClass follows the runtime class of each new value. className is only filled in
            // when empty, so the declared type survives value changes.
            objClass = value.getClass();
            if (StrUtil.isEmpty(className)) className = objClass.getName();
            useNull = false;
        } else {
            // In property mode a null value does not mark the object null; the property key stands
            // in for the value.
            if (!usePropForValue) useNull = true;
        }
        if (sink != null) sink.pushEvent(EVENT_VALUECHANGED);
    }

    /**
     * Routine to be called by parent calls when it's child(ren) get calls added, so it can
     * modify whatever it displays.
     *
     */
    public void notifyValueChanged(TestExec ts) {
    }


    //
    //    Calls methods
    //    --------------------
    //    override these only if you plan to support them
    //
    public java.util.List getCalls() throws DynExecEx {
        throw new DynExecEx(Strings.get("dynexec.dynobj.notsupported"), null);
    }

    /**
     * Add a call node to this parent.
     */
    public void addCall(Call call) throws DynExecEx {
        throw new DynExecEx(Strings.get("dynexec.dynobj.notsupported"), null);
    }

    /**
     * Retrieve the calls available on this object's class.
     */
    public Callable[] getAvailableCalls() throws DynExecEx {
        throw new DynExecEx(Strings.get("dynexec.dynobj.notsupported"), null);
    }

    /**
     * Find the callable with the given method name and parameter types.
     */
    public Callable findCall(String methodName, Class[] params) throws DynExecEx {
        throw new DynExecEx(Strings.get("dynexec.dynobj.notsupported"), null);
    }

    /**
     * Clear out any calls.
     * Does nothing by default.
     */
    public void resetAllCalls() {
    }


    //
    //   Utilities
    //   --------------------
    //

    /**
     * Creates and returns a string representation of the object.
     */
    public String toDisplayString() {
        Class clz = objClass;
        if (clz == null) {
            try {
                clz = getValueClass();
            } catch (ClassNotFoundException e) {
                cat.debug("Problem loading value class: " + e.getMessage(), e);
                clz = Void.class;
            }
        }

        String s = JavaDocUtils.getNiceClassName(clz);

        // Property mode only shows its key when a value object is also present; otherwise the
        // object shows as null.
        if (value != null && !isNull()) {
            if (isPropForValue()) {
                s += " value=" + (propForValue == null ? "property n/a" : "{{" + propForValue + "}}");
            } else {
                String vs = null;
                try {
                    vs = value.toString();
                    // Values are cut to 128 characters, and a throwing toString() is replaced with
                    // a fixed message.
                    if (vs != null)
                        if (vs.length() > 128) vs = vs.substring(0, 128);
                } catch (Throwable tw) {
                    vs = Strings.get("dynexec.dynobj.exthrown");
                }
                s += " " + Strings.get("dynexec.dynobj.valequals") + vs;
            }
        } else {
            s += " " + Strings.get("dynexec.dynobj.isnull");
        }
        return s;
    }

    /**
     * Creates and returns a string representation of this DynObject and all it's core attributes.
     */
    public String toString() {
        String s = null;
        String valueClass = "unknown";
        if (objClass != null) {
            valueClass = JavaDocUtils.getNiceClassName(objClass);
        }

        s = " SerialNum=" + serialNum + ", of class " + valueClass;
        s += " simple=" + simple;
        s += " iscomp=" + composite;
        s += " array=" + array;

        if (value == null) {
            s += " value is null";
        } else {
            String vs = null;
            try {
                vs = value.toString();
            } catch (Throwable tw) {
                vs = "[Exception thrown on .toString()]";
            }

            s += " value=";
            s += vs;
        }

        return s;
    }

    // -- value object linking methods --------------------------------------###
    //

    /**
     * The returned Collection contains DynObject's, Call's and/or PropertyReference's.
     * We utilize this to help persist relationships since everything is
     * persisted uniquely and separately.
     *
     * This method is overriden by anything with children, or contains a
     * DynObject that is contained by something that somebody
     * else might have access to.
     *
     * This method is used to help persist the graphical relationships between
     * calls and objects.
     */

    public Collection getNodeConnections() {
        return new LinkedList();
    }


    // -- Persistence methods--------------------------------------###
    //

    /**
     * Persists this DynObject and its type attributes as XML.
     *
     * @param ps   Stream to write to.
     */
    public final void writeXML(PrintWriter ps) {
        // The value itself, primitive and version are not written. A read object therefore reports
        // isPrimitive() false, and its value must be rebuilt by readDynObject.
        XMLUtils.streamOpenTag(ps, DYNOBJECT_TAG);
        XMLUtils.streamTagAndChild(ps, DYNOBJECT_TYPE_TAG, getClass().getName());
        XMLUtils.streamTagAndChild(ps, SERIALNUM_TAG, new Integer(serialNum).toString());
        XMLUtils.streamTagAndChild(ps, ISARRAY_TAG, new Boolean(array).toString());
        XMLUtils.streamTagAndChild(ps, CLASSNAME_TAG, className);
        XMLUtils.streamTagAndChild(ps, ISCOMPLEX_TAG, new Boolean(composite).toString());
        XMLUtils.streamTagAndChild(ps, ISINTERFACE_TAG, new Boolean(interfaceOnly).toString());
        XMLUtils.streamTagAndChild(ps, ISNULL_TAG, new Boolean(useNull).toString());
        XMLUtils.streamTagAndChild(ps, ISVOID_TAG, new Boolean(isvoid).toString());
        XMLUtils.streamTagAndChild(ps, ISSIMPLE_TAG, new Boolean(simple).toString());
        XMLUtils.streamTagAndChild(ps, USEPROPFORVALUE_TAG, new Boolean(usePropForValue).toString());
        XMLUtils.streamTagAndChild(ps, PROPFORVALUE_TAG, propForValue);

        writeSubAttributes(ps);
        XMLUtils.streamCloseTag(ps, DYNOBJECT_TAG);
    }

    /**
     * Passthrough method meant to be implemented by special DynObj's be able to persist
     * their unique attributes.
     *
     * @param ps Stream to write to.
     * @see #writeXML(PrintWriter)
     */
    protected abstract void writeSubAttributes(PrintWriter ps);

    /**
     * Reads the subclass-specific attributes while the object is read from XML.
     *
     * @see #reconstitute(TestExec)
     */
    protected abstract void readSubAttributes(Element dynEl) throws DynExecEx;

    /**
     * Rebuilds any Lisa-references in the parameters and calls.
     */
    public abstract void reconstitute(TestExec ts) throws DynExecEx;


    public DynObjectEditorBase getSwingEditor(boolean compact) {
        return new NoEditDynObjEditor();
    }


    /**
     * Called to reconstitue objects from an XML Element.
     */
    public static DynObject readDynObject(Element dynEl) throws DynExecEx {
        return readDynObject(dynEl, null);
    }

    public static DynObject readDynObject(Element dynEl, Object newValueObj) throws DynExecEx {
        return readDynObject(dynEl, newValueObj, true);
    }

    public static DynObject readDynObject(Element dynEl, Object newValueObj, boolean initValue) throws DynExecEx {
        try {
            String cls = XMLUtils.findChildGetItsText(dynEl, DYNOBJECT_TYPE_TAG);
            // The concrete subclass is named by the type tag and must have a public no-argument
            // constructor.
            DynObject d = (DynObject) Class.forName(cls, true, Environment.getClassLoader()).newInstance();

            // This overwrites the number already taken from nextSerialNum by the field
            // initializer. -1 is the fallback passed in for a missing or unreadable value.
            d.serialNum = getInt(XMLUtils.findChildGetItsText(dynEl, SERIALNUM_TAG));
            d.array = getBool(XMLUtils.findChildGetItsText(dynEl, ISARRAY_TAG));
            d.className = XMLUtils.findChildGetItsText(dynEl, CLASSNAME_TAG);
            d.composite = getBool(XMLUtils.findChildGetItsText(dynEl, ISCOMPLEX_TAG));
            d.interfaceOnly = getBool(XMLUtils.findChildGetItsText(dynEl, ISINTERFACE_TAG));
            d.useNull = getBool(XMLUtils.findChildGetItsText(dynEl, ISNULL_TAG));
            d.isvoid = getBool(XMLUtils.findChildGetItsText(dynEl, ISVOID_TAG));
            d.simple = getBool(XMLUtils.findChildGetItsText(dynEl, ISSIMPLE_TAG));
            d.usePropForValue = getBool(XMLUtils.findChildGetItsText(dynEl, USEPROPFORVALUE_TAG));
            d.propForValue = XMLUtils.findChildGetItsText(dynEl, PROPFORVALUE_TAG);
            // Property mode wins over a stored null flag, the same rule that setIsPropForValue
            // keeps.
            if (d.usePropForValue)
                d.useNull = false;

            d.readSubAttributes(dynEl);

            // The value is rebuilt only after the flags and sub-attributes are read. It is skipped
            // for objects stored as null, which keep a null value.
            if (initValue && !d.useNull) d.rebuildObj(newValueObj);

            return d;
        } catch (DynExecEx dex) {
            // DynExecEx from readSubAttributes or rebuildObj is passed on unwrapped. Anything else
            // is logged and wrapped once.
            throw dex;
        } catch (Throwable ex) {
            String msg = Strings.get("dynexec.dynobj.badread") + " " + ex.getMessage();
            cat.error(msg, ex);
            throw new DynExecEx(msg, ex);
        }
    }


    /**
     * Rebuild the object value for non-simple types: interfaces only get their class
     * loaded, other types take the given value or a newly built one.
     *
     * @param newValueObj value of this object
     */
    protected void rebuildObj(Object newValueObj) throws DynExecEx {
        try {
            // Simple types are skipped here, so their value is only restored if readSubAttributes
            // sets it.
            if (!isSimple()) {
                // For an interface only the class is loaded; the value stays null.
                if (isInterface()) {
                    objClass =
                        Class.forName(className, true, Environment.getTestExecClassLoader());
                } else {
                    if (newValueObj != null) {
                        value = newValueObj;
                        objClass = value.getClass();
                    } else {
                        value = makeValueObj(className);
                    }
                }
            }
        } catch (Exception ex) {
            throw new DynExecEx(Strings.get("dynexec.dynobj.serialbuilderror"), ex);
        }
    }

    private static int getInt(Object o) {
        return TestExec.convertStateInt(o, -1);
    }

    private static boolean getBool(Object o) {
        return TestExec.convertStateBoolean(o, false);
    }


    public static void main(String[] args) {
        try {
            Utilities.debugRunSetup();

            Object[] objects = {new TPSimple(), new String("SimpleOldMe"), new Integer(101), new TPComplex()};

            for (int i = 0; i < objects.length; i++) {
                DynObject d = makeDynObjectFrom(objects[i].getClass(), objects[i]);
                System.out.println(d.toString());
                System.out.println();
            }

            Class[] classes = {TPSimple.class,
                    String.class,
                    Integer.class,
                    TPComplex.class,
                    List.class};

            System.out.println();
            System.out.println();

            for (int i = 0; i < classes.length; i++) {
                DynObject d = makeDynObjectOf(classes[i]);
                System.out.println(d.toString());
            }


        } catch (Throwable tw) {
            tw.printStackTrace();
        }
    }


    // utilities
    //

    /**
     * takes the top exception and determine if there's something better to classify it in
     * a more logical sense
     */
    public static String explainException(Throwable ex) {
        // definitions
        Throwable c1 = ex, c2 = ex;

        // Only two cause levels are searched. The tests run in order: DynExecEx, then
        // class-not-found, then Error, then invocation failure. For example, an
        // InvocationTargetException whose cause is a NoClassDefFoundError reports the class error
        // message, because Error is tested first.
        if (com.obvelor.util.Utilities.isJVMVersion14Plus() && ex.getCause() != null) {
            c1 = ex.getCause();
            if (c1.getCause() != null) {
                c2 = c1.getCause();
            }
        }

        // Only the top exception is tested here, so a DynExecEx that arrives as a cause is
        // classified by the later checks.
        if (ex instanceof DynExecEx) {
            return ex.getMessage();
        }
        else if (ex instanceof ClassNotFoundException
                || c1 instanceof ClassNotFoundException
                || c2 instanceof ClassNotFoundException) {
            return Strings.get("dynexec.dynobj.ex.cnf");
        } else if (ex instanceof Error
                || c1 instanceof Error
                || c2 instanceof Error) {
            return Strings.get("dynexec.dynobj.ex.classerror");
        } else if (ex instanceof InvocationTargetException
                || c1 instanceof InvocationTargetException
                || c2 instanceof InvocationTargetException) {
            return Strings.get("dynexec.dynobj.ex.callex");
        }


        return Strings.get("dynexec.dynobj.ex.notsure");
    }

    private static final long serialVersionUID = 4162701700783749786L;

    /**
     * Serial string - static.
     */
    public static String DYNOBJECT_TAG = "DynObject";
    /**
     * These tag names are the persisted XML format. Renaming one stops older files from reading
     * that field.
     */
    public static String DYNOBJECT_TYPE_TAG = "type";
    public static String SERIALNUM_TAG = "serialNum";
    public static String ISARRAY_TAG = "array";
    public static String CLASSNAME_TAG = "className";
    public static String ISCOMPLEX_TAG = "complex";
    public static String ISINTERFACE_TAG = "interface";
    public static String ISNULL_TAG = "null";
    public static String ISVOID_TAG = "void";
    public static String ISSIMPLE_TAG = "simple";
    public static String USEPROPFORVALUE_TAG = "useprop";
    public static String PROPFORVALUE_TAG = "propKey";


    /**
     * The serial number for this object so everything knows what this object is at all times.
     */
    private int serialNum = nextSerialNum++;

    /**
     * Describing the base class or interface of the Object.
     * Never changes.
     */
    private String className;

    /**
     * Indicates if this object is an interface only
     * Never changes.
     */
    private boolean interfaceOnly;

    /**
     * Indicates if this object is a void type
     * Never changes.
     */
    private boolean isvoid;

    /**
     * Simple type is a marker for JavaBeans type.
     * Never changes.
     */
    private boolean simple;

    /**
     * Indicates if this object is an array of some type.
     * Never changes.
     */
    private boolean array;

    /**
     * Indicates if this object is a user define, complex type.
     * Never changes.
     */
    private boolean composite;

    /**
     * Indicates a "prim" type and can never be null
     */
    private boolean primitive;

    /**
     * Indicates that the value of this object is a property from a
     * LISA script that needs to be expanded.
     */
    private boolean usePropForValue;

    /**
     * Indicates that the value of this object is null.
     * Changes.
     */
    private boolean useNull;

    /**
     * The key when usePropForValue is true.
     */
    private String propForValue;

    /**
     * The version of the DynObject.
     */
    private int version = 1;


    /**
     * Actual value of this object - could be null.
     */
    private transient Object value;

    /**
     * Contains the class for the Dynamic Object real storage.
     */
    private transient Class objClass;

    private transient GenericEventSink sink;

    /**
     * Logging category.
     */
    private static Logger cat = Logger.getLogger(DynObject.class);

    /**
     * A value has been changed.  This event is pushed through the GenericEventSink.
     */
    public static final String EVENT_VALUECHANGED = "DynObject.valueChanged";


    // -- static construction methods --------------------------------------###


    public static DynObject makeDynObjectOf(Class ofClass) {
        return makeDynObjectOf(ofClass, null, null);
    }

    public static DynObject makeDynObjectOf(String classOrExpression,
                                            TestExec ts,
                                            TestNodeInfo tni,
                                            Component owner)
        throws ClassNotFoundException, NoClassDefFoundError, EvalError {
        // Same class-name rule as makeValueObj(String), but a failed lookup throws the exception
        // from the first, unprefixed attempt.
        if (classOrExpression.indexOf('(') == -1) {
            Class typClass;
            try {
                typClass = Class.forName(classOrExpression, true, Environment.getClassLoader());
            } catch (ClassNotFoundException cne) {
                try {
                    typClass = Class.forName("java.lang." + classOrExpression, true, Environment.getClassLoader());
                } catch (ClassNotFoundException cne2) {
                    throw cne; // original one
                }
            }
            return makeDynObjectOf(typClass, tni, owner);
        }

        // an expression: evaluate it and take the type from the resulting object
        Object o = ScriptExecHandler.executeScript(ts, classOrExpression);

        // An expression that evaluates to null gives a Void-typed object.
        if (o == null) {
            return makeDynObjectFrom(Void.class, null, tni, owner);
        }

        DynObject d = makeDynObjectFrom(o.getClass(), o, tni, owner);
        // The className is replaced by the expression text itself, so clone() and rebuildObj()
        // pass it to makeValueObj(String), which re-runs the expression instead of loading a
        // class.
        d.className = classOrExpression;
        return d;
    }


    /**
     * Static construction method.
     */
    public static DynObject makeDynObjectOf(Class ofClass,
                                            TestNodeInfo tni,
                                            Component owner) {
        return makeDynObjectFrom(ofClass, null, tni, owner);
    }


    /**
     * Static construction method. See explanation on the other method.
     */
    public static DynObject makeDynObjectFrom(Class ofClass, Object val) {
        return makeDynObjectFrom(ofClass, val, null, null);
    }

    /**
     * Static construction method.
     */
    public static DynObject makeDynObjectFrom(Class ofClass,
                                              Object val,
                                              TestNodeInfo tni,
                                              Component owner) {
        return makeDynObjectFrom(ofClass, val, true, tni, owner);
    }

    /*
     * makeIfNull: for complex types, build a value when val is null.
     * Returns null if the value factory could not build one.
     */
    public static DynObject makeDynObjectFrom(Class ofClass,
                                              Object val,
                                              boolean makeIfNull,
                                              TestNodeInfo tni,
                                              Component owner) {
        DynObject d = null;

        // A primitive type is swapped for its wrapper. If conversion fails, the primitive class is
        // used as is. wasprim is only applied to SimpleObj, so only those refuse setNull(true).
        boolean wasprim = ofClass.isPrimitive();
        // convert a primitive type to its wrapper class
        if (wasprim) {
            try {
                ofClass = Call.primToProper(ofClass.getName());
            } catch (Exception ex) {
                cat.error(Strings.get("dynexec.dynobj.noctor"), ex);
            }
        }

        // The order of tests sets precedence: void, then simple, then interface, then array. Only
        // what matches none of these becomes a ComplexObj.
        if (VoidObj.isVoid(ofClass)) {
            d = new VoidObj(ofClass, null);
        } else if (SimpleObj.isSimple(ofClass)) {
            // A null val is replaced by a default value, so simple and array objects are not left
            // null merely because no value was passed.
            d = new SimpleObj(ofClass, val == null ? makeValueObj(ofClass, null) : val);
            d.setPrimitive(wasprim);
        } else if (InterfaceObj.isInterfaceObj(ofClass)) {
            d = new InterfaceObj(ofClass, null);
        } else if (ArrayObj.isArray(ofClass)) {
            d = new ArrayObj(ofClass, val == null ? makeValueObj(ofClass, null) : val);

        } else {
            ComplexObj co = new ComplexObj(ofClass, val);

            if (val == null
                && makeIfNull) {
                // tni and owner may be null to avoid entering the factory
                if (tni != null && owner != null) {
                    // The value factory runs only when both tni and owner are given. If it builds
                    // nothing, the whole call returns null, so callers must handle a null result.
                    boolean did = ComplexObjValueFactory.factory(co, tni, owner);

                    if (!did) {
                        cat.debug(Strings.get("dynexec.dynobj.noctordone") + " " + co.toString());
                        return null;
                    }
                } else {
                    try {
                        // Without tni or owner, a build failure is only logged and the ComplexObj
                        // is returned with a null value.
                        co.setValue(ComplexObj.tryToBuildSimply(ofClass, true));
                    } catch (Throwable tw) {
                        cat.debug("We failed to build a default value for " + ofClass.getName());
                    }
                }
            }

            d = co;
        }

        if (cat.isDebugEnabled()) {
            cat.debug("Made DynObject - " + d.toString());
        }

        return d;
    }
}
