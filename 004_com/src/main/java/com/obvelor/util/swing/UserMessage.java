/*
 * Builds and shows a message dialog that may carry a Throwable whose stack trace the user can
 * reveal with a checkbox. The constructor logs error messages. show() builds the content panel,
 * skips display when the message equals the last one whose dialog is still open, and otherwise
 * either asks a yes/no question that runs the yes or no runnable, or wraps the panel in a
 * JOptionPane dialog shown modally through SwingMisc. A static soft reference to the last shown
 * message is shared by all instances for duplicate suppression, and actionPerformed hides and
 * disposes the current dialog.
 */
package com.obvelor.util.swing;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.util.Objects;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Show a message to the user, which includes a Throwable] object, if possible.<br>
 * As much as possible, show the stack trace as well as the UserMessage, conveniently 
 * hidden, but easily accessible.</p>
 * 
 * <code>
 *  new UserMessage( SwingMisc.getOwnerWindow(), UserMessage.ERROR_MSG, "Title", msgs, t ).show();
 * </code>
 */
public class UserMessage implements ActionListener
{
  protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.UserMessage");

  /**
   * These mirror the JOptionPane message types, so type is passed straight to JOptionPane.
   */
  public static int INFO_MSG = JOptionPane.INFORMATION_MESSAGE;
  public static int QUESTION_MSG = JOptionPane.QUESTION_MESSAGE;
  public static int ERROR_MSG = JOptionPane.ERROR_MESSAGE;
  public static int WARNING_MSG = JOptionPane.WARNING_MESSAGE;
  public static int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;

  /**
   * Read once at class load and used as the background of every text pane built here.
   */
  @NonNls
  private static Color bg = UIManager.getColor("control");

  private Component owner;
  private int type;
  private String title;
  private String msg;
  private Throwable tw;
  private Component cMsg = null;
  /**
   * jd is non-null only from dialog creation until the modal display in show() returns.
   */
  private JDialog jd = null;
  private boolean showStack = false;

  private Runnable yes;
  private Runnable no;
  
  private static SoftReference<UserMessage> lastum;
  
  public boolean equals(Object obj) {
    if(!(obj instanceof UserMessage)) {
      return false;
    }
    UserMessage c = (UserMessage)obj;
    // Equality uses type, title and message only; the throwable and the yes/no callbacks are
    // ignored.
    boolean type = c.type == this.type;
    boolean title = Objects.equals(c.title, this.title);
    boolean msg = Objects.equals(c.msg, this.msg);
    
    return type && title && msg;
  }
  
  public int hashCode() {
    int result;
    result = type;
    // Combines the same three fields as equals with the usual multiplier of 31, keeping the two
    // consistent.
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (msg != null ? msg.hashCode() : 0);
    return result;
  }
  
  public UserMessage(Component owner, int type, String title, String msg, Throwable tw)
  {
    this.owner = owner;
    this.type = type;
    this.title = title;
    this.msg = msg;
    this.tw = tw;

    // Logging happens at construction, even if show() is never called.
    if (type == ERROR_MSG) {
      Throwable cause = (tw==null?null:tw.getCause());
      // With debug logging off and a JNDI naming cause, only the text is logged and the throwable
      // is dropped, so the dialog offers no stack trace.
      if(!cat.isDebugEnabled() && cause != null &&
          (cause instanceof javax.naming.AuthenticationException
          || cause instanceof javax.naming.NamingException ) ) {
        cat.error(msg);
        this.tw = null;
      } else {
        cat.error(msg, tw);
      }
    }
  }
  
  public void show()
  {
    cat.debug("going to show");
    // The panel is built before the duplicate check, so a suppressed message still builds it.
    JPanel smp = getScrollableMsgPanel();
    if(isDupeOfLast()) {
      return;
    } else {
      lastum = new SoftReference<UserMessage>(this);
    }
    if (type == QUESTION_MSG) {
      // Questions show the plain message string rather than the panel; any answer other than Yes,
      // including closing the dialog, runs the no callback.
      if (JOptionPane.showConfirmDialog(SwingMisc.getOwnerWindow(owner), msg, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        if(yes != null)
          yes.run();
      } else {
        if(no != null)
          no.run();      
      }
    } else {
      JOptionPane jp = new JOptionPane(smp, type);
      jd = jp.createDialog(SwingMisc.getOwnerWindow(owner), title);
      jd.setResizable(true);
      // Modal display blocks until the dialog closes, so clearing jd afterwards ends the window
      // during which an equal message is suppressed.
      SwingMisc.showDialogBox(jd, true);
      jd=null;
    }
  }
  
  private boolean isDupeOfLast() {
    if(lastum == null) return false;
    UserMessage um = lastum.get();
    if(um==null) return false;
    // A last message whose dialog is no longer open, or that was a question and so never set jd,
    // never suppresses a new one.
    if(um.jd == null) return false;
    return um.equals(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    if (jd != null)
    {
      jd.setVisible(false);
      jd.dispose();
    }
  }
  
  /** create a type of 'um' that will call the yes runnable
   *  if the 'yes' option of the dialog is chosen.  call no otherwise */
  public UserMessage(Component fromComp, String title, String msg, Runnable yes, Runnable no) {
    // Question messages carry no throwable and are not logged as errors.
    this(fromComp, QUESTION_MSG, title, msg, null);
    this.yes = yes;
    this.no = no;    
  }

  private JPanel getScrollableMsgPanel()
  {
    final JPanel smp = new JPanel();
    smp.setLayout(new BorderLayout());

    try
    {
      // The layout depends on which of msg and tw are present; only when both are present is the
      // stack trace hidden behind the checkbox.
      if (msg != null && tw != null)
      {
        cMsg = getMessagePanel();
        final JCheckBox showStackCB = new JCheckBox(ModuleITKOUtils.resources.get("um.showstack.cb"));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(showStackCB);
        smp.add(cMsg, BorderLayout.CENTER);
        smp.add(p, BorderLayout.SOUTH);
        showStackCB.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            showStack = showStackCB.isSelected();
            // Unchecking does nothing, so once the stack trace is shown it stays.
            if (!showStack)
              return;

            // The message moves to NORTH and the stack trace fills CENTER, then the dialog is
            // repacked and re-centered on the screen rather than on its owner.
            smp.removeAll();
            smp.add(cMsg, BorderLayout.NORTH);
            smp.add(getThrowablePanel(), BorderLayout.CENTER);
            jd.pack();
            SwingMisc.centerWindow(jd);
            SwingMisc.repaintContainer(jd);
            SwingMisc.repaintContainer(smp);
          }
        });
      }
      else if (msg != null && tw == null)
      {
        smp.add(getMessagePanel(), BorderLayout.CENTER);
      }
      else if (msg == null && tw != null)
      {
        smp.add(getThrowablePanel(), BorderLayout.CENTER);
      }
      else
      {
        smp.add(new JLabel(ModuleITKOUtils.resources.get("um.nomessage")), BorderLayout.CENTER);
      }
    }
    catch (Exception ex)
    {
      // Any failure while building replaces all content with a generic error label.
      cat.error("Failed to build message panel", ex);
      smp.removeAll();
      smp.add(new JLabel(ModuleITKOUtils.resources.get("common.veryblanderror.error")));
    }

    return smp;
  }

  private String getStackTrace(Throwable tw)
  {
    if (tw == null)
      return ModuleITKOUtils.resources.get("um.noex.msg");

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    // The printed trace includes the chain of causes.
    tw.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  private Component getMessagePanel() throws Exception
  {
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(createGroupBox(ModuleITKOUtils.resources.get("um.message.g"), 2, 2, 2, 2));

    TextMessage tm = new TextMessage(msg,-1,5,true);
    tm.applyColors(null, bg);
    p.add(tm.getComponent(), BorderLayout.CENTER);
    return p;
  }

  private Component getThrowablePanel()
  {
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(createGroupBox(ModuleITKOUtils.resources.get("um.stack.g"), 2, 2, 2, 2));

    TextMessage tm = new TextMessage(getStackTrace(tw),-1,10,false);
	tm.applyColors(null, bg);
    p.add(tm.getComponent(), BorderLayout.CENTER);
    return p;
  }

  private Border createGroupBox(String title, int top, int left, int bottom, int right)
  {
    return Borders.createGroupBox(title, top, left, bottom, right);
  }

  @NonNls
  public static void main(String[] args)
  {
    String msgs = "We threw up all over the place so for pete's sake clean yourself up!!";

    try
    {
      throw new Exception("PUKE!!!!");
    }
    catch (Throwable t)
    {
      // Demonstration: shows an error message with a caught exception over a newly created frame.
      Frame f = new Frame();
      f.show();
      UserMessage um = new UserMessage(f, ERROR_MSG, "Title", msgs, t);
      um.show();
    }
  }
}
