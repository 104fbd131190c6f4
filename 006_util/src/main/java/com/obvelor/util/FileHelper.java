package com.obvelor.util;

/**
 * File name helpers.
 */
public class FileHelper {

    /**
     * @return the path without its trailing / or \ characters; a root ("/") is kept as it is
     */
    public static String removeTrailingFileSeparator(String path) {
        if (path == null)
            return null;
        int end = path.length();
        while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\'))
            end--;
        return path.substring(0, end);
    }
}
