package com.obvelor.lisa.app.helpers;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds the implementation of a helper interface that the program provides, listed in
 * META-INF/services under the interface's name.
 */
public final class ModuleUtils {
  private static final Log log = LogFactory.getLog(ModuleUtils.class);
  private static final Map<Class<?>, Object> helpers = new ConcurrentHashMap<Class<?>, Object>();

  /**
   * @return the one implementation of helperClass, or null if the program provides none
   */
  public static Object getModuleHelper(Class<?> helperClass) {
    Object helper = helpers.get(helperClass);
    if (helper == null) {
      Iterator<?> it = ServiceLoader.load(helperClass, helperClass.getClassLoader()).iterator();
      if (!it.hasNext()) {
        log.warn("No implementation of " + helperClass.getName());
        return null;
      }
      helper = it.next();
      Object had = helpers.putIfAbsent(helperClass, helper);
      if (had != null)
        helper = had;
    }
    return helper;
  }

  private ModuleUtils() {
  }
}
