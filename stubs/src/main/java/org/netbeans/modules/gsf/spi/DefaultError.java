/* Stand-in (old NetBeans gsf framework): the plain Error a parser reports. */
package org.netbeans.modules.gsf.spi;

import org.netbeans.modules.gsf.api.Error;
import org.netbeans.modules.gsf.api.Severity;
import org.openide.filesystems.FileObject;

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

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public FileObject getFile() {
        return file;
    }

    public int getStartPosition() {
        return start;
    }

    public int getEndPosition() {
        return end;
    }

    public Severity getSeverity() {
        return severity;
    }

    @Override
    public String toString() {
        return key + " at " + start + ": " + displayName;
    }
}
