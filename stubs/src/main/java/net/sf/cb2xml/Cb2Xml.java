/*
 * Stand-in for net.sf.cb2xml.Cb2Xml of the cb2xml library (not on Maven Central): converts a copybook file to
 * XML with the copybook grammar of com.obvelor.lisa.ext.copybook.scc and CopyBookAnalyzer.
 */
package net.sf.cb2xml;

import com.obvelor.lisa.ext.copybook.scc.lexer.Lexer;
import com.obvelor.lisa.ext.copybook.scc.lexer.LexerException;
import com.obvelor.lisa.ext.copybook.scc.parser.Parser;
import com.obvelor.lisa.ext.copybook.scc.parser.ParserException;

import java.io.File;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;

public class Cb2Xml {

    private static final Log log = LogFactory.getLog(Cb2Xml.class);

    /**
     * Converts a fixed-format copybook: columns 1-6 (sequence numbers) and from 73 on are cut, a <code>/</code>
     * in the indicator column 7 marks a comment like <code>*</code>.
     *
     * @param file the copybook
     * @param debug log the resulting XML
     * @return the XML, or null when the copybook doesn't parse (the error is logged)
     */
    public static String convertToXMLString(File file, boolean debug) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
            if (line.length() > 6) {
                String s = line.substring(6, Math.min(line.length(), 72));
                text.append(s.charAt(0) == '/' ? "*" + s.substring(1) : s);
            }
            text.append('\n');
        }
        try {
            Parser parser = new Parser(new Lexer(new PushbackReader(new StringReader(text.toString()), 1000)));
            CopyBookAnalyzer analyzer = new CopyBookAnalyzer(file.getName(), parser);
            parser.parse().apply(analyzer);
            Document document = analyzer.getDocument();
            String xml = ((DOMImplementationLS) document.getImplementation()).createLSSerializer().writeToString(document);
            if (debug) {
                log.info(xml);
            }
            return xml;
        } catch (ParserException | LexerException e) {
            log.error(file + ": " + e.getMessage());
            return null;
        }
    }
}
