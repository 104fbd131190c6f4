/*
 * Shows a modal tree of classpath entries and returns the one the user picks. The static factory
 * chooses the owning frame or dialog, and each constructor stores the ClasspathFilter and calls
 * setup, which builds a ClasspathTree from that filter above a Refresh/OK/Cancel row.
 * getPackageEntryFromUser blocks in show() until close runs from OK, Cancel, a double-click on an
 * entry or the window's close box. close records whether the choice was canceled and saves the
 * bounds in a static field shared by every instance.
 */
package com.obvelor.util.cpdlg;

import com.obvelor.util.cpdlg.scan.ClassReference;
import com.obvelor.util.swing.SwingMisc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * A dialog to navigate the current classpath
 *
 */
public class ClasspathDlg extends JDialog {
  /**
   * Class files only.
   */
  public static final String  CLASSES_ONLY = "class";

  /**
   * These extensions only.
   */
  public static final String  CLASSES_AND_XML = "classxml";

  /**
   * No filter.
   */
  public static final String  NO_FILTER = null;

  /**
   * Bounds of the most recently closed dialog of any instance; the next getPackageEntryFromUser
   * uses them instead of pack(), so the dialog reopens with the same position and size.
   */
  private static Rectangle    lastBounds = null;

  private        ClasspathDlg me         = this;

  private ClasspathFilter       filter = null;
  private ClasspathTree         treePanel = null;
  private boolean               canceled = false;
  private MouseListener         mouseListener;
  private JPanel                buttonPanel;
  /**
   * Buttons passed to addButton, kept so that setup can put them back into the new button panel
   * each time refresh rebuilds the content pane.
   */
  private List                  customButtons = new ArrayList();

  public static void prepareForUse() {
    // Builds a ThreadedParser over the default PackageBrowser with false as its first argument and
    // does not keep it; forceClasspathRefresh passes true instead.
    new ThreadedParser(false, PackageBrowser.getDefaultInstance());
  }

  public void prepareForUse(PackageBrowser packageBrowser) {
    new ThreadedParser(false, packageBrowser);
  }

  public static void forceClasspathRefresh() {
    new ThreadedParser(true, PackageBrowser.getDefaultInstance());
  }

  public void forceClasspathRefresh(PackageBrowser packageBrowser) {
    new ThreadedParser(true, packageBrowser);
  }

  /**
   * Creates a dialog owned by the frame or dialog that contains the given component.
   */
  public static ClasspathDlg makeClasspathDlg(Component ownerComponent, ClasspathFilter filter) {
    // owners[0] holds an enclosing JFrame and owners[1] an enclosing JDialog; a frame is
    // preferred, and the dialog slot is used only when no frame was found.
    Container[] owners = SwingMisc.findParentFrameOrDlg(ownerComponent);
    ClasspathDlg dlg;
    if(owners[0] != null) {
      dlg = new ClasspathDlg((JFrame)owners[0], filter);
    } else {
      dlg = new ClasspathDlg((JDialog)owners[1], filter);
    }
    return dlg;
  }

  private ClasspathDlg(Dialog parent, ClasspathFilter filter) {
    super(parent);
    setClasspathFilter(filter);
    setTitle("Class Path Navigator");
    setup();
  }

  private ClasspathDlg(JFrame parent, ClasspathFilter filter) {
    super(parent);
    setClasspathFilter(filter);
    setTitle("Class Path Navigator");
    setup();
  }

  /**
   * Display the dialog making it modal until dismissed by the user.
   *
   * @return the selected PackageEntry (or null if canceled).
   */
  public PackageEntry getPackageEntryFromUser() {
    // Modality makes show() block until close calls dispose, so the cancel flag and the tree
    // selection read below are final.
    setModal(true);
    if(lastBounds != null) {
      setBounds(lastBounds);
    } else {
      pack();
    }
    show();
    if (isCanceled()) {
      return null;
    }
    // OK closes without cancelling even when nothing or a package node is selected;
    // getCurrentJavaClass then yields null, so a null result does not always mean Cancel.
    return treePanel.getCurrentJavaClass();
  }

  /**
   * Same as getPackageEntryFromUser, for callers that need only the picked entry's name.
   */
  public ClassReference getClassReferenceFromUser() {
    return getPackageEntryFromUser();
  }

  /**
   * Displays the dialog making it modal until dismissed by the user.
   *
   * @return the class name (or null if canceled).
   */
  public String getClassFromUser() {
    PackageEntry entry = getPackageEntryFromUser();
    if(entry == null) {
      return null;
    }
    return entry.getName();
  }

  public void setClasspathFilter(ClasspathFilter classpathFilter) {
    filter = classpathFilter;
  }

  protected void setup() {
    if(getParent() != null) {
      setLocationRelativeTo(getParent());
    }

    Container contentPane = getContentPane();
    // Clearing the pane lets refresh call setup again on a live dialog without stacking a second
    // tree and button row.
    contentPane.removeAll();
    contentPane.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx      = 0;
    gbc.fill       = GridBagConstraints.BOTH;
    gbc.weightx    = 1;
    gbc.weighty    = 1;
    gbc.anchor     = GridBagConstraints.EAST;
    // First row: the tree fills both directions with weighty 1, so it takes all the extra space
    // when the dialog is resized.
    gbc.insets     = new Insets(5, 5, 0, 5);

    // Create the tree panel
    treePanel = new ClasspathTree(filter);
    treePanel.render();
    JTree tree = treePanel.getTree();
    mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        // Only a left-button double-click closes the dialog, and only when the selected node holds
        // a PackageEntry; double-clicks on the root or on package nodes leave it open.
        if((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 &&
            evt.getClickCount() == 2) {
          if(treePanel.getCurrentJavaClass() != null) {
            close(false);
          }
        }
      }
    };
    tree.addMouseListener(mouseListener);

    contentPane.add(treePanel, gbc);
    buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton refreshButton = new JButton("Refresh");
    buttonPanel.add(refreshButton);
    refreshButton.setToolTipText(
      "Reload the Classpath (will take several seconds)");
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });

    JButton okButton = new JButton("OK");
    buttonPanel.add(okButton);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(false);
      }
    });
    JButton cancelButton = new JButton("Cancel");
    buttonPanel.add(cancelButton);

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(true);
      }
    });

    // Second row: weighty 0 and fill NONE keep the buttons at their preferred size, and EAST
    // pushes them to the right edge.
    gbc.insets     = new Insets(0, 5, 5, 5);
    gbc.fill       = GridBagConstraints.NONE;
    gbc.weightx    = 1;
    gbc.weighty    = 0;
    gbc.anchor     = GridBagConstraints.EAST;
    contentPane.add(buttonPanel, gbc);
    for(int i = 0; i < customButtons.size(); i++) {
      buttonPanel.add((JButton)customButtons.get(i));
    }

    setContentPane(contentPane);
  }

  public void refresh() {
    filter.refresh();
    // filter.refresh reloads the browser and rebuilds the filter's nodes, but the old JTree's
    // model still points at the previous root, which render emptied; setup therefore makes a new
    // ClasspathTree over the new root.
    setup();
    me.paint(getGraphics());
    me.paintAll(getGraphics());
  }

  public void addButton(JButton button) {
    customButtons.add(button);
    // Requires setup to have run so that buttonPanel exists; revalidate and repaint make the
    // button appear on a dialog that is already visible.
    buttonPanel.add(button);
    JComponent contentPane = (JComponent)getContentPane();
    contentPane.revalidate();
    contentPane.repaint();

  }

  public ClasspathTree getClasspathTree() {
    return treePanel;
  }

  public boolean isCanceled() {
    return canceled;
  }

  private void close(boolean cancel) {
    canceled = cancel;
    // The saved bounds feed the next dialog opened; the double-click handler is detached from the
    // tree before the dialog is disposed.
    lastBounds = getBounds();
    treePanel.getTree().removeMouseListener(mouseListener);
    dispose();
  }

  protected void processWindowEvent(WindowEvent e) {
    // Closing from the title bar counts as Cancel, and the event still goes on to JDialog's own
    // handling.
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      close(true);
    }
    super.processWindowEvent(e);
  }

  public static void main(String[] args) {
    try {
      JFrame frame = new JFrame();
      frame.setBounds(10,10,640,480);
      frame.show();

      // Demo: lists only .class entries from packages whose names start with "com".
      ClasspathFilter filter = new ClasspathFilter("Filter", CLASSES_ONLY,
                                                   "com", null, false,
                                                   PackageBrowser
                                                   .getDefaultInstance());
      ClasspathDlg dlg = new ClasspathDlg(frame, filter);
      dlg.setTitle("Find Class...");

      String className = dlg.getClassFromUser();

      System.out.println("Got class: " + className);
      System.exit(0);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

}
