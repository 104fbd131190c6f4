package com.obvelor.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 Class that will periodically check a directory to see if
 files have been added, changed or deleted from the directory. 
 Directories are examined recursively (all directories in the given
 directory are examined recursively).
 <p>
 <strong>NOTES:</strong>
 <ul>
 <li>
 If a user maintains a reference to one of these objects, they
 are responsible for throwing away the reference.                
 <li>
 Users should also call <code>stopWatching</code> when
 they are done with one of these objects.
 <li>
 The calls to the methods in the callback interface happen 
 synchronously with this process (e.g., a slow process will bog
 down the watcher).
 <li>
 File checks are done based on the last modification timestamp    
 (i.e., <code>lastModified()</code>).
 <li>
 No checksum is done.
 <li>
 If no files in the directory change, no call is made
 (so, this allows users to not care that the callback is generated
 only when necessary).
 </ul>
 </p>
 */
public class DirectoryWatcher implements PulseCallback {
	// our resources
	private static Category cat = Category.getInstance("com.obvelor.util.DirectoryWatcher");
	public static final int DEF_TIME_INTERVAL = 5;	// 5 seconds
	// members
	private File dir;
	private DirectoryWatchI watcher = null;
	private boolean pause;
	private FileFilter filter;

	private Map baseline;
	private List added, changed, removed;
	private Map thistime;

	/** 
	 Sets up a watcher on the specified directory and pings the callback
	 every 5 seconds (by default).
	 */
	public DirectoryWatcher(File dir, DirectoryWatchI watcher) {
		this(dir, watcher, 5, null);
	}

	/** 
	 Sets up a watcher on the specified directory and pings the callback
	 every timeIntervalSec seconds.
	 */
	public DirectoryWatcher(File dir, DirectoryWatchI watcher, int timeIntervalSecs, FileFilter filter) {
		added = new LinkedList();
		changed = new LinkedList();
		removed = new LinkedList();
		thistime = new HashMap();

		this.dir = dir;
		this.watcher = watcher;
		this.filter = filter;
		Pulse.addObject(this, timeIntervalSecs);
	}

	/** 
	 Stops the notification of the callback.  This will occur automatically when the callback object is
	 no longer reachable and this object is garbage collected, however, this gives users better control
	 over when the pinging occurs.
	 */
	public void stopWatching() {
		Pulse.removeObject(this);
	}

	/** 
	 Makes sure our cleanup is done in case this does not happen through a call to <code>stopWatching</code>.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		// just in case, this is done because the manager may go off
		// invoking pulses when there are no watchers in the system
		// and if refs are kept around, this may not be recognized
		// this helps cover that.
		stopWatching();
	}

	/** 
	 Allows the changes to the directory to be ignored.  This lets users
	 do things with the directory while DW knows about.
	 */
	public synchronized void pauseWatching(boolean on) {
		pause = on;
		baseline = null;
	}

	// ========== From the Pulse Callback interface =========
	/** 
	 This is where we can do our thing.
	 */
	public synchronized void pulse() {
		if (pause) {
			return;
		}
		try {
			// now get current file list
			thistime.clear();
			makeFileMap(dir, thistime);

			// baseline will be null if we just started
			if (baseline == null) {
				baseline = new HashMap(thistime);
				return;
			}

			// otherwise, let's loop through comparing current set with last set (KeySet)
			changed.clear();
			added.clear();
			removed.clear();
			// first for removes
			Iterator oi = baseline.keySet().iterator();
			while (oi.hasNext()) {
				String fname = (String) oi.next();
				Long ts = (Long) thistime.get(fname);
				if (ts == null) {
					if (cat.isDebugEnabled()) {
						cat.debug("File " + fname + " was removed.");
					}
					removed.add(fname);
				}
			}
			// now for changes and adds
			Iterator ti = thistime.keySet().iterator();
			while (ti.hasNext()) {
				String thisName = (String) ti.next();
				Long thisMod = (Long) thistime.get(thisName);
				Long baseMod = (Long) baseline.get(thisName);
				if (baseMod == null) {
					if (cat.isDebugEnabled()) {
						cat.debug("File " + thisName + " is new.");
					}
					added.add(thisName);
				} else {
					if (baseMod.longValue() != thisMod.longValue()) {
						if (cat.isDebugEnabled()) {
							cat.debug("File " + thisName + " has been touched.");
						}
						changed.add(thisName);
					}
				}
			}

			// alright, clear baseline and add new set
			baseline.clear();
			baseline.putAll(thistime);

			// only bother the watcher if something has actually occurred
			if (added.size() > 0 || changed.size() > 0 || removed.size() > 0) {
				watcher.dirContentsChanged(added, changed, removed);
			}
		} catch (Exception ex) {
			cat.debug("Error checking directory: " + ex.getMessage(), ex);
		}
	}

	// ========== Private Helpers ==========
	/** 
	 Recurses through entire structure and creates
	 canonical path => timestamp entries.
	 */
	private void makeFileMap(File dir, Map map) throws IOException {
		File[] thistime;
		if (filter == null)
			thistime = dir.listFiles();
		else
			thistime = dir.listFiles(filter);
		if (thistime == null)
			return;
		for (int i = 0; i < thistime.length; i++) {
			File thisfile = thistime[i];
			if (thisfile.isDirectory()) {
				makeFileMap(thisfile, map);
			} else {
				String key = getNameOf(thisfile);
				map.put(key, new Long(thisfile.lastModified()));
			}
		}
	}

	/** 
	 Finds the unique name fo the file.
	 */
	private String getNameOf(File file) throws IOException {
		return file.getCanonicalPath();
	}
}
