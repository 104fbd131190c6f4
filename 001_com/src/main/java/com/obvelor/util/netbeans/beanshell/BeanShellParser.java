package com.obvelor.util.netbeans.beanshell;

import com.obvelor.util.netbeans.beanshell.bsh.ParseException;
import com.obvelor.util.netbeans.beanshell.bsh.SimpleNode;
import com.obvelor.util.netbeans.beanshell.bsh.TokenMgrError;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.netbeans.modules.gsf.api.CompilationInfo;
import org.netbeans.modules.gsf.api.ElementHandle;
import org.netbeans.modules.gsf.api.OffsetRange;
import org.netbeans.modules.gsf.api.ParseEvent;
import org.netbeans.modules.gsf.api.Parser;
import org.netbeans.modules.gsf.api.ParserFile;
import org.netbeans.modules.gsf.api.PositionManager;
import org.netbeans.modules.gsf.api.Severity;
import org.netbeans.modules.gsf.api.annotations.NonNull;
import org.netbeans.modules.gsf.spi.DefaultError;

/**
 * Acts as its own PositionManager but reports no element ranges, since getOffsetRange always
 * returns OffsetRange.NONE.
 */
public class BeanShellParser
implements Parser, PositionManager {

    /**
     * Group 1 captures only an optional colon, and group 2 holds the line digits. DOTALL lets the
     * match span the multi-line stack trace. Because the leading .* is greedy, the last "at line"
     * wins. For example, "... at line 12, column 3." gives 12.
     */
    private static final Pattern ERROR_MESSAGE_PATTERN = Pattern.compile(".* at line(:?) (\\d+).*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @Override
    public PositionManager getPositionManager() {
        return this;
    }

    @Override
    public OffsetRange getOffsetRange(@NonNull CompilationInfo info, @NonNull ElementHandle object) {
        return OffsetRange.NONE;
    }

    @Override
    public void parseFiles(@NonNull Job job) {
        for (ParserFile f : job.files) { // we are parsing one file at a time
            ParseEvent beginEvent = new ParseEvent(ParseEvent.Kind.PARSE, f, null);
            job.listener.started(beginEvent);
            // astList starts empty rather than null, so the finally block can always build a
            // result. After any exception it is still this empty list.
            List<SimpleNode> astList = new ArrayList<SimpleNode>(); // Presence of parsed asts with errors (not null) will mark that parsing was happened.
            CharSequence buffer = null; // It is needed to compute startIndex for "ParseException"s.
            try {
                buffer = job.reader.read(f);
                astList = parseScript(buffer);
            }
            catch (IOException ex) {
                job.listener.exception(ex);
            }
            catch (ParseException ex) {
                // lineNumber is 1-based (first line is 1).
                int errorStartLine = getStartLineFromError(ex);
                // The start offset comes from the line number, and the end offset is -1.
                org.netbeans.modules.gsf.api.Error error = new DefaultError(
                        "Parse error",
                        ex.getMessage(),
                        ex.getMessage(),
                        f.getFileObject(),
                        convertLineNumberToStartIndex(errorStartLine, buffer),
                        -1,
                        Severity.ERROR);
                job.listener.error(error);
            }
            catch (TokenMgrError ex) {
                // lineNumber is 1-based (first line is 1).
                int errorStartLine = getStartLineFromError(ex);
                org.netbeans.modules.gsf.api.Error error = new DefaultError(
                        "Lexical error",
                        ex.getMessage(),
                        ex.getMessage(),
                        f.getFileObject(),
                        convertLineNumberToStartIndex(errorStartLine, buffer),
                        -1,
                        Severity.ERROR);
                job.listener.error(error);
            }
            finally {
                // Create a parser result even when error occured (so lexical features can work).
                BeanShellParserResult parserResult = new BeanShellParserResult(this, f, astList);
                ParseEvent doneEvent = new ParseEvent(ParseEvent.Kind.PARSE, f, parserResult);
                job.listener.finished(doneEvent);
            }
        }
    }

    /**
     * The loop ends when Line() returns true. Each other call leaves one node to pop.
     */
    private static List<SimpleNode> parseScript(CharSequence buffer)
    throws ParseException {
        List<SimpleNode> astList = new ArrayList<SimpleNode>();
        StringReader stringReader = new StringReader(buffer.toString());
        com.obvelor.util.netbeans.beanshell.bsh.Parser parser = new com.obvelor.util.netbeans.beanshell.bsh.Parser(stringReader);
        while(!parser.Line()) {
            astList.add(parser.popNode());
        }
        return astList;
    }

    /**
     * Searches the printed stack trace rather than only getMessage(). The match still succeeds
     * when the message text is part of that output.
     */
    private static int getStartLineFromError(Throwable evalError) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        evalError.printStackTrace(printWriter);
        printWriter.flush();
        String parseErrorMessage = stringWriter.toString();
        return getStartLine(parseErrorMessage, ERROR_MESSAGE_PATTERN);
    }

    private static int getStartLine(String message, Pattern pattern) {
        int errorStartLine = 1; // Default to first line if regex fails.
        Matcher matcher = pattern.matcher(message);
        if (matcher.matches()) {
            try {
                // A digit string too long for an int throws here and keeps the default of 1.
                errorStartLine = Integer.parseInt(matcher.group(2));
            }
            catch (Exception ignore) {
                // ignore any exception. (keep one-based default from above: errorStartLine)
            }
        }
        return errorStartLine;
    }

    /**
     * This translates a one-based lineNumber into the startIndex that NetBeans
     * uses to mark line offset.
     * @param oneBasedLineNumber The line number to translate (with first line one-based).
     * @param buffer The buffer to find lines with.
     * @return The given oneBasedLineNumber converted into the startIndex that NetBeans uses to mark line offset.
     * @throws IllegalArgumentException If oneBasedLineNumber is less than 1.
     */
    public static int convertLineNumberToStartIndex(int oneBasedLineNumber, CharSequence buffer) {
        if (oneBasedLineNumber < 1) {
            throw new IllegalArgumentException("oneBasedLineNumber: must be greater than 0");
        }

        // Build a map of lines and startIndexes.
        Map<Integer,Integer> lineNumberToStartIndexMap = new HashMap<Integer,Integer>();
        lineNumberToStartIndexMap.put(1, 0); // First line is always found at startIndex 0.

        int currentLineNumber = 1; // We start on first line (not line zero), so make this one.
        int currentIndex = 0;
        int bufferLength = buffer.length();
        while (currentIndex <= bufferLength - 1) {
            if (buffer.charAt(currentIndex) == '\r') {
                // Handle the carriage returns by themselves.
                if (currentIndex + 1 <= bufferLength - 1) {
                    // Peek ahead to see if line return is followed with a new line feed char.
                    if (buffer.charAt(currentIndex + 1) != '\n') {
                        // new line is just carriage return.
                        currentLineNumber++;
                        lineNumberToStartIndexMap.put(currentLineNumber, currentIndex + 1);
                        currentIndex++; // Skip past the carriage return.
                        continue;
                    }
                    else if (currentIndex + 2 <= bufferLength - 1) {
                        // New line is carriage return with new feed.
                        currentLineNumber++;
                        lineNumberToStartIndexMap.put(currentLineNumber, currentIndex + 2);
                        currentIndex += 2; // Skip past the carriage return and new line feed chars.
                        continue;
                    }
                }
            }
            else if (buffer.charAt(currentIndex) == '\n' &&
                     currentIndex + 1 <= bufferLength - 1) {
                // The new lines has just the new feed.
                currentLineNumber++;
                lineNumberToStartIndexMap.put(currentLineNumber, currentIndex + 1);
                currentIndex++; // Skip past the new line feed char.
                continue;
            }
            currentIndex++;
        }

        // A line past the last recorded one returns 0, the same as line 1, so such errors are
        // marked at the file start.
        return lineNumberToStartIndexMap.containsKey(oneBasedLineNumber) ?
            lineNumberToStartIndexMap.get(oneBasedLineNumber) :
            0;                              // 0 is always the startIndex for the first line (line 1).
    }
}
