package com.obvelor.util.cpdlg.scan;

/**
 * A class or resource found on the class path.
 */
public interface ClassReference {

    /**
     * @return the dotted name, with the extension for a resource (like <code>a.b.C</code> or
     *         <code>a.b.file.xml</code>)
     */
    String getQualifiedName();
}
