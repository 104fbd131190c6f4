package com.obvelor.lisa.xml.xmldiff.viewer;

import com.obvelor.lisa.xml.xmldiff.XMLDiffEngine;
import com.obvelor.lisa.xml.xmldiff.XMLDiffOptions;
import com.obvelor.lisa.xml.xmldiff.XMLDiffResult;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.diff.Difference;
import org.netbeans.modules.diff.builtin.provider.BuiltInDiffProvider;
import org.xml.sax.SAXException;

/**
 * <p>
 * The class implementing the XML diff functionality to the NB Diff view.
 * </p>
 */
public class XMLDiffProvider extends BuiltInDiffProvider {

    /**
     * Null means defaults; a default instance is created on the next diff, including after
     * setXMLDiffOptions(null).
     */
    private XMLDiffOptions xmlDiffOptions;

    @Override
    public Difference[] computeDiff(Reader r1, Reader r2) throws IOException {
        // Null readers fail at once, and the exception names the argument.
        if (r1 == null) {
            throw new NullPointerException("r1");
        }
        if (r2 == null) {
            throw new NullPointerException("r2");
        }
        if (xmlDiffOptions == null) {
            xmlDiffOptions = new XMLDiffOptions();
        }
        try {
            List<XMLDiffResult> differences = 
                XMLDiffEngine.computeDifferences(readFully(r1), readFully(r2), xmlDiffOptions);
            return createXMLDifferences(differences);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <p>
     * Convenience method for reading the contents of the specified
     * <code>Reader</code> into a <code>String</code>.
     * </p>
     * 
     * @param reader
     *            <code>Reader</code> to slurp.
     * @return <code>String</code> contents.
     * @throws IOException
     *             for anything untoward that might happen during reading.
     */
    private static String readFully(Reader reader) throws IOException {
        StringWriter stringWriter = new StringWriter();
        int c;
        // Reads one character at a time until end of stream. The reader is not closed here; its
        // caller still owns it.
        while (-1 != (c = reader.read())) {
            stringWriter.write((char) c);
        }
        return stringWriter.toString();
    }

    /**
     * <p>
     * Create an array of {@code XMLDifference} objects from the specified 
     * list of {@code XMLDiffResult} objects.
     * </p>
     * 
     * @param differences {@code XMLDiffResult} objects to transform.
     * @return An array of {@code XMLDifference} objects (can be 0-length).
     */
    private static Difference[] createXMLDifferences(List<XMLDiffResult> differences) {
        // One XMLDifference per result, in the same order. An empty result list gives a
        // zero-length array, never null.
        List<XMLDifference> xmlDifferences = new ArrayList<XMLDifference>();
        for (XMLDiffResult xmlDiffResult : differences) {
            xmlDifferences.add(XMLDifference.createXMLDifference(xmlDiffResult));
        }
        return xmlDifferences.toArray(new XMLDifference[xmlDifferences.size()]);
    }

    /**
     * <p>
     * Set the {@code XMLDiffOptions} to be used with the NetBeans Diff View.
     * </p>
     * 
     * @param xmlDiffOptions {@code XMLDiffOptions} to use with the viewer.
     */
    public void setXMLDiffOptions(XMLDiffOptions xmlDiffOptions) {
        this.xmlDiffOptions = xmlDiffOptions;
    }

}
