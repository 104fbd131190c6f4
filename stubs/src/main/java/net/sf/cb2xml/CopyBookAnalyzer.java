/*
 * Stand-in for net.sf.cb2xml.CopyBookAnalyzer of the cb2xml library (not on Maven Central): walks the copybook
 * syntax tree of com.obvelor.lisa.ext.copybook.scc and builds the copybook XML from it.
 */
package net.sf.cb2xml;

import com.obvelor.lisa.ext.copybook.scc.node.AItem;
import com.obvelor.lisa.ext.copybook.scc.node.Start;
import com.obvelor.lisa.ext.copybook.scc.node.Switch;
import com.obvelor.lisa.ext.copybook.scc.parser.Parser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds <code>&lt;copybook filename=".."&gt;</code> with nested <code>&lt;item&gt;</code> elements. Each item
 * carries its clauses (level, name, picture, usage, occurs, occurs-min, depending-on, redefines, value,
 * sign-position, sign-separate) and its layout: 1-based position, display-length, storage-length (of one
 * occurrence), numeric, signed and scale. 88 levels are items under their field. A group's usage passes to its
 * fields; each 01 or 77 level starts at position 1.
 */
public class CopyBookAnalyzer implements Switch {

    private final Document document;
    private final Element root;
    /** Open groups, innermost first. */
    private final Deque<Element> open = new ArrayDeque<>();

    public CopyBookAnalyzer(String copyBookName, Parser parser) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        root = document.createElement("copybook");
        root.setAttribute("filename", copyBookName);
        document.appendChild(root);
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public void caseStart(Start node) {
        for (AItem item : node.getItems()) {
            item.apply(this);
        }
        int offset = 1;
        for (Element item : items(root)) {
            int level = Integer.parseInt(item.getAttribute("level"));
            int start = level == 1 || level == 77 ? 1 : offset;
            offset = start + layout(item, start) * occurs(item);
        }
    }

    @Override
    public void caseAItem(AItem node) {
        Element item = document.createElement("item");
        item.setAttribute("level", node.getLevel().getText());
        item.setAttribute("name", node.getName() == null ? "FILLER" : node.getName());
        for (Map.Entry<String, String> clause : node.getClauses().entrySet()) {
            item.setAttribute(clause.getKey(), clause.getValue());
        }
        int level = node.getLevelNumber();
        if (level == 88) {
            (open.isEmpty() ? root : open.peek()).appendChild(item);
            return;
        }
        while (!open.isEmpty() && Integer.parseInt(open.peek().getAttribute("level")) >= level) {
            open.pop();
        }
        Element parent = open.isEmpty() ? root : open.peek();
        if (!item.hasAttribute("usage") && parent.hasAttribute("usage")) {
            item.setAttribute("usage", parent.getAttribute("usage"));
        }
        parent.appendChild(item);
        open.push(item);
    }

    /** Sets the layout attributes of the item and its children; returns the storage length of one occurrence. */
    private int layout(Element item, int position) {
        item.setAttribute("position", String.valueOf(position));
        List<Element> children = items(item);
        int length;
        if (!children.isEmpty()) {
            Map<String, Integer> starts = new HashMap<>();
            int next = position;
            int end = position;
            for (Element child : children) {
                Integer redefined = starts.get(child.getAttribute("redefines"));
                int start = redefined == null ? next : redefined;
                starts.put(child.getAttribute("name"), start);
                int childEnd = start + layout(child, start) * occurs(child);
                if (redefined == null) {
                    next = childEnd;
                }
                end = Math.max(end, childEnd);
            }
            length = end - position;
            item.setAttribute("display-length", String.valueOf(length));
        } else {
            length = picture(item);
        }
        item.setAttribute("storage-length", String.valueOf(length));
        return length;
    }

    /** Sets display-length, numeric, signed and scale from the picture; returns the storage length. */
    private static int picture(Element item) {
        String pic = item.getAttribute("picture").toUpperCase();
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < pic.length(); i++) {
            char c = pic.charAt(i);
            if (c == '(' && chars.length() > 0) {
                int close = pic.indexOf(')', i);
                int n = Integer.parseInt(pic.substring(i + 1, close).trim());
                for (int k = 1; k < n; k++) {
                    chars.append(chars.charAt(chars.length() - 1));
                }
                i = close;
            } else {
                chars.append(c);
            }
        }
        String s = chars.toString();
        int digits = s.replaceAll("[^9]", "").length();
        int display = s.replaceAll("[SVP]", "").length();
        boolean numeric = !s.isEmpty() && s.matches("[9SVP]+");
        String usage = item.getAttribute("usage");
        if (numeric) {
            item.setAttribute("numeric", "true");
            int v = s.indexOf('V');
            if (v >= 0 && s.substring(v).contains("9")) {
                item.setAttribute("scale", String.valueOf(s.substring(v).replaceAll("[^9]", "").length()));
            }
        }
        if (s.contains("S")) {
            item.setAttribute("signed", "true");
            if (item.hasAttribute("sign-separate")) {
                display++;
            }
        }
        item.setAttribute("display-length", String.valueOf(display));
        switch (usage) {
            case "computational":
            case "computational-4":
            case "computational-5":
            case "binary":
                return digits <= 4 ? 2 : digits <= 9 ? 4 : 8;
            case "computational-3":
                return digits / 2 + 1;
            case "computational-1":
            case "index":
            case "pointer":
                return 4;
            case "computational-2":
                return 8;
            default:
                return display;
        }
    }

    private static int occurs(Element item) {
        return item.hasAttribute("occurs") ? Integer.parseInt(item.getAttribute("occurs")) : 1;
    }

    /** @return the child items of the element, 88 levels left out */
    private static List<Element> items(Element parent) {
        List<Element> items = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !((Element) n).getAttribute("level").equals("88")) {
                items.add((Element) n);
            }
        }
        return items;
    }
}
