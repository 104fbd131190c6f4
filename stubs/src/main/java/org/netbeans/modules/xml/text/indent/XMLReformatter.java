/*
 * Stand-in for the XML formatter of NetBeans' XML editing module, which current NetBeans serves
 * only together with its IDE language platform. Registered for text/xml in the layer
 * com/obvelor/util/netbeans/beanshell/resources/layer.xml, it puts each tag, comment and text of
 * the range on a line of its own, indented two spaces a level; an element that holds only text, or
 * nothing, stays on one line.
 */
package org.netbeans.modules.xml.text.indent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.modules.editor.indent.spi.Context;
import org.netbeans.modules.editor.indent.spi.ExtraLock;
import org.netbeans.modules.editor.indent.spi.ReformatTask;

public class XMLReformatter implements ReformatTask {

    private static final Pattern MARKUP = Pattern.compile("<!--.*?-->|<!\\[CDATA\\[.*?]]>|<[^>]*>", Pattern.DOTALL);

    private final Context context;

    public XMLReformatter(Context context) {
        this.context = context;
    }

    /** The factory the layer registers. */
    public static class Factory implements ReformatTask.Factory {
        public ReformatTask createTask(Context context) {
            return new XMLReformatter(context);
        }
    }

    public void reformat() throws BadLocationException {
        Document document = context.document();
        int start = context.startOffset();
        int length = context.endOffset() - start;
        String text = document.getText(start, length);
        String formatted = format(text);
        if (!formatted.equals(text)) {
            document.remove(start, length);
            document.insertString(start, formatted, null);
        }
    }

    public ExtraLock reformatLock() {
        return null;
    }

    static String format(String text) {
        List<String> parts = new ArrayList<String>();
        Matcher matcher = MARKUP.matcher(text);
        int last = 0;
        while (matcher.find()) {
            addText(parts, text.substring(last, matcher.start()));
            parts.add(matcher.group());
            last = matcher.end();
        }
        addText(parts, text.substring(last));
        StringBuilder out = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            String previous = i > 0 ? parts.get(i - 1) : "";
            boolean close = part.startsWith("</");
            if (close) {
                depth--;
            }
            boolean inline = (close && (isOpen(previous) || (!previous.startsWith("<") && i > 1 && isOpen(parts.get(i - 2)))))
                || (!part.startsWith("<") && isOpen(previous) && i + 1 < parts.size() && parts.get(i + 1).startsWith("</"));
            if (!inline && out.length() > 0) {
                out.append('\n');
                for (int d = 0; d < depth; d++) {
                    out.append("  ");
                }
            }
            out.append(part);
            if (isOpen(part)) {
                depth++;
            }
        }
        return text.endsWith("\n") ? out.append('\n').toString() : out.toString();
    }

    private static boolean isOpen(String part) {
        return part.startsWith("<") && !part.startsWith("</") && !part.startsWith("<?") && !part.startsWith("<!")
            && !part.endsWith("/>");
    }

    private static void addText(List<String> parts, String text) {
        if (text.trim().length() > 0) {
            parts.add(text.trim());
        }
    }
}
