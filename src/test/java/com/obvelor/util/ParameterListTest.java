/*
 * Checks ParameterList's parsing and writing in each form: URL-style argument strings, full and
 * simple XML, property files, and encrypted property files. It also checks the duplicate renaming
 * of UniqueKeysParameterList. Most checks are round trips that compare the list read back with the
 * one written.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.w3c.dom.Element;

public class ParameterListTest {

    private static Element parse(String xml) throws Exception {
        // Wraps the fragment in a params root so the simple per-key form, which has no root
        // element of its own, parses as one document.
        return XMLUtils.openXMLDocFromStrBuffer("<params>" + xml + "</params>", false).getDocumentElement();
    }

    @Test
    public void parsesAndWritesArgumentStrings() {
        // Four parameters result: b is decoded from %20, c keeps its second '=' as part of the
        // value, and flag, having no '=', is a single.
        ParameterList pl = new ParameterList("a=1&b=x%20y&flag&c=k=v", false, true);
        assertEquals(4, pl.size());
        assertEquals("x y", pl.get("b"));
        assertEquals("k=v", pl.get("c"));
        assertTrue(pl.getParameter("flag").isSingle());
        // kept as given, or decoded on the way out
        ParameterList raw = new ParameterList("a=1&b=x%20y+z&flag");
        assertEquals("a=1&b=x%20y+z&flag", raw.toEncodedArgumentString());
        assertEquals("a=1&b=x y z&flag", raw.toDecodedArgumentString());
    }

    @Test
    public void xmlRoundTripsWithNestedLists() throws Exception {
        ParameterList pl = new ParameterList("a=1&b=2");
        pl.addParameter(new Parameter("text", "line1\nline2 <&>"));
        pl.addParameter(new Parameter("nested", "n", new ParameterList("x=9")));
        // Written with an indent of 2, then parsed back, and equals compares the whole lists.
        ParameterList back = new ParameterList(parse(pl.writeXMLString(2)));
        assertEquals(pl, back);
        assertEquals("9", ((ParameterList) back.getParameter("nested").getType()).get("x"));

        // the simple form: one element per key, read back the same way
        StringWriter sw = new StringWriter();
        // An indent of 4 puts four spaces before each element.
        pl.writeSimpleUnsafeXML(new PrintWriter(sw, true), 4);
        assertTrue(sw.toString(), sw.toString().startsWith("    <a>1</a>"));
        // The line break and the characters <&> come back unchanged.
        assertEquals("line1\nline2 <&>", new ParameterList(parse(sw.toString())).get("text"));
    }

    @Test
    public void propertyFilesKeepTheirOrder() throws Exception {
        // The backslash in c:\dir has to survive the escaping of the property file.
        ParameterList pl = new ParameterList("zeta=1&alpha=c:\\dir&mid=3");
        StringWriter sw = new StringWriter();
        pl.writePropertyFile(new PrintWriter(sw));
        ParameterList back = new ParameterList();
        // Read as ISO-8859-1, the charset of property files.
        back.readPropertyStream(new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(pl, back);
        // zeta comes back first rather than alpha, so the written order is kept, not sorted.
        assertEquals("zeta", back.get(0).getKey());
        assertEquals("c:\\dir", back.get("alpha"));
    }

    @Test
    public void encryptedPropertiesAreStoredEncryptedAndReadBackPlain() throws Exception {
        ParameterList pl = new ParameterList("user=bob");
        Parameter pw = new Parameter("password", "s3cret");
        pw.setEncrypted(true);
        pl.addParameter(pw);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The encrypted parameter is stored under password_enc, and its plain value does not
        // appear in the output.
        pl.writeEncryptedPropsFile(bos);
        String stored = bos.toString("ISO-8859-1");
        assertTrue(stored.contains("password_enc="));
        assertFalse(stored.contains("s3cret"));
        File f = File.createTempFile("enc", ".properties");
        try {
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bos.toByteArray());
            }
            ParameterList back = new ParameterList();
            // Read from a file path: the value comes back decrypted and still marked encrypted,
            // and user stays first.
            back.readEncryptedPropertyFile(f.getPath());
            assertEquals("user", back.get(0).getKey());
            assertEquals("s3cret", back.get("password"));
            assertTrue(back.getParameter("password").isEncrypted());
        } finally {
            Files.delete(f.toPath());
        }
    }

    @Test
    public void uniqueKeysListRenamesDuplicates() {
        // The true flag keeps duplicates. Keys are compared ignoring case, so A=2 becomes A_1 and
        // the later a=4 becomes a_2, counted across both case variants.
        ParameterList dupes = new ParameterList("a=1&A=2&b=3&a=4", true);
        UniqueKeysParameterList u = new UniqueKeysParameterList(dupes);
        assertEquals("a=1&A_1=2&b=3&a_2=4", u.toArgumentString());
        // A later b clashes with b=3 and is stored as b_1.
        u.addParameter(new Parameter("b", "5"));
        assertEquals("5", u.get("b_1"));
    }
}
