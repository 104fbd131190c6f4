package com.obvelor.util.javadoc;

import com.obvelor.util.Dependencies;
import com.obvelor.util.StrUtil;
import com.thoughtworks.qdox.model.Type;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.bcel.classfile.Utility;

/**
 * Some conversion utilities for localizing documentation information and names.
 */
public class JavaDocUtils {
	// Cache the nice->real conversion since its slow
	private static Map realNiceCache = new HashMap(128);
	/**
	 * Both caches are static and grow without bound. Keys are the names passed in.
	 */
	private static Map niceRealCache = new HashMap(128);

	/**
	 * Get the version of name of class that one is used to seeing.  The most common is the java.lang package removal,
	 * as java.lang.String is almost unheard of, but more characters, such as [] for arrays is also used.  <strong>This
	 * value is not "down convertable" with niceNameToRealName without Dependency caching work.</strong>
	 *
	 * @param c Class from which to generate the name.
	 * @return Nice class name.
	 */
	public static String getNiceClassName(Class c) {
		if (c == null) {
			return "null";
		}
		String key = c.getName();

		String nice = ((String) realNiceCache.get(key));
		if (nice != null) {
			return nice;
		}
		nice = key;
		// Array names put every '[' first, so this counts the dimensions. For
		// "[[Ljava.util.Date;", lastIndexOf gives 1, so arraydim is 2. A non-array name gives 0.
		int arraydim = nice.lastIndexOf('[') + 1; // Or -1+1 if none.
		if (arraydim > 0) {
			// Object arrays have an 'L' after the brackets and ';' at the end, and both are
			// stripped. "[[Ljava.util.Date;" becomes "java.util.Date[][]". Primitive arrays keep
			// their type code, so "[I" becomes "I[]".
			if (nice.endsWith(";")) {
				nice = nice.substring(arraydim + 1, nice.length() - 1);
			} else {
				nice = nice.substring(arraydim, nice.length());
			}
			for (int i = 0; i < arraydim; i++) {
				nice += "[]";
			}
		}

		// Only a leading prefix is removed. "java.lang.String[]" becomes "String[]", and
		// "java.lang.reflect.Method" becomes "reflect.Method".
		if (nice.startsWith("java.lang.")) {
			nice = nice.substring("java.lang.".length());
		}

		realNiceCache.put(key, nice);
		return nice;
	}

	/**
	 * Take a Java class name which has been "niced" thru 
	 * getNiceClassName and put it back to what the class name previously
	 * was.  NOTE: This fails if any classes are used which can't be
	 * loaded by the Dependencies class loader; general uses where the
	 * object is already in memory should work ok.
	 *
	 * @param nice Nice name to translate.
	 * @return Real java name.
	 */
	public static String niceNameToRealName(String nice) {
		// Check the cache
		if (niceRealCache.containsKey(nice)) {
			return ((String) niceRealCache.get(nice));
		}
		String key = nice;

		// A dotted name with no brackets is taken as already real.
		if ((nice.indexOf('.') > -1) && (nice.indexOf('[') == -1)) {
			niceRealCache.put(key, nice);
			return nice;
		}
		// An undotted name that the Dependencies loader can't load is assumed to be in java.lang,
		// so "String" becomes "java.lang.String".
		if (nice.indexOf('.') == -1) {
			// Probably java.lang.?
			try {
				Dependencies.getClassLoader().loadClass(nice);
			} catch (ClassNotFoundException e) {
				nice = "java.lang." + nice;
			}
		}

		if (nice.indexOf('[') > -1) {
			// Real please!
			try {
				// BCEL turns "java.util.Date[]" into "[Ljava/util/Date;". The slash replacement
				// then gives "[Ljava.util.Date;", the form Class.getName uses. If conversion
				// throws, the name continues unchanged.
				nice = Utility.getSignature(nice);
			} catch (Throwable t) {
				// Just return this.  Bad type name or type we can't create???
			}
			nice = nice.replace('/', '.');
		}
		// The result is cached under the caller's original nice name, whether or not the
		// conversion worked.
		niceRealCache.put(key, nice);
		return nice;
	}


	/**
	 * Converts a type to the form type(package), where type is the class
	 * name and package is the package name.  Short names and names without
	 * a package are returned unchanged.
	 *
	 * @param type Type to "make nicer".
	 * @return The nicer type.
	 */
	public static String makeEvenNicer(String type) {
		type = StrUtil.safeString(type);

		// "java.util.Date" becomes "Date(java.util)". Names under 10 characters, such as "a.b.C",
		// come back unchanged, so they need no reversal.
		if (type.length() < 10 || type.indexOf('.') == -1) {
			return type;
		}
		String className = type.substring(type.lastIndexOf('.') + 1);
		String packageName = type.substring(0, type.lastIndexOf('.'));

		return className + "(" + packageName + ")";
	}

	/**
	 * Takes a type which has been "niced" thru makeEvenNicer(),
	 * and reverses the effects of it, returning the type back to what it used to be.
	 *
	 * @param type Type to make less nice.
	 * @return The type with a few less tweaks.
	 */
	public static String unMakeEvenNicer(String type) {
		type = StrUtil.safeString(type);

		if (type.indexOf('(') == -1 || type.indexOf(')') == -1) {
			return type;
		}
		// "Date(java.util)" becomes "java.util.Date". Any text after ')' is dropped.
		String className = type.substring(0, type.indexOf('('));
		String packageName = type.substring(type.indexOf('(') + 1);
		packageName = packageName.substring(0, packageName.indexOf(')'));

		return packageName + '.' + className;
	}


	// Convert reflection classes into QDox types.
	static Type[] convertClassesToTypes(Class[] classes) {
		// Null or empty input gives an empty array, never null.
		if ((classes == null) || (classes.length == 0)) {
			return new Type[0];
		}

		Type[] types = new Type[classes.length];

		for (int i = 0; i < classes.length; i++) {
			Class cls = classes[i];

			String fullName = getTypeName(cls);
			// The dimension is passed separately from the name, and the type has no parent (null).
			types[i] = new Type(fullName, getClassName(fullName), getDimension(cls), null);
		}
		return types;
	}

	// How many levels of array does this class use.
	static int getDimension(Class c) {
		// "[[I" gives 2. A non-array class gives 0.
		return c.getName().lastIndexOf('[') + 1;
	}

	// get the full class name.
	static String getTypeName(Class c) {
		// Strips every array level: Date[] and Date[][] both give "java.util.Date".
		while (c.getComponentType() != null) c = c.getComponentType();
		return c.getName();
	}

	// Extract the short name from the full.
	static String getClassName(String fullClassName) {
		int lastDot = fullClassName.lastIndexOf('.');
		return (lastDot == -1) ? fullClassName : fullClassName.substring(lastDot + 1);
	}



	/**
	 * Some Java runtime systems generate proxies.  When one attempts to get the
	 * class info using them, the things which happen tend to be very bad.  This
	 * tries to solve that, and goes back to the original class if it can't find
	 * a better one.
	 *
	 * @param clazz Class to translate to a proxy free version.
	 * @return Translated version of the class.
	 */
	public static Class translateGeneratedProxy(Class clazz) {
    return translateGeneratedProxy(clazz, null);
  }

	/**
	 * Some Java runtime systems generate proxies.  When one attempts to get the
	 * class info using them, the things which happen tend to be very bad.  This
  	 * tries to solve that, and goes back to the original class if it can't find
	 * a better one.
	 *
	 * @param clazz Class to translate to a proxy free version.
	 * @param hasMethod Method whose declaring interface is preferred, or null.
	 * @return Translated version of the class.
	 */
	public static Class translateGeneratedProxy(Class clazz, final Method hasMethod) {
    // Only class names starting with '$', such as java.lang.reflect.Proxy's "$Proxy0", are treated
    // as proxies. All other classes are returned as given.
    if (!clazz.getName().startsWith("$")) {
		return clazz;
	}

	Class interfaces[] = clazz.getInterfaces();
	if (interfaces.length == 0) {
		return clazz;
	}

	// A single interface is returned without checking hasMethod.
	if (interfaces.length == 1) {
		// Sounds like you found the real deal.
		return interfaces[0];
	}

    // Several interfaces: prefer the one declaring hasMethod, otherwise the
    // non-core interface with the most methods.
    Class choose = interfaces[0];

    // choose starts at interfaces[0] even when that is a java. or javax. interface. A later
    // interface replaces it only with strictly more methods, so ties keep the earlier one.
    for (int i = 0; i < interfaces.length; i++) {
      Class face = interfaces[i];
      if (hasMethod != null) {
        if (hasMethod.getDeclaringClass().equals(face)) {
          return face;
        }
        try {
          face.getMethod(hasMethod.getName(), hasMethod.getParameterTypes());
          return face;
        } catch (NoSuchMethodException e) {
          // Not declared by this interface.
        }
      }

      if (face.getName().startsWith("java.") || face.getName().startsWith("javax.")) {
        continue;
      } // Base lib.
      if (face.getMethods().length > choose.getMethods().length) {
        choose = face;
      }
    }
    // When hasMethod is given but no interface declares it, the result is Object.class, not the
    // proxy. MethodDoc then falls back to the declaring class.
    if (hasMethod != null) {
      return Object.class;
    }

	return choose;
	}


	// Test support
  public static void checkNiceClasses() {
    Class cls0 = new Date().getClass();
    Class cls1 = new Date[0].getClass();
    Class cls2 = new Date[1][2].getClass();
    Class cls3 = new Date[1][2][3].getClass();

    String date0 = getNiceClassName(cls0);
    String date1 = getNiceClassName(cls1);
    String date2 = getNiceClassName(cls2);
    String date3 = getNiceClassName(cls3);

    System.out.println("Date() is " + date0);
    System.out.println("Date[] is " + date1);
    System.out.println("Date[][] is " + date2);
    System.out.println("Date[][][] is " + date3);

    String rdate0 = niceNameToRealName(date0);
    String rdate1 = niceNameToRealName(date1);
    String rdate2 = niceNameToRealName(date2);
    String rdate3 = niceNameToRealName(date3);

    System.out.println("Real date0 is " + rdate0);
    System.out.println("Real date1 is " + rdate1);
    System.out.println("Real date2 is " + rdate2);
    System.out.println("Real date3 is " + rdate3);
  }


	// Even more tests
  public static void checkEvenNicerClasses() {
    Class cls0 = new Date().getClass();
    String nice = getNiceClassName(cls0);
    String evenNicer = makeEvenNicer(nice);
    System.out.println("Date() is " + nice);
    System.out.println("Even Nicer is " + evenNicer);
    String rnice = unMakeEvenNicer(evenNicer);
    String rreal = niceNameToRealName(rnice);
    System.out.println("Back to nice is " + rnice);
    System.out.println("Real date is " + rreal);
  }
  
  public static void main(String[] args) {
    checkNiceClasses();
    checkEvenNicerClasses();
  }
}
