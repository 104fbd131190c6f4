/*
 * Describes BeanShell to the language framework: the display name, the "bsh" extension, the "//"
 * comment prefix, the lexer language from BeanShellTokenId, and a parser.
 */
package com.obvelor.util.netbeans.beanshell;

import org.netbeans.api.lexer.Language;
import org.netbeans.modules.gsf.api.Parser;
import org.netbeans.modules.gsf.spi.DefaultLanguageConfig;

public class BeanShellLanguage
extends DefaultLanguageConfig {

    private static final String DISPLAY_NAME = "BeanShell";
    private static final String PREFERRED_EXTENSION = "bsh";
    private static final String LINE_COMMENT_PREFIX = "//";

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getPreferredExtension() {
        return PREFERRED_EXTENSION;
    }

    @Override
    public String getLineCommentPrefix() {
        return LINE_COMMENT_PREFIX;
    }

    @Override
    public Language getLexerLanguage() {
        return BeanShellTokenId.language();
    }

    @Override
    public Parser getParser() {
        // A new parser is created on each call, so no parser state is shared between requests.
        return new BeanShellParser();
    }
}
