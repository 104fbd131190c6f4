package com.obvelor.util;

/**
 * Both methods ignore their input, including null.
 */
public class HttpHelpers
{
    // Always returns an empty string.
    public static String encodeString(String input)
    {
        return "";
    }

    // Always returns an empty string.
    public static String decodeString(String input)
    {
        return "";
    }
} //end HttpHelpers
