/*
 * Builds a Swing node tree of the classpath entries that pass name, extension, package-prefix and
 * type checks, taking its packages from a PackageBrowser. The constructor and setPackageBrowser
 * call parse on the browser and then render. Setters call render again, which empties and replaces
 * the root, so getTreeRoot returns a different node after each rebuild. render groups nodes under
 * one "All Packages" root or per ClasspathEntry, while addPackages applies the checks and counts
 * accepted entries for size. The no-argument static getters cache one shared instance each; the
 * overloads that take a browser build a new filter on every call.
 */
package com.obvelor.util.cpdlg;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/**
 * Filters the packages of a package browser into a tree.
 *
 */
public class ClasspathFilter {
  protected static Category cat = Category.getInstance(ClasspathFilter.class
      .getName());

  /**
   * Lazily created shared instances for the no-argument getters, built over the default
   * PackageBrowser; because the getters are synchronized on the class, two threads cannot create
   * two of them.
   */
  private static ClasspathFilter classFilter = null;
  private static ClasspathFilter xmlFilter = null;
  private static ClasspathFilter noFilter = null;

  /**
   * view_packages picks the grouping used by render, isFlat picks flat nodes or a dotted
   * hierarchy, and null in any of the three String filters switches that check off.
   */
  private boolean            view_packages = true;
  private boolean            isFlat = false;
  private String             pkgFilter = null;
  private String             nameFilter = null;
  private String             extFilter = ClasspathDlg.CLASSES_ONLY;
  private Class              compatClass = null;
  /**
   * Number of entry leaves added by the last render; each render resets it to zero before
   * counting.
   */
  private int                entryCount = 0;
  private DefaultMutableTreeNode root;
  private boolean               interfaceRequired;
  private PackageBrowser        packageBrowser;
  
  public static synchronized ClasspathFilter getClassFilter(
                                  PackageBrowser packageBrowser){
    return new ClasspathFilter(ClasspathDlg.NO_FILTER,
                               ClasspathDlg.CLASSES_ONLY,
                               ClasspathDlg.NO_FILTER,
                               null,
                               false,
                               packageBrowser);
  }

  public static synchronized ClasspathFilter getClassFilter() {
    if(classFilter == null){
      classFilter = new ClasspathFilter(ClasspathDlg.NO_FILTER,
                                        ClasspathDlg.CLASSES_ONLY,
                                        ClasspathDlg.NO_FILTER,
                                        null,
                                        false,
                                        PackageBrowser
                                           .getDefaultInstance());
    }

    return classFilter;
  }

  public static synchronized ClasspathFilter getXMLFilter(
                                 PackageBrowser packageBrowser){
    return new ClasspathFilter(ClasspathDlg.NO_FILTER,
                               "xml",
                               ClasspathDlg.NO_FILTER,
                               null,
                               false,
                               packageBrowser);
  }

  public static synchronized ClasspathFilter getXMLFilter() {
    if(xmlFilter == null){
      xmlFilter = new ClasspathFilter(ClasspathDlg.NO_FILTER,
                                      "xml",
                                      ClasspathDlg.NO_FILTER,
                                      null,
                                      false,
                                      PackageBrowser.getDefaultInstance());
    }
    return xmlFilter;
  }

  /**
   * Returns a no-constraint filter.
   */
  public static synchronized ClasspathFilter getNoFilter() {
    if (noFilter == null) {
      noFilter =
        new ClasspathFilter(ClasspathDlg.NO_FILTER,
                            ClasspathDlg.NO_FILTER,
                            ClasspathDlg.NO_FILTER,
                            null,
                            false,
                            PackageBrowser.getDefaultInstance());
    }
    return noFilter;
  }

  /**
   * Returns a no-constraint filter with the given package browser.
   */
  public static synchronized ClasspathFilter getNoFilter(
                                PackageBrowser packageBrowser) {
    return new ClasspathFilter(ClasspathDlg.NO_FILTER,
                               ClasspathDlg.NO_FILTER,
                               ClasspathDlg.NO_FILTER,
                               null,
                               false,
                               packageBrowser);
  }
  /**
   * The argument order is name, extension, package. parse runs before the fields are set, and
   * render at the end builds the tree, so a new filter is ready for getTreeRoot, makeList and
   * size.
   */
  public ClasspathFilter(String nameMatch,
                         String extMatch,
                         String pkgMatch,
                         Class  compatClass,
                         boolean interfaceRequired,
                         PackageBrowser packageBrowser) {
    this.packageBrowser = packageBrowser;
    if(packageBrowser != null){
      packageBrowser.parse();
    }
    nameFilter = nameMatch;
    extFilter = extMatch;
    pkgFilter = pkgMatch;
    this.compatClass = compatClass;
    this.interfaceRequired = interfaceRequired;
    render();
  }

  public void setNameFilter(String nameMatch, String extMatch) {
    // render runs only if either value differs, with two nulls counting as equal; for example,
    // keeping name "Foo" but changing the extension from "class" to "xml" re-renders once because
    // of the extension.
    boolean restart = false;
    if(nameFilter == null && nameMatch != null) {
      restart = true;
    } else if(nameFilter != null && nameMatch == null) {
      restart = true;
    } else if(nameFilter != null && nameFilter.equals(nameMatch) == false) {
      restart = true;
    }
    nameFilter = nameMatch;
    if(extFilter == null && extMatch != null) {
      restart = true;
    } else if(extFilter != null && extMatch == null) {
      restart = true;
    } else if(extFilter != null && extFilter.equals(extMatch) == false) {
      restart = true;
    }
    extFilter = extMatch;
    if(restart) {
      render();
    }
  }

  public void setPackageFilter(String pkgName) {
    // Same change test as setNameFilter, applied to the package prefix alone.
    boolean restart = false;
    if(pkgFilter == null && pkgName != null) {
      restart = true;
    } else if(pkgFilter != null && pkgName == null) {
      restart = true;
    } else if(pkgFilter != null && pkgFilter.equals(pkgName) == false) {
      restart = true;
    }
    pkgFilter = pkgName;
    if(restart) {
      render();
    }
  }

  public void setCompatibleClass(Class compatClass) {
    // Unlike the String setters, this setter and the view setters below always re-render, even
    // when the value is unchanged.
    this.compatClass = compatClass;
    render();
  }

  public DefaultMutableTreeNode getTreeRoot() {
    return root;
  }

  public void setViewPackages(boolean view_packages) {
    this.view_packages = view_packages;
    render();
  }

  public void setFlat(boolean on) {
    isFlat = on;
    render();
  }

  public void toggleFlatView() {
    isFlat = !isFlat;
    render();
  }

  public void refresh() {
    // The browser reloads first so that render sees the new package list; with no browser, render
    // just builds an empty root.
    PackageBrowser packageBrowser = getPackageBrowser();
    if(packageBrowser != null) {
      packageBrowser.refresh();
    }

    render();
  }

  protected void render() {
    // Emptying the old root matters because a JTree model may still hold it; callers must fetch
    // the new root through getTreeRoot.
    if(root != null) {
      root.removeAllChildren();
      root = null;
    }
    entryCount = 0;
    // With view_packages true, every package hangs under one root; otherwise each ClasspathEntry
    // gets its own node, and its packages are filtered beneath it.
    if(view_packages) {
      root = new DefaultMutableTreeNode("All Packages");
      JavaPackage[] packages = null;
      if(packageBrowser != null){
        packages = packageBrowser.getPackages();
      }
      else{
        packages = new JavaPackage[0];
      }
      addPackages(root, packages, isFlat);
    } else {
      root = new DefaultMutableTreeNode("Current Classpath");
      ClasspathEntry[] classpath = null;
      if(packageBrowser != null){
        classpath = packageBrowser.getPackagesAsClasspath();
      }
      else{
        classpath = new ClasspathEntry[0];
      }      
      for(int i=0; i<classpath.length; i++) {
        DefaultMutableTreeNode classpathNode = new DefaultMutableTreeNode(
          classpath[i]);
        root.add(classpathNode);
        JavaPackage[] packages = classpath[i].getPackages();
        addPackages(classpathNode, packages, isFlat);
      }
    }
  }

  private void addPackages(DefaultMutableTreeNode parent, JavaPackage[] packages, boolean isFlat) {
    // Hands the package array, and then each package's entry array, to MiscUtils.quicksort with a
    // name comparator before walking them.
    MiscUtils.quicksort(packages, new JavaPackageComparator());

    for(int i=0; i<packages.length; i++) {
      JavaPackage pkg = packages[i];
      // pkgFilter is a plain prefix test: "com.obvelor" admits "com.obvelor.util" and also any
      // package name that merely starts with those characters.
      if(pkgFilter == null ||
         (pkg.getName().startsWith(pkgFilter)) == true) {
               
        DefaultMutableTreeNode packageNode = null;
        PackageEntry[] classes = pkg.getClasses();

        MiscUtils.quicksort(classes, new JavaClassComparator());

        for(int j=0; j<classes.length; j++) {
          PackageEntry pe = classes[j];
          String nm = pe.getName();
          String ext = pe.getExtension();
          // An entry passes when its name contains nameFilter, it has a non-empty extension, that
          // extension occurs inside extFilter, and compatClass is null or isCompatible accepts it.
          // The extension test is reversed containment: extFilter "classxml" accepts "class" and
          // "xml" because "classxml".indexOf("xml") is 5. Entries without an extension are dropped
          // even when no filter is set.
          if((nameFilter == null || nm.indexOf(nameFilter) > -1) &&
              (ext != null && ext.length() > 0) &&
              (extFilter == null || extFilter.indexOf(ext) >  -1) &&
              (compatClass == null || isCompatible(pe))) {
            // The package node is made only on the first accepted entry, so a package with nothing
            // left after filtering gets no node.
            if(packageNode == null) {
              if(isFlat) {
                packageNode = new DefaultMutableTreeNode(pkg);
                parent.add(packageNode);
              } else {
                // In hierarchical mode the node is found or created along the package's dotted
                // path, so sibling packages share ancestors.
                packageNode = getPackageNode(parent, pkg);
              }
            }
            // false marks the entry node as unable to hold children, making it a leaf.
            packageNode.add(new DefaultMutableTreeNode(classes[j], false));
            entryCount ++;
          }
        }
      }
    }
  }

  /**
   * A null class from getPEClass, a non-interface when interfaceRequired is set, or any Throwable
   * (errors included) counts as incompatible, and only the debug log records why. isAssignableFrom
   * accepts compatClass itself and any subclass or implementor.
   */
  private boolean isCompatible(PackageEntry pe) {
    try {
      Class candidateClass = pe.getPEClass();
      if(candidateClass == null) {
        cat.debug("Could not check "+pe.getName());
        return false;
      }

      if(interfaceRequired && !candidateClass.isInterface()) {
        return false;
      }

      return compatClass.isAssignableFrom(candidateClass);
    } catch(Throwable e) {
      cat.debug("Error checking compatibility of class "+pe.getName(), e);
      return false;
    }
  }

  /**
   * Splits pkg.toString() on dots, reusing a child whose user object is a String equal to the
   * segment and creating one otherwise. For example, after "com.a", adding "com.b" reuses the
   * "com" node and adds "b" beside "a". Only String user objects are compared, so entry and
   * JavaPackage nodes never match.
   */
  private DefaultMutableTreeNode getPackageNode(DefaultMutableTreeNode parent, JavaPackage pkg) {
    StringTokenizer st = new StringTokenizer(pkg.toString(), ".");
    DefaultMutableTreeNode node = parent;
    while(st.hasMoreTokens()) {
      String part = st.nextToken();

      // Is there a child with this value?
      Enumeration e = node.children();
      boolean foundChild = false;
      while(e.hasMoreElements()) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
        Object obj = child.getUserObject();
        if(obj instanceof String) {
          if(obj.toString().equals(part)) {
            // On the last segment the matching child is returned at once; on earlier segments the
            // walk descends into it.
            if(st.hasMoreTokens()) {
              node = child;
              foundChild = true;
            } else {
              return child;
            }
            break;
          }
        }
      }
      if(!foundChild) {
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(part);
        node.add(child);
        node = child;
      }
    }
    return node;
  }

  public List makeList(boolean withExtensions){
    // Collects every PackageEntry node of the current root breadth-first, so shallower entries
    // come first; with withExtensions, each item is the name, a dot and the extension, for example
    // "Foo.class".
    Enumeration e = root.breadthFirstEnumeration();
    List l = new ArrayList(1024);

    while(e.hasMoreElements()){
      DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
      if(n.getUserObject() != null
        && n.getUserObject() instanceof PackageEntry){
        PackageEntry pe = (PackageEntry)n.getUserObject();
        if(withExtensions){
          l.add(pe.getName() + "." + pe.getExtension());
        }
        else{
          l.add(pe.getName());
        }
      }
    }
    return l;
  }

  public int size(){
    return entryCount;
  }

  public PackageBrowser getPackageBrowser() {
    return packageBrowser;
  }

  public void setPackageBrowser(PackageBrowser packageBrowser) {
    // Parses the new browser before rendering, as the constructor does.
    this.packageBrowser = packageBrowser;
    if(packageBrowser != null){
      packageBrowser.parse();
    }
    render();
  }

  public static void main(String[] args) {
    try{
      // Demo: prints every entry under the package prefix and compares the list length with
      // size().
      ClasspathFilter cf = new ClasspathFilter(null, null, "com.obvelor.util1",
                                              null,
                                              false,
                                              PackageBrowser
                                                  .getDefaultInstance());
      List l = cf.makeList(true);
      System.out.println("List of " + l.size() + " elements.");
      System.out.println("Size says " + cf.size() + " elements.");
      
      for(Iterator i = l.iterator(); i.hasNext();){
        String s = (String) i.next();
        System.out.println(s);
      }
      System.out.println("Done.");
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }
}
