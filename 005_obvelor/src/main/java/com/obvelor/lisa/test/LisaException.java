/*
 * Exception for test failures that keeps the step name, a detail message and the trapped cause in
 * its own fields, and each constructor logs a warning. toString and the static exceptionToString
 * turn these into a boxed text report. isOutOfMemoryCause searches a printed stack trace for
 * OutOfMemoryError.
 */
package com.obvelor.lisa.test;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exception carrying the step name, a detail message and the trapped cause.
 */
public class LisaException extends Exception {
	
	private static final long serialVersionUID = -2420322381262285362L;
	
	/**
	 * Shared log: the constructors warn through it, and its debug level decides whether
	 * exceptionToString adds the stack trace.
	 */
	private static Log cat=LogFactory.getLog(
            LisaException.class.getName()); 

    private String node;
    private String detail;
    /**
     * The cause is kept here rather than handed to the superclass, so getCaught is the way to
     * reach it.
     */
    private Throwable caught;
    private int version=1;

    private static final String thickLine=
        "============================================================================";
    private static final String thinLine=
        "----------------------------------------------------------------------------";

    public LisaException(String node, String detail, Throwable caught) {
        this.node=node;
        this.detail=detail;
        this.caught=caught;
	
    	cat.warn("LisaException in "+node+" step, detail "+detail+
                " exception is "+((caught==null)?"n/a":caught.toString()));
    }
	/**
     * Used where there is no step name.
	 * @param detail
	 * @param caught
	 */
	public LisaException(String detail, Throwable caught) {
		this.detail = detail;
        this.caught=caught;
	
    	cat.warn("LisaException detail "+detail+
                " exception is "+((caught==null)?"n/a":caught.toString()));
	}

    public String getNode() { return node; }

	/**
	 * Returns the detail in place of the superclass message; it is null when a constructor was
	 * given null.
	 */
	public String getMessage() { return detail; }

	public Throwable getCaught() { return caught; }

    public String toString() {
        return exceptionToString("LISA Exception: ",node,detail,caught);
    }

    /**
     * Builds two blank lines, a thick rule and the header, then a section for each non-null
     * argument, each closed by a thin rule, then a final thick rule. With node null and detail
     * "Timeout", only the Message section appears. The stack trace is added only when debug
     * logging is on.
     */
    public static String exceptionToString(String header, String node, 
            String detail, Throwable caught) {

        StringWriter sw=new StringWriter();
        PrintWriter pw=new PrintWriter(sw);

        pw.println();
        pw.println();
        pw.println(thickLine);
        pw.print("| "); pw.println(header);
        pw.println(thickLine);
        if (node!=null) {
            pw.print("| Step:        "); pw.println(node);
            pw.println(thinLine);
        }
        if (detail!=null) {
            pw.print("| Message:     "); pw.println(detail);
            pw.println(thinLine);
        }
        if (caught!=null) {
            pw.print("| Trapped Exception: "); pw.println(caught.getMessage());
            pw.print("| Trapped Message:   "); pw.println(caught.toString());
            pw.println(thinLine);
            if (cat.isDebugEnabled()) {
                pw.println("STACK TRACE");
                caught.printStackTrace(pw);
            }
        }
        pw.println(thickLine);
        pw.println();
        pw.flush();

        return sw.getBuffer().toString();
    }

    /**
     * Does the stack trace of this throwable mention OutOfMemoryError
     */
    public static boolean isOutOfMemoryCause(Throwable tw) {
        if(tw == null) {
        	return false;
        }
        
        StringWriter sw=new StringWriter();
        PrintWriter pw=new PrintWriter(sw);
        tw.printStackTrace(pw);
        pw.flush();
        String s=sw.getBuffer().toString();
        // printStackTrace also prints each "Caused by" entry, so an OutOfMemoryError anywhere in
        // the cause chain is found. The class is looked up once and kept in the static field
        // below.
        return (s.indexOf((outOfMemoryErrorClass==null?
            (outOfMemoryErrorClass=classForName("java.lang.OutOfMemoryError")):
            outOfMemoryErrorClass).getName()))>-1;
    }

    static Class outOfMemoryErrorClass;

    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch(ClassNotFoundException e) {
                // A missing class becomes a NoClassDefFoundError with the original as its cause,
                // so callers see an unchecked error.
                throw (NoClassDefFoundError)
                  (new NoClassDefFoundError().initCause(e));
            }
        } catch(Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The cast to the type parameter is erased, so the original throwable is rethrown unchanged
     * without being declared. The return type only lets callers write throw.
     */
    static private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
