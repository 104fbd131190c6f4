package com.obvelor.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Category;

/**
 Keeps a HotDeployClassLoader over a hot deploy directory and replaces it
 whenever the jar or zip contents of that directory change.

 Methods that use the class loader are synchronized, so a reset does not
 happen in the middle of another call. While a resource is being added,
 the directory watcher is paused.
 */
public class HotDeployAutoReloadClassLoader implements DirectoryWatchI {
    // ========== Vars and Such ==========
    private static Category cat = Category.getInstance("com.obvelor.util.HotDeployAutoReloadClassLoader");
    public static final int DEF_INTERVAL = 5;
    private HotDeployClassLoader hot;
    private DirectoryWatcher watcher;
    private ClassLoader parentCL;
    private int interval;
    private String hdPath;

    private static FileFilter ff = new FileFilter() {
        String[] extensions = {".jar", ".zip"};

        public boolean accept(File f) {
            String name = f.getName().toLowerCase();
            if (name.startsWith(".")) return false;
            if (f.isDirectory()) return true;
            for (int i = 0; i < extensions.length; i++)
                if (name.endsWith(extensions[i])) return true;
            return false;
        }
    };

    // ========== Non-Static Methods ==========
    public HotDeployAutoReloadClassLoader(String hotDeployPath) {
        this(ClassLoader.getSystemClassLoader(), hotDeployPath, DEF_INTERVAL);
    }

    public HotDeployAutoReloadClassLoader(ClassLoader parent, String hotDeployPath, int watchIntervalSeconds) {
        parentCL = parent;
        hdPath = hotDeployPath;
        interval = watchIntervalSeconds;
        hot = new HotDeployClassLoader(parent, hotDeployPath);
        watcher = new DirectoryWatcher(new File(hdPath), this, interval, ff);
    }

    public synchronized HotDeployClassLoader getCL() {
        return hot;
    }

    public synchronized void addResourceToClassLoader(String name, InputStream is) throws FileNotFoundException, IOException {
        try {
            // first, we stop watching so our own write is not reported as a change.
            watcher.pauseWatching(true);
            boolean there = hot.isArchiveInHotDeploy(name);
            hot.putInHotDeployPath(name, is);
            // if hot has no such archive yet, i don't need to reset, it'll pick up the new one.
            if (there) {
                resetClassLoader();
            }
        } finally {
            watcher.pauseWatching(false);
        }
    }

    public synchronized void resetClassLoader() {
        // alright, let's redo our classloader
        hot = new HotDeployClassLoader(parentCL, hdPath);
    }

    // ========== From the Directory Watcher interface =========
    /**
     Called to notify about any changes in the directory.
     @param added List of added entries (as canonical path strings)
     @param changed List of changed entries
     @param deleted List of deleted entries
     */
    public synchronized void dirContentsChanged(List added, List changed, List deleted) {
        // something changed in the repo
        // this only happens when there are changes, as described in DW.
        // let's make hot class loader.
        cat.info("Got changes to Hot Deploy Classpath");
        resetClassLoader();
    }

    public void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /** Free up our resources.  <b>This should be called when finished with this object.</b> */
    public void destroy() {
        if (watcher != null) {
            watcher.stopWatching();
        }
        watcher = null;
        hot = null;
    }
}
