package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class YouRLTest {

    @Test
    public void parsesResolvesAndPrints() {
        YouRL u = new YouRL("http://bob:p@ss@Example.com:8080/docs/a.html?x=1&y=two#top");
        assertEquals("http", u.getProtocol());
        assertEquals("bob", u.getUser());
        assertEquals("p@ss", u.getPassword());
        assertEquals("Example.com", u.getHost());
        assertEquals("8080", u.getPort());
        assertEquals("/docs/a.html", u.getPath());
        assertEquals("x=1&y=two", u.getQuery());
        assertEquals("top", u.getRef());
        assertEquals("two", u.getQueryParameterList().get("y"));
        assertEquals("http://bob:p@ss@Example.com:8080/docs/a.html?x=1&y=two#top", u.toString());

        YouRL v = (YouRL) u.clone();
        v.applyPartOrWholeURL("b.html?z=3");
        assertEquals("/docs/b.html?z=3", v.getFile());
        v.applyPartOrWholeURL("//other/c");
        assertEquals("http://other/c", v.toString());

        YouRL six = new YouRL("https://[::1]:8443/p");
        assertEquals("[::1]", six.getHost());
        assertEquals("8443", six.getPort());
    }

    @Test
    public void relativePartReplacesATopLevelFile() {
        YouRL u = new YouRL("http://host/index.html");
        u.applyPartOrWholeURL("next.html");
        assertEquals("http://host/next.html", u.toString());
    }

    @Test
    public void questionMarkInFragmentStaysInTheFragment() {
        YouRL u = new YouRL("http://h/docs/a.html#part?x");
        assertEquals("/docs/a.html", u.getPath());
        assertNull(u.getQuery());
        assertEquals("part?x", u.getRef());
    }

    @Test
    public void equalUrlsHashAlike() {
        YouRL a = new YouRL("HTTP://Host.com:80/x");
        YouRL b = new YouRL("http://host.com:80/x");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(new YouRL("http://host.com/x"), b);
        assertFalse(b.equals(new YouRL("http://host.com:81/x")));
    }

    @Test
    public void xmlKeepsThePasswordEncrypted() throws Exception {
        YouRL u = new YouRL("ftp://me:secret@files.example.com/pub/f.txt");
        StringWriter sw = new StringWriter();
        u.writeXML(new PrintWriter(sw, true));
        String xml = sw.toString();
        assertTrue(xml, xml.contains("<pass_enc>"));
        assertFalse(xml, xml.contains("secret"));
        YouRL back = YouRL.initialize(XMLUtils.openXMLDocFromStrBuffer(xml, false).getDocumentElement());
        assertEquals(u, back);
        assertEquals("secret", back.getPassword());
        // a plain password, as older files hold it, is read too
        back = YouRL.initialize(XMLUtils.openXMLDocFromStrBuffer("<url><proto>ftp</proto><host>h</host><pass>pw</pass></url>", false).getDocumentElement());
        assertEquals("pw", back.getPassword());
        assertNull(back.getPort());
    }

    @Test
    public void postBodiesDecodeInTheirCharset() {
        assertEquals("a b+c", HtmlUtils.decodeFromPOST("a+b%2Bc"));
        assertEquals("\u00e9t\u00e9", HtmlUtils.decodeFromPOST("%E9t%E9", "ISO-8859-1"));
        assertEquals("\u00e9t\u00e9", HtmlUtils.decodeFromPOST("%C3%A9t%C3%A9", null));
        assertEquals("a+b", HtmlUtils.encodeForPOST("a b"));
        ParameterList pl = new ParameterList("name=J%F6rg&city=K%F6ln", false, true, "ISO-8859-1");
        assertEquals("J\u00f6rg", pl.get("name"));
    }

    @Test
    public void urlsWithoutPathParametersDecodeAndEncode() {
        String decoded = HtmlUtils.encodeDecodeURLString("http://h/search?q=red%20shoes&page=2", HtmlUtils.DECODE);
        assertEquals("http://h/search?q=red shoes&page=2", decoded);
        assertEquals("http://h/search?q=red+shoes&page=2", HtmlUtils.encodeDecodeURLString(decoded, HtmlUtils.ENCODE));
    }
}
