/*
 * Stands in for a constructor that runs in another process; the object it yields locally is a Java
 * proxy whose handler relays calls back. execute(TestExec) reconstitutes the DynObject parameters
 * and builds the argument array. It then sends the call through the client attached to the proxy
 * held by the for-object, and the returned handler's proxy becomes the instance and the
 * for-object's value. writeXML and readXML persist the whole object through XStream under the
 * remoteConstructor element, and readXML clears the call-made flag so the remote call runs again.
 */
package com.obvelor.lisa.remoteproxy.common;

import com.obvelor.lisa.dynexec.Call;
import com.obvelor.lisa.dynexec.ComplexObj;
import com.obvelor.lisa.dynexec.Ctor;
import com.obvelor.lisa.dynexec.DynExecEx;
import com.obvelor.lisa.dynexec.DynObject;
import com.obvelor.lisa.dynexec.InvocationEx;
import com.obvelor.lisa.dynexec.Utilities;
import com.obvelor.lisa.remoteproxy.client.IRemoteObjectManagerClient;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.XMLUtils;
import com.obvelor.util.javadoc.MethodDoc;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import org.w3c.dom.Element;

public class RemoteConstructor extends Ctor 
{

	private static final long serialVersionUID = 2950194309033010078L;
	public static final String REMOTE_CONSTRUCTOR_ELEMENT_NAME = "remoteConstructor";
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private RemoteObjectAvailableCall constructorCall;
	private DynObject[] parameters;
    private int version = 1;
	/**
	 * Transient, so XStream leaves it out; after readXML the instance stays null until execute
	 * runs.
	 */
	private transient Object javaProxyObject;
	
	/**
	 * Creates a remote constructor for the given constructor.
	 * @param constructor
	 */
	public RemoteConstructor(Constructor constructor)
	{
		constructorCall = new RemoteObjectAvailableCall(constructor);
		constructorCall.setConstructor(true);
		// One slot per constructor parameter, each null until setParameter fills it.
		parameters = new DynObject[constructorCall.getNumParameters()];
	}
	
	public Class getReturnClass() {
		// The class returned is a remote proxy interface loaded through the test exec class loader
		// by the name the call stores, not the real class. getForClass, getForClassName and
		// toDisplayString therefore fail in the same way when it can't be loaded.
		Class remoteProxyInterface = RemoteObjectInvocationHandler.loadRemoteProxyInterface(this.constructorCall.getMethodName(), Environment.getTestExecClassLoader());
		if (remoteProxyInterface == null) {
			throw new RemoteProxyException("Couldn't load remote proxy interface.");
		}
		return remoteProxyInterface;
	}
	
	public Class getForClass() {
		return getReturnClass();
	}
  
  public String getForClassName()
  {
      return getForClass().getName();
  }
  
  public int getNumParameters()
  {
      return constructorCall.getNumParameters();
  }
  
  public Class getActualParameterType(int index) {
  	return constructorCall.getActualParameterType(index);
  }

  public Class getParameterType(int index) {
  	return constructorCall.getParameterType(index);
  }
  
  public Constructor getReflectCtor() throws NoSuchMethodException {
  	throw new RemoteProxyException("Actual java.lang.reflect.Constructor is not available.");
  }
  
  public String getNiceParamType(int argn)
  {
  	// Class.toString is used, so a class parameter reads as "class java.lang.String" while a
  	// primitive reads as "int".
  	return getParameterType(argn).toString();
  }
  
  public String getNiceParamName(int argn)
  {
      return "param"+argn;
  }

  public MethodDoc getMethodInfo()
  {
      return null;
  }  

  public DynObject getParameter(int i)
  {
    return parameters[i];
  }

  /**
   * Set a parameter for the constructor
   * @param i the index
   * @param val a DynObject
   * @exception DynExecEx.ctor.notcompat
   */
  public void setParameter(int i, DynObject val)
    throws DynExecEx
  {
    try {
      // Null is accepted for any slot; otherwise the value's class must be compatible with the
      // declared type. A bad index throws ArrayIndexOutOfBoundsException, which the Throwable
      // branch wraps in DynExecEx.
      if (val != null && !Utilities.areClassesCompatible(getParameterType(i), val.getValueClass()))
        throw new DynExecEx(Strings.get("dynexec.ctor.notcompat", new Object[] { val.getValueClass().getName(), getParameterType(i).getName() }), null);
      parameters[i] = val;
    } catch (DynExecEx dex) {
      // Rethrown as is so that the compatibility error is not wrapped a second time.
      throw dex;      
    } catch (Throwable ex) {
      throw new DynExecEx(DynObject.explainException(ex), ex);
    }
  }
  
  /**
   * Return a string suitable for display in a method pulldown menu
   * @return the string
   */
  public String toDisplayString()
  {
  	StringBuffer buf = new StringBuffer();
  	String constructorName = getReturnClass().getName();
  	// Keeps only the part after the last dot, e.g. "a.b.Foo" becomes "Foo"; the result looks like
  	// "Foo(int, x.Y)", or "Foo()" with no parameters.
  	if (constructorName.indexOf('.') > -1) {
  		constructorName = constructorName.substring(constructorName.lastIndexOf('.') + 1);
  	}
  	buf.append(constructorName).append("(");
    String actualParameterTypeNames[] = constructorCall.getActualParameterTypeNames();
  	for (int i = 0; i < actualParameterTypeNames.length; i++) {
  		// Complex parameter types are shown by their proxy interface name when one loads, else by
  		// the raw type name.
  		if (RemoteObjectUtils.isComplexType(actualParameterTypeNames[i])) {
  			Class remoteProxyInterface = RemoteObjectInvocationHandler.loadRemoteProxyInterface(actualParameterTypeNames[i], Environment.getTestExecClassLoader());
  			buf.append(remoteProxyInterface != null ? remoteProxyInterface.getName() : actualParameterTypeNames[i]);
  		} else {
  			buf.append(actualParameterTypeNames[i]);
  		}
  		if (i + 1 < actualParameterTypeNames.length) {
  			buf.append(", ");
  		}
  	}
  	buf.append(")");
  	return buf.toString();
  }
  
  public RemoteObjectExecuteCall makeRemoteObjectExecutableCall() throws DynExecEx 
  {
    return constructorCall.makeExecutableCall();
  }

  /**
   * execute a constructor
   * @param exe a TestExec the Java proxy object shall be associated with
   */
  public void execute(TestExec exe)
    throws DynExecEx
  {
      // A constructor runs at most once until the flag is cleared, as readXML does.
      if (isCallMade()) return;
      
      // reconstitute arguments
      for (int i = 0; i < parameters.length; i++) {
      	DynObject param = parameters[i];
      	if (param != null)
      		param.reconstitute(exe);
      }

      Object javaProxy = execute(true, exe);
      setInstance(javaProxy);
      // The existing for-object gets the new proxy as its value, and setForObj checks again that
      // the value is a remote proxy.
      ComplexObj cobj = getForObj();
      if (cobj != null)
          cobj.setValue(javaProxy);
      else
          cobj = (ComplexObj) DynObject.makeDynObjectFrom(javaProxy.getClass(), javaProxy);
      setForObj(cobj);
  }

  /**
   * get the conception
   * @return the object produced by the ctor
   */
  public Object getConception()
  {
    return getInstance();
  }
  
  public Object getInstance() {
  	return javaProxyObject;
  }
  
  public void setInstance(Object javaProxyObject) {
  	this.javaProxyObject = javaProxyObject;
  }

	/**
	 * No event sink is required for remoted constructors.
	 */
  public void setEventSink(GenericEventSink ges) { 
  }

  private Object execute(boolean actualCall, TestExec testExec)
    throws InvocationEx, DynExecEx
  {
    Object newInstanceJavaProxyObject = null;

    // build array of args
    Object[] args = null;
    try {
      // Any failure while turning parameters into arguments is reported as badbuildparams.
      args = Call.makeObjectArray(testExec, constructorCall.getActualParameterTypes(), parameters, actualCall);
    } catch (Throwable t) {
      throw new DynExecEx(Strings.get("dynexec.ctor.badbuildparams"), t);
    }

    // With actualCall false only the arguments are built and null is returned.
    if (actualCall) {
      // invoke the constructor remotely
      ComplexObj classRemoteObjectValue = getForObj();
      if (classRemoteObjectValue == null) {
      	throw new DynExecEx("No remote proxy is available for this constructor to act upon.", null);
      }
      Object classJavaProxyObject = classRemoteObjectValue.getValue();
      // setForObj has ensured this value is a proxy backed by a RemoteObjectInvocationHandler; its
      // client carries the constructor call as well.
      RemoteObjectInvocationHandler remoteObjectInvocationHandler = (RemoteObjectInvocationHandler) Proxy.getInvocationHandler(classJavaProxyObject);
      IRemoteObjectManagerClient remoteObjectClient = remoteObjectInvocationHandler.getRemoteObjectClient();
      if (remoteObjectClient == null) {
      	throw new DynExecEx("No remote object manager client is available.", null);
      }
      RemoteObjectExecuteCall executableCall = constructorCall.makeExecutableCall();
      executableCall.setArgs(args);
      RemoteObjectExecuteCall callResult = null;
      try {
	      callResult = remoteObjectClient.executeRemoteProxyCall(executableCall, remoteObjectInvocationHandler);
      } catch (RemoteException e) {
      	// The failure is recorded as the call exception and the flag stays false, so execute may
      	// be tried again.
      	setCallEx(new InvocationEx("No call results for remote constructor execution.", e));
        throw new DynExecEx("No call results for remote constructor execution.", e);
      }
      // Exceptions thrown on the remote side come back inside the result rather than being thrown
      // here.
      if (callResult.getThrowable() != null) {
      	setCallEx(new InvocationEx("An exception occurred during remote constructor execution.", callResult.getThrowable()));
        throw new DynExecEx("An exception occurred during remote constructor execution.", callResult.getThrowable());
      }
      if (callResult.getReturnValue() == null) {
      	setCallEx(new InvocationEx("Remote constructor execution didn't result in object.", null));
        throw new DynExecEx("Remote constructor execution didn't result in object.", null);
      }
      // The result is a handler, not the new object itself. It is given the same client so that
      // calls on the new proxy travel the same route, and its value is the proxy that is handed
      // out.
      RemoteObjectInvocationHandler newObjectInvocationHandler = (RemoteObjectInvocationHandler) callResult.getReturnValue();
      newObjectInvocationHandler.setRemoteObjectClient(remoteObjectInvocationHandler.getRemoteObjectClient());
      newInstanceJavaProxyObject = newObjectInvocationHandler.getValue();
      // The flag is set and the call error cleared only after a result with a value has arrived.
      setIsCallMade(true);
      setCallEx(null);
    }

    return newInstanceJavaProxyObject;
  }

  public void writeXML(PrintWriter out) {
  	XStream xStream = initializeXStream();
  	String xml = xStream.toXML(this);
  	out.write(xml);
  	out.write(LINE_SEPARATOR);
  }  
  
  public void setForObj(ComplexObj forObj) {
  	super.setForObj(forObj);
  	Object value = null;
  	try {
  		// forObj must not be null. A null value is accepted and returns early, so a for-object can
  		// be set before it holds a proxy.
  		value = forObj.getValue();
  	} catch (DynExecEx e) {
  		throw new RemoteProxyException(e);
  	}
  	if (value == null) {
  		return;
  	}
  	boolean isRemoteInvocationHandler = Proxy.isProxyClass(value.getClass()) && (Proxy.getInvocationHandler(value) instanceof RemoteObjectInvocationHandler);
  	if (!isRemoteInvocationHandler) {
  		throw new RemoteProxyException("ComplexObj value isn't a remote proxy.");
  	}
  }
  
  private static XStream initializeXStream() {
  	XStream xStream = new XStream(new DomDriver());
  	// Maps this class to the remoteConstructor element name; the Class is looked up once and kept
  	// in the static field.
  	xStream.alias(REMOTE_CONSTRUCTOR_ELEMENT_NAME, (class$com$itko$lisa$remoteproxy$common$RemoteConstructor != null) ? class$com$itko$lisa$remoteproxy$common$RemoteConstructor : (class$com$itko$lisa$remoteproxy$common$RemoteConstructor = class$("com.obvelor.lisa.remoteproxy.common.RemoteConstructor")));
  	// XStream reads only the types it is allowed: the constructor, its call and its parameters
  	xStream.allowTypesByWildcard(new String[] { "com.obvelor.lisa.remoteproxy.**", "com.obvelor.lisa.dynexec.**" });
  	return xStream;
  }
  
  public static RemoteConstructor readXML(Element parent, ComplexObj forObj) throws DynExecEx 
  {
    XStream xStream = initializeXStream();

    Element e = XMLUtils.findChildElement(parent, REMOTE_CONSTRUCTOR_ELEMENT_NAME);
    // A parent without a remoteConstructor child yields null rather than an error.
    if (e == null)
      return null;

    RemoteConstructor rc = null;

    String xml = null;
    try {
      // The element is turned back into text because XStream reads the object from a string.
      xml = XMLUtils.toXML(e);
    } catch (IOException ioe) {
      throw new DynExecEx("An unexpected exception occurred during initialization.", ioe);
    }
    try {
      rc = (RemoteConstructor) xStream.fromXML(xml);
    } catch (Exception ex) {
      throw new DynExecEx("Couldn't deserialize remote constructor from XML.", ex);
    }
    // The caller's for-object replaces whatever was read, and its value must be a remote proxy.
    // The flag is cleared because the transient instance was not restored.
    rc.setForObj(forObj);
    rc.setIsCallMade(false);
    
    return rc;            
  
  }
  
  public int getVersion() {
  	return version;
  }

	// Helper method for loading a class.
	static Class class$(String type) {
		try {
			// Loads the class by name; a missing class is raised as NoClassDefFoundError with the
			// ClassNotFoundException as its cause.
			return Class.forName(type);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	
	static Class class$com$itko$lisa$remoteproxy$common$RemoteConstructor;
}
