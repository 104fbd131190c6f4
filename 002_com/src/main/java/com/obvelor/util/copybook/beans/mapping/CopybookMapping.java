package com.obvelor.util.copybook.beans.mapping;

/**
 * One copybook of a group: its file, the text that marks it in the payload (none: always applies) and how many
 * times it may be mapped (max-occurs, default 1, <code>unbounded</code> for no limit).
 */
public class CopybookMapping {

    private String file;
    private String match;
    private String maxOccurs;
    /** How many times it was mapped so far. */
    private transient int used;

    public String getFile() {
        return file;
    }

    public String getMatch() {
        return match;
    }

    /** @return the most times it may be mapped, -1 for no limit */
    public int getMaxOccurs() {
        if (maxOccurs == null) {
            return 1;
        }
        return "unbounded".equals(maxOccurs) ? -1 : Integer.parseInt(maxOccurs);
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
