/*
 * Checks that a parsed XML document's type is told from its root element, that a type mismatch
 * yields a readable message, and that icons and formatted strings load from the resources.
 */
package com.obvelor.lisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.resources.ResourceLoader;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.XMLUtils;

import java.io.InputStream;

import org.junit.Test;
import org.w3c.dom.Document;

public class DocTypesTest {

    @Test
    public void detectsDocumentTypes() throws Exception {
        // Only the root element matters here: an empty TestAudit element is already a valid audit
        // document and not a test case.
        Document audit = XMLUtils.openXMLDocFromStrBuffer("<TestAudit/>", false);
        assertEquals(DocTypes.AUDITDOCTYPE, DocTypes.getDocumentType(audit));
        assertTrue(DocTypes.isValidAuditDoc(audit));
        assertFalse(DocTypes.isValidTestCaseDoc(audit));
        assertEquals("This is not a Run.  It is an Audit document.", DocTypes.getWrongTypeMsg(audit, DocTypes.RUNDOCTYPE));
        // A root element with no known type yields UNKNOWN_TYPE_NAME rather than an exception.
        assertEquals(DocTypes.UNKNOWN_TYPE_NAME, DocTypes.getDocumentType(XMLUtils.openXMLDocFromStrBuffer("<Other/>", false)));
    }

    @Test
    public void loadsImagesAndStrings() throws Exception {
        InputStream is = ResourceLoader.getImageInputStream(Strings.get("icon.play", "doc.gif"));
        // The stream is closed once it is known to be non-null, so no resource handle stays open.
        assertNotNull(is);
        is.close();
        assertNotNull(ResourceLoader.loadImageIcon("doc.gif"));
        // The array arguments fill the message's placeholders in order: "2.0" as the version asked
        // for and "1.0" as the licensed one.
        assertEquals("The license is not valid for version 2.0; it covers version(s) 1.0.",
                Strings.get("lisa.lic.nolicforversion", new Object[] { "2.0", "1.0" }));
        // An unknown key comes back as the key itself, not as null.
        assertEquals("missing.key", Strings.get("missing.key"));
    }
}
