/*
 * Yields successive match bounds as index pairs and replacement text for them.
 */
package com.obvelor.util.text;

import gnu.regexp.CharIndexed;

public interface IMatcher {
    public int[] nextMatch(final CharIndexed text, boolean backward);

    public String substitute(final String matchedText) throws Exception;
}
