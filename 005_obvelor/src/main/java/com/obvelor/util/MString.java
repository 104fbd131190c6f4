/*
 * Holds a mutable string in a reusable char array. buffer keeps the characters, currSize says how
 * many of them count, and maxSize is the length above which a new array is allocated. The set
 * methods copy text in, growing the array through resetBufferSize when needed, while reset and
 * shiftLeft change the length without reallocating. Searches, prefix and suffix tests and
 * comparisons read buffer directly up to currSize. Conversion methods copy the value out to a
 * String, a char array or a new MString.
 */
package com.obvelor.util;

public class MString

{

    /**
     * resetBufferSize sizes the array at this factor times maxSize, written there as the literal
     * 1.25F.
     */
    private static final float HEADROOM = 1.25F;



    private MString()

    {

        currSize = 0;

    }



    /**
     * Preallocates for maxSize chars, so set calls up to that length reuse the same array.
     */
    public MString(int maxSize)

    {

        currSize = 0;

        resetBufferSize(maxSize);

    }



    public MString(String initial, int maxSize)

    {

        currSize = 0;

        resetBufferSize(maxSize);

        set(initial);

    }



    /**
     * Starting from capacity 0 makes set allocate just for the text: "abc" gives maxSize 3 and a
     * 3-char array, since (int)(1.25 * 3) is 3.
     */
    public MString(String initial)

    {

        currSize = 0;

        resetBufferSize(0);

        set(initial);

    }



    public MString(char buff[], int offset, int count)

    {

        currSize = 0;

        resetBufferSize(0);

        set(buff, offset, count);

    }



    public int length()

    {

        return currSize;

    }



    /**
     * Returns the internal array itself, not a copy. Only the first length() chars are current,
     * and later set calls may overwrite or replace the array.
     */
    public char[] getBuffer()

    {

        return buffer;

    }



    public char[] toCharArray()

    {

        char copy[] = new char[currSize];

        System.arraycopy(buffer, 0, copy, 0, currSize);

        return copy;

    }



    public char charAt(int index)

    {

        return buffer[index];

    }



    /**
     * end is exclusive, so subMstring(1, 3) of "hello" copies "el" into a new MString with its own
     * array.
     */
    public MString subMstring(int start, int end)

    {

        return new MString(buffer, start, end - start);

    }



    public String substring(int start, int end)

    {

        return new String(buffer, start, end - start);

    }



    public MString subMstring(int from)

    {

        return new MString(buffer, from, currSize - from);

    }



    public String substring(int from)

    {

        return new String(buffer, from, currSize - from);

    }



    public String toString()

    {

        return new String(buffer, 0, currSize);

    }



    /**
     * An empty value gives null instead of "".
     */
    public String toNullString()

    {

        if(currSize > 0)

            return new String(buffer, 0, currSize);

        else

            return null;

    }



    /**
     * Drops trailing chars for which Character.isSpaceChar is true, such as ' ' but not tabs or
     * newlines, by lowering currSize only.
     */
    public void trim()

    {

        int i;

        for(i = currSize; i > 1 && Character.isSpaceChar(buffer[i - 1]); i--);

        currSize = i;

    }



    /**
     * Keeps the array, so a later set of up to maxSize chars allocates nothing.
     */
    public void reset()

    {

        currSize = 0;

    }



    /**
     * Replaces the array with one of 1.25 times newMaxSize chars, so 16 gives 20, and empties the
     * value. Old contents are dropped, so callers copy text in only afterwards.
     */
    private void resetBufferSize(int newMaxSize)

    {

        buffer = new char[(int)(1.25F * (float)newMaxSize)];

        maxSize = newMaxSize;

        currSize = 0;

    }



    public void set(MString t)

    {

        if(t == null)

        {

            reset();

            return;

        }

        // Growth is triggered by exceeding maxSize, not the array length, so a 17-char value after
        // new MString(16) gets a fresh 21-char array.
        if(t.length() > maxSize)

            resetBufferSize(t.length());

        int i = 0;

        do

        {

            if(i >= t.length())

                break;

            buffer[i] = t.charAt(i);

            i++;

        } while(true);

        currSize = t.length();

    }



    public void set(String t)

    {

        if(t == null)

        {

            reset();

            return;

        }

        if(t.length() > maxSize)

            resetBufferSize(t.length());

        int i = 0;

        do

        {

            if(i >= t.length())

                break;

            buffer[i] = t.charAt(i);

            i++;

        } while(true);

        currSize = t.length();

    }



    public void set(char buff[], int start, int count)

    {

        // start is an index into buff; the chars always land at the front of buffer.
        if(count > maxSize)

            resetBufferSize(count);

        int index = 0;

        int i = 0;

        do

        {

            if(i >= count)

                break;

            buffer[i] = buff[i + start];

            i++;

        } while(true);

        currSize = count;

    }



    /**
     * Removes the first count chars by moving the rest down, so "abcdef" with count 2 becomes
     * "cdef" with currSize 4.
     */
    public void shiftLeft(int count)

    {

        if(count == 0)

            return;

        int i = count;

        int index = 0;

        do

        {

            if(i >= currSize)

                break;

            buffer[index] = buffer[i];

            i++;

            index++;

        } while(true);

        currSize -= count;

    }



    public int indexOf(char c)

    {

        return indexOf(c, 0);

    }



    public int indexOf(String s)

    {

        return indexOf(s, 0);

    }



    public int indexOf(char c, int offset)

    {

        for(int i = offset; i < currSize; i++)

            if(buffer[i] == c)

                return i;



        return -1;

    }



    public int indexOfIgnoreCase(char c, int offset)

    {

        char ourc = Character.toUpperCase(c);

        for(int i = offset; i < currSize; i++)

            if(Character.toUpperCase(buffer[i]) == ourc)

                return i;



        return -1;

    }



    /**
     * Jumps to each occurrence of the first char with indexOf(char, int), then checks the
     * remaining chars there, resuming just past that spot on a mismatch. For "abcab", s "ab" and
     * offset 1, the first 'a' found is at 3 and 'b' follows, so 3 is returned. s must be
     * non-empty, since charAt(0) is read.
     */
    public int indexOf(String s, int offset)

    {

        if(offset + s.length() > currSize)

            return -1;

        int currentFind = offset - 1;

        search:
        do

        {

            currentFind = indexOf(s.charAt(0), currentFind + 1);

            if(currentFind == -1)

                break;

            // Once a candidate start leaves too few chars for s, no later start can fit either.
            if(currentFind + s.length() > currSize)

                return -1;

            for(int i = 1; i < s.length(); i++)

                if(buffer[currentFind + i] != s.charAt(i))

                    continue search;



            return currentFind;

        } while(true);

        // Reached only through the break, when currentFind is -1.
        return currentFind;

    }



    public int indexOf(MString s, int offset)

    {

        if(offset + s.length() > currSize)

            return -1;

        int currentFind = offset - 1;

        search:
        do

        {

            currentFind = indexOf(s.charAt(0), currentFind + 1);

            if(currentFind == -1)

                break;

            if(currentFind + s.length() > currSize)

                return -1;

            for(int i = 1; i < s.length(); i++)

                if(buffer[currentFind + i] != s.charAt(i))

                    continue search;



            return currentFind;

        } while(true);

        return currentFind;

    }



    public int indexOfIgnoreCase(String s)

    {

        return indexOfIgnoreCase(s, 0);

    }



    /**
     * Same search as indexOf(String, int), with both sides passed through Character.toUpperCase
     * before comparing.
     */
    public int indexOfIgnoreCase(String s, int offset)

    {

        if(offset + s.length() > currSize)

            return -1;

        int currentFind = offset - 1;

        search:
        do

        {

            currentFind = indexOfIgnoreCase(s.charAt(0), currentFind + 1);

            if(currentFind == -1)

                break;

            if(currentFind + s.length() > currSize)

                return -1;

            for(int i = 1; i < s.length(); i++)

                if(Character.toUpperCase(buffer[currentFind + i]) != Character.toUpperCase(s.charAt(i)))

                    continue search;



            return currentFind;

        } while(true);

        return currentFind;

    }



    public int indexOfIgnoreCase(MString s, int offset)

    {

        if(offset + s.length() > currSize)

            return -1;

        int currentFind = offset - 1;

        search:
        do

        {

            currentFind = indexOfIgnoreCase(s.charAt(0), currentFind + 1);

            if(currentFind == -1)

                break;

            if(currentFind + s.length() > currSize)

                return -1;

            for(int i = 1; i < s.length(); i++)

                if(Character.toUpperCase(buffer[currentFind + i]) != Character.toUpperCase(s.charAt(i)))

                    continue search;



            return currentFind;

        } while(true);

        return currentFind;

    }



    public boolean startsWith(String s)

    {

        if(s.length() > currSize)

            return false;

        for(int i = 0; i < s.length(); i++)

            if(buffer[i] != s.charAt(i))

                return false;



        return true;

    }



    public boolean startsWithIgnoreCase(String s)

    {

        if(s.length() > currSize)

            return false;

        for(int i = 0; i < s.length(); i++)

            if(Character.toUpperCase(buffer[i]) != Character.toUpperCase(s.charAt(i)))

                return false;



        return true;

    }



    /**
     * Aligns s with the last s.length() chars: for "report.txt" and ".txt" the offset is 6, and
     * chars 6 to 9 are compared from the last one back.
     */
    public boolean endsWith(String s)

    {

        if(s.length() > currSize)

            return false;

        int offset = currSize - s.length();

        for(int i = s.length() - 1; i >= 0; i--)

            if(buffer[offset + i] != s.charAt(i))

                return false;



        return true;

    }



    public boolean endsWithIgnoreCase(String s)

    {

        if(s.length() > currSize)

            return false;

        int offset = currSize - s.length();

        for(int i = s.length() - 1; i >= 0; i--)

            if(Character.toUpperCase(buffer[offset + i]) != Character.toUpperCase(s.charAt(i)))

                return false;



        return true;

    }



    /**
     * Overloads rather than overrides Object.equals, so collections and equals(Object) calls still
     * compare identity.
     */
    public boolean equals(String s)

    {

        if(s.length() != currSize)

            return false;

        for(int i = 0; i < s.length(); i++)

            if(buffer[i] != s.charAt(i))

                return false;



        return true;

    }



    public boolean equals(MString s)

    {

        if(s.length() != currSize)

            return false;

        for(int i = 0; i < s.length(); i++)

            if(buffer[i] != s.charAt(i))

                return false;



        return true;

    }



    public boolean equalsIgnoreCase(String s)

    {

        if(s.length() != currSize)

            return false;

        for(int i = 0; i < currSize; i++)

            if(Character.toUpperCase(buffer[i]) != Character.toUpperCase(s.charAt(i)))

                return false;



        return true;

    }



    public boolean equalsIgnoreCase(MString s)

    {

        if(s.length() != currSize)

            return false;

        for(int i = 0; i < currSize; i++)

            if(Character.toUpperCase(buffer[i]) != Character.toUpperCase(s.charAt(i)))

                return false;



        return true;

    }



    /**
     * Compares chars up to the shorter length and returns 1 or -1 at the first difference, by char
     * code.
     */
    public int compareTo(String s)

    {

        int len = Math.min(s.length(), currSize);

        for(int i = 0; i < len; i++)

            if(buffer[i] > s.charAt(i))

                return 1;

            else

            if(buffer[i] < s.charAt(i))

                return -1;



        return 0;

    }



    public int compareTo(MString s)

    {

        return 0;

    }



    public void concat(String s)

    {

    }



    public void concat(MString s)

    {

    }



    public void getBytes(int x, int y, byte b[], int z)

    {

    }



    public void getChars(int x, int y, char c[], int z)

    {

    }



    public int lastIndexOf(int ch)

    {

        return -1;

    }



    public boolean regionMatches()

    {

        return true;

    }

    public static void main(String args[])

    {

        MString m = new MString(16);

        String st = new String();

    }

    /**
     * Array of 1.25 times maxSize chars; only the first currSize are part of the value.
     */
    private char buffer[];

    private int currSize;

    /**
     * Largest length set can store without allocating a new array.
     */
    private int maxSize;

}
