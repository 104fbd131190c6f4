/*
 * Stand-in for the task manager of the old NetBeans language framework (gsf), which ran the parser
 * of a language over each document open in an editor. register() makes current editors do so: for
 * a document whose MIME type has a language (a DefaultLanguageConfig instance in a layer under
 * Editors/<mime type>) with a parser, the parser runs on the text when the document is shown and
 * after each change, and each error it reports is underlined from its start offset to the end of
 * that line.
 */
package org.netbeans.napi.gsfret.source;

import java.awt.Color;
import java.io.IOException;
import java.util.Collections;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.editor.settings.AttributesUtilities;
import org.netbeans.api.editor.settings.EditorStyleConstants;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.netbeans.modules.gsf.api.Error;
import org.netbeans.modules.gsf.api.ParseEvent;
import org.netbeans.modules.gsf.api.ParseListener;
import org.netbeans.modules.gsf.api.Parser;
import org.netbeans.modules.gsf.api.ParserFile;
import org.netbeans.modules.gsf.api.SourceFileReader;
import org.netbeans.modules.gsf.spi.DefaultLanguageConfig;
import org.netbeans.spi.editor.highlighting.HighlightsLayer;
import org.netbeans.spi.editor.highlighting.HighlightsLayerFactory;
import org.netbeans.spi.editor.highlighting.ZOrder;
import org.netbeans.spi.editor.highlighting.support.OffsetsBag;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.RequestProcessor;

public final class SourceTaskFactoryManager implements HighlightsLayerFactory {

    private static final Log log = LogFactory.getLog(SourceTaskFactoryManager.class);
    private static final RequestProcessor RP = new RequestProcessor(SourceTaskFactoryManager.class);
    private static final AttributeSet ERROR_COLORING =
        AttributesUtilities.createImmutable(EditorStyleConstants.WaveUnderlineColor, Color.RED);

    /** Registers this manager with the editors of every MIME type (in the system file system). */
    public static void register() {
        try {
            FileObject editors = FileUtil.createFolder(FileUtil.getConfigRoot(), "Editors");
            String name = SourceTaskFactoryManager.class.getName().replace('.', '-');
            if (editors.getFileObject(name, "instance") == null) {
                editors.createData(name, "instance");
            }
        } catch (IOException e) {
            log.error("Couldn't register the parser tasks.", e);
        }
    }

    /** Called by the editor for each document it shows: starts parsing a document of a language. */
    @Override
    public HighlightsLayer[] createLayers(Context context) {
        final Document document = context.getDocument();
        OffsetsBag errors = (OffsetsBag) document.getProperty(SourceTaskFactoryManager.class);
        if (errors == null) {
            DefaultLanguageConfig language = MimeLookup.getLookup((String) document.getProperty("mimeType"))
                .lookup(DefaultLanguageConfig.class);
            if (language == null || language.getParser() == null) {
                return new HighlightsLayer[0];
            }
            errors = new OffsetsBag(document);
            document.putProperty(SourceTaskFactoryManager.class, errors);
            final RequestProcessor.Task task = RP.create(new ParseTask(document, language, errors));
            document.addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    task.schedule(500);
                }
                public void removeUpdate(DocumentEvent e) {
                    task.schedule(500);
                }
                public void changedUpdate(DocumentEvent e) {
                }
            });
            task.schedule(0);
        }
        return new HighlightsLayer[] {
            HighlightsLayer.create(SourceTaskFactoryManager.class.getName(), ZOrder.SHOW_OFF_RACK, true, errors)
        };
    }

    /** Parses the document's text once and underlines the errors. */
    private static final class ParseTask implements Runnable, ParseListener, ParserFile, SourceFileReader {
        private final Document document;
        private final DefaultLanguageConfig language;
        private final OffsetsBag errors;
        private OffsetsBag found;
        private String text;

        ParseTask(Document document, DefaultLanguageConfig language, OffsetsBag errors) {
            this.document = document;
            this.language = language;
            this.errors = errors;
        }

        public void run() {
            document.render(new Runnable() {
                public void run() {
                    try {
                        text = document.getText(0, document.getLength());
                    } catch (BadLocationException e) {
                        text = "";
                    }
                }
            });
            found = new OffsetsBag(document);
            language.getParser().parseFiles(new Parser.Job(Collections.<ParserFile>singleton(this), this, this));
            errors.setHighlights(found);
        }

        public FileObject getFileObject() {
            return NbEditorUtilities.getFileObject(document);
        }

        public CharSequence read(ParserFile file) {
            return text;
        }

        public void started(ParseEvent event) {
        }

        public void finished(ParseEvent event) {
        }

        public void error(Error error) {
            int start = Math.min(error.getStartPosition(), text.length());
            int end = error.getEndPosition();
            if (end <= start) {
                end = text.indexOf('\n', start);
                end = end < 0 ? text.length() : end;
            }
            found.addHighlight(start, Math.max(end, Math.min(start + 1, text.length())), ERROR_COLORING);
        }

        public void exception(Exception exception) {
            log.warn("Couldn't parse " + getFileObject(), exception);
        }
    }
}
