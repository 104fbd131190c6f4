/* Stand-in (old NetBeans gsf framework): the plain Error a parser reports. */
package org.netbeans.modules.gsf.spi;

import org.netbeans.modules.gsf.api.Error;
import org.netbeans.modules.gsf.api.Severity;
import org.openide.filesystems.FileObject;

/**
 * Exposes only the description and offsets; key, display name, file and severity show up only in
 * toString.
 */
public class DefaultError implements Error {

    private final String key;
    private final String displayName;
    private final String description;
    private final FileObject file;
    private final int start;
    private final int end;
    private final Severity severity;

    public DefaultError(String key, String displayName, String description, FileObject file,
            int start, int end, Severity severity) {
        this.key = key;
        this.displayName = displayName;
        this.description = description;
        this.file = file;
        this.start = start;
        this.end = end;
        this.severity = severity;
    }

    public String getDescription() {
        return description;
    }

    public int getStartPosition() {
        return start;
    }

    public int getEndPosition() {
        return end;
    }

    @Override
    public String toString() {
        return severity + " " + key + " at " + start + " of " + file + ": " + displayName;
    }
}
