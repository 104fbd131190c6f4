package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XMLObjectSerializationTest {

    @Test
    public void urlSafeIdsAreStableAndUseOnlySafeCharacters() {
        String id = URLSafeBase64.makeId("com/example/Resource name.xml");
        assertEquals(id, URLSafeBase64.makeId("com/example/Resource name.xml"));
        assertNotEquals(id, URLSafeBase64.makeId("com/example/Resource name2.xml"));
        assertTrue(id, id.matches("[a-zA-Z0-9_-]+"));
        assertEquals("", URLSafeBase64.makeId(null));
    }

    @Test
    public void objectsRoundTripThroughXml() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("url", new YouRL("http://host:8080/a?b=c"));
        m.put("params", new ParameterList("x=1&y=2"));
        List<Object> l = new ArrayList<Object>();
        l.add(m);
        l.add(new File("/tmp"));
        l.add(new Thread());
        String xml = XMLObjectSerialization.safeObjectToXML(l);
        assertTrue(xml, xml.contains("<host>host</host>"));
        List<?> back = (List<?>) XMLObjectSerialization.xmlToObject(xml);
        assertEquals(m, back.get(0));
        // dangerous types are written empty and come back as null
        assertNull(back.get(1));
        assertNull(back.get(2));
        assertNull(XMLObjectSerialization.xmlToObject(" "));
        assertFalse(xml.contains("/tmp"));
    }
}
