package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * List of parameters.
 */
@Deprecated
public class ParameterList implements CloneImplemented, Serializable, Iterable<Parameter> {

    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Vendor. All rights reserved";

    /**
     * Keep this unchanged so that serialized lists written earlier can still be read.
     */
    private static final long serialVersionUID = 3484453799097322480L;

    /**
     * Simple delimeted parameter list. By simple, we mean we can parse and
     * generate parameter lists like: this=this1&amp;this2=this2too into a
     * params object
     * <p>
     * To make syntax even more simple, no support for quoting at this time
     */
    protected static Logger cat = Logger.getLogger("com.obvelor.util.ParameterList");

    /**
     * vector of parms
     */
    private Vector<Parameter> terms = new Vector<Parameter>();

    /**
     * default delimiter to be used to separate Dupe params
     */
    @NonNls
    static public final String DEF_MERGE_DUPE_VALUES_DELIM = "{{|}}";

    /**
     * Same characters as DEF_MERGE_DUPE_VALUES_DELIM in percent-encoded form.
     */
    @NonNls
    static public final String DEF_MERGE_DUPE_VALUES_DELIM_URLENC = "%7B%7B%7C%7D%7D";

    /**
     * flag indicating whether dupes are allowed or not.
     */
    private boolean dupesAllowed = true;

    private String mergeDupesDelimiter;

    /**
     * default delim we use for parms
     */
    @NonNls
    static private final String DEFAULT_DELIMITER = "&";

    private String delimiter = DEFAULT_DELIMITER;

    @Deprecated
    public ParameterList() {

    }

    /**
     * Generate a parameter list from a String.
     * 
     * @param paramData
     *            data
     */
    @Deprecated
    public ParameterList(String paramData) {
        buildParameters(paramData);
    }

    /**
     * Generate a parameter list from a String.
     * 
     * @param paramData
     *            data
     * @param allowDups
     *            whether to allow dup keys
     */
    @Deprecated
    public ParameterList(String paramData, boolean allowDups) {
        // The dupes flag is set first so that duplicate keys are already replaced while the data
        // is parsed.
        this(allowDups);
        buildParameters(paramData);
    }

    /**
     * Generate a parameter list from a String.
     * 
     * @param paramData
     *            data
     * @param allowDups
     *            whether to allow dup keys
     * @param encoded
     *            whether the values are encoded
     */
    @Deprecated
    public ParameterList(String paramData, boolean allowDups, boolean encoded) {
        this(paramData, allowDups, encoded, "UTF-8");
    }

    /**
     * Generate a parameter list from a String.
     * 
     * @param paramData
     *            data
     * @param allowDups
     *            whether to allow dup keys
     * @param encoded
     *            whether the values are encoded
     * @param charsetName
     *            the charset for the encoding
     */
    @Deprecated
    public ParameterList(String paramData, boolean allowDups, boolean encoded, String charsetName) {
        // The dupes flag is set before parsing so the replace rule applies to parsed pairs.
        this(allowDups);
        buildParameters(paramData, encoded, charsetName);
    }

    @Deprecated
    public ParameterList(String paramData, String mergeDupesDelim) {
        this(paramData, mergeDupesDelim, DEFAULT_DELIMITER);
    }

    /**
     * The delimiter and merge delimiter are assigned before parsing, because buildParameters
     * tokenizes on the delimiter and addParameter merges with the merge delimiter.
     */
    @Deprecated
    public ParameterList(String paramData, String mergeDupesDelim, String delim) {
        delimiter = delim;
        setMergeDupesDelimiter(mergeDupesDelim);
        buildParameters(paramData);
    }

    /**
     * Generate a parameter list from xml.
     * 
     * @param parent
     *            data
     */
    @Deprecated
    public ParameterList(Element parent) {
        initialize(parent);
    }

    /**
     * Initialize list from xml.
     * 
     * @param parent
     *            data
     */
    @Deprecated
    public void initialize(Element parent) {
        // Clears first, so a null parent leaves the list empty instead of keeping old entries.
        clear();

        if (parent == null) {
            return;
        }

        addNodeAttributes(parent);
        addChildNodes(parent);
    }

    /**
     * Empty preallocated list.
     * 
     * @param allowDups
     *            whether duplicates allowed
     */
    @Deprecated
    public ParameterList(boolean allowDups) {
        dupesAllowed = allowDups;
    }

    /**
     * Set whether dupes allowed.
     * 
     * @param allowDups
     *            allow dups
     */
    @Deprecated
    public void setAllowDupes(boolean allowDups) {
        dupesAllowed = allowDups;
    }

    /**
     * Whether dupes allowed.
     * 
     * @return dupes allowed
     */
    @Deprecated
    public boolean isDupesAllowed() {
        return dupesAllowed;
    }

    /**
     * Set encoded are not.
     * <p>
     * This flag is used when writing the argument string.
     * 
     * @param encoded
     *            encoded
     */
    @Deprecated
    public void setEncoded(boolean encoded) {
        noDecode = !encoded;
    }

    /**
     * Whether encoded or not.
     * 
     * @return encoded
     * @see #setEncoded
     */
    @Deprecated
    public boolean isEncoded() {
        return !noDecode;
    }

    /**
     * Get merge dupes delimiter.
     * 
     * @return merge dupes delimiter
     */
    @Deprecated
    public String getMergeDupesDelimiter() {
        return mergeDupesDelimiter;
    }

    /**
     * Set merge dupes delimiter.
     * 
     * @param mergeDupesDelim
     *            delimiter to use in merging dupee keys
     * @see #DEF_MERGE_DUPE_VALUES_DELIM
     */
    @Deprecated
    public void setMergeDupesDelimiter(String mergeDupesDelim) {
        mergeDupesDelimiter = mergeDupesDelim;
    }

    /**
     * Get param pair delimiter.
     * 
     * @return delimiter
     */
    @Deprecated
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Set param pair delimiter.
     * 
     * @param delim
     *            delimter
     */
    @Deprecated
    public void setDelimiter(String delim) {
        delimiter = delim;
    }

    /**
     * Encode parameter keys and values to Unicode.
     */
    @Deprecated
    public void encodeParamsToUnicode() {
        Enumeration<Parameter> e = terms();
        while (e.hasMoreElements()) {
            Parameter p = e.nextElement();
            p.setKey(XMLUtils.encodeString(p.getKey()));
            p.setValue(XMLUtils.encodeString(p.getValue()));
        }
    }

    /**
     * Decode parameter keys and values from Unicode.
     */
    @Deprecated
    public void decodeParamsFromUnicode() {
        Enumeration<Parameter> e = terms();
        while (e.hasMoreElements()) {
            Parameter p = e.nextElement();
            p.setKey(XMLUtils.decodeString(p.getKey()));
            p.setValue(XMLUtils.decodeString(p.getValue()));
        }
    }

    /**
     * Check for parameter list having dupe keys, bool for ignoring case.
     * 
     * @param ignoreCase
     *            ignore case
     * @return whether has dupe keys
     */
    @Deprecated
    public boolean hasDupeKey(boolean ignoreCase) {
        if (terms.size() < 2) {
            return false; // 0 or 1 is never dupes
        }

        // Compares every pair once, so the cost grows with the square of the size. Every key must
        // be non-null.
        for (int i = 0; i < terms.size() - 1; i++) {
            Parameter p = terms.get(i);

            for (int x = i + 1; x < terms.size(); x++) {
                Parameter c = terms.get(x);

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

    /**
     * Check for parameter list having a parameter with an empty key.
     * 
     * @return whether has empty key
     */
    @Deprecated
    public boolean hasEmptyKey() {
        for (Parameter parameter : terms) {
            // A null key counts as empty, the same as "".
            if ((parameter.getKey() == null) || parameter.getKey().length() < 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Remove params with empty keys.
     */
    @Deprecated
    public void removeParamsWithEmptyKey() {
        // The list is replaced by a new Vector rather than edited. Enumerations and iterators
        // taken earlier keep walking the old contents.
        Vector<Parameter> tempList = new Vector<Parameter>();
        for (Parameter parameter : terms) {
            if (parameter.getKey() != null && parameter.getKey().length() > 0) {
                tempList.add(parameter);
            }
        }
        terms = tempList;
    }

    /**
     * Add list of params from string, which is in our "delimited" format.
     * 
     * @param paramData
     *            string
     */
    @Deprecated
    public void addParameters(String paramData) {
        buildParameters(paramData);
    }

    /**
     * Add list of params from string, which is in our "delimited" format.
     * 
     * @param paramData
     *            string
     * @param encoded
     *            encoded
     */
    @Deprecated
    public void addParameters(String paramData, boolean encoded) {
        buildParameters(paramData, encoded);
    }

    /**
     * read from a standard .properties file.
     * 
     * @param fname
     *            file name
     * 
     * @throws IOException
     *             on problems with file access
     */
    @Deprecated
    public void readPropertyFile(String fname) throws IOException {
        try (InputStream inputStream = StreamHelp.fileOpener(fname)) {
            readPropertyStream(inputStream);
        }
    }

    /**
     * read from an inputStream a standard .properties file.
     * 
     * @param inputStream
     *            stream to read
     * @throws IOException
     *             on problems reading the stream
     */
    @Deprecated
    public void readPropertyStream(InputStream inputStream) throws IOException {
        Properties props = new OrderedProperties();
        props.load(inputStream);

        Enumeration<?> e = props.propertyNames();
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            String v = props.getProperty(k);

            addParameter(new Parameter(k, v));
        }
    }

    /**
     * read from an encrypted property file.
     * 
     * @param fname
     *            file name
     * 
     * @throws IOException
     *             on problems with file access
     */
    @Deprecated
    public void readEncryptedPropertyFile(String fname) throws IOException {
        // For a key ending in "_enc", the suffix is removed before decryption is tried. If
        // decryption fails, the error is logged and the parameter is still added under the
        // shortened key with its stored value, not marked encrypted.
        Properties props = new OrderedProperties();
        try(InputStream inputStream = StreamHelp.fileOpener(fname)){
            props.load(inputStream);
    
            Enumeration<?> names = props.propertyNames();
            while (names.hasMoreElements()) {
                String k = (String) names.nextElement();
                String v = props.getProperty(k);
                Parameter p = new Parameter(k, v);
                if (k.endsWith("_enc")) {
                    try {
                        p.setKey(k.substring(0, k.length() - "_enc".length()));
                        p.setValue(AESCrypto.decrypt(v));
                        p.setEncrypted(true);
                    }
                    catch (Exception ex) {
                        cat.error("Unable to Decrypt key:" + k, ex);
                    }
                }
                addParameter(p);
            }
        }
    }

    @Override
    @Deprecated
    public Object clone() {
        // Each Parameter is cloned, so changes to the copy's parameters do not reach this list.
        // Only the merge delimiter and dupes flag are carried over. The copy's delimiter and
        // noDecode start at their defaults.
        ParameterList p = new ParameterList();
        p.mergeDupesDelimiter = mergeDupesDelimiter;
        p.dupesAllowed = dupesAllowed;
        p.terms = new Vector<Parameter>(terms.size());
        Enumeration<?> e = terms();
        while (e.hasMoreElements()) {
            Parameter t = (Parameter) e.nextElement();
            p.terms.add((Parameter) t.clone());
        }

        return p;
    }

    /**
     * Clone params but don't copy each added param.
     * 
     * @return the cloned list
     */
    @Deprecated
    public ParameterList cloneQuick() {
        // The copy gets its own Vector, so adding or removing in one list does not affect the
        // other. The Parameter objects are shared, though, so changing a value shows in both.
        ParameterList p = new ParameterList();
        p.mergeDupesDelimiter = mergeDupesDelimiter;
        p.dupesAllowed = dupesAllowed;
        p.terms = new Vector<Parameter>(terms);
        return p;
    }

    /**
     * Reset parms.
     */
    @Deprecated
    public void reset() {
        terms.clear();
    }

    @Deprecated
    public boolean containsKey(String key) {
        return getParameter(key) != null;
    }

    @Deprecated
    public Parameter getMatchingParameter(Parameter p) {
        Enumeration<?> e = terms();
        while (e.hasMoreElements()) {
            Parameter c = (Parameter) e.nextElement();
            if (c.equals(p)) {
                return c;
            }
        }

        return null;
    }

    @Deprecated
    public boolean hasMatchingParameter(Parameter p) {
        return getMatchingParameter(p) != null;
    }

    /**
     * Sort parameters by key.
     */
    @Deprecated
    public void sortOnKeys() {
        sort(true);
    }

    @Deprecated
    public void sortOnValues() {
        sort(false);
    }

    /**
     * Sorts the keys or values, then looks each one up again in order. getParameter and
     * getParameterByValue match case-insensitively and return the first hit, so each found
     * parameter is removed from terms. That makes the next equal string resolve to the next
     * parameter. Null entries are compared through StrUtil.safeString.
     */
    synchronized private void sort(boolean keys) {
        String[] sortOn;
        if (keys) {
            sortOn = getKeyArray();
        }
        else {
            sortOn = getValueArray();
        }

        Arrays.sort(sortOn, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                String s1 = StrUtil.safeString(o1);
                String s2 = StrUtil.safeString(o2);
                return s1.compareTo(s2);
            }
        });

        Vector<Parameter> newTerms = new Vector<Parameter>(terms.size() + 1);
        for (int i = 0; i < sortOn.length; i++) {
            String s = sortOn[i];
            Parameter p = null;
            if (s == null) {
                for (Parameter c : terms) {
                    if ((keys ? c.getKey() : c.getValue()) == null) {
                        p = c;
                        break;
                    }
                }
            }
            else if (keys) {
                p = getParameter(s);
            }
            else {
                p = getParameterByValue(s);
            }
            newTerms.add(p);
            terms.remove(p);
        }

        // By now the found parameters have been removed from terms, so appending newTerms puts
        // them in sorted order.
        terms.addAll(newTerms);
    }

    /**
     * Set specific parameter into list.
     * 
     * @param i
     *            index
     * @param e
     *            parameter to set
     *@exception ArrayIndexOutOfBoundsException
     *                on index out of range
     */
    @Deprecated
    public void addParameter(int i, Parameter e) throws ArrayIndexOutOfBoundsException {
        terms.add(i, e);
    }

    /**
     * Add parameter to the list.
     * <p>
     * Some complexity here to deal with the dupes param here
     * 
     * @param t
     *            parameter to add
     */
    @Deprecated
    public void addParameter(Parameter t) {
        // Keys match case-insensitively through getParameter. With dupes disallowed, the first
        // matching parameter is replaced at the same index. The merge branch is reached only when
        // dupes are allowed: a=1 then a=2 with "{{|}}" leaves one parameter with value "1{{|}}2".
        // A null key never matches, so it is always appended.
        if (!dupesAllowed && containsKey(t.getKey())) {
            Parameter toReplace = getParameter(t.getKey());
            int index = terms.indexOf(toReplace);
            terms.set(index, t);
        }
        else if (mergeDupesDelimiter != null && containsKey(t.getKey())) {
            Parameter toMerge = getParameter(t.getKey());
            toMerge.setValue(toMerge.getValue() + mergeDupesDelimiter + t.getValue());
        }
        else {
            addParameterUnconditionally(t);
        }
    }

    @Deprecated
    protected void addParameterUnconditionally(Parameter t) {
        terms.add(t);
    }

    /**
     * Add our own "key=value" type of param to the parms list.
     * <p>
     * As in put in java.util.Hashtable
     * 
     * @param key key
     * @param value value
     */
    @Deprecated
    public void put(String key, String value) {
        Parameter p = new Parameter(key, value);
        addParameter(p);
    }

    /**
     * Add node attributes from XML item into param list.
     * 
     * @param el
     *            XML element
     */
    @Deprecated
    public void addNodeAttributes(Element el) {
        // NamedNodeMap.item returns null past the last index, which ends the loop.
        NamedNodeMap map = el.getAttributes();
        int i = 0;
        while (true) {
            Attr a = (Attr) map.item(i);
            if (a == null) {
                return;
            }

            addParameter(new Parameter(a.getName(), a.getValue()));
            i++;
        }
    }

    /**
     * Add node attributes from XML item's children into parameter list.
     * 
     * @param parent
     *            XML element
     */
    @Deprecated
    public void addChildNodes(Element parent) {
        if (!parent.hasChildNodes()) {
            return;
        }

        NodeList nl = parent.getChildNodes();
        int i = 0;
        while (true) {
            Node n = nl.item(i);

            if (n == null) {
                return;
            }

            // Text, comment and other non-element children are skipped. An element that is not a
            // parameter tag adds its attributes, then a parameter named after the tag holding its
            // child text.
            int nt = n.getNodeType();
            if (nt == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if (Parameter.isParameterTag(e)) {
                    Parameter np = new Parameter(e);
                    addParameter(np);
                }
                else {
                    addNodeAttributes(e);
                    addParameter(new Parameter(e.getNodeName(), XMLUtils.getChildText(e)));
                }
            }
            i++;
        }
    }

    /**
     * Add all into parameter list not handling dupes.
     * 
     * @param newOnes
     *            new params
     */
    @Deprecated
    public void addAll(ParameterList newOnes) {
        addAll(newOnes, true);
    }

    /**
     * Add all into parameter list controlling handling of dupes.
     * 
     * @param newOnes
     *            new params
     * @param allowDupes
     *            allow dups
     */
    @Deprecated
    public void addAll(ParameterList newOnes, boolean allowDupes) {
        // With allowDupes false, a matching key (case-insensitive) has its value overwritten in
        // place. Otherwise the parameter goes through addParameter, which still applies this
        // list's own dupes and merge rules. Parameters are added as the same objects, not copies.
        Enumeration<Parameter> e = newOnes.terms();
        while (e.hasMoreElements()) {
            Parameter p = e.nextElement();
            if (!allowDupes && containsKey(p.getKey())) {
                getParameter(p.getKey()).setValue(p.getValue());
            }
            else {
                addParameter(p);
            }
        }
    }

    /**
     * Add all into parameter list from a map type object.
     * 
     * @param newOnes
     *            map
     */
    @Deprecated
    public void addAll(Map<?, ?> newOnes) {
        Iterator<?> i = newOnes.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) i.next();
            // Null map keys and values become null parameter keys and values. A null key is never
            // treated as a duplicate.
            addParameter(new Parameter(e.getKey() == null ? null : e.getKey().toString(), e.getValue() == null ? null : e.getValue().toString()));
        }
    }

    /**
     * Get size.
     * 
     * @return size
     */
    @Deprecated
    public int size() {
        return terms.size();
    }

    /**
     * Get total weight i.e. sum of key lengths and value lengths.
     * 
     * @return weight
     */
    @Deprecated
    public int totalWeight() {
       // Every key and value must be non-null. For example, key "ab" with value "xyz" adds 5.
       int weight = 0;
       for (Parameter p: terms)  {
           weight = weight + p.getKey().length() + p.getValue().length();
       }
       return weight;
    }

    /**
     * Get terms.
     * 
     * @return terms
     */
    @Deprecated
    public Enumeration<Parameter> terms() {
        return terms.elements();
    }

    /**
     * Get term for a key.
     * 
     * @param key
     *            to find
     * @return term
     */
    @Deprecated
    public Parameter getTerm(String key) {
        return getParameter(key);
    }

    /**
     * Get term value for a key.
     * 
     * @param key
     *            to find
     * @return term value
     */
    @Deprecated
    public String getTermValue(String key) {
        return getParameterValue(key);
    }

    /**
     * Get a named parameter.
     * 
     * @param key
     *            to find
     * @return term
     */
    @Deprecated
    public Parameter getParameter(String key) {
        if (key == null) {
            return null;
        }

        for (int i = 0; i < terms.size(); i++) {
            Parameter t = terms.elementAt(i);
            if (key.equalsIgnoreCase(t.getKey())) {
                return t;
            }
        }

        return null;
    }

    /**
     * Get a named parameter by value.
     * 
     * @param value
     *            to find
     * @return term
     */
    @Deprecated
    public Parameter getParameterByValue(String value) {
        // value must be non-null. The match is case-insensitive and returns the first hit.
        for (int i = 0; i < terms.size(); i++) {
            Parameter t = terms.elementAt(i);
            if (value.equalsIgnoreCase(t.getValue())) {
                return t;
            }
        }

        if (cat.isDebugEnabled()) {
            cat.debug("Didn't find value " + value);
        }

        return null;
    }

    /**
     * Get parameter given key.
     * 
     * @param key
     *            to find
     * @return value of param
     */
    @Deprecated
    public String get(String key) {
        return getParameterValue(key);
    }

    /**
     * Get all key value pairs from the list. Later values overwrite earlier identical keys.
     * 
     * @return map
     */
    @Deprecated
    public Map<String, Object> getAllKeyValuePairs() {
        // Unlike getParameter, this map is keyed case-sensitively. "A" and "a" stay separate, and
        // for an identical key the later value wins.
        Map<String, Object> map = new HashMap<String, Object>();
        for (Parameter parameter : terms) {
            map.put(parameter.getKey(), parameter.getValue());
        }

        return map;
    }

    /**
     * Get parameter value given name.
     * 
     * @param key
     *            name
     * @return value
     */
    @Deprecated
    public String getParameterValue(String key) {
        Parameter t = getParameter(key);
        if (t == null) {
            return null;
        }

        return t.getValue();
    }
    
    /**
     * Set parameter value given name, if the parameter is not found, the parameter will be added
     * 
     * @param key
     *            name of the parameter
     * @param value
     *            value to be set to the parameter
     */
    @Deprecated
    public void setParameterValue(String key, String value){
    	// The lookup ignores case, so an existing "Key" is updated for key "key" and keeps its
    	// original spelling.
    	Parameter t = getParameter(key);
    	if(t == null){
    		//the parameter is not found, adding
    		addParameter(new Parameter(key, value));
    	} else {
    		//the parameter is found, replacing its value
    		t.setValue(value);
    	}
    }

    /**
     * Remove given term name.
     * 
     * @param key
     *            to remove
     */
    @Deprecated
    public void removeTerm(String key) {
        removeParameter(key);
    }

    /**
     * Remove given parameter name.
     * 
     * @param key
     *            to remove
     */
    @Deprecated
    public void removeParameter(String key) {
        // Removes only the first case-insensitive match, and every key scanned before it must be
        // non-null. If nothing matches, the list is unchanged.
        for (int i = 0; i < terms.size(); i++) {
            Parameter t = terms.elementAt(i);
            if (t.getKey().equalsIgnoreCase(key)) {
                terms.remove(i);
                return;
            }
        }

        if (cat.isDebugEnabled()) {
            cat.debug("Didn't find term to remove " + key);
        }
    }

    /**
     * Clear params.
     */
    @Deprecated
    public void clear() {
        removeAllParameters();
    }

    /**
     * Remove all parameters.
     */
    @Deprecated
    public void removeAllParameters() {
        terms.clear();
    }

    @Deprecated
    public Parameter get(int index) {
        return terms.get(index);
    }

    @Deprecated
    public void remove(int index) {
        terms.remove(index);
    }

    @Deprecated
    public void moveUp(int row) {
        // -1 means no row is selected. Row 0 cannot move up any further.
        if (row == -1 || row == 0) {
            return;
        }

        Parameter o = terms.get(row);
        terms.remove(row);
        terms.insertElementAt(o, row - 1);
    }

    @Deprecated
    public void moveDown(int row) {
        // -1 means no row is selected. The last row cannot move down any further.
        if (row == -1 || row == terms.size() - 1) {
            return;
        }

        Parameter o = terms.get(row);
        terms.remove(row);
        terms.insertElementAt(o, row + 1);
    }

    @Deprecated
    public String[] getKeyArray() {
        String ret[] = new String[terms.size()];
        for (int i = 0; i < terms.size(); i++) {
            Parameter t = terms.elementAt(i);
            ret[i] = t.getKey();
        }
        return ret;
    }

    @Deprecated
    public String[] getValueArray() {
        String ret[] = new String[terms.size()];
        for (int i = 0; i < terms.size(); i++) {
            Parameter t = terms.elementAt(i);
            ret[i] = t.getValue();
        }
        return ret;
    }

    private void buildParameters(String stuff) {
        buildParameters(stuff, false);
    }

    private void buildParameters(String stuff, boolean encoded) {
        buildParameters(stuff, encoded, "UTF-8");
    }

    /**
     * Parses delimited text such as "a=1&&b" into a=1, an empty parameter and a bare "b". Only the
     * first '=' splits a pair, so "k=a=b" gives key "k" and value "a=b". Each pair goes through
     * addParameter, so the dupes and merge rules apply while parsing.
     */
    private void buildParameters(String stuff, boolean encoded, String charset) {
        if (stuff == null || stuff.length() == 0) {
            return;
        }

        // With returnDelims true, each delimiter comes back as its own token, which is how runs of
        // delimiters are detected. StringTokenizer treats every character of the delimiter string
        // as a separate delimiter.
        StringTokenizer st = new StringTokenizer(stuff, delimiter, true);

        // Starts true so that a leading delimiter also produces an empty first parameter. For
        // example "&a=1" gives "" then a=1.
        boolean lastWasDelim = true;
        while (st.hasMoreTokens()) {
            String name = null;

            String pair = st.nextToken();

            if (delimiter.equals(pair)) {
                if (lastWasDelim) {
                    // consecutive delimiters produce an empty parameter
                    addParameter(new Parameter(""));
                }
                lastWasDelim = true;
                continue;
            }
            lastWasDelim = false;

            int equals = pair.indexOf('=');
            if (equals == -1) {
                addParameter(new Parameter(pair));
                continue;
            }

            name = pair.substring(0, equals);
            String value = pair.substring(equals + 1);

            // Decoding runs after the split on '=', so an encoded '=' inside a name or value stays
            // part of it. Tokens without '=' are added as they are, without decoding.
            if (encoded) {
                name = HtmlUtils.decodeFromPOST(name, charset);
                value = HtmlUtils.decodeFromPOST(value, charset);
            }

            Parameter t = new Parameter(name, value);
            addParameter(t);
        }

        // A trailing delimiter leaves lastWasDelim set, so "a=1&" ends with an empty parameter. An
        // input of just "&" gives two empty parameters.
        if (lastWasDelim) {
            addParameter(new Parameter("")); // the statement above enabled
            // this
        }

        if (cat.isDebugEnabled()) {
            cat.debug("buildTerms added: " + terms.toString());
        }
    }

    /**
     * Without a merge delimiter, no value counts as merged. The value must be non-null.
     */
    private boolean isMergedValue(Parameter t) {
        if (mergeDupesDelimiter == null) {
            return false;
        }

        return t.getValue().indexOf(mergeDupesDelimiter) > -1;
    }

    /**
     * This API splits up a Parameter's value into individual elements to reflect what was seen in the initial request
     */
    @Deprecated
    public String[] unMergeParameterValues(Parameter p) {
        // Splits on mergeDupesDelimiter, so mergeDupesDelimiter must be non-null here. "1{{|}}2"
        // gives ["1","2"], and "1{{|}}" gives ["1",""]. A value without the delimiter comes back
        // as a one-element array.
        String v = p.getValue();
        LinkedList<String> ll = new LinkedList<String>();
        while (true) {
            String token = v;
            int index = v.indexOf(mergeDupesDelimiter);
            if (index == -1) {
                ll.add(token);
                break;
            }

            token = v.substring(0, index);
            ll.add(token);
            v = v.substring(token.length() + mergeDupesDelimiter.length());
        }

        String[] values = ll.toArray(new String[ll.size()]);
        return values;
    }

    /**
     * Build a list where each merged value is split back into separate parameters.
     * 
     * @return the unmerged list
     */
    @Deprecated
    public ParameterList buildTempUnmergedList() {
        // The new list has no merge delimiter and allows dupes, so the split values stay as
        // separate parameters instead of being merged again. Split values are clones, but
        // parameters without the delimiter are added as the same objects.
        ParameterList pl = new ParameterList();
        for (int i = 0; i < terms.size(); i++) {
            Parameter t = terms.elementAt(i);
            if (isMergedValue(t)) {
                String[] values = unMergeParameterValues(t);
                Parameter tp = new Parameter(t.getName(), t.getKey(), t.getValue(), t.getType());
                for (int x = 0; x < values.length; x++) {
                    Parameter tp2 = (Parameter) tp.clone();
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

    /**
     * Get delimited value pair string.
     * 
     * @deprecated
     */
    @Override
    @Deprecated
    public String toString() {
        return toArgumentString();
    }

    /**
     * Get delimited value pair string.
     * 
     * @return string
     */
    @Deprecated
    public String toArgumentString() {
        // isEncoded() true (noDecode false, the default) makes this call toString(true).
        // setEncoded(false) makes it call toString(false).
        boolean decoded = !noDecode;
        return toArgumentString(decoded);
    }

    /**
     * Get decoded delimited value pair string.
     * 
     * @return string
     */
    @Deprecated
    public String toDecodedArgumentString() {
        return toArgumentString(true);
    }

    /**
     * Get encoded delimited value pair string.
     * 
     * @return string
     */
    @Deprecated
    public String toEncodedArgumentString() {
        return toArgumentString(false);
    }

    /**
     * Get argument string.
     * 
     * @param decoded
     *            decoded
     * @return string
     */
    private String toArgumentString(boolean decoded) {
        if (terms.size() == 0) {
            return "";
        }

        List<Parameter> termList = terms;
        // When merging is on, every merged value is written as its own parameter. This way the
        // output repeats the key once per value instead of showing the merge delimiter.
        if (mergeDupesDelimiter != null) {
            termList = buildTempUnmergedList().terms;
        }

        StringBuffer sb = new StringBuffer(64);
        for (int i = 0; i < termList.size(); i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            Parameter t = termList.get(i);
            sb.append(t.toString(decoded));
        }

        return sb.toString();
    }

    /**
     * Get attributes string.
     * 
     * @return string
     */
    @Deprecated
    public String toAttributeString() {
        if (terms.size() == 0) {
            return "";
        }

        List<Parameter> termList = terms;
        if (mergeDupesDelimiter != null) {
            termList = buildTempUnmergedList().terms;
        }

        StringBuffer sb = new StringBuffer(64);
        for (int i = 0; i < termList.size(); i++) {
            if (i > 0) {
                sb.append(" ");
            }
            Parameter t = termList.get(i);
            sb.append(t.getKey());
            // Single parameters are written as a bare key. Values are XML-encoded, but keys are
            // written as they are.
            if (!t.isSingle()) {
                sb.append("=\"");
                sb.append(XMLUtils.encodeString(t.getValue()));
                sb.append("\"");
            }
        }

        return sb.toString();
    }

    /**
     * Get XML representation of parm list.
     * 
     * @param indent
     *            spaces
     * @return XML
     */
    @Deprecated
    public String writeXMLString(int indent) {
        StringWriter sw = new StringWriter(512);
        PrintWriter ps = new PrintWriter(sw, true);
        writeXML(ps, indent);
        String s = sw.toString();
        return s;
    }

    /**
     * Write simple unsafe XML for parms.
     * 
     * @param pw
     *            to write to
     * @param indent
     *            to use
     * @see Parameter#writeSimpleUnsafeXML
     */
    @Deprecated
    public void writeSimpleUnsafeXML(PrintWriter pw, int indent) {
        List<Parameter> termList = terms;
        if (mergeDupesDelimiter != null) {
            termList = buildTempUnmergedList().terms;
        }

        for (Iterator<Parameter> i = termList.iterator(); i.hasNext();) {
            Parameter p = i.next();

            XMLUtils.streamIndent(pw, indent);
            p.writeSimpleUnsafeXML(pw);
        }
    }

    /**
     * Write XML for parms.
     * 
     * @param pw
     *            to write to
     * @param indent
     *            to use
     * @param writeTypeMap
     *            write type map
     * @param usesUnicode
     *            whether encoding to unicode
     * @see Parameter#writeXML
     */
    @Deprecated
    public void writeXML(PrintWriter pw, int indent, boolean writeTypeMap, boolean usesUnicode) {
        if (usesUnicode) {
            // Undo the conversion of & to &amp; in numeric character references.
            // This is a hack since will hose if an actual amp sits there.
            StringWriter stringWriter = new StringWriter();
            PrintWriter postPrintWriter = new PrintWriter(stringWriter);
            writeXML(postPrintWriter, indent, writeTypeMap);
            String postTags = stringWriter.toString();
            // Applied to the whole written text, so every "&amp;#" becomes "&#", including one
            // that came from a literal "&#" in a value.
            postTags = postTags.replace("&amp;#", "&#");
            pw.write(postTags);
        }
        else {
            writeXML(pw, indent, writeTypeMap);
        }
    }

    /**
     * Write XML for parms.
     * 
     * @param pw
     *            to write to
     * @param indent
     *            to use
     * @see Parameter#writeXML
     */
    @Deprecated
    public void writeXML(PrintWriter pw, int indent) {
        writeXML(pw, indent, false);
    }

    /**
     * Write XML for parms.
     * 
     * @param pw
     *            to write to
     * @param indent
     *            to use
     * @param writeTypeMap
     *            write type map
     * @see Parameter#writeXML
     */
    @Deprecated
    public void writeXML(PrintWriter pw, int indent, boolean writeTypeMap) {
        if (terms.size() == 0) {
            return;
        }

        List<Parameter> termList = terms;
        if (mergeDupesDelimiter != null) {
            termList = buildTempUnmergedList().terms;
        }

        for (int i = 0; i < termList.size(); i++) {
            Parameter t = termList.get(i);
            t.writeXML(pw, indent);
        }
    }

    /**
     * Write as a standard prop file.
     * 
     * @param ps
     *            to write to
     */
    @Deprecated
    @NonNls
    public void writePropertyFile(PrintWriter ps) {
        List<Parameter> termList = terms;
        if (mergeDupesDelimiter != null) {
            termList = buildTempUnmergedList().terms;
        }
        for (int i = 0; i < termList.size(); i++) {
            Parameter t = termList.get(i);
            ps.print(t.getKey());
            ps.print("=");
            if (t.isSingle()) {
                ps.println(t.getKey());
            }
            else {
                // escape any embedded backslashes, so they will load right
			    ps.println(StringUtils.replace(t.getValue(), "\\", "\\\\"));
            }
        }

        ps.flush();
    }

    /**
     * Write as a encrypted properties file supplying an encrypted type parameter.
     * 
     * @param os
     *            to write to
     */
    @Deprecated
    public void writeEncryptedPropsFile(OutputStream os) {
        Properties props = new OrderedProperties();

        List<Parameter> termList = terms;

        if (mergeDupesDelimiter != null) {
            termList = buildTempUnmergedList().terms;
        }

        for (int i = 0; i < termList.size(); i++) {
            Parameter t = termList.get(i);
            if (t.isEncrypted()) {
                try {
                    // A key that already ends in "_enc" is neither renamed nor encrypted again, so
                    // writing twice does not double-encrypt. The rename and new value are set on
                    // the Parameter object itself. When no merge delimiter is set, that object is
                    // the one held in this list.
                    if (!t.getKey().endsWith("_enc")) {
                        t.setValue(AESCrypto.encrypt(t.getValue()));
                        t.setKey(t.getKey() + "_enc");
                    }
                }
                catch (Exception e) {
                    cat.error("Unable to encrypt the " + t.getKey(), e);
                }
            }

            // A single parameter has no value of its own, so its key is stored as the value.
            if (t.isSingle()) {
                props.put(t.getKey(), t.getKey());
            }
            else {
                props.put(t.getKey(), t.getValue());
            }
        }

        try {
            props.store(os, null);
            os.flush();
        }
        catch (IOException e) {
            cat.error((e.getMessage() != null ? e.getMessage() : e.toString()), e);
        }
    }

    /**
     * Write as a encrypted properties file supplying an encrypted parameter Ensures we only encrypt values once. The _enc suffix on the key ensures we do not re-encrypt encrypted
     * values
     * 
     * @param ps
     *            to write to
     */
    @Deprecated
    public void writeEncryptedPropsFile(PrintWriter ps) {

        List<Parameter> termList = terms;

        if (mergeDupesDelimiter != null) {
            termList = buildTempUnmergedList().terms;
        }

        for (int i = 0; i < termList.size(); i++) {
            Parameter t = termList.get(i);
            if (t.isEncrypted()) {
                try {
                    // Same "_enc" rule as the stream variant: encryption happens only once per
                    // parameter, and the parameter in the list is changed in place.
                    if (!t.getKey().endsWith("_enc")) {
                        t.setValue(AESCrypto.encrypt(t.getValue()));
                        t.setKey(t.getKey() + "_enc");
                    }
                }
                catch (Exception e) {
                    cat.error("Unable to encrypt the " + t.getKey(), e);
                }
            }

            ps.print(t.getKey());
            ps.print("=");
            if (t.isSingle()) {
                ps.println(t.getKey());
            }
            else {
                // Uses Java string escaping here, unlike writePropertyFile, which only doubles
                // backslashes.
                ps.println(StringEscapeUtils.escapeJava(t.getValue()));
            }
        }

        ps.flush();
    }

    @NonNls
    static private String[] testStrings = { "this=this1&this2=this2too", "Ihaveadream&thisismydream&thisisnotone=true" };

    @NonNls
    static void main(String[] args) {
        PrintStream out = System.out;

        if (args.length == 0) {
            args = testStrings;
        }
        for (int i = 0; i < args.length; i++) {
            out.println("Doing: " + args[i]);
            ParameterList p = new ParameterList(args[i]);
            out.println("Regenerated: " + p.toString());
        }
    }

    @Override
    @Deprecated
    public Iterator<Parameter> iterator() {
        return terms.iterator();
    }

    /**
     * Compares only the dupes flag, the merge delimiter and the terms in order. The delimiter and
     * noDecode are ignored. hashCode uses the same three fields and must stay in step with this
     * method.
     */
    @Override
    @Deprecated
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ParameterList that = (ParameterList) o;

        if (dupesAllowed != that.dupesAllowed) {
            return false;
        }
        if (mergeDupesDelimiter != null ? !mergeDupesDelimiter.equals(that.mergeDupesDelimiter)
                : that.mergeDupesDelimiter != null) {
            return false;
        }
        if (terms != null ? !terms.equals(that.terms) : that.terms != null) {
            return false;
        }

        return true;
    }

    @Override
    @Deprecated
    public int hashCode() {
        int result;
        result = (terms != null ? terms.hashCode() : 0);
        result = 31 * result + (dupesAllowed ? 1 : 0);
        result = 31 * result + (mergeDupesDelimiter != null ? mergeDupesDelimiter.hashCode() : 0);
        return result;
    }

    @Deprecated
    public int capacity() {
        return terms.capacity();
    }

    /**
     * Package-visible and not copied by clone. It defaults to false, so argument strings use
     * toString(true) unless setEncoded(false) is called.
     */
    boolean noDecode = false;
}
