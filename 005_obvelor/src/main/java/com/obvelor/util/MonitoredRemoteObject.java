package com.obvelor.util;

import java.rmi.Remote;

/**
 * A MonitoredObject that is also an RMI remote object.
 */
public interface MonitoredRemoteObject extends Remote, MonitoredObject {}
