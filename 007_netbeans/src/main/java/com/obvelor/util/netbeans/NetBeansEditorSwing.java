package com.obvelor.util.netbeans;

import com.obvelor.lisa.annotations.NonNls;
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
 * This NetBeans based editor panel can be plugged into an existing
 * swing application.
 * 
 * The goal here is to support syntax highlighting, undo/redo, and
 * read only flag in an easy Swing friendly format, backed by a dummy
 * file in an in-memory file system.
 */
public class NetBeansEditorSwing implements INetBeansEditor, PropertyChangeListener {

   private static final Logger logger = Logger.getLogger(NetBeansEditorSwing.class);

   @NonNls private static final String READONLY_ATTRIBUTE_STATUSBAR_CELL = "lisa-readonly-attribute-statusbar-cell";
   private static final String READ_ONLY_IMAGE_FILE = "com/obvelor/util/netbeans/resources/read-only.png";
   private static final String WRITABLE_IMAGE_FILE = "com/obvelor/util/netbeans/resources/writable.png";
   private static ImageIcon READ_ONLY_ICON;
   private static ImageIcon WRITABLE_ICON;

   static {
      // NetBeans has to be initialized before any editor kit or file system is used; this block
      // runs once, before the first instance is built.
      InitializeNetBeans.initialize();

      try {
         // A failed load is only logged. The icon stays null and the status bar cell then shows no
         // icon.
         READ_ONLY_ICON = new ImageIcon(ImageUtilities.loadImage(READ_ONLY_IMAGE_FILE));
      } catch (Exception e) {
         logger.error("Couldn't load image: " + READ_ONLY_IMAGE_FILE);
      }

      try {
         WRITABLE_ICON = new ImageIcon(ImageUtilities.loadImage(WRITABLE_IMAGE_FILE));
      } catch (Exception e) {
         logger.error("Couldn't load image: " + WRITABLE_IMAGE_FILE);
      }
   }

   /** The parent of this editor panel. */
   private NetBeansEditorPanel editorPanel;

   /** The backing file system this editor will put dummy files in as it wraps the Editors mechanics. */
   private final FileSystem memoryFileSystem = FileUtil.createMemoryFileSystem();

   /** The type of editor. */
   private EditorType editorType;

   /** A dummy file object we create so we can use the NetBeans framework for syntax highlighting. */
   private FileObject fileObject;

   /** Our editor pane. */
   private TestExecEditorPane editorPane;

   /** The list of custom menu items. */
   private List<JMenuItem> customMenuItems = new ArrayList<>();

   /** Always format the text in a read only format when displayed? */
   private boolean forceReadOnlyFormat = false;

   /**
    * Create a random file name for use as a dummy name.
    * @return The random file name.
    */
   private static String createRandomFileName() throws IOException {
      // VMID strings are unique per creation, so each dummy file gets a fresh name.
      VMID vmid = new VMID();
      return "lisa-netbeans-"+vmid.toString()+"";
   }

   /**
    * Create an instance.
    * @param editorPanel The swing panel these components will be displayed upon.
    * @param editorType The type of editor.
    */
   public NetBeansEditorSwing(NetBeansEditorPanel editorPanel, EditorType editorType) {
      this.editorPanel = editorPanel;
      this.editorType = editorType;

      // The layout must be set before openDocument adds the editor components to the CENTER and
      // NORTH regions.
      editorPanel.setLayout(new BorderLayout());

      // Order matters: the pane and its editor kit must exist before openDocument gives it a
      // document and asks for its EditorUI.
      createEditorPane();
      openDocument();
   }

   /**
    * Initialize the editor pane.
    */
   @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="IS",
         justification="editorPane is created once during construction and does not require synchronization.")
   private void createEditorPane() {

      editorPane = new TestExecEditorPane();

      // The kit is looked up by MIME path, e.g. "text/xml" for XML, and this decides the syntax
      // highlighting.
      EditorKit editorKit = CloneableEditorSupport.getEditorKit(editorType.getMimePath().getPath());

      editorPane.setEditorKit(editorKit);

   }

   /**
    * Open a document object to work with.
    */
   private synchronized void openDocument()  {
      try {
         createDummyFileObject();
         // The data object is found from the dummy file's extension. A cast or open failure
         // becomes a RuntimeException, so construction fails.
         DataObject dataObject = DataObject.find(fileObject);
         CloneableEditorSupport cloneableEditorSupport =
            (CloneableEditorSupport) dataObject.getCookie(EditorCookie.class);
         BaseDocument baseDocument = (BaseDocument) cloneableEditorSupport.openDocument();
         editorPane.setDocument(baseDocument);
         addComponents(editorPanel);
         // This must run after the document is opened, because setText reads the "undo-manager"
         // property that it stores.
         addBackUndoManager(baseDocument);
      } catch (Exception e) {
         logger.error("An unexpected exception occurred.", e);
         throw new RuntimeException(ModuleNBEditor.resources.get("autogen.util.netbeans.NetBeansEditorSwing.str.2"), e);
      }

      updateAll();
   }

   @Override
   public void addComponents(Container container) {
      EditorUI editorUI = Utilities.getEditorUI(editorPane);
      JComponent component = editorUI.getExtComponent();
      component.setPreferredSize(new Dimension(13, 150));
      container.add(component, java.awt.BorderLayout.CENTER);

      container.add(editorUI.getToolBarComponent(), java.awt.BorderLayout.NORTH);

      // A weak listener, so the EditorUI does not keep this editor reachable. It receives popup
      // menu changes.
      editorUI.addPropertyChangeListener(WeakListeners.propertyChange(this, this));
   }

   /**
    * Stores the document's single UndoManager listener under the "undo-manager"
    * property so it can be used in a Swing friendly way.
    * @param baseDocument The document to look up the UndoManager on.
    */
   public static void addBackUndoManager(BaseDocument baseDocument) {
      UndoableEditListener[] undoableEditListeners = baseDocument.getUndoableEditListeners();

      // Only a single listener that is an UndoManager is accepted. Otherwise the property stays
      // unset, and setText relies on it.
      if (undoableEditListeners.length == 1) {
         UndoableEditListener undoableEditListener = undoableEditListeners[0];
         if (undoableEditListener instanceof UndoManager) {
            baseDocument.putProperty("undo-manager", undoableEditListener);
            return;
         }
      }

      logger.error("Unable to locate NetBeans framework UndoManager.");
   }

   @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="IS", justification="Private method called only from synchronized method(s).")
   private void createDummyFileObject() throws IOException {
      // For example, this gives "lisa-netbeans-<vmid>.xml" for the XML type.
      fileObject = memoryFileSystem.getRoot().createData(createRandomFileName(), editorType.getFileExtension());
   }

   /**
    * Refresh the status bar and the actions after a state change.
    */
   private void updateAll() {
      updateStatusBar();
      updateActions();
   }

   /**
    * Update the read only/writable icon and tooltip in the editor status bar.
    */
   private void updateStatusBar() {
      EditorUI editorUI = Utilities.getEditorUI(editorPane);
      StatusBar statusBar = editorUI.getStatusBar();
      JLabel documentAttributesLabel = statusBar.getCellByName(READONLY_ATTRIBUTE_STATUSBAR_CELL);
      if (documentAttributesLabel == null) {
         // The cell is added on the first update and reused afterwards. The "MM" sample string
         // sets its width.
         documentAttributesLabel = statusBar.addCell(READONLY_ATTRIBUTE_STATUSBAR_CELL, new String[] { "MM" });
      }
      documentAttributesLabel.setIcon(editorPane.isEditable() ? WRITABLE_ICON : READ_ONLY_ICON);
      documentAttributesLabel.setToolTipText(editorPane.isEditable()
         ? ModuleNBEditor.resources.get("autogen.util.netbeans.NetBeansEditorSwing.str.4")
         : ModuleNBEditor.resources.get("autogen.util.netbeans.NetBeansEditorSwing.str.5"));
   }

   private void updateActions() {
   }

   /**
    * Mark the backing data object as unmodified.
    */
   private void setDataObjectUnmodifiedToAvoidMemoryLeaks() {
      try {
         DataObject dataObject = DataObject.find(fileObject);
         // Clearing the modified flag after each text change keeps the data object from being
         // treated as having unsaved changes.
         dataObject.setModified(false);
      } catch (DataObjectNotFoundException e) {
         logger.error("Couldn't set data object as unmodified.", e);
      }
   }

   /**
    * Mark the editor and document as not displayed in a read only format.
    * @param baseDocument The document to mark as not displayed in a read only format.
    */
   private void clearReadOnlyFormattedStatus(BaseDocument baseDocument) {
      // The formatted flags are cleared first, so text that is not reformatted is never marked as
      // formatted.
      FormatReadOnlyTextEditorSupport.getEditorSupport(editorPane).setTextFormatted(false);
      ReadOnlyTextFormatter.setDocumentFormatted(baseDocument, false);
   }

   /**
    * Format the text in a read only format and mark the editor as formatted.
    * @param baseDocument The document being formatted.
    */
   private void forceReadOnlyFormattedStatus(BaseDocument baseDocument) {
      ReadOnlyTextFormatter.doFormatText(editorPane);
      FormatReadOnlyTextEditorSupport.getEditorSupport(editorPane).setTextFormatted(true);
   }

   /**
    * Gets fired when Editor status changes.  Customizes the popup menu when it is set.
    */
   @Override
   public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      // EditorUI reports a new popup menu through this property, and the panel adds its own items
      // to it.
      if ("popupMenu".equals(propertyChangeEvent.getPropertyName())) {
         Object newValue = propertyChangeEvent.getNewValue();
         if (newValue instanceof JPopupMenu) {
            editorPanel.customizePopupMenu((JPopupMenu) newValue);
         }
      }
   }

   @Override
   public synchronized String getText() {
      return editorPane.getText();
   }

   @Override
   public synchronized void setText(String text) {
      // The one-argument form always discards the undo history.
      setText(text, true);
   }

   @Override
   public synchronized void setText(String text, boolean discardAllEdits) {
      BaseDocument baseDocument = (BaseDocument) editorPane.getDocument();

      UndoManager undoManager = (UndoManager) baseDocument.getProperty("undo-manager");
      // Detaching the UndoManager during the replacement keeps the remove and insert out of the
      // history; it is attached again afterwards. With false, the replacement is recorded and can
      // be undone.
      if (discardAllEdits) {
         undoManager.discardAllEdits();
         baseDocument.removeUndoableEditListener(undoManager);
      }

      Cursor originalCursor = editorPane.getCursor();
      editorPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The remove and insert run as one atomic change to the document.
      baseDocument.runAtomicAsUser(new Runnable() {
         @Override
         public void run() {
            try {
               baseDocument.remove(0, baseDocument.getLength());

               // Null is inserted as an empty document.
               String localText = text == null ? "" : text;
               baseDocument.insertString(0, localText, null);
            } catch (BadLocationException e) {
               e.printStackTrace();
            }
         }
      });

      editorPane.setCursor(originalCursor);

      if (discardAllEdits) {
         baseDocument.addUndoableEditListener(undoManager);
      }

      clearReadOnlyFormattedStatus(baseDocument);

      // Formatting must follow the insert, since it works on the text now in the pane.
      if (forceReadOnlyFormat) {
         forceReadOnlyFormattedStatus(baseDocument);
      }

      setDataObjectUnmodifiedToAvoidMemoryLeaks();
   }

   @Override
   public synchronized void setCaretPosition(int position) {
      editorPane.setCaretPosition(position);
      // Refreshes the read-only icon and tooltip after the change.
      updateAll();
   }

   @Override
   public synchronized int getCaretPosition() {
      return editorPane.getCaretPosition();
   }

   @Override
   public synchronized void setEditable(boolean editable) {
      editorPane.setEditable(editable);
      updateAll();
   }

   @Override
   public synchronized boolean isEditable() {
      return editorPane.isEditable();
   }

   @Override
   public boolean isForceReadOnlyFormat() {
      return forceReadOnlyFormat;
   }

   @Override
   public void setForceReadOnlyFormat(boolean forceReadOnlyFormat) {
      // This is read only by setText, so it takes effect on the next text change, not on the text
      // already shown.
      this.forceReadOnlyFormat = forceReadOnlyFormat;
   }

   @Override
   public synchronized Document getDocument() {
      return editorPane.getDocument();
   }

   @Override
   public EditorType getEditorType() {
      return editorType;
   }

   /**
    * @return The <code>JEditorPane</code> associated with this editor.
    */
   @Override
   public JEditorPane getEditorPane() {
      return editorPane;
   }

   /**
    * @return The custom menu items.
    */
   @Override
   public List<JMenuItem> getCustomMenuItems() {
      return customMenuItems;
   }

   /**
    * @param customMenuItems The menu items to set.
    */
   @Override
   public void setCustomMenuItems(List<JMenuItem> customMenuItems) {
      this.customMenuItems = customMenuItems;
   }

   /**
    * @return The {@link ModelExecStateParser}.
    */
   @Override
   public ModelExecStateParser getStateParser() {
      return editorPane.getStateParser();
   }

   /**
    * @param stateParser The {@link ModelExecStateParser}.
    */
   @Override
   public void setStateParser(ModelExecStateParser stateParser) {
      editorPane.setStateParser(stateParser);
   }

}
