package com.obvelor.lisa.app.helpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The program's LisaCoreHelper: the processor model (from /proc/cpuinfo, or the Windows
 * PROCESSOR_IDENTIFIER), the architecture and the number of processors.
 */
public class CoreHelper implements LisaCoreHelper {

  public String getCPUInfo() {
    String model = System.getenv("PROCESSOR_IDENTIFIER");
    Path cpuinfo = Paths.get("/proc/cpuinfo");
    if (model == null && Files.isReadable(cpuinfo)) {
      try {
        for (String line : Files.readAllLines(cpuinfo)) {
          if (line.startsWith("model name")) {
            model = line.substring(line.indexOf(':') + 1).trim();
            break;
          }
        }
      }
      catch (IOException e) {
        // no model then
      }
    }
    return (model == null ? "" : model + ", ") + System.getProperty("os.arch") + ", "
        + Runtime.getRuntime().availableProcessors() + " processors";
  }
}
