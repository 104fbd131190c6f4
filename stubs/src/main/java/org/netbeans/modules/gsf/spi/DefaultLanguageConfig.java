/*
 * Stand-in (old NetBeans gsf framework): the description of one language, registered in a layer
 * under Editors/<mime type> and found there by SourceTaskFactoryManager.
 */
package org.netbeans.modules.gsf.spi;

import org.netbeans.api.lexer.Language;
import org.netbeans.modules.gsf.api.Parser;

public abstract class DefaultLanguageConfig {

    public abstract String getDisplayName();

    public abstract Language getLexerLanguage();

    public String getPreferredExtension() {
        return null;
    }

    public String getLineCommentPrefix() {
        return null;
    }

    /** A new parser for each request; null when the language has none. */
    public Parser getParser() {
        return null;
    }
}
