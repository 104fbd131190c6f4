package com.obvelor.lisa.remoteproxy.ejb;

import com.obvelor.lisa.remoteproxy.common.GUID;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.util.cpdlg.PackageBrowser;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.naming.NameClassPair;

/**
 * EJBObject interface for an EJB Method Proxy.
 * <p>
 * The purpose of this EJBObject is to expose the methods for the business delegate; 
 * remote proxy factory and manager, described by <b>LISARemoteObjectManagerBean</b>.</p>
 */
public interface LISARemoteObjectManagerEJB extends EJBObject {
    
    public static final String DEFAULT_JNDI_INITIAL_CONTEXT_FACTORY_NAME = "org.jnp.interfaces.NamingContextFactory";
    
    public static final String DEFAULT_JNDI_SERVER_URL = "jnp://localhost:1099";
    
    /**
     * Execute the method call for the specific remote object (described in the executableCall and obtained from 
     * the Business Delegate).
     * <p>
     * Note: Pass by value, retrieve by value.</p>
     * @param executableCall com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall
     * @param invocationHandler com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler
     * @return com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall (with updated return value or error)
     * @throws RemoteException link failure
     */
    public RemoteObjectExecuteCall executeCall(RemoteObjectExecuteCall executableCall, 
            RemoteObjectInvocationHandler invocationHandler) 
        throws RemoteException;
    
    /**
     * Instantiate a new remote proxy object and return its dynamic Invocation Handler for interrogating
     * its publicly accessible methods remotely.
     * <p>
     * Note: Pass by value, retrieve by value.</p>
     * @param script java.lang.String
     * @return java.lang.Object
     * @throws RemoteException link failure
     */
    public Object createObjectFromScript(String script) 
        throws RemoteException;
    
    /**
     * Instantiate a new remote proxy object and return its dynamic Invocation Handler for interrogating
     * its publicly accessible methods remotely.
     * <p>
     * Note: Pass by value, retrieve by value.</p>
     * @param jndiContextName java.lang.String
     * @return java.lang.Object
     * @throws RemoteException link failure
     */
    public Object createEJBLocalHomeObject(String jndiContextName)
        throws RemoteException;
    
    /**
     * Instantiate a new remote proxy object and return its dynamic Invocation Handler for interrogating
     * its publicly accessible methods remotely.
     * <p>
     * Note: Pass by value, retrieve by value.</p>
     * @param typeName java.lang.String
     * @return com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler
     * @throws RemoteException link failure
     */
    public RemoteObjectInvocationHandler createObjectFromTypeName(String typeName) 
        throws RemoteException;
    
    /**
     * Remove the reference to the remote proxy created earlier.
     * @param objectGUID com.obvelor.lisa.remoteproxy.common.GUID
     * @return <b>boolean</b> - true/false if successful/failure
     * @throws RemoteException link failure
     */
    public boolean removeObject(GUID objectGUID) 
        throws RemoteException;
    
    /**
     * Obtain a list of EJB Local Interfaces exposed by the application server.
     * @return javax.naming.NameClassPair[]
     * @throws RemoteException link failure
     */
    public NameClassPair[] listEJBLocalInterfaces() 
        throws RemoteException;
    
    /**
     * Obtain a representation of the application server's classpath.
     * @return com.obvelor.util.cpdlg.PackageBrowser
     * @throws RemoteException link failure
     */
    public PackageBrowser getClasspath()
        throws RemoteException; 
    
}
