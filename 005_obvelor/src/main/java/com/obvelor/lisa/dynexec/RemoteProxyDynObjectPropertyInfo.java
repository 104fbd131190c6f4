/*
 * Presents a RemoteObjectProperty as a read-only DynObjectPropertyInfo. Name, type and value come
 * from the remote property, and the initial value is the current value.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.remoteproxy.common.RemoteObjectProperty;

class RemoteProxyDynObjectPropertyInfo implements DynObjectPropertyInfo {

	private RemoteObjectProperty remoteObjectProperty;
	
	public RemoteProxyDynObjectPropertyInfo(RemoteObjectProperty remoteObjectProperty) {
		this.remoteObjectProperty = remoteObjectProperty;
	}

	public String getCurrentValue() {
		return remoteObjectProperty.getPropertyValue();
	}

	public String getFieldName() {
		return remoteObjectProperty.getPropertyName();
	}

	public String getInitialValue() {
		return getCurrentValue();
	}

	public String getTypeName() {
		return remoteObjectProperty.getPropertyClassName();
	}

	/**
	 * Both write checks report false, and getSetter returns null.
	 */
	public boolean hasWriteMethod() {
		return false; // read-only
	}

	public boolean isWriteable() {
		return false;
	}
	
	public Call getSetter() {
		return null;
	}
}
