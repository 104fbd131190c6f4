package com.obvelor.util;

/**
 * Helpers for binary data.
 */
public class BinaryUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * @param bytes the data
     * @return two upper-case hex digits for each byte
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
