/*
 * Stand-in for the Swing test server's program manager, which starts the program under test and
 * relays remote object calls into it. Here the program under test is this JVM: the calls go to a
 * RemoteObjectManager on this machine, and each request and answer is copied through Java
 * serialization, as it would cross the wire.
 */
package com.obvelor.lisa.swing.server;

import com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectManager;
import com.obvelor.lisa.remoteproxy.common.RemoteProxyException;
import com.obvelor.lisa.swing.common.settings.SwingTestSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SwingTestProgramManager {

    private static SwingTestProgramManager instance;

    private final RemoteObjectManager remoteObjectManager = new RemoteObjectManager();

    public static synchronized SwingTestProgramManager getInstance() {
        if (instance == null) {
            instance = new SwingTestProgramManager();
        }
        return instance;
    }

    /**
     * The program under test is this JVM, so it runs as long as the caller does.
     */
    public boolean isTestProgramRunning() {
        return true;
    }

    public synchronized RemoteObjectInvocationHandler createTestProgramRemoteProxy(String typeName) {
        return (RemoteObjectInvocationHandler) overTheWire(remoteObjectManager.createRemoteProxyFromTypeName(typeName));
    }

    public synchronized RemoteObjectExecuteCall executeTestProgramRemoteProxyCall(RemoteObjectExecuteCall executableCall,
            RemoteObjectInvocationHandler invocationHandler, SwingTestSettings swingTestSettings) {
        RemoteObjectExecuteCall call = (RemoteObjectExecuteCall) overTheWire(executableCall);
        RemoteObjectInvocationHandler handler = (RemoteObjectInvocationHandler) overTheWire(invocationHandler);
        return (RemoteObjectExecuteCall) overTheWire(remoteObjectManager.executeRemoteProxyCall(call, handler));
    }

    private static Object overTheWire(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RemoteProxyException("Couldn't pass a value to the test program.", e);
        }
    }
}
