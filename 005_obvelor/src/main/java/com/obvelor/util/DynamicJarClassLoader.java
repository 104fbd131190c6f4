package com.obvelor.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Category;

/**
 Classloader whose classpath can be extended at runtime.  Essentially, whenever
 the user requests, they can provide new classpathes.
 */
public class DynamicJarClassLoader extends ClassLoader {
	public static final int MAX_SIZE = 1000;
	private static Category cat = Category.getInstance("com.obvelor.util.DynamicJarClassLoader");
	private List names = new ArrayList();
	private HashMap classpath = new HashMap();

	public DynamicJarClassLoader() {
		super(ClassLoader.getSystemClassLoader());
	}

	public DynamicJarClassLoader(ClassLoader parent) {
		super((parent == null) ? (ClassLoader.getSystemClassLoader()) : (parent));
	}

	public DynamicJarClassLoader(ClassLoader parent, String classpath) throws FileNotFoundException, IOException {
		super((parent == null) ? (ClassLoader.getSystemClassLoader()) : (parent));
		addJarPath(classpath, false);
	}

	/**
	 Adds to the classpath of jars to check.  Classpathes are separated
	 by the local os path separator (should be : or ;).
	 */
	public void addJarPath(String path, boolean allowDupeJarPaths) throws FileNotFoundException, IOException {
		StringTokenizer st = new StringTokenizer(path, File.pathSeparator, false);
		while (st.hasMoreTokens()) {
			String thisJar = st.nextToken();
			InputStream is = StreamHelp.fileOpener(thisJar);
			try {
				addJar(thisJar, is, allowDupeJarPaths);
			} finally {
				is.close();
			}
		}
	}

	/** 
	 Adds the given jar file to the classpath we should check.  The 
	 name parameter is the key used when storing the classnames that
	 are in the jar file.  This allows classpathes to be removed.
	 <strong>NOTE:</strong>
	 Each entry is read into a buffer that starts at MAX_SIZE bytes
	 and is doubled whenever it fills up.
	 */
	public synchronized String addJar(String name, InputStream jar, boolean allowDupeJarPaths) throws IOException {
		// alright, first map the contents.
		Map entries = new HashMap();
		int i = 0;
		while (classpath.get(name) != null) {
			if (!allowDupeJarPaths) {
				return (null);
			}
			name = name + i++;
		}
		classpath.put(name, entries);
		names.add(name);

		JarInputStream jis = new JarInputStream(jar);
		byte[] bytes = new byte[MAX_SIZE];
		for (JarEntry je = jis.getNextJarEntry(); je != null; je = jis.getNextJarEntry()) {
			String classname = mangleName(je.getName());
			if (je.getSize() != 0) {		// ignores directories that we get
				int sofar = 0;
				while (true) {
					int b = jis.read();
					if (b == -1) {
						if (cat.isDebugEnabled()) {
							cat.debug(classname + " size is: " + sofar);
						}
						// alright, then, let's get it properly sized
						byte[] thisone = new byte[sofar];
						System.arraycopy(bytes, 0, thisone, 0, sofar);
						entries.put(classname, thisone);
						break;
					} else {
						bytes[sofar++] = (byte) b;
						if (sofar == bytes.length) {
							// alright, up the buffer
							byte[] newbytes = new byte[bytes.length * 2];
							System.arraycopy(bytes, 0, newbytes, 0, sofar);
							bytes = newbytes;
						}
					}
				}
			} else {
				if (cat.isDebugEnabled()) {
					cat.debug(classname + " size is 0, so ignoring.");
				}
			}
		}
		return (name);	// necessary for dupes
	}

	/** 
	 Takes away the named jar.
	 */
	public synchronized void removeJar(String name) {
		classpath.remove(name);
		names.remove(name);
	}

	/** 
	 Checks if the given jar is in a classpath
	 */
	public boolean isJarInClasspath(String name) {
		return (names.contains(name));
	}

	/**
	 Called to find a class.
	 */
	protected synchronized Class findClass(String name) throws ClassNotFoundException {
		try {
			if (cat.isDebugEnabled()) {
				cat.debug("We're looking for class named " + name);
			}
			if ((name == null) || (name.length() == 0)) {
				throw (new ClassNotFoundException("Attempt to load an invalid class name"));
			}
			// now find the sucker
			byte[] classBytes = getBytes(name);
			if (classBytes == null) {
				throw (new ClassNotFoundException(name));
			}
			Class it = defineClass(name, classBytes, 0, classBytes.length);
			return (it);
		} catch (ClassNotFoundException cnf) {
			throw (cnf);
		} catch (Exception e) {
			throw (new ClassNotFoundException(name, e));
		}
	}

	/**
	 Implementation of a method in ClassLoader that we can override.
	 Given a resource name, return an inputstream to it.  The parent is
	 asked first, then our jars.
	 */
	public InputStream getResourceAsStream(String name) {
		if (getParent() != null) {
			InputStream is = getParent().getResourceAsStream(name);
			if (is != null) {
				return (is);
			}
		}
		byte[] bytes = getBytes(name);
		if (bytes == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("Resource " + name + " not found.");
			}
			return (null);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		return (bais);
	}

	/** 
	 Looks through all the jars we have looking for our guy.
	 */
	private synchronized byte[] getBytes(String name) {
		Iterator i = names.iterator();
		while (i.hasNext()) {
			String nm = (String) i.next();
			Map entries = (Map) classpath.get(nm);
			byte[] classBytes = (byte[]) entries.get(name);
			if (classBytes != null) {
				return (classBytes);
			}
		}
		return (null);
	}

	/** 
	 Gives us back a classname without the ".class" ending and with dots instead of slashes.
	 */
	private String mangleName(String name) {
		int index = name.indexOf(".class");
		if (index < 0) {
			return (name);
		}
		String newname = name;
		newname = name.replace('/', '.');
		newname = newname.substring(0, index);
		return (newname);
	}


	// ========== Test Stuff Below ==========

	/**
	 Test me out.  COnsole output only.
	 */
	static void main(String[] args) {
		PrintStream out = System.out;
		try {
			out.println("Testing custom class loader.");
			if (args.length != 3) {
				out.println("Supply a classpath, then a classname, then a resource.");
				System.exit(1);
			}
			String basePath = args[0];
			String className = args[1];
			String resName = args[2];

			DynamicJarClassLoader ccl = new DynamicJarClassLoader(null, basePath);
			Class c = ccl.loadClass(className);
			out.println("Got class: " + c.toString());

			InputStream is = ccl.getResourceAsStream(resName);
			if (is == null) {
				out.println("Couldn't find resource");
			} else {
				out.println("Got stream " + is.toString());
			}
		} catch (Exception e) {
			out.println(e.toString());
			e.printStackTrace();
		}
	}
}
