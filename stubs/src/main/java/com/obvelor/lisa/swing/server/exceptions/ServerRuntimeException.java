package com.obvelor.lisa.swing.server.exceptions;

/**
 * Stand-in for the Swing test server's failure: the server could not do what it was asked.
 */
public class ServerRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 5207730196251318845L;

	public ServerRuntimeException(String message) {
		super(message);
	}
}
