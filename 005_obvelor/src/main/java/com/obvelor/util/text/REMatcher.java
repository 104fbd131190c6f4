/*
 * Replays precomputed regex matches one {start, end} pair at a time, ignoring the text and
 * direction it is given. It returns null once all matches are used or when there are none.
 * substitute always gives the fixed replacement.
 */
package com.obvelor.util.text;

import gnu.regexp.CharIndexed;
import gnu.regexp.REMatch;

public class REMatcher implements IMatcher {
    REMatch[] REmatches;
    String replace;
    /**
     * Starts at 0 and only grows, so each instance walks its matches once.
     */
    int count;

    public REMatcher(REMatch[] REmatches, final String find, final String replace) {
        this.REmatches = REmatches;
        this.replace = replace;
    }

    public int[] nextMatch(final CharIndexed text, boolean backward) {
        if (REmatches != null && count < REmatches.length) {
            int[] r = new int[2];
            r[0] = REmatches[count].getStartIndex();
            r[1] = REmatches[count].getEndIndex();
            count++;
            return r;
        }
        return null;
    }

    public String substitute(final String matchedText) throws Exception {
        return replace;
    }
}
