/* Stand-in (old NetBeans gsf framework): what a parser made of one file. */
package org.netbeans.modules.gsf.api;

public abstract class ParserResult {

    private final Parser parser;
    private final ParserFile file;

    protected ParserResult(Parser parser, ParserFile file) {
        this.parser = parser;
        this.file = file;
    }
}
