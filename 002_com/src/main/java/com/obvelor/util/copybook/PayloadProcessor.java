package com.obvelor.util.copybook;

import com.obvelor.util.copybook.beans.mapping.CopybookMapping;

import java.util.List;

/**
 * Chooses the copybooks of a payload mapping.
 */
public class PayloadProcessor {

    /**
     * Finds, among the copybooks of a group that may still be mapped (fewer uses than their max-occurs), the one
     * whose match text comes first in the payload; a copybook without match text counts as matching at the start.
     * The one found is counted as used.
     *
     * @param copybooks the group
     * @param payload the payload as text
     * @return the copybook to map next, or null when none applies
     */
    public static CopybookMapping findEarliestCopybook(List<CopybookMapping> copybooks, String payload) {
        CopybookMapping earliest = null;
        int earliestAt = Integer.MAX_VALUE;
        for (CopybookMapping copybook : copybooks) {
            if (copybook.getMaxOccurs() >= 0 && copybook.getUsed() >= copybook.getMaxOccurs()) {
                continue;
            }
            int at = copybook.getMatch() == null ? 0 : payload.indexOf(copybook.getMatch());
            if (at >= 0 && at < earliestAt) {
                earliest = copybook;
                earliestAt = at;
            }
        }
        if (earliest != null) {
            earliest.setUsed(earliest.getUsed() + 1);
        }
        return earliest;
    }
}
