package com.obvelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The string, stream, XML, cache, queue, pool, id, byte and table-model helpers.
 */
public class UtilHelpersTest {

    @Test
    public void stringsAndTheirBundle() throws Exception {
        assertEquals("Browse...", StrUtil.get("util.browsefs.b"));
        assertEquals("no.such.key", StrUtil.get("no.such.key"));
        assertTrue(StrUtil.isNotEmpty(" x") && !StrUtil.isNotEmpty(" \t"));
        assertArrayEquals(new String[] { "a", "b c" }, StrUtil.makeArrayFromCommas(" a , b c "));
        assertEquals("h\u00e9llo", StrUtil.decodeString(StrUtil.encodeString("h\u00e9llo")));
        assertEquals(Arrays.asList(1, 2), StrUtil.decodeStringToObject(StrUtil.serializeToEncodedString(new ArrayList<Integer>(Arrays.asList(1, 2)))));
        assertEquals("a-b-c", StrUtil.replaceString("a.b.c", ".", "-"));
    }

    @Test
    public void streamsFilesAndCsv() throws Exception {
        File f = File.createTempFile("helper", ".txt");
        try {
            StreamHelp.writeFileOfString(f.getPath(), "line \u00e9\n");
            assertEquals("line \u00e9\n", StreamHelp.readFileIntoString(f.getPath()));
            assertTrue(StreamHelp.checkFileStreamExists(f.toURI().toString()));
            assertFalse(StreamHelp.checkFileStreamExists(f.getPath() + ".none"));
        } finally {
            f.delete();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ParameterList pl = new ParameterList("k=v w&flag");
        StreamHelp.writeCSVOfTableModel(bos, new ParametersTableModel(pl));
        assertEquals("Key,Value\nk,\"v w\"\nflag,<<null>>\n", bos.toString("UTF-8").replace("\r", ""));
    }

    @Test
    public void xmlTextEncodingAndTables() throws Exception {
        String raw = "a<b & \"c\"\n\u00e9";
        assertEquals(raw, XMLUtils.decodeString(XMLUtils.encodeString(raw)));
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.print("<doc>");
        XMLUtils.streamTagAndChild(pw, "bin", "\u0001ctl");
        XMLUtils.streamTagAndEncryptedChild(pw, "pw_enc", "pw", "secret");
        new XMLTableModel(Arrays.asList("name", "size"), new ArrayList<Object>(Arrays.asList(
                new ArrayList<Object>(Arrays.asList("a", "1")), new ArrayList<Object>(Arrays.asList("b", null))))).writeTable(pw);
        pw.print("</doc>");
        pw.flush();
        Element doc = XMLUtils.openXMLDocFromStrBuffer(sw.toString(), false).getDocumentElement();
        assertEquals("\u0001ctl", XMLUtils.findChildGetItsText(doc, "bin"));
        assertEquals("secret", XMLUtils.findEncryptedChildGetItsText(doc, "pw_enc", "pw"));
        assertFalse(sw.toString().contains("secret"));
        XMLTableModel t = new XMLTableModel((Element) XMLTableModel.getListOfChildTables(doc).get(0));
        assertEquals(2, t.getRowCount());
        assertEquals("size", t.getColumnName(1));
        assertNull(t.getValueAt(1, 1));
    }

    @Test
    public void cacheQueueAndPool() throws Exception {
        Cache c = new Cache("test", 2, 1);
        c.putObject("a", "A");
        assertEquals("A", c.getObject("a"));
        assertNull(c.getObject("b"));
        assertTrue(c.toString(), c.toString().endsWith("HitRate=50.0%"));
        Thread.sleep(1100);
        c.putObject("b", "B");
        c.putObject("c", "C"); // over the size: idle items are dropped
        long end = System.currentTimeMillis() + 5000;
        while (c.containsKey("a") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertFalse(c.containsKey("a"));
        assertEquals("C", c.getObject("c"));

        FIFOQueue q = new FIFOQueue();
        q.push("1");
        q.pushX("2");
        q.pushX("1");
        assertEquals(2, q.size());
        assertEquals("1", q.pop());
        assertEquals("2", q.peek());

        final List<Object> reset = new ArrayList<Object>();
        ObjectPool pool = new ObjectPool(new ObjectPoolFactory() {
            int n;

            public Object makePooledObject() {
                return new StringBuilder("#" + n++);
            }

            public void resetForReuse(Object o) {
                ((StringBuilder) o).setLength(0);
                reset.add(o);
            }
        }, 1);
        Object first = pool.checkOut();
        Object second = pool.checkOut(); // the empty pool grows
        assertEquals("#1", second.toString());
        pool.checkIn(first);
        assertEquals(1, pool.availableCount());
        assertSame(first, pool.checkOut());
        assertEquals("", first.toString());
        assertEquals(1, reset.size());
    }

    @Test
    public void idsBytesAndRandomNumbers() throws Exception {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < 50; i++)
            ids.add(new GUID().toString());
        assertEquals(50, ids.size());
        GUID g = new GUID();
        assertEquals(g, new GUID(g.getData().clone()));
        assertNotEquals(g, new GUID());

        byte[] b = new byte[8];
        Memory.longToBytes(0x0102030405060708L, b, 0);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, b);
        assertEquals(0x0102030405060708L, Memory.bytesToLong(b, 0));
        Memory.doubleToBytes(-2.5, b, 0);
        assertEquals(-2.5, Memory.bytesToDouble(b, 0), 0);
        Memory.intToBytes(-2, b, 4);
        assertEquals(-2, Memory.bytesToInt(b, 4));
        assertArrayEquals(new byte[] { -1, -2 }, Memory.memmem(b, 6, 2));

        String[] nums = new RandNumGenerator(7).getRandomSafeNumsStr(10, 10);
        assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")), new HashSet<String>(Arrays.asList(nums)));
        try {
            new RandNumGenerator(7).getRandomSafeNumsStr(3, 4);
            fail();
        } catch (RandNumGeneratorException expected) {
        }
    }

    @Test
    public void parameterTableEditsItsList() {
        ParameterList pl = new ParameterList("a=1");
        ParametersTableModel m = new ParametersTableModel(pl, true, true);
        m.setUrlEncodeDecode(true);
        m.setValueAt("x y", 0, m.getValueColId());
        assertEquals("x+y", pl.get("a"));
        assertEquals("x y", m.getValueAt(0, 2));
        m.setValueAt(ParametersTableModel.singleValueString, 0, 2);
        assertTrue(pl.getParameter("a").isSingle());
        m.addRow();
        m.addRow();
        assertEquals("[a, Key, Key1]", Arrays.toString(pl.getKeyArray()));
        m.moveRowUp(2);
        assertEquals("Key1", m.getValueAt(1, 0));
        m.delRow(0);
        assertEquals(2, m.getRowCount());
    }

    @Test
    public void parameterTableNumbersNewKeysFromItsDefault() {
        ParameterList pl = new ParameterList("a=1");
        ParametersTableModel m = new ParametersTableModel(pl);
        m.setNewKeyValueDefaults("Item", "v");
        m.addRow();
        m.addRow();
        assertEquals("[a, Item, Item1]", Arrays.toString(pl.getKeyArray()));
    }

    @Test
    public void xmlEncodingKeepsCharactersBeyondTheBasicPlane() throws Exception {
        String raw = "a\uD83D\uDE00b";
        Element doc = XMLUtils.openXMLDocFromStrBuffer("<t>" + XMLUtils.encodeString(raw) + "</t>", false).getDocumentElement();
        assertEquals(raw, doc.getTextContent());
    }

    @Test
    public void csvDoublesQuotesInsideValues() throws Exception {
        ParameterList pl = new ParameterList();
        pl.addParameter(new Parameter("k", "6\" pipe"));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StreamHelp.writeCSVOfTableModel(bos, new ParametersTableModel(pl));
        assertEquals("Key,Value\nk,\"6\"\" pipe\"\n", bos.toString("UTF-8").replace("\r", ""));
    }

    @Test
    public void equalIdsHashAlikeAndPrintAtFullLength() {
        GUID g = new GUID();
        assertTrue(new HashSet<GUID>(Arrays.asList(g)).contains(new GUID(g.getData().clone())));
        assertEquals("00000000000000000000000000000001", new GUID(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 }).toString());
    }

    @Test
    public void anEmptyFileExists() throws Exception {
        File f = File.createTempFile("empty", ".txt");
        try {
            assertTrue(StreamHelp.checkFileStreamExists(f.getPath()));
        } finally {
            f.delete();
        }
    }

    /** A table view follows a removed column and a new table read into its model. */
    @Test
    public void tableViewFollowsRemovedColumnsAndNewTables() throws Exception {
        XMLTableModel t = new XMLTableModel(new ArrayList<Object>(Arrays.asList("a", "b")), new ArrayList<Object>(Arrays.asList(
                new ArrayList<Object>(Arrays.asList("1", "2")), new ArrayList<Object>(Arrays.asList("3", "4")))));
        JTable view = new JTable(t);
        t.removeColumn(0);
        assertEquals(1, view.getColumnCount());
        t.readTable(XMLUtils.openXMLDocFromStrBuffer("<table><col>x</col><tr><td>5</td></tr></table>", false).getDocumentElement());
        assertEquals("x", view.getColumnName(0));
    }

    /** A file URL with an escaped space opens its file. */
    @Test
    public void fileUrlWithEscapedSpaceOpens() throws Exception {
        File f = File.createTempFile("with space", ".txt");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write('x');
        }
        try (InputStream in = StreamHelp.fileOpener(f.toURI().toString())) {
            assertEquals('x', in.read());
        } finally {
            f.delete();
        }
    }
}
