/*
 * Checks that a filter reads its document from the state value named by its key and falls back to
 * the last response when that value is empty.
 */
package com.obvelor.lisa.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;

public class FilterBaseImplTest {

    /**
     * DocFilter only records the document that the base class produces in the pre-filter step,
     * returning false from both hooks.
     */
    static class DocFilter extends FilterBaseImpl {
        Document doc;

        public boolean subPreFilter(TestExec ts) throws TestRunException {
            doc = getLastResponseAsDocument(ts);
            return false;
        }

        public boolean subPostFilter(TestExec ts) {
            return false;
        }
    }

    @Test
    public void emptyValueToFilterFallsBackToTheLastResponse() throws Exception {
        TestExec ts = TestExec.makeSimpleTestExec();
        ts.setLastResponse("<?xml version=\"1.0\"?><order id=\"7\"/>");
        ts.setStateValue("empty", "");
        DocFilter f = new DocFilter();
        // The named value is an empty string, so the document is parsed from the last response and
        // has id 7.
        f.setValueToFilterPropKey("empty");
        f.preFilter(ts);
        assertEquals("7", f.doc.getDocumentElement().getAttribute("id"));

        ts.setStateValue("other", "<?xml version=\"1.0\"?><item/>");
        // A non-empty named value is used in place of the last response, even though that response
        // is unchanged.
        f.setValueToFilterPropKey("other");
        f.preFilter(ts);
        assertEquals("item", f.doc.getDocumentElement().getNodeName());
    }
}
