/*
 * Stand-in for the Swing test server's unchecked failure (the server itself can't be had here).
 */
package com.obvelor.lisa.swing.server.exceptions;

public class ServerRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServerRuntimeException(String message) {
        super(message);
    }
}
