package com.obvelor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** Used to manage runtime dependencies.
 */
public class Dependencies {
    private static ClassLoader cl = null;
    private static com.obvelor.util.ISessionState stateObj = null;
    private static String lastPathKey = "itko.gui.lastPath";
    private static String lastCPKey = "itko.gui.lastCP";
    private static String lastURLKey = "itko.gui.lastURL";
    private static String preferredDirKey = "itko.gui.preferredDir";

    private static com.obvelor.util.ISessionState forgetful = new com.obvelor.util.ISessionState() {
        private Map map = new HashMap();

        public Serializable getObjectFromState(String key) {
            return (Serializable) map.get(key);
        }

        public void putObjectInState(String key, Serializable value) {
            map.put(key, value);
        }
    };

    /** Returns the classloader we are supposed to use.  By default, it is the classloader of this class, however users can set this as an override. */
    public static ClassLoader getClassLoader() {
        if (cl == null) {
            return Dependencies.class.getClassLoader();
        }
        return cl;
    }

    /** Set the classloader to use for deserialization issues. Most relevant if proxies are served.
     * Must do this BEFORE anything happens with the system.
     */
    public static void setClassLoader(ClassLoader cl) {
        Dependencies.cl = cl;
    }

    /**
     * Returns an object input stream that resolves classes and proxy classes through getClassLoader().
     */
    public static java.io.ObjectInputStream makeObjectInputStream(InputStream is) throws IOException {
        java.io.ObjectInputStream ois = new java.io.ObjectInputStream(is) {
            protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // since this is used for proxy modification,
                // we always load those from the defined classloader instead of the parent.
                // this assumes proxies are only given stubs for itko stuff
                ClassLoader latestLoader = getClassLoader();
                ClassLoader nonPublicLoader = null;
                boolean hasNonPublicInterface = false;

                // define proxy in class loader of non-public interface(s), if any
                Class[] classObjs = new Class[interfaces.length];
                for (int i = 0; i < interfaces.length; i++) {
                    Class cl = Class.forName(interfaces[i], false, latestLoader);
                    if ((cl.getModifiers() & Modifier.PUBLIC) == 0) {
                        if (hasNonPublicInterface) {
                            if (nonPublicLoader != cl.getClassLoader()) {
                                throw new IllegalAccessError("conflicting non-public interface class loaders");
                            }
                        } else {
                            nonPublicLoader = cl.getClassLoader();
                            hasNonPublicInterface = true;
                        }
                    }
                    classObjs[i] = cl;
                }
                try {
                    return Proxy.getProxyClass(hasNonPublicInterface ? nonPublicLoader
                            : latestLoader, classObjs);
                } catch (IllegalArgumentException e) {
                    throw new ClassNotFoundException(null, e);
                }
            }

            protected Class resolveClass(ObjectStreamClass desc) throws IOException,
                    ClassNotFoundException {
                String name = desc.getName();
                try {
                    return getClassLoader().loadClass(name);
                } catch (ClassNotFoundException ex) {
                    // fall back to the default resolution
                }
                return super.resolveClass(desc);
            }
        };
        return ois;
    }

    /** Set the session state object.  Used for making objects persistent across the app. */
    public static void setSessionStateObj(com.obvelor.util.ISessionState state) {
        stateObj = state;
    }

    /** Return the current session state object.  Used for putting objects to an out of band store. */
    public static com.obvelor.util.ISessionState getSessionStateObj() {
        return stateObj == null ? forgetful : stateObj;
    }

    /** Public/static accessors */
    public static String getLastPathKey() {
        return lastPathKey;
    }

    public static void setLastPathKey(String lastPathKey) {
        Dependencies.lastPathKey = lastPathKey;
    }

    public static String getLastCPKey() {
        return lastCPKey;
    }

    public static void setLastCPKey(String lastCPKey) {
        Dependencies.lastCPKey = lastCPKey;
    }

    public static String getLastURLKey() {
        return lastURLKey;
    }

    public static void setLastURLKey(String lastURLKey) {
        Dependencies.lastURLKey = lastURLKey;
    }

    /** Key of the session state entry that holds the preferred directory for file browsing. */
    public static String getPreferredDirKey() {
        return preferredDirKey;
    }

    public static void setPreferredDirKey(String preferredDirKey) {
        Dependencies.preferredDirKey = preferredDirKey;
    }
}
