package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.Dependencies;
import com.obvelor.util.SimpleFileFilter;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.cpdlg.ClasspathDlg;
import com.obvelor.util.cpdlg.ClasspathFilter;
import com.obvelor.util.cpdlg.scan.ClassReference;
import com.obvelor.util.env.EnvProperties;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.PrefillComboPanel;
import com.obvelor.util.swing.UserMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class that opens browser dialogs for filesystem, filesystem directory, classpath, or URL locations to fill the contents of an edit
 * box with a location.  The edit box should respond to getText() or setText(String) with the stream location.
 * <p>
 * This class can be used through calls to the static browse*** methods, or a single BrowseForStreamButton instance can be created with a
 * component representing the edit box.
 *
 */
public class BrowseForStreamButton {

    public static String DEFAULT_USE_NATIVE_FILE_DIALOG = "false";

    protected static Log cat = LogFactory.getLog(BrowseForStreamButton.class.getName());

    public static final String DIRECTORY_TYPE          = ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.0");

    private JComboBox        browseCombo;
    private JButton          browseButton;
    private String           lastPath;
    private SimpleFileFilter fileFilter;
    private boolean          open;
    private Component        editBox;
    private static SimpleFileFilter defFileFilter;
    private boolean returnURL = false;

    private boolean doClasspath = true;
    private boolean doURL = true;

    private static final String LISA_UI_USE_NATIVE_FILE_DIALOG = "lisa.ui.useNativeFileDialog";

    BrowseComboCellRenderer cellRenderer;

    public void setReturnURL(boolean b) {
        returnURL = b;
    }

    /**
     * Replaces the combo's model with one of four lists chosen by both flags. This also drops any
     * directory entry the constructor inserted.
     */
    public void setDoClasspath(boolean cp) {
        doClasspath = cp;
        String[] list;
        if (!cp && !doURL) {
            list = StreamHelp.TYPE_LIST_BF;
        } else if (!cp && doURL) {
            list = StreamHelp.TYPE_LIST_BFC;
        } else if (cp && !doURL) {
            list = StreamHelp.TYPE_LIST_BFU;
        } else {
            list = StreamHelp.TYPE_LIST;
        }
        browseCombo.setModel(new DefaultComboBoxModel<>(list));
    }

    public void setDoURL(boolean d) {
        doURL = d;
        String[] list;
        if (!doClasspath && !d) {
            list = StreamHelp.TYPE_LIST_BF;
        } else if (!doClasspath && d) {
            list = StreamHelp.TYPE_LIST_BFC;
        } else if (doClasspath && !d) {
            list = StreamHelp.TYPE_LIST_BFU;
        } else {
            list = StreamHelp.TYPE_LIST;
        }

        browseCombo.setModel(new DefaultComboBoxModel<>(list));
    }

    public static String doBrowserDialog(int type, boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo) {
        return doBrowserDialog(type, open, title, cur, fileFilter, closeTo, null);
    }

    /**
     * A single method to do any of the browser types supported.  Allows up the defaultSaveFileName argument which is useful if the user
     * expects filesystem save. Types 0 and 1 browse the filesystem, 2 the classpath and 3 a URL.
     *
     */
    public static String doBrowserDialog(int type, boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo,
            String defaultSaveFileName) {
        // Only type 1 may be used in save mode. Type 0 also browses the filesystem, but with open
        // false it is refused here like types 2 and 3.
        if (!open && type != 1) {
            cat.error("We don't support save browsing for classpath or URL.");
            return null;
        }

        // Types 0 and 1 both open the filesystem browser. Any value outside 0 to 3 returns null
        // without showing a dialog.
        switch (type) {
            case 0:
            case 1:
                return browseFilesystem(open, title, cur, fileFilter, closeTo, defaultSaveFileName);
            case 2:
                return browseClasspath(title, cur, closeTo);
            case 3:
                return browseForURL(title, cur, closeTo);
            default:
                return null;
        }
    }

    public static String browseFilesystem(boolean open, String title, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName) {
        return browseFilesystem(open, title, null, fileFilter, closeTo, defaultSaveFileName);
    }

    public static String browseFilesystem(boolean open, String title, SimpleFileFilter fileFilter, Component closeTo) {
        return browseFilesystem(open, title, null, fileFilter, closeTo, null);
    }

    public static String browseFilesystem(boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo) {
        return browseFilesystem(open, title, cur, fileFilter, closeTo, null);
    }

    public static String browseFilesystem(boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName) {
        return browseFilesystem(open, title, cur, fileFilter, closeTo, defaultSaveFileName, false);
    }

    /**
     * Browse the filesystem for a file, returning the path or URL string.
     *
     */
    public static String browseFilesystem(boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName,
            boolean doUrl) {
        String[] files = browseFilesystem(open, title, cur, fileFilter, closeTo, defaultSaveFileName, doUrl, false);
        if (files != null && files.length > 0) {
            return files[0];
        } else {
            return null;
        }
    }

    /**
     * Browse the filesystem for one or more files, returning array of file/URI/URL string(s).
     *
     */
    public static String[] browseFilesystem(boolean open, String title, String cur, SimpleFileFilter fileFilter, Component closeTo, String defaultSaveFileName,
            boolean doUrl, boolean multiMode) {
        File[] shownFiles = null;
        // A null filter falls back to the shared default filter, so the filter is never null from
        // here on.
        if (fileFilter == null) {
            fileFilter = getXMLFileFilter();
        }
        assert fileFilter != null;

        // Get the last path if it's not specified, then check the preferred
        // directory in session state.

        if (StrUtil.isEmpty(cur)) {
            // first try to get the last path we went to...
            cur = getLastPath(1);
            // When no start location is given, the last filesystem directory is used unless a
            // preferred directory holds it. With last "/work/proj/data", preferred "/work" keeps
            // the last path, but preferred "/other" replaces it.
            if (Dependencies.getSessionStateObj() != null && Dependencies.getPreferredDirKey() != null) {
                String prefDir = (String) Dependencies.getSessionStateObj().getObjectFromState(Dependencies.getPreferredDirKey());
                if (prefDir != null) {
                    // If preferred directory is a parent of the last path
                    // then keep the precision, else use gross preferred.
                    if (cur == null || !cur.startsWith(prefDir))
                        cur = prefDir;
                }
            }
        }

        if (StrUtil.isEmpty(title)) {
            title = open ? ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.1") : ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.2");
        }

        // Use the native file dialog if enabled by property.
        if (Boolean.valueOf(EnvProperties.getProperty(LISA_UI_USE_NATIVE_FILE_DIALOG, DEFAULT_USE_NATIVE_FILE_DIALOG))) {

            // The native dialog is used only when the property reads "true", in any letter case.
            // The default comes from the public, non-final DEFAULT_USE_NATIVE_FILE_DIALOG and is
            // read again on every call. An owner that is not a Frame is cast to Dialog, because
            // FileDialog only takes one of these two types.
            Window window = SwingUtilities.getWindowAncestor(closeTo);
            FileDialog chooser = null;
            if (window instanceof Frame) {
                chooser = new FileDialog((Frame) window);
            } else {
                chooser = new FileDialog((Dialog) window);
            }
            chooser.setDirectory(cur);
            // A filter is attached only when it has a description, in both the native and the
            // Swing branch.
            if (fileFilter.getDescription() != null) {
                chooser.setFilenameFilter(buildFilter(fileFilter));
            }
            chooser.setLocationRelativeTo(closeTo);
            chooser.setModal(true);
            chooser.setResizable(true);
            chooser.setMode(open ? FileDialog.LOAD : FileDialog.SAVE);
            // Multiple selection is offered only when opening.
            chooser.setMultipleMode(open && multiMode);
            if (!open && defaultSaveFileName != null) {
                chooser.setFile(defaultSaveFileName);
            }
            chooser.setTitle(title);
            chooser.setVisible(true);

            if (open && multiMode) {
                shownFiles = chooser.getFiles();
            } else {
                String s = chooser.getFile();
                String d = chooser.getDirectory();

                // A null file or directory means the native dialog was cancelled.
                if (s == null || d == null) {
                    return null;
                }
                shownFiles = new File[] { new File(d, s) };
            }

        } else {

            JFileChooser chooser = new JFileChooser(cur);

            if (null != defaultSaveFileName) {
                chooser.setSelectedFile(new File(defaultSaveFileName));
            }

            chooser.setDialogTitle(title);
            if (open) {
                chooser.setApproveButtonText(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.1"));
            } else {
                chooser.setApproveButtonText(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.2"));
            }
            if (fileFilter.getDescription() != null) {
                chooser.addChoosableFileFilter(fileFilter);
            }
            chooser.setMultiSelectionEnabled(open && multiMode);

            final int option;
            if (open) {
                option = chooser.showOpenDialog(closeTo);
            } else {
                option = chooser.showSaveDialog(closeTo);
            }
            // Cancel, close or error from the Swing chooser all return null.
            if (option != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            if (open && multiMode) {
                shownFiles = chooser.getSelectedFiles();
            } else {
                shownFiles = new File[] { chooser.getSelectedFile() };
            }
        }

        // now...shownFiles contains files found in the selector.
        try {
            String newF = null;

            List<String> results = new LinkedList<>();

            // If any selected file fails a check, the whole call returns null and the files
            // already accepted are dropped. The last path is updated per file, so the last file in
            // the selection decides the stored directory.
            for (File shownFile : shownFiles) {
                newF = shownFile.getCanonicalPath();
                if (cat.isDebugEnabled()) {
                    cat.debug("Lastpath is " + getLastPath(1));
                }
                if (StrUtil.isEmpty(newF)) {
                    return null;
                }
                // save the file extension
                String saveExtn = fileFilter.getPrimaryExtension();

                // In save mode the filter's primary extension is added when it is missing. With
                // primary extension "xml", "report" becomes "report.xml", while "report.xml" is
                // left as it is.
                if (!open && !StrUtil.isEmpty(saveExtn)) {
                    saveExtn = "." + saveExtn;
                    if (!newF.endsWith(saveExtn)) {
                        newF += saveExtn;
                    }
                }

                boolean exists = StreamHelp.checkFileStreamExists(newF);

                // if it's open and it does not exist...
                if (open && !exists) {
                    // want to just try the relative version of the new file...
                    String checkThis = newF;
                    // In open mode a missing file gets a second try, resolved against the last
                    // filesystem directory. If that also fails, the user is told and nothing is
                    // returned.
                    if (!(new File(newF).isAbsolute()) && getLastPath(1) != null) {
                        checkThis = getLastPath(1) + "/" + newF;
                    }

                    exists = StreamHelp.checkFileStreamExists(checkThis);

                    // the user typed it in, so if it does not exist, we give
                    // this warning.
                    if (!exists) {
                        JOptionPane.showMessageDialog(closeTo, ModuleITKOUtils.resources.get("odd.notexist.error.arg1", new String[] { newF }), title, JOptionPane.ERROR_MESSAGE);
                        return null;
                    }

                    newF = checkThis;
                }

                // if it's in save mode and it exists.
                else if (!open && exists) {
                    // Any answer other than Yes, including closing the dialog, cancels the whole
                    // call.
                    int resp = JOptionPane.showConfirmDialog(closeTo, ModuleITKOUtils.resources.get("odd.overwrite.ask"), title, JOptionPane.YES_NO_OPTION);

                    // user voted no, want to go back...
                    if (resp != JOptionPane.YES_OPTION) {
                        return null;
                    }
                }

                if (!open && !exists) {
                    if (!(new File(newF).isAbsolute()) && getLastPath(1) != null) {
                        newF = getLastPath(1) + "/" + newF;
                    }
                }

                // all we get is the selected file. If we want a different file, we have to allow
                // them to edit the edit box and re-browse from there.
                results.add(newF);
                // setLastPath stores the parent directory of the file, not the file itself.
                setLastPath(1, newF);
            }

            // Each path becomes a file: URL string. A path that cannot be converted is logged and
            // dropped, so the result can be shorter than the selection.
            if (doUrl) {
                List<URI> ul = results.stream().map(File::new).map(File::toURI).collect(Collectors.toList());
                List<String> converted = new LinkedList<>();
                for (URI uri : ul) {
                    try {
                        URL url = uri.toURL();
                        converted.add(url.toString());
                    } catch (MalformedURLException e) {
                        cat.error("Unable to convert URI to URL: " + uri, e);
                    }
                }
                results = converted;
            }

            return results.toArray(new String[results.size()]);

        } catch (IOException ioe) {
            cat.error("Could not read file name.", ioe);
            return null;
        }
    }

    /**
     * Walks up the parents to the first Frame or Dialog. A null component yields the JOptionPane
     * root frame, which throws HeadlessException when there is no display.
     */
    public static Window getWindowForComponent(Component parentComponent) throws HeadlessException {
        if (parentComponent == null) {
            return JOptionPane.getRootFrame();
        }
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
            return (Window) parentComponent;
        }

        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Adapts the Swing filter to the directory-plus-name callback that AWT FileDialog uses.
     */
    public static FilenameFilter buildFilter(final SimpleFileFilter fileFilter) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return fileFilter.accept(new File(dir, name));
            }
        };
    }

    /**
     * The start entry defaults to the last classpath selection. The result is the class's
     * qualified name, and it is recorded as the new classpath last path.
     */
    public static String browseClasspath(String title, String cur, Component closeTo) {
        ClasspathDlg dlg = ClasspathDlg.makeClasspathDlg(closeTo, ClasspathFilter.getNoFilter());
        dlg.setTitle(title);
        if (StrUtil.isEmpty(cur)) {
            // try to see if we have a last path in the session state.
            cur = getLastPath(2);
        }

        if (!StrUtil.isEmpty(cur)) {
            dlg.getClasspathTree().setCurrentEntry(cur);
        }

        ClassReference classRef = dlg.getClassReferenceFromUser();
        if (classRef == null) {
            return null;
        }
        String s = classRef.getQualifiedName();
        setLastPath(2, s);
        return s;
    }

    /**
     * Open a popup for a URL to be entered into. No structured url browser right now, so a JOptionPane is used as the dialog widget.
     *
     */
    public static String browseForURL(String title, String cur, Component closeTo) {
        if (title == null) {
            title = ""; // we will support no title.
        }

        // Try to set a current path if one is not set.
        if (StrUtil.isEmpty(cur)) {

            // A stored URL is reused as the default only if it contains "://".
            String lp = getLastPath(3);
            if (!StrUtil.isEmpty(lp)) {

                // make sure it seems like it is a valid URL.
                if (lp.indexOf("://") > -1) {
                    cur = lp;
                }
            }
        }

        String s = (String) JOptionPane.showInputDialog(closeTo, ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.6"), title, JOptionPane.QUESTION_MESSAGE,
                null, null, cur);

        // Null means the input dialog was cancelled. An empty entry is returned, but setLastPath
        // does not store it.
        if (s == null) {
            return null;
        }

        setLastPath(3, s);
        return s;
    }

    /**
     * Returns a file or directory chosen by the user.
     *
     */
    public static File browseForFileOrDirectory(String title, String cur, Component closeTo) {
        return browseForDir(title, cur, closeTo, JFileChooser.FILES_AND_DIRECTORIES);
    }

    public static File browseForDirectory(String title, String cur, Component closeTo) {
        return browseForDir(title, cur, closeTo, JFileChooser.DIRECTORIES_ONLY);
    }

    private static File browseForDir(String title, String cur, Component closeTo, int fileSelectionMode) {
        // Use the native file dialog if enabled by property.
        if (Boolean.valueOf(EnvProperties.getProperty(LISA_UI_USE_NATIVE_FILE_DIALOG, DEFAULT_USE_NATIVE_FILE_DIALOG))) {
            // This property is set only around the modal native dialog so that it picks
            // directories, and afterwards it is always reset to "false". In this branch
            // fileSelectionMode is ignored and cur is passed as the file, not the directory.
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            Window window = SwingUtilities.getWindowAncestor(closeTo);
            FileDialog chooser = null;
            if (window instanceof Frame) {
                chooser = new FileDialog((Frame) window);
            } else {
                chooser = new FileDialog((Dialog) window);
            }
            chooser.setLocationRelativeTo(closeTo);
            chooser.setModal(true);
            chooser.setResizable(true);
            chooser.setMode(FileDialog.LOAD);
            chooser.setFile(cur);
            chooser.setTitle(title);
            chooser.setVisible(true);
            System.setProperty("apple.awt.fileDialogForDirectories", "false");

            String s = chooser.getFile();
            String d = chooser.getDirectory();

            if (s == null || d == null) {
                return null;
            }
            return new File(d, s);
        }

        JFileChooser chooser = new JFileChooser();
        String curDir = cur;
        if (StrUtil.isEmpty(cur)) {
            // See if the preferred dir is in the session.
            if (Dependencies.getSessionStateObj() != null && Dependencies.getPreferredDirKey() != null) {
                // With no start location, the preferred session directory is used, and failing
                // that the working directory ".".
                curDir = (String) Dependencies.getSessionStateObj().getObjectFromState(Dependencies.getPreferredDirKey());
            }
            if (StrUtil.isEmpty(curDir))
                curDir = ".";
        }

        chooser.setCurrentDirectory(new File(curDir));
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(fileSelectionMode);
        int status = chooser.showOpenDialog(closeTo);
        if (status == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Create a browser using the default file filter.
     *
     */
    public BrowseForStreamButton(boolean open, Component editBox) {
        this(open, null, editBox);
    }

    /**
     * Create a button that lets the user select a filename.
     *
     */
    public BrowseForStreamButton(boolean open, SimpleFileFilter ff, Component editBox) {
        this(open, ff, editBox, false);
    }

    /**
     * Create a button that lets the user select a filename. If includeDirBrowser is true the popup will also contain a "Directory"
     * choice.
     *
     */
    public BrowseForStreamButton(boolean open, SimpleFileFilter ff, Component editBox, boolean includeDirBrowser) {
        this(open, ff, editBox, includeDirBrowser, StreamHelp.TYPE_LIST);
    }

    public BrowseForStreamButton(boolean open, SimpleFileFilter ff, Component editBox, boolean includeDirBrowser, String[] types) {
        fileFilter = ff;
        this.editBox = editBox;
        this.open = open;
        // Sizing measures only the entries in types. The directory entry is inserted after that,
        // at index 1, so the first entry stays the no-browser choice.
        browseCombo = new JComboBox<String>(types);
        setupCombo(browseCombo);
        if (includeDirBrowser) {
            browseCombo.insertItemAt(DIRECTORY_TYPE, 1);
        }

        browseCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only selections reach doPopup. Resetting the selection there to index 0 fires
                // another SELECTED event, which doPopup ignores for the first entry.
                if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() != null) {
                    doPopup((String) e.getItem());
                }
            }
        });
        browseButton = new JButton(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.7"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fileSystem();
            }
        });
        // The default filter replaces null here, before any listener can run a dialog.
        if (fileFilter == null) {
            fileFilter = getXMLFileFilter();
        }
    }

    /**
     * Returns the component for placement on an input panel.
     *
     */
    public Component getComponent() {
        // A plain button is returned only when classpath and URL are both off. The renderer is
        // applied here, so setIcons must be called before this method to take effect.
        if (!doURL && !doClasspath) {
            return browseButton;
        } else {
            if (cellRenderer != null) {
                if (browseCombo != null) {
                    browseCombo.setRenderer(cellRenderer);
                }
            }
            return browseCombo;
        }
    }

    /**
     * Set the file filter used if the filesystem location is desired.
     *
     */
    public void setFileFilter(SimpleFileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    public void setIcons(ImageIcon file, ImageIcon cpath, ImageIcon url) {
        cellRenderer = new BrowseComboCellRenderer(file, cpath, url);
    }

    public void setIcons(ImageIcon file, ImageIcon cpath, ImageIcon url, ImageIcon dir) {
        cellRenderer = new BrowseComboCellRenderer(file, cpath, url, dir);
    }

    /**
     * Handle the popup menu popping up to allow the selection of a browser
     *
     */
    private void doPopup(String item) {
        // the first element selects no browser
        if (item.equals(StreamHelp.TYPE_LIST[0]))
            return;
        // Items are matched by string against the full TYPE_LIST even when a shorter list is
        // shown. After any browse the combo returns to its first entry.
        if (item.equals(BrowseForStreamButton.DIRECTORY_TYPE)) {
            dir();
        } else if (item.equals(StreamHelp.TYPE_LIST[1])) {
            fileSystem();
        } else if (item.equals(StreamHelp.TYPE_LIST[2])) {
            classPath();
        } else if (item.equals(StreamHelp.TYPE_LIST[3])) {
            url();
        }
        browseCombo.setSelectedIndex(0);
    }

    public void dir() {
        // Empty text, or text naming a path that does not exist, falls back to this instance's
        // last selection.
        String cur = getEditBoxText();
        if (cur == null || cur.length() == 0) {
            cur = lastPath;
        } else {
            File f = new File(cur);
            if (!f.exists()) {
                cur = lastPath;
            }
        }

        File f = browseForDirectory("", cur, editBox);
        if (f == null) {
            return;
        }

        setEditBoxText(f.getAbsolutePath());

    }

    /**
     * Handle the popup menu popping up a filesystem dialog.
     *
     */
    private void fileSystem() {
        String cur = "";
        String newFile = "";

        cur = getEditBoxText();
        if (cur == null || cur.length() == 0) {
            cur = lastPath;
        } else {
            File f = new File(cur);
            if (!f.exists())
                cur = lastPath;
        }

        try {
            Component to = editBox;
            // The dialog is positioned against the window that holds the edit box.
            to = SwingUtilities.getAncestorOfClass(Window.class, editBox);

            newFile = browseFilesystem(open, null, cur, fileFilter, to, null, returnURL);
            if (newFile == null)
                return;

            handlePopupSelect(1, newFile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(editBox, ex.toString(), ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.8"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The edit box gets the value as returned, so a URL when returnURL is set. The stored last
     * path is turned back into a canonical file path. If that conversion fails, the URL string
     * itself is stored.
     */
    private void handlePopupSelect(int type, String newFile) {
        setEditBoxText(newFile);
        lastPath = newFile;
        if (type == 1 && returnURL) {
            try {
                lastPath = (new File(new URI(lastPath))).getCanonicalPath();
            } catch (IOException | URISyntaxException ignored) {
            }
        }
        setLastPath(type, lastPath);
    }

    /**
     * Handle popping up the classpath dialog.
     *
     */
    private void classPath() {

        // Starts from this instance's last selection, whatever its type, with a title that depends
        // on open.
        String s = browseClasspath(open ? ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.1") : ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.9"), lastPath, browseCombo);

        if (s == null) {
            return;
        }
        handlePopupSelect(2, s);
    }

    /**
     * Handle popping up a URL dialog.
     *
     */
    private void url() {
        // Only shows an informational message. No URL is entered or stored here.
        UserMessage um = new UserMessage(browseCombo, UserMessage.INFO_MSG, ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.10"),
                ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.11"), null);
        um.show();
    }

    /**
     * Returns the default file filter, which accepts xml, html and properties files.
     *
     */
    public static SimpleFileFilter getXMLFileFilter() {
        // Created on first call and shared by every caller. setFileFilter on an instance never
        // changes it.
        if (defFileFilter == null) {
            defFileFilter = new SimpleFileFilter(new String[] { "xml", "html", "properties" }, ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.14"));
        }
        return defFileFilter;
    }

    /**
     * Return a string from the edit box.
     *
     */
    private String getEditBoxText() {
        // Only text fields, combo boxes and PrefillComboPanel are read. Any other component
        // returns a fixed resource string.
        if (editBox instanceof JTextField) {
            return ((JTextField) editBox).getText();
        } else if (editBox instanceof JComboBox) {
            return (String) ((JComboBox) editBox).getSelectedItem();
        } else if (editBox instanceof PrefillComboPanel) {
            PrefillCombo pfc = ((PrefillComboPanel) editBox).getPrefillCombo();
            return pfc.getText();
        }
        return ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.15");
    }

    /**
     * Put a string into the edit box associated with the browser button.
     *
     */
    protected void setEditBoxText(String s) {
        // Other component types are silently left unchanged.
        if (editBox instanceof JTextField) {
            ((JTextField) editBox).setText(s);
        } else if (editBox instanceof JComboBox) {
            ((JComboBox) editBox).setSelectedItem(s);
        } else if (editBox instanceof PrefillComboPanel) {
            PrefillCombo pfc = ((PrefillComboPanel) editBox).getPrefillCombo();
            pfc.setText(s);
        }
    }

    /**
     * Attempt to use the last path from the session. This is a static calls so any caller can use it.
     *
     */
    public static String getLastPath(int type) {
        // Returns "" when there is no session state or no last-path key. That key is checked for
        // every type, even though the value is read with the type's own key.
        String lastPath = "";
        String key = getRightKey(type);
        if (Dependencies.getSessionStateObj() != null && Dependencies.getLastPathKey() != null) {
            lastPath = (String) Dependencies.getSessionStateObj().getObjectFromState(key);
        }
        return lastPath;
    }

    /**
     * Sets the last known path. This method is static, so any call sites can set the last path.
     *
     * @param type     1 for filesystem, 2 for classpath, 3 for URL.
     * @param lastPath File location to use.
     */
    public static void setLastPath(int type, String lastPath) {
        String key = getRightKey(type);
        // Only set non-empty last path.
        if (StrUtil.isEmpty(lastPath)) {
            // Empty values are ignored, so a cancelled or blank choice never erases the stored
            // path.
            return;
        }

        if (Dependencies.getSessionStateObj() != null && Dependencies.getLastPathKey() != null) {
            // For files, we don't want to set the last path to the last file,
            // we want to set it to the directory the file was selected from.
            if (type == 1) {
                // A path that is not an existing directory is stored as its parent. For example,
                // "/data/in/a.xml" is stored as "/data/in", and this also applies to files that do
                // not exist yet.
                File f = new File(lastPath);
                if (!f.isDirectory()) {
                    lastPath = f.getParent();
                }
            }
            Dependencies.getSessionStateObj().putObjectInState(key, lastPath);
        }
    }

    /**
     * Get the right key for the last path based on type: 1 filesystem, 3 URL, anything else classpath.
     *
     */
    private static String getRightKey(int type) {
        // Type 1 uses the filesystem key and type 3 the URL key. Every other value, including 0
        // and 2, uses the classpath key.
        final String key;
        if (type == 1) {
            key = Dependencies.getLastPathKey();
        } else if (type == 3) {
            key = Dependencies.getLastURLKey();
        } else {
            key = Dependencies.getLastCPKey();
        }
        return key;
    }

    /**
     * A small demo dialog with one text field wired to a browser.
     */
    @NonNls
    public static void main(String[] args) {
        JDialog dlg = new JDialog();
        JPanel p = new JPanel(new GridBagLayout());
        JTextField tf = new ITKOTextField(20);
        BrowseForStreamButton but = new BrowseForStreamButton(true, tf);

        GridBagHelper.addRow2GB(p, new JLabel("File:"), tf, but.getComponent());

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

            }
        });
        bottom.add(ok);

        JPanel all = new JPanel(new BorderLayout());
        all.add(p, BorderLayout.CENTER);
        all.add(bottom, BorderLayout.SOUTH);

        dlg.setContentPane(all);
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }

    /**
     * Setup the combo box so that it is no bigger than it needs.
     *
     */
    private static void setupCombo(JComboBox combo) {

        // Each entry is measured in a throwaway combo. The widest entry sets the preferred width
        // and the minimum width, and the minimum height comes from that same combo.
        int maxW = 0;
        int compIdx = 0;
        for (int i = 0; i < combo.getItemCount(); i++) {
            JComboBox temp = new JComboBox();
            temp.addItem(combo.getItemAt(i));
            Dimension pref = temp.getPreferredSize();
            if (pref.width > maxW) {
                maxW = pref.width;
                compIdx = i;
            }
        }

        JComboBox temp = new JComboBox();
        temp.addItem(combo.getItemAt(compIdx));
        Dimension pref = temp.getPreferredSize();

        combo.setMinimumSize(new Dimension(pref.width, temp.getMinimumSize().height));
        combo.setPreferredSize(pref);

        setupCombo0(combo);
    }

    /**
     * Attach a listener to the popup in this combo box. This registers a special PopupMenuListener that fixes the problem with the
     * scroll pane getting too small with the number of elements only visible. This makes the scroll pane wrap around all the elements at
     * their design time size.
     *
     */
    private static void setupCombo0(JComboBox comboBox) {
        // Widens the popup's scroll pane to the UI's preferred width, and never narrower than the
        // combo, so long entries are not clipped.
        comboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                JComboBox box = (JComboBox) e.getSource();
                Object comp = box.getUI().getAccessibleChild(box, 0);
                // Skips UIs whose first accessible child is not a popup menu. Otherwise the
                // popup's first component is treated as the scroll pane.
                if (!(comp instanceof JPopupMenu)) {
                    return;
                }
                JComponent scrollPane = (JComponent) ((JPopupMenu) comp).getComponent(0);
                Dimension size = new Dimension();
                size.width = box.getUI().getPreferredSize(box).width;
                size.height = scrollPane.getPreferredSize().height;
                if (size.width < box.getSize().width) {
                    size.width = box.getSize().width;
                }
                scrollPane.setPreferredSize(size);
                scrollPane.setSize(size);
                scrollPane.setMaximumSize(size);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
    }
}
