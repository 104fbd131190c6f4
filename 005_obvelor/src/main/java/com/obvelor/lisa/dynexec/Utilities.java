/*
 * Static helpers for class-loading failures and class compatibility. parseForClassString and
 * isClasspathIssue both first swap a DynExecEx for the throwable it caught, then test its type.
 * areClassesCompatible loads the RemoteProxy class once through classForName and caches it in a
 * static field. classForName turns a missing class into a NoClassDefFoundError and rethrows it
 * unchecked. main runs areClassesCompatible on known pairs and prints a "Bad" line for each
 * unexpected result.
 */
package com.obvelor.lisa.dynexec;

import java.io.PrintStream;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;

public class Utilities {

  /**
   * Configures log4j only when the root category has no appenders, so repeated calls or an
   * existing setup do not add another console appender.
   */
  public static void debugRunSetup() {
    if (!Category.getRoot().getAllAppenders().hasMoreElements()) {
      BasicConfigurator.configure();
    }
  }
  
  /**
   * For NoClassDefFoundError or ClassNotFoundException the result is the message plus ".class".
   * Otherwise it is the second space-separated word of the message, e.g. "Missing com.x.Foo" gives
   * "com.x.Foo". It is "" when the message is null or has fewer than two words.
   */
  public static String parseForClassString(Throwable tw) {
    String retval = "";
    if (tw instanceof DynExecEx) {
      DynExecEx dex = (DynExecEx) tw;
      // A DynExecEx with no caught throwable is examined as itself.
      if (dex.getCaught() != null) tw = dex.getCaught();
    }
    if (tw instanceof NoClassDefFoundError) {
      retval = tw.getMessage()+".class";
    } else if (tw instanceof ClassNotFoundException) {
      retval = tw.getMessage()+".class";
    } else {
      String msg = tw.getMessage();
      if (msg == null) return retval;
      StringTokenizer st = new StringTokenizer(msg, " ");
      if (st.countTokens() < 2) return retval;
      // the class name is the second word of the message
      st.nextToken();
      String tok2 = st.nextToken();
      retval = tok2;
    }
    return retval;
  }

  public static boolean isClasspathIssue(Throwable tw) {
    if (tw instanceof DynExecEx) {
      DynExecEx dex = (DynExecEx) tw;
      if (dex.getCaught() != null) tw = dex.getCaught();
    }
    if (tw instanceof ClassNotFoundException) {
      return true;
    } else if (tw instanceof NoClassDefFoundError) {
      return true;
    } else if (tw instanceof ClassNotFoundException) {
      return true;
    } else if (com.obvelor.util.Utilities.isJVMVersion14Plus()) {
      if (tw.getCause() != null) {
        tw = tw.getCause();
        if (tw instanceof ClassNotFoundException) {
          return true;
        } else if (tw instanceof NoClassDefFoundError) {
          return true;
        } else if (tw instanceof ClassNotFoundException) {
          return true;
        } else {
          return false;
        }
      }
      return false;
    }
    return false;
  }

   /**
    * Set on the first areClassesCompatible call and reused afterwards.
    */
   static Class remoteProxyClass;
  
  /**
   * True if baseClass is a remote proxy, or if subClass is assignable to baseClass.
   */
  public static boolean areClassesCompatible(Class baseClass,  Class subClass) {
    // If RemoteProxy cannot be found, classForName throws NoClassDefFoundError, so this call fails
    // rather than returning false.
    if (remoteProxyClass == null) {
      remoteProxyClass = classForName("com.obvelor.lisa.remoteproxy.common.RemoteProxy");
    }
    // A RemoteProxy base type accepts any subClass, even an unrelated one.
    if (remoteProxyClass.isAssignableFrom(baseClass)) {
      return true;
    }
    // For example, an Object base with an InputStream sub gives true; a String base with an Object
    // sub gives false.
    if (baseClass.isAssignableFrom(subClass)) {
      return true;
    } else {
      return false;
    }
  }
  
  static Class objectClass;
  static Class inputStreamClass;
  static Class dataInputStreamClass;
  static Class stringClass;
  static Class tpSimpleClass;
  
  public static void main(String args[]) {
    try {
      // Each class is loaded once into its static field; n2 reuses the Object class already cached
      // for c1.
      Class c1 = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
      Class c2 = inputStreamClass == null ? (inputStreamClass = classForName("java.io.InputStream")) : inputStreamClass;
      Class c3 = dataInputStreamClass == null ? (dataInputStreamClass = classForName("java.io.DataInputStream")) : dataInputStreamClass;
      Class n1 = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
      Class n2 = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
      Class n3 = tpSimpleClass == null ? (tpSimpleClass = classForName("com.obvelor.lisa.dynexec.TPSimple")) : tpSimpleClass;
      PrintStream out = System.out;
      if (!areClassesCompatible(c1, c2)) out.println("Bad on c1, c2");
      if (!areClassesCompatible(c2, c3)) out.println("Bad on c2, c3");
      if (areClassesCompatible(n1, n2)) out.println("Bad on n1, n2");
      if (areClassesCompatible(n1, n3)) out.println("Bad on n1, n3");
      out.println("Done, see any Bads?");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, with the original as its cause. The
   * outer catch then passes any throwable on unchanged.
   */
  static Class classForName(String className) {
  	try {
	      try {
	          return Class.forName(className);
	      } catch (ClassNotFoundException e) {
	          throw new NoClassDefFoundError().initCause(e);
	      }
  	}catch(Throwable t){throw rethrow(t);}
  }
  
  /**
   * The unchecked cast to T lets a checked throwable leave without being declared or wrapped. The
   * RuntimeException return type only lets callers write "throw rethrow(t)"; the method never
   * returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(
	      Throwable thrown) throws T {
	      throw (T) thrown;
  }
}
