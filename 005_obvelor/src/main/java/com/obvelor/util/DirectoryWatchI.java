package com.obvelor.util;

import java.util.List;

/** 
 Interface used by callbacks from the DirectoryWatcher class to let
 it know about changes in the items in the given directory.
 */
public interface DirectoryWatchI {
	/** 
	 Called to notify about any changes in the directory.
	 @param added List of added entries (as canonical path strings)
	 @param changed List of changed entries 
	 @param deleted List of deleted entries 
	 */
	public void dirContentsChanged(List added, List changed, List deleted);
}
