package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

import org.w3c.dom.Element;

/**
 * This CheckResult implementation allows one to perform a regular expression check on the result and determine the
 * action after the result based on if it matched.
 */
public class CheckResultRegEx extends CheckResult {
    public static final String PARAM = "param";
    private String param;

    // anchors for an exact match and the characters that need escaping in a regex
    public static final String EXACT_START = "\\A";
    public static final String EXACT_END = "\\Z";
    public static final byte[] ESCAPE_THESE = { '[', '\\', '^', '$', '.', '|', '?', '*', '+', '(', ')', '{', '}' };

    public String getTypeName() {
        return Strings.get("test.crregex.typeNameMsg");
    }

    public void setParam(String regex) {
        param = regex;
    }

    public String getParam() {
        return param;
    }

    public ParameterList getCustomParameters() {
        ParameterList pl = new ParameterList();
        pl.addParameter(new Parameter(Strings.get("test.crregex.regexparam"), PARAM, param,
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
        return pl;
    }

    /**
     * A null result or any Throwable, errors included, counts as no match. With assertTrue false
     * that makes the assertion fire.
     */
    protected boolean evaluate(TestExec ts, Object oresult) {
        try {
            if (oresult == null) {
                return false;
            }
            String result = oresult.toString();
            return regEx(ts, param, result);
        } catch (Throwable tw) {
            return (false);
        }
    }

    public void initialize(Element rNode) throws TestDefException {
        // The parameter comes from the child element's text, and a null text is rejected at load
        // time.
        param = XMLUtils.getChildText(XMLUtils.findChildElement(rNode, PARAM));
        if (param == null)
            throw new TestDefException(rNode.getAttribute(NAME), Strings.get("test.crregex.needparam"), null);
    }

    public static boolean regEx(TestExec ts, String ex, String contents) {
        try {
            if (ts != null)
                ex = ts.parseInState(ex);
            RE expression = new RE(ex, 8); // multi line
            // getMatch accepts a match anywhere in contents. Matching the whole string needs \A
            // and \Z around the expression.
            REMatch match = expression.getMatch(contents);
            boolean isMatch = match != null;
            return (isMatch);
        } catch (Exception x) {
            // raise event and report no match
            if (ts != null)
                ts.raiseEvent(22, Strings.get("test.crregex.ex"),
                        Strings.get("test.crregex.ex2") + " " + x.toString());
            return (false);
        }
    }

    /**
     * check if the user has explicitly coded a regular expression to exactly match the entire source
     * 
     * @param ex expression to test
     * @return true if one used \A and \Z around exp, meaning to match entire string otherwise false
     */
    public static boolean isExact(String ex) {
        // Null is treated as empty, so isExact(null) is false.
        ex = StrUtil.safeString(ex);
        return ex.startsWith(EXACT_START) && ex.endsWith(EXACT_END);
    }

    /**
     * @param ex expression to strip
     * @return given string with \A and \Z removed from the start and end
     */
    public static String stripExact(String ex) {
        // There is no check here, so callers confirm isExact first. Each anchor is two characters,
        // so \Aab\Z (6 chars) becomes substring(2, 4), which is "ab". A string shorter than 4
        // throws StringIndexOutOfBoundsException.
        String nex = ex.substring(EXACT_START.length(), ex.length() - EXACT_END.length());
        return nex;
    }

    /**
     * @param ex expression to update
     * @return the expression with \A and \Z around exp, meaning to match entire string from start to finish
     */
    public static String addExactExpression(String ex) {
        ex = StrUtil.safeString(ex);
        // Each anchor is added only if missing, so a second call changes nothing. Null gives \A\Z.
        if (!ex.startsWith(EXACT_START))
            ex = EXACT_START + ex;
        if (!ex.endsWith(EXACT_END))
            ex = ex + EXACT_END;
        return ex;
    }

    /**
     * Returns a string that is escaped for use in a regex. Does _not_ avoid double escaping regex characters, so
     * presumably someone is giving us a NOT-yet-regex-escaped string
     * 
     * @param token text to escape
     * @return the escaped text
     */
    public static String escapeForRegEx(String token) {
        token = StrUtil.safeString(token);
        // The 1.25 factor only sizes the initial buffer, which grows as needed. For example "a.b"
        // becomes "a\.b".
        StringBuffer sb = new StringBuffer((int) (token.length() * 1.25)); // just an estimate because of escaped chars
        for (int i = 0; i < token.length(); i++) {
            char ch = token.charAt(i);
            for (int x = 0; x < ESCAPE_THESE.length; x++) {
                if (ch == ESCAPE_THESE[x]) {
                    sb.append('\\');
                    break;
                }
            }
            sb.append(ch);
        }
        String s = sb.toString();
        return s;
    }

    /**
     * Filled on the first getCustomParameters call and reused afterwards.
     */
    static Class stringClass; 
    
    static Class classForName( String className )
    {
            try
            {
                    return java.lang.Class.forName( className );
            
            }
            catch ( java.lang.ClassNotFoundException e )
            {
                    // ClassNotFoundException becomes an unchecked error that keeps the original as
                    // its cause.
                    throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
            }
    }
}
