/* Stand-in (old NetBeans gsf framework): reads the text of a file to parse. */
package org.netbeans.modules.gsf.api;

import java.io.IOException;

public interface SourceFileReader {

    CharSequence read(ParserFile file) throws IOException;
}
