/* Stand-in (old NetBeans gsf framework): a file handed to a parser. */
package org.netbeans.modules.gsf.api;

import org.openide.filesystems.FileObject;

public interface ParserFile {

    FileObject getFileObject();
}
