package com.obvelor.lisa.gui;

import com.obvelor.lisa.test.Environment;
import com.obvelor.util.Dependencies;
import com.obvelor.util.ISessionState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user's preferences, kept between runs: strings, booleans, numbers, dates and other
 * serializable values by key. They are stored in the file named by the lisa.prefs.file property,
 * or else in lisa.prefs in the home folder. Made once by the Environment, it is also the session
 * state store of the utilities (last folder browsed and the like).
 */
public class LisaPrefs implements ISessionState {

    private static Log cat = LogFactory.getLog(LisaPrefs.class.getName());

    public static final String PREFS_FILE_KEY = "lisa.prefs.file";
    public static final String PREFS_FNAME = "lisa.prefs";

    private static LisaPrefs me;

    public LisaPrefs() {
        me = this;
        Dependencies.setSessionStateObj(this);
    }

    /**
     * @return the preferences as a session state store
     */
    public static ISessionState getLisaPrefsObj() {
        if (me == null)
            new LisaPrefs();
        return me;
    }

    /**
     * @return the stored value, or null if there is none
     */
    public static Object getPersistentPref(String key) {
        return load().get(key);
    }

    /**
     * Stores the value; a null value removes the key.
     */
    public static synchronized void setPersistentPref(String key, Object value) {
        if (value == null) {
            removePersistentPref(key);
            return;
        }
        HashMap prefs = load();
        prefs.put(key, value);
        save(prefs);
    }

    public static synchronized void removePersistentPref(String key) {
        HashMap prefs = load();
        if (prefs.remove(key) != null)
            save(prefs);
    }

    public Serializable getObjectFromState(String key) {
        return (Serializable) getPersistentPref(key);
    }

    public void putObjectInState(String key, Serializable value) {
        setPersistentPref(key, value);
    }

    private static File getPrefsFile() {
        String fn = System.getProperty(PREFS_FILE_KEY);
        if (fn == null || fn.length() == 0)
            fn = Environment.getLisaHomeFile(PREFS_FNAME);
        return new File(fn);
    }

    private static synchronized HashMap load() {
        File f = getPrefsFile();
        if (!f.exists())
            return new HashMap();
        try {
            InputStream is = new FileInputStream(f);
            try {
                return (HashMap) Dependencies.makeObjectInputStream(is).readObject();
            } finally {
                is.close();
            }
        } catch (Exception ex) {
            cat.warn("Could not read the preferences in " + f + ": " + ex.getMessage());
            return new HashMap();
        }
    }

    private static void save(HashMap prefs) {
        File f = getPrefsFile();
        try {
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
            try {
                os.writeObject(prefs);
            } finally {
                os.close();
            }
        } catch (Exception ex) {
            cat.warn("Could not save the preferences in " + f + ": " + ex.getMessage());
        }
    }
}
