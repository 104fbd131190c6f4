package com.obvelor.lisa.remoteproxy.client;

import com.obvelor.lisa.remoteproxy.common.GUID;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;

import java.rmi.RemoteException;

/**
 * An interface that defines the methods required by a {@link com.obvelor.lisa.test.TestExec} 
 * that wants to execute within a remote proxy environment.
 */
public interface IRemoteObjectManagerClient {
	
	/**
	 * Sends a call to execute a real object's method.
	 * @param executableCall
	 * @param invocationHandler
	 */
  public RemoteObjectExecuteCall executeRemoteProxyCall(RemoteObjectExecuteCall executableCall, RemoteObjectInvocationHandler invocationHandler) throws RemoteException;
  
  /**
   * Create a RemoteObjectInvocationHandler that can be used to relay a method call 
   * back to the real object that was transferred to the test exec.
   * @param typeName
   */
  public RemoteObjectInvocationHandler createRemoteProxyFromTypeName(String typeName) throws RemoteException;

	/**
	 * Master method call to delete any references to real objects that are stored
	 * in the test execution environment's registry.
   * @param remoteObjectGUID
   */
  public boolean removeObject(GUID remoteObjectGUID) throws RemoteException;


}
