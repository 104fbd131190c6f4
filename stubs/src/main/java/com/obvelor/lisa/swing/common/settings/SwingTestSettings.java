/*
 * Stand-in for the Swing test server's settings of a test program run (the server itself can't be
 * had here). The stand-in program manager runs the calls in this JVM and needs no setting.
 */
package com.obvelor.lisa.swing.common.settings;

import java.io.Serializable;

public class SwingTestSettings implements Serializable {

    private static final long serialVersionUID = 1L;
}
