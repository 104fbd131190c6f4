/*
 * Converts objects to XML and back with XStream. One shared streamer is built lazily from the
 * alias map, the lisa.toxml.serialize.mode property and a list of omitted classes. Changing an
 * alias clears it, so the next call rebuilds it. When serializing hits a circular reference, or
 * deserializing throws, the work is retried once on a fresh, uncached streamer in another
 * reference mode.
 */
package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Serialize and deserialize objects to/from XML
 * 
 * 
 */
public class XMLObjectSerialization {

  private static Category log = Category.getInstance(XMLObjectSerialization.class.getName());

  /**
   * Map of Aliases required to serialize java objects into XML elements with nice names
   */
  private static HashMap aliases = new HashMap();

  /**
   * Default dangerous classes to omit
   */
  @NonNls
  private static String[] defaultOmitClasses = new String[] { "java.lang.Thread", "java.io.File", "java.net.Socket", "java.net.ServerSocket",
      "java.lang.Process", "java.rmi.server.UnicastRemoteObject" };

  /**
   * Serialization Modes
   */
  @NonNls
  public static String TOXML_MODE_NO_REFERENCES = "NOREFERENCES";
  @NonNls
  public static String TOXML_MODE_XPATH_REFERENCES = "XPATHREFERENCES";

  /**
   * Synchronized on the class, like the alias setters, so a rebuild never interleaves with an
   * alias change clearing the cached streamer. The holder's static block builds the first instance
   * the first time the holder is used.
   */
  private static synchronized XStream getStreamer() {
    //On demand Initialization Holder class; rebuilt after the aliases change
    if (XStreamInitializationOnDemandHolder.xstream == null) {
      XStreamInitializationOnDemandHolder.xstream = XStreamInitializationOnDemandHolder.createStreamer();
    }
    return XStreamInitializationOnDemandHolder.xstream;
  }

  /**
   * The forced-mode streamer is built fresh for each call and not cached, so the shared one keeps
   * its configured mode.
   */
  private static synchronized XStream newStreamer(int mode) {
    XStream xstream = XStreamInitializationOnDemandHolder.createStreamer();
    xstream.setMode(mode);
    return xstream;
  }

  private static class XStreamInitializationOnDemandHolder {
    private static XStream xstream;

    static {
      xstream = createStreamer();
    }

    private static XStream createStreamer() {
      // Any property value other than NOREFERENCES, compared ignoring case, selects XPath-relative
      // references.
      String mode = System.getProperty("lisa.toxml.serialize.mode", TOXML_MODE_NO_REFERENCES);
      XStream xstream = new XStream();
      if (mode.equalsIgnoreCase(TOXML_MODE_NO_REFERENCES)) {
        xstream.setMode(XStream.NO_REFERENCES);
      } else {
        xstream.setMode(XStream.XPATH_RELATIVE_REFERENCES);
      }

      // Aliases are copied in only at build time, which is why the setters must clear the cached
      // streamer.
      Iterator i = aliases.keySet().iterator();
      while (i.hasNext()) {
        String key = (String) i.next();
        Class cls = (Class) aliases.get(key);
        xstream.alias(key, cls);
      }

      Set<String> omitClasses = new HashSet<String>();
      omitClasses.addAll(Arrays.asList(XMLObjectSerialization.defaultOmitClasses));

      // A comma-separated list; each entry is trimmed and added to the defaults, never replacing
      // them.
      String additionalOmitClasses = System.getProperty("lisa.toxml.serialize.omit.classes");
      if (additionalOmitClasses != null) {
        for (String omitClass : additionalOmitClasses.split(",")) {
          omitClasses.add(omitClass.trim());
        }
      }

      // The converter claims any class whose own name, or a superclass name, is in the set. It
      // writes nothing for such objects and reads them back as null.
      IgnoreConverter ignoreConverter = new IgnoreConverter(omitClasses);
      xstream.registerConverter(ignoreConverter);
      // the omitted types are read back as null, so they may be read too
      xstream.addPermission(ignoreConverter::canConvert);
      // the program's own types may be read back, besides the JDK types XStream allows
      xstream.allowTypesByWildcard(new String[] { "com.obvelor.**", "com.ca.**" });
      return xstream;
    }
  }

  /**
   * Allows other developer to set nicer names for their xml objects
   */
  public static synchronized void setNiceClassName(String niceName, Class cls) {
    aliases.put(niceName, cls);

    // Clearing the cached streamer makes the next getStreamer call build a new one that includes
    // the changed aliases.
    XStreamInitializationOnDemandHolder.xstream = null;
  }

  /**
   * Allows other classes to remove a class name
   */
  public static synchronized void removeNiceClassName(String niceName) {
    aliases.remove(niceName);

    XStreamInitializationOnDemandHolder.xstream = null;
  }

  /**
   * Never throws: any Throwable is caught and the empty string is returned.
   */
  public static String safeObjectToXML(Object o) {
    try {
      XStream xstream = getStreamer();
      String xml = null;
      try {
        xml = xstream.toXML(o);
      } catch (TreeMarshaller.CircularReferenceException e) {
        if (log.isDebugEnabled())
          log.debug("LISA got circular refences so we changed to XPATH_RELATIVE_REFERENCES mode to serialize to XML for this instance.");
        // Only a circular reference triggers this retry; other failures go straight to the outer
        // catch.
        xml = newStreamer(XStream.XPATH_RELATIVE_REFERENCES).toXML(o);
      }
      return xml;
    } catch (Throwable tw) {
      // Failures for a null object are not logged.
      if (o != null) {
        log.debug("Could not build XML representation of the object " + o.getClass().getName(), tw);
      }
      return "";
    }
  }

  /**
   * Retries through recursion with a 10 ms pause between attempts, so timesToTry = 2 allows up to
   * three attempts before the last error is rethrown.
   */
  public static String objectToXMLTryHard(Object o, int timesToTry) throws Throwable {
    try {
      XStream xstream = getStreamer();
      String xml = xstream.toXML(o);
      return xml;
    } catch (Throwable tw) {
      if (timesToTry == 0)
        throw tw;
      else {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          // Restores the interrupt flag and gives up at once, rethrowing the serialization error
          // rather than the interrupt.
          Thread.currentThread().interrupt();
          throw tw;
        }
        timesToTry--;
        return objectToXMLTryHard(o, timesToTry);
      }
    }
  }

  public static Object xmlToObject(String xml) {
    // Input that StrUtil.isEmpty accepts yields null without touching XStream.
    if (StrUtil.isEmpty(xml)) {
      return null;
    }

    XStream xstream = getStreamer();
    Object o = null;
    try {
      o = xstream.fromXML(xml);
    } catch (Exception e) {
      // The retry uses the mode opposite to the configured one. If the retry also fails, its
      // exception reaches the caller, and the debug message is logged only when it succeeds.
      String mode = System.getProperty("lisa.toxml.serialize.mode", TOXML_MODE_NO_REFERENCES);
      if (mode.equalsIgnoreCase(TOXML_MODE_NO_REFERENCES)) {
        xstream = newStreamer(XStream.XPATH_RELATIVE_REFERENCES);
      } else {
        xstream = newStreamer(XStream.NO_REFERENCES);
      }
      o = xstream.fromXML(xml);
      if (log.isDebugEnabled())
        log.debug("Exception while deserializing from XML to object so we attempted a mode change and tried again.");
    }
    return o;
  }

  private static class IgnoreConverter implements Converter {
    private Set<String> ignoreClasses;

    public IgnoreConverter(Set<String> ignoreClasses) {
      this.ignoreClasses = ignoreClasses;
    }

    /**
     * Walks the superclass chain up to Object, so subclasses of an omitted class are omitted too.
     * Interfaces are not checked.
     */
    public boolean canConvert(Class aClass) {
      while (aClass != null) {
        if (ignoreClasses.contains(aClass.getName())) {
          return true;
        }
        aClass = aClass.getSuperclass();
      }

      return false;
    }

    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
      // intentionally empty
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
      return null;
    }
  }
}
