/*
 * Declares the operations a runnable call supports: parameter count, both parameter type forms,
 * reading and setting parameter values, executing against a TestExec, and reporting whether the
 * call ran and any invocation exception. It also carries an event sink and display strings, and
 * inherits the property-use and node-change contracts.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.test.NodeConnection;
import com.obvelor.lisa.test.PropertyUser;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.GenericEventSink;

/**
 * Additional methods need to implement
 *
 * @see Call
 */
public interface CallCtorCommon extends PropertyUser, NodeConnection.NodeChangeNotice {
  GenericEventSink getEventSink();

  void setEventSink(GenericEventSink tbs);

  boolean isCallMade();

  void setIsCallMade(boolean callMade);

  int getNumParameters();

  Class getActualParameterType(int index);

  Class getParameterType(int index);

  DynObject getParameter(int index);

  void setParameter(int index, DynObject parameter) throws DynExecEx;

  void execute(TestExec sv_texec) throws DynExecEx;

  String getNiceParamType(int argn);

  String getNiceParamName(int argn);

  boolean didCallThrowEx();

  InvocationEx getCallEx();

  Class getReturnClass();

  String toDisplayString();
} // interface CallCtorCommon
