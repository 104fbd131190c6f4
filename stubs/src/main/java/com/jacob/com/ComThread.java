package com.jacob.com;

/**
 * Stand-in for JACOB's ComThread, which enters and leaves a COM apartment on the calling thread.
 * The stand-in servers are plain Java objects, so there is no apartment to enter or leave.
 */
public class ComThread {

    public static void InitSTA() {
    }

    public static void Release() {
    }
}
