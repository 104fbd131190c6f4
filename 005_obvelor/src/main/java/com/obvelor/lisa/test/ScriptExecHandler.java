/*
 * Evaluates BeanShell scripts with a test's state, JVM system properties and the TestExec itself
 * bound as interpreter variables. buildInterpreterScope merges these into one map. It turns string
 * values into Integer, Float or Boolean where they parse, and rewrites keys into legal
 * identifiers. makeInterpreter copies that map into a fresh Interpreter, and executeScript
 * evaluates the text. execExpression adds a "name=expression" form: it stores a non-null result
 * back into the TestExec state under the name and reports any failure as an event instead of
 * throwing.
 */
package com.obvelor.lisa.test;

import bsh.EvalError;
import bsh.Interpreter;

import com.obvelor.util.StrUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScriptExecHandler {
    /**
     * Name under which the TestExec is bound in every scope that has one; it is put last, so it
     * replaces any state entry or system property with the same mangled name.
     */
    private static String TESTEXEC_VARIABLE = "testExec";

    /**
     * Splits at the first '=': "total=a+b" evaluates "a+b" and stores the result as state value
     * "total", while "=a+b" evaluates without storing. With no '=' the index is -1, substring
     * throws, and the catch returns null after raising the event.
     */
    public static Object execExpression(String fullExpresssion, Map state, TestExec ts) {
        try {
            int equals = fullExpresssion.indexOf(61);
            String key = fullExpresssion.substring(0, equals);
            String exp = fullExpresssion.substring(equals + 1);
            Map all = buildInterpreterScope(ts, state);
            Interpreter i = makeInterpreter(ts, all);
            Object o = executeScript(i, exp);
            // A null result is returned without touching state, so a key is never set to null
            // here.
            if (o == null) {
                return null;
            } else {
                if (!StrUtil.isEmpty(key) && ts != null) {
                    ts.setStateValue(key, o, true);
                }

                return o;
            }
        } catch (Throwable tw) {
            if (ts != null) {
                ts.raiseEvent(23, "Error in expression: " + fullExpresssion, LisaException.exceptionToString("", "", fullExpresssion, tw));
            }

            return null;
        }
    }

    public static Object executeScript(TestExec ts, String script) throws EvalError {
        return executeScript(ts, script, (Object)null);
    }

    /**
     * Binds scopeTo as "obj" after the scope is copied in, so it hides any state entry or system
     * property named obj.
     */
    public static Object executeScript(TestExec ts, String script, Object scopeTo) throws EvalError {
        Interpreter i = makeInterpreter(ts);
        if (scopeTo != null) {
            i.set("obj", scopeTo);
        }

        return executeScript(i, script);
    }

    private static Object executeScript(Interpreter i, String exp) throws EvalError {
        Object o = i.eval(exp);
        return o;
    }

    /**
     * With a null TestExec the scope holds only system properties.
     */
    private static Interpreter makeInterpreter(TestExec ts) throws EvalError {
        Map scope = buildInterpreterScope(ts, ts != null ? ts.getAllState() : null);
        return makeInterpreter(ts, scope);
    }

    /**
     * The scope must be non-null; each entry becomes one interpreter variable, and its keys are
     * already distinct, so iteration order does not change the bindings.
     */
    public static Interpreter makeInterpreter(TestExec ts, Map scope) throws EvalError {
        Interpreter i = new Interpreter();
        Iterator e = scope.entrySet().iterator();

        while(e.hasNext()) {
            Map.Entry me = (Map.Entry)e.next();
            i.set(me.getKey().toString(), me.getValue());
        }

        return i;
    }

    /**
     * Later puts win: a system property replaces a state entry whose key mangles to the same name,
     * so state "user.name" and system "user.name" both become user_name and the system value
     * stays. Distinct keys such as "a.b" and "a-b" also collide as a_b.
     */
    public static Map buildInterpreterScope(TestExec ts, Map state) {
        Map all = new HashMap(128);
        // One buffer is reused for every key; mangleKey clears it first, so its text must be taken
        // with toString before the next call.
        StringBuffer keybuff = new StringBuffer();
        if (state != null) {
            Iterator e1 = state.entrySet().iterator();

            while(e1.hasNext()) {
                Map.Entry me1 = (Map.Entry)e1.next();
                Object o1 = makeValueOf(me1.getValue());
                mangleKey(keybuff, me1.getKey().toString());
                all.put(keybuff.toString(), o1);
            }
        }

        Enumeration e = System.getProperties().keys();

        while(e.hasMoreElements()) {
            String s = (String)e.nextElement();
            if (s != null && s.length() != 0) {
                mangleKey(keybuff, s);
                Object o = makeValueOf(System.getProperty(s));
                all.put(keybuff.toString(), o);
            }
        }

        if (ts != null) {
            all.put(TESTEXEC_VARIABLE, ts);
        }

        return all;
    }

    // Replaces characters that are not valid in a Java identifier with '_'.
    private static void mangleKey(StringBuffer keybuff, String key) {
        // Each invalid character becomes exactly one '_', so length is kept: "java.version" gives
        // "java_version" and "1st" gives "_st".
        keybuff.setLength(0);

        for(int i = 0; i < key.length(); ++i) {
            char ch = key.charAt(i);
            boolean ok;
            if (i == 0) {
                ok = Character.isJavaIdentifierStart(ch);
            } else {
                ok = Character.isJavaIdentifierPart(ch);
            }

            if (ok) {
                keybuff.append(ch);
            } else {
                keybuff.append('_');
            }
        }

    }

    /**
     * "42" gives Integer 42, "3.5" gives Float 3.5, and "true" gives Boolean.TRUE (case-sensitive,
     * so "True" stays a string). Text that passes isNumber but fails to parse, such as "1,000",
     * "1.2.3" or "99999999999" (beyond int range), comes back unchanged.
     */
    private static Object makeValueOfS(String s) {
        boolean hasFraction = s.indexOf(46) > -1;
        boolean isNumber = isNumber(s);
        if (!isNumber) {
            if (s.equals("true")) {
                return Boolean.TRUE;
            } else {
                return s.equals("false") ? Boolean.FALSE : s;
            }
        } else {
            try {
                if (!hasFraction) {
                    Integer i = new Integer(s);
                    return i;
                } else {
                    Float f = new Float(s);
                    return f;
                }
            } catch (Exception e) {
                return s;
            }
        }
    }

    private static boolean isNumber(String s) {
        for(int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            // Digits, signs, '.' and ',' are accepted in any position, so "+-," passes here and is
            // left for the parse in makeValueOfS to reject.
            if (StrUtil.isEmpty(s) || !Character.isDigit(ch) && ch != '+' && ch != '-' && ch != '.' && ch != ',') {
                return false;
            }
        }

        return true;
    }

    /**
     * Non-string values, including null, pass through unchanged.
     */
    private static Object makeValueOf(Object value) {
        if (value instanceof String) {
            return makeValueOfS((String)value);
        } else {
            return value;
        }
    }
}
