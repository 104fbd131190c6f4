package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * One argument a program accepts, such as "-f file" or "--file file". Arguments with the same
 * name are equal.
 */
public class CmdLineArgument {
  private final String name;
  private final String longName;
  private final String valueName;
  private final String description;

  /**
   * @param name the short form, for example "-f"
   * @param longName the long form, for example "--file", or null
   * @param valueName the name of the value that follows, or null for a flag
   * @param description the text shown in the usage
   */
  public CmdLineArgument(String name, String longName, String valueName, String description) {
    this.name = name;
    this.longName = longName;
    this.valueName = valueName;
    this.description = description;
  }

  public boolean takesValue() {
    return valueName != null;
  }

  boolean matches(String arg) {
    return arg.equals(name) || arg.equals(longName);
  }

  String usageLine() {
    String s = name + (longName == null ? "" : ", " + longName) + (valueName == null ? "" : " <" + valueName + ">");
    return "  " + s + "  " + StrUtil.safeString(description);
  }

  public boolean equals(Object o) {
    return o instanceof CmdLineArgument && name.equals(((CmdLineArgument) o).name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }

  /**
   * Asks for the usage: "-h" or "--help".
   */
  public static class Help extends CmdLineArgument {
    public Help() {
      super("-h", "--help", null, ModuleITKOUtils.resources.get("util.CmdLineArgument.help"));
    }
  }
}
