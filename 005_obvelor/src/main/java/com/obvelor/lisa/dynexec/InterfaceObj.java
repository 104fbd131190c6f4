package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestExec;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Interface Object represents a java interface, but is a concrete DynObject. Its value is always null.
 */

public class InterfaceObj extends DynObject implements Serializable {
    
	private static final long serialVersionUID = 1333814111887079636L;
	private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.InterfaceObj");
	private int version = 1;

	/**
	 * True exactly when the class is a Java interface.
	 */
	public static boolean isInterfaceObj(Class ofClass) {
		return ofClass.isInterface();
	}
	
	public InterfaceObj() {}

	/** 
	 * The object is always set to a null value afterwards 
	 */
	protected InterfaceObj(Class ofClass, Object valueOf) {
		// Whatever the superclass constructor stores, the object ends up null.
		super(ofClass, valueOf);
		setNull(true);
	}

	/**
	 * Clones it
	 */ 
	public Object clone() throws CloneNotSupportedException {
		try {
			InterfaceObj c = (InterfaceObj) super.clone();
			return c;
		} catch (CloneNotSupportedException cns) {
			throw cns;
		} catch (Exception e) {
			cat.error(Strings.get("dynexec.interfaceobj.badclone")+" "+e.getMessage(),
						  e);
			throw new CloneNotSupportedException(e.getMessage());
		}
	}

	/**
	 * The argument is ignored and null is always forced. A request for non-null is only logged at
	 * debug level.
	 */
	public void setNull(boolean on) {
		if (cat.isDebugEnabled() && ! on) {
			cat.debug("Attempt to set InterfaceObj to !null is ignored.");
		}
		super.setNull(true); // always true!
	}
	
	/**
	 * Get the value; always null
	 */
	public Object getValue() throws DynExecEx {
		// Null is returned regardless of any stored value.
		if (cat.isDebugEnabled()) cat.debug("Tried to get value of: "+toString());
		return null;
	}
	
	/** 
	 * Setting the value is ignored.
	 */
	public void setValue(String value) throws DynExecEx {
		// The value is never changed.
		if (cat.isDebugEnabled()) cat.debug("Tried to set value of: "+toString());
	}
	
	/**
	 * Gets string representation of this object
	 */
	public String toString() {
		String s = "InterfaceObj ";
		s += super.toString();
		return s;
	}
	
	/**
	 * Write attributes specific to this class
	 * 
	 * @param pw PrintWriter stream to write to
	 */
	protected void writeSubAttributes(PrintWriter pw) {
	}
	
	/**
	 * An interface has no attributes of its own to read.
	 */
	protected void readSubAttributes(Element objElement) {
	}

	/**
	 * Nothing to reconstitute for an interface
	 */
	public void reconstitute(TestExec ts) throws DynExecEx {
	}
	
	/**
	 * Unit test
	 */
	public static void main(String[]args) {
		// Loads two standard interfaces through the test exec class loader and prints their
		// objects.
		try {
			PrintStream out = System.out;
			
			{
				Class [] intClasses = new Class[] { 
					Environment.getTestExecClassLoader().loadClass("java.util.List"),
					Environment.getTestExecClassLoader().loadClass("java.util.Iterator") 
				};
				for (int i = 0; i < intClasses.length; i++) {
					DynObject d = DynObject.makeDynObjectOf(intClasses[i]);
					out.println(d.toString());
					out.println(); // eye candy
				}
			}
			
		} catch (Throwable tw) {
			tw.printStackTrace();
		}
	}

}
