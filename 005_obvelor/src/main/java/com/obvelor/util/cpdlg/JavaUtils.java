package com.obvelor.util.cpdlg;

import com.obvelor.util.Dependencies;
import com.obvelor.util.HotDeployClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 * Utilities for dealing
 * with the classpath.
 */
public class JavaUtils {
    private static Log cat =
            LogFactory.getLog(JavaUtils.class.getName());

    private JavaUtils() {
    }

    /**
     * Returns elements of the classpath which exist, together with
     * the hot-deployed entries and the URLs of the URLClassLoaders
     * in this class's loader chain, as an array of absolute path strings.
     * @return the classpath
     */
    public static String[] getClasspath() {
        List resultingList =
                new ArrayList();
        String pathSep = System.getProperty("path.separator");
        String classpath = System.getProperty("java.class.path");
        StringTokenizer tokenizer = new StringTokenizer(classpath, pathSep);
        while (tokenizer.hasMoreElements()) {
            String entry = tokenizer.nextElement().toString();
            File file = new File(entry);
            // Only paths that exist are kept, and duplicates are merged by File equality, which
            // compares path strings, so two spellings of one location both stay.
            if (file.exists() && !resultingList.contains(file))
                resultingList.add(file);
        }

        // Hot-deployed entries go after java.class.path entries and before loader URLs; the
        // lookups below return the first match, so this order decides which copy wins.
        getHotClasspathElements(resultingList);

        // Walks from this class's loader up through its parents and ends when getParent returns
        // null.
        ClassLoader sysCL = JavaUtils.class.getClassLoader();
        while (sysCL != null) {
            if (sysCL instanceof URLClassLoader) {
                URLClassLoader ucl = (URLClassLoader) sysCL;
                URL[] urls = ucl.getURLs();
                for (int i = 0; i < urls.length; i++) {
                    // The URL is converted through its URI so percent-escapes are decoded; if that
                    // is not possible, the raw getFile path is used.
                    String fileURLLoc = urls[i].getFile();
                    File file;
                    try {
                        file = new File(urls[i].toURI());
                    } catch (Exception e) {
                        file = new File(fileURLLoc);
                    }
                    if (file.exists() && !resultingList.contains(file))
                        resultingList.add(file);
                }
            }
            sysCL = sysCL.getParent();
        }

        String[] results = new String[resultingList.size()];
        for (int i = 0; i < results.length; i++) {
            File file = (File) resultingList.get(i);
            results[i] = file.getAbsolutePath();
        }
        return results;
    }

    /**
     * Returns the existing hot-deployed entries as absolute path strings.
     */
    public static String[] getHotClasspath() {
        List resultingList =
                new ArrayList();
        getHotClasspathElements(resultingList);
        String[] results = new String[resultingList.size()];
        for (int i = 0; i < results.length; i++) {
            File file = (File) resultingList.get(i);
            results[i] = file.getAbsolutePath();
        }
        return results;
    }

    private static void getHotClasspathElements(List resultingList) {
        // Only a HotDeployClassLoader adds anything; with any other loader the list is left
        // unchanged.
        ClassLoader ccl = com.obvelor.util.Dependencies.getClassLoader();
        if (ccl != null &&
                ccl instanceof HotDeployClassLoader) {
            HotDeployClassLoader hot = (HotDeployClassLoader) ccl;
            String[] hde = hot.getHotDeployEntities();
            if (hde != null) {
                for (int i = 0; i < hde.length; i++) {
                    String ap = hde[i];
                    File file = new File(ap);
                    if (file.exists() && !resultingList.contains(file)) {
                        if (cat.isDebugEnabled())
                            cat.debug("Adding " + ap + " to the fray.");
                        resultingList.add(file);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the jarName is in one of the entries of the
     * classpath.
     *
     * @param jarName the name of the jar to look for, like
     * tools.jar
     */
    public static boolean isArchiveInClasspath(String jarName) {
        // Requires a separator before the name, so "tools.jar" matches ".../lib/tools.jar" but not
        // ".../mytools.jar"; both slash styles are accepted.
        String tmp = "/" + jarName;
        String tmp2 = "\\" + jarName;
        String[] all = getClasspath();
        for (int i = 0; i < all.length; i++) {
            String entry = all[i];
            if (entry.endsWith(tmp))
                return true;
            if (entry.endsWith(tmp2))
                return true;
        }
        return false;
    }

    /**
     * Example: "a.b.C" gives "a/b/C.java" where the separator is '/'.
     */
    public static String getJavaFile(String classname) {
        return classname.replace('.', File.separatorChar).concat(".java");
    }

    /**
     * Returns the classpath entry ending in the given jar name,
     * or null if there is none.
     */
    public static String getArchiveInClasspathPathLoc(String jarName) {
        // Returns the first match in getClasspath order.
        String tmp = "/" + jarName;
        String tmp2 = "\\" + jarName;
        String[] all = getClasspath();
        for (int i = 0; i < all.length; i++) {
            String entry = all[i];
            if (entry.endsWith(tmp))
                return entry;
            if (entry.endsWith(tmp2))
                return entry;
        }
        return null;
    }
}
