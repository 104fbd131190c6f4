package com.obvelor.lisa.remoteproxy.common;

/**
 * Unchecked failure of a remote object operation: proxy generation, lookup or a remote call.
 */
public class RemoteProxyException extends RuntimeException {

	private static final long serialVersionUID = 3319874220158631270L;

	public RemoteProxyException(String message) {
		super(message);
	}

	public RemoteProxyException(String message, Throwable cause) {
		super(message, cause);
	}

	public RemoteProxyException(Throwable cause) {
		super(cause);
	}
}
