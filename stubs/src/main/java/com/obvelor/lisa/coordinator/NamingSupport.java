/*
 * Stand-in for the naming service of the distributed test engine, which finds simulators and test
 * registries on other machines. This one answers every name with a server on this machine.
 */
package com.obvelor.lisa.coordinator;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks up servers by name.
 */
public class NamingSupport {

    private static Map servers = new HashMap();

    /**
     * @return the simulator server of that name (one per name)
     */
    public static synchronized Object lookupRMIServerObj(String name) throws RemoteException {
        Object s = servers.get(name);
        if (s == null) {
            s = new SimulatorServer(name);
            servers.put(name, s);
        }
        return s;
    }

    public static TestRegistry lookupTestRegistry(String name) throws RemoteException {
        return new TestRegistry();
    }
}
