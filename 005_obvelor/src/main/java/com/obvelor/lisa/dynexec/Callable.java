package com.obvelor.lisa.dynexec;

import com.obvelor.util.javadoc.MethodDoc;

/**
 *  A Callable describes a java call.
 *
 */
public interface Callable {

    /**
     *  Return the expected class of the call's invocation result.
     *
     * @return    Class
     */
    public Class getReturnClass();

    /**
     *  Call for a nice, human display string for this Callable
     *
     * @return    String
     */
    public String toDisplayString();

    /**
     *  Return the method name.
     *
     * @return    String
     */
    public String getMethodName();

    /**
     *  Return the number of required parameters for an invocation.
     *
     * @return    int
     */
    public int getNumParameters();

    /**
     *  Get the type of parameter at the supplied index.
     *
     * @param  i index of the parameter to return
     * @return  Class
     */
    public Class getParameterType(int i);

    /**
     *  Get the method documentation of the callable.
     *
     * @return  MethodDoc
     */
    public MethodDoc getMethodInfo();

    /**
     *  Get a <code>CallCtorCommon</code> that can be executed.
     *
     * @return CallCtorCommon
     */
    public CallCtorCommon makeExecutableCall() throws DynExecEx;
}
