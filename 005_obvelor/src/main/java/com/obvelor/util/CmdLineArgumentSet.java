package com.obvelor.util;

import com.obvelor.util.CmdLineArgumentHandler.Argument;
import com.obvelor.util.module.ModuleITKOUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The arguments a program accepts; parses a command line against them and prints the usage.
 */
public class CmdLineArgumentSet {
  private final String program;
  private final List<CmdLineArgument> known;

  public CmdLineArgumentSet(String program, CmdLineArgument... known) {
    this.program = program;
    this.known = Arrays.asList(known);
  }

  /**
   * Sorts the command line into known arguments, with their values, and free-form words. A word
   * after "--" is always free-form.
   * @throws IllegalArgumentException for an unknown option or a missing value
   */
  public void parse(String[] args, List<Argument> specified, List<String> freeForm) throws IllegalArgumentException {
    boolean options = true;
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      if (options && a.equals("--")) {
        options = false;
        continue;
      }
      CmdLineArgument arg = options ? find(a) : null;
      if (arg == null) {
        if (options && a.startsWith("-") && a.length() > 1)
          throw new IllegalArgumentException(ModuleITKOUtils.resources.get("util.CmdLineArgumentSet.unknown", a));
        freeForm.add(a);
      }
      else if (arg.takesValue()) {
        if (i + 1 >= args.length)
          throw new IllegalArgumentException(ModuleITKOUtils.resources.get("util.CmdLineArgumentSet.novalue", a));
        specified.add(new Argument(arg, args[++i]));
      }
      else {
        specified.add(new Argument(arg, null));
      }
    }
  }

  private CmdLineArgument find(String a) {
    for (CmdLineArgument arg : known) {
      if (arg.matches(a))
        return arg;
    }
    return null;
  }

  public void usage() {
    System.out.println(ModuleITKOUtils.resources.get("util.CmdLineArgumentSet.usage", program));
    for (CmdLineArgument arg : known)
      System.out.println(arg.usageLine());
  }
}
