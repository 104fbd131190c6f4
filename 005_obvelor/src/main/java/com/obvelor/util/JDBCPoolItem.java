package com.obvelor.util;

import java.sql.Connection;

/**
 * This is a private class/struct that holds info about a connection in the pool.
 */
class JDBCPoolItem {

	public JDBCPool m_JDBCPool;

	/** Creation time in milliseconds. */
	public long born;

	/** Time of the last hand-out or return, in milliseconds. */
	public long lastAccess;

	/**
	 * Counted per hand-out; close retires the connection once this reaches the pool's use-count
	 * limit.
	 */
	public int useCount = 0;

	public boolean inUse;

	public Connection conn;

	/**
	 * Checks if the connection is open and not in use.
	 * 
	 * @return true, if it can be handed out
	 */
	public boolean isAvailable() {
		boolean available = false;
		try {
			if (conn != null) {
				// An error from isClosed counts as unavailable.
				if (!inUse && !conn.isClosed()) {
					available = true;
				}
			}
		} catch (Exception ex) {
		}

		return available;
	}

}
