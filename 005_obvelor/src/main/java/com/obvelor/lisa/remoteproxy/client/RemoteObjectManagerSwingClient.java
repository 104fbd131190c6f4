/*
 * Relays remote-proxy requests to the SwingTestProgramManager singleton. It creates invocation
 * handlers by type name and executes calls, and calls are executed only while the test program
 * runs. Each executed call carries the settings held by this object, so setSwingTestSettings is
 * expected before executeRemoteProxyCall; until then null is passed.
 */
package com.obvelor.lisa.remoteproxy.client;

import com.obvelor.lisa.remoteproxy.common.GUID;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.lisa.remoteproxy.common.RemoteProxyException;
import com.obvelor.lisa.swing.common.settings.SwingTestSettings;
import com.obvelor.lisa.swing.server.SwingTestProgramManager;
import com.obvelor.lisa.swing.server.exceptions.ServerRuntimeException;

import java.rmi.RemoteException;

/**
 * Remoting client for the Swing environment.
 */

public class RemoteObjectManagerSwingClient 
              implements IRemoteObjectManagerClient 
{
	
  private SwingTestSettings swingTestSettings;

  /**
   * Creation of the handler is left wholly to the manager; this method adds no checks of its own.
   */
  public RemoteObjectInvocationHandler createRemoteProxyFromTypeName(String typeName) throws RemoteException {
  	SwingTestProgramManager swingTestProgramManager = SwingTestProgramManager.getInstance();
  	RemoteObjectInvocationHandler remoteObjectInvocationHandler = swingTestProgramManager.createTestProgramRemoteProxy(typeName);
  	return remoteObjectInvocationHandler;
  }
  
  public RemoteObjectExecuteCall executeRemoteProxyCall(RemoteObjectExecuteCall executableCall, RemoteObjectInvocationHandler invocationHandler) throws RemoteException {
  	SwingTestProgramManager swingTestProgramManager = SwingTestProgramManager.getInstance();
  	// A call is refused when the test program is down, so no work reaches a program that cannot
  	// run it.
  	if (!swingTestProgramManager.isTestProgramRunning()) {
  		throw new ServerRuntimeException("The test program isn't running.");
  	}
  	// The stored settings are passed as they are, with no copy or default.
  	return swingTestProgramManager.executeTestProgramRemoteProxyCall(executableCall, invocationHandler, getSwingTestSettings());
  }

  public boolean removeObject(GUID remoteObjectGUID) throws RemoteException {
  	throw new RemoteProxyException("Method not implemented.");
  }
  
	public SwingTestSettings getSwingTestSettings() {
		return swingTestSettings;
	}
	public void setSwingTestSettings(SwingTestSettings swingTestSettings) {
		this.swingTestSettings = swingTestSettings;
	}

}
