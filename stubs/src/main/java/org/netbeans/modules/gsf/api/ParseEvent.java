/* Stand-in (old NetBeans gsf framework): the start or end of parsing one file. */
package org.netbeans.modules.gsf.api;

public final class ParseEvent {

    public enum Kind { PARSE }

    private final Kind kind;
    private final ParserFile file;
    private final ParserResult result;

    public ParseEvent(Kind kind, ParserFile file, ParserResult result) {
        this.kind = kind;
        this.file = file;
        this.result = result;
    }

    /** The result; null on the event that starts a parse. */
    public ParserResult getResult() {
        return result;
    }
}
