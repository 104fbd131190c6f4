package com.obvelor.util.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A layout manager that places each component by the statements of its string constraint, for
 * example <code>name = 'tf4'; x = tf2.x; y = tf2.by + 5; place: rx = parent.rx</code>.
 * <p>
 * Statements are separated by <code>;</code>. <code>name = 'id'</code> names the component so
 * that other constraints can refer to it. Every other statement sets one edge or size of the
 * component to a sum of numbers and references <code>id.attr</code>, where <code>parent</code>
 * names the container's inner area. The attributes are <code>x</code> and <code>y</code> (left and
 * top edge; the size is kept), <code>w</code> and <code>h</code> (size), <code>rx</code> and
 * <code>by</code> (right and bottom edge; the size changes, the left or top edge stays). A
 * component starts at the parent's top left corner with its preferred size.
 * <p>
 * Statements after <code>place:</code> are applied only when the container is laid out, not when
 * its preferred size is worked out; the same holds for statements that read the parent's right or
 * bottom edge or its size, which are not known then.
 * <p>
 * A constraint that starts with <code>@</code> names a resource, below the resource prefix, that
 * holds the constraint text.
 */
public class ExpressionLayout implements LayoutManager2 {
  private static final Log log = LogFactory.getLog(ExpressionLayout.class);

  private static final String PARENT = "parent";

  private static String resourcePrefix = "";

  private final Map<Component, Constraint> constraints = new LinkedHashMap<Component, Constraint>();

  /**
   * Sets the class path folder that <code>@name</code> constraints are read from.
   */
  public static void setResourcePrefix(String prefix) {
    resourcePrefix = prefix == null ? "" : prefix;
  }

  public void addLayoutComponent(Component comp, Object constraint) {
    constraints.put(comp, parse(constraint == null ? "" : constraint.toString()));
  }

  public void addLayoutComponent(String name, Component comp) {
    addLayoutComponent(comp, name);
  }

  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    Map<String, Rectangle> bounds = compute(parent, false);
    int w = 0;
    int h = 0;
    for (Map.Entry<String, Rectangle> e : bounds.entrySet()) {
      if (e.getKey().equals(PARENT))
        continue;
      Rectangle r = e.getValue();
      w = Math.max(w, r.x + r.width);
      h = Math.max(h, r.y + r.height);
    }
    return new Dimension(w + in.right, h + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  public void invalidateLayout(Container target) {
  }

  public void layoutContainer(Container parent) {
    Map<String, Rectangle> bounds = compute(parent, true);
    for (Component c : parent.getComponents()) {
      Rectangle r = bounds.get(keyOf(c));
      if (r != null)
        c.setBounds(r);
    }
  }

  //---------------------------------------------------------------------------------
  //  Evaluation
  //---------------------------------------------------------------------------------

  /**
   * Works out the bounds of every component, keyed by name (unnamed ones by an internal key).
   * Components are computed on demand, so a constraint may refer to one added after it.
   */
  private Map<String, Rectangle> compute(Container parent, boolean placing) {
    Insets in = parent.getInsets();
    Map<String, Rectangle> done = new HashMap<String, Rectangle>();
    done.put(PARENT, new Rectangle(in.left, in.top, parent.getWidth() - in.left - in.right,
        parent.getHeight() - in.top - in.bottom));
    Map<String, Component> byKey = new LinkedHashMap<String, Component>();
    for (Component c : parent.getComponents())
      byKey.put(keyOf(c), c);
    Set<String> busy = new HashSet<String>();
    for (String key : byKey.keySet())
      compute(key, byKey, done, busy, placing);
    return done;
  }

  private Rectangle compute(String key, Map<String, Component> byKey, Map<String, Rectangle> done,
      Set<String> busy, boolean placing) {
    Rectangle r = done.get(key);
    if (r != null)
      return r;
    Component c = byKey.get(key);
    if (c == null || !busy.add(key)) {
      log.warn("ExpressionLayout: no component or a circular reference for '" + key + "'");
      return new Rectangle();
    }
    Rectangle p = done.get(PARENT);
    Dimension pref = c.getPreferredSize();
    r = new Rectangle(p.x, p.y, pref.width, pref.height);
    Constraint con = constraints.get(c);
    if (con != null) {
      for (Statement s : con.statements) {
        if (!placing && (s.place || s.readsParentSize))
          continue;
        int v = 0;
        for (Term t : s.terms)
          v += t.sign * (t.ref == null ? t.value : attr(compute(t.ref, byKey, done, busy, placing), t.attr));
        set(r, s.attr, v);
      }
    }
    busy.remove(key);
    done.put(key, r);
    return r;
  }

  private static int attr(Rectangle r, String a) {
    if (a.equals("x")) return r.x;
    if (a.equals("y")) return r.y;
    if (a.equals("w")) return r.width;
    if (a.equals("h")) return r.height;
    if (a.equals("rx")) return r.x + r.width;
    return r.y + r.height;
  }

  private static void set(Rectangle r, String a, int v) {
    if (a.equals("x")) r.x = v;
    else if (a.equals("y")) r.y = v;
    else if (a.equals("w")) r.width = Math.max(0, v);
    else if (a.equals("h")) r.height = Math.max(0, v);
    else if (a.equals("rx")) r.width = Math.max(0, v - r.x);
    else r.height = Math.max(0, v - r.y);
  }

  private String keyOf(Component c) {
    Constraint con = constraints.get(c);
    return (con != null && con.name != null) ? con.name : "#" + System.identityHashCode(c);
  }

  //---------------------------------------------------------------------------------
  //  Parsing
  //---------------------------------------------------------------------------------

  private static final String ATTRS = " x y w h rx by ";

  private static Constraint parse(String text) {
    text = text.trim();
    if (text.startsWith("@"))
      text = readResource(text.substring(1).trim());
    Constraint con = new Constraint();
    boolean place = false;
    for (String part : text.split(";")) {
      part = part.trim();
      if (part.startsWith("place:")) {
        place = true;
        part = part.substring("place:".length()).trim();
      }
      if (part.length() == 0)
        continue;
      int eq = part.indexOf('=');
      if (eq < 0)
        throw new IllegalArgumentException("ExpressionLayout: no '=' in '" + part + "'");
      String lhs = part.substring(0, eq).trim();
      String rhs = part.substring(eq + 1).trim();
      if (lhs.equals("name")) {
        con.name = rhs.replaceAll("^['\"]|['\"]$", "");
        continue;
      }
      if (ATTRS.indexOf(" " + lhs + " ") < 0)
        throw new IllegalArgumentException("ExpressionLayout: unknown attribute '" + lhs + "'");
      Statement s = new Statement();
      s.attr = lhs;
      s.place = place;
      parseExpression(rhs, s);
      con.statements.add(s);
    }
    return con;
  }

  /**
   * Reads a sum such as <code>icon.rx + 10</code> or <code>parent.by - 4</code>.
   */
  private static void parseExpression(String expr, Statement s) {
    String e = expr.replace(" ", "");
    int sign = 1;
    int i = 0;
    if (e.length() == 0)
      throw new IllegalArgumentException("ExpressionLayout: empty expression");
    while (i < e.length()) {
      char ch = e.charAt(i);
      if (ch == '+' || ch == '-') {
        sign = ch == '-' ? -sign : sign;
        i++;
        continue;
      }
      int j = i;
      while (j < e.length() && e.charAt(j) != '+' && e.charAt(j) != '-')
        j++;
      String tok = e.substring(i, j);
      Term t = new Term();
      t.sign = sign;
      int dot = tok.lastIndexOf('.');
      if (Character.isDigit(tok.charAt(0))) {
        t.value = Integer.parseInt(tok);
      } else if (dot > 0 && ATTRS.indexOf(" " + tok.substring(dot + 1) + " ") >= 0) {
        t.ref = tok.substring(0, dot);
        t.attr = tok.substring(dot + 1);
        if (t.ref.equals(PARENT) && !t.attr.equals("x") && !t.attr.equals("y"))
          s.readsParentSize = true;
      } else {
        throw new IllegalArgumentException("ExpressionLayout: cannot read '" + tok + "' in '" + expr + "'");
      }
      s.terms.add(t);
      sign = 1;
      i = j;
    }
  }

  private static String readResource(String name) {
    String path = resourcePrefix.length() == 0 ? name : resourcePrefix + "/" + name;
    InputStream in = ExpressionLayout.class.getClassLoader().getResourceAsStream(path);
    if (in == null)
      throw new IllegalArgumentException("ExpressionLayout: no layout resource " + path);
    try {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw new IllegalArgumentException("ExpressionLayout: cannot read " + path, ex);
    } finally {
      try {
        in.close();
      } catch (IOException ignored) {
      }
    }
  }

  private static class Constraint {
    String name;
    List<Statement> statements = new ArrayList<Statement>();
  }

  private static class Statement {
    String attr;
    boolean place;
    boolean readsParentSize;
    List<Term> terms = new ArrayList<Term>();
  }

  private static class Term {
    int sign;
    int value;
    String ref;
    String attr;
  }
}
