/*
 * Stand-in for the simulator of the distributed test engine (a server that runs tests for other
 * machines): here only its name is asked for. SimulatorServer is the one on this machine.
 */
package com.obvelor.lisa.coordinator;

import java.rmi.RemoteException;

/**
 * A simulator that runs tests.
 */
public interface Simulator {

    String getName() throws RemoteException;
}
