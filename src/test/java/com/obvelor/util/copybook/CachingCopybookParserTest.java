package com.obvelor.util.copybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.lisa.ext.copybook.scc.parser.ParserException;
import com.obvelor.util.ParameterList;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.definition.ItemDef;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.xstream.XStreamer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CachingCopybookParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String EBCDIC = "Cp037";

    private static Path resource(String name) throws Exception {
        return Paths.get(CachingCopybookParserTest.class.getResource(name).toURI());
    }

    private static String text(String name) throws Exception {
        return new String(Files.readAllBytes(resource(name)), StandardCharsets.ISO_8859_1);
    }

    /** One CUSTREC record: balance -123456.78 packed, 2 orders (+125.00, -9.91 zoned), a blank third. */
    private static byte[] customer(String encoding, String id) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((id + String.format("%-20s", "JOHN SMITH")).getBytes(encoding));
        out.write(new byte[] {0x01, 0x23, 0x45, 0x67, (byte) 0x8D});
        out.write("A".getBytes(encoding));
        out.write(new byte[] {0, 2});
        out.write("ORD00001001250{ORD00002000099J               20240115".getBytes(encoding));
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    /** C1: copybook file to XML, and to a definition with and without the cache. */
    @Test
    public void parsesCopybookToXmlAndDefinition() throws Exception {
        Path copybook = resource("CUSTREC.cpy");
        CachingCopybookParser uncached = new CachingCopybookParser(0, true);
        assertTrue(uncached.convertCopybookFileDefinitionToXml(copybook).contains("name=\"CUST-BALANCE\""));

        CopybookDef def = uncached.getCopybookDef(copybook);
        ItemDef root = def.getRootNode();
        assertEquals("CUSTOMER-REC", root.getAttribute(CachingCopybookParser.NAME_ATTR));
        assertEquals("87", root.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR));
        ItemDef balance = root.getChildren().get(2);
        assertEquals("27", balance.getAttribute(CachingCopybookParser.POSITION_ATTR));
        assertEquals("5", balance.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR));
        assertEquals("computational-3", balance.getAttribute(CachingCopybookParser.USAGE_ATTR));
        ItemDef orders = root.getChildren().get(5);
        assertEquals("3", orders.getAttribute(CachingCopybookParser.OCCURS_ATTR));
        assertEquals("15", orders.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR));
        assertEquals("80", root.getChildren().get(7).getAttribute(CachingCopybookParser.POSITION_ATTR));

        CachingCopybookParser cached = new CachingCopybookParser(60, true);
        assertSame(cached.getCopybookDef(copybook), cached.getCopybookDef(copybook));
        assertEquals("87", cached.getCopybookDef(copybook).getRootNode().getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR));
    }

    /** C1: a number just before a clause's period parses from a file too. */
    @Test
    public void parsesNumberBeforePeriodFromFile() throws Exception {
        File cpy = tmp.newFile("HIST.cpy");
        Files.write(cpy.toPath(), ("       01  HIST-REC.\n           05  CTR-VALUE    PIC 9(3) VALUE 0.\n"
            + "           05  HIST-AMOUNT  PIC 9(5) OCCURS 3.\n").getBytes(StandardCharsets.US_ASCII));
        ItemDef root = new CachingCopybookParser(0, true).getCopybookDef(cpy.toPath()).getRootNode();
        assertEquals("18", root.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR));
    }

    /** C2: an EBCDIC payload onto two copybooks, then by the mapping picked for an operation. */
    @Test
    public void mapsEbcdicPayloadAndPicksMappingForOperation() throws Exception {
        byte[] payload = concat("CUST0087".getBytes(EBCDIC), customer(EBCDIC, "123456"));
        JSONObject json = new JSONObject(CachingCopybookParser.mapPayloadWithCopybooks(payload,
            Arrays.asList(text("HEADER.cpy"), text("CUSTREC.cpy")), EBCDIC, 6, 72));
        assertEquals(95, json.getInt(CachingCopybookParser.TAG_PAYLOADLEN));
        assertEquals(95, json.getInt(CachingCopybookParser.TAG_MAPPEDLEN));
        assertFalse(json.has(CachingCopybookParser.TAG_EXTRADATA));
        String xml = json.getString(CachingCopybookParser.TAG_XML);
        for (String field : new String[] {"MSG-TYPE\" value=\"CUST", "MSG-LENGTH\" value=\"87", "CUST-ID\" value=\"123456",
            "CUST-NAME\" value=\"JOHN SMITH\"", "CUST-BALANCE\" value=\"-123456.78", "CUST-STATUS\" value=\"A",
            "ORDER-COUNT\" value=\"2", "ORDERS\" index=\"2\">", "ORDER-AMOUNT\" value=\"125.00", "ORDER-AMOUNT\" value=\"-9.91",
            "LAST-ORDER-DATE\" value=\"20240115", "LAST-ORDER-YEAR\" value=\"2024", "LAST-ORDER-MMDD\" value=\"115"}) {
            assertTrue(field + " in " + xml, xml.contains("name=\"" + field));
        }

        String mappings = text("mapping.xml");
        PayloadMapping mapping = CachingCopybookParser.matchTransaction(mappings, new String(payload, EBCDIC), "getCustomer",
            new ParameterList(), new ParameterList(), new ParameterList(), true);
        assertEquals("getCustomer", mapping.getOperation());
        String mapped = CachingCopybookParser.mapPayloadWithMappingFileEntry(payload, entry(mapping), copybooks(), EBCDIC, 6, 72);
        json = new JSONObject(mapped);
        assertEquals(95, json.getInt(CachingCopybookParser.TAG_MAPPEDLEN));
        xml = json.getString(CachingCopybookParser.TAG_XML);
        assertTrue(xml, xml.matches("(?s).*<section name=\"Header\">\\s*<copybook name=\"MSG-HEADER\">.*"
            + "<section name=\"Body\">\\s*<copybook name=\"CUSTOMER-REC\">.*CUST-BALANCE\" value=\"-123456.78.*"));
    }

    private static String entry(PayloadMapping mapping) {
        PayloadMappingDoc doc = new PayloadMappingDoc();
        doc.getPayloadMappings().add(mapping);
        return XStreamer.getInstance().toXML(doc);
    }

    private static Map<String, String> copybooks() throws Exception {
        Map<String, String> copybooks = new HashMap<>();
        copybooks.put("HEADER.cpy", text("HEADER.cpy"));
        copybooks.put("CUSTREC.cpy", text("CUSTREC.cpy"));
        return copybooks;
    }

    /** A mapping applies to its operation, direction and criteria only; an unbounded copybook repeats to the end. */
    @Test
    public void mappingCriteriaAndRepeatedCopybook() throws Exception {
        String mappings = text("mapping.xml");
        byte[] payload = concat("LIST0174".getBytes(StandardCharsets.US_ASCII), customer("US-ASCII", "000001"),
            customer("US-ASCII", "000002"));
        String text = new String(payload, StandardCharsets.US_ASCII);
        ParameterList none = new ParameterList();
        assertNull(CachingCopybookParser.matchTransaction(mappings, text, "listCustomers", new ParameterList("region=US"), none, none, true));
        assertNull(CachingCopybookParser.matchTransaction(mappings, text, "listCustomers", new ParameterList("region=EU"), none, none, false));
        assertNull(CachingCopybookParser.matchTransaction(mappings, text, "deleteCustomer", none, none, none, true));
        PayloadMapping mapping = CachingCopybookParser.matchTransaction(mappings, text, "listCustomers",
            new ParameterList("region=EU"), none, none, true);
        assertEquals("listCustomers", mapping.getOperation());

        JSONObject json = new JSONObject(CachingCopybookParser.mapPayloadWithMappingFileEntry(payload, entry(mapping),
            copybooks(), "US-ASCII", 6, 72));
        assertEquals(182, json.getInt(CachingCopybookParser.TAG_MAPPEDLEN));
        String xml = json.getString(CachingCopybookParser.TAG_XML);
        assertTrue(xml, xml.contains("CUST-ID\" value=\"1\"") && xml.contains("CUST-ID\" value=\"2\""));
        assertTrue(xml, xml.contains("ORDER-AMOUNT\" value=\"-9.91"));
    }

    /** Within a group, each record is mapped onto the copybook whose marker comes first in the rest of the payload. */
    @Test
    public void groupPicksCopybookByMarkerInRestOfPayload() throws Exception {
        String mapping = "<payload-mappings><payload-mapping operation=\"list\"><section name=\"Body\"><group>"
            + "<copybook-mapping file=\"HEADER.cpy\" match=\"LIST\" max-occurs=\"unbounded\"/>"
            + "<copybook-mapping file=\"CUSTREC.cpy\" match=\"SMITH\" max-occurs=\"unbounded\"/>"
            + "</group></section></payload-mapping></payload-mappings>";
        byte[] payload = concat("LIST0087".getBytes(StandardCharsets.US_ASCII), customer("US-ASCII", "000001"),
            "LIST0087".getBytes(StandardCharsets.US_ASCII), customer("US-ASCII", "000002"));
        String xml = new JSONObject(CachingCopybookParser.mapPayloadWithMappingFileEntry(payload, mapping, copybooks(),
            "US-ASCII", 6, 72)).getString(CachingCopybookParser.TAG_XML);
        assertTrue(xml, xml.contains("CUST-ID\" value=\"1\"") && xml.contains("CUST-ID\" value=\"2\""));
    }

    /**
     * A payload that ends where a copybook ends maps no further copybook, one that ends inside a copybook is mapped up to
     * its end (with and without a mapping); bytes left over come back as hex.
     */
    @Test
    public void mappedLengthStopsAtPayloadEnd() throws Exception {
        List<String> copybooks = Arrays.asList(text("HEADER.cpy"), text("HEADER.cpy"));
        JSONObject json = new JSONObject(CachingCopybookParser.mapPayloadWithCopybooks("CUST0087".getBytes(EBCDIC), copybooks, EBCDIC, 6, 72));
        assertEquals(8, json.getInt(CachingCopybookParser.TAG_MAPPEDLEN));
        json = new JSONObject(CachingCopybookParser.mapPayloadWithCopybooks("CUST0087CU".getBytes(EBCDIC), copybooks, EBCDIC, 6, 72));
        assertEquals(10, json.getInt(CachingCopybookParser.TAG_MAPPEDLEN));
        assertFalse(json.getString(CachingCopybookParser.TAG_XML).contains("&#x0;"));

        ParameterList none = new ParameterList();
        PayloadMapping mapping = CachingCopybookParser.matchTransaction(text("mapping.xml"), "CUST", "getCustomer", none, none, none, true);
        json = new JSONObject(CachingCopybookParser.mapPayloadWithMappingFileEntry("CUST0087123".getBytes(EBCDIC), entry(mapping),
            copybooks(), EBCDIC, 6, 72));
        assertEquals(11, json.getInt(CachingCopybookParser.TAG_MAPPEDLEN));

        json = new JSONObject(CachingCopybookParser.mapPayloadWithCopybooks("CUST0087ABC".getBytes(EBCDIC),
            copybooks.subList(0, 1), EBCDIC, 6, 72));
        assertEquals("C1C2C3", json.getString(CachingCopybookParser.TAG_EXTRADATA));
    }

    /** Copybook text the grammar refuses fails the text call, and the file call with the parse error message. */
    @Test
    public void refusesBadCopybook() throws Exception {
        try {
            CachingCopybookParser.convertCopybookTextToXml("       01  REC.\n           05  A  PIC X(4) UNKNOWN.\n", 6, 72);
            fail();
        } catch (ParserException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("UNKNOWN"));
        }
        File bad = tmp.newFile("BAD.cpy");
        Files.write(bad.toPath(), "       01  REC\n".getBytes(StandardCharsets.US_ASCII));
        try {
            new CachingCopybookParser(0, true).getCopybookDef(bad.toPath());
            fail();
        } catch (Exception e) {
            assertNotNull(e.getMessage());
            assertTrue(e.getMessage(), e.getMessage().contains(bad.toString()));
        }
    }
}
