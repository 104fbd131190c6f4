package com.obvelor.lisa.swing.common.settings;

/**
 * Stand-in for the settings of a program run by the Swing test server. The stand-in server runs
 * everything in this JVM, so there is nothing to set.
 */
public class SwingTestSettings {
}
