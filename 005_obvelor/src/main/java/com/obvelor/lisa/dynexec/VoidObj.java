/*
 * A DynObject for a void result. It holds no value: getValue returns null, setValue ignores its
 * input, and the XML sub-attribute and reconstitute hooks do nothing. isVoid identifies void
 * classes by name, and clone relies on the superclass clone.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;

import java.io.PrintWriter;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * The Void Object.
 */
public class VoidObj extends com.obvelor.lisa.dynexec.DynObject implements Serializable {
  
  private static final long serialVersionUID = 5403016746365995923L;

  // Logging
  private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.VoidObj");

  // versioning
  private int version = 1;

  /**
   * Compares class names rather than Class identity, so a Void class from any class loader
   * matches.
   */
  public static boolean isVoid(Class c) {
    return c.getName().equals("java.lang.Void") || c.getName().equals("null");
  }

  public VoidObj() {
    super();
  }

  /**
   * @param  ofClass  the class of this object
   */
  protected VoidObj( Class ofClass, Object val ) {
    // Whatever val is passed here, getValue still returns null.
    super(ofClass,val);
  }

  /*****************************************************************************
   *
   * clone impl
   *
   *****************************************************************************
   */
  /*
   *  (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  public Object clone() throws CloneNotSupportedException {
    // CloneNotSupportedException passes through unlogged. Any other exception is logged and
    // reported as CloneNotSupportedException with the same message.
    try {
      VoidObj c = (VoidObj) super.clone();
      return c;
    } catch (CloneNotSupportedException cns) {
      // rethrown without logging
      throw cns;
    } catch (Exception e) {
      // unexpected failure, log it and report as not cloneable
      cat.error(Strings.get("dynexec.voidobj.badclone") + " "+e.getMessage(), e);
      throw new CloneNotSupportedException(e.getMessage());
    }
  }

  /*
   * DynObject abstracts...
   */
  public Object getValue() {
    return null;
  }
  public void setValue( String value ) {
    // no op
  }

  /*
   *  (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    String s = "VoidObj ";
    // The result is "VoidObj " followed by DynObject's own string.
    s = s+super.toString();
    return s;
  }

  /*
   * DynObject abstracts...
   */
  protected void writeSubAttributes(PrintWriter os) {
  }
  protected void readSubAttributes(Element objElement) {
  }
  /* (non-Javadoc)
   * @see com.obvelor.lisa.dynexec.DynObject#reconstitute(com.obvelor.lisa.test.TestExec)
   */
  public void reconstitute(TestExec ts) throws DynExecEx {
  }
}
