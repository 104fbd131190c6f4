package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.StrUtil;
import com.obvelor.util.javadoc.MethodDoc;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>A method that is available to be called on a dynamic object.</p>
 */
public class CallAvailable implements Callable {
  private static Log cat = LogFactory
      .getLog("com.obvelor.lisa.dynexec.CallAvailable");

  DynObject on;

  Method m;

  String methodName;

  String returnClassName;

  String[] paramClassNames;

  String[] actParamClassNames;

  private Class[] actParamClasses;

  private Class[] paramClasses;

  private Class returnClass;

  private transient MethodDoc methodInfo;

  /**
   * actParamClasses keep the declared types, primitives included. paramClasses and returnClass are
   * boxed through Call.primToProper; a ClassNotFoundException from that is rethrown as DynExecEx.
   */
  public CallAvailable(DynObject on, Method m) throws DynExecEx {
    try {
      this.on = on;
      this.m = m;

      this.methodName = m.getName();
      this.actParamClasses = m.getParameterTypes();
      this.actParamClassNames = calcNames(actParamClasses);

      this.returnClass = Call.primToProper(m.getReturnType().getName());
      this.returnClassName = returnClass.getName();

      this.paramClasses = getParamTypes(m);
      this.paramClassNames = calcNames(paramClasses);
    } catch (ClassNotFoundException nfe) {
      throw new DynExecEx(nfe.getMessage(), nfe);
    }
  } // ctor

  /**
   * All fields stay null here, so the getters are not usable until they are set.
   */
  public CallAvailable() {}

  // ////////////////////////////////////////////////////////////////////////////////
  // // Callable methods

  public CallCtorCommon makeExecutableCall() throws DynExecEx {
    // A fresh Call is built on every request; nothing is cached.
    Call c = new Call(on, m);
    return c;
  } // makeExecutableCall

  public String getMethodName() {
    return methodName;
  } // getMethodName

  public int getNumParameters() {
    return actParamClasses.length;
  } // getNumParameters

  public Class[] getActualParameters() {
    return actParamClasses;
  } // getActualParameters

  public Class getActualParameterType(int index) {
    return actParamClasses[index];
  } // getActualParameterType

  public Class getParameterType(int index) {
    return paramClasses[index];
  } // getParameterType

  public Class getReturnClass() {
    return returnClass;
  } // getReturnClass

  public Method getReflectMethod() {
    return m;
  } // getReflectMethod

  public MethodDoc getMethodInfo() {
    // Built lazily and transient, so it is rebuilt on first use after deserialization.
    if (methodInfo == null)
      methodInfo = new MethodDoc(getReflectMethod());
    return methodInfo;
  } // getMethodInfo

  public String getNiceParamType(int argn) {
    try {
      MethodDoc mi = getMethodInfo();
      return mi.getParamType(argn);
    } catch (Throwable tw) {
      // Any failure falls back to the boxed class name from paramClasses.
      cat.debug("Error getting type info", tw);
      return getParameterType(argn).getName(); // revert to our own method info
    }
  } // getNiceParamType

  public String getNiceParamName(int argn) {
    try {
      MethodDoc mi = getMethodInfo();
      return mi.getParamName(argn);
    } catch (Throwable tw) {
      cat.debug("Error getting type info", tw);
      // The fallback is the localized label followed by the index, e.g. index 2 gives the label
      // plus "2".
      return Strings.get("dynexec.call.argMsg") + argn; // revert to our own method
                                                        // info
    }
  } // getNiceParamName

  /**
   * <p>A setter will be a action, with one parameter, a primitive, and a void return and
   * begin with 'set'. If this is an accurate setter, then we know what property it sets.</p>
   * 
   * @return the method name without its 'set' prefix, or null if this is not a setter
   */
  public String getSetterJavaBeanFieldName() {
    if (!StrUtil.isEmpty(methodName)) {
      if (getNumParameters() == 1 && isVoidResult() &&
          (methodName.startsWith("set") && methodName.length() > 3) && m.getReturnType()
          .isPrimitive()) { // can't allow object return
        String rest = methodName.substring(3);
        return rest;
      }
    }
    return null;
  } // getSetterJavaBeanFieldName

  public boolean isVoidResult() {
    // Compared by name against the boxed form, because the constructor stores returnClass after
    // Call.primToProper.
    return getReturnClass().getName().equals("java.lang.Void");
  } // isVoidResult

  public String toString() {
    return toDisplayString();
  } // toString

  public String toDisplayString() {
    try {
      MethodDoc mi = getMethodInfo();
      String display = mi.getFullSignature();
      return display;
    } catch (Exception ex) {
      cat.debug("Couldn't build nice display string", ex);
      return Strings.get("dynexec.call.badDisplayStringMsg");
    }
  } // toDisplayString

  private static Class[] getParamTypes(Method m) throws ClassNotFoundException {
    // This array comes from its own getParameterTypes call, apart from actParamClasses, and is
    // boxed in place.
    Class[] all = m.getParameterTypes();
    for (int i = 0; i < all.length; i++) {
      if (all[i].isPrimitive())
        all[i] = Call.primToProper(all[i].getName());
    }
    return all;
  } // getParamTypes

  private static String[] calcNames(Class[] classes) {
    String[] names = new String[classes.length];
    for (int i = 0; i < classes.length; i++) {
      names[i] = classes[i].getName();
    }
    return names;
  } // calcNames

  public boolean isCompatibleWith(Class aClass) {
    try {
      // Uses actParamClasses because getMethod matches the exact declared types, primitives
      // included. Only public methods, inherited ones too, are found. Any failure counts as not
      // compatible.
      Method m = aClass.getMethod(getMethodName(),
          actParamClasses);
      return m != null;
    } catch (Throwable nsm) {
      // no matching method
    }
    return false;
  } // isCompatibleWith
} // class CallAvailable
