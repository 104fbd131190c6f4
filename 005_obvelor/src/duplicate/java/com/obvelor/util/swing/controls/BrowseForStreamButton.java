package com.obvelor.util.swing.controls;

import com.obvelor.util.Dependencies;
import com.obvelor.util.SimpleFileFilter;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.cpdlg.ClasspathDlg;
import com.obvelor.util.cpdlg.ClasspathFilter;
import com.obvelor.util.cpdlg.PackageEntry;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.PrefillComboPanel;
import com.obvelor.util.swing.UserMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Allows the browse popup to be added behind any component. Popup can contain
 * filesystem, classpath, URL and directory options.
 * It also holds a history of the last classpath, file system, and URL used,
 * and when it uses one it saves the path to present next time.
 *
 * eg:\n
 * <code><pre style='code'>
 * JPanel p = new JPanel (new GridBagLayout());
 * JTextField tf = new ITKOTextField(20);
 * BrowseForStreamButton but = new BrowseForStreamButton(true, tf);
 * GridBagHelper.addRow2GB(p, new JLabel("File:"), tf, but.getComponent());
 * JButton ok = new JButton("OK");
 * ok.addActionListener (this);
 * bottom.add(ok);
 *
 * </pre></code>
 */
public class BrowseForStreamButton
{
	static protected Log cat =
	LogFactory.getLog ("com.obvelor.util.swing.controls.BrowseForStreamButton");

    /** Special type to describe a directory.
     * Note that this is not the same as a filesystem path. */
    public static final String DIRECTORY_TYPE = "Directory";

    /** combo box that we use to hold the different types available */
    private JComboBox browseButton;

    /** remember last use file */
    private String lastPath;
    /** the file filter to use */
    private SimpleFileFilter fileFilter;
    /** in open or save mode? */
    private boolean open;
    /** the edit box for the stream name */
    private Component editBox;
    /** default file filter */
    private static SimpleFileFilter defFileFilter;
    /**
     * Stays null until setIcons is called; getComponent installs it on the combo.
     */
    BrowseComboCellRenderer cellRenderer;

    /** Opens up a filesystem dialog, classpath dialog, URL dialog, or a directory one.
     * depending on the 'type', which was one of the numbers 0-3 (as defined in StreamHelp)\n
     * type 2 should be a slash delimited classpath entry, like /foo/bar.xml\n
     * Other types should be either fully qualified (with protocol) or relative/absolute
     * paths (as needed).
     * @param type 0-3 indicating which type of stream input we're looking for
     * @param open true if we're opening a stream, false if saving one
     * @param title if none, a standard title will be provided
     * @param cur if none, the last one chosen will be used
     * @param fileFilter if null, then the default XML/HTML/Properties filter
     * @param closeTo the GUI component to center any GUI elements over
     * @return the entry selected or null */
    static public String doBrowserDialog(	int type,
    		boolean open,
    		String title,
    		String cur,
    		SimpleFileFilter fileFilter,
    		Component closeTo)
    {
        return doBrowserDialog(type, open, title, cur, fileFilter, closeTo, null);
    }

    /** Opens up a filesystem dialog, classpath dialog, URL dialog, or
     *  a directory one, depending on the 'type', which was one of the numbers 0-3
     * (as defined in StreamHelp)\n
     * type 2 should be a slash delimited classpath entry, like /foo/bar.xml\n
     * Other types should be either fully qualified (with protocol) or relative/absolute
     * paths (as needed).
     * @param type 0-3 indicating which type of stream input we're looking for
     * @param open true if we're opening a stream, false if saving one
     * @param title if none, a standard title will be provided
     * @param cur if none, the last one chosen will be used
     * @param fileFilter if null, then the default XML/HTML/Properties filter
     * @param closeTo the GUI component to center any GUI elements over
     * @param defaultSaveFileName default file name on file save, or null for default  
     * @return the entry selected or null */
    static public String doBrowserDialog(	int type,
    		boolean open,
    		String title,
    		String cur,
    		SimpleFileFilter fileFilter,
    		Component closeTo,
    		String defaultSaveFileName)
    {
        // only the file system (type 1) can be browsed for saving
        if(!open && type!=1)
        {
            // Only type 1 can be saved. Type 0 is rejected here even though it browses the file
            // system when opening.
            cat.error("We don't support save browsing for classpath or URL.");
            return null;
        }
        switch (type)
        {
            // Type 0 browses like the file system. Values outside 0-3 fall through and return
            // null.
            case 0 :
            case 1 :
                // null type or file system
                return browseFilesystem(open, title, cur, fileFilter, closeTo, defaultSaveFileName);
            case 2 :
                // classpath
                return browseClasspath(title, cur, closeTo);
            case 3 :
                // URL
                return browseForURL(title, cur, closeTo);
        }
        return null;
    }

    /** Opens up a filesystem dialog
     * @param open true if we're opening a stream, false if saving one
     * @param title if none, a standard title will be provided
     * @param fileFilter if null, then the default XML/HTML/Properties filter
     * @param closeTo the GUI component to center any GUI elements over
     * @param defaultSaveFileName default file name on file save, or null for default
     * @return the entry selected or null */
    static public String browseFilesystem(	boolean open,
    		String title,
    		SimpleFileFilter fileFilter,
    		Component closeTo,
    		String defaultSaveFileName)
    {
        return browseFilesystem(open, title, null, fileFilter, closeTo, defaultSaveFileName);
    }

    /** Opens up a filesystem dialog
     * @param open true if we're opening a stream, false if saving one
     * @param title if none, a standard title will be provided
     * @param fileFilter if null, then the default XML/HTML/Properties filter
     * @param closeTo the GUI component to center any GUI elements over
     * @return the entry selected or null */
    static public String browseFilesystem(	boolean open,
    		String title,
    		SimpleFileFilter fileFilter,
    		Component closeTo)
    {
        return browseFilesystem(open, title, null, fileFilter, closeTo, null);
    }

    /** Opens up a filesystem dialog
     * @param open true if we're opening a stream, false if saving one
     * @param title if null, a standard title will be provided
     * @param cur if null, the last one chosen will be used
     * @param fileFilter if null, then the default XML/HTML/Properties filter
     * @param closeTo the GUI component to center any GUI elements over
     * @return the entry selected or null */
    static public String browseFilesystem(	boolean open,
    		String title,
    		String cur,
    		SimpleFileFilter fileFilter,
    		Component closeTo)
    {
        return browseFilesystem(open, title, cur, fileFilter, closeTo, null);
    }

    /** Opens up a filesystem dialog
     * @param open true if we're opening a stream, false if saving one
     * @param title if null, a standard title will be provided
     * @param cur if null, the last one chosen will be used
     * @param fileFilter if null, then the default XML/HTML/Properties filter
     * @param closeTo the GUI component to center any GUI elements over
     * @param defaultSaveFileName default file name on file save, or null for default
     * @return the entry selected or null */
    static public String browseFilesystem(	boolean open,
    		String title,
    		String cur,
    		SimpleFileFilter fileFilter,
    		Component closeTo,
    		String defaultSaveFileName)
    {
        File shownFile = null;
        if (fileFilter == null)
            fileFilter = getXMLFileFilter();

        // An empty current path falls back to the last file-system directory in session state.
        // That may itself be null, and then the chooser opens in its default directory.
        if (StrUtil.isEmpty(cur))
            cur = getLastPath(1);

        JFileChooser chooser = new JFileChooser(cur);

        if (null != defaultSaveFileName) {
           chooser.setSelectedFile(new File(defaultSaveFileName));
        }

        if (StrUtil.isEmpty(title))
            title = (open) ? "Open" : "Save";

        chooser.setDialogTitle(title);
        if (open)
        {
            chooser.setApproveButtonText("Open");
        }
        else
        {
            chooser.setApproveButtonText("Save");
        }
        // The filter is added beside the chooser's existing choices rather than replacing them.
        chooser.addChoosableFileFilter(fileFilter);

        int option = 0;
        if (open)
            option = chooser.showOpenDialog(closeTo);
        else
            option = chooser.showSaveDialog(closeTo);
        if (option != JFileChooser.APPROVE_OPTION)
            return null;

        shownFile = chooser.getSelectedFile();
        try
        {
            // A canonical path is absolute. An IOException here is logged below and the method
            // returns null.
            String newF = shownFile.getCanonicalPath();
            if (cat.isDebugEnabled())
                cat.debug("Lastpath is " + getLastPath(1));

            if (StrUtil.isEmpty(newF))
                return null;

            String saveExtn = "";
            if (fileFilter != null)
                saveExtn = fileFilter.getPrimaryExtension();

            // if save, and has a special extension, check on it
            if (!open && (!StrUtil.isEmpty(saveExtn)))
            {
                // With a primary extension "xml", saving "/tmp/report" yields "/tmp/report.xml",
                // and "/tmp/report.xml" is left as is.
                saveExtn = "." + saveExtn;
                if (!newF.endsWith(saveExtn))
                    newF += saveExtn;
            }
            boolean exists = StreamHelp.checkFileStreamExists(newF);
            if (open && !exists)
            {
                // make sure we're not based in a relative dir
                String checkThis = newF;
                // A relative name is checked again under the last directory before the open is
                // refused.
                if (!new File(newF).isAbsolute() && getLastPath(1) != null)
                    checkThis = getLastPath(1) + "/" + newF;
                exists = StreamHelp.checkFileStreamExists(checkThis);
                if (!exists)
                {
                    // will only get here if we're trying to open some relative path to the
                    // persisted path or one that really does not exist

                    JOptionPane.showMessageDialog(closeTo,
                    		StrUtil.get("odd.notexist.error.arg1", new Object [] { newF }),
                    		title,
                    		JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                // The resolved path is used only once it is known to exist.
                newF = checkThis;
            }
            else
            {
                // Any answer other than Yes, including closing the dialog, cancels the save.
                if (!open && exists)
                {
                    // overwrite file?
                    int resp = JOptionPane.showConfirmDialog( closeTo,
                    		StrUtil.get("odd.overwrite.ask"),
                    		title,
                    		JOptionPane.YES_NO_OPTION);
                    if (resp != JOptionPane.YES_OPTION)
                        return null;
                }
            }
            if (!open && !exists && !new File(newF).isAbsolute()
                 && getLastPath(1) != null)
                newF = getLastPath(1) + "/"
                        + newF;

            // Stores the parent directory rather than the file itself (see setLastPath).
            setLastPath(1, newF);
            return newF;
        }
        catch (IOException ioe)
        {
            cat.error("Could not read file name.", ioe);
        }
        return null;
    }

    /** Opens up a classpath dialog */
    static public String browseClasspath(String title,
    		String cur,
    		Component closeTo)
    {
        ClasspathDlg dlg = ClasspathDlg.makeClasspathDlg(closeTo, ClasspathFilter.getNoFilter());
        dlg.setTitle(title);

        // An empty current entry falls back to the last classpath entry from session state.
        if (StrUtil.isEmpty(cur))
            cur = getLastPath(2);
        if (!StrUtil.isEmpty(cur))
            dlg.getClasspathTree().setCurrentEntry(cur);
        PackageEntry pe = dlg.getPackageEntryFromUser();
        if (pe == null)
            return null;

        // The qualified name is both returned and remembered for the next classpath browse.
        String s = pe.getQualifiedName();
        setLastPath(2, s);
        return s;
    }

    /** Asks the user to type in a URL */
    static public String browseForURL(String title,
    		String cur,
    		Component closeTo)
    {
        if (title == null)
            title = "";

        if (StrUtil.isEmpty(cur))
        {
            String lp = getLastPath(3);
            if (!StrUtil.isEmpty(lp) && lp.indexOf("://") > -1)
                cur = lp;
        }
        String s = (String)JOptionPane.showInputDialog(closeTo,
                "URL: ",
                title,
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                cur);
        // Null means the user cancelled. An empty entry is still returned, but setLastPath does
        // not store it.
        if (s == null)
            return null;

        setLastPath(3, s);
        return s;
    }

    /** Uses JFileChooser in a slightly different way to browse for a directory
     * @param title if null, a standard title will be provided
     * @param closeTo the GUI component to center any GUI elements over
     * @return the entry selected or null */
    static public File browseForDirectory(String title,
    		String cur,
    		Component closeTo)

    {
        JFileChooser chooser = new JFileChooser();

        // An empty current path starts the chooser in the working directory.
        chooser.setCurrentDirectory(StrUtil.isEmpty(cur) ? new File(".") :
                    new File(cur));

        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (chooser.showOpenDialog(closeTo) == JFileChooser.APPROVE_OPTION)
        {
            return chooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Creates a new BrowseForStreamButton object. Set Open to true for Open dialog, otherwise
     * save dialog.  Will not include a directory browse mode.
     *
     * @param open
     * @param editBox
     */
    public BrowseForStreamButton(boolean open, Component editBox)
    {
        this(open, null, editBox);
    }

    /** CTOR
     * */
    public BrowseForStreamButton( 	boolean open,
    		SimpleFileFilter ff,
    		Component editBox)
    {
        this(open, ff, editBox, false);
    }

    /** CTOR
     * @param open true for Open dialog, otherwise save dialog
     * */
    public BrowseForStreamButton( 	boolean open,
    		SimpleFileFilter ff,
    		Component editBox,
    		boolean includeDirBrowser)
    {
        this.fileFilter = ff;
        this.editBox = editBox;
        this.open = open;

        // Index 0 is the entry that does not browse. Directory is inserted at index 1, so the
        // other types move down one slot in the combo.
        browseButton = new JComboBox(StreamHelp.TYPE_LIST);
        if (includeDirBrowser)
            browseButton.insertItemAt(DIRECTORY_TYPE, 1);

        browseButton.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Item events also fire on deselection; only the newly selected item triggers a
                // popup.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    if (e.getItem() != null)
                    {
                        doPopup((String)e.getItem());
                    }
                }
            }
        });
        if (fileFilter == null)
        {
            fileFilter = getXMLFileFilter();
        }
        if (editBox == null)
        {
            this.editBox = new JTextField();
        }
    }

    /** so this can be added to a GUI */
    public Component getComponent()
    {
        // The renderer is applied when the component is fetched, so icons set afterwards only
        // appear after another getComponent call.
        if (cellRenderer != null && browseButton != null)
            browseButton.setRenderer(cellRenderer);
        return browseButton;
    }

    /** Set the file filter to be used
     * @param fileFilter the file filter to use */
    public void setFileFilter(SimpleFileFilter fileFilter)
    {
        this.fileFilter = fileFilter;
    }

    /** Set the icons to be used. Icons WILL be used. You can pass nulls or call with (null, null, null) to
     * remove icons.
     * @param file the file icon
     * @param cpath the classpath icon
     * @param url the URL icon */
    public void setIcons(	ImageIcon file, ImageIcon cpath, ImageIcon url)
    {
        cellRenderer = new BrowseComboCellRenderer(file, cpath, url);
    }

    /** Set the icons to be used.
     * @param file the file icon
     * @param cpath the classpath icon
     * @param url the URL icon
     * @param dir the directory icon */
    public void setIcons(	ImageIcon file,
    		ImageIcon cpath,
    		ImageIcon url,
    		ImageIcon dir)

    {
        cellRenderer = new BrowseComboCellRenderer(file, cpath, url, dir);
    }

    /** do the appropriate popup window */
    private void doPopup(String item)
    {
        // Choosing the first entry, including the reset at the end of this method, opens nothing.
        if (item.equals(StreamHelp.TYPE_LIST[0]))
            return;

        if (item.equals(DIRECTORY_TYPE))
            dir();
        else if (item.equals(StreamHelp.TYPE_LIST[1]))
            fileSystem();
        else if (item.equals(StreamHelp.TYPE_LIST[2]))
            classPath();
        else if (item.equals(StreamHelp.TYPE_LIST[3]))
            url();

        // Resetting to index 0 lets the same type be chosen again and fire another SELECTED event.
        // The reset's own event for entry 0 returns at the top of this method.
        browseButton.setSelectedIndex(0);
    }

    /** Do a directory dialog */
    public void dir()
    {
        // The current edit box text is the starting directory, and the chooser is centred over the
        // edit box.
        File f = browseForDirectory("", getEditBoxText(), editBox);
        if (f == null)
            return;
        setEditBoxText(f.getAbsolutePath());
    }

    /** do file dialog */
    private void fileSystem()
    {
        String cur = "";
        String newFile = "";

        // An empty or nonexistent entry falls back to this button's last path. If that is null,
        // browseFilesystem uses the session-state directory instead.
        cur = getEditBoxText();

        // if we have nothing in the file field at this time, at least hit the
        // last one we used
        if (cur == null || cur.length() == 0)
            cur = lastPath;
        else
        {
            // see if this file exists, otherwise use last path
            File f = new File(cur);
            if (!f.exists())
                cur = lastPath;
        }

        try
        {
            newFile = BrowseForStreamButton.browseFilesystem(open, null, cur, fileFilter, editBox);
            if (newFile == null)
                return;
            handlePopupSelect(1, newFile);
        }
        catch (Exception ex)
        {
            // Any failure while browsing or updating the edit box is shown to the user rather than
            // thrown.
            JOptionPane.showMessageDialog(editBox,
            		ex.toString(),
            		"Error browsing",
            		JOptionPane.ERROR_MESSAGE);
        }
    }

    /** put the selection in the edit box and remember it as the last path */
    private void handlePopupSelect(int type, String newFile)
    {
        setEditBoxText(newFile);
        // The path is remembered both for this button and in session state for every browser of
        // this type.
        lastPath = newFile;
        setLastPath(type, lastPath);
    }

    /** classpath dialog */
    private void classPath()
    {
        String s = BrowseForStreamButton.browseClasspath(  (open) ? "Open" : "Close",
        		lastPath,
        		browseButton);
        if (s == null)
            return;

        handlePopupSelect(2, s);
    }

    /** URL dialog */
    private void url()
    {
        // This only shows an information message. The URL is typed or pasted into the edit box
        // directly.
        UserMessage um = new UserMessage( 	browseButton,
        		UserMessage.INFO_MSG,
                "Browser",
                "Please use your web browser or other means to find the URL to the resource, "
                + "then paste or type it here.",
                null);
        um.show();
    }

    /** get the default XML file filter. doesn't care about open/save method */
    static public SimpleFileFilter getXMLFileFilter()
    {
        // A single filter is created lazily and shared by every caller that passes no filter.
        if (defFileFilter  == null)
            defFileFilter = new SimpleFileFilter(
                               	new String [] { "xml", "html", "properties" },
                               	"XML/HTML/Properties Documents");
        return defFileFilter;
    }


    /** Get the text from the edit box */
    private String getEditBoxText()
    {
        if (editBox instanceof JTextField)
            return ((JTextField)editBox).getText();
        if (editBox instanceof JComboBox)
            return (String)((JComboBox)editBox).getSelectedItem();
        if (editBox instanceof PrefillComboPanel)
        {
            PrefillCombo pfc = ((PrefillComboPanel)editBox).getPrefillCombo();
            return pfc.getText();
        }
        // Other component types yield this literal, which fileSystem treats as a path that does
        // not exist.
        return "unknown!";
    }

    /** set the text in the edit box */
    private void setEditBoxText(String s)
    {
        if (editBox instanceof JTextField)
            ((JTextField)editBox).setText(s);
        else if (editBox instanceof JComboBox)
            ((JComboBox)editBox).setSelectedItem(s);
        else if (editBox instanceof PrefillComboPanel)
        {
            PrefillCombo pfc = ((PrefillComboPanel)editBox).getPrefillCombo();
            pfc.setText(s);
        }
    }

    /////////////////////////// LAST PATH STUFF ////////////////////////
    /** @param type 1 for file system, 2 for classpath, 3 for URL
     * @return the last path stored in the session state, or an empty string if there is no session state */
    static public String getLastPath(int type)
    {
        // Returns "" when there is no session state or no file-system key. It can return null when
        // nothing was stored under the key.
        String lastPath = "";

        String key = getRightKey(type);
        // Availability is judged by the file-system key for every type, including classpath and
        // URL.
        if ((Dependencies.getSessionStateObj() != null) && (Dependencies.getLastPathKey() != null))
            lastPath = (String) Dependencies.getSessionStateObj().getObjectFromState(key);

        return lastPath;
    }

    /** store the last path under the right key for the type */
    private static void setLastPath(int type, String lastPath)
    {
        String key = getRightKey(type);

        if (!StrUtil.isEmpty(lastPath))
            if (Dependencies.getSessionStateObj() != null && Dependencies.getLastPathKey() != null)
            {
                // if we have a file, then it must be its parent dir, since we have a filewidget
                // that would want to save the file name
                if (type == 1)
                {
                    File f = new File(lastPath);
                    // For example, "/home/u/a.xml" is stored as "/home/u". Directories are stored
                    // unchanged.
                    if (!f.isDirectory())
                        lastPath = f.getParent();
                }
                Dependencies.getSessionStateObj().putObjectInState(key, lastPath);
            }
    }

    /** returns the filesystem, URL or classpath key */
    private static String getRightKey(int type)
    {
        // Type 0, type 2 and any other value all share the classpath key.
        if (type == 1)
            return Dependencies.getLastPathKey();

        if (type == 3)
            return Dependencies.getLastURLKey();

        // here we assume type is classpath or null. Either way go to classpath key
        return Dependencies.getLastCPKey();
    }

    /**
     * Stand-alone demo: a text field with the browse combo, inside a modal dialog that blocks
     * until closed.
     */
    public static void main(String[] args)
    {
        JDialog dlg = new JDialog();
        JPanel p = new JPanel(new GridBagLayout());

        JTextField tf = new ITKOTextField(20);
        BrowseForStreamButton but = new BrowseForStreamButton(true, tf);
        GridBagHelper.addRow2GB(p, new JLabel("File:"), tf, but.getComponent());

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener ( new ActionListener(){
          public void actionPerformed (ActionEvent e)
          {

          }
          });
        bottom.add(ok);

        JPanel all = new JPanel (new BorderLayout());

        all.add (p, BorderLayout.CENTER);
        all.add (bottom, BorderLayout.SOUTH);

        dlg.setContentPane(all);
        dlg.setModal(true);
    	dlg.pack();
        dlg.show();
    }
}
