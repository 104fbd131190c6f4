/* Stand-in (old NetBeans gsf framework): a range of offsets in a file's text. */
package org.netbeans.modules.gsf.api;

public final class OffsetRange {

    /** The empty range, for elements that have no place. */
    public static final OffsetRange NONE = new OffsetRange(0, 0);

    private final int start;
    private final int end;

    public OffsetRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
