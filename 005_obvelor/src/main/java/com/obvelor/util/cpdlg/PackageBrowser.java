package com.obvelor.util.cpdlg;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scans the jars and folders of the class path, and the JDK's own classes in jrt:/, into
 * packages and their entries. Each file becomes a PackageEntry named by its path with dots and
 * without its extension. The JDK's classes form one class path entry named "jrt:/", their source
 * being "jrt:/" and the module name. The browser is Serializable, so a remote server can send the
 * packages of its own class path.
 */
public class PackageBrowser implements Serializable {
  private static final long serialVersionUID = 2717245319045961383L;

  private static Log cat = LogFactory.getLog(PackageBrowser.class.getName());

  public static final String JRT = "jrt:/";

  private static PackageBrowser defaultInstance = null;

  /**
   * One ClasspathEntry per class path element, in class path order.
   */
  private List classpath = new ArrayList();
  /**
   * All packages by name; a package found in several elements is one JavaPackage here, and
   * the first element that holds an entry wins.
   */
  private Map packages = new LinkedHashMap();
  private boolean parsed = false;

  public PackageBrowser() {
  }

  /**
   * The browser of this JVM's own class path, shared by the filters that are given none.
   */
  public static synchronized PackageBrowser getDefaultInstance() {
    if(defaultInstance == null) {
      defaultInstance = new PackageBrowser();
    }
    return defaultInstance;
  }

  /**
   * Scans the class path unless it has been scanned already.
   */
  public synchronized void parse() {
    if(!parsed) {
      refresh();
    }
  }

  /**
   * Scans the class path again, dropping what an earlier scan found.
   */
  public synchronized void refresh() {
    classpath = new ArrayList();
    packages = new LinkedHashMap();
    String[] elements = JavaUtils.getClasspath();
    for(int i = 0; i < elements.length; i++) {
      ClasspathEntry entry = new ClasspathEntry(elements[i]);
      File file = new File(elements[i]);
      try {
        if(file.isDirectory()) {
          scanFolder(entry, file, "");
        } else {
          scanArchive(entry, file);
        }
      } catch(IOException e) {
        cat.warn("Could not read class path element " + elements[i], e);
        continue;
      }
      classpath.add(entry);
    }
    scanRuntimeImage();
    parsed = true;
  }

  public synchronized JavaPackage[] getPackages() {
    return (JavaPackage[])packages.values().toArray(new JavaPackage[packages.size()]);
  }

  public synchronized ClasspathEntry[] getPackagesAsClasspath() {
    return (ClasspathEntry[])classpath.toArray(new ClasspathEntry[classpath.size()]);
  }

  private void scanFolder(ClasspathEntry entry, File folder, String prefix) {
    scanFolder(entry, new HashMap(), folder, prefix);
  }

  private void scanFolder(ClasspathEntry entry, Map own, File folder, String prefix) {
    File[] files = folder.listFiles();
    if(files == null) {
      return;
    }
    for(int i = 0; i < files.length; i++) {
      String path = prefix + files[i].getName();
      if(files[i].isDirectory()) {
        scanFolder(entry, own, files[i], path + "/");
      } else {
        addFile(entry, own, path, entry.getName());
      }
    }
  }

  private void scanArchive(ClasspathEntry entry, File file) throws IOException {
    ZipFile zip = new ZipFile(file);
    Map own = new HashMap();
    try {
      for(Enumeration e = zip.entries(); e.hasMoreElements(); ) {
        ZipEntry ze = (ZipEntry)e.nextElement();
        if(!ze.isDirectory()) {
          addFile(entry, own, ze.getName(), entry.getName());
        }
      }
    } finally {
      zip.close();
    }
  }

  /**
   * The JDK keeps its classes in the jrt:/ file system, as /modules/module/path.
   */
  private void scanRuntimeImage() {
    ClasspathEntry entry = new ClasspathEntry(JRT);
    Map own = new HashMap();
    try {
      FileSystem jrt = FileSystems.getFileSystem(URI.create(JRT));
      Stream stream = Files.walk(jrt.getPath("/modules"));
      try {
        for(Iterator i = stream.iterator(); i.hasNext(); ) {
          Path p = (Path)i.next();
          // /modules/java.base/java/lang/String.class gives module java.base and the path after it
          if(p.getNameCount() > 2 && Files.isRegularFile(p)) {
            addFile(entry, own, p.subpath(2, p.getNameCount()).toString(), JRT + p.getName(1));
          }
        }
      } finally {
        stream.close();
      }
    } catch(Exception e) {
      cat.warn("Could not read the JDK's classes in " + JRT, e);
      return;
    }
    classpath.add(entry);
  }

  /**
   * @param own the packages of entry so far, by name
   * @param path the '/' separated path of the file inside its class path element
   */
  private void addFile(ClasspathEntry entry, Map own, String path, String source) {
    int slash = path.lastIndexOf('/');
    String pkgName = slash < 0 ? "" : path.substring(0, slash).replace('/', '.');
    String fileName = path.substring(slash + 1);
    int dot = fileName.lastIndexOf('.');
    String ext = dot < 0 ? "" : fileName.substring(dot + 1);
    String name = dot < 0 ? fileName : fileName.substring(0, dot);
    if(pkgName.length() > 0) {
      name = pkgName + PackageEntry.PACKAGE_SEPARATOR + name;
    }
    PackageEntry pe = new PackageEntry(name, ext, source);

    JavaPackage pkg = (JavaPackage)own.get(pkgName);
    if(pkg == null) {
      pkg = new JavaPackage(pkgName, source);
      own.put(pkgName, pkg);
      entry.addJavaPackage(pkg);
    }
    pkg.addClass(pe);

    JavaPackage all = (JavaPackage)packages.get(pkgName);
    if(all == null) {
      all = new JavaPackage(pkgName, source);
      packages.put(pkgName, all);
    }
    all.addClass(pe);
  }
}
