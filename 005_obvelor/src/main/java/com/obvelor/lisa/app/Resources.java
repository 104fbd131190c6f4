package com.obvelor.lisa.app;

import com.obvelor.lisa.annotations.Module;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The strings and icons of the modules. A module's bundle is found under its key: registered by
 * its AbstractModule, or else read from the @Module annotation of the class the key names.
 */
public final class Resources {
  private static final Log log = LogFactory.getLog(Resources.class);
  private static final Map<String, String> bundles = new ConcurrentHashMap<String, String>();

  static void register(String key, String bundle) {
    bundles.put(key, bundle);
  }

  static ResourceBundle getBundle(String key) {
    String name = bundles.get(key);
    try {
      if (name == null) {
        Module m = Class.forName(key).getAnnotation(Module.class);
        if (m == null)
          return null;
        name = m.bundle();
        register(key, name);
      }
      return ResourceBundle.getBundle(name);
    }
    catch (ClassNotFoundException | MissingResourceException e) {
      log.debug("No resource bundle for module " + key, e);
      return null;
    }
  }

  /**
   * The resources of one module. A string it doesn't hold is returned as its id.
   */
  public static class Wrapper {
    private final String key;
    private ResourceBundle bundle;

    public Wrapper(String key) {
      this.key = key;
    }

    private synchronized ResourceBundle bundle() {
      if (bundle == null)
        bundle = getBundle(key);
      return bundle;
    }

    public String get(String id) {
      ResourceBundle b = bundle();
      try {
        if (b != null)
          return b.getString(id);
      }
      catch (MissingResourceException e) {
        // fall through
      }
      log.debug("Missing string of key: " + id);
      return id;
    }

    /**
     * The string with {0}, {1}... filled from args (MessageFormat).
     */
    public String get(String id, Object[] args) {
      String s = get(id);
      return args == null || args.length == 0 ? s : MessageFormat.format(s, args);
    }

    public String get(String id, Object arg) {
      return get(id, new Object[] { arg });
    }

    /**
     * The icon whose class path resource the string of id names, or null.
     */
    public ImageIcon getIcon(String id) {
      String path = get(id);
      URL u = Resources.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
      if (u == null) {
        log.debug("Missing icon of key: " + id);
        return null;
      }
      return new ImageIcon(u);
    }
  }

  private Resources() {
  }
}
