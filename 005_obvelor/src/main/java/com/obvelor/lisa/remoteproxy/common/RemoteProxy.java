package com.obvelor.lisa.remoteproxy.common;

/**
 * Marker for the generated remote proxy interfaces. A call parameter whose type extends this
 * interface accepts any value, which is handed over through a local object proxy.
 *
 * @see RemoteObjectInvocationHandler
 */
public interface RemoteProxy {
}
