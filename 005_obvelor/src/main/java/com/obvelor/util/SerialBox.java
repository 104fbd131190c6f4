/*
 * Lets XStream write a DOM Element as its XML text and read it back. registerConverter must be
 * called on an XStream before it handles elements.
 */
package com.obvelor.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.w3c.dom.Element;

/**
 * XStream converters for values that XStream can't walk by reflection.
 */
public final class SerialBox {

  /**
   * Writes a DOM Element as its XML text and reads it back into a new document.
   */
  public static final class ElementConverter implements Converter {

    public static void registerConverter(XStream xstream) {
      xstream.registerConverter(new ElementConverter());
      // Lets XStream's type permissions accept Element and its subtypes when it reads.
      xstream.allowTypeHierarchy(Element.class);
    }

    public boolean canConvert(Class type) {
      return type != null && Element.class.isAssignableFrom(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      try {
        // Stores the whole element as the node's text value. Converter methods declare no checked
        // exceptions, so failures are rethrown unchecked.
        writer.setValue(XMLUtils.toXML((Element) source));
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      try {
        // Parses into a new document, so the element read back is a copy that belongs to a
        // different document than the one written.
        return XMLUtils.openXMLDocFromStrBuffer(reader.getValue(), false).getDocumentElement();
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Never instantiated; the class only holds converters.
   */
  private SerialBox() {
  }
}
