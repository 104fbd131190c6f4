package com.obvelor.lisa.swing.server;

import com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectManager;
import com.obvelor.lisa.swing.common.settings.SwingTestSettings;

/**
 * Stand-in for the Swing test server, which launches another program and runs remote object
 * calls inside it. Here the program under test is this JVM: the calls run through one
 * {@link RemoteObjectManager}.
 */
public class SwingTestProgramManager {

	private static SwingTestProgramManager instance;

	private RemoteObjectManager manager = new RemoteObjectManager();

	public static synchronized SwingTestProgramManager getInstance() {
		if (instance == null)
			instance = new SwingTestProgramManager();
		return instance;
	}

	public RemoteObjectInvocationHandler createTestProgramRemoteProxy(String typeName) {
		return manager.createRemoteProxyFromTypeName(typeName);
	}

	/**
	 * This JVM is always running.
	 */
	public boolean isTestProgramRunning() {
		return true;
	}

	public RemoteObjectExecuteCall executeTestProgramRemoteProxyCall(RemoteObjectExecuteCall call,
			RemoteObjectInvocationHandler handler, SwingTestSettings settings) {
		return manager.executeRemoteProxyCall(call, handler);
	}
}
