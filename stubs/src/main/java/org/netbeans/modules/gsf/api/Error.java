/* Stand-in (old NetBeans gsf framework): a problem a parser found, at an offset of its file. */
package org.netbeans.modules.gsf.api;

public interface Error {

    String getDescription();

    /** Start offset in the file's text. */
    int getStartPosition();

    /** End offset in the file's text, or -1 when unknown. */
    int getEndPosition();
}
