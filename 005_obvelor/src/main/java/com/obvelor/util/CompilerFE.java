package com.obvelor.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * <p/>
 * The CompilerFE takes a directory, and compiles all java files in that directory
 */
public class CompilerFE {

    private static final Category cat = Category.getInstance("com.obvelor.util.CompilerFE");
    /**
     * To select the compiler class.  Set this as a system property (-D).
     */
    private static final String COMP_CLASS = "com.obvelor.util.CompilerFE.compilerClass";
    /**
     * Default compiler
     */
    private static final String DEF_COMP_CLASS = "com.sun.tools.javac.Main";
    private static String compilerClass = null;
    private static Object compiler = null;
    private static Method compile = null;
    static Class compilerFEClass;
    private String baseDir = null;
    private String classPath = null;
    private boolean debugOn = true;

    /**
     * Thrown when there's a compiler error
     */
    public static class CompilerError extends Exception {

        public CompilerError(final String m) {
            super(m);
        }
    }

    /**
     * Call this before using this API.
     *
     * @return true if everything ok, false on error.
     */
    public static boolean setup() {
        try {
            // The compiler instance and method are cached statically, so later calls return at
            // once.
            if ((compiler != null) && (compile != null)) {
                return true;
            }

            // determine which compiler to use - either by System property if specified or the default
            compilerClass = getCompilerClassName();

            ClassLoader cl = Dependencies.getClassLoader();
            if (cl == null) {
                // fall back to the class loader of this class
                cl = ((compilerFEClass == null) ? compilerFEClass = classForName("com.obvelor.util.CompilerFE") : compilerFEClass).getClassLoader();
            }

            Class c = cl.loadClass(compilerClass);

            compiler = c.newInstance();
            // The compiler class must have a compile method taking one String array parameter.
            compile = c.getMethod("compile", new String[0].getClass());

            return true;

        } catch (Exception ex) {
            cat.info("Live Code Compiler setup failed.  Code generation/compiling will fail.", ex);
            // Both are cleared on failure so the next call retries the whole lookup.
            compiler = null;
            compile = null;
            return false;
        }
    }

    /**
     * Creates a new instace of a compiler, that will compile code and store the classes in workDir
     *
     * @param workDir - where the classes in the compile list can be found.  Javac will place
     * generated classes there as well.
     */
    public CompilerFE(final String workDir) {
        this(workDir, null);
    }

    /**
     * Creates a new instace of a compiler, that will compile code and store the classes in workDir
     *
     * @param workDir - where the classes in the compile list can be found.  Javac will place
     * generated classes there as well.
     * @param pathOverride Class path to use, or null for the system class path
     */
    public CompilerFE(final String workDir, final String pathOverride) {
        this(workDir, pathOverride, true);
    }

    /**
     * Creates a new instace of a compiler, that will compile code and store the classes in workDir
     *
     * @param workDir - where the classes in the compile list can be found.  Javac will place
     * generated classes there as well.
     * @param pathOverride Class path to use, or null for the system class path
     * @param debug whether to generate debug information
     */
    public CompilerFE(final String workDir, final String pathOverride, final boolean debug) {
        baseDir = workDir;

        classPath = pathOverride;

        debugOn = debug;
        // A null override selects this JVM's own java.class.path.
        if (pathOverride == null) {
            classPath = System.getProperty("java.class.path");
        }
    }

    /**
     * Walks the original directory and makes a list of all java files
     */
    public List getAllJavaFiles() throws FileNotFoundException, IOException {
        File workDir = new File(baseDir);
        List all = new ArrayList();
        addDir(workDir, all);

        System.out.println(all.toString());

        return all;
    }

    /**
     * Adds all java files in a directory to the results.
     */
    private void addDir(final File d, final List to) throws FileNotFoundException, IOException {
        // baseDir must name an existing directory, since listFiles returns null for a
        // non-directory or on an I/O error. Subdirectories are walked recursively.
        File[] entries = d.listFiles();
        for (int i = 0; i < entries.length; ++i) {
            File entry = entries[i];
            if (entry.isDirectory()) {
                addDir(entry, to);
            } else {
                String rname = entry.getCanonicalPath();
                // Only files ending in ".java" are kept, and the extension is dropped.
                if (rname.endsWith(".java")) {

                    // gotcha, so let's get the "class" name from it
                    rname = rname.substring(new File(baseDir).getCanonicalPath().length() + 1);
                    rname = rname.substring(0, rname.length() - ".java".length());

                    to.add(rname);
                }
            }
        }
    }

    /**
     * Walks the work directory and compiles all java files
     *
     * @throws CompilerError on compiler error, IOException
     */
    public void compile() throws IOException, FileNotFoundException, IllegalAccessException, InvocationTargetException, CompilerError {
        setup();
        List all = getAllJavaFiles();
        compile(all);
    }

    /**
     * Compiles all classes from list to work directory, using the default Java version of the compiler.
     *
     * @param files - list of String's representing classes to compile.
     * @throws CompilerError on compiler error
     */
    public void compile(final List files) throws IllegalAccessException, InvocationTargetException, CompilerError {
        compile(files, null);
    }

    /**
     * Compiles all classes from list to work directory.
     *
     * @param files - list of String's representing classes to compile.
     * @param javaVersion - what version of java (1.4, 1.3, etc).  If null, will use the default version.
     * @throws CompilerError on compiler error
     */
    public void compile(final List files, final String javaVersion) throws IllegalAccessException, InvocationTargetException, CompilerError {
        compile(files, javaVersion, false);
    }

    /**
     * Compiles all classes from list to work directory.
     *
     * @param files - list of String's representing classes to compile, or file names if rawFile is true.
     * @param javaVersion - what version of java (1.4, 1.3, etc).  If null, will use the default version.
     * @param rawFile - if true, then files parameter should be a list of String file names.
     * @throws CompilerError on compiler error
     */
    public void compile(final List files, final String javaVersion, final boolean rawFile) throws IllegalAccessException, InvocationTargetException, CompilerError {

        if (!setup()) {
            throw new CompilerError("The compiler could not be loaded. Please see log for details.");
        }

        // arguments are passed to the compiler through reflection
        Object args[] = getCompilerArguments(files, javaVersion, rawFile);

        // force work directory
        new File(baseDir).mkdirs();

        // The String array is wrapped in an Object array so reflection passes it as the single
        // compile argument instead of spreading its elements as separate arguments.
        Object r = compile.invoke(compiler, new Object[]{args});

        // the output from the sun compiler will be a string representing an int of the return error code

        if (r != null) {

            if (cat.isDebugEnabled()) {
                cat.debug("CompilerFE output is " + r.toString());
            }
        }

        // 0 - Successful Compilation
        if ((r == null) || (!r.toString().equals("0"))) {
            throw new CompilerError("There was an unexpected error trying to compile classes. Please see log for detailed compiler messages.");
        }
    }

    /**
     * Options come before the file names. For example, debug on, version "1.4" and class "a.B"
     * give: -g -source 1.4 -d base -classpath cp base/a/B.java.
     */
    private String[] getCompilerArguments(final List files, final String javaVersion, final boolean rawFile) {
        // compile all files in this list to current dir
        ArrayList args = new ArrayList();

        // debug
        if (debugOn) {
            args.add("-g");
        }

        // java version
        if (javaVersion != null) {
            args.add("-source");
            args.add(javaVersion);
        }


        // base directory
        args.add("-d");
        args.add(baseDir);

        // classpath
        args.add("-classpath");
        args.add(classPath);

        // add files to compile
        for (int i = 0; i < files.size(); ++i) {
            String n = (String) files.get(i);

            // Class names are mapped to source paths under baseDir. Raw file names are passed
            // unchanged.
            if (!rawFile) {
                // package slashes - saves crossed eyes
                n = n.replace('.', '/');

                // prevent the need to include java extension and dir
                n = baseDir + "/" + n + ".java";
            }

            if (cat.isDebugEnabled()) {
                cat.debug("Compiling " + n);
            }
            args.add(n);
        }

        // typed array for toArray
        String r[] = new String[0];
        return (String[]) args.toArray(r);
    }

    /**
     * Returns the class name for the compiler that should be used.
     */
    public static String getCompilerClassName() {
        // The system property, when set, overrides the default javac entry class.
        return System.getProperty(COMP_CLASS, DEF_COMP_CLASS);
    }

    /**
     * Light usage mechanism
     */
    public static void main(final String args[]) {
        try {
            // Exactly one argument, the work directory, is required.
            if (args.length != 1) {
                System.out.println("Compile: <path>");
                System.exit(1);
            }

            String workDir = args[0];

            CompilerFE c = new CompilerFE(workDir);
            c.compile();

            System.out.println("Done.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static Class classForName(String p1) {
        try {
            return Class.forName(p1);
        } catch (ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into an unchecked error, keeping the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
