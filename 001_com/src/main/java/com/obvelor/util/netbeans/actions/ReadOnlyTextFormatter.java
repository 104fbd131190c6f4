/*
 * Reformats the text of a non-editable editor component and can undo that formatting again. A
 * string document property records whether the document is currently formatted. doFormatText sets
 * it to true only after every unguarded range has been reformatted, and undoFormatText resets it
 * after undoing. Both methods run their work inside the document's atomic user action, show a wait
 * cursor, and restore the original cursor in a finally block. Both return at once for editable
 * components or components without a BaseDocument.
 */
package com.obvelor.util.netbeans.actions;

import java.awt.Cursor;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.GuardedDocument;
import org.netbeans.editor.GuardedException;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.editor.indent.api.Reformat;

/**
 * Methods that know how to format read-only text, and undo formatting of read-only text.
 */
public final class ReadOnlyTextFormatter {

	private static final Logger logger = Logger.getLogger(ReadOnlyTextFormatter.class);
    /**
     * The value is stored as the string "true" or "false", not as a Boolean, and
     * isDocumentFormatted parses it back.
     */
    private static final String DOCUMENT_IS_READ_ONLY_FORMATTED = "lisa-document-is-readonly-formatted";

    public static void doFormatText(JTextComponent readOnlyTextComponent) {
        if (readOnlyTextComponent.isEditable()) {
            return; // We only want to do this on read-only documents.
        }
        final BaseDocument doc = Utilities.getDocument(readOnlyTextComponent);
        if (doc == null) {
            return;
        }
        // Null for plain documents, so the loop below formats the whole text in one range without
        // skipping guarded blocks.
        final GuardedDocument gdoc = (doc instanceof GuardedDocument) ? (GuardedDocument)doc : null;
        final Cursor origCursor = readOnlyTextComponent.getCursor();
        // The inner finally in run() restores the cursor. Code paths that never reach run() leave
        // the wait cursor in place.
        readOnlyTextComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        final Reformat formatter = Reformat.get(doc);
        // The lock is taken before the atomic edit. The outer finally releases it, even if the
        // edit throws.
        formatter.lock();
        try {
            doc.runAtomicAsUser (
                new Runnable () {
            		@Override
                    public void run () {
                        try {
                            // Makes repeated calls no-ops, so formatting is not applied twice on
                            // top of itself.
                            boolean alreadyFormatted = isDocumentFormatted(doc);
                            if (alreadyFormatted) {
                                return;
                            }
                            final int startPos = 0;
                            // A Position rather than an int, because reformatting changes the
                            // document length and the end offset has to move with it.
                            final Position endPosition = doc.createPosition(doc.getLength());
                            int pos = startPos;
                            if (gdoc != null) {
                                // If the text starts inside a guarded block, moves the start past
                                // it so formatting begins in editable text.
                                pos = gdoc.getGuardedBlockChain().adjustToBlockEnd(pos);
                            }
                            while (pos < endPosition.getOffset()) {
                                int stopPos = endPosition.getOffset();
                                if (gdoc != null) {
                                    stopPos = gdoc.getGuardedBlockChain().adjustToNextBlockStart(pos);
                                    // A result of -1, or an offset past the current end, means
                                    // there is no further guarded block. The rest of the document
                                    // is then formatted in one range.
                                    if (stopPos == -1 || stopPos > endPosition.getOffset()) {
                                        stopPos = endPosition.getOffset();
                                    }
                                }
                                if (pos < stopPos) {
                                    // Taken before reformat, so its offset follows the text. For
                                    // example, if range 0..40 grows by 5 characters, pos moves to
                                    // 45 rather than 40.
                                    final Position reformattedEnd = doc.createPosition(stopPos);
                                    formatter.reformat(pos, stopPos);
                                    // next start should be behind the just reformatted block
                                    pos = reformattedEnd.getOffset();
                                } else {
                                    // Ensures progress when the next guarded block starts right at
                                    // pos, so the loop cannot spin on the same offset.
                                    pos++;
                                }
                                if (gdoc != null) {
                                    pos = gdoc.getGuardedBlockChain().adjustToBlockEnd(pos);
                                }
                            }
                            // Reached only when the whole loop completes. A GuardedException or
                            // BadLocationException leaves the flag false, so a later call will try
                            // again.
                            setDocumentFormatted(doc, true);
                        }
                        catch (GuardedException e) {
                            readOnlyTextComponent.getToolkit().beep();
                        }
                        catch (BadLocationException e) {
                            logger.error("Unexpected exception formatting document.", e);
                        }
                        finally {
                            readOnlyTextComponent.setCursor(origCursor);
                        }
                    }
                });
        }
        finally {
            formatter.unlock();
        }
    }

    /**
     * Returns false when the property is absent, because Boolean.valueOf(null) is false. It also
     * returns false when the property is not a String, because the failed cast is caught.
     */
    public static boolean isDocumentFormatted(BaseDocument baseDocument) {
        boolean alreadyFormatted = false;
        try {
            alreadyFormatted = Boolean.valueOf((String)baseDocument.getProperty(DOCUMENT_IS_READ_ONLY_FORMATTED));
        }
        catch (Exception ignore) {
            // property lookup failed, so assume false
        }
        return alreadyFormatted;
    }

    public static void setDocumentFormatted(BaseDocument baseDocument, boolean formattedFlag) {
        baseDocument.putProperty(DOCUMENT_IS_READ_ONLY_FORMATTED, Boolean.valueOf(formattedFlag).toString());
    }

    /**
     * Undoes the formatting by taking a single step back on the document's "undo-manager"
     * property. It assumes the latest undoable edit is the reformat.
     */
    public static void undoFormatText(JTextComponent readOnlyTextComponent) {
        if (readOnlyTextComponent.isEditable()) {
            return; // We only want to do this on read-only documents.
        }
        final BaseDocument baseDocument = Utilities.getDocument(readOnlyTextComponent);
        if (baseDocument == null) {
            return;
        }
        final Cursor origCursor = readOnlyTextComponent.getCursor();
        readOnlyTextComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        baseDocument.runAtomicAsUser(
            new Runnable() {
            	@Override
                public void run() {
            		try {
	                    boolean alreadyFormatted = isDocumentFormatted(baseDocument);
	                    if (!alreadyFormatted) {
	                        return;
	                    }
	
	                    UndoManager undoManager = (UndoManager)baseDocument.getProperty("undo-manager");
	                    if (undoManager != null) {
	                        if (undoManager.canUndo()) {
	                        	undoManager.undo();
	                        }
	                        // The flag is cleared even when canUndo is false. If no undo manager
	                        // is found, the flag stays true and a later doFormatText will skip
	                        // formatting.
	                        setDocumentFormatted(baseDocument, false);
	                    }
	                    else {
	                    	logger.info("No undo manager found for document.");
	                    }
            		}
            		catch (Exception e) {
            			logger.error("Couldn't undo read-only text formatting.", e);
            		}
            		finally {
            			readOnlyTextComponent.setCursor(origCursor);
        			}
                }
            }
        );
    }
}
