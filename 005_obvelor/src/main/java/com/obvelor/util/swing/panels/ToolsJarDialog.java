/*
 * Shows a modal prompt when tools.jar is needed, and lets the user browse for it, search for it,
 * copy it, skip it or ignore it for the session. The static check method is the entry point: it
 * returns at once if the session ignore flag is set, and opens the dialog only when
 * CompilerFE.setup reports failure. The constructor runs that setup again so the HTML message can
 * say whether the check worked. The Find button searches the whole filesystem on a
 * ProcessingDialog worker thread and leaves its result in the found field, which the button
 * handler reads after doTask returns. Ok copies the chosen file into the copy path, and the dialog
 * closes only if that copy succeeds.
 */
package com.obvelor.util.swing.panels;

import com.obvelor.util.CompilerFE;
import com.obvelor.util.Dependencies;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.Utilities;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.OkCancelPanel;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.UserMessage;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 * A simple dialog to indicate that the tools.jar was not found and the 
 * user needs to locate it manually.  Provides a few buttons, Find, Ok, and Cancel.
 * Find attempts to find the tools.jar, Ok copies the tools.jar, and Cancel
 * skips it.
 */ 
public class ToolsJarDialog extends JDialog {
  static final String   title   = StrUtil.get("toolsjar.title");
  private ToolsJarPanel tjp     = new ToolsJarPanel();

  private String        needMsg;
  private String        copyToPath;
  private boolean       enableIgnore;
  private boolean       toolsJarFound;
  /**
   * Written by findToolsJar on the worker thread and read on the event thread once doTask has
   * returned; null means nothing was found.
   */
  private transient File found;

  private static final String ignoreToolsJarKey = "com.obvelor.util.ignoretoolsjar";

  /** 
   * Stored in the session state object...
   * 
   * @return true if it should be ignored
   */ 
  public static boolean isIgnoreToolsJarOn() {
      // An absent entry (null) counts as false, so the flag is off until setIgnoreToolsJarOn has
      // run in this session.
      Boolean b = (Boolean) Dependencies.getSessionStateObj().getObjectFromState(ignoreToolsJarKey);
      return b != null && b.booleanValue();
  }

  public static void setIgnoreToolsJarOn() {
      Dependencies.getSessionStateObj().putObjectInState(ignoreToolsJarKey, Boolean.TRUE);
  }
  
  
  /** 
   * Create the dialog
   * 
   * @param frame   The frame to use
   * @param needMsg The need message
   * @param copyPath Copy to this path
   * @param enableIgnore Enable the ignore button
   */ 
  public ToolsJarDialog(Frame frame, String needMsg, String copyPath, boolean enableIgnore) {
    super(frame, title, true);
    this.needMsg    = needMsg;
    this.copyToPath = copyPath;
    this.enableIgnore = enableIgnore;
    // Must be assigned before getFullMsg runs below, because it picks the checkWorked or
    // checkFailed text and whether the skip line appears.
    this.toolsJarFound = CompilerFE.setup();

    // Any exception while building the UI is printed and swallowed, so the dialog still exists but
    // may lack some controls.
    try {
      // Init the UI
      JPanel p = new JPanel(new BorderLayout(10, 10));

      setContentPane(p);
      p.setBorder(Borders.createOuterBox());
      
      p.add(new JLabel(getFullMsg()), BorderLayout.NORTH);
      p.add(tjp, BorderLayout.CENTER);

      OkCancelPanel okc = new OkCancelPanel();
      
      okc.getOk().addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A failed copy returns early and keeps the dialog open so the user can correct the path
          // and press Ok again.
          if (!copyToolsJar())
            return;

          done();
        }
      });

      // Skip reuses the Cancel button and only disposes the dialog, so nothing is copied.
      okc.getCancel().setText(StrUtil.get("toolsjar.skip.b"));
      okc.getCancel().addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          done();
        }
      });

      if (!Utilities.isOSX()) {
        JButton find = new JButton(StrUtil.get("toolsjar.find.b"));
        find.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try {
              // Any Throwable from doTask, including the one raised when the user cancels the
              // search, is discarded, and the result is judged only by the found field.
              ProcessingDialog pdlg = ProcessingDialog.makeProcessingDialog(tjp, title,
                                                                            StrUtil.get("toolsjar.find.looking"),
                                                                            true);
              pdlg.doTask(new ProcessingCallback() {
                public void doCallback(Object o) throws Throwable {
                  findToolsJar();
                }
              }, null);
            } catch (Throwable tw) {}

            if (found == null) {
              new UserMessage(tjp,
                              UserMessage.ERROR_MSG,
                              title,
                              StrUtil.get("toolsjar.notfound"),
                              null)
                .show();
            } else {
              tjp.setFilePath(found.getPath());
            }
          }
        });

        okc.add(find);
      }
      
      if (enableIgnore) {
        JButton ignore = new JButton(StrUtil.get("toolsjar.ignore.b"));
        ignore.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setIgnoreToolsJarOn();
            done();
          }
        });
        
        okc.add(ignore);
      }
    
      p.add(okc, BorderLayout.SOUTH);

      // Enter triggers Ok and Escape triggers Skip.
      ITKODialog.assignEnterEscButtons(p, okc.getOk(), okc.getCancel());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Wraps the text in HTML so the JLabel shows separate paragraphs. The ok line is always present,
   * the skip line appears only when setup failed, and the ignore line appears only when
   * enableIgnore is set.
   */
  private String getFullMsg() {
    StringBuffer msg = new StringBuffer(100);
    msg.append("<HTML>");

    if (toolsJarFound) {
      msg.append("<P>").append(StrUtil.get("toolsjar.checkWorked")).append("</P>");
    } else {
      msg.append("<P>").append(StrUtil.get("toolsjar.checkFailed")).append("</P>");
    }
    msg.append("<P>").append(needMsg).append("</P>");

    if (!toolsJarFound) 
      msg.append(StrUtil.get("toolsjar.needitmsg.skip")).append("<BR>");

    if (enableIgnore)
      msg.append(StrUtil.get("toolsjar.needitmsg.ignore")).append("<BR>");
      
    msg.append(StrUtil.get("toolsjar.needitmsg.ok")).append("</HTML>");

    return msg.toString();
  }

  
  private void findToolsJar() {
    // Okay, find it quick...
    //
    String rev     = Utilities.getJVMRevision();
    // Math.min keeps substring in range when the revision has fewer than four characters.
    rev            = rev.substring(0, Math.min(rev.length(), 4));
    // For example, if the major release is "1", the minor release is "4" and the revision is
    // "2_05", the prefix is "j2sdk1.4.2_05".
    String pathPart = "j2sdk" + Utilities.getJVMMajorRelease() + "." + Utilities.getJVMMinorRelease() + "." + rev;

    String javaHome = System.getProperty("java.home");
    File root = new File(javaHome);
    
    // Climbs from java.home to the filesystem root, so the search covers the whole tree that holds
    // the running JVM.
    while (root.getParentFile() != null) {
      root = root.getParentFile();
    }

    // Now start hunting!
    this.found = findInPath(root, pathPart);
  }
  
  private static final String[] unames = new String[] {
    "boot",
    "dev",
    "etc",
    "lost+found",
    "mnt",
    "proc",
    "tmp"
  };

  private static final String[] wnames = new String[] {
    "WINNT",
    "Windows",
    "TEMP",
    "System",
    "System32"
  };
  
  /**
   * Searches depth first and returns the first tools.jar found. A null from listFiles, for a file
   * or an unreadable directory, ends that branch with null.
   */
  private File findInPath(File dir, String matchPath) {
    File dirs[] = dir.listFiles();

    if (dirs == null) return null;
   
    for (int i=0; i < dirs.length; i++) {
      File sdir = dirs[i];

      // Skip hidden directories
      if (sdir.isHidden())
        continue;

      if (Utilities.isUnix() || Utilities.isOSX()) {
        // The skip lists apply at every depth, not only directly under the root.
        if (StrUtil.isStringInStrings(sdir.getName(), unames, true))
          continue;
      }
      if (Utilities.isWindows()) {
        if (StrUtil.isStringInStrings(sdir.getName(), wnames, false))
          continue; 
      }
      
      // Plain files are dropped here, after the name checks.
      if (!sdir.isDirectory()) continue;
      // A matching directory without lib/tools.jar is still descended into below.
      if (sdir.getName().startsWith(matchPath)) {
        File found = checkDirForToolsJar(sdir);
        if (found != null)
          return found;
      }
      // descend...
      File found = findInPath(sdir, matchPath);
      if (found != null)
        return found;
    }

    return null;
  }
  

  private File checkDirForToolsJar(File jdkHome) {
    File f = new File(jdkHome, "/lib/tools.jar");

    if (f.exists())
      return f;

    return null;
  }

  
  void done() {
      dispose();
  }

  
  /**
   * Returns true only after a successful copy. Every failure shows a message and returns false,
   * which keeps the dialog open.
   */
  private boolean copyToolsJar() {
    try {
      if (StrUtil.isEmpty(tjp.getFilePath())) {
        new UserMessage(this,
                        UserMessage.ERROR_MSG,
                        StrUtil.get("toolsjar.title"),
                        StrUtil.get("toolsjar.needtoolsjar"),
                        null)
          .show();
        return false;
      }
      
      // OK - we're good, except... we make sure we can read from the file
      File f=new File(tjp.getFilePath());
      // An unreadable file raises an exception that the catch below reports together with its
      // message.
      if (!f.canRead())
        throw new Exception(StrUtil.get("toolsjar.readfileprob.exmsg"));
      
      // The copy is always named toolsCopy.jar, so "/opt/app/lib" gives
      // "/opt/app/lib/toolsCopy.jar".
      String out = copyToPath + File.separator + "toolsCopy.jar";
      
      StreamHelp.copy(tjp.getFilePath(), out);

      return true;
    } catch (Exception ex) {
      new UserMessage(this,
                      UserMessage.ERROR_MSG,
                      title,
                      StrUtil.get("toolsjar.generalprob.errorex") + " " + ex.getMessage(),
                      ex)
        .show();
      return false;
    }
  }


  /** 
   * Use the full interface for using the dialog
   * 
   * @param frame        The parent frame
   * @param needMsg      The need message
   * @param copyPath     Copy to this path
   * @param enableIgnore Enable the ignore button
   */ 
  public static void doDialog(Frame frame, String needMsg, String copyPath, boolean enableIgnore) {
    ToolsJarDialog td = new ToolsJarDialog(frame, needMsg, copyPath, enableIgnore);
 
    SwingMisc.showDialogBox(td, true);
  }    

  
  /** 
   * This is the main entry point to use for this class.
   * 
   * @param frame   The parent frame
   * @param needMsg The need message
   * @param copyPath Copy to this path
   */ 
  public static void check(Frame frame, String needMsg, String copyPath) {
    // Once the Ignore button has set the flag, no further prompt appears for the rest of the
    // session.
    if (isIgnoreToolsJarOn())
      return;

    if (!CompilerFE.setup()) {
      // The ignore button is offered only from this entry point.
      doDialog(frame, needMsg, copyPath, true);
    }
  }


  /**
   * Takes exactly one argument, the copy path, and exits with status 1 otherwise. The ignore
   * button is disabled, and the process exits once doDialog returns.
   */
  public static void main(String[] args) {
    if (args.length != 1) {
      System.out.println("Usage: <pathToTools>");
      System.exit(1);
    }
    JFrame f = new JFrame();
    f.setSize(10,10);
    SwingMisc.centerWindow(f);
    doDialog(f, "Gotta have tools.jar!", args[0], false);

    System.exit(0);
  }
}
