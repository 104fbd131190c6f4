/*
 * Static helpers that classify Java types by class object or by JVM type name, turn JVM array
 * names such as "[[I" into base or source-style names, map primitives to their wrapper classes,
 * test whether a method signature exists on java.lang.Object, and replace characters that XML does
 * not allow. The static initialiser builds two lookup lists, PRIMITIVE_WRAPPER_CLASSES and
 * PRIMITIVE_WRAPPER_CLASS_NAMES, from lazily cached Class fields. isComplexType and
 * isPrimitiveType first reduce array types to their base type, then check the type against these
 * lists and PRIMITIVE_CLASS_NAMES. Every cached Class field is loaded through loadClass on first
 * use and reused afterwards.
 */
package com.obvelor.lisa.remoteproxy.common;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
  * Generic RemoteObject utility functions.
  */
public class RemoteObjectUtils {
    /**
     * Holds Void, the eight wrapper classes, Number and String, so isComplexType treats all of
     * these as simple types; contains uses equals, so subclasses such as other Number types still
     * count as complex.
     */
    private static final List PRIMITIVE_WRAPPER_CLASSES;
    private static final List PRIMITIVE_WRAPPER_CLASS_NAMES;
    /**
     * Holds the keyword names "void", "boolean", "byte" and so on, which is how primitive names
     * appear once getBaseType(String) has stripped an array encoding.
     */
    private static final List PRIMITIVE_CLASS_NAMES = Arrays.asList(new String[]{
        Void.TYPE.getName(), Boolean.TYPE.getName(), Byte.TYPE.getName(), Character.TYPE.getName(),
        Double.TYPE.getName(), Float.TYPE.getName(), Integer.TYPE.getName(), Long.TYPE.getName(),
        Short.TYPE.getName()
    });
    /**
     * Class caches shared by the initialiser and the lookup methods; each is filled by loadClass
     * the first time its null check fails and is reused after that.
     */
    static Class voidClass;
    static Class booleanClass;
    static Class byteClass;
    static Class characterClass;
    static Class doubleClass;
    static Class floatClass;
    static Class integerClass;
    static Class longClass;
    static Class shortClass;
    static Class numberClass;
    static Class stringClass;
    static Class objectClass;
    // initialisation
    static {
        // This list fills every cache field, so the null checks in the name list below take the
        // cached branch.
        PRIMITIVE_WRAPPER_CLASSES = Arrays.asList(new Class[]{
                                                      voidClass == null
                                                      ? (voidClass = loadClass("java.lang.Void"))
                                                      : voidClass,
                                                      booleanClass == null
                                                      ? (booleanClass = loadClass("java.lang.Boolean"))
                                                      : booleanClass,
                                                      byteClass == null
                                                      ? (byteClass = loadClass("java.lang.Byte"))
                                                      : byteClass,
                                                      characterClass == null
                                                      ? (characterClass = loadClass("java.lang.Character"))
                                                      : characterClass,
                                                      doubleClass == null
                                                      ? (doubleClass = loadClass("java.lang.Double"))
                                                      : doubleClass,
                                                      floatClass == null
                                                      ? (floatClass = loadClass("java.lang.Float"))
                                                      : floatClass,
                                                      integerClass == null
                                                      ? (integerClass = loadClass("java.lang.Integer"))
                                                      : integerClass,
                                                      longClass == null
                                                      ? (longClass = loadClass("java.lang.Long"))
                                                      : longClass,
                                                      shortClass == null
                                                      ? (shortClass = loadClass("java.lang.Short"))
                                                      : shortClass,
                                                      numberClass == null
                                                      ? (numberClass = loadClass("java.lang.Number"))
                                                      : numberClass,
                                                      stringClass == null
                                                      ? (stringClass = loadClass("java.lang.String"))
                                                      : stringClass,
                                                  });
        // Holds the same eleven types as PRIMITIVE_WRAPPER_CLASSES, stored as fully qualified
        // names such as "java.lang.Integer", so that string-based checks can match them.
        PRIMITIVE_WRAPPER_CLASS_NAMES = Arrays.asList(new String[]{
            (voidClass == null ? (voidClass = loadClass("java.lang.Void")) : voidClass).getName(),
            (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).getName(),
            (byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass).getName(),
            (characterClass == null ? (characterClass = loadClass("java.lang.Character"))
             : characterClass).getName(),
            (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).getName(),
            (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).getName(),
            (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).getName(),
            (longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).getName(),
            (shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).getName(),
            (numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).getName(),
            (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
        });
    }

    /**
     * Get the "base type" of this type, i.e. the innermost component type of an array class.
     */
    public static Class getBaseType(Class cls) {
        if (cls == null)
            return null;
        Class baseT = cls;
        // Each getComponentType call removes one dimension, so int[][] becomes int[] and then int;
        // a class that is not an array is returned unchanged.
        while (baseT.isArray())
            baseT = baseT.getComponentType();
        return baseT;
    }

    /**
     * Is this an array class?
     */
    public static boolean isArray(String className) {
        if (className == null)
            return false;
        // Any '[' anywhere in the name counts, so both "[I" and the source form "int[]" give true.
        return className.indexOf('[') > -1;
    }

    /**
     * Get the base type name of a class or primitive name; JVM-encoded array names such as "[I" or
     * "[Ljava.lang.String;" are reduced to their element type name.
     */
    public static String getBaseType(String className) {
        if (className == null)
            return null;
        String baseTypeStr = className;
        // Only the character after the last '[' decides the element type, which is why nested
        // arrays such as "[[I" resolve in the same way as "[I".
        int lbIdx = baseTypeStr.lastIndexOf('[');
        if (lbIdx > -1) {
            char typeIdx = baseTypeStr.charAt(lbIdx + 1);
            switch(typeIdx) {
            case 'Z':
                baseTypeStr = Boolean.TYPE.getName();
                break;
            case 'B':
                baseTypeStr = Byte.TYPE.getName();
                break;
            case 'C':
                baseTypeStr = Character.TYPE.getName();
                break;
            case 'F':
                baseTypeStr = Float.TYPE.getName();
                break;
            case 'D':
                baseTypeStr = Double.TYPE.getName();
                break;
            case 'S':
                baseTypeStr = Short.TYPE.getName();
                break;
            case 'I':
                baseTypeStr = Integer.TYPE.getName();
                break;
            case 'J':
                baseTypeStr = Long.TYPE.getName();
                break;
            case 'L':
                // Skips the '[' and the 'L' ("[L".length() is 2). For example,
                // "[[Ljava.lang.String;" has its last '[' at index 1, so the substring from index
                // 3 is "java.lang.String;", and the ';' is then cut off.
                baseTypeStr = baseTypeStr.substring(lbIdx + "[L".length());
                int scIdx = baseTypeStr.indexOf(';');
                if (scIdx > -1)
                    baseTypeStr = baseTypeStr.substring(0, scIdx);
                break;
            default:
                // Only JVM encodings are accepted, so the source form "int[]" reaches this branch
                // through ']' and throws.
                throw new RuntimeException("Unknown type encoding character: " + typeIdx);
            }
        }
        return baseTypeStr;
    }

    public static boolean isComplexType(Class cls) {
        if (cls == null)
            return false;
        // Array types are judged by their element type, so String[] is not complex, but Thread[]
        // is.
        cls = RemoteObjectUtils.getBaseType(cls);
        if (cls.isPrimitive())
            return false;
        if (PRIMITIVE_WRAPPER_CLASSES.contains(cls))
            return false;
        return true;
    }

    public static boolean isComplexType(String clsName) {
        if (clsName == null)
            return false;
        // The name is decoded first, so "[J" is checked as "long".
        clsName = RemoteObjectUtils.getBaseType(clsName);
        if (PRIMITIVE_CLASS_NAMES.contains(clsName))
            return false;
        if (PRIMITIVE_WRAPPER_CLASS_NAMES.contains(clsName))
            return false;
        return true;
    }

    /**
     * Null counts as primitive here, because isComplexType(null) returns false; so do String,
     * Number and every wrapper name.
     */
    public static boolean isPrimitiveType(String clsName) {
        return !isComplexType(clsName);
    }

    public static boolean isPrimitiveType(Class cls) {
        return !isComplexType(cls);
    }

    /**
     * Takes keyword names only and gives null for anything else, wrapper names included; "void"
     * maps to the cached java.lang.Void class.
     */
    public static Class getClassForPrimitiveName(String primitiveName) {
        if (primitiveName == null)
            return null;
        if (primitiveName.equals("boolean"))
            return Boolean.TYPE;
        if (primitiveName.equals("byte"))
            return Byte.TYPE;
        if (primitiveName.equals("char"))
            return Character.TYPE;
        if (primitiveName.equals("short"))
            return Short.TYPE;
        if (primitiveName.equals("int"))
            return Integer.TYPE;
        if (primitiveName.equals("long"))
            return Long.TYPE;
        if (primitiveName.equals("double"))
            return Double.TYPE;
        if (primitiveName.equals("float"))
            return Float.TYPE;
        if (primitiveName.equals("void"))
            return voidClass == null ? (voidClass = loadClass("java.lang.Void")) : voidClass;
        return null;
    }

    public static Class getWrapperClassForPrimitiveType(Class cls) {
        if (cls == null)
            return null;
        // Primitive Class objects have keyword names such as "int", so a plain string compare
        // picks the wrapper; for example, Integer.TYPE gives java.lang.Integer.
        String primName = cls.getName();
        if (primName.equals("boolean"))
            return booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass;
        if (primName.equals("byte"))
            return byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass;
        if (primName.equals("char"))
            return characterClass == null ? (characterClass = loadClass("java.lang.Character"))
                   : characterClass;
        if (primName.equals("short"))
            return shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass;
        if (primName.equals("int"))
            return integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass;
        if (primName.equals("long"))
            return longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass;
        if (primName.equals("double"))
            return doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass;
        if (primName.equals("float"))
            return floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass;
        if (primName.equals("void"))
            return voidClass == null ? (voidClass = loadClass("java.lang.Void")) : voidClass;
        // Classes that are not primitive, wrappers included, are returned unchanged.
        return cls;
    }

    /**
     * Converts a JVM type name to Java source syntax, e.g. "[[I" becomes "int[][]". Only the array depth is
     * kept, not the size of each dimension.
     */
    public static String getTypeNameAsJavaSyntax(String realValueClassName) {
        // Both a null name and "java.lang.Void" are shown as "void".
        if (realValueClassName == null || realValueClassName.equals((voidClass == null
                                                                     ? (voidClass = loadClass("java.lang.Void")) : voidClass).getName()))
            return "void";
        String javaSyntaxTypeName = realValueClassName;
        if (RemoteObjectUtils.isArray(realValueClassName)) {
            // For example, "[[I" decodes to "int", and the loop below appends one "[]" for each of
            // the two '[' characters, which gives "int[][]".
            javaSyntaxTypeName = RemoteObjectUtils.getBaseType(realValueClassName);
            char[] atypeChars = realValueClassName.toCharArray();
            for (int k = 0; k < atypeChars.length; k++)
                if (atypeChars[k] == '[')
                    javaSyntaxTypeName += "[]";
        }
        return javaSyntaxTypeName;
    }

    public static boolean isMethodOnJavaLangObject(String methodName, String[] paramTypeNames) {
        if (methodName == null)
            return false;
        // A null parameter array is treated as a method that takes no arguments, so ("hashCode",
        // null) is checked as hashCode().
        if ((paramTypeNames == null))
            paramTypeNames = new String[0];
        if (methodName.equals("clone") && paramTypeNames.length == 0)
            return true; // clone() is protected on Object, so getMethod would not find it
        Class[] paramTypes = new Class[paramTypeNames.length];
        for (int k = 0; k < paramTypes.length; k++) {
            // Names that isPrimitiveType accepts are resolved through getClassForPrimitiveName,
            // and all other names through Class.forName.
            if (RemoteObjectUtils.isPrimitiveType(paramTypeNames[k]))
                paramTypes[k] = RemoteObjectUtils.getClassForPrimitiveName(paramTypeNames[k]);
            else {
                try {
                    paramTypes[k] = Class.forName(paramTypeNames[k]);
                } catch(ClassNotFoundException cnfe) {
                    // A parameter type that cannot be loaded cannot match any Object method, so
                    // the check ends at once.
                    return false;
                }
            }
        }
        try {
            // getMethod sees public methods only and matches the exact parameter types, so
            // ("equals", ["java.lang.Object"]) is true, while ("equals", ["java.lang.String"]) is
            // false.
            @SuppressWarnings("unused")
            Method objectMethod = (objectClass == null
                                   ? (objectClass = loadClass("java.lang.Object")) : objectClass)
                                  .getMethod(methodName, paramTypes);
            return true;
        } catch(NoSuchMethodException nsme) {
        }
        return false;
    }

    public static String toSafeXMLString(String string) {
        if (string == null)
            return null;
        String xmlSafeString = string;
        // Characters are replaced one for one in a copy, so the result has the same length as the
        // input.
        char[] chars = xmlSafeString.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            // A valid surrogate pair is kept by skipping its low half. A lone surrogate falls into
            // the range 0xD800 to 0xDFFF, which isValidXMLChar rejects, so it becomes '?'.
            if (Character.isHighSurrogate(chars[k]) && k + 1 < chars.length
                && Character.isLowSurrogate(chars[k + 1]))
                k++;
            else if (!isValidXMLChar(chars[k]))
                chars[k] = '?';
        }
        xmlSafeString = new String(chars);
        return xmlSafeString;
    }

    private static boolean isValidXMLChar(char c) {
        switch(c) {
        case 0x9 :
        case 0xA :
        case 0xD :
            return true; // XML allows these chars and nothing below 0x20
        default :
            // Allowed ranges come from the XML character rules; besides the surrogate range,
            // 0xFFFE and 0xFFFF are also rejected.
            if ((0x20 <= c && c <= 0xD7FF) || (0xE000 <= c && c <= 0xFFFD) || (0x10000 <= c && c <= 0x10FFFF))
                return true;
            return false;
        }
    }

    /**
     * Prevents instantiation, because all members are static.
     */
    private RemoteObjectUtils() {}

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            // A failure here means a core java.lang class could not be found. The error keeps the
            // ClassNotFoundException as its cause and is not declared, so callers that use the
            // lazy cache expressions need no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
