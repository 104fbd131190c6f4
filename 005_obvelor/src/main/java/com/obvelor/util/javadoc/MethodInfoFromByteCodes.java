/*
 * Builds readable descriptions of reflected methods, such as signatures, parameter types,
 * parameter names and return types, by parsing the declaring class's bytecode with BCEL and
 * pairing the reflected Method with its BCEL counterpart. The constructor resolves that
 * counterpart through method2Method, which loads class files via tryToLoad using the class path
 * held in cpWrapper and stores parsed classes in classCache. Each getter prefers BCEL data, such
 * as names from the local variable table, and falls back to reflection-only forms like "arg1" when
 * the BCEL method is missing or a call throws. Static helpers convert between display names and
 * JVM names and memoize their results in static maps.
 */
package com.obvelor.util.javadoc;

import com.obvelor.util.AutoRefreshObject;
import com.obvelor.util.Dependencies;
import com.obvelor.util.HotDeployClassLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JComboBox;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.LocalVariableTable;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.Type;
import org.apache.bcel.util.ClassPath;
import org.apache.log4j.Category;

public class MethodInfoFromByteCodes
{
    protected static Category cat = Category.getInstance("com.obvelor.util.javadoc.MethodInfoFromByteCodes");
    /**
     * Parsed classes keyed by the reflected Class, filled by method2Method; entries are never
     * removed.
     */
    private static Map classCache = new HashMap(512);
    /**
     * Display names keyed by Class.getName(), e.g. "[Ljava.lang.String;" for a String array.
     */
    private static Map niceNameCache = new HashMap(128);
    /**
     * JVM names keyed by the display name exactly as passed to niceNameToRealName.
     */
    private static Map niceRealCache = new HashMap(128);

    Method m = null;
    /**
     * Stays null when the constructor's lookup throws or finds no match; the getters then take
     * their reflection fallbacks.
     */
    org.apache.bcel.classfile.Method bm = null;

    /**
     * These three lazily filled results are null until first computed.
     */
    private String fullSig = null;
    private String[] paramTypes = null;
    private String[] paramNames = null;

    

    /**
     * get a nice looking class name
     * @param c
     * @return
     */
    public static String getNiceClassName(Class c)
    {       
        if (c == null)
            return "";
        String typeName = c.getName();
        
        if (niceNameCache.containsKey(typeName))
            return(String)niceNameCache.get(typeName);

        try {
            // For array names Class.getName() is a JVM descriptor, which BCEL renders in source
            // form, e.g. "[I" becomes "int[]"; when BCEL cannot parse the name, the catch uses the
            // raw name instead.
            Type t = Type.getType(typeName);
            String s = t.toString();
            s = Utility.compactClassName(s, true);

            s = stripJavaness(s);
            niceNameCache.put(typeName, s);
            return s;
        } catch (Throwable tw) {
            String s = c.getName();
            s = stripJavaness(s);
            niceNameCache.put(typeName, s);
            return s;
        }
    }
    
    /**
     * Maps display names back to names a ClassLoader accepts; for "String[]": no dot, so
     * loadClass("String[]") fails and it becomes "java.lang.String[]", then getSignature gives
     * "[Ljava/lang/String;" and dots give "[Ljava.lang.String;".
     */
    public static String niceNameToRealName(String nice)
    {
        if (niceRealCache.containsKey(nice))
            return(String)niceRealCache.get(nice);

        // The original input is kept as the cache key because nice is rewritten below.
        String key = nice;
        
        String cls = null;
        //if its got a dot and its not an array spec, we win
        if (nice.indexOf('.') > -1 && nice.indexOf('[') == -1)  {
            niceRealCache.put(key, nice);
            return nice;
        }
        
        //if there's no package, get what we can by putting the java.lang. in front 
        if (nice.indexOf('.') == -1 && !isPrimitiveName(nice)) {
            try {
                Dependencies.getClassLoader().loadClass(nice);
            } catch (ClassNotFoundException e) {
                nice = "java.lang." + nice;
            }
        }
        
        //if its still got an array notation, have the system cook up the real name
        if (nice.indexOf('[') > -1) {
            try {
                // e.g. "java.lang.Object[][]" becomes "[[Ljava/lang/Object;".
                cls = Utility.getSignature(nice);
            } catch (Throwable e) {
                cls = nice;
            }
            // Class loaders expect dots, not the slashes of a JVM descriptor.
            nice = cls.replace('/','.');

        }       
        
        niceRealCache.put(key, nice);
        return nice;
    }


    /**
     * true when the display name is a primitive type or an array of one, e.g. "int" or "int[]"
     */
    private static boolean isPrimitiveName(String nice)
    {
        // Object types get an 'L...;' signature, so a missing trailing ';' means a primitive:
        // "int" gives "I", "int[]" gives "[I".
        try {
            return ! Utility.getSignature(nice).endsWith(";");
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * create class and method to use for info
     * @param m
     */
    public MethodInfoFromByteCodes(Method m)
    {
        // Lookup failures are only logged; bm remains null.
        this.m = m;
        try {
            bm = MethodInfoFromByteCodes.method2Method(m);
        } catch (Throwable ex) {
            cat.debug("Error converting reflect method to BCEL method");
        }
    }

    /**
     * get a full signature for the method
     * @return
     */
    public String getFullSignature()
    {
        if (m == null)
            return "";
        
        // Only a BCEL-built signature is cached; the simple fallback is rebuilt on each call.
        if (fullSig != null)
            return fullSig;

        try {
            // This local shadows the field and repeats the lookup, which reuses classCache; a null
            // result makes printFullSig throw and the catch supplies the simple form.
            org.apache.bcel.classfile.Method bm = method2Method(m);
            fullSig = printFullSig(bm);
            return fullSig;
        } catch (Throwable ex) {
            cat.debug("Error building nice full sig");
            // The fallback has no return type; for a method foo with no parameters it yields "foo(
            // )".
            return simpleFullSignature(m);
        }
    }

    /**
     * get param types
     * @return
     */
    public String[] getMethodParamTypes()
    {
        if (m == null)
            return new String[0];
            
        if (paramTypes != null)
            return paramTypes;

        // Without BCEL the types come from Class.getName(), so a String array reads
        // "[Ljava.lang.String;" instead of the "String[]" the BCEL path gives.
        if (bm == null) {
            paramTypes = getSimpleMethodTypes(m);
            return paramTypes;
        }

        try {
            paramTypes = getBMethodTypes(bm);
            return paramTypes;
        } catch (Throwable ex) {
            cat.debug("Error getting nice param types: " + ex.getMessage());
            // The fallback is cached, so later calls do not retry BCEL.
            paramTypes = getSimpleMethodTypes(m);
            return paramTypes;
        }
    }

    /**
     * get param names
     * @return
     */    
    public String[] getMethodParamNames()
    {
        if (m == null)
            return new String[0];
            
        if (paramNames != null)
            return paramNames;

        try {
            // With bm null this call throws, and the catch supplies and caches "argN" names.
            paramNames = getBMethodParamNames(bm);
            return paramNames;
        } catch (Throwable ex) {
            if (cat.isDebugEnabled())
                cat.debug("Error getting nice param names: " + ex.getMessage());

            paramNames = simpleMethodParamNames(m);
            return paramNames;
        }
    }

    
    /**
     * get return type
     * @return
     */
    public String getReturnType()
    {
        if (m == null || m.getReturnType() == null)
            return "void";

        try {
            // With bm null the NullPointerException is caught here too, and the reflected return
            // type is shown instead; the result is not cached.
            return Utility.methodSignatureReturnType(bm.getSignature(), true);
        } catch (Exception ex) {
            cat.debug("Error getting nice return type");
            return getNiceClassName(m.getReturnType());
        }
    }
    /**
     * get simple param names
     * @param m
     * @return
     */
    private static String[] simpleMethodParamNames(Method m)
    {
        // make up arg names
        Class[] paramClasses = m.getParameterTypes();
        // Names are numbered from 1: arg1, arg2, and so on.
        String[] params = new String[paramClasses.length];
        for (int i = 0; i < paramClasses.length; i++)
            params[i] = "arg" + (i + 1);
        return params;
    }
    
    /**
     * get simple method types
     * @param m
     * @return
     */
    private static String[] getSimpleMethodTypes(Method m)
    {
        Class[] paramClasses = m.getParameterTypes();
        String[] types = new String[paramClasses.length];
        for (int i = 0; i < paramClasses.length; i++) {
            types[i] = paramClasses[i].getName();
            types[i] = stripJavaness(types[i]);
        }
        return types;
    }

    /**
     * strip any java.lang business
     * @param cn
     * @return
     */
    private static String stripJavaness(String cn)
    {
        // Only a leading "java.lang." is removed, so "java.lang.reflect.Method" becomes
        // "reflect.Method" and array descriptors keep their package.
        if (cn != null)
            if (cn.startsWith("java.lang."))
                cn = cn.substring("java.lang.".length());
        return cn;
    }

    
    /**
     * simple full signature
     * @param m
     * @return
     */
    private static String simpleFullSignature(Method m)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(m.getName()).append("( ");
   
        Class[] paramClasses = m.getParameterTypes();
        for (int i = 0; i < paramClasses.length; i++) {
            if (i != 0)
                 sb.append(", ");
            // Types use Class.getName(), so arrays appear in descriptor form.
            sb.append(stripJavaness(paramClasses[i].getName())).append(" ").append("arg" + (i + 1));
        }
        sb.append(" )");

        return sb.toString();
     }

    /**
     * print/get the full signature
     * @param m
     * @return
     * @throws Exception
     */
    private static String printFullSig(org.apache.bcel.classfile.Method m) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        String sig = m.getSignature();

        // The second argument requests the shortened form without the java.lang. package.
        sb.append(Utility.methodSignatureReturnType(sig, true));
        sb.append(" ");
        sb.append(m.getName());
        sb.append("(");
        String[] names = getBMethodParamNames(m);
        Type[] types = Type.getArgumentTypes(sig);
        // The loop runs over the names and reads types at the same index; an exception here
        // reaches getFullSignature, which falls back.
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (i > 0)
                sb.append(", ");
            else
                sb.append(" ");
            sb.append(Utility.compactClassName(types[i].toString())).append(" ");
            sb.append(name);
        }

        // The trailing space matches the one added before the first parameter, giving e.g. "String
        // substring( int beginIndex, int endIndex )", while an empty list prints "()".
        if (names.length > 0)
            sb.append(" ");
            
        sb.append(")");
        return sb.toString();

    }


    /**
     * make a call string for a given set of objects to use as params
     * @param values the values to show for each parameter
     * @return the call string, or an empty string if the value count doesn't match
     */
    public String makeCallString(String[] values)
    {
        // Types may come from the reflection fallback, so arrays can appear in descriptor form.
        String[] types = getMethodParamTypes();
        if (values.length != types.length)
            return "";
        StringBuffer sb = new StringBuffer();
        // The return type falls back to the reflected one when bm is null.
        sb.append(getReturnType());
        sb.append(" ");
        sb.append(m.getName());
        sb.append("(");
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            String value = values[i];
            // With values {"5", null} for parameters (int, String) the list reads "( int 5, String
            // (null) )".
            if (value == null)
                value = "(null)";
            if (i > 0)
                sb.append(", ");
            else
                sb.append(" ");
            sb.append(type).append(" ").append(value);
        }

        if (types.length > 0)
            sb.append(" ");
            
        sb.append(")");
    
        return sb.toString();
        
    }


    /**
     * get method param names, straight up
     * @param bm
     * @return
     */
    private static String[] getBMethodParamNames(org.apache.bcel.classfile.Method bm)
    {
        // Parameter names exist only if the class file carries a LocalVariableTable, i.e. was
        // compiled with debug information.
        LinkedList l = new LinkedList();

        // GET THE NAME: Can we get the name of the argument from the local var table?
        LocalVariableTable lvt = bm.getLocalVariableTable();

        // Instance methods hold "this" in the first local slot, so their first table entry is
        // skipped; static methods start at entry 0.
        String access = Utility.accessToString(bm.getAccessFlags());
        int i = 1;
        if (access != null && access.indexOf("static") > -1)
            i = 0;

        if (lvt != null) {
            // Retrieve the local variable table
            LocalVariable[] tbl = lvt.getLocalVariableTable();
            for (; i < tbl.length; i++) {
                LocalVariable lv = tbl[i];
                // Parameters are live from the first instruction, so only entries starting at
                // offset 0 are taken; locals declared later start at a higher offset.
                if (lv.getStartPC() == 0) {
                    String nm = lv.getName();
                    // The fallback number comes from the table index, which starts at 1 for
                    // instance methods.
                    if (nm == null || nm.length() == 0)
                        nm = "arg" + i;
                    
                    if (! nm.equals("this")) // not sure why you need to start at 1
                        l.add(nm);
                }
            }
        } else { // Create fake arg names
            // Without a table, one name per argument type in the signature is made up, numbered
            // from 1.
            Type[] typs = Type.getArgumentTypes(bm.getSignature());
            for (int j = 0; j < typs.length; j++)
                l.add("arg" + (j + 1));
        }

        return (String[])l.toArray(new String[l.size()]);
    }

    /**
     * get a list of method types for a bc method
     * @param bm
     * @return
     */
    public static String[] getBMethodTypes(org.apache.bcel.classfile.Method bm) 
    { 
        // Type.toString gives source form, e.g. "java.lang.String[]", which becomes "String[]".
        Type[] args = Type.getArgumentTypes(bm.getSignature());
        if (args == null)
            return new String[0];
            
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            s[i] = args[i].toString();
            s[i] = stripJavaness(s[i]);
        }
    
        return s;
    }

    /**
     * ugly world method param types
     * @param bm
     * @return
     */
    private static String[] getBMethodTypesUgly(org.apache.bcel.classfile.Method bm)
    {
        Type[] args = Type.getArgumentTypes(bm.getSignature());
        if (args == null)
            return new String[0];
        
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++)
            s[i] = args[i].getSignature();

        return s;
    }
    
    /**
     * find the BCEL method matching a reflected method, caching the parsed class
     */
    private static org.apache.bcel.classfile.Method method2Method(Method m) throws Exception
    {
        Class cls = m.getDeclaringClass();

        JavaClass jc = (JavaClass) classCache.get(cls);
        if (jc == null) {
            // The method is passed along so getJavaClass can search interfaces that declare it
            // when the class file itself is not found.
            jc = getJavaClass(m.getDeclaringClass(), m);
            classCache.put(cls, jc);
        }

        org.apache.bcel.classfile.Method[] methods = jc.getMethods();

        // The first method whose name and normalized parameter list match is returned; return
        // types are not compared; null means no match.
        for (int i = 0; i < methods.length; i++) {
            if (compare(methods[i], m))
                return methods[i];
        }

        return null;
    }

    /**
     * compare methods by names
     * @param bm
     * @param rm
     * @return
     */
    private static boolean compare(org.apache.bcel.classfile.Method bm, Method rm)
    {
        // Name comparison comes first as the cheapest rejection.
        if (! bm.getName().equals(rm.getName()))
            return false;

        // Both sides go through stripStuff: BCEL "Ljava/lang/String;" and reflection
        // "java.lang.String" both become "java/lang/String", BCEL "I" and reflection "int" both
        // become "int", and both forms of a String array become "[java/lang/String".
        String[] bmParams = getBMethodTypesUgly(bm);
        if (bmParams == null)
            bmParams = new String[0];
        for (int i = 0; i < bmParams.length; i++) {
            bmParams[i] = stripStuff(bmParams[i]);
        }

        String[] rmParams = getMParameterNames(rm);
        for (int i = 0; i < rmParams.length; i++) {
            rmParams[i] = stripStuff(rmParams[i]);
        }

        if (bmParams.length != rmParams.length)
            return false;

        for (int i = 0; i < rmParams.length; i++) {
        }
        
        for (int i = 0; i < bmParams.length; i++) {
            if (! bmParams[i].equals(rmParams[i]))
                return false;
        }

        return true;
    }

    /**
     * strip the 'objectness' from class names read and derived
     * @param name
     * @return
     */
    private static String stripStuff(String name)
    {
        // Slashes make reflection names look like BCEL internal names before prefixes and suffixes
        // are trimmed.
        name = name.replace('.', '/');
        
        // A one-character name is a primitive descriptor, e.g. "I" becomes "int".
        if (name.length() == 1)
            name = Utility.signatureToString(name);

        if (name.startsWith("[L"))
            name = "[" + name.substring(2);

        if (name.startsWith("L") && name.endsWith(";"))
            name = name.substring(1);
            
        // Both sides pass through this step alike, so a default-package name starting with L is
        // trimmed identically on each and still matches.
        if (name.startsWith("L") && name.indexOf('/') == -1)
            name = name.substring(1);

        if (name.endsWith(";"))
            name = name.substring(0, name.length() - 1);

        return name;
    }
    
    /**
     * get parameter names
     * @param rm
     * @return
     */
    private static String[] getMParameterNames(Method rm)
    {
        // These are type names from Class.getName(), e.g. "int", "[I" or "java.lang.String", not
        // parameter names.
        Class[] c = rm.getParameterTypes();
        String[] s = new String[c.length];
        for (int i = 0; i < c.length; i++) {
            s[i] = c[i].getName();
        }
        return s;
    }

    /**
     * class path used to find class files, including hot deploy entries; rebuilt every five seconds
     */
    private static AutoRefreshObject cpWrapper = new AutoRefreshObject(5 * 1000, new AutoRefreshObject.Factory() {
        public Object makeObject()
        {
            ClassPath cp;
            // With a hot-deploy loader, its entries are appended after the JVM class path so class
            // files deployed at run time can be found too.
            if (Dependencies.getClassLoader() instanceof HotDeployClassLoader) {
                HotDeployClassLoader hot = (HotDeployClassLoader)Dependencies.getClassLoader();
                StringBuffer sb = new StringBuffer(512);
                
                sb.append(System.getProperty("java.class.path")).append(File.pathSeparator);
                
                String[] extra = hot.getHotDeployEntities();
                for (int i = 0; i < extra.length; i++) {
                    String entry = extra[i];
                    
                    // Each entry, including the last, is followed by the platform path separator.
                    sb.append(entry).append(File.pathSeparator);
                }
                
                String full = sb.toString();
                cp = new ClassPath(full);
            } else {
                // Otherwise BCEL's default class path is used.
                cp = new ClassPath();
            }
            
            return cp;
        }
    });

    /**
     * get a java class from the classpath, falling back to an interface declaring the method
     * @param c
     * @param m
     * @return
     * @throws Exception
     */
    private static JavaClass getJavaClass(Class c, Method m) throws Exception
    {
        //see if this declared class works out
        JavaClass cls = tryToLoad(c);                
        if (cls != null) {
            return cls;                
        }

        // The search falls back to directly implemented interfaces and returns the first one that
        // declares a public method with the same name and parameter types and whose class file
        // parses.
        Class[] classes = c.getInterfaces();
        for (int i = 0; i < classes.length; i++) {

            try {
                Class cl = classes[i];            
                // getMethod throws NoSuchMethodException instead of returning null; the empty
                // catch then moves on to the next interface.
                Method found = cl.getMethod(m.getName(), m.getParameterTypes());
                if (found == null)
                    continue;

                cls = tryToLoad(cl);
                if (cls == null)
                    continue;

                return cls;

            } catch (Exception ex) {
            }
        }
        
        // Null when neither the class nor any interface could be parsed.
        return null;
    }

    /**
     * try to find the class
     * @param c
     * @return
     */
    private static JavaClass tryToLoad(Class c)
    {
        try {
            String cls = c.getName();

            InputStream is = null;
            
            ClassPath cp = (ClassPath)cpWrapper.getObject();
            // A missing class file makes getClassFile throw; the outer catch turns that into null.
            ClassPath.ClassFile cf = cp.getClassFile(cls);
            is = cf.getInputStream();

            ClassParser cparse = new ClassParser(is, cls);
            JavaClass jc;
            try {
                jc = cparse.parse();
            } finally {
                // The stream is closed even when parsing throws.
                is.close();
            }
            return jc;
        } catch (Exception ex) {
            return null;
        }
    }

        
    /**
     * Empty, so the first loop in main prints nothing.
     */
    private static Class[] tryAll = new Class[0];

    /**
     * Sample objects whose runtime classes exercise getNiceClassName: an empty string, one- and
     * two-dimensional arrays, a boxed number, a Swing component and a two-dimensional primitive
     * array.
     */
    private static Object[] niceThese = new Object[] {
        "",
        new String[] { "" },
        new String[1][2],
        new Integer(50),
        new JComboBox(),
        new int[20][10]
    };
    
    /**
     * main test method
     * @param args
     */
    public static void main(String[] args)
    {
        // main runs three independent checks, each in its own try, so a failure in one does not
        // stop the rest.
        try 
        {
            for (int j = 0; j < tryAll.length; j++) {

                Class cls = tryAll[j];
    
                // can we nice up the class name?
                System.out.println(getNiceClassName(cls));
    
                // now let's look at methods
                Method[] ms = cls.getMethods();
                for (int i = 0; i < ms.length; i++) {
                    Method m = ms[i];
    
                    MethodInfoFromByteCodes mi = new MethodInfoFromByteCodes(m);
                    
                    System.out.println(mi.getFullSignature());
                    
                    String[] types = mi.getMethodParamTypes();
                    for (int k = 0; k < types.length; k++) {
                        System.out.print(types[k]);
                        System.out.print(" ");
                    }
                    System.out.println();
                    String[] params = mi.getMethodParamNames();
                    for (int k = 0; k < params.length; k++) {
                        System.out.print(params[k]);
                        System.out.print(" ");
                    }
                    System.out.println();
                    
                    System.out.println("Returns: " + mi.getReturnType());
    
                    System.out.println();
                    System.out.println();
                }                    
            }

            System.out.println();
            System.out.println();
            System.out.println();

            for (int i = 0; i < niceThese.length; i++) {
                Object o = niceThese[i];
                System.out.println(getNiceClassName(o.getClass()));
            }
            System.out.println();
            System.out.println();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            String[] nice = new String[] {
                    "java.lang.String[]", 
                    "String[]",
                    "com.obvelor.util.cpdlg.MethodInfo", 
                    "java.lang.Object[][]",
                    "[Ljava.lang.Object;",
            };
            // Expected JVM names, parallel by index to the display names above.
            String[] test = new String[] {
                    "[Ljava.lang.String;", 
                    "[Ljava.lang.String;",
                    "com.obvelor.util.cpdlg.MethodInfo", 
                    "[[Ljava.lang.Object;",
                    "[Ljava.lang.Object;",
            };
            for (int i = 0; i < nice.length; i++) {
                String ugly = niceNameToRealName(nice[i]);
                System.out.println("This: " + nice[i] + " became:" + ugly + " should be: " + test[i]);
                try {
                    // Loading the converted name checks that it is accepted by the class loader.
                    Dependencies.getClassLoader().loadClass(ugly);
                } catch (ClassNotFoundException cne) {
                    System.out.println("YIKES, COULDN'T LOAD THAT ONE");
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    
        try {
            // Self-check over this class's own public methods, printing each parameter type beside
            // its name.
            Method[] refms = MethodInfoFromByteCodes.class.getMethods();
            for (int i = 0; i < refms.length; i++) {
                Method refm = refms[i];
    
                MethodInfoFromByteCodes mi = new MethodInfoFromByteCodes(refm);
                
                System.out.println(mi.getFullSignature());
     
                String[] types = mi.getMethodParamTypes();
                String[] names = mi.getMethodParamNames();
                
                for (int j = 0; j < types.length; j++) {
                    System.out.println(types[j] + " " + names[j]);
                }
                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
