package com.obvelor.util.patches;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A Patch represents a single patch file for LISA, read from the manifest
 * of the patch JAR.
 *
 * <p>
 * Patches have a filename, an iteration number, a version, and zero or more issues.
 */
public final class Patch {

    /*
     * Manifest Attribute names
     */

    /** 
     * The patch iteration attribute name. 
     */
    private static final Attributes.Name ITERATION_ATTRIBUTE = new Attributes.Name("LISA-Patch-Iteration");

    /**
     * The patch version attribute name.
     *
     * <p>
     * Specifies which version of LISA this patch should be applied to.
     */
    private static final Attributes.Name VERSION_ATTRIBUTE = new Attributes.Name("LISA-Version");

    /** 
     * The patch issue stamp attribute.
     *
     * <p>
     * The issue ids are listed separated by commas.
     */
    private static final Attributes.Name ISSUES_ATTRIBUTE = new Attributes.Name("LISA-Patch-Issues");

    /**
     * The issue description attribute.
     *
     * <p>
     * The descriptions correspond directly to issues in the {@link #ISSUES_ATTRIBUTE}
     * attribute and are separated by <tt>{{}}</tt>.
     */
    private static final Attributes.Name DESCRIPTIONS_ATTRIBUTE = new Attributes.Name("LISA-Patch-Descs");

    /**
     * Creates a jar manifest adhering to the standards part of the {@link Patch}
     * class. When making patches, the build should use this method for defining 
     * the manifest of a patch jar.
     *
     * @param mainClass The main-class of the patch jar, or <tt>null</tt> for none.
     * @param iteration Patch iteration.
     * @param version LISA Version this patch applies to.
     * @param issues Map of issue names to descriptions for the various patch
     * issues that are fixed by the patch. The entries are written in the
     * map's iteration order.
     *
     * @return The constructed manifest.
     */
    public static Manifest createManifest(final String mainClass, final int iteration, final String version, final Map<String, String> issues) {
        // Ids are joined with ", " and descriptions with "{{}}" in the same map order, because
        // init pairs them by position. Example: {A=x, B=y} gives issues "A, B" and descriptions
        // "x{{}}y".
        final Manifest manifest = new Manifest();
        final Attributes attributes = manifest.getMainAttributes();

        // Construct stringbuffers of what will form the content
        // of the issues and desriptions attributes.
        final StringBuilder b1 = new StringBuilder();
        final StringBuilder b2 = new StringBuilder();
        // init splits ids on every comma and every space, so an id containing either becomes
        // several ids. A description containing "{{}}" shifts every later pairing.
        for (final Map.Entry<String, String> entry : issues.entrySet()) {
            if (b1.length() > 0) {
                b1.append(", ");
            }
            b1.append(entry.getKey());

            if (b2.length() > 0) {
                b2.append("{{}}");
            }
            b2.append(entry.getValue());
        }

        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (mainClass != null) {
            attributes.put(Attributes.Name.MAIN_CLASS, mainClass);
        }
        attributes.put(ITERATION_ATTRIBUTE, Integer.toString(iteration));
        attributes.put(VERSION_ATTRIBUTE, version);
        attributes.put(ISSUES_ATTRIBUTE, b1.toString());
        attributes.put(DESCRIPTIONS_ATTRIBUTE, b2.toString());
        return (manifest);
    }

    //-----------------------------------------------------------------------------
    // Instance fields.

    /** The name of the patch. Usually the name of the patch's file. */
    private String name;

    /** The status of the patch. */
    private Status status;

    /** The patch iteration. */
    private int iteration;

    /** The version of LISA this patch is intended for. */
    private String version;

    /** 
     * The feature/issue names/descriptions that this patch can fix
     * mapping the names to their descriptions.
     */
    private Map<String, String> issues;

    /** An optional throwable that may have caused the status to change to something non-normal. */
    private Throwable th;

    //-----------------------------------------------------------------------------
    // Implementation

    /**
     * Creates a new patch with a given filename. If the filename registers
     * as a file, then the patch will parse the JAR's manifest. If the named
     * file does not exist, then the {@link #getStatus()} method will return
     * {@link Status#NO_SUCH_FILE}.
     *
     * @param filename Name of the patch file to attempt to represent.
     */
    public Patch(final String filename) {
        // On NO_SUCH_FILE, or when the JAR cannot be opened, init never runs. In that case name,
        // version and issues stay null and iteration stays 0.
        final File file = new File(filename);
        if (file.isFile()) {
            JarFile jarFile = null;
            try {
                // The JAR is opened read-only without signature verification. Any failure,
                // including one thrown from init, is kept as the cause and reported as IO_ERROR.
                jarFile = new JarFile(file, false, JarFile.OPEN_READ);
                init(file.getName(), jarFile.getManifest());
            } catch (final Throwable t) {
                th = t;
                status = Status.IO_ERROR;
            } finally {
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (Throwable t) {
                        // ignore failures on close
                    }
                }
            }
        } else {
            status = Status.NO_SUCH_FILE;
        }
    }

    /**
     * Creates a new patch from a given manifest.
     *
     * @param manifest Manifest describing the patch. The manifest may be
     * <tt>null</tt>.
     */
    public Patch(final Manifest manifest) {
        // A null manifest still gives status GOOD with an empty issue map.
        init("unknown", manifest);
    }

    /**
     * Initializes this class's fields using the information from a 
     * given manifest.
     *
     * @param name Name of the patch file encoded in this patch.
     * @param manifest The manifest containing definitions of a patch. 
     */
    private void init(final String name, final Manifest manifest) {
        // Fields are reset before parsing, so absent attributes leave iteration 0, version null
        // and no issues.
        this.name = name;
        this.iteration = 0;
        this.version = null;
        this.issues = new LinkedHashMap<String, String>();

        final Attributes attributes = (manifest == null) ? null : manifest.getMainAttributes();
        if (attributes != null) {
            final String iterationText = (String) attributes.get(ITERATION_ATTRIBUTE);
            final String issueText = (String) attributes.get(ISSUES_ATTRIBUTE);
            final String descriptions = (String) attributes.get(DESCRIPTIONS_ATTRIBUTE);

            try {
                // A non-numeric value such as "2a" also leaves iteration at 0.
                iteration = Integer.parseInt(iterationText); // OK if iterationText is null. It throws an exception resulting in 0
            } catch (final Throwable t) {
                /* ignored: iteration stays 0 */
            }

            version = (String) attributes.get(VERSION_ATTRIBUTE);

            // Issues are read only when both attributes are present; if either is missing the map
            // stays empty.
            if (issueText != null && descriptions != null) {
                // With the delimiter set ", " each comma and space separates, and empty tokens are
                // skipped: "A, B" yields A and B.
                final StringTokenizer ids = new StringTokenizer(issueText, ", ");
                // keep trailing empty descriptions so every issue id has one
                final String[] descs = descriptions.split("\\{\\{}}", -1);
                // Example: "x{{}}" split with limit -1 gives ["x", ""], so id B still receives an
                // empty description.
                int index = 0;
                while (ids.hasMoreTokens()) {
                    // Descriptions are matched to ids by position, and newline characters become
                    // the platform line separator. A repeated id keeps its last description but
                    // still uses up a slot.
                    // An id left without a description, as when an id holds a space, gets "".
                    issues.put(ids.nextToken(), (index < descs.length ? descs[index++] : "").replaceAll("\\n", System.getProperty("line.separator")));
                }
            }
        }

        // GOOD is set whatever the manifest held, including no attributes at all.
        status = Status.GOOD;
    }

    /**
     * Gets the name of this patch. This value would also be the
     * same as the filename of the patch.
     *
     * @return The name of this patch, which is assumed to be the 
     * filename of the corresponding filename.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the status of the patch. Use this flag to determine if the
     * patch file that this represents was parsed properly.
     *
     * @return The patch status.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Gets the patch iteration.
     *
     * @return The patch iteration.
     */
    public int getIteration() {
        return iteration;
    }

    /**
     * Gets the version of LISA that this patch intends to be applied to.
     *
     * @return The version of LISA that this patch intends to be applied to.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets the issues that this patch can fix while it's being applied.
     * 
     * @return A map of issue identifiers matched to their descriptions.
     * The order of the entries in this map is insertion order.
     */
    public Map<String, String> getIssues() {
        return issues;
    }

    /**
     * Gets a Throwable that was the cause of the patch's non normal 
     * status.  This method can be used for log messages and alerts
     * about the necessity for more advanced scrutiny of the cause
     * of the status.
     *
     * @return a Throwable that was the cause of the patch's non normal 
     * status.  
     */
    public Throwable getException() {
        return th;
    }

    /**
     * Status types for patches.
     */
    public enum Status {
        /** The patch looks good. */
        GOOD,
        /** The named patch file could not be found. */
        NO_SUCH_FILE,
        /** Some error occurred reading the file. */
        IO_ERROR
    }
}
