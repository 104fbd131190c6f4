package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Companions can be run before the test to tweak how the test is going to run. This one allows the test to
 * run with a custom classpath: when the test starts, a "sandbox" classloader is built from the configured
 * entries (optionally with the hot deploy path) and set on the test.
 */
public class ClassLoaderSandbox implements CompanionInterface, Serializable {

    protected static Log cat = LogFactory.getLog(ClassLoaderSandbox.class.getName());

    public static final String ENTRY_TAG = "dir";
    public static final String HOT_TAG = "hot";

    /**
     * The classpath entries and whether to use the hot deploy path.
     */
    public static class CLSandboxInfo implements Serializable {

        public List entries = new LinkedList(); // of Strings
        public boolean useHot = true;

        public CLSandboxInfo() {
        }

    }

    /**
     * Defaults are no entries and the hot deploy path in use.
     */
    private CLSandboxInfo info = new CLSandboxInfo();

    public String getTypeName() {
        return Strings.get("test.cpcomp.typeNameMsg");
    }

    /**
     * @param compEl element of the class path companion
     * @throws TestDefException if something went wrong
     */
    public void initialize(Element compEl) throws TestDefException {
        try {
            // The list read from the XML replaces the default empty list.
            info.entries = XMLUtils.readChildStrings(compEl, ENTRY_TAG);
            // Hot deploy stays on when the hot tag is absent.
            info.useHot = TestExec.convertStateBoolean(XMLUtils.findChildGetItsText(compEl, HOT_TAG), true);
        } catch (Exception ex) {
            throw new TestDefException(Strings.get("test.cpcomp.initProb"), ex);
        }
    }

    public static ClassLoader makeCustClassLoader(String fullcp, String hotDeployPath) {
        // get URLs (or Paths)
        fullcp = StrUtil.safeString(fullcp);
        cat.debug("Full ClassPath for this custom classloader is: " + fullcp);
        URL[] urls = parseClassPathEntries(fullcp);
        ClassLoader cl = new TestExecClassLoader(urls, hotDeployPath);
        return (cl);
    }

    /**
     * Separates any : or ; separated expressions in the given string and presumes that they are file entries which may
     * or may not exist. Each entry is looked up in the LISA properties first; entries containing "://" are taken as
     * URLs, the others as files. Entries that cannot be made into URLs are skipped.
     */
    public static URL[] parseClassPathEntries(String fullcp) {
        fullcp = StrUtil.safeString(fullcp);

        // Both ';' and ':' split entries on every platform, and empty tokens between adjacent
        // separators are dropped. For example "a.jar;b.jar:c.jar" gives three tokens. A ':' that
        // begins "://", follows a URL's host (a port) or follows a one-letter drive before '\' or
        // '/' stays in its entry, so "http://h:80/a.jar:C:\b.jar" gives two tokens.
        String[] tokens = fullcp.split(";|(?<!(?:^|[;:])\\p{Alpha}|//[^;:/]{1,255}):(?!//)|(?<=(?:^|[;:])\\p{Alpha}):(?![\\\\/])");
        Collection list = new ArrayList();
        for (int i = 0; i < tokens.length; i++) {
            // Each token goes through lookupLisaPropsValue first, and an empty result is skipped.
            String it = TestExec.lookupLisaPropsValue(tokens[i]);
            if (!StrUtil.isEmpty(it))
                tryToAdd(list, it);
        }

        URL[] urls = (URL[]) list.toArray(new URL[list.size()]);
        return (urls);
    }

    private static void tryToAdd(Collection list, String it) {
        URL u = null;
        try {
            // Text without "://" is a file path, made absolute against the working directory when
            // the URL is built.
            if (it.indexOf("://") == -1) { // it ain't no fully cooked URL of any protocol
                u = new File(it).toURL();
            } else {
                u = new URL(it);
            }
        } catch (Exception e) { // if something is wrong, only log it at debug level
            cat.debug("Unable to add " + it + " to ClassLoaderSandbox: " + e.getMessage(), e);
        }
        // Only non-null URLs reach the list, so the returned array has no null slots.
        if (u != null) { // any nulls that made it this far will cause problems, which is why this is here
            list.add(u);
        }
    }

    public CLSandboxInfo getInfo() {
        return (info);
    }

    public void testStarting(TestExec ts) throws TestRunException {
        StringBuffer sb = new StringBuffer(256); // rough guess
        Iterator i = info.entries.iterator();
        while (i.hasNext()) {
            // Entries are expanded against test state each time a test starts.
            String dir = ts.parseInState((String) i.next()); // allow lookups
            sb.append(dir);
            if (i.hasNext()) {
                // The platform separator is always one of the delimiters parseClassPathEntries
                // splits on.
                sb.append(File.pathSeparator);
            }
        }
        String cp = sb.toString();
        // The hot deploy path is passed only when useHot is set. Otherwise it is null.
        ClassLoader cl = makeCustClassLoader(cp, info.useHot ? Environment.getHotDeployPath() : null);
        // A new class loader replaces the test's class loader on every start.
        ts.setClassLoader(cl);
    }

    public void testEnded(TestExec ts) throws TestRunException {
        // nothing to do
    }
}
