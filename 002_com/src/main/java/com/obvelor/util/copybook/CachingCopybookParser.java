/*
 * Turns COBOL copybook definitions into CopybookDef beans, then uses those beans to cut raw
 * payload bytes into sections and copybooks, returning the result as XML plus length figures
 * inside a JSON string. For files, getCopybookDef goes through an optional Guava LoadingCache to
 * convertToCopybookDef, which either runs cb2xml or reads already-converted XML, then hands the
 * XML to XStreamer. For copybook text, convertCopybookTextToXml trims columns, lexes, parses and
 * serializes a DOM built by cb2xml's analyzer. The static config is shared by every instance and,
 * when set, overrides the column arguments given to the text path.
 */
package com.obvelor.util.copybook;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ComputationException;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.ext.copybook.scc.lexer.Lexer;
import com.obvelor.lisa.ext.copybook.scc.lexer.LexerException;
import com.obvelor.lisa.ext.copybook.scc.node.Start;
import com.obvelor.lisa.ext.copybook.scc.parser.Parser;
import com.obvelor.lisa.ext.copybook.scc.parser.ParserException;
import com.obvelor.util.BinaryUtil;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.definition.ItemDef;
import com.obvelor.util.copybook.beans.mapping.CopybookMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.beans.mapping.SectionMapping;
import com.obvelor.util.copybook.beans.payload.Copybook;
import com.obvelor.util.copybook.beans.payload.Payload;
import com.obvelor.util.copybook.beans.payload.Section;
import com.obvelor.util.copybook.xstream.XStreamer;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.cb2xml.Cb2Xml;
import net.sf.cb2xml.CopyBookAnalyzer;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * There are two acceptable ways to use this class.
 * <ul>
 * <li>A convenience method {@link #getCopybookDef(Path)} to parse a single copybook definition file.</li>
 * <li>A step-wise approach where {@link #matchTransaction} is called, and then {@link #convertCopybookTextToXml} consumes the text contained in
 * the matched transaction.</li>
 * </ul>
 */
public class CachingCopybookParser {

    /**
     * XML attribute and tag names used in cb2xml item output; of these, only STORAGE_LENGTH_ATTR
     * is read here, to size each payload slice.
     */
    @NonNls public static final String NAME_ATTR = "name";
    @NonNls public static final String REDEFINES_ATTR = "redefines";
    @NonNls public static final String LEVEL_ATTR = "level";
    @NonNls public static final String POSITION_ATTR = "position";
    @NonNls public static final String USAGE_ATTR = "usage";
    @NonNls public static final String STORAGE_LENGTH_ATTR = "storage-length";
    @NonNls public static final String NUMERIC_ATTR = "numeric";
    @NonNls public static final String SIGNED_ATTR = "signed";
    @NonNls public static final String OCCURS_ATTR = "occurs";
    @NonNls public static final String DEPENDING_ON_ATTR = "depending-on";
    @NonNls public static final String MIN_OCCURS_ATTR = "occurs-min";
    @NonNls public static final String ITEM_TAG = "item";
    @NonNls public static final String USAGE_COMP = "computational";

    /**
     * Keys of the JSON object returned by both mapPayload methods.
     */
    @NonNls public static final String TAG_XML = "xml";
    @NonNls public static final String TAG_PAYLOADLEN = "payloadLength";
    @NonNls public static final String TAG_MAPPEDLEN = "mappedLength";
    @NonNls public static final String TAG_EXTRADATA = "extraData";

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /** Cache of parsed copybook definitions, keyed by path; null when caching is disabled. */
    private LoadingCache<Path, CopybookDef> copybookCache;
    /** Flag indicating whether cb2xml should be used to convert copybooks, or should the originals just be fed into XStream. */
    private boolean convertCopybooks;

    @SuppressWarnings("InstanceVariableOfConcreteClass")
    public static void main(String[] args) {
        // An expiry of 0 leaves the cache unbuilt, so the file is converted directly with cb2xml.
        CachingCopybookParser parser = new CachingCopybookParser(0, true);
        // Sets the shared static config, which preProcessText prefers over its own column
        // arguments for every later caller.
        getConfig().setCb2XmlColumnStartValue("6");
        getConfig().setCb2XmlColumnEndValue("72");
        try {
            // args exist when called from the command line
            String copybookPath = args[0];

            // The result is discarded; a run either succeeds silently or prints a stack trace,
            // including when no argument is given.
            parser.getCopybookDef(Paths.get(copybookPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** @see #getExpireSeconds */
    private long expireSeconds = -1;
    /**
     * Lazily created by getConfig and shared across all instances and threads.
     */
    private static CopybookParserConfig config;

    /**
     * Constructs a copybook parser that optionally supports caching.
     * 
     * @param expireSeconds
     *            seconds to expire the cache, which is 'softly'-reference values.
     * @param convertCopybooks
     *            true to convert the copybook definition with cb2xml, otherwise false to feed the copybook definition to XStream directly.
     */
    public CachingCopybookParser(long expireSeconds, boolean convertCopybooks) {
        this.convertCopybooks = convertCopybooks;
        // Zero or negative expiry leaves copybookCache null and expireSeconds at -1, so each
        // getCopybookDef call converts again.
        if (expireSeconds > 0) {
            this.expireSeconds = expireSeconds;
            // Soft values may be reclaimed under memory pressure before the expiry, and expiry
            // counts from the write, not the last read; either way the next get reloads the file.
            copybookCache = CacheBuilder
                .newBuilder()
                .softValues()
                .expireAfterWrite(expireSeconds, TimeUnit.SECONDS)
                .build(
                    new CacheLoader<Path, CopybookDef>() {
                        @Override
                        @SuppressWarnings("MethodOnlyUsedFromInnerClass")
                        public CopybookDef load(final Path copybookPath) throws Exception {
                            try {
                                log.debug("Lazily populating the cache for {}", copybookPath);
                                return convertToCopybookDef(copybookPath);
                            } catch (Exception e) {
                                // Wrapped in an unchecked exception, which Guava's
                                // LoadingCache.get then wraps again, so callers of getCopybookDef
                                // with caching on do not see the original exception type directly.
                                throw new ComputationException(e);
                            }
                        }
                    });
        }
    }

    /**
     * Lazily create an object that holds any pieces of configuration data.
     *
     * @return parser configuration.
     */
    public static synchronized CopybookParserConfig getConfig() {
        // Both column values start null, so until they are set preProcessText uses the columns its
        // callers pass.
        if (config == null) {
            config = new CopybookParserConfig();
        }

        return config;
    }

    /**
     * Parse a copybook definition, using the cache if caching is enabled.
     *
     * @param copybookPath
     *            the path to the copybook definition.
     * @return the constructed copybook definition using cb2xml and XStream.
     * @throws Exception
     *             indicating a problem executing parse logic.
     */
    public CopybookDef getCopybookDef(final Path copybookPath) throws Exception {
        // With caching on, repeated calls for an equal Path return the same CopybookDef object
        // until it expires or is reclaimed, so callers share it. Path keys compare by their path
        // text, so a relative and an absolute path to one file are cached separately.
        if (copybookCache == null) {
            log.debug("Caching is disabled.  So, converting {} on demand.", copybookPath);
            return convertToCopybookDef(copybookPath);
        } else {
            log.debug("Getting {} from the cache", copybookPath);
            return copybookCache.get(copybookPath);
        }
    }

    /**
     * Set the flag indicating conversion is necessary.
     * 
     * @param convertCopybooks
     *            true to indicate that conversion should occur; <code>false</code> to feed the original text to XStream.
     */
    public void setConvertCopybooks(boolean convertCopybooks) {
        // Affects only later conversions; definitions already in the cache keep the form they were
        // built with.
        this.convertCopybooks = convertCopybooks;
    }

    /**
     * @return expire seconds for cache.
     */
    public long getExpireSeconds() {
        // Returns -1 when caching is disabled.
        return expireSeconds;
    }

    /**
     * Generates a copybook definition.
     *
     * @param copybookPath
     *            the path to the copybook definition.
     * @return a copybook XStream definition
     * @throws Exception
     *             indicating an error encountered during conversion
     */
    private CopybookDef convertToCopybookDef(final Path copybookPath) throws Exception {
        String copybookXML;

        try {
            if (convertCopybooks) {
                copybookXML = convertCopybookFileDefinitionToXml(copybookPath);
            } else {
                // Without conversion the file is assumed to hold XStream-ready XML and is read as
                // UTF-8.
                log.debug("Look at that... {} is supposedly pre-converted to XML.  Handy.  Now, on to XStream.", copybookPath);
                copybookXML = new String(Files.readAllBytes(copybookPath), Charsets.UTF_8);
            }
        } catch (Exception e) {
            // Logged here and rethrown unchanged; the cache loader then wraps it.
            log.error(e.getMessage(), e);
            throw e;
        }

        // An empty file or empty cb2xml output becomes an exception with a localized message
        // naming the path.
        if (StrUtil.isEmpty(copybookXML)) {
            throw new Exception(ModuleITKOUtils.resources.get("util.copybook.CachingCopybookParser.EX_cb2xml_parse_error", new Object[]{copybookPath}));
        }

        // The XML root must map to CopybookDef in XStreamer's aliases, otherwise the cast fails.
        CopybookDef copybookDef = (CopybookDef) XStreamer.getInstance().fromXML(copybookXML);

        return copybookDef;
    }

    /**
     * Converts a copybook fixed-width text definition file into an equivalent <code>cb2xml</code> XML definition.
     * <p>
     * Note that the debug flag passed to cb2xml is set to false.
     *
     * @param copybookFileDefinitionPath path to the copybook (fixed width) definition
     * @return the definition in XML
     */
    @VisibleForTesting
    public String convertCopybookFileDefinitionToXml(Path copybookFileDefinitionPath) {
        try {
            boolean debug = false;
            // Any failure is rethrown as a RuntimeException keeping the message and cause, so this
            // method declares no checked exceptions.
            String copybookFileDefinitionXml = Cb2Xml.convertToXMLString(copybookFileDefinitionPath.toFile(), debug);
            return copybookFileDefinitionXml;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Each copybook, in list order, takes the next slice of the payload; the slice length is the
     * root item's storage-length, or the whole remainder when that attribute is empty. Example: a
     * 100-byte payload with two copybooks of storage-length 40 maps bytes 0–39 and 40–79, gives
     * mappedLength 80, and puts the last 20 bytes in extraData as hex.
     */
    public static String mapPayloadWithCopybooks(byte payload[], List<String> copybooks, String encode,
        int bCol, int eCol)
            throws IOException, ParserException, LexerException {

        // Fresh holders on each call, filled on the calling thread and passed to every
        // PayloadHelper; field-length validation is always off here.
        ThreadLocal<Boolean> validateFieldLengths = new InheritableThreadLocal<>();
        ThreadLocal<String> encoding = new InheritableThreadLocal<>();

        int offset = 0;
        Payload payloadObj = new Payload();

        for (String cb : copybooks) {
            // Copybook text is parsed anew on each call; nothing here uses the instance cache.
            String actualResult = convertCopybookTextToXml(cb, bCol, eCol);

            CopybookDef copybookDef = (CopybookDef) XStreamer.getInstance().fromXML(actualResult);

            validateFieldLengths.set(false);
            encoding.set(encode);

            PayloadHelper payloadHelper = new PayloadHelper(encoding, validateFieldLengths);

            int length;
            ItemDef copybookDefRoot = copybookDef.getRootNode();
            if (!StrUtil.isEmpty(copybookDefRoot.getAttribute(STORAGE_LENGTH_ATTR))){
                length = Integer.parseInt(copybookDefRoot.getAttribute(STORAGE_LENGTH_ATTR));
            } else {
                length = payload.length;
            }

            // Checked only after the copybook is parsed, so an exhausted or empty payload stops
            // the loop and yields no further sections.
            if (offset >= payload.length) {
                break;
            }

            // Math.min caps the slice at the payload end, so the last slice may be shorter than
            // the declared storage length.
            byte payloadChunk[] = Arrays.copyOfRange(payload, offset, Math.min(offset + length, payload.length));
            Section section = new Section();
            // Each copybook gets its own section, all named "Body".
            section.setName("Body");
            AtomicInteger lengthAdj = new AtomicInteger(0);
            Copybook copybook = payloadHelper.convertRawCopybookPayloadToObject(payloadChunk, copybookDef, lengthAdj);

            section.addCopybook(copybook);
            payloadObj.addSection(section);
            // Advances by the bytes actually taken, so mappedLength never exceeds payload.length.
            offset += payloadChunk.length;
        }

        JSONObject retStr = new JSONObject();
        XStreamer xs = XStreamer.getInstance();
        retStr.put(TAG_XML, xs.toXML(payloadObj));
        retStr.put(TAG_PAYLOADLEN, payload.length);
        retStr.put(TAG_MAPPEDLEN, offset);
        // extraData appears only when bytes remain unmapped.
        if (offset < payload.length) {
            retStr.put(TAG_EXTRADATA, BinaryUtil.toHex(Arrays.copyOfRange(payload, offset, payload.length)));
        }

        return retStr.toString();
    }

    /**
     * Parses the mapping XML and walks the first payload mapping's sections in order; within each
     * copybook group it repeatedly picks the copybook that PayloadProcessor finds earliest in the
     * remaining text and maps the next slice with it. Copybook text is looked up in copybookMap by
     * the mapping's file name. The JSON result has the same keys as mapPayloadWithCopybooks.
     */
    public static String mapPayloadWithMappingFileEntry(byte payload[], String mappingText, Map<String, String> copybookMap, String encode,
        int bCol, int eCol)
            throws Exception {

        String formattedXml = "";
        XStreamer xstreamer = XStreamer.getInstance();

        PayloadMappingDoc payloadMappingDoc = (PayloadMappingDoc) xstreamer.fromXML(mappingText);

        ThreadLocal<Boolean> validateFieldLengths = new InheritableThreadLocal<>();
        validateFieldLengths.set(false);
        ThreadLocal<String> encoding = new InheritableThreadLocal<>();
        encoding.set(encode);

        // Only the first payload mapping is used
        PayloadMapping payloadMapping = payloadMappingDoc.getPayloadMappings().get(0);
        List<SectionMapping> sectionMappings = payloadMapping.getSectionMappings();

        Payload payloadObj = new Payload();
        int offset = 0;

        Section section;
        for (SectionMapping sectionMapping : sectionMappings) {

            section = new Section();
            section.setName(sectionMapping.getName());

            List<List<CopybookMapping>> orderedCopybooks = sectionMapping.getCopybookGroups();
            for (List<CopybookMapping> copybookList : orderedCopybooks) {

                // Ends when no copybook in the group matches the remaining text, the payload is
                // used up, or a slice comes back empty; a group may match several times in a row,
                // each match taking a consecutive slice.
                while (true) {
                    PayloadHelper payloadHelper = new PayloadHelper(encoding, validateFieldLengths);
                    // The byte offset is decoded with the caller's encoding on every pass, so
                    // matching sees only unmapped data; an unsupported encoding name throws here.
                    String remainingStr = new String(payload, offset, payload.length - offset, encode);
                    CopybookMapping copybookMapping = PayloadProcessor.findEarliestCopybook(copybookList, remainingStr);
                    if (copybookMapping == null) {
                        break;
                    }

                    if (offset < payload.length) {
                        String cb = copybookMap.get(copybookMapping.getFile());
                        String actualResult = convertCopybookTextToXml(cb, bCol, eCol);

                        CopybookDef copybookDef = (CopybookDef) XStreamer.getInstance().fromXML(actualResult);

                        int length;
                        ItemDef copybookDefRoot = copybookDef.getRootNode();
                        if (!StrUtil.isEmpty(copybookDefRoot.getAttribute(STORAGE_LENGTH_ATTR))){
                            length = Integer.parseInt(copybookDefRoot.getAttribute(STORAGE_LENGTH_ATTR));
                        } else {
                            length = payload.length;
                        }

                        byte payloadChunk[] = Arrays.copyOfRange(payload, offset, Math.min(offset + length, payload.length));

                        AtomicInteger lengthAdj = new AtomicInteger(0);
                        Copybook copybook = payloadHelper.convertRawCopybookPayloadToObject(payloadChunk, copybookDef, lengthAdj);
                        section.addCopybook(copybook);
                        offset += payloadChunk.length;
                        // Without this stop a storage-length of 0 would give copyOfRange(offset,
                        // offset), leave offset unchanged and match the same copybook forever.
                        if (payloadChunk.length == 0) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }

            // Added even when no copybook in it matched, so each section mapping appears in the
            // output.
            payloadObj.addSection(section);
        }

        JSONObject retStr = new JSONObject();
        XStreamer xs = XStreamer.getInstance();
        retStr.put(TAG_XML, xs.toXML(payloadObj));
        retStr.put(TAG_PAYLOADLEN, payload.length);
        retStr.put(TAG_MAPPEDLEN, offset);
        if (offset < payload.length) {
            retStr.put(TAG_EXTRADATA, BinaryUtil.toHex(Arrays.copyOfRange(payload, offset, payload.length)));
        }

        return retStr.toString();
    }

    /**
     * Builds a new MappingHelper from the mapping text on each call and returns whatever payload
     * mapping it selects for the payload, operation and parameter lists.
     */
    public static PayloadMapping matchTransaction(String mappingFileText, String payload, String operationName,
        ParameterList arguments, ParameterList attributes, ParameterList metaData, boolean isResponse)
            throws Exception {

        MappingHelper mappingHelper = new MappingHelper(mappingFileText);
        PayloadMapping payloadMapping =
            mappingHelper.findPayloadDefinition(payload, operationName, arguments, attributes, metaData, isResponse);

        return payloadMapping;
    }

    /**
     * Performs the actual grunt work of parsing copybook text.
     *
     * @throws IOException
     *             can occur during I/O from the textual reader
     * @throws ParserException
     *             something can go awry during parsing phase
     * @throws LexerException
     *             an invalid code token was encountered during parsing
     */
    @SuppressWarnings("UnqualifiedRunTimeException")
    public static String convertCopybookTextToXml(String copybookContent, int startColumn, int endColumn)
        throws IOException, ParserException, LexerException {

        Start ast = null;
        // Column trimming uses the shared config values when they are set.
        String preProcessed = preProcessText(copybookContent, startColumn, endColumn);
        StringReader sr = new StringReader(preProcessed);
        // The pushback buffer lets the lexer unread up to 1000 characters of lookahead.
        PushbackReader pbr = new PushbackReader(sr, 1000);
        Lexer lexer = new Lexer(pbr);

        Parser parser = new Parser(lexer);

        // Parse errors are logged only at debug and rethrown; any other throwable is logged at
        // error, printed and rethrown as is.
        try {
            ast = parser.parse();
        } catch (ParserException pe) {
            LoggerFactory.getLogger(CachingCopybookParser.class).debug(pe.getMessage());
            throw pe;
        } catch (Throwable ex) {
            LoggerFactory.getLogger(CachingCopybookParser.class).error(ex.getMessage(), ex);
            ex.printStackTrace();
            throw ex;
        }

        // The analyzer walks the syntax tree and builds a DOM of item elements, which LSSerializer
        // writes out as a string.
        CopyBookAnalyzer copyBookAnalyzer = new CopyBookAnalyzer("Parse", parser);
        ast.apply(copyBookAnalyzer);
        Document document = copyBookAnalyzer.getDocument();
        DOMImplementationLS domImplementation = (DOMImplementationLS) document.getImplementation();
        LSSerializer lsSerializer = domImplementation.createLSSerializer();
        return lsSerializer.writeToString(document);
    }

    /**
     * Keeps, from each line, characters from index columnStart up to but not including columnEnd.
     * Example with 6 and 72: an 80-character line keeps indexes 6 to 71, 66 characters. Lines no
     * longer than columnStart become empty, but their newline is kept so the line count stays the
     * same.
     */
    private static String preProcessText(String copybookContent, int startColumn, int endColumn) {

        int columnStart = startColumn;
        int columnEnd = endColumn;

        // Non-null config values replace the arguments; if the start parses but the end does not,
        // only the start is replaced.
        try {
            String columnStartProperty = getConfig().getCb2XmlColumnStartValue();
            String columnEndProperty = getConfig().getCb2XmlColumnEndValue();

            if (columnStartProperty != null) {
                columnStart = Integer.parseInt(columnStartProperty);
            }
            if (columnEndProperty != null) {
                columnEnd = Integer.parseInt(columnEndProperty);
            }
        } catch (Exception e) {
            // keep the given columns if the configured values are not numbers
        }

        BufferedReader buffer = null;
        StringBuffer sb = new StringBuffer();
        String s = null;
        try {
            buffer = new BufferedReader(new StringReader(copybookContent));

            while ((s = buffer.readLine()) != null) {
                if (s.length() > columnStart) {

                    int thisColumnStart = columnStart;
                    // A '/' at the start column becomes '*' and is skipped, so a line with '/' at
                    // index 6 yields "*" followed by the text from index 7.
                    if (s.charAt(columnStart) == '/') {
                        sb.append('*');
                        thisColumnStart++;
                    }

                    // A line shorter than columnEnd keeps everything after the start column, so it
                    // is never padded.
                    if (s.length() < columnEnd) {
                        sb.append(s.substring(thisColumnStart));
                    } else {
                        sb.append(s.substring(thisColumnStart, columnEnd));
                    }
                }
                sb.append("\n");
            }

        } catch (Exception e) {
            // On any exception the stack trace is printed and null is returned instead of partial
            // text.
            e.printStackTrace();
            return null;
        }

        return sb.toString();
    }

    /**
     * Encapsulates the copybook configuration.
     *
     */
    @SuppressWarnings({"PublicField", "PackageVisibleField"})
    public static class CopybookParserConfig {
        // Held as strings and parsed in preProcessText; null means use the caller's column.
        private String cb2XmlColumnStartValue;
        private String cb2XmlColumnEndValue;

        /**
         *
         * @return start column for cb2xml
         */
        public String getCb2XmlColumnStartValue() {
            return cb2XmlColumnStartValue;
        }

        /**
         *
         * @param cb2XmlColumnStartValue
         *            start column for cb2xml
         */
        public void setCb2XmlColumnStartValue(String cb2XmlColumnStartValue) {
            this.cb2XmlColumnStartValue = cb2XmlColumnStartValue;
        }

        /**
         *
         * @return end column for cb2xml
         */
        public String getCb2XmlColumnEndValue() {
            return cb2XmlColumnEndValue;
        }

        /**
         *
         * @param cb2XmlColumnEndValue
         *            end column for cb2xml
         */
        public void setCb2XmlColumnEndValue(String cb2XmlColumnEndValue) {
            this.cb2XmlColumnEndValue = cb2XmlColumnEndValue;
        }

    }
}
