package com.obvelor.lisa.xml.xmldiff.viewer;

import com.obvelor.lisa.xml.xmldiff.XMLDiffResult;

import org.netbeans.api.diff.Difference;

/**
 * <p>
 * A difference of the XML diff, in the form the NetBeans diff view shows.
 * </p>
 */
public class XMLDifference extends Difference {

    private static final long serialVersionUID = 1L;

    private XMLDifference(int type, int firstStart, int firstEnd, int secondStart, int secondEnd,
                          String firstText, String secondText) {
        super(type, firstStart, firstEnd, secondStart, secondEnd, firstText, secondText);
    }

    /**
     * @param xmlDiffResult A difference found by the XML diff engine.
     * @return The same difference for the diff view: its lines and texts on both sides.
     */
    public static XMLDifference createXMLDifference(XMLDiffResult xmlDiffResult) {
        int type;
        switch (xmlDiffResult.getType()) {
            case ADD:
                type = ADD;
                break;
            case DELETE:
                type = DELETE;
                break;
            default:
                type = CHANGE;
        }
        return new XMLDifference(type, xmlDiffResult.getFirstStart(), xmlDiffResult.getFirstEnd(),
            xmlDiffResult.getSecondStart(), xmlDiffResult.getSecondEnd(),
            xmlDiffResult.getFirstText(), xmlDiffResult.getSecondText());
    }
}
