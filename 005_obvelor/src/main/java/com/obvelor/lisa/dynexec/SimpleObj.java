/*
 * Wraps a value of a simple type (a primitive, a wrapper, String or a listed Axis type) together
 * with the text it was built from, so the value can always be rebuilt from text. setValue turns
 * any input into text with toString and then into the value class through makeTypedValueFrom,
 * which picks a constructor by reflection. getValue rebuilds a missing value from that text, and
 * XML writing and reading carry only the text. makeString gives the display form that
 * makeTypedValueFrom reads back for Byte and Character.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Represents simple objects.
 */
public class SimpleObj extends DynObject implements Serializable {

    private static final long serialVersionUID = 3712499618919056007L;

    private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.SimpleObj");

    private static final String SIMPLEVAL_TAG = "simpleVal";

    private String simpleVal = null;

    private int version = 1;

    /**
     * Class names that count as simple; the Axis types are listed as plain strings, so they are
     * matched by name and need not be loadable here.
     */
    private static String[] simpleClasses = { loadClass("java.lang.Boolean").getName(), loadClass("java.lang.Byte").getName(),
            loadClass("java.lang.Character").getName(), loadClass("java.lang.Double").getName(), loadClass("java.lang.Float").getName(),
            loadClass("java.lang.Integer").getName(), loadClass("java.lang.Long").getName(), loadClass("java.lang.Short").getName(),
            loadClass("java.lang.String").getName(),

            "org.apache.axis.types.Day", "org.apache.axis.types.NMToken", "org.apache.axis.types.Duration", "org.apache.axis.types.Entity",
            "org.apache.axis.types.HexBinary", "org.apache.axis.types.Id", "org.apache.axis.types.IDRef", "org.apache.axis.types.Month",
            "org.apache.axis.types.MonthDay", "org.apache.axis.types.Name", "org.apache.axis.types.NCName", "org.apache.axis.types.NegativeInteger",
            "org.apache.axis.types.NMToken", "org.apache.axis.types.NonNegativeInteger", "org.apache.axis.types.NonPositiveInteger",
            "org.apache.axis.types.NormalizedString", "org.apache.axis.types.PositiveInteger", "org.apache.axis.types.Time", "org.apache.axis.types.Time",
            "org.apache.axis.types.Token", "org.apache.axis.types.UnsignedByte", "org.apache.axis.types.UnsignedInt", "org.apache.axis.types.UnsignedLong",
            "org.apache.axis.types.UnsignedShort", "org.apache.axis.types.URI", "org.apache.axis.types.Year", "org.apache.axis.types.YearMonth", };

    /**
     * Is this a "simple" class (primitive, etc.)
     * 
     * @param c
     * @return true if simple
     */
    public static boolean isSimple(Class c) {
        // Primitive classes such as int.class are simple without a lookup; any other class matches
        // only by exact fully qualified name, so a subclass of a listed type is not simple.
        if (c.isPrimitive()) {
            return true;
        }

        String clsName = c.getName();
        for (int i = 0; i < simpleClasses.length; i++) {
            if (simpleClasses[i].equals(clsName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates an empty simple object
     */
    public SimpleObj() {
    }

    /**
     * Create a simple object wrapping this object
     * 
     * @param ofClass
     * @param val
     */
    protected SimpleObj(Class ofClass, Object val) {
        super(ofClass, val);
        // The base class gets the raw value first, then setValue re-stores it converted to the
        // value class and records its text.
        setValue(val);
    }

    /**
     * @see com.obvelor.lisa.dynexec.DynObject#getSwingEditor()
     * @param compact
     * @return DynObjectEditorBase
     */
    public DynObjectEditorBase getSwingEditor(boolean compact) {
        // A new empty editor is returned on each call, whatever the compact flag.
        return new SimpleObjEditor();
    }

    /**
     * @see com.obvelor.lisa.dynexec.DynObject#clone()
     * @return obj cloned object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            SimpleObj c = (SimpleObj) super.clone();
            // The copy's value is rebuilt from this value's toString, then simpleVal is copied so
            // the copy keeps the exact text even when that conversion fails.
            c.setValue(getValue());
            c.simpleVal = simpleVal;

            return c;
        } catch (CloneNotSupportedException cns) {
            // A CloneNotSupportedException passes through unchanged; any other failure, such as a
            // DynExecEx from getValue, is logged and rethrown as CloneNotSupportedException with
            // the same message.
            throw cns;
        } catch (Exception e) {
            cat.error(Strings.get("dynexec.simpobj.badclone") + " " + e.getMessage(), e);
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    /**
     * @see com.obvelor.lisa.dynexec.DynObject#getValue()
     * @return Object
     * @throws DynExecEx
     */
    public Object getValue() throws DynExecEx {
        Object value = super.getValue();
        // An object not marked null but holding no value is rebuilt from its stored text; if that
        // text still cannot be converted, null is returned.
        if (!isNull() && value == null) {
            setValue(simpleVal);
            value = super.getValue();
        }
        return value;
    }

    /**
     * @see com.obvelor.lisa.dynexec.DynObject#setValue()
     * @param value
     */
    public void setValue(Object value) {
        try {
            Class cls = getValueClass();
            // A null value, or no value class to convert to, clears both the value and the text.
            if (value == null || cls == null) {
                super.setValue(null);
                simpleVal = null;
                return;
            }
            // The text is recorded before conversion, so text that cannot be converted is still
            // kept while the stored value becomes null.
            simpleVal = value.toString();
            Object v = makeTypedValueFrom(cls, simpleVal);
            super.setValue(v);
        } catch (Throwable tw) {
            cat.debug("Could not construct a simple value.");
            // If anything throws here, the value is cleared, but simpleVal may already hold the
            // new text.
            super.setValue(null);
        }
    }
    
    /**
     * Help keep us sane with Byte and Character object construction
     * @param rightClass
     * @param simpleVal
     */
    static public Object makeTypedValueFrom(Class rightClass, String simpleVal) {
        try {
            Object cv = simpleVal;
            // Null text becomes "" so the String-taking constructor of a String class gets an
            // empty string rather than null.
            if (cv == null) {
                cv = "";
            }
            // Unless a branch below changes it, the constructor taking one String is used.
            Class cvType = classString;
            if (rightClass.isPrimitive()) {
                // A primitive class is replaced by the class Call.primToProper returns for its
                // name before the name checks below.
                rightClass = Call.primToProper(rightClass.getName());
            }
            String clsName = rightClass.getName();
            if (clsName.equals(classBoolean.getName())) {
                // Boolean text goes through safeBooleanValue with false as the default, and the
                // boolean constructor is used.
                cv = StrUtil.safeBooleanValue(simpleVal, false) ? Boolean.TRUE : Boolean.FALSE;
                cvType = boolean.class;
            } else if (clsName.equals(classByte.getName())) {
                // Byte text takes four forms: empty or null gives 0; a quoted character such as
                // 'A' gives its code, 65; other text containing a quote gives the code of its
                // first character; anything else is parsed as a number, so "12" gives 12 and "300"
                // throws and ends as null.
                if (simpleVal == null || simpleVal.length() == 0) {
                    cv = new Byte((byte) 0);
                } else if (simpleVal.length() == 3 && simpleVal.charAt(0) == '\'' && simpleVal.charAt(2) == '\'') {
                    cv = new Byte((byte) simpleVal.charAt(1));
                } else if (simpleVal.indexOf('\'') != -1) {
                    cv = new Byte((byte) simpleVal.charAt(0));
                } else {
                    cv = new Byte(simpleVal);
                }
                cvType = byte.class;
            } else if (clsName.equals(classCharacter.getName())) {
                // Character text: empty or null gives code 0; a quoted 'x' gives x; a backslash
                // followed by a decimal number gives that code, so "\65" gives 'A'; otherwise the
                // first character is used, so "xyz" gives 'x'.
                if (simpleVal == null || simpleVal.length() == 0) {
                    cv = new Character((char) 0);
                } else if (simpleVal.length() == 3 && simpleVal.charAt(0) == '\'' && simpleVal.charAt(2) == '\'') {
                    cv = new Character(simpleVal.charAt(1));
                } else if (simpleVal.startsWith("\\") && simpleVal.length() > 1) {
                    String num = simpleVal.substring(1);
                    int n = Integer.parseInt(num);
                    cv = new Character((char) n);
                } else {
                    cv = new Character(simpleVal.charAt(0));
                }
                cvType = char.class;
            } 
              else if (simpleVal == null && (clsName.equals(classDouble.getName()) || clsName.equals(classFloat.getName())
                    || clsName.equals(classInteger.getName()) || clsName.equals(classLong.getName()) || clsName.equals(classShort.getName()))) {
                // numbers default to 0 when there is no value

                cv = "0";
            }

            // call proper constructor for type of object
            Class[] paramClasses = new Class[1];
            // Only null text for the numeric wrappers is defaulted to "0"; empty text reaches the
            // String constructor, so for example Integer("") throws and null is returned.
            paramClasses[0] = cvType;
            // The constructor is looked up by its single parameter type; a class without such a
            // constructor makes this throw, which also ends as a null result.
            Constructor toNew = rightClass.getConstructor(paramClasses);
            Object[] params = { cv };
            Object v = toNew.newInstance(params);

            return v;
        } catch (Throwable tw) {
            // Every failure, whether a bad number, a missing constructor or a constructor error,
            // reaches the caller only as null, and the log line carries no detail.
            cat.debug("Could not construct a simple value.");
            return null;
        }
    }

    /**
     * Describes this object and its simple value
     */
    public String toString() {
        String s = "SimpleObj ";
        s += super.toString();
        if (simpleVal == null)
            s += " simplevalue is null";
        else
            s += " simplevalue=" + simpleVal;
        return s;
    }

    /**
     * @see com.obvelor.lisa.dynexec.DynObject#writeSubAttributes(ps)
     * @param ps
     */
    protected void writeSubAttributes(PrintWriter ps) {
        // Only the text is written, under the simpleVal tag; the typed value is rebuilt from it on
        // reading.
        XMLUtils.streamTagAndChild(ps, SIMPLEVAL_TAG, simpleVal);
    }

    /**
     * @see com.obvelor.lisa.dynexec.DynObject#readSubAttributes(e)
     * @param objElement
     */
    protected void readSubAttributes(Element objElement) {
        // For an object not marked null, the text read back goes through setValue and is converted
        // to the value class again; a null-marked object is left untouched here.
        if (!isNull()) {
            setValue(XMLUtils.findChildGetItsText(objElement, SIMPLEVAL_TAG));
        }
    }

    /**
     * @see com.obvelor.lisa.test.BaseTest#reconstitute
     * @param ts TestExec
     * @throws DynExecEx
     */
    public void reconstitute(TestExec ts) throws DynExecEx {
        // nothing to do
    }

    /**
     * Sometimes we want a simple string for special values like Byte and Character
     * @param v
     * @return the string
     */
    static public String makeString(Object v) {
        if (v instanceof Boolean) {
            return v.toString();
        } else if (v instanceof Byte) {
            Byte b = (Byte) v;
            StringBuffer sb = new StringBuffer();
            char ch = (char) b.byteValue();
            // Byte values that are letters or digits are shown quoted, so 65 becomes "'A'", while
            // 10 becomes "10"; makeTypedValueFrom reads both examples back to the same byte.
            if (Character.isLetterOrDigit(ch)) {
                sb.append('\'').append(ch).append('\'');
            } else
                sb.append(b.byteValue());
            String s = sb.toString();
            return s;
        } else if (v instanceof Character) {
            // A Character becomes a one-character string, which makeTypedValueFrom reads back
            // through its first-character case.
            Character ch = (Character) v;
            StringBuffer sb = new StringBuffer();
            sb.append(ch.charValue());
            String s = sb.toString();
            return s;
        } else {
            return v.toString();
        }
    }

    /** Class objects used to recognise the wrapper types */
    static Class classBoolean = loadClass("java.lang.Boolean");

    static Class classByte = loadClass("java.lang.Byte");

    static Class classCharacter = loadClass("java.lang.Character");

    static Class classDouble = loadClass("java.lang.Double");

    static Class classFloat = loadClass("java.lang.Float");

    static Class classInteger = loadClass("java.lang.Integer");

    static Class classLong = loadClass("java.lang.Long");

    static Class classShort = loadClass("java.lang.Short");

    /**
     * classString is the default constructor parameter type in makeTypedValueFrom.
     */
    static Class classString = loadClass("java.lang.String");

    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
    static protected Class loadClass(String className) {
        Class c;
        try {
            c = Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            // The cause is kept on the error, and because the error is unchecked the call can sit
            // in static field initializers, where a missing class stops SimpleObj from
            // initializing.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
        return c;
    }
}
