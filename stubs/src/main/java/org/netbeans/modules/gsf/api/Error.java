/* Stand-in (old NetBeans gsf framework): a problem a parser found, at an offset of its file. */
package org.netbeans.modules.gsf.api;

import org.openide.filesystems.FileObject;

public interface Error {

    String getDisplayName();

    String getDescription();

    FileObject getFile();

    /** Start offset in the file's text. */
    int getStartPosition();

    /** End offset in the file's text, or -1 when unknown. */
    int getEndPosition();

    Severity getSeverity();
}
