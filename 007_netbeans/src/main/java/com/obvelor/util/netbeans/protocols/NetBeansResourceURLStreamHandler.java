package com.obvelor.util.netbeans.protocols;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.apache.log4j.Logger;

/**
 * <code>NetBeansResourceURLStreamHandler</code> represents a helper class that uses reflection
 * to access the delegate class for NetBeans resources.
 */
public class NetBeansResourceURLStreamHandler extends URLStreamHandler {
	private static final Logger logger = Logger.getLogger(NetBeansResourceURLStreamHandler.class);

	private URLStreamHandler delegate;

	/**
	 * Constructs the default handler.
	 */
	public NetBeansResourceURLStreamHandler() {
		// Construction never throws; if the NetBeans class is absent, delegate stays null.
		try {
			delegate = createDelegate();
		} catch (Exception e) {
			logger.error("Couldn't create delegate instance: org.netbeans.core.startup.NbResourceStreamHandler", e);
		}
	}

	/* (non-Javadoc)
	 * @see java.net.URLStreamHandler#openConnection(java.net.URL)
	 */
	protected URLConnection openConnection(URL url)
			throws IOException {
		// An IOException is thrown when there is no delegate or the reflective call fails.
		URLConnection urlConnection = null;
		if (delegate != null) {
			try {
				Method method = delegate.getClass().getDeclaredMethod("openConnection", new Class[] { URL.class });
				// openConnection is protected on URLStreamHandler, so it is only reachable by
				// reflection with access forced; getDeclaredMethod finds it only if the delegate's
				// own class declares it.
				method.setAccessible(true);
				urlConnection = (URLConnection)method.invoke(delegate, new Object[] { url });
			} catch (Exception e) {
				logger.error("openConnection(URL) method call on delegate failed.", e);
				if (e instanceof InvocationTargetException && e.getCause() instanceof IOException) {
					throw (IOException)e.getCause();
				}
				IOException ioe = new IOException("openConnection(URL) method call on delegate failed.");
				ioe.initCause(e);
				throw ioe;
			}
		} else {
			throw new IOException("No delegate instance: org.netbeans.core.startup.NbResourceStreamHandler");
		}
		return urlConnection;
	}

	/**
	 * Create the NetBeans handler for resources.
	 * @return The handler that handles getting the resources for NetBeans.
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public URLStreamHandler createDelegate() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		Class clazz = Class.forName("org.netbeans.core.startup.NbResourceStreamHandler");
		Constructor constructor = clazz.getDeclaredConstructor();
		// The nested handler's constructor may not be public, so access is forced first.
		constructor.setAccessible(true);

		return (URLStreamHandler)constructor.newInstance();
	}
}
