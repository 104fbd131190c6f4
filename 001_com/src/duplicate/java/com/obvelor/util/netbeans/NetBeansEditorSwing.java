package com.obvelor.util.netbeans;

import com.obvelor.lisa.netbeans.InitializeNetBeans;
import com.obvelor.lisa.test.api.ModelExecStateParser;
import com.obvelor.util.netbeans.actions.FormatReadOnlyTextEditorSupport;
import com.obvelor.util.netbeans.actions.ReadOnlyTextFormatter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.StatusBar;
import org.netbeans.editor.TestExecEditorPane;
import org.netbeans.editor.Utilities;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.CloneableEditorSupport;
import org.openide.util.ImageUtilities;
import org.openide.util.WeakListeners;

/**
 * A Swing implementation of {@link INetBeansEditor} built on the NetBeans editor components.
 */
public class NetBeansEditorSwing implements INetBeansEditor, PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(NetBeansEditorSwing.class);
    private static final String READONLY_ATTRIBUTE_STATUSBAR_CELL = "lisa-readonly-attribute-statusbar-cell"; //$NON-NLS-1$

    private static final String READ_ONLY_IMAGE_FILE = "com/obvelor/util/netbeans/resources/read-only.png"; //$NON-NLS-1$
    private static final String WRITABLE_IMAGE_FILE = "com/obvelor/util/netbeans/resources/writable.png"; //$NON-NLS-1$

    private static ImageIcon readOnlyIcon;
    private static ImageIcon writableIcon;

    static {
        // Runs once when the class is loaded, so it precedes every constructor and every editor
        // kit lookup in this class.
        InitializeNetBeans.initialize();
        try {
            // A failed load is only logged. The icon then stays null, and the status bar cell
            // shows its tooltip with no image.
            readOnlyIcon = new ImageIcon(ImageUtilities.loadImage(READ_ONLY_IMAGE_FILE));
        } catch (Exception e) {
            logger.error("Couldn't load image: " + READ_ONLY_IMAGE_FILE); //$NON-NLS-1$
        }
        try {
            writableIcon = new ImageIcon(ImageUtilities.loadImage(WRITABLE_IMAGE_FILE));
        } catch (Exception e) {
            logger.error("Couldn't load image: " + WRITABLE_IMAGE_FILE); //$NON-NLS-1$
        }
    }

    private NetBeansEditorPanel editorPanel;
    /**
     * Each instance gets its own in-memory file system, so backing files are never shared between
     * editors.
     */
    private final FileSystem memoryFileSystem = FileUtil.createMemoryFileSystem();
    private EditorType editorType;

    private FileObject fileObject;
    private TestExecEditorPane editorPane;
    private List<JMenuItem> customMenuItems = new ArrayList<JMenuItem>();

    private boolean forceReadOnlyFormat = false;

    /**
     * Constructor.
     * 
     * @param editorPanel Panel containing the editor. Should not be null.
     * @param editorType Explicit editor type. Should not be null.
     */
    public NetBeansEditorSwing(NetBeansEditorPanel editorPanel, EditorType editorType) {
        this.editorPanel = editorPanel;
        this.editorType = editorType;

        // Create GUI
        editorPanel.setLayout(new BorderLayout());
        // The layout is set first because addComponents places components with BorderLayout
        // constraints. The pane must also exist with its kit before a document is set on it.
        createEditorPane();
        openDocument();
    }

    private static String createRandomFileName() throws IOException {
        // VMID values are unique across virtual machines, so createData is not handed a name that
        // already exists in this file system.
        VMID vmid = new VMID();
        return "lisa-netbeans-" + vmid.toString(); //$NON-NLS-1$
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "IS", justification = "editorPane is created once during construction and does not require synchronization.") //$NON-NLS-1$ //$NON-NLS-2$
    // Design choice--We don't care about synchronized access to editorPane.
    private void createEditorPane() {
        editorPane = new TestExecEditorPane();
        // The kit is chosen from the MIME path, which decides the highlighting and the actions
        // available in the pane.
        EditorKit editorKit = CloneableEditorSupport.getEditorKit(editorType.getMimePath().getPath());
        editorPane.setEditorKit(editorKit);
    }

    private synchronized void openDocument() {
        try {
            // The file must exist before DataObject.find. Its extension selects the data object
            // type, and so the editor support cast below.
            createDummyFileObject();
            DataObject dataObject = DataObject.find(fileObject);
            CloneableEditorSupport cloneableEditorSupport =
                    (CloneableEditorSupport) dataObject.getCookie(EditorCookie.class);
            BaseDocument baseDocument = (BaseDocument) cloneableEditorSupport.openDocument();
            editorPane.setDocument(baseDocument);
            addComponents(editorPanel);

            // initialize the undo manager for the document
            // this stores the undo manager that NetBeans has already installed on the document
            addBackUndoManager(baseDocument);
        } catch (Exception e) {
            // Any failure is logged and rethrown unchecked, including a cookie of another type.
            // The constructor then fails instead of leaving an editor with no document.
            logger.error("An unexpected exception occurred.", e); //$NON-NLS-1$
            throw new RuntimeException("An unexpected exception occurred.", e); //$NON-NLS-1$
        }
        // Runs only after the document and components are in place, since the status bar comes
        // from the pane's editor UI.
        updateAll();
    }

    /**
     * Adds the components of the Swing edit pane to a given container.
     * 
     * @param container The container in which the components should be added.
     */
    public void addComponents(Container container) {
        EditorUI editorUI = Utilities.getEditorUI(editorPane);
        JComponent extComponent = editorUI.getExtComponent();
        extComponent.setPreferredSize(new Dimension(13, 150));
        container.add(extComponent, BorderLayout.CENTER);
        container.add(editorUI.getToolBarComponent(), BorderLayout.NORTH);

        // We listen so that we can make sure our custom menu items are added to the popup
        editorUI.addPropertyChangeListener(WeakListeners.propertyChange(this, this));
    }

    /**
     * Add the NetBeans framework UndoManager back onto the document so we can easily interface with it.
     * 
     * @param baseDocument the Document in question.
     */
    public static void addBackUndoManager(BaseDocument baseDocument) {
        // Only a single listener that is an UndoManager is accepted. With none, several or another
        // type, the property is left unset and an error is logged. setText reads this property
        // back and relies on it.
        UndoableEditListener[] undoableEditListeners = baseDocument.getUndoableEditListeners();

        if (undoableEditListeners.length == 1) {
            UndoableEditListener undoableEditListener = undoableEditListeners[0];
            if (undoableEditListener instanceof UndoManager) {
                baseDocument.putProperty("undo-manager", undoableEditListener); //$NON-NLS-1$
                return;
            }
        }

        logger.error("Unable to locate NetBeans framework UndoManager."); //$NON-NLS-1$
    }

    /**
     * Creates the in-memory file object backing the editor document.
     * 
     * @throws IOException If the file cannot be created.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "IS", justification = "Private method called only from synchronized method(s).") //$NON-NLS-1$ //$NON-NLS-2$
    // Private method called only from synchronized method(s)
    private void createDummyFileObject() throws IOException {
        fileObject = memoryFileSystem.getRoot().createData(createRandomFileName(), editorType.getFileExtension());
    }

    private void updateAll() {
        updateStatusBar();
        updateActions();
    }

    private void updateStatusBar() {
        EditorUI editorUI = Utilities.getEditorUI(editorPane);
        StatusBar statusBar = editorUI.getStatusBar();

        // Looked up by name first, so repeated updates reuse one cell instead of adding a new cell
        // each time.
        JLabel documentAttributesLabel = statusBar.getCellByName(READONLY_ATTRIBUTE_STATUSBAR_CELL);
        if (documentAttributesLabel == null) {
            // The cell is sized to fit the sample text "MM".
            documentAttributesLabel = statusBar.addCell(READONLY_ATTRIBUTE_STATUSBAR_CELL, new String[] { "MM" }); //$NON-NLS-1$
        }

        // Icon and tooltip follow the pane's editable flag, so every change to that flag is
        // followed by updateAll.
        documentAttributesLabel.setIcon(editorPane.isEditable() ? writableIcon : readOnlyIcon);
        documentAttributesLabel.setToolTipText(editorPane.isEditable() ? "Writable" : "Read-Only"); //$NON-NLS-1$//$NON-NLS-2$
    }

    private void updateActions() {

    }

    private void setDataObjectUnmodifiedToAvoidMemoryLeaks() {
        try {
            DataObject dataObject = DataObject.find(fileObject);
            // this call ensures that editor content won't hang around in memory
            dataObject.setModified(false);
        } catch (DataObjectNotFoundException e) {
            logger.error("Couldn't set data object as unmodified.", e); //$NON-NLS-1$
        }
    }

    private void clearReadOnlyFormattedStatus(BaseDocument baseDocument) {
        // Both the per-document editor support flag and the formatter's document flag are reset,
        // so the toolbar and popup states stay in step.
        FormatReadOnlyTextEditorSupport.getEditorSupport(editorPane).setTextFormatted(false);
        ReadOnlyTextFormatter.setDocumentFormatted(baseDocument, false);
    }

    private void forceReadOnlyFormattedStatus(BaseDocument baseDocument) {
        ReadOnlyTextFormatter.doFormatText(editorPane);
        FormatReadOnlyTextEditorSupport.getEditorSupport(editorPane).setTextFormatted(true);
    }

    /**
     * {@inheritDoc} from {@link PropertyChangeListener}
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // The editor UI builds popup menus itself. This hook lets the panel add its items to each
        // new popup.
        if ("popupMenu".equals(propertyChangeEvent.getPropertyName())) { //$NON-NLS-1$
            Object newValue = propertyChangeEvent.getNewValue();
            if (newValue instanceof JPopupMenu) {
                editorPanel.customizePopupMenu((JPopupMenu) newValue);
            }
        }
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized String getText() {
        return editorPane.getText();
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized void setText(String text) {
        setText(text, true);
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized void setText(final String text, boolean discardAllEdits) {
        final BaseDocument baseDocument = (BaseDocument) editorPane.getDocument();
        // This is the UndoManager stored by addBackUndoManager. When discardAllEdits is false it
        // stays attached, so the replacement can be undone.
        UndoManager undoManager = (UndoManager) baseDocument.getProperty("undo-manager"); //$NON-NLS-1$
        if (discardAllEdits) {
            undoManager.discardAllEdits();
            // we don't want to undo this edit by accident
            // so we remove the undo manager from the listeners for the time being
            baseDocument.removeUndoableEditListener(undoManager);
        }

        // The wait cursor is shown only for the replacement, and the original cursor is restored
        // right after it.
        Cursor originalCursor = editorPane.getCursor();

        editorPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Removal and insertion run as one atomic change, so listeners never see the document
        // empty between them.
        baseDocument.runAtomicAsUser(new Runnable() {
            public void run() {
                try {
                    // remove the old stuff
                    baseDocument.remove(0, baseDocument.getLength());

                    // Null text yields an empty document.
                    String safeText = (text == null) ? "" : text;

                    // insert the new
                    baseDocument.insertString(0, safeText, null);

                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        });

        editorPane.setCursor(originalCursor);

        // if we've disabled our undo manager
        // let's put it back
        if (discardAllEdits) {
            // Re-attached only after the replacement, so user edits from here on are undoable
            // again while the replaced text is not.
            baseDocument.addUndoableEditListener(undoManager);
        }

        // when updating text externally, we want to clear the read-only
        // formatted status to avoid any confusion
        clearReadOnlyFormattedStatus(baseDocument);

        // Applied after the reset above, so forced formatting always acts on the newly set text.
        if (forceReadOnlyFormat) {
            forceReadOnlyFormattedStatus(baseDocument);
        }

        // Runs last, so the data object is unmodified after every text replacement.
        setDataObjectUnmodifiedToAvoidMemoryLeaks();
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized void setCaretPosition(int position) {
        editorPane.setCaretPosition(position);
        updateAll();
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized int getCaretPosition() {
        return editorPane.getCaretPosition();
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized void setEditable(boolean editable) {
        editorPane.setEditable(editable);
        updateAll();
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized boolean isEditable() {
        return editorPane.isEditable();
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public boolean isForceReadOnlyFormat() {
        return forceReadOnlyFormat;
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public void setForceReadOnlyFormat(boolean forceReadOnlyFormat) {
        // Not synchronized and read only by setText, so a change takes effect at the next setText
        // call.
        this.forceReadOnlyFormat = forceReadOnlyFormat;
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public synchronized Document getDocument() {
        return editorPane.getDocument();
    }

    public EditorType getEditorType() {
        return editorType;
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public JEditorPane getEditorPane() {
        return editorPane;
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public List<JMenuItem> getCustomMenuItems() {
        // The live list is returned, so changes by callers show directly here.
        return customMenuItems;
    }

    /**
     * {@inheritDoc} from {@link INetBeansEditor}
     */
    public void setCustomMenuItems(List<JMenuItem> customMenuItems) {
        this.customMenuItems = customMenuItems;
    }

    public ModelExecStateParser getStateParser() {
        return editorPane.getStateParser();
    }

    public void setStateParser(ModelExecStateParser stateParser) {
        editorPane.setStateParser(stateParser);
    }
}
