/*
 * Holds a package's name, a source string and its PackageEntry objects in the order they were
 * added, skipping any entry whose getEntryName matches one already held.
 */
package com.obvelor.util.cpdlg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JavaPackage implements Serializable {

  private static final long serialVersionUID = -5840828864083154832L;
  
  private String         name;
  private String         source;
  private List           classes = new ArrayList();

  public JavaPackage(String name, String source) {
    this.name = name;
    this.source = source;
  }

  public String getName() {
    return name;
  }

  public PackageEntry[] getClasses() {
    // Returns a new array on each call, so a caller that sorts it leaves this list's order
    // unchanged.
    PackageEntry[] array = new PackageEntry[classes.size()];
    return (PackageEntry[])classes.toArray(array);
  }

  public void addClass(PackageEntry javaclass) {
    if(hasClass(javaclass) == false) {
      classes.add(javaclass);
    }
  }

  boolean hasClass(PackageEntry javaclass) {
    // Linear scan comparing getEntryName values, so adding n distinct entries takes about n²/2
    // comparisons in all.
    String entryName = javaclass.getEntryName();
    for(Iterator i = classes.iterator(); i.hasNext(); ) {
      PackageEntry jc = (PackageEntry)i.next();
      if(entryName.equals(jc.getEntryName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the source of the JavaPackage object
   *
   * @return The source value
   */
  public String getSource() {
    return source;
  }

  public String toString() {
    return getName();
  }

  public void dump() {
    PackageEntry[] array = getClasses();
    for(int i = 0; i < array.length; i++) {
    }
  }
}
