/*
 * One shared, lazily built XStream is set up here, and fromXML and toXML hand strings straight to
 * it. The constructor maps bean fields by name: single values become attributes, and lists become
 * repeated child elements with no wrapping element. Item definitions skip XStream's reflection and
 * go through ItemConverter, which copies each item's attribute map and nests its children by
 * recursion. All mappings are made in the constructor, before any read or write.
 */
package com.obvelor.util.copybook.xstream;

import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.definition.ItemDef;
import com.obvelor.util.copybook.beans.mapping.CopybookMapping;
import com.obvelor.util.copybook.beans.mapping.Criterion;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.beans.mapping.SectionMapping;
import com.obvelor.util.copybook.beans.payload.Copybook;
import com.obvelor.util.copybook.beans.payload.Field;
import com.obvelor.util.copybook.beans.payload.Payload;
import com.obvelor.util.copybook.beans.payload.Section;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads and writes the copybook beans as XML: copybook definitions (<code>&lt;copybook&gt;</code> with nested
 * <code>&lt;item&gt;</code> elements), mapping files (<code>&lt;payload-mappings&gt;</code>) and mapped payloads
 * (<code>&lt;payload&gt;</code>). Only these bean types are allowed.
 */
public class XStreamer {

    private static XStreamer instance;

    private final XStream xstream = new XStream();

    /**
     * Synchronized so that two threads calling for the first time can't build two differently used
     * instances.
     */
    public static synchronized XStreamer getInstance() {
        if (instance == null) {
            instance = new XStreamer();
        }
        return instance;
    }

    private XStreamer() {
        // The double star matches the beans package and all its subpackages, so every bean named
        // below passes XStream's type check.
        xstream.allowTypesByWildcard(new String[] {"com.obvelor.util.copybook.beans.**"});

        xstream.alias("copybook", CopybookDef.class);
        xstream.useAttributeFor(CopybookDef.class, "filename");
        // With no wrapping element, a copybook reads as <copybook filename="..."><item .../><item
        // .../></copybook>.
        xstream.addImplicitCollection(CopybookDef.class, "items", "item", ItemDef.class);
        // The converter takes every ItemDef, including those that the implicit collection above
        // produces.
        xstream.registerConverter(new ItemConverter());

        xstream.alias("payload-mappings", PayloadMappingDoc.class);
        xstream.addImplicitCollection(PayloadMappingDoc.class, "payloadMappings", "payload-mapping", PayloadMapping.class);
        xstream.useAttributeFor(PayloadMapping.class, "operation");
        xstream.useAttributeFor(PayloadMapping.class, "type");
        xstream.addImplicitCollection(PayloadMapping.class, "criteria", "criterion", Criterion.class);
        xstream.addImplicitCollection(PayloadMapping.class, "sectionMappings", "section", SectionMapping.class);
        xstream.useAttributeFor(Criterion.class, "source");
        xstream.useAttributeFor(Criterion.class, "key");
        xstream.useAttributeFor(Criterion.class, "value");
        xstream.useAttributeFor(SectionMapping.class, "name");
        // Each <group> child becomes an ArrayList, whose own children are its entries.
        xstream.addImplicitCollection(SectionMapping.class, "copybookGroups", "group", ArrayList.class);
        xstream.alias("copybook-mapping", CopybookMapping.class);
        xstream.useAttributeFor(CopybookMapping.class, "file");
        xstream.useAttributeFor(CopybookMapping.class, "match");
        // Names the maxOccurs field max-occurs in the XML.
        xstream.aliasAttribute(CopybookMapping.class, "maxOccurs", "max-occurs");

        xstream.alias("payload", Payload.class);
        xstream.addImplicitCollection(Payload.class, "sections", "section", Section.class);
        xstream.useAttributeFor(Section.class, "name");
        xstream.addImplicitCollection(Section.class, "copybooks", "copybook", Copybook.class);
        xstream.useAttributeFor(Copybook.class, "name");
        xstream.addImplicitCollection(Copybook.class, "fields", "field", Field.class);
        xstream.useAttributeFor(Field.class, "name");
        xstream.useAttributeFor(Field.class, "index");
        xstream.useAttributeFor(Field.class, "value");
        // A field may hold fields of its own, so fields nest to any depth.
        xstream.addImplicitCollection(Field.class, "fields", "field", Field.class);
    }

    /**
     * The bean type returned depends on the root element: copybook, payload-mappings or payload.
     */
    public Object fromXML(String xml) {
        return xstream.fromXML(xml);
    }

    public String toXML(Object obj) {
        return xstream.toXML(obj);
    }

    /** An item: every attribute, then the child items. */
    private static class ItemConverter implements Converter {

        @Override
        public boolean canConvert(Class type) {
            // Exact class match, so subclasses of ItemDef would go through XStream's default
            // handling.
            return type == ItemDef.class;
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            ItemDef item = (ItemDef) source;
            // Attributes go first, because the stream writer accepts no attributes once a child
            // node is open.
            for (Map.Entry<String, String> attribute : item.getAttributes().entrySet()) {
                writer.addAttribute(attribute.getKey(), attribute.getValue());
            }
            for (ItemDef child : item.getChildren()) {
                // XStream itself opens the element of the outermost item; this opens only the
                // nested ones.
                writer.startNode("item");
                marshal(child, writer, context);
                writer.endNode();
            }
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            ItemDef item = new ItemDef();
            for (int i = 0; i < reader.getAttributeCount(); i++) {
                // Names are kept as written, so <item name="A"><item name="B"/></item> gives an
                // item with {name=A} and one child with {name=B}.
                item.getAttributes().put(reader.getAttributeName(i), reader.getAttribute(i));
            }
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                // Children other than item are skipped, but the reader still steps into and out of
                // them.
                if (reader.getNodeName().equals("item")) {
                    item.getChildren().add((ItemDef) unmarshal(reader, context));
                }
                // Each moveDown must be paired with a moveUp, or the reader loses its place among
                // the siblings.
                reader.moveUp();
            }
            return item;
        }
    }
}
