/*
 * Keeps an ordered list of Parameter objects and fills it from "&"-separated key=value text, from
 * DOM element attributes and children, from a properties file, from maps or other lists, or one
 * entry at a time. Every addition path goes through addParameter, which applies the duplicate
 * policy: replace the same-key entry when duplicates are disallowed, append to its value with the
 * merge delimiter when one is set, and otherwise append a new entry. Key lookups ignore case and
 * return the first match. The output methods (argument string, attribute string, XML, property
 * file) first split merged values back into separate entries through buildTempUnmergedList when a
 * delimiter is set, and they leave the stored list unchanged.
 */
package com.obvelor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ordered list of parameters, built from a request-url-styled string
 * (ie foo=bar&bar=fubar ...), from XML elements or added one by one.
 */
public class ParameterList implements CloneImplemented, Serializable {
    private static final long serialVersionUID = 3484453799097322480L;

    protected static Log cat = LogFactory.getLog("com.obvelor.util.ParameterList");
    /**
     * Holds Parameter instances in insertion or rearranged order; every cast below relies on that,
     * and the raw Vector does not enforce it.
     */
    Vector terms = new Vector();

    /**
     * Default text for joining merged duplicate values; the next constant is the same text
     * percent-encoded.
     */
    public final static String DEF_MERGE_DUPE_VALUES_DELIM = "{{|}}";
    public final static String DEF_MERGE_DUPE_VALUES_DELIM_URLENC = "%7B%7B%7C%7D%7D";

    /**
     * When false, addParameter overwrites the existing same-key entry in place instead of
     * appending.
     */
    private boolean dupesAllowed = true;
    /**
     * Null turns merging off; addParameter checks dupesAllowed first, so replacement takes
     * precedence over merging.
     */
    private String mergeDupesDelimiter = null;

    public ParameterList() { }

    public ParameterList(String paramData) {
        buildParameters(paramData, false);
    }

    /**
     * The delimiter is set before parsing so that repeated keys in paramData are merged as they
     * are read.
     */
    public ParameterList(String paramData, String mergeDupesDelimiter) {
    	setMergeDupesDelimiter(mergeDupesDelimiter);
        buildParameters(paramData, false);
    }

    /**
     * A null element yields an empty list; the parent's own attributes are added before its child
     * elements.
     */
    public ParameterList(Element parent) {
        if (parent == null) { return; }
        addNodeAttributes(parent);
        addChildNodes(parent);
    }

    public ParameterList(boolean dupesAllowed) {
    	this.dupesAllowed=dupesAllowed;
    }

    public void setAllowDupes(boolean allowDupes) {
    	this.dupesAllowed=allowDupes;
    }
    
    public boolean isDupesAllowed() {
    	return this.dupesAllowed;
    }

    public String getMergeDupesDelimiter() {
		return mergeDupesDelimiter;
	}

	public void setMergeDupesDelimiter(String mergeDupesDelimiter) {
		this.mergeDupesDelimiter = mergeDupesDelimiter;
	}

	/**
	 * Compares every pair of entries, O(n²); with ignoreCase false only exact key matches count,
	 * unlike the case-insensitive lookups used elsewhere.
	 */
	public boolean hasDupeKey(boolean ignoreCase) {
    	if (terms.size() < 2) {
    		return false;
    	}
    	for (int i=0; i< terms.size()-1; i++) {
    		Parameter p = (Parameter)terms.get(i);
    		for (int x=(i+1); x<terms.size(); x++) {
        		Parameter c = (Parameter)terms.get(x);
    			if (ignoreCase && p.getKey().equalsIgnoreCase(c.getKey())) {
    				return true;
    			}
    			else if (!ignoreCase && p.getKey().equals(c.getKey())) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    public void addParameters(String paramData) {
        buildParameters(paramData, false);
    }

    /**
     * Entries come from Properties.propertyNames, whose order is a hash order, so the resulting
     * list does not follow the line order of the file.
     */
    public void readPropertyFile(String fname) throws IOException {
        Properties props = new Properties();
        InputStream in = StreamHelp.fileOpener(fname);
        try {
            props.load(in);
        }
        finally {
            in.close();
        }
        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            String k = (String)e.nextElement();
            String v = props.getProperty(k);
            addParameter(new Parameter(k, v));
        }
    }

    /**
     * Copies both duplicate settings and stores each entry's clone() rather than the same
     * Parameter object, so edits to the copy's entries go to separate objects.
     */
    public Object clone() {
        ParameterList p = new ParameterList();
        p.mergeDupesDelimiter = mergeDupesDelimiter;
        p.dupesAllowed=dupesAllowed;
        p.terms = new Vector(terms.size());
        for (Enumeration e = terms(); e.hasMoreElements(); ) {
            Parameter t = (Parameter)e.nextElement();
            p.terms.add(t.clone());
        }
        return p;
    }
    
    
    public void reset() {
    	terms.clear();
    }

    public boolean containsKey(String key) {
    	return (getParameter(key)!=null); 
    }

    /**
     * Matching uses Parameter.equals, not key comparison; the first equal entry is returned.
     */
    public Parameter getMatchingParameter(Parameter p) {
    	for (Enumeration e = terms(); e.hasMoreElements(); ) {
    		Parameter c = (Parameter)e.nextElement();
    		if (c.equals(p)) {
    			return c;
    		}
    	}
    	return null;
    }

    public boolean hasMatchingParameter(Parameter p) {
    	return (getMatchingParameter(p) != null); 
    }


    
    public void sortOnKeys() {
    	sort(true);
    }

    public void sortOnValues() {
    	sort(false);
    }

    /**
     * Sorts the keys or values as plain Strings with case-sensitive natural order, then looks up
     * each string's first case-insensitive match, moves it into newTerms and removes it from
     * terms. For example, keys b and a sort to a and b, so the a entry is moved first and the b
     * entry second; terms is then refilled from newTerms.
     */
    private synchronized void sort(boolean keys) {
    	String[] sortOn = null;
    	if (keys) {
            sortOn = getKeyArray();
    	}
    	else {
            sortOn = getValueArray();
    	}
        Arrays.sort(sortOn, new Comparator() {
            public int compare(Object o1, Object o2) {
                String s1 = (String) o1;
                String s2 = (String) o2;
                return s1.compareTo(s2);
            }
        });
        Vector newTerms = new Vector(terms.size()+1);
        for (int i=0; i<sortOn.length; i++) {
        	String s= sortOn[i];
        	Parameter p;
        	if (keys) {
        		p = getParameter(s);
        	}
        	else {
        		p = getParameterByValue(s);
        	}
        	newTerms.add(p);
        	terms.remove(p);//O(slow)
        }
        terms.addAll(newTerms);
    }


    /**
     * With delimiter {{|}} and an existing entry color=red, adding Color=blue updates that entry
     * to color=red{{|}}blue, keeping its key and position; the merge edits the existing object, so
     * any other holder of it sees the new value. When duplicates are disallowed, the new Parameter
     * takes the old one's index instead.
     */
    public void addParameter(Parameter t) {
        if (!dupesAllowed && containsKey(t.getKey())) {
            Parameter toReplace = getParameter(t.getKey());
            int index = terms.indexOf(toReplace);
            this.terms.set(index,t);
        }
        else if (mergeDupesDelimiter!=null && containsKey(t.getKey())) {
            Parameter toMerge = getParameter(t.getKey());
            toMerge.setValue(toMerge.getValue() + mergeDupesDelimiter + t.getValue());
        }
        else {
        	this.terms.add(t);
        }
    }

    public void addTerm(Parameter t) {
    	addParameter(t);
    }

    public void put(String key, String value) {
        Parameter p = new Parameter(key, value);
        addParameter(p);
    }

    /**
     * NamedNodeMap.item returns null past the last index, which ends the loop.
     */
    public void addNodeAttributes(Element el) {
        NamedNodeMap map = el.getAttributes();
        for (int i=0; ; i++) {
            Attr a = (Attr)map.item(i);
            if (a == null) { break; }
            addParameter(new Parameter(a.getName(), a.getValue()));
        }
    }

    /**
     * Only element children are used; text and comment nodes are skipped. Elements that Parameter
     * recognises as parameter tags become one Parameter each, while any other element adds its
     * attributes and then an entry named by its tag with the value from XMLUtils.getChildText.
     */
    public void addChildNodes(Element parent) {
        if (!parent.hasChildNodes()) { return; }
        NodeList nl = parent.getChildNodes();
        for (int i=0; ; i++) {
            Node n = nl.item(i);
            if (n == null) { break; }
            int nt = n.getNodeType();
            if (nt == Node.ELEMENT_NODE) {
                Element e = (Element)n;
                if (Parameter.isParameterTag(e)) {
                    Parameter np = new Parameter(e);
                    addParameter(np);
                }
                else {
                    addNodeAttributes(e);
                    addParameter(new Parameter(e.getNodeName(), XMLUtils.getChildText(e)));
                }
            }
        }
    }

    public int size() { return terms.size(); }

    public Enumeration terms() { return terms.elements(); }

    public Parameter getTerm(String key) { return getParameter(key); }

    public String getTermValue(String key) { return getParameterValue(key); }

    /**
     * The first entry whose key equals the given key ignoring case wins; a null key finds nothing.
     */
    public Parameter getParameter(String key) {
        if (key == null) { return null; }
        for (int i=0; i<terms.size(); i++) {
            Parameter t = (Parameter)terms.elementAt(i);
            if (key.equalsIgnoreCase(t.getKey())) {
                return t;
            }
        }
        return null;
    }

    /**
     * The value must not be null, because equalsIgnoreCase is called on it; only the first
     * case-insensitive match is returned.
     */
    public Parameter getParameterByValue(String value) {
        for (int i=0; i<terms.size(); i++) {
            Parameter t = (Parameter)terms.elementAt(i);
            if (value.equalsIgnoreCase(t.getValue())) {
                return t;
            }
        }
        if (cat.isDebugEnabled()) { cat.debug("Didn't find value "+value); }
        return null;
    }

    public String get(String key) { return getParameterValue(key); }


    public String getParameterValue(String key) {
        Parameter t = getParameter(key);
        if (t==null) { return null; }
        return t.getValue();
    }

    public void removeTerm(String key) { removeParameter(key); }

    /**
     * Removes only the first case-insensitive match; a missing key changes nothing and is only
     * logged at debug level.
     */
    public void removeParameter(String key) {
        for (int i=0; i<terms.size(); i++) {
            Parameter t = (Parameter)terms.elementAt(i);
            if (t.getKey().equalsIgnoreCase(key)) {
                terms.remove(i);
                return;
            }
        }
        if (cat.isDebugEnabled()) { cat.debug("Didn't find term to remove "+key); }
    }

    public void clear() { removeAllParameters(); }

    public void removeAllParameters() { terms.clear(); }

    public void addAll(ParameterList newOnes) { addAll(newOnes, true); }

    /**
     * With allowDupes true, each entry goes through this list's own addParameter policy. With
     * false and an existing key, only the value of the first matching entry is overwritten,
     * keeping its key and position. Added entries are the same Parameter objects as in newOnes.
     */
    public void addAll(ParameterList newOnes, boolean allowDupes) {
        for (Enumeration e = newOnes.terms(); e.hasMoreElements(); ) {
            Parameter p = (Parameter)e.nextElement();
            if (allowDupes || !containsKey(p.getKey())) {
            	addParameter(p);
            }
            else {
            	getParameter(p.getKey()).setValue(p.getValue());
            }
        }
    }

    /**
     * Keys and values are converted with toString, so neither may be null.
     */
    public void addAll(Map newOnes) {
    	for (Iterator i=newOnes.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            addParameter(new Parameter(e.getKey().toString(), e.getValue().toString()));
    	}
    }

    public Parameter get(int index) {
    	return (Parameter)terms.get(index);
    }

    public void remove(int index) {
        terms.remove(index);
    }

    /**
     * Swaps the entry with the one above it; -1 and 0 are ignored, and other out-of-range rows
     * throw from Vector.
     */
    public void moveUp(int row) {
        if ((row==-1) || (row==0)) { return; }
        Object o = terms.get(row);
        terms.remove(row);
        terms.insertElementAt(o, row-1);
    }

    /**
     * Swaps the entry with the one below it; -1 and the last row are ignored.
     */
    public void moveDown(int row) {
        if ((row==-1) || (row==(terms.size()-1))) { return; }
        Object o = terms.get(row);
        terms.remove(row);
        terms.insertElementAt(o, row+1);
    }

    public String[] getKeyArray() {
        String ret[] = new String[terms.size()];
        for (int i=0; i<terms.size(); i++) { ret[i] = ((Parameter)terms.elementAt(i)).getKey(); }
        return ret;
    }

    public String[] getValueArray() {
        String ret[] = new String[terms.size()];
        for (int i=0; i<terms.size(); i++) { ret[i] = ((Parameter)terms.elementAt(i)).getValue(); }
        return ret;
    }

    /**
     * Every caller passes false, so tokens split on "&". StringTokenizer drops empty tokens, so
     * "a=1&&b=2" gives two entries. Each token splits at its first '=', so "x=a=b" gives key x
     * with value a=b, and a token without '=' becomes a single Parameter. No URL decoding is done
     * here.
     */
    private void buildParameters(String content, boolean spaceIsDelim) {
        if ((content == null) || (content.length()==0)) { return; }
        String delim;
        if (spaceIsDelim) { delim = " "; } else { delim = "&"; }
        StringTokenizer st = new StringTokenizer(content, delim, false);
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int equals = pair.indexOf('=');
            if (equals == -1) {
                //OK, nothing in here, probably a single... so make it a single argument
                addParameter(new Parameter(pair));
            }
            else {
                String key = pair.substring(0,equals);
                String value = pair.substring(equals+1);
                addParameter(new Parameter(key, value));
            }
        }
        if (cat.isDebugEnabled()) { cat.debug("buildTerms added: " + terms.toString()); }
    }

    /**
     * True only when merging is on and the value contains the delimiter text.
     */
    private boolean isMergedValue(Parameter t) {
    	return (mergeDupesDelimiter != null)  && (t.getValue().indexOf(mergeDupesDelimiter) > -1);
    }
    
    
    /**
     * Cuts the value at each delimiter occurrence, left to right. For example, red{{|}}blue gives
     * red and blue, and red{{|}} gives red and an empty string. It needs a non-null
     * mergeDupesDelimiter.
     */
    public String[] unMergeParameterValues(Parameter p) {
    	String v = p.getValue();
    	LinkedList ll = new LinkedList();
    	while (true) {
        	String token = v;
        	int index = v.indexOf(mergeDupesDelimiter);
        	if (index == -1) {
        		ll.add(token);
        		break;
        	}
        	token = v.substring(0,index);
        	ll.add(token);
        	v = v.substring((token.length() + mergeDupesDelimiter.length()));
    	}
		String[] values = (String[])((String[])ll.toArray(new String[ll.size()]));
		return values;
    }
    
    /**
     * The new list has default settings (duplicates allowed, no delimiter), so every split value
     * is appended as its own entry. Unmerged entries are added as the same objects, while split
     * ones are fresh clones carrying one value each.
     */
    public ParameterList buildTempUnmergedList() {
    	ParameterList pl = new ParameterList();
        for (int i=0; i<terms.size(); i++) {
        	Parameter t = (Parameter)terms.elementAt(i);
            if (isMergedValue(t)) {
            	String[] values = unMergeParameterValues(t);
            	Parameter tp = new Parameter(t.getName(), t.getKey(), t.getValue(), t.getType());
            	for (int x=0; x<values.length; x++) {
            		Parameter tp2 = (Parameter)tp.clone();
            		tp2.setValue(values[x]);
                	pl.addParameter(tp2);
            	}
            }
            else {
            	pl.addParameter(t);
            }
    	}
    	return pl;
    }
    
    public String toString() {
        return toArgumentString();
    }
    
    public String toArgumentString() { return toArgumentString(true); }
    /**
     * Passes true, exactly as toArgumentString() does; what the flag changes is decided by
     * Parameter.toString(boolean).
     */
    public String toDecodedArgumentString() { return toArgumentString(true); }
    public String toEncodedArgumentString() { return toArgumentString(false); }

    /**
     * Entries are joined with Parameter.betweenTerms(), and an empty list yields an empty string.
     */
    private String toArgumentString(boolean decoded) {
        if (terms.size()==0) { return ""; }

        List termList = terms;
        if (mergeDupesDelimiter != null) {
        	termList = buildTempUnmergedList().terms;
        }
        StringBuffer sb = new StringBuffer(64);
        for (int i=0; i<termList.size(); i++) {
            if (i>0) { sb.append(Parameter.betweenTerms()); }
            Parameter t = (Parameter)termList.get(i);
            sb.append(t.toString(decoded));
        }
        return sb.toString();
    }

    /**
     * Produces space-separated key="value" pairs with values escaped by XMLUtils.encodeString; a
     * single parameter prints only its key, as in a="1" flag.
     */
    public String toAttributeString() {
        if (terms.size()==0) { return ""; }
        
        List termList = terms;
        if (mergeDupesDelimiter != null) {
        	termList = buildTempUnmergedList().terms;
        }
        StringBuffer sb = new StringBuffer(64);
        for (int i=0; i<termList.size(); i++) {
            if (i>0) { sb.append(" "); }
            Parameter t = (Parameter)termList.get(i);
            sb.append(t.getKey());
            if (!t.isSingle()) {
                sb.append("=\"");
                sb.append(XMLUtils.encodeString(t.getValue()));
                sb.append("\"");
            }
        }
        return sb.toString();
    }

    public String writeXMLString(int indent) {
        StringWriter sw = new StringWriter(512);
        // The PrintWriter is created with auto-flush, and writeXML writes into the StringWriter
        // that is read afterwards.
        PrintWriter ps = new PrintWriter(sw, true);
        writeXML(ps, indent);
        String s = sw.toString();
        return s;
    }

    /**
     * Each entry is printed after a fixed eight-space prefix, as a tag named by its key with its
     * value as content, through XMLUtils.streamTagAndChild.
     */
    public void writeSimpleUnsafeXML(PrintWriter pw, int indent) {
        List termList = terms;
        if (mergeDupesDelimiter != null) {
        	termList = buildTempUnmergedList().terms;
        }
    	for (Iterator i=termList.iterator(); i.hasNext(); ) {
            Parameter p = (Parameter)i.next();
            pw.print("        ");
            XMLUtils.streamTagAndChild(pw, p.getKey(), p.getValue());
    	}
    }

    public void writeXML(PrintWriter pw, int indent) {
        writeXML(pw, indent, false);
    }
    
    /**
     * An empty list writes nothing; otherwise each entry writes its own XML at the given indent.
     */
    public void writeXML(PrintWriter pw, int indent, boolean writeTypeMap) {
        if (terms.size()==0) { return; }
        
        List termList = terms;
        if (mergeDupesDelimiter != null) {
        	termList = buildTempUnmergedList().terms;
        }
        for (int i=0; i<termList.size(); i++) {
            Parameter t = (Parameter)termList.get(i);
            t.writeXML(pw, indent);
        }
    }

    /**
     * A single parameter is written with its key as its value, so flag becomes flag=flag. The
     * writer is flushed at the end.
     */
    public void writePropertyFile(PrintWriter ps) {
        List termList = terms;
        if (mergeDupesDelimiter != null) {
        	termList = buildTempUnmergedList().terms;
        }
        for (int i=0; i<termList.size(); i++) {
            Parameter t = (Parameter)termList.get(i);
            ps.print(t.getKey());
            ps.print("=");
            if (t.isSingle()) {
                ps.println(t.getKey());
            }
            else {
                ps.println(t.getValue());
            }
        }
        ps.flush();
    }

    /**
     * Sample inputs used by main when no arguments are given; the second includes tokens without
     * '=' that become single parameters.
     */
    private static String testStrings[] = new String[]{
        "this=this1&this2=this2too",
        "Ihaveadream&thisismydream&thisisnotone=true"
    };

    /**
     * Parses each argument, or each sample string when there are no arguments, and prints it back
     * through toString so the parse and the output can be compared.
     */
    static void main(String args[]) {
        PrintStream out = System.out;
        if (args.length==0) {
            args = testStrings;
        }
        for (int i=0; i<args.length; i++) {
            out.println("Doing: " + args[i]);
            ParameterList p = new ParameterList(args[i]);
            out.println("Regenerated: "+p.toString());
        }
    }
}
