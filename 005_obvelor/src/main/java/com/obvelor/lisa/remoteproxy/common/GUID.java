package com.obvelor.lisa.remoteproxy.common;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies a remote object on both sides of the wire. Two GUIDs are equal when their text is,
 * so a GUID that made a round trip still finds its object in a map.
 */
public class GUID implements Serializable {

	private static final long serialVersionUID = -2746209167052294455L;

	private String id;

	public GUID() {
		id = UUID.randomUUID().toString();
	}

	public boolean equals(Object o) {
		return o instanceof GUID && ((GUID) o).id.equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
