package com.obvelor.util.cpdlg;

import com.obvelor.util.Dependencies;
import com.obvelor.util.StrUtil;
import com.obvelor.util.cpdlg.scan.ClassReference;

import java.io.Serializable;

/**
 * Class for a single Package Entry
 * This can be a ClassEntry, MethodEntry, FieldEntry
 */
public class PackageEntry
        implements Serializable, ClassReference {
    private static final long serialVersionUID = -4126599061192525650L;

    //_ constants ________________________________________
    public static final String PACKAGE_SEPARATOR = ".";

    private String name;
    private String ext;
    private String source;
    /**
     * Not serialized; after deserialization it is null and getPEClass loads it again.
     */
    private transient Class cls = null;

    //_ constructor ______________________________________


    /**
     * Constructor called from subclasses
     *
     * @param      name the fully qualified name of the entry
     * @param      ext the extension of the entry, may be empty
     * @param      source the source of the entry
     */
    public PackageEntry(String name, String ext, String source) {
        this.name = name;
        this.ext = ext;
        this.source = source;
    }

    /**
     * The fully qualified Name of the package entry
     *
     * @return   this.name
     */
    public String getName() {
        return name;
    }

    //_ member access _____________________________________


    /**
     * Return the extension of the package entry
     *
     * @return this.ext
     */
    public String getExtension() {
        return ext;
    }


    /**
     * Return the trivial name of the Class
     *
     * @return the trivial name of the Class, like <code>String</code> for <code>java.lang.String</code>
     */
    public String getEntryName() {
        String en;
        // Example: name "java.lang.String" with ext "class" gives "String.class"; a name without a
        // dot is used whole.
        int start = name.lastIndexOf(PACKAGE_SEPARATOR);
        int end = name.length();

        if (start == -1)
            en = name;
        else
            en = name.substring(start + 1, end);

        if (!StrUtil.isEmpty(ext))
            en = en + "." + ext;

        return en;
    }

    /**
     * Example: name "a.B" with ext "java" gives "a.B.java"; an empty ext leaves the name alone.
     */
    public String getQualifiedName() {
        if(StrUtil.isEmpty(ext))
            return name;
        else
            return name + "." + ext;
    }


    /**
     *  Method lazily loads the Class
     * discovered in the archive
     * represented.  This is a helper
     * method so that the referrer doesn't
     * have to worry about loading the Class
     *
     * @return   the representative class
     */
    public Class getPEClass() {
        // A failed load is swallowed and leaves cls null, so this returns null and the next call
        // tries again.
        if (cls == null) {
            // The Dependencies loader is preferred; this class's own loader is the fallback.
            ClassLoader cl = Dependencies.getClassLoader();
            if (cl == null)
                cl = getClass().getClassLoader();

            try {
                cls = cl.loadClass(getName());
            } catch (NoClassDefFoundError ncdfe) {
            } catch (Exception e) {
            }
        }
        return cls;
    }


    /**
     * The source of the package entry
     *
     * @return   this.source
     */
    public String getSource() {
        return source;
    }


    public String toString() {
        return getEntryName();
    }

    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        if (other instanceof PackageEntry) {
            PackageEntry otherClass = (PackageEntry) other;
            // Equality uses name and source only; entries differing only in extension are equal.
            return (name.equals(otherClass.name) && source.equals(otherClass.source));
        }
        return false;
    }

}
