/*
 * Names one classpath entry and holds its JavaPackage objects in a HashMap keyed by package name,
 * so adding a second package with the same name replaces the first.
 */
package com.obvelor.util.cpdlg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ClasspathEntry implements Serializable {

  private static final long serialVersionUID = 4851849570315634821L;

  private String         name;
  private Map            packages = new HashMap();

  public ClasspathEntry(String name) {
    this.name = name;
  }

  public void addJavaPackage(JavaPackage javaPackage) {
    packages.put(javaPackage.getName(), javaPackage);
  }

  public boolean containsJavaPackage(JavaPackage javaPackage) {
    return packages.containsKey(javaPackage.getName());
  }

  public JavaPackage[] getPackages() {
    // Copies the map values into a new array in HashMap order, which carries no meaning;
    // ClasspathFilter passes it to a sort before use.
    JavaPackage [] array = new JavaPackage[packages.size()];
    return (JavaPackage[])packages.values().toArray(array);
  }

  /**
   * Gets the name of the ClasspathEntry object
   *
   * @return The name value
   */
  public String getName() {
    return name;
  }

  public String toString() {
    return getName();
  }

}
