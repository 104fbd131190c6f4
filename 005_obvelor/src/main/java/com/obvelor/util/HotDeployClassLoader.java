/*
 * Builds a URLClassLoader whose classpath is the given URLs plus what sits in a hot-deploy
 * directory. When a directory is given, setupPath first unpacks the JAR entries of each top-level
 * .ear into a sibling directory named after the EAR plus a configurable suffix. It then lists the
 * directory and adds each listed entry as a URL. The listing is the directory itself, its
 * top-level .jar and .zip files, and the archives inside suffixed directories. putInHotDeployPath
 * writes new archives there and registers them, while getHotDeployEntities and
 * isArchiveInHotDeploy rescan the disk on every call.
 */
package com.obvelor.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Category;

/**
 * Custom class loader. Creates ability to add a folder of JAR (or ZIP) files to
 * the "default" behavior.
 * 
 */
public class HotDeployClassLoader extends URLClassLoader
{
	private static Category cat = Category.getInstance(HotDeployClassLoader.class.getName());
	public static final String DEF_LOCATION = ".itko/hotDeploy";
	/**
	 * Null when no hot-deploy directory was given; otherwise it ends with a separator, so a file
	 * name can be appended directly.
	 */
	private String path;

	public HotDeployClassLoader(URL urls[])
	{
		this(urls, (String) null);
	}

	public HotDeployClassLoader(String hotDeployPath)
	{
		this((ClassLoader) null, hotDeployPath);
	}

	public HotDeployClassLoader(ClassLoader parent, String hotDeployPath)
	{
		this(parent, new URL[0], hotDeployPath);
	}

	public HotDeployClassLoader(URL[] urls, String hotDeployPath)
	{
		this(null, urls, hotDeployPath);
	}

	public HotDeployClassLoader(ClassLoader parent, URL[] urls, String hotDeployPath)
	{
		// Null URLs become an empty array; a null parent makes the bootstrap loader the delegation
		// parent.
		super((urls == null ? new URL[0] : urls), (parent == null ? null : parent));

		setupPath(hotDeployPath);
	}

	/**
	 * Widened to public so callers can extend the classpath after construction.
	 */
	public void addURL(URL tempEntry)
	{
		super.addURL(tempEntry);
	}

	public String getClasspathString()
	{
		// Joins the URLs in getURLs order with the platform path separator; a loader with no URLs
		// yields an empty string.
		StringBuffer sb = new StringBuffer(256);
		URL[] urls = getURLs();
		for (int i = 0; i < urls.length; i++)
		{
			if (i > 0)
				sb.append(File.pathSeparator);
			sb.append(urls[i].toString());
		}
		return sb.toString();
	}

	// Sets up the classpath elements.
	private synchronized void setupPath(String hotDeployPath)
	{
		path = hotDeployPath;
		// Without a directory the loader behaves as a plain URLClassLoader and nothing is scanned.
		if (path == null)
		{
			return;
		}
		// Separator should be adequate for platform.
		if (!(path.endsWith("/") || path.endsWith("\\")))
		{
			// For example "/opt/hd" becomes "/opt/hd/".
			path += File.separator;
		}
		
		// Extraction runs before the listing so that the suffixed directories it creates are
		// picked up by getAllPathEntities.
		extractFromAllEarFile(hotDeployPath);
		// Element 0 is the directory itself, so it becomes a URL too and loose class files in it
		// can be found.
		String[] all = getAllPathEntities(path);
		for (int i = 0; i < all.length; i++)
		{
			URL u = null;
			try
			{
				// Windows friendly location of the JARs.
				if (Utilities.isWindows())
				{
					all[i] = Utilities.buildWindowsFriendlyPath(all[i]);
				}
				File f = new File(all[i]);
				u = f.toURL();
			}
			catch (Exception e)
			{
				// A failing entry is only logged at debug level and skipped; the remaining entries
				// are still added.
				cat.debug("Unable to add " + all[i] + " to HotDeployClassLoader: " + e.getMessage(), e);
			}
			if (u != null)
			{
				addURL(u);
			}
		}

	}

	/**
	 * This method will go through the EAR archives [if any present in the
	 * hotdeploy directory], creates a directory with suffix defined by
	 * system property and extracts all the contained JAR files into it.
	 * 
	 * @param hotDeployPath
	 *          - deployment path
	 */
	private static void extractFromAllEarFile(String hotDeployPath)
	{
		String pathelements[] = getAllPathEntities(hotDeployPath, ffEar);
		// Starts at 1 because element 0 is the scanned directory, not an EAR.
		for (int cntr = 1; cntr < pathelements.length; cntr++)
		{
			createEarDirectory(pathelements[cntr], hotDeployPath);
		}
	}

	/** creates sub-directory(or checks for its existence) for the specific EAR file
	 * @param earFileEntry - Ear[s] found in path
	 * @param path - basic deployment path
	 */
	static void createEarDirectory(String earFileEntry, String path)
	{
		boolean isSubDirCreated = false; 
		// With the default suffix, "/hd/app.ear" unpacks into "/hd/app.ear-contents".
		String subDirPath =  earFileEntry + System.getProperty("lisa.earsubdir.endingnamepart", "-contents");
		File subDir = new File(subDirPath);
		if (!subDir.exists())
		{
			isSubDirCreated = subDir.mkdir();
		}
		//START - check for earfile last modified.
		File orgEarFile = new File(earFileEntry);
		// Extraction is skipped when the directory already existed and both timestamps lie within
		// 30 seconds. For example, an EAR stamped at T and a directory stamped at T+10s give a
		// difference of -10000, so nothing is unpacked.
		long dualDiffAllowed = orgEarFile.lastModified() - subDir.lastModified();
		if ( subDir.exists() && ((Math.abs(dualDiffAllowed) < 30000) && !isSubDirCreated) ) {
			return;
		}
		if ( subDir.exists() ) {
			// Stamping both the directory and the EAR with the current time marks the pair as in
			// sync for the next start.
			subDir.setLastModified(System.currentTimeMillis());
		}
		orgEarFile.setLastModified(System.currentTimeMillis());
		
		
		//END - check
		extractFromEar(earFileEntry, subDirPath);
	}

	/** creates necessary JAR entities from EAR archive
	 * @param earFileEntry
	 * @param subDirPath
	 */
	static void extractFromEar(String earFileEntry, String subDirPath)
	{
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		int byteRead = 1024;
		try
		{
			zipFile = new ZipFile(earFileEntry);
			Enumeration entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				zipEntry = (ZipEntry) entries.nextElement();
				// Only names ending in ".jar" (case-sensitive) are copied, keeping any nested path
				// such as "lib/a.jar".
				if (zipEntry.getName().endsWith(".jar"))
					copyFile(zipEntry, new File(earFileEntry), subDirPath);
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged; JARs copied before it stay on disk.
			if (cat.isDebugEnabled())
				cat.debug("Extraction of EAR file[ " + earFileEntry + "[ not  done properly");
		}
		finally
		{
			if (zipFile != null)
			{
				try
				{
					zipFile.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * @return Returns the hotDeployPath.
	 */
public String getHotDeployPath()
	{
		// Returns the normalized directory with its trailing separator, or null.
		return path;
	}

	/**
	 * Needs a loader built with a directory. An existing file of the same name is overwritten, the
	 * caller's stream is read to its end but not closed here, and the file is added as a URL only
	 * after it is written and closed.
	 */
	public synchronized void putInHotDeployPath(String name, InputStream is) throws FileNotFoundException, IOException
	{
		// overwrite, don't append.
		FileOutputStream fos = new FileOutputStream(path + name, false);
		BufferedInputStream thisArchive = new BufferedInputStream(is);
		byte[] chunk = new byte[4096];
		int n = 0;
		while ((n = thisArchive.read(chunk)) != -1)
		{
			fos.write(chunk, 0, n);
		}
		fos.flush();
		fos.close();
		File f = new File(path + name);
		addURL(f.toURL());
	}

	public String[] getHotDeployEntities()
	{
		// Rescans the disk, so the result can differ from getURLs.
		return getAllPathEntities(path);
	}

	/**
	 * Given a path location, return a list of all top-level files accepted by
	 * the filter, including the original path on the list.
	 * 
	 */

public static String[] getAllPathEntities(String path, FileFilter ffGen)
	{
		// Returns the path first, then the canonical path of each accepted top-level entry. If the
		// path is not a listable directory, or any exception occurs, only the path itself is
		// returned.
		try
		{
			File pathFile = new File(path);
			File[] entries = pathFile.listFiles(ffGen);
			if (entries == null)
			{
				return new String[]{path};
			}
			String[] pathelements = new String[entries.length + 1];
			pathelements[0] = path;
			for (int i = 0; i < entries.length; i++)
			{
				File file = entries[i];
				pathelements[i + 1] = file.getCanonicalPath();
			}
			return pathelements;
		}
		catch (Exception ex)
		{
			return new String[]{path};
		}

	}

	/**
	 * Copies a JAR entry of the EAR archive into the given directory.
	 * @param entry
	 * @param earArchive
	 * @param path
	 * @throws IOException
	 */
	private static void copyFile(ZipEntry entry, File earArchive, String path) throws IOException
	{
		String name = entry.getName();
		int byteRead = 1024;
		if (name.endsWith(".jar"))
		{
			// The target's canonical path must begin with the canonical base directory plus a
			// separator; names that resolve elsewhere, such as "../x.jar", are logged and skipped.
			File target = new File(path + File.separator + name);
			String baseDir = new File(path).getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(baseDir))
			{
				if (cat.isDebugEnabled())
					cat.debug("Skipping EAR entry " + name + " outside of " + path);
				return;
			}
			// Creates parent directories for nested entries like "lib/a.jar".
			target.getParentFile().mkdirs();
			JarFile jarFile = new JarFile(earArchive);
			InputStream input = null;
			FileOutputStream tempFile = null;
			try
			{
				JarEntry tmpEntry = jarFile.getJarEntry(name);
				input = jarFile.getInputStream(tmpEntry);
				tempFile = new FileOutputStream(target);
				// Copies the entry one byte at a time until end of stream.
				while ((byteRead = input.read()) != -1)
				{
					tempFile.write(byteRead);
				}
			}
			finally
			{
				// The nested finally blocks make each close run even if an earlier close throws;
				// the JarFile is closed last.
				try
				{
					if (input != null)
						input.close();
				}
				finally
				{
					try
					{
						if (tempFile != null)
							tempFile.close();
					}
					finally
					{
						jarFile.close();
					}
				}
			}
		}
	}

	/**
	 * Returns the path itself followed by all top-level archives and the JARs of
	 * extracted EAR directories, skipping hidden entries.
	 * @param path
	 * @return
	 */
public static String[] getAllPathEntities(String path)
	{
		try
		{
			File pathFile = new File(path);
			// ff accepts directories as well as files, so suffixed directories appear here and are
			// expanded below.
			File[] entries = pathFile.listFiles(ff);
			if (entries == null)
			{
				return new String[]{path};
			}
			ArrayList pathelementsLst = new ArrayList();
			pathelementsLst.add(path);
			for (int i = 0; i < entries.length; i++)
			{
				File file = entries[i];
				// Names starting with a dot are skipped. For example, a directory holding a.jar,
				// .x.jar and app.ear-contents/b.jar yields the directory, then a.jar and b.jar;
				// .ear files themselves are not listed.
				if (!(StrUtil.safeString(file.getName()).startsWith(".")))
				{
					if (file.isDirectory())
					{
						getAllJarsFromExplodedEar(file, pathelementsLst);
					}
					else
					{
						pathelementsLst.add(file.getCanonicalPath());
					}
				}
			}
			String[] pathelements = new String[pathelementsLst.size()];
			for (int i = 0; i < pathelementsLst.size(); i++)
				pathelements[i] = (String) pathelementsLst.get(i);
			return pathelements;
		}
		catch (Exception ex)
		{
			// Any exception discards partial results and returns only the path.
			return new String[]{path};
		}

	}

	/** to get all the jar files from the extracted ear/lisa-space directory
	 * @param file
	 * @param allJarFileLst
	 */
	static void getAllJarsFromExplodedEar(File file, ArrayList allJarFileLst)
	{
		try {
			// Lists one level deep with the same filter and skips element 0, the directory itself.
			String[] jarFileLst = getAllPathEntities(file.getCanonicalPath(), ff);
			for ( int cntr=1; cntr < jarFileLst.length; cntr++ ) {
				allJarFileLst.add(jarFileLst[cntr]);
			}
		} catch (Exception e) {
			if (cat.isDebugEnabled())
				cat.debug("Problem encountered during Extraction of EAR file " + file.getName());
		}
	}

	/**
	 * Matches by string suffix of each full path, so "a.jar" also matches "/hd/data.jar".
	 */
	public boolean isArchiveInHotDeploy(String jarName)
	{
		String[] all = getAllPathEntities(path);
		for (int i = 0; i < all.length; i++)
		{
			String entry = all[i];
			if (entry.endsWith(jarName))
				return true;
		}
		return false;
	}

	private static FileFilter ff = new FileFilter()
	{
	  // Names are lowercased before matching; the suffix is read from the system property once,
	  // when the class is initialized.
	  String[] extensions = new String[]{".jar", ".zip", System.getProperty("lisa.earsubdir.endingnamepart", "-contents")};
		public boolean accept(File f)
		{
			String name = f.getName().toLowerCase();
			for (int i = (extensions.length - 1); i >= 0; i--)
				if (name.endsWith(extensions[i]))
					return true;
			return false;
		}
	};
	
	/**
	 * Accepts names ending in ".ear", case-insensitively, for extractFromAllEarFile.
	 */
	private static FileFilter ffEar = new FileFilter() {
		String[] extensions = new String[]{".ear"};
		public boolean accept(File f) {
		  String name = f.getName().toLowerCase();
		  for ( int i = (extensions.length - 1 ); i >= 0; i-- )
		    if ( name.endsWith(extensions[i]))
		      return true;
		  return false;
		}
	};
	
	/**
	 * Expects a directory, a class name and a resource name, and exits with status 1 otherwise. It
	 * then loads the class and resource and prints a fresh scan of the directory.
	 */
	static void main(String[] args)
	{
		PrintStream out = System.out;
		try
		{
			out.println("Testing custom class loader.");
			if (args.length != 3)
			{
				out.println("Supply a hotdeploy path, then a classname, then a resource.");
				System.exit(1);
			}
			String basePath = args[0];
			String className = args[1];
			String resName = args[2];

			HotDeployClassLoader ccl = new HotDeployClassLoader(new URL[0], basePath);

			Class c = ccl.loadClass(className);
			out.println("Got class: " + c.toString());
			java.io.InputStream is = ccl.getResourceAsStream(resName);
			if (is == null)
				out.println("Couldn't find resource");
			else
				out.println("Got stream " + is.toString());
			out.print("Classpath is:");
			String[] path = ccl.getHotDeployEntities();
			for (int i = 0; i < path.length; i++)
			{
				String s = path[i];
				out.print(" ");
				out.print(s);
			}
			out.println();
		}
		catch (Exception e)
		{
			out.println(e.toString());
			e.printStackTrace();
		}
	}

}
