package com.obvelor.lisa.xml.xmldiff;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Compares two XML documents as trees, not as lines: the children of each pair of matching
 * elements are lined up by name (longest common subsequence), elements and text that only one
 * side has are added or deleted, and matching elements whose attributes or text differ are
 * changed. Each difference is then given as the lines of the two documents that hold it, so that
 * moving an attribute, indenting again or breaking lines elsewhere is no difference.
 */
public final class XMLDiffEngine {

    private XMLDiffEngine() {
    }

    /**
     * @param first The first document.
     * @param second The second document.
     * @param options The options of the comparison.
     * @return The differences in document order (empty when the documents are alike).
     * @throws SAXException if either text is not well-formed XML.
     */
    public static List<XMLDiffResult> computeDifferences(String first, String second, XMLDiffOptions options)
    throws SAXException {
        Source a = new Source(first);
        Source b = new Source(second);
        List<int[]> ranges = new ArrayList<int[]>();
        compareChildren(a, a.parse(), b, b.parse(), ranges);
        return toResults(a, b, ranges);
    }

    /** An element (name not null) or a text node with its offsets in its document. */
    private static final class Node {
        String name;
        Map<String, String> attributes;
        String text;
        int start;
        int tagEnd;
        int endTagStart;
        int end;
        final List<Node> children = new ArrayList<Node>();

        String key() {
            return name == null ? "#text" : name;
        }
    }

    /** One document: its text, where its lines start, and the parser that builds its tree. */
    private static final class Source extends DefaultHandler {
        final String text;
        final int[] lineStarts;
        private Locator locator;
        private final List<Node> open = new ArrayList<Node>();
        private final StringBuilder chars = new StringBuilder();
        private int markupEnd;

        Source(String text) {
            this.text = text;
            List<Integer> starts = new ArrayList<Integer>();
            starts.add(0);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n' || (c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))) {
                    starts.add(i + 1);
                }
            }
            lineStarts = new int[starts.size()];
            for (int i = 0; i < lineStarts.length; i++) {
                lineStarts[i] = starts.get(i);
            }
        }

        Node parse() throws SAXException {
            Node document = new Node();
            document.name = "#document";
            document.endTagStart = document.end = text.length();
            open.add(document);
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(false);
                factory.newSAXParser().parse(new InputSource(new StringReader(text)), this);
            } catch (ParserConfigurationException e) {
                throw new SAXException(e);
            } catch (IOException e) {
                throw new SAXException(e);
            }
            return document;
        }

        /** 0-based line of an offset. */
        int line(int offset) {
            int i = Arrays.binarySearch(lineStarts, offset);
            return i >= 0 ? i : -i - 2;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // external DTDs and entities are not read
            return new InputSource(new StringReader(""));
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        // the offset just behind the markup the parser has reported
        private int offset() {
            int line = Math.min(locator.getLineNumber(), lineStarts.length) - 1;
            return Math.min(lineStarts[line] + locator.getColumnNumber() - 1, text.length());
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            int end = offset();
            int start = text.lastIndexOf('<', end - 1);
            addText(start);
            Node node = new Node();
            node.name = qName;
            node.attributes = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                node.attributes.put(attributes.getQName(i), attributes.getValue(i));
            }
            node.start = start;
            node.tagEnd = node.endTagStart = end;
            open.get(open.size() - 1).children.add(node);
            open.add(node);
            markupEnd = end;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            Node node = open.get(open.size() - 1);
            node.end = offset();
            if (node.end > node.tagEnd) {
                node.endTagStart = text.lastIndexOf('<', node.end - 1);
                addText(node.endTagStart);
            }
            open.remove(open.size() - 1);
            markupEnd = node.end;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            chars.append(ch, start, length);
        }

        // the text read since the last tag becomes a text node, unless it is only white space
        private void addText(int markupStart) {
            String content = chars.toString().trim().replaceAll("\\s+", " ");
            chars.setLength(0);
            if (content.length() > 0) {
                Node node = new Node();
                node.text = content;
                node.start = markupEnd;
                node.end = markupStart;
                while (node.start < node.end && Character.isWhitespace(text.charAt(node.start))) {
                    node.start++;
                }
                while (node.end > node.start && Character.isWhitespace(text.charAt(node.end - 1))) {
                    node.end--;
                }
                open.get(open.size() - 1).children.add(node);
            }
        }
    }

    /**
     * Lines up the children of two matching nodes and records each difference as
     * {first start line, first end line, second start line, second end line} (0-based, end
     * exclusive; an empty range stands where the other side's lines belong).
     */
    private static void compareChildren(Source a, Node x, Source b, Node y, List<int[]> ranges) {
        List<Node> xs = x.children;
        List<Node> ys = y.children;
        int n = xs.size();
        int m = ys.size();
        int[][] common = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                common[i][j] = xs.get(i).key().equals(ys.get(j).key())
                    ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        int i = 0;
        int j = 0;
        int previousX = x.tagEnd;
        int previousY = y.tagEnd;
        while (i < n || j < m) {
            int gapI = i;
            int gapJ = j;
            while (i < n || j < m) {
                if (i < n && j < m && xs.get(i).key().equals(ys.get(j).key()) && common[i][j] == common[i + 1][j + 1] + 1) {
                    break;
                } else if (j < m && (i == n || common[i][j + 1] >= common[i + 1][j])) {
                    j++;
                } else {
                    i++;
                }
            }
            int nextX = i < n ? xs.get(i).start : x.endTagStart;
            int nextY = j < m ? ys.get(j).start : y.endTagStart;
            if (gapI < i || gapJ < j) {
                int[] xr = gapI < i ? range(a, xs.get(gapI).start, xs.get(i - 1).end) : null;
                int[] yr = gapJ < j ? range(b, ys.get(gapJ).start, ys.get(j - 1).end) : null;
                if (xr == null) {
                    xr = anchor(b, yr, previousY, nextY, a, previousX, nextX);
                } else if (yr == null) {
                    yr = anchor(a, xr, previousX, nextX, b, previousY, nextY);
                }
                ranges.add(new int[] { xr[0], xr[1], yr[0], yr[1] });
            }
            if (i < n && j < m) {
                compare(a, xs.get(i), b, ys.get(j), ranges);
                previousX = xs.get(i++).end;
                previousY = ys.get(j++).end;
            }
        }
    }

    private static void compare(Source a, Node x, Source b, Node y, List<int[]> ranges) {
        if (x.name == null) {
            if (!x.text.equals(y.text)) {
                int[] xr = range(a, x.start, x.end);
                int[] yr = range(b, y.start, y.end);
                ranges.add(new int[] { xr[0], xr[1], yr[0], yr[1] });
            }
            return;
        }
        if (!x.attributes.equals(y.attributes)) {
            int[] xr = range(a, x.start, x.tagEnd);
            int[] yr = range(b, y.start, y.tagEnd);
            ranges.add(new int[] { xr[0], xr[1], yr[0], yr[1] });
        }
        compareChildren(a, x, b, y, ranges);
    }

    private static int[] range(Source source, int start, int end) {
        return new int[] { source.line(start), source.line(Math.max(start, end - 1)) + 1 };
    }

    /**
     * The lines of the other document for nodes that only one document has: none, where the
     * nodes have lines of their own, else the lines they share with the content before or after
     * them.
     */
    private static int[] anchor(Source own, int[] ownRange, int ownPrevious, int ownNext,
                                Source other, int otherPrevious, int otherNext) {
        boolean sharesPrevious = ownPrevious > 0 && own.line(ownPrevious - 1) == ownRange[0];
        boolean sharesNext = own.line(ownNext) == ownRange[1] - 1 && ownNext < own.text.length();
        int afterPrevious = otherPrevious > 0 ? other.line(otherPrevious - 1) + 1 : 0;
        int start = sharesPrevious ? afterPrevious - 1 : afterPrevious;
        int end = sharesNext ? other.line(otherNext) + 1 : (sharesPrevious ? afterPrevious : start);
        return new int[] { start, Math.max(start, end) };
    }

    // merges differences that share lines, then numbers the lines from 1
    private static List<XMLDiffResult> toResults(Source a, Source b, List<int[]> ranges) {
        Collections.sort(ranges, new Comparator<int[]>() {
            public int compare(int[] r1, int[] r2) {
                return r1[0] != r2[0] ? r1[0] - r2[0] : r1[2] - r2[2];
            }
        });
        List<int[]> merged = new ArrayList<int[]>();
        for (int[] r : ranges) {
            int[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && (r[0] < last[1] || r[2] < last[3])) {
                last[1] = Math.max(last[1], r[1]);
                last[3] = Math.max(last[3], r[3]);
                last[2] = Math.min(last[2], r[2]);
            } else {
                merged.add(r.clone());
            }
        }
        List<XMLDiffResult> results = new ArrayList<XMLDiffResult>();
        for (int[] r : merged) {
            boolean hasFirst = r[1] > r[0];
            boolean hasSecond = r[3] > r[2];
            XMLDiffResult.Type type = hasFirst && hasSecond ? XMLDiffResult.Type.CHANGE
                : hasFirst ? XMLDiffResult.Type.DELETE : XMLDiffResult.Type.ADD;
            results.add(new XMLDiffResult(type,
                hasFirst ? r[0] + 1 : r[0], hasFirst ? r[1] : 0,
                hasSecond ? r[2] + 1 : r[2], hasSecond ? r[3] : 0,
                lines(a, r[0], r[1]), lines(b, r[2], r[3])));
        }
        return results;
    }

    private static String lines(Source source, int start, int end) {
        if (start >= end) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        for (int line = start; line < end; line++) {
            int to = line + 1 < source.lineStarts.length ? source.lineStarts[line + 1] : source.text.length();
            buffer.append(source.text.substring(source.lineStarts[line], to).replaceAll("[\r\n]+$", "")).append('\n');
        }
        return buffer.toString();
    }
}
