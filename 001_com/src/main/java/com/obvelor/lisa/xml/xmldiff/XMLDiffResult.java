package com.obvelor.lisa.xml.xmldiff;

/**
 * One difference between two XML documents, as the lines of each document that hold it. Lines
 * count from 1. A side that has no lines in the difference gives, as its start, the line after
 * which the other side's lines belong (0 for the top) and, as its end, 0.
 */
public class XMLDiffResult {

    /** What the second document did with the first document's lines. */
    public enum Type { ADD, DELETE, CHANGE }

    private final Type type;
    private final int firstStart;
    private final int firstEnd;
    private final int secondStart;
    private final int secondEnd;
    private final String firstText;
    private final String secondText;

    public XMLDiffResult(Type type, int firstStart, int firstEnd, int secondStart, int secondEnd,
                         String firstText, String secondText) {
        this.type = type;
        this.firstStart = firstStart;
        this.firstEnd = firstEnd;
        this.secondStart = secondStart;
        this.secondEnd = secondEnd;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public Type getType() {
        return type;
    }

    public int getFirstStart() {
        return firstStart;
    }

    public int getFirstEnd() {
        return firstEnd;
    }

    public int getSecondStart() {
        return secondStart;
    }

    public int getSecondEnd() {
        return secondEnd;
    }

    /** The first document's lines of this difference, each ending in a new line (null if none). */
    public String getFirstText() {
        return firstText;
    }

    /** The second document's lines of this difference, each ending in a new line (null if none). */
    public String getSecondText() {
        return secondText;
    }
}
