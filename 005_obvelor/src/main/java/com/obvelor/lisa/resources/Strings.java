package com.obvelor.lisa.resources;

import com.obvelor.lisa.test.Environment;
import com.obvelor.util.StrUtil;

/** A helper to deal with all the strings */
public class Strings extends StrUtil {
	
	static {
		Environment.getAppName();
	}
	
	/**
	 * Create a new Strings with the lisagui, staging and testcore bundles.
	 */
	public Strings() {
		addBundle(((Strings.stringsClass == null) ? (Strings.stringsClass = Strings.loadClass("com.obvelor.lisa.resources.Strings")) : Strings.stringsClass), "lisagui");
		addBundle(((Strings.stringsClass == null) ? (Strings.stringsClass = Strings.loadClass("com.obvelor.lisa.resources.Strings")) : Strings.stringsClass), "staging");
		addBundle(((Strings.stringsClass == null) ? (Strings.stringsClass = Strings.loadClass("com.obvelor.lisa.resources.Strings")) : Strings.stringsClass), "testcore");
	}
		
	/**
	 * The gets are declared here so that a call loads this class, and with it the bundles, before
	 * the string is looked up.
	 */
	public static String get(String key) {
		return StrUtil.get(key);
	}

	public static String get(String key, String def) {
		return StrUtil.get(key, def);
	}

	public static String get(String key, Object[] args) {
		return StrUtil.get(key, args);
	}

	static Class stringsClass;
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
