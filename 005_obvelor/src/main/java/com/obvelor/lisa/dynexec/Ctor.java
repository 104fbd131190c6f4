package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.remoteproxy.common.RemoteConstructor;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.XMLUtils;
import com.obvelor.util.javadoc.MethodDoc;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The idea is to be able to use reflection to create objects and call methods
 * at runtime. So, it's usually necessary to find a Constructor class for a
 * certain class and invoke() it, after constructing an array of parameters. the
 * param's values can be primitives or other Object types. to support this, I
 * use a parallel class hierarchy representing each object that can be passed to
 * invoke. the parenttype for any of them is DynObject. A constructor call is
 * represented by the Ctor class, which implements CallCtorCommon. It can be
 * execute()d and the created object read via getConception().
 */

public class Ctor implements Serializable, Cloneable, CallCtorCommon, Callable
{
	/**
	 * Serialized form; transient fields (conception, forObj, sink) come back null after
	 * deserialization.
	 */
	private static final long serialVersionUID = 7208713746172714575L;
	private static Logger cat = Logger.getLogger(Ctor.class);
	private static final String CTOR_TAG = "Ctor"; //$NON-NLS-1$
	private static final String FORCLASSNAME_TAG = "forClassName"; //$NON-NLS-1$
	private static final String ACTPARAMCLASSNAME_TAG = "actParamClassName"; //$NON-NLS-1$
	private static final String PARAMCLASSNAME_TAG = "paramClassName"; //$NON-NLS-1$
	private static final String PARAM_TAG = "param"; //$NON-NLS-1$
	private static final String ISCALLMADE_TAG = "isCallMade"; //$NON-NLS-1$

	public static final String EVENT_PARAMCHANGE = "Call.paramChange"; // when the param of the method changes //$NON-NLS-1$
	public static final String EVENT_CTORCALLED = "Call.ctorInvoked"; // when somebody calls the method //$NON-NLS-1$

	private String forClassName;
	// ptype names, ex= "double" and p1's class would be "java.lang.Double"
	String[] paramClassNames, actParamClassNames;
	private Class forClass; // our forClassName converted into a class (if possible)
	DynObject[] params; // array of parameter values
	boolean callMade = false;
	// iex gets set when the constructor call throws
	private InvocationEx iex;
	private Class[] paramClasses, actParamClasses; // the parameter class types
	private int version = 2;

	// not serialized
	private transient Object conception = null;
	private transient ComplexObj forObj; // only for complexobj created ctors
	private transient GenericEventSink sink = null;
	private MethodDoc methodInfo;

	/**
	 * Constructor from reflection. builds params ok.
	 *
	 * @param forObj the complexObj we're creating this ctor for
	 * @param m      the reflection construvctor
	 */

	public Ctor(ComplexObj forObj, Constructor m) throws ClassNotFoundException, DynExecEx
	{
		this.forObj = forObj;
		{
			forClass = forObj.getValueClass();
			forClassName = forClass.getName();
			// calculate the actual types like "double", and p1's class would be "java.lang.Double
			actParamClasses = m.getParameterTypes();
			// Actual types keep primitives: for Foo(int), actParamClassNames is {"int"} while
			// paramClassNames below becomes {"java.lang.Integer"}.
			actParamClassNames = Ctor.calcNames(actParamClasses);
			// go thru each param and unwrap it for me
			paramClasses = Ctor.getParamTypes(m);
			// Slots must exist before initializeParameters fills them, one per constructor
			// parameter.
			params = new DynObject[paramClasses.length];
			paramClassNames = Ctor.calcNames(paramClasses);
			Call.initializeParameters(this);
		}
		if (cat.isDebugEnabled())
		{
			cat.debug("Made new Ctor on " + m); //$NON-NLS-1$
		}
	}

	/**
	 * default construct for xml.
	 */

	public Ctor()
	{
	}

	/**
	 * return template of myself, suitable for invokation
	 */

	public CallCtorCommon makeExecutableCall() throws DynExecEx
	{
		try
		{
			// clone copies the params array, but the copy still shares its DynObjects with this
			// template.
			Ctor ctor = (Ctor) clone();
			return ctor;
		}
		catch (CloneNotSupportedException cne)
		{
			throw new DynExecEx("Could not clone", cne);
		}
	}

	/**
	 * Make a dupe of myself -- like a "fill in the blanks" singleton, we always
	 * start the fresh while we are the template. the dupe has callMade reset to
	 * false.
	 */

	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			Ctor newOne = (Ctor) super.clone();
			if (null != this.params)
			{
				newOne.params = this.params.clone();
			}
			// Only callMade is reset; the copy can be executed once even if the template already
			// was.
			newOne.callMade = false;
			if (cat.isDebugEnabled())
			{
				cat.debug("Just built dupe of " + this.toString()); //$NON-NLS-1$
			}
			return newOne;
		}
		catch (Exception ex)
		{
			throw new CloneNotSupportedException(Strings.get("dynexec.ctor.badclone") + " " + ex.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setForObj(ComplexObj forObj)
	{
		this.forObj = forObj;
	}

	public ComplexObj getForObj()
	{
		return this.forObj;
	}

	public GenericEventSink getEventSink()
	{
		return this.sink;
	}

	public void setEventSink(GenericEventSink sink)
	{
		this.sink = sink;
		// params must already be set; only non-null parameters get the sink.
		for (int i = 0; i < params.length; ++i)
		{
			if (null != this.params[i])
			{
				this.params[i].setEventSink(sink);
			}
		}
	}

	public boolean isCallMade()
	{
		return this.callMade;
	}

	public void setIsCallMade(boolean b)
	{
		this.callMade = b;
		// Clearing callMade also drops the recorded exception, so didCallThrowEx reports false
		// until the next call.
		if (!this.callMade)
		{
			this.iex = null;
		}
	}

	/**
	 * Fill your hashed referenced properties snapshot with all propertyname >
	 * *referenced *values. recursive and involves recursivly adding all referenced
	 * properties.
	 *
	 * @param l the properties
	 */

	public void fillAllPropertiesReferenced(Collection l)
	{
		if (this.params != null)
		{
			// for each of the params to the method; simply get the refs
			for (int i = 0; i < this.params.length; ++i)
			{
				DynObject param = this.params[i];
				if (param != null)
				{
					param.fillAllPropertiesReferenced(l);
				}
			}
		}
	}

	/**
	 * Fill the hashed properties snapshot with all propertyname > *set values.
	 * recursive and involves recursivly adding dynobject results properties. not
	 * sure this is ever used, but it is the set neighbor of all referecned
	 * properties. some objects can set properties to new values via method call but
	 * can a ctor? prolly not, but we call this guy anyhow for interface.
	 *
	 * @param l the properties
	 */

	public void fillAllPropertiesSet(Collection l)
	{
		if (this.params != null)
		{
			// for each of the params to the method; simply get the refs
			for (int i = 0; i < this.params.length; ++i)
			{
				DynObject param = this.params[i];
				if (param != null)
				{
					param.fillAllPropertiesSet(l);
				}
			}
		}
	}

	// interface CallCtorCommon methods

	/**
	 * Show the class of my return value.
	 *
	 * @return the class
	 */

	public Class getReturnClass()
	{
		return getForClass();
	}

	/**
	 * Return the class representing this for-class name.
	 */

	public Class getForClass()
	{
		return forClass;
	}

	public String getForClassName()
	{
		return forClassName;
	}

	/**
	 * Return the numParameters.
	 */

	public int getNumParameters()
	{
		return params.length;
	}

	/**
	 * Get ith actual parameter type.
	 */

	public Class getActualParameterType(int index)
	{
		return actParamClasses[index];
	}

	/**
	 * Return the ith parameter type
	 */

	public Class getParameterType(int index)
	{
		return paramClasses[index];
	}

	public DynObject getParameter(int index)
	{
		return params[index];
	}

	/**
	 * return the MethodDoc for this MEthod
	 */

	public MethodDoc getMethodInfo()
	{
		try
		{
			// The lookup runs even when methodInfo is cached; if it fails, null is returned and
			// callers fall back to class names and generic argument labels.
			Constructor ctor = getReflectCtor();
			if (methodInfo == null)
			{
				methodInfo = new MethodDoc(ctor);
			}
		}
		catch (Throwable tw)
		{
			return null;
		}
		return methodInfo;
	}

	/**
	 * setParameter
	 * 
	 * @exception DynExecEx call not made or damaged
	 */

	public void setParameter(int index, DynObject val) throws DynExecEx
	{
		try
		{
			// null is checked later, so let go for now
			if (val != null && !Utilities.areClassesCompatible(getParameterType(index), val.getValueClass()))
			{
				throw new DynExecEx(Strings.get("dynexec.ctor.notcompat", //$NON-NLS-1$
						new Object[] { val.getValueClass().getName(), getParameterType(index).getName() }), null);
			}
			params[index] = val;
			if (sink != null)
			{
				if (val != null)
				{
					val.setEventSink(sink);
				}
				// Fired for null values too, and only when a sink is attached.
				sink.pushEvent(EVENT_PARAMCHANGE);
			}
		}
		catch (DynExecEx dex)
		{
			// Already a DynExecEx, so rethrown unwrapped; anything else is wrapped below.
			throw dex;
		}
		catch (Throwable ex)
		{
			throw new DynExecEx(DynObject.explainException(ex), ex);
		}
	}

	/**
	 * reapperpetrate method TestExec can be null, fyi.
	 */

	public void execute(TestExec ts) throws DynExecEx
	{
		// A ctor runs at most once until setIsCallMade(false) or a fresh clone.
		if (callMade)
		{
			cat.debug("ctor already called, skipping on " + this.toString());//$NON-NLS-1$
			return;
		}

		cat.debug("Calling ctor on " + this.toString());//$NON-NLS-1$

		// for each of the params to the method; simply get the refs
		for (int i = 0; i < this.params.length; ++i)
		{
			DynObject param = this.params[i];

			// A null slot is passed to the constructor as null by makeObjectArray.
			if (param != null)
				param.reconstitute(ts);
		}

		// If the constructor itself throws, this is null, forObj is set to null, and the failure
		// sits in iex.
		this.conception = execute(true, ts);

		if (null != forObj)
		{
			forObj.setValue(this.conception);
		}

		if ((null != this.sink))
		{
			this.sink.pushEvent(EVENT_CTORCALLED);
		}

		// Value-change notification needs a TestExec; with ts null, only the event sink hears of
		// the call.
		if (null != ts)
		{
			if (null != forObj)
			{
				forObj.notifyValueChanged(ts);
			}
		}

	}

	/**
	 * This does do the invoking
	 */

	private Object execute(boolean doInvoke, TestExec ts) throws InvocationEx, DynExecEx
	{
		Object[] objs = null;
		Constructor ctor = null;
		Object or = null;
		// for each of the params to the method; simply get the refs
		try
		{
			// Arguments are built against the boxed paramClasses, not the primitive actual types.
			objs = Call.makeObjectArray(ts, paramClasses, params, doInvoke);
		}
		catch (Throwable tw)
		{
			throw new DynExecEx(Strings.get("dynexec.ctor.badbuildparams"), tw); //$NON-NLS-1$
		}
		try
		{
			ctor = getReflectCtor();
		}
		catch (Throwable tw)
		{
			throw new DynExecEx(Strings.get("dynexec.ctor.badfindctor"), tw); //$NON-NLS-1$
		}
		try
		{
			if (cat.isDebugEnabled())
			{
				cat.debug(Call.buildCallString(Strings.get("dynexec.ctor.abouttoctor") + " " + forClassName, objs)); //$NON-NLS-1$ //$NON-NLS-2$ 
			}
			if (doInvoke)
			{
				// The context class loader is set on the current thread and not restored
				// afterwards.
				if (ts != null)
				{
					ts.setContextClassLoader();
				}
				else
				{
					// no test exec, so fall back to the Environment class loader
					Thread.currentThread().setContextClassLoader(Environment.getClassLoader());
				}
				// Set before newInstance, so a call that throws still counts as made and will not
				// be retried by execute.
				callMade = true;
				iex = null;
				or = ctor.newInstance(objs);
				if (cat.isDebugEnabled())
				{
					cat.debug("result is " + ((or == null) ? "null" : or.toString())); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// With doInvoke false only argument building and constructor lookup run, and null is
			// returned.
			return or;
		}
		catch (InvocationTargetException itx)
		{
			// The constructor body threw: recorded rather than propagated, so callers must check
			// didCallThrowEx.
			iex = new InvocationEx(ts, this, itx);
			return null;
		}
		catch (Throwable tw)
		{
			// Other failures, such as access or argument mismatch, are raised as DynExecEx.
			throw new DynExecEx(Strings.get("dynexec.ctor.exonexec") + " " + this.toString(), tw); //$NON-NLS-2$
		}
	}

	/**
	 * Get a reflect mirror object
	 */

	public Constructor getReflectCtor() throws NoSuchMethodException
	{
		// Only public constructors are found, and they are matched on the primitive types;
		// Foo(int) is not found with Integer.class.
		return forClass.getConstructor(actParamClasses);
	}

	/**
	 * Return the nicest type string for a parameter.
	 */

	public String getNiceParamType(int argn)
	{
		MethodDoc md = getMethodInfo();
		if (null == md)
		{
			return getParameterType(argn).getName();
		}
		else
		{
			return md.getParamType(argn);
		}
	}

	/**
	 * Return the nicest name for this parameter we know about.
	 */

	public String getNiceParamName(int argn)
	{
		MethodDoc md = getMethodInfo();
		if (null == md)
		{
			// Fallback label is the message plus the zero-based index, so the first argument is
			// suffixed 0.
			return Strings.get("dynexec.ctor.argMsg") + argn;//$NON-NLS-1$
		}
		else
		{
			return md.getParamName(argn);
		}
	}

	public boolean didCallThrowEx()
	{
		return (null != this.iex);
	}

	public Object getConception()
	{
		return this.conception;
	}

	public void clearConception()
	{
		this.conception = null;
	}

	public InvocationEx getCallEx()
	{
		return (iex);
	}

	public void setCallEx(InvocationEx inex)
	{
		this.iex = inex;
	}

	/**
	 * Present me in a humann readable form.
	 */

	public String toString()
	{
		return toDisplayString();
	}

	/**
	 * alias for tostring
	 */

	public String toDisplayString()
	{
		// Shows boxed names, so Foo(int) prints as "Foo( java.lang.Integer )"; paramClasses must
		// be set.
		String s = forClassName + "( "; //$NON-NLS-1$
		for (int i = 0; i < this.paramClasses.length; ++i)
		{
			if (i != 0)
			{
				s += ", "; //$NON-NLS-1$
			}
			s += this.paramClasses[i].getName();
		}
		s += " )"; //$NON-NLS-1$
		return s;
	}

	/**
	 * Return our method name. it never really changes.
	 */

	public String getMethodName()
	{
		return "ctor"; //$NON-NLS-1$
	}

	public void writeXML(PrintWriter ps)
	{
		XMLUtils.streamOpenTag(ps, CTOR_TAG);

		XMLUtils.streamTagAndChild(ps, FORCLASSNAME_TAG, forClassName);

		// just echo back the unmolested values we got at reflect time
		// so actual vs param wont get mixed up.
		if (null != actParamClassNames)
		{
			for (int i = 0; i < actParamClassNames.length; ++i)
			{
				XMLUtils.streamTagAndChild(ps, ACTPARAMCLASSNAME_TAG, actParamClassNames[i]);
			}
		}

		// just echo back the unmolested values we got at reflect time
		// so actual vs param wont get mixed up.
		if (null != paramClassNames)
		{
			for (int i = 0; i < paramClassNames.length; ++i)
			{
				XMLUtils.streamTagAndChild(ps, PARAMCLASSNAME_TAG, paramClassNames[i]);
			}
		}

		if (null != params)
		{
			for (int i = 0; i < params.length; ++i)
			{
				DynObject param = params[i];
				if (null == param)
				{
					// we got a null. make an empty one that says null
					param = DynObject.makeDynObjectOf(paramClasses[i]);
					param.setValue(null); // clears null
					param.setNull(true); // says null
				}
				XMLUtils.streamOpenTag(ps, PARAM_TAG);

				param.writeXML(ps);
				XMLUtils.streamCloseTag(ps, PARAM_TAG);
			}
		}

		XMLUtils.streamTagAndChild(ps, ISCALLMADE_TAG, new Boolean(callMade).toString());

		XMLUtils.streamCloseTag(ps, CTOR_TAG);
	}

	public static Ctor readCtor(Element parent, ComplexObj forObj) throws DynExecEx
	{
		// A remote constructor in the XML takes precedence over a local Ctor element.
		RemoteConstructor remoteConstructor = RemoteConstructor.readXML(parent, forObj);
		if (null != remoteConstructor)
		{
			return remoteConstructor;
		}
		try
		{
			// hey, either we made one or we didnt.
			Element el;
			el = XMLUtils.findChildElement(parent, CTOR_TAG);
			// No Ctor element means nothing was built; null, not an error.
			if (null == el)
				return null;
			Ctor c = new Ctor();
			c.forObj = forObj;

			c.forClassName = XMLUtils.findChildGetItsText(el, FORCLASSNAME_TAG);
			// The class is loaded and initialized through the test exec class loader.
			c.forClass = Class.forName(c.forClassName, true, Environment.getTestExecClassLoader());

			// match to param classes
			c.actParamClassNames = Ctor.readStrArray(el, ACTPARAMCLASSNAME_TAG);
			c.paramClassNames = Ctor.readStrArray(el, PARAMCLASSNAME_TAG);

			c.params = Ctor.readDynObjArray(el, PARAM_TAG);

			// The stored isCallMade is ignored; a loaded ctor always runs again.
			c.callMade = false;

			// The names written out were boxed for params and primitive for actual types, so each
			// list goes back through its matching converter: "int" becomes Integer.TYPE only for
			// the actual types.
			c.paramClasses = Ctor.calcClasses(c.paramClassNames, true);
			c.actParamClasses = Ctor.calcClasses(c.actParamClassNames, false);

			return c;
		}
		catch (DynExecEx dex)
		{
			// Other failures, including unknown class names, are logged and wrapped in DynExecEx.
			throw dex;
		}
		catch (Exception ex)
		{
			String msg = Strings.get("dynexec.ctor.badbuildctor") + " " + ex.getMessage(); //$NON-NLS-2$
			Ctor.cat.error(msg, ex);
			throw new DynExecEx(msg, ex);
		}
	}

	/**
	 * Get the types of the params for the given method.
	 */

	private static Class[] getParamTypes(Constructor m) throws ClassNotFoundException
	{
		Class[] all = m.getParameterTypes();
		for (int i = 0; i < all.length; ++i)
		{
			// getParameterTypes returns a new array, so replacing entries with boxed classes
			// leaves the Constructor untouched.
			if (all[i].isPrimitive())
			{
				all[i] = primToProper(all[i].getName());
			}
		}
		return all;
	}

	/**
	 * turn primitive class names into Class objects
	 */

	private static Class[] calcClasses(String[] names, boolean primToProp) throws ClassNotFoundException
	{
		Class[] classes = new Class[names.length];
		for (int i = 0; i < classes.length; ++i)
		{
			if (primToProp)
			{
				classes[i] = primToProper(names[i]);
			}
			else
			{
				classes[i] = primToTYPE(names[i]);
			}
		}
		return classes;
	}

	private static String[] calcNames(Class[] classes)
	{
		String[] names = new String[classes.length];
		for (int i = 0; i < classes.length; ++i)
		{
			names[i] = classes[i].getName();
		}
		return names;
	}

	/**
	 * Get a Class object corresponding to a primitive typename. if not primitive,
	 * uses Class.forName() to get it.
	 */

	public static Class primToProper(String prim) throws ClassNotFoundException
	{
		// Null and "void" both give Void.class; any other non-primitive name is loaded, throwing
		// ClassNotFoundException if unknown.
		if (null == prim)
			return Void.class;
		if (prim.equals("boolean")) //$NON-NLS-1$
			return Boolean.class;
		if (prim.equals("byte")) //$NON-NLS-1$
			return Byte.class;
		if (prim.equals("char")) //$NON-NLS-1$
			return Character.class;
		if (prim.equals("short")) //$NON-NLS-1$
			return Short.class;
		if (prim.equals("int")) //$NON-NLS-1$
			return Integer.class;
		if (prim.equals("long")) //$NON-NLS-1$
			return Long.class;
		if (prim.equals("double")) //$NON-NLS-1$
			return Double.class;
		if (prim.equals("float")) //$NON-NLS-1$
			return Float.class;
		if (prim.equals("void")) //$NON-NLS-1$
			return Void.class;
		return Class.forName(prim, true, Environment.getTestExecClassLoader());
	}

	/**
	 * Get a Class objecct corresponding to the primitive typrname. if not
	 * primitive, use the Class.forName() to longer primType. return the TYPE in
	 * case of primitve.
	 */

	public static Class primToTYPE(String prim) throws ClassNotFoundException
	{
		// Same mapping as primToProper but returns the primitive TYPE objects, as getConstructor
		// needs.
		if (null == prim)
			return Void.TYPE;
		if (prim.equals("boolean")) //$NON-NLS-1$
			return Boolean.TYPE;
		if (prim.equals("byte")) //$NON-NLS-1$
			return Byte.TYPE;
		if (prim.equals("char")) //$NON-NLS-1$
			return Character.TYPE;
		if (prim.equals("short")) //$NON-NLS-1$
			return Short.TYPE;
		if (prim.equals("int")) //$NON-NLS-1$
			return Integer.TYPE;
		if (prim.equals("long")) //$NON-NLS-1$
			return Long.TYPE;
		if (prim.equals("double")) //$NON-NLS-1$
			return Double.TYPE;
		if (prim.equals("float")) //$NON-NLS-1$
			return Float.TYPE;
		if (prim.equals("void")) //$NON-NLS-1$
			return Void.TYPE;
		return Class.forName(prim, true, Environment.getTestExecClassLoader());
	}

	private static String[] readStrArray(Element parent, String tag)
	{
		ArrayList l = new ArrayList();
		Iterator e = XMLUtils.getChildNodeList(parent, tag).iterator();
		while (e.hasNext())
		{
			Element el = (Element) e.next();
			// Document order is kept; no matching tags give a zero-length array.
			l.add(XMLUtils.getChildText(el));
		}
		// turn into an array
		return (String[]) l.toArray(new String[0]);
	}

	private static DynObject[] readDynObjArray(Element parent, String tag) throws DynExecEx
	{
		ArrayList l = new ArrayList();
		Iterator e = XMLUtils.getChildNodeList(parent, tag).iterator();
		while (e.hasNext())
		{
			Element el = (Element) e.next();
			Element dynObjEl;
			// Each param tag wraps one DynObject element, read in document order.
			dynObjEl = XMLUtils.findChildElement(el, DynObject.DYNOBJECT_TAG);
			l.add(DynObject.readDynObject(dynObjEl));
		}
		// turn into an array
		return (DynObject[]) l.toArray(new DynObject[0]);
	}

	public void changeNodeName(String from, String to)
	{

	}

}
