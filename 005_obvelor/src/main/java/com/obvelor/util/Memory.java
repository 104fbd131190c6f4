/*
 * Static helpers for byte arrays: an equality test, a copy between arrays, slicing into a new
 * array, and big-endian conversion of long, int, short, double and float to and from bytes at an
 * offset. The long and int converters take their shift amounts from shiftab. double and float go
 * through their raw IEEE bit patterns using the long and int versions.
 */
package com.obvelor.util;

public class Memory
{
    /**
     * Returns true only when both arrays have the same length and every byte matches; it gives no
     * ordering.
     */
    public static final boolean memcmp(byte ma[], byte mb[])
    {
        if(ma.length != mb.length)
            return false;
        for(int i = 0; i < ma.length; i++)
            if(ma[i] != mb[i])
                return false;

        return true;
    }

    /**
     * Copies amnt bytes from mb starting at bi into ma starting at ai; with amnt 0 or less nothing
     * is copied.
     */
    public static final void memset(byte ma[], byte mb[], int ai, int bi, int amnt)
            throws IllegalArgumentException
    {
        if(ma == null || mb == null)
            throw new IllegalArgumentException();
        while(--amnt >= 0)
            ma[ai++] = mb[bi++];
    }

    /**
     * Returns a new array of amnt bytes copied from src[start]; start 2 and amnt 3 on a 5-byte
     * array gives its last three bytes, while start 3 is rejected.
     */
    public static final byte[] memmem(byte src[], int start, int amnt)
            throws IllegalArgumentException
    {
        if(src == null)
            throw new IllegalArgumentException();
        if(start + amnt > src.length)
            throw new IllegalArgumentException();
        byte ma[] = new byte[amnt];
        for(int i = 0; i < amnt; i++)
            ma[i] = src[i + start];

        return ma;
    }

    public static void longToBytes(long i, byte ba[], int offset)
            throws IllegalArgumentException
    {
        if(ba == null)
            throw new IllegalArgumentException();
        // j 0 uses shift 56, so the most significant byte goes first: 0x0102030405060708L is
        // stored as 01 02 03 04 05 06 07 08.
        for(int j = 0; j < 8; j++)
            ba[offset + j] = (byte)(int)(i >>> shiftab[7 - j] & 255L);

    }

    public static long bytesToLong(byte ba[], int offset)
            throws IllegalArgumentException
    {
        if(ba == null)
            throw new IllegalArgumentException();
        long i = 0L;
        // ba[offset+7] lands in the lowest byte. The mask removes the sign extension that casting
        // a negative byte to long brings, so a byte 0xFF adds 0xFF rather than all ones.
        for(int j = 0; j < 8; j++)
            i |= (long)ba[offset + 7 - j] << shiftab[j] & (255L << shiftab[j]);

        return i;
    }

    public static void doubleToBytes(double d, byte ba[], int offset)
            throws IllegalArgumentException
    {
        longToBytes(Double.doubleToLongBits(d), ba, offset);
    }

    public static double bytesToDouble(byte ba[], int offset)
            throws IllegalArgumentException
    {
        return Double.longBitsToDouble(bytesToLong(ba, offset));
    }

    public static void intToBytes(int i, byte ba[], int offset)
            throws IllegalArgumentException
    {
        if(ba == null)
            throw new IllegalArgumentException();
        for(int j = 0; j < 4; j++)
            ba[offset + j] = (byte)(i >>> shiftab[3 - j] & 255);

    }

    public static int bytesToInt(byte ba[], int offset)
            throws IllegalArgumentException
    {
        if(ba == null)
            throw new IllegalArgumentException();
        int i = 0;
        // Same scheme as bytesToLong over four bytes, with an int mask for each position.
        for(int j = 0; j < 4; j++)
            i |= ba[offset + 3 - j] << shiftab[j] & (255 << shiftab[j]);

        return i;
    }

    public static void floatToBytes(float d, byte ba[], int offset)
            throws IllegalArgumentException
    {
        intToBytes(Float.floatToIntBits(d), ba, offset);
    }

    public static float bytesToFloat(byte ba[], int offset)
            throws IllegalArgumentException
    {
        return Float.intBitsToFloat(bytesToInt(ba, offset));
    }

    public static void shortToBytes(short s, byte ba[], int offset)
            throws IllegalArgumentException
    {
        // s is widened to int with its sign, and after >>> 8 the mask keeps only the high byte, so
        // -2 (0xFFFE) is stored as FF FE.
        ba[offset] = (byte)(s >>> 8 & 255);
        ba[offset + 1] = (byte)(s & 255);
    }

    public static short bytesToShort(byte ba[], int offset)
            throws IllegalArgumentException
    {
        // Masking with 0xFF00 and 0xFF keeps each byte's sign bits from spreading, so FF FE reads
        // back as -2.
        short s = (short)(ba[offset] << 8 & 65280);
        s |= ba[offset + 1] & 255;
        return s;
    }

    /**
     * Shift amounts for byte positions 0 to 7, least significant first.
     */
    static byte shiftab[] = {
            0, 8, 16, 24, 32, 40, 48, 56
    };

}
