package com.obvelor.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Set of useful functions for dealing with things in XML.
 */
public class XMLUtils {
    private static Category cat = Category.getInstance("com.obvelor.util.XMLUtils");

    /**
     * Prevent instantiation.
     */
    private XMLUtils() {}

    /**
     * An convenience method that just translates XML into a Properties object. This is useful for reading state files or
     * config files. First set up a DTD or Schema with arbitrary tags like:
     * 
     * <Value key="asd" value="123"/> <!ELEMENT Value (#PCDATA)> <!ATTLIST Value key CDATA #REQUIRED value CDATA
     * #REQUIRED>
     * 
     * @param fname full file name of file to read
     * @param tagName name of tags to look for
     * @param keyName name of attribute to place in Key part of Propeties
     * @param valName name of attribute to place in Value part of Propeties
     * @return the declared Properties or null if there was a problem with the filename please note that this works with
     * attributes but not with children nodes.
     */
    public static Properties translateXMLtoProps(String fname, String tagName, String keyName, String valName) {
        try {
            if (fname == null) {
                return null;
            }

            Document doc = openXMLDoc(StreamHelp.fileOpener(fname));
            Element root = doc.getDocumentElement();

            Hashtable ht = putElementsInTable(root, tagName, keyName, valName);
            Properties props = new Properties();
            props.putAll(ht);
            return props;
        } catch (Exception ex) {
            cat.error("Exception in translateXMLToProps(): ", ex);
            return null;
        }
    }

    /**
     * dump out an XML doc using an XML parser.
     * 
     * @param o PrintWriter to use for output
     * @param fn full file name of file to read
     */
    public static void dumpXML(PrintWriter o, String fn) {
        try {
            Element el = openXMLDoc(StreamHelp.fileOpener(fn)).getDocumentElement();
            printElement(o, el);
            o.println("End document");
        } catch (Exception ex) {
            // it better be an xml file
            ex.printStackTrace();
        }
    }

    /**
     * Internal function to print out an Element to a stream.
     * 
     * @param o output stream
     * @param el XML Element to print
     */
    public static void printElement(PrintWriter o, Element el) {
        String en = el.getTagName();
        o.println("Start element: " + en);
        // print attributes
        NamedNodeMap map = el.getAttributes();
        for (int i = 0; ; i++) {
            Attr attr = (Attr)map.item(i);
            if (attr == null) {
                break;
            }
            o.println("Attribute: " + attr.getName() + "=" + attr.getValue());
        }

        // process children
        if (el.hasChildNodes()) {
            NodeList nl = el.getChildNodes();
            for (int i = 0; ; i++) {
                Node n = nl.item(i);
                if (n == null) {
                    break;
                }
                int nt = n.getNodeType();
                if (nt == Node.ELEMENT_NODE) {
                    Element e = (Element)n;
                    printElement(o, e);
                } else if (nt == Node.TEXT_NODE) {
                    Text t = (Text)n;
                    o.println("Text: " + t.getData());
                }
            }
        }
        o.println("End Element: " + en);
    }

    /**
     * The list of predefined entities.
     */
    static private String predef[] = {
        "&lt;", "&gt;", "&amp;", "&apos;", "&quot;"
    };

    /**
     * A mapping from entities to literal values.
     */
    static private Properties entities = new Properties();

    static {
        for (int i = 0; i < predef.length; i++) {
            entities.put(predef[i], predef[i]);
        }
    }

    /**
     * Quickly check if bytes are safe and don't need encoding.
     * 
     * @param val input string
     * @return true if safe for XML
     * @see #encodeString
     */
    public static boolean isAllSafeXMLBytes(String val) {
        if (val == null) {
            return false;
        }
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            int cn = c;
            boolean ok = (cn == 0x9) || (cn == 0xA) || (cn == 0xD) 
                || ((cn >= 0x20) && (cn <= 0xD7FF)) 
                || ((cn >= 0xE000) && (cn <= 0xFFFD)) 
                || ((cn >= 0x10000) && (cn <= 0x10FFFF));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encode a String to be valid XML This is a bit heavy handed, but quick to do by hand.
     * 
     * @param val String with probably bad bad chars in it
     * @return the String but encoded if necessary to be valid XML
     * @see #isAllSafeXMLBytes
     */
    public static String encodeString(String val) {
        if (val == null) {
            return "";
        }
        if (val != null) {
            StringBuffer clean = new StringBuffer();
            for (int i = 0; i < val.length(); ++i) {
                char c = val.charAt(i);
                switch (c) {
                case '\r':
                case '\n':
                case '\t':
                    clean.append("&#").append((int)c).append(';');
                    break;
                case '<':
                    clean.append("&lt;");
                    break;
                case '>':
                    clean.append("&gt;");
                    break;
                case '"':
                    clean.append("&quot;");
                    break;
                case '\'':
                    clean.append("&apos;");
                    break;

                case '&':
                    // Here we have to "see ahead" to decide how to print a & sign. If its in the
                    // form "&#nnn;" we leave it alone, otherwise we map it to "&amp;"

                    // Look ahead according to the state of the 'val' pointer...
                    if (i + 1 < val.length()) {
                        // We have room for the "&#", see ahead one character
                        if (val.charAt(i + 1) == '#') {
                            // We got an "&#", we pass it as is
                            clean.append(c);
                            break;
                        }
                    }
                    // look ahead and see if there's a predefined entity here
                    int l = val.indexOf(";", i);
                    if (l != -1) {
                        String entity = val.substring(i, l + 1);
                        String subst = (String)entities.get(entity);
                        if (subst != null) {
                            clean.append(subst);
                            // skip the part that got translated
                            i = l;
                        } else {
                            clean.append("&amp;");
                        }
                        break;
                    }
                    clean.append("&amp;");
                    break;
                default:
                    // Here, we check the common ASCII range (0x20 up to but not including 0x7f).
                    // ASCII control chars are not allowed in XML.
                    // this translation does not currently support unusual UTF-16
                    // combinations that represent illegal XML characters.
                    int cn = c;
                    if (Character.isHighSurrogate(c) && i + 1 < val.length() && Character.isLowSurrogate(val.charAt(i + 1))) {
                        cn = Character.toCodePoint(c, val.charAt(++i));
                    }
                    if ((cn >= 0x20 && cn < 0x7f)) {
                        clean.append(c);
                        // all others need to be encoded
                    } else {
                        if (cn <= 0x10FFFF && (cn<0xD800 || cn>0xDFFF)) {
                            clean.append("&#").
                                append(Integer.toString(cn)).
                                append(";");
                        } else {
                            // no viable translation exists, the character is dropped
                        }
                    }
                }
            }
            val = clean.toString();
        }
        return val;
    }

    /**
     * The inverse of encodeString: turns character references and the predefined entities back
     * into characters.
     * 
     * @param val encoded String
     * @return the plain String, null for null
     */
    public static String decodeString(String val) {
        return org.apache.commons.lang.StringEscapeUtils.unescapeXml(val);
    }

    /**
     * Calls {@link #openXMLDoc(InputStream, boolean)} with a boolean set to true whereby it checks the file contents
     * for any presence of HTML elements and substitutes an HTML parser for the default XML one. This might be
     * considered slightly unsafe since it could in fact be a different XML document saved erroneously as *.xml.
     * 
     * @param fn filename to open
     * @return XML Document parsed
     * @throws FileNotFoundException
     * @throws IOException
     * @throws SAXException
     * @see #openXMLDoc(InputStream, boolean)
     */
    public static Document openXMLDoc(String fn) throws FileNotFoundException, IOException, SAXException {
        return openXMLDoc(fn, true);
    }

    /**
     * check to see if it's really an HTML file parsed as XML, But only if caller asked for it.
     * 
     * @param fn filename to open
     * @param htmlCheck whether to do HTML checking
     * @return the Document Object
     * @throws FileNotFoundException
     * @throws IOException
     * @throws SAXException
     * @see #openXMLDoc(InputStream, boolean)
     */
    public static Document openXMLDoc(String fn, boolean htmlCheck) throws FileNotFoundException, IOException, SAXException {
        InputStream in = StreamHelp.fileOpener(fn);
        return openXMLDoc(in, htmlCheck);
    }

    /**
     * Default parse document as XML document. Defaults to "smart" opening XML or HTML.
     * 
     * @param is InputStream stream to parse into XML
     * @return the XML DOM Document object parsed
     * @throws IOException
     * @throws SAXException
     * @see #openXMLDoc(InputStream, boolean)
     */
    public static Document openXMLDoc(InputStream is) throws IOException, SAXException {
        return openXMLDoc(is, true);
    }

    /**
     * Parses a stream as XML, or as HTML when htmlCheck is set and the contents don't look like an XML document.
     * 
     * @param is stream to interpret
     * @param htmlCheck an Flag to check for HTML
     * @return Document Object returned.
     * @throws IOException When it can't read the contents
     * @throws SAXException When input data is in conflict with DTD/Schema
     */
    public static Document openXMLDoc(InputStream is, boolean htmlCheck) throws IOException, SAXException {
        if (is == null) {
            throw new NullPointerException("Empty InputStream send to openXMLDoc()");
        }
        cat.debug("Reading XML doc");
        if (htmlCheck) {
            String buffer = StrUtil.safeString(StreamHelp.readFileIntoString(is));
            boolean xml = looksLikeXMLDocument(buffer);
            if (xml) {
                return openXMLDocFromStrBuffer(buffer, false);
            } else {
                // we can't treat the InputStream as XML
                return openHTMLDocFromStrBuffer(buffer);
            }
        }

        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        InputSource inputSource = new InputSource(reader);
        try {
            return newXMLDocument(inputSource);
        } finally {
            reader.close();
        }
    }

    private static Document newXMLDocument(InputSource inputSource) throws SAXException, IOException {
        DOMParser ps = new DOMParser();
        // external entities are not resolved
        ps.setFeature("http://xml.org/sax/features/external-general-entities", false);
        ps.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        ps.parse(inputSource);
        return ps.getDocument();

    }

    /**
     * try to precheck for valid XML.
     * 
     * @param buffer the contents of a string to check
     * @return whether it would parse successfully
     */
    private static boolean looksLikeXMLDocument(String buffer) {
        boolean xml;
        buffer = StrUtil.safeString(buffer);
        xml = buffer.startsWith("<?xml ");
        if (xml) {
            if (buffer.indexOf("<!DOCTYPE html") != -1) {
                xml = false;
            } else if (buffer.indexOf("<!DOCTYPE HTML") != -1) {
                xml = false;
            }
        }
        return xml;
    }

    /**
     * parses the string and returns a DOM Document.
     * 
     * @param buffer string to parse as an XML document (or HTML)
     * @return DOM Document result of parsing substance of String buffer
     * @throws IOException for reading issues
     * @throws SAXException for formatting in DTD/Schema issues
     */
    public static Document openXMLDocFromStrBuffer(String buffer) throws IOException, SAXException {
        return openXMLDocFromStrBuffer(buffer, true);
    }

    /**
     * Parses the string as XML, or as HTML if asked to check and it doesn't look like an XML document.
     * 
     * @param buffer the string to parse
     * @param htmlCheck check if it's to be parsed as HTML or not
     * @return a DOM Document
     * @throws IOException for any IO-related problem
     * @throws SAXException for any parsing problem
     */
    public static Document openXMLDocFromStrBuffer(String buffer, boolean htmlCheck) throws IOException, SAXException{
        if (htmlCheck && !looksLikeXMLDocument(buffer)) {
            return openHTMLDocFromStrBuffer(buffer);
        }

        cat.debug("Reading XML string");

        StringReader reader = new StringReader(buffer);
        Document doc = newXMLDocument(new InputSource(reader));
        reader.close();
        return doc;

    }

    /**
     * This method opens any HTML file for reading and returns a DOM tree of what it could parse.
     * 
     * @param fn filename
     * @return Document object for the parsed file
     * @throws FileNotFoundException
     * @throws IOException
     * @throws SAXException
     */
    public static Document openHTMLDoc(String fn) throws FileNotFoundException, IOException, SAXException {
        InputStream in = StreamHelp.fileOpener(fn);
        return openHTMLDoc(in);
    }

    /**
     * This method opens any HTML file for reading and returns a DOM tree of what it could parse.
     * 
     * @param is stream to read
     * @return parsed HTML representation
     * @throws IOException if it can't be read
     * @throws SAXException if it can't be interpreted
     */
    public static Document openHTMLDoc(InputStream is) throws IOException, SAXException {
        if (is == null) {
            throw new NullPointerException("Empty InputStream send to openXMLDoc()");
        }
        org.cyberneko.html.parsers.DOMParser ps;
        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        ps = new org.cyberneko.html.parsers.DOMParser();
        try {
            ps.parse(new InputSource(reader));
        } finally {
            reader.close();
        }
        return ps.getDocument();

    }

    /**
     * This method opens any HTML String for reading and returns a DOM tree of what it could parse.
     * 
     * @param buffer string to convert into an HTML document
     * @return Document representatin
     * @throws IOException if there's a problem parsing it
     * @throws SAXException if there's a problem interpreting it
     */
    public static Document openHTMLDocFromStrBuffer(String buffer) throws IOException, SAXException {
        org.cyberneko.html.parsers.DOMParser ps;
        StringReader reader = new StringReader(buffer);
        ps = new org.cyberneko.html.parsers.DOMParser();
        ps.parse(new InputSource(reader));
        Document doc = ps.getDocument();
        reader.close();
        return doc;

    }

    /**
     * This method returns the first Element enclosing this node.
     * 
     * @param n the Node to find parent of
     * @return an Element (which is a type of Node) enclosing this one
     */
    public static Element getParentElementOf(Node n) {
        Node parentNode;
        if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
            return ((Attr)n).getOwnerElement();
        }
        parentNode = n;
        do {
            parentNode = parentNode.getParentNode();
        } while (parentNode != null && parentNode.getNodeType() != Node.ELEMENT_NODE);
        return (Element)parentNode;
    }

    /**
     * Get an Element who is an immediate child of a certain name. Note this will find and return the first match. If you
     * need to set up a loop to find all of them and check if there's more than 1, see getChildNodeList
     * 
     * @param parent Element to look in
     * @param tagName name of tag to look for
     * @return the Element found or null if not found
     */
    public static Element findChildElement(Element parent, String tagName) {
        NodeList nl = parent.getElementsByTagName(tagName);
        for (int i = 0; ; i++) {
            Node n = nl.item(i);
            if (n == null) {
                break;
            }
            if ((n.getNodeType() == Node.ELEMENT_NODE) && n.getParentNode().equals(parent)) {
                return (Element)n;
            }
        }
        return null;
    }

    /**
     * Get an List of child nodes of a certain name. We do immediate children only.
     * 
     * @param parent Element to look in
     * @param tag name of tag to look for
     * @return a (possibly empty) list of Nodes
     */
    public static List getChildNodeList(Element parent, String tag) {
        return getChildNodeList(parent, tag, true);
    }

    /**
     * Get a List of child elements of a certain name.
     * 
     * @param parent Element to look in
     * @param tag the name of the tag to get
     * @param immediateChildrenOnly flag to limit search to just those who are immediate subnodes
     * @return List of match of nodes
     */
    public static List getChildNodeList(Element parent, String tag, boolean immediateChildrenOnly) {
        ArrayList ll = new ArrayList();
        getChildNodeList(ll, parent, tag, immediateChildrenOnly);
        return ll;
    }

    /**
     * 
     * @param fillme List to hold the items
     * @param parent Element to look in
     * @param tag the name of the tag to get
     * @param immediateChildrenOnly flag to limit search to just those who are immediate subnodes
     * @return number of matches found
     */
    public static int getChildNodeList(List fillme, Element parent, String tag, boolean immediateChildrenOnly) {
        int count = 0;
        NodeList nl = parent.getElementsByTagName(tag);
        for (int i = 0; ; i++) {
            Node n = nl.item(i);
            if (n == null) {
                break;
            }
            if ((n.getNodeType() == Node.ELEMENT_NODE) && (!immediateChildrenOnly || n.getParentNode().equals(parent))) {
                fillme.add(n);
                count++;
            }
        }
        return count;
    }

    /**
     * Get an List of child nodes of any name as immediate children or optionally recursively.
     * 
     * @param parent Element to look in
     * @param immediateChildrenOnly flag to limit search to just those who are immediate subnodes
     * @return a List of Nodes
     */
    public static List getChildNodeList(Element parent, boolean immediateChildrenOnly) {
        ArrayList ll = new ArrayList();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; ; i++) {
            Node n = nl.item(i);
            if (n == null) {
                break;
            }
            if (n.getNodeType() == Node.ELEMENT_NODE && !StrUtil.isEmpty(n.getNodeName())
                && (!immediateChildrenOnly || n.getParentNode().equals(parent))) {
                ll.add(n);
                if (n.getNodeType() == Node.ELEMENT_NODE && !immediateChildrenOnly) {
                    Iterator itr = getChildNodeList((Element)n, false).iterator();
                    while (itr.hasNext()) {
                        ll.add((Node)itr.next());
                    }
                }
            }
        }
        return ll;
    }

    /**
     * Get an Enumeration of all child nodes of a certain name. We do immediate children only.
     * 
     * @param parent Element to look in
     * @param childTag name of tag to look for
     * @return an Enumeration of Nodes
     */
    public static Enumeration childEnumerator(Element parent, String childTag) {
        List l = getChildNodeList(parent, childTag);
        Vector v = new Vector(l);
        return v.elements();
    }

    /**
     * This returns the text of the first child of an element when that child is a text or CDATA node, decoded from
     * base64 if the element is marked as encoded.
     * 
     * @param parent the Element or Tag to read.
     * @return the contents of a text Element.
     */
    public static String getChildText(Element parent) {
        if (parent == null) {
            return null;
        }

        // check for base64 encoding
        boolean base64 = StrUtil.safeString(parent.getAttribute(OUR_ENCODE_ATTRIBUTE)).equals(BASE64ENC);

        // sanity check expectations here
        Node n = parent.getFirstChild();
        String text;
        if (n == null) {
            // nothing in there
            return null;
        } else {
            if (n.getNodeType() == Node.TEXT_NODE) {
                Text t = (Text)n;
                text = t.getData();
            } else if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
                Text t = (Text)n;
                text = t.getData();
            } else {
                return null;
            }
        }
        if (base64) {
            text = new String(Base64.decode(text));
        }
        return text;
    }

    /**
     * This sets the text contents of an element. If the element is marked as base64 encoded, the new text is encoded
     * too. Only an existing text or CDATA first child is replaced.
     * 
     * @param parent the Element or Tag to read.
     * @param textContent the new text to be set in place.
     */
    public static void setChildText(Element parent, String textContent) {
        if (parent == null) {
            return;
        }
        // check for base64 encoding
        boolean base64 = StrUtil.safeString(parent.getAttribute(OUR_ENCODE_ATTRIBUTE)).equals(BASE64ENC);

        String text = textContent;
        if (base64) {
            // replace old text with new text in base64 encoding
            text = Base64.encodeBytes(textContent.getBytes());
        }

        // sanity check expectations here
        Node n = parent.getFirstChild();
        if (n == null) {
            // nothing in there
            return;
        } else if (n.getNodeType() == Node.TEXT_NODE) {
            Text t = (Text)n;
            // just replace it
            t.setData(text);
        } else if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
            Text t = (Text)n;
            // just replace it
            t.setData(text);
        }
    }

    public static void streamMap(PrintWriter ps, Map map) {
        Parameter param = new Parameter("", "");
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry)i.next();
            param.setKey(e.getKey().toString());
            param.setValue(e.getValue().toString());
            param.writeXML(ps, 2);
        }
    }

    public static Map readHashtable(Element parent) {
        Map m = new HashMap();
        List l = getChildNodeList(parent, "Parameter", true);
        Iterator i = l.iterator();
        while (i.hasNext()) {
            Element e = (Element)i.next();
            Parameter param = new Parameter(e);
            m.put(param.getKey(), param.getValue());
        }
        return m;
    }

    public static void streamObject(PrintWriter ps, String tagName, Serializable obj) throws IOException {
        String blob = StrUtil.serializeToEncodedString(obj);
        ps.print('<');
        ps.print(tagName);
        ps.print('>');

        ps.print(blob);

        ps.print("</");
        ps.print(tagName);
        ps.println(">");
    }

    public static Object readObject(Element parent) throws IOException, ClassNotFoundException {
        String s = getChildText(parent);
        Object o = StrUtil.decodeStringToObject(s);
        return o;
    }

    /**
     * find the nth tag starting with 0 when multiples exist.
     * 
     * @param parent Element to look in
     * @param tag Element tag in parent to get count (expected at least 1)
     * @return 0,1,2,3... or -1 for error
     */
    public static int getOcurranceCountFromParent(Element parent, Element tag) {
        List all = getChildNodeList(parent, tag.getNodeName(), false);
        int index = all.indexOf(tag);
        return index;
    }

    /**
     * find the trail of elements up to parent. Throws null pointer if the child given is null.
     * 
     * @param parent parent Tag
     * @param child probable child Tag
     * @return the path to it
     */
    public static Element[] getPathToParentOf(Element parent, Element child) {
        List ll = new ArrayList();
        Element cursor = child;
        for (;;) {
            cursor = getParentElementOf(cursor);
            if (cursor == null || cursor.equals(parent)) {
                break;
            }
            ll.add(cursor);
        }
        Element[] path = (Element[])ll.toArray(new Element[ll.size()]);
        return path;
    }

    /**
     * get an attribute of a node or text of a child identfied by the same name
     * 
     * @param parent parent Tag
     * @param attribTag the name of one or the other
     * @return null or the String found
     */
    public static String getAttributeOrChildText(Element parent, String attribTag) {
        String v;
        v = parent.getAttribute(attribTag);
        if (StrUtil.isEmpty(v)) {
            v = findChildGetItsText(parent, attribTag);
        }
        return v;
    }

    /**
     * <b>N.B.:</b> This only gets the FIRST CDATA text found, not necessarily ALL of it.
     * 
     * @param parent Tag.
     * @return the text of the first CDATA section, or null if there is none
     */
    public static String getChildFirstCDATAText(Element parent) {
        String s;
        Text t;
        if (parent == null) {
            return null;
        }
        NodeList nl = parent.getChildNodes();
        for (int i = 0; ; i++) {
            Node n = nl.item(i);
            if (n == null) {
                return null;
            }
            if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
                t = (Text)n;
                s = t.getData();
                return s;
            }
        }
    }

    /**
     * @see #getChildText
     * @param parent Tag.
     * @param tag Tag
     * @return The Child's Text
     */
    public static String findChildGetItsText(Element parent, String tag) {
        String s = null;
        Element e = findChildElement(parent, tag);
        if (e != null) {
            s = getChildText(e);
        }
        return s;
    }

    /**
     * @see #getChildText
     * @param parent Tag.
     * @param tag Tag
     * @return The Children's Text
     */
    public static String[] findChildrenGetTheirText(Element parent, String tag) {
        List results = new ArrayList();
        NodeList nl = parent.getElementsByTagName(tag);
        for (int i = 0; ; i++) {
            Node n = nl.item(i);
            if (n == null) {
                break;
            }
            if ((n.getNodeType() == Node.ELEMENT_NODE) && n.getParentNode().equals(parent)) {
                results.add(getChildText((Element)n));
            }
        }
        return (String[])results.toArray(new String[]{});
    }

    public static String findChildGetItsFirstCDATAText(Element parent, String tag) {
        String s = null;
        Element e = findChildElement(parent, tag);
        if (e != null) {
            s = getChildFirstCDATAText(e);
        }
        return s;
    }

    /**
     * Collects two attributes of each immediate child with the given tag into a table.
     * 
     * @param parent the Parent.
     * @param tagName Tag.
     * @param keyKey the KEY.
     * @param valueKey the Key-value.
     * @return A Set of Key-Value Pairs.
     */
    public static Hashtable putElementsInTable(Element parent, String tagName, String keyKey, String valueKey) {
        NodeList nl = parent.getElementsByTagName(tagName);
        Hashtable ht = new Hashtable();
        for (int i = 0; ; i++) {
            Node n = nl.item(i);
            if (n == null) {
                break;
            }
            if ((n.getNodeType() == Node.ELEMENT_NODE) && n.getParentNode().equals(parent)) {
                Element e = (Element)n;
                ht.put(e.getAttribute(keyKey), e.getAttribute(valueKey));
            }
        }
        return ht;
    }

    // -------------------------------------
    /**
     * Little known fact: HTML submits name value pairs in CGI like this "foo=this&bar=that".
     * 
     * @param parent Tag.
     * @param tagName tag
     * @return A NV-String as Properties.
     */
    public static Hashtable putNVPairsInTable(Element parent, String tagName) {
        Hashtable all = new Hashtable();
        Vector v = readAllSubElementText(parent, tagName);
        for (int i = 0; i < v.size(); i++) {
            String s = (String)v.elementAt(i);
            all.putAll(stringToProperties(s));
        }
        return all;
    }

    /**
     * convert a String into a Properties object for parsing.
     * 
     * @param sProperties string in NV format like this "foo=this&bar=that"
     * @return Properties list
     */
    public static Hashtable stringToProperties(String sProperties) {
        Hashtable properties = new Hashtable();
        final int nStateName = 1, nStateValue = 2;
        int nState = nStateName;
        StringBuffer sName = new StringBuffer(32);
        StringBuffer sValue = new StringBuffer(32);
        char chr;
        final char[] cCharArray = sProperties.toCharArray();
        for (int i = 0; i < sProperties.length(); i++) {
            chr = cCharArray[i];
            switch (chr) {
            case '=':
                if (nState != nStateName || sName.length() == 0) {
                    // bad format...
                    cat.warn("Property setting has bad format: " + sProperties);
                    return properties;
                }
                nState = nStateValue;
                break;
            case '&':
                if (nState != nStateValue) {
                    // bad format...
                    cat.warn("Property setting has bad format: " + sProperties);
                    return properties;
                }
                properties.put(sName.toString(), sValue.toString());
                sName.setLength(0);
                sValue.setLength(0);
                nState = nStateName;
                break;
            default:
                if (nState == nStateName) {
                    sName.append(chr);
                } else {
                    // nState == nState value
                    sValue.append(chr);
                }
                break;
            }
        }
        if (nState == nStateValue) {
            // we were in the middle of a value
            // take it...
            properties.put(sName.toString(), sValue.toString());
        }
        return properties;
    }

    // -------------------------------------
    /**
     * used for reading a whole list of tags as strings
     * 
     * @param parent the enclosing Tag of the ones being read.
     * @param tagName the Tag to read.
     * @return A List of the Strings gathered from the given Tag
     */
    public static Vector readAllSubElementText(Element parent, String tagName) {
        NodeList nl = parent.getElementsByTagName(tagName);
        Vector v = new Vector();
        for (int i = 0; ; i++) {
            Node n = nl.item(i);
            if (n == null) {
                break;
            }
            if (n.getParentNode().equals(parent)) {
                String s = getChildText((Element)n);
                if (s != null) {
                    v.add(s);
                }
            }
        }
        return v;
    }

    /**
     * Abstract retrieval of Element attributes that are Booleans...
     * 
     * @param e Element to read attributes of
     * @param attr name of the attribute
     * @param def the value to return when that doesn't give an entirely sane answer. (Boolean.valueOf(null) = false)
     * @return see above
     */
    public static boolean getBooleanAttribute(Element e, String attr, boolean def) {
        boolean result = def;
        try {
            String s = e.getAttribute(attr);
            if (s != null && s.length() > 0) {
                Boolean parsed = Boolean.valueOf(s);
                result = parsed.booleanValue();
            }
        } catch (Exception ex) {
            // just leave it
        }
        return result;
    }

    /**
     * read in a bunch of tags that enclose a tag of your choice then read it easily as a list of strings of the body of
     * those tags.
     * 
     * @param comp the Element to look in.
     * @param wrapTag the Tag to search for.
     * @return a List of the Strings gathered from the given Tag
     */
    public static List readChildStrings(Element comp, String wrapTag) {
        List ofThem = new ArrayList();
        for (Iterator iter = getChildNodeList(comp, wrapTag).iterator();
        iter.hasNext();
        ofThem.add(getChildText((Element)iter.next())));
        return ofThem;
    }

    public static void streamXMLHeader(PrintWriter ps) {
        ps.println("<?xml version=\"1.0\" ?>");
        ps.println();
    }

    public static void streamListOfStrings(PrintWriter ps, List list, String wrapTag) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o != null) {
                streamTagAndChild(ps, wrapTag, o.toString());
            }
        }
    }

    /**
     * Writes an opening tag without attributes.
     * 
     * @see #streamOpenTag(PrintWriter, String, Map)
     * @param ps PrintWriter
     * @param tagName Tag _to_ create.
     */
    public static void streamOpenTag(PrintWriter ps, String tagName) {
        streamOpenTag(ps, tagName, (String)null);
    }

    public static void streamOpenTag(PrintWriter ps, String tagName, Map attribs) {
        ps.print("<");
        ps.print(tagName);
        if (attribs != null) {
            ps.print(" ");
            for (Iterator i = attribs.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry e = (Map.Entry)i.next();
                ps.print(e.getKey().toString());
                ps.print("=\"");
                // as a favor, we escape the " as well to keep fmt legal 
                // else you'd probably get corrupted files when saving
                ps.print(encodeString(e.getValue().toString()));
                ps.print("\" ");
            }
        }
        ps.print(">");
    }

    public static void streamOpenTag(PrintWriter ps, String tagName, String attribs) {
        ps.print("<");
        ps.print(tagName);
        if (attribs != null) {
            // assume the XML guy put in the good stuff
            ps.print(" ");
            ps.print(attribs);
        }
        ps.println(">");
    }

    public static void streamCloseTag(PrintWriter ps, String tagName) {
        ps.print("<");
        // shortcut
        ps.print("/");
        ps.print(tagName);
        ps.println(">");
    }

    /**
     * writes a string inside a CDATA section, base64 encoding it if it contains characters unsafe for XML
     */
    public static void streamCDATA(PrintWriter ps, String tag, String s) {
        if (s == null) {
            return;
        }
        boolean valid = isAllSafeXMLBytes(s) && s.indexOf("]]>") == -1;

        ps.print("<");
        ps.print(tag);

        if (!valid) {
            ps.print(" ");
            ps.print(OUR_ENCODE_ATTRIBUTE);
            ps.print("=\"");
            ps.print(BASE64ENC);
            ps.print("\"");
        }

        ps.print(">");

        ps.print("<![CDATA[");

        if (valid) {
            ps.print(s);
        } else {
            ps.print(Base64.encodeBytes(s.getBytes()));
        }
        ps.print("]]>");

        ps.print("</");
        ps.print(tag);
        ps.println(">");

    }

    /**
     * writes one pair of opening tag and closing tag around a string, stream from the node like getNodeValue
     * 
     * @param ps the PrintWriter.
     * @param tag Tag.
     * @param s String to stream
     */
    public static void streamTagAndChild(PrintWriter ps, String tag, String s) {
        if (s == null) {
            return;
        }
        boolean valid = isAllSafeXMLBytes(s);
        ps.print("<");
        ps.print(tag);

        if (!valid) {
            // mark the body as base64 encoded
            ps.print(" ");
            ps.print(OUR_ENCODE_ATTRIBUTE);
            ps.print("=\"");
            ps.print(BASE64ENC);
            ps.print("\"");
        }

        ps.print(">");
        if (valid) {
            ps.print(encodeString(s));
        } else {
            ps.print(Base64.encodeBytes(s.getBytes()));
        }
        ps.print("</");
        ps.print(tag);

        ps.println(">");
    }

    /**
     * writes indent spaces
     * 
     * @param ps the PrintWriter.
     * @param indent number of spaces
     */
    public static void streamIndent(PrintWriter ps, int indent) {
        for (int i = 0; i < indent; i++) {
            ps.print(' ');
        }
    }

    /**
     * writes a secret AES encrypted under encTag; if it can't be encrypted, it is written plain under plainTag.
     * Nothing is written for null.
     * 
     * @param ps the PrintWriter.
     * @param encTag tag of the encrypted form
     * @param plainTag tag of the plain form
     * @param s String to stream
     * @see #findEncryptedChildGetItsText
     */
    public static void streamTagAndEncryptedChild(PrintWriter ps, String encTag, String plainTag, String s) {
        if (s == null) {
            return;
        }
        try {
            streamTagAndChild(ps, encTag, AESCrypto.encrypt(s));
        } catch (Exception ex) {
            cat.warn("Could not encrypt the value of " + plainTag + ", writing it plain", ex);
            streamTagAndChild(ps, plainTag, s);
        }
    }

    /**
     * reads what streamTagAndEncryptedChild wrote: the decrypted text of the encTag child, else the text of the
     * plainTag child.
     * 
     * @param parent Tag.
     * @param encTag tag of the encrypted form
     * @param plainTag tag of the plain form
     * @return the text, or null if neither child is there
     */
    public static String findEncryptedChildGetItsText(Element parent, String encTag, String plainTag) {
        String s = findChildGetItsText(parent, encTag);
        if (s != null) {
            try {
                return AESCrypto.decrypt(s);
            } catch (Exception ex) {
                cat.warn("Could not decrypt the value of " + encTag, ex);
            }
        }
        return findChildGetItsText(parent, plainTag);
    }

    // a convenience
    public static void streamTagAndChildren(PrintWriter ps, String tag, String[] ss) {
        for (int i = 0; i < ss.length; i++) {
            String s = ss[i];
            streamTagAndChild(ps, tag, s);
        }
    }

    /**
     * Put a newline before each &lt;, unless it's a closing tag for a self closing tag, or the tag in question is the
     * first tag in the String
     * 
     * @return a tolerable version of a hard to read file
     */
    public static String crudeFormatter(String xml) {
        StringBuffer sb = new StringBuffer(xml.length() + 128);
        for (int i = 0; i < xml.length(); i++) {
            char ch = xml.charAt(i);
            if (ch == '<') {
                if (i > 0) {
                    // if it isn't a closing tag
                    // if it isn't self opening
                    if (i + 1 < xml.length() && xml.charAt(i + 1) == '/') {
                        // ends with /> not >
                        // must be past /> tagend
                        if (xml.indexOf("/>", i) != -1 && xml.indexOf("/>", i) <= xml.indexOf(">", i)) {
                        } else {
                            sb.append("\n");
                        }
                    } else {
                        sb.append("\n");
                    }
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Pretty prints XML with indentation.
     * 
     * @param xml raw version
     * @return give back indented good version (unless parsing fails and we resort to crudeFormatter)
     */
    public static String xmlPrettyFormatter(String xml) {
        if (xml.length() == 0) {
            return xml;
        }
        try {
            SAXBuilder b = new SAXBuilder();
            // external entities are not resolved
            b.setFeature("http://xml.org/sax/features/external-general-entities", false);
            b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            org.jdom.Document doc = b.build(new StringReader(xml));
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            StringWriter stringWriter = new StringWriter(xml.length() + 128);
            outputter.output(doc, stringWriter);
            return stringWriter.toString();
        } catch (Exception e) {
            cat.warn("Exception in xmlPrettyFormatter(): ", e);
        }

        return crudeFormatter(xml);
    }

    public static String toXML(Element element) throws IOException {
        OutputFormat outputFormat = new OutputFormat();
        outputFormat.setOmitXMLDeclaration(true);
        StringWriter stringWriter = new StringWriter();
        XMLSerializer serializer = new XMLSerializer(stringWriter, outputFormat);
        serializer.serialize(element);
        return stringWriter.toString();
    }

    private static String example = "<soapenv:Envelope "
        + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
        + "<soapenv:Body>" + "<ns1:getUser "
        + "soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "
        + "xmlns:ns1=\"http://webservices.samples.example\"><login xsi:type=\"xsd:string\">"
        + "demo-fail</login></ns1:getUser></soapenv:Body></soapenv:Envelope>";

    // constants
    public static final String OUR_ENCODE_ATTRIBUTE = "itko_enc";
    public static final String BASE64ENC = "base64";

    public static void main(String[] args) {
        String loc = "com.obvelor.util.sample.xml";
        if (args.length == 1) {
            // user-specified file instead
            loc = args[0];
        }

        String nice = crudeFormatter(example);
        System.out.println(nice);
        dumpXML(new PrintWriter(System.out, true), loc);
    }
}
