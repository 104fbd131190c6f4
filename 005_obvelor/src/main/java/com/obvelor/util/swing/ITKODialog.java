package com.obvelor.util.swing;

import com.obvelor.util.SimpleFileFilter;
import com.obvelor.util.StrUtil;
import com.obvelor.util.Utilities;
import com.obvelor.util.swing.controls.BrowseForStreamButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

/** Provides various useful dialogs based on Swing.  Wherever possible,
 * attempt to use JOptionPane as it is simpler and already exists.
 */
public class ITKODialog {
  static Category cat = Category.getInstance("com.obvelor.lisa.util.swing.ITKODialog");

  /**
    * Method to make a JDialog based on whether the parent component is a Frame
    * or Dialog.  If the parent cannot be resolved, then a new plain JDialog is
    * returned.
    * @code Container[] owners: For the standard Swing parent determining routine
    * <br> The owners varable is a Container array with the following mapping:
    * <br> index 0 - Frame
    * <br> index 1 - Dialog
    * @param ownerComponent For this Component
    * @return a new JDialog positioned relative to owning Component (if possible)
    */
  public static JDialog makeDialog(Component ownerComponent) {
    JDialog dlg;
    Container[] owners = SwingMisc.findParentFrameOrDlg(ownerComponent);
    if (owners != null && owners.length != 0) {
      // Owner preference: the component's frame, then its dialog, then the first frame the
      // application has, then none. A non-empty array is assumed to have at least two entries.
      if (owners[0] != null)
        dlg = new JDialog((Frame) owners[0]);
      else if (owners[1] != null)
        dlg = new JDialog((Dialog) owners[1]);
      else if (Frame.getFrames() != null && Frame.getFrames().length > 0)
        dlg = new JDialog(Frame.getFrames()[0]);
      else
        dlg = new JDialog();
    } else
      dlg = new JDialog();

    if (ownerComponent != null) {
      dlg.setLocationRelativeTo(ownerComponent);
    }
    return dlg;
  }

  /** Convenience method for adding the enter key to a JButton.
    * @param butt button to add the enter keystroke to
    */
  public static void addEnterToButton(JButton butt) {
    addKeyToButton(butt, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
  }

  /** Convenience method for adding the Esc key to a JButton.
    * @param butt button to add Esc keystroke to
    */
  public static void addEscToButton(JButton butt) {
    addKeyToButton(butt, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
  }

  /**
   * This clicks its target with doClick, so the button's own listeners and pressed look both run.
   */
  private static class ButtonListener extends SoftRefActionListener {
    public void actionPerformed(Object target, ActionEvent e) {
      JButton butt = (JButton) target;
      butt.doClick();
    }
  }

  /** Add the given keystroke to the button so that when that key is pressed, the button
    * will be clicked.
    * @param butt button to add keystroke to
    * @param ks KeyStroke to be added to the button, thereby causing the button to be clicked
    */
  public static void addKeyToButton(JButton butt, KeyStroke ks) {
    ButtonListener bn = new ButtonListener();
    bn.setTarget(butt);
    // WHEN_IN_FOCUSED_WINDOW makes the key work anywhere in the button's window, not only while
    // the button has focus.
    butt.registerKeyboardAction(
      bn,
      ks,
      JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
  * Dialog to collect large text inputs which may be multilined.  This is only a modal inputting
  * box; in order to get a multiline display of data, use the JTextArea class itself.
  * @param title Title of the modal dialog showing up
  * @param prompt Prompt to display when prompting the user
  * @param prefill Any text to be displayed by default
  * @return The typed in text, or null if cancelled
  */
  public static String getMultiTextInput(
    Component owner,
    int joptionPaneMsgType,
    String title,
    String prompt,
    String prefill) {
    Frame f = SwingMisc.findParentFrame(owner);
    final JDialog dlg = makeDialog(owner);
    dlg.setTitle(title);

    final JTextArea ta = new JTextArea(5, 40);
    if (prefill != null)
      ta.setText(prefill);
    JScrollPane jsp = new JScrollPane(ta);

    // The option pane is built only to get the look-and-feel icon for the message type.
    JOptionPane jop = new JOptionPane("", joptionPaneMsgType);
    Icon icon = jop.getIcon();
    JPanel whole = new JPanel(new BorderLayout());
    Style.stylePanel(whole, true);
    whole.add(new JLabel(icon), BorderLayout.WEST);

    JPanel center = new JPanel(new BorderLayout());
    Style.stylePanel(center, false);
    center.add(new JLabel(prompt), BorderLayout.NORTH);
    center.add(jsp, BorderLayout.CENTER);
    whole.add(center, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    Style.stylePanel(buttons, false);
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // A disabled text area is the only record that OK was pressed. Cancel or closing the
        // window leaves it enabled, and null is returned.
        ta.setEnabled(false);
        dlg.dispose();
      }
    });
    buttons.add(ok);
    addEnterToButton(ok);

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dlg.dispose();
      }
    });
    buttons.add(cancel);
    addEscToButton(cancel);

    whole.add(buttons, BorderLayout.SOUTH);
    dlg.setContentPane(whole);
    // The result is read from ta once this returns. If it returned before the dialog closed, ta
    // would still be enabled and null would come back.
    SwingMisc.showDialogBox(f, dlg, true);
    if (cat.isDebugEnabled()) {
      cat.debug("We got ta.isEnabled() of " + ta.isEnabled());
    }
    return !ta.isEnabled() ? ta.getText() : null;
  }

  /**
   * This clicks the button when a key event on a field matches ks. Typed and pressed events give
   * different keystrokes, so only one of the two handlers matches a given ks.
   */
  static class ButtonBinder implements KeyListener {
    private JButton button;
    private KeyStroke ks;
    public ButtonBinder(JButton button, KeyStroke ks) {
      this.button = button;
      this.ks = ks;
    }
    public KeyStroke getKs() {
      return ks;
    }
    public void keyTyped(KeyEvent e) {
      testIt(e);
    }
    public void keyPressed(KeyEvent e) {
      testIt(e);
    }
    public void keyReleased(KeyEvent e) {
    }
    private void testIt(KeyEvent e) {
      Component c = (Component)e.getSource();
      // While a combo box list is open, Enter and Esc are left to the combo box.
      if (c instanceof JComboBox) {
        JComboBox j = (JComboBox)c;
        if (j.isPopupVisible()) {
          return;
        }
      }
      KeyStroke tester = KeyStroke.getKeyStrokeForEvent(e);
      if (tester.equals(ks)) {
        button.doClick();
        // Consuming the event stops the field from also acting on the key.
        e.consume();
      }
    }

  };

  /**
   * Will make the hitting of escape and enter on the panel kill it or accept its vals.
   */
  public static void assignEnterEscButtons(
    Container holder,
    JButton ok,
    JButton cancel) {
    if (ok != null) {
      ITKODialog.assignKeyStrokeToButton(holder, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ok);
    }
    if (cancel != null) {
      ITKODialog.assignKeyStrokeToButton(holder, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
    }
  }

  /**
   * For each component in the ParameterPanel, add key detection to it
   * such that the parameters in the parameter panel will be proceeded with
   * once the keystroke (ks) is typed on any of the fields.  This allows the user
   * to type keystroke such as enter to have the dialog proceed.  The user will not
   * have to first click on the button itself in order for the panel to proceed.
   *
   * @param ks keystroke to accept the button being pushed
   * @param button the button to push once the keystroke is accepted
   */
  public static void assignKeyStrokeToButton(
    final Container forPanel,
    KeyStroke ks,
    JButton button) {
    // getKeyListeners and isFocusable exist only from Java 1.4. On older runtimes the binding is
    // silently skipped.
    if (!Utilities.isJVMVersion14Plus()) {
      cat.debug("Key binding not supported on 1.3.1 b/c 1.3.1 doesn't support key binding");
      return;
    }
    final ButtonBinder bb = new ButtonBinder(button, ks);

    // Existing components are covered here; later direct children are covered by the container
    // listener. Components added later to nested containers get no binding.
    for (int i = 0; i < forPanel.getComponentCount(); i++)
      setKeyListener(forPanel.getComponent(i), bb);

    forPanel.addContainerListener(new ContainerListener() {
      public void componentAdded(ContainerEvent event) {
        setKeyListener(event.getChild(), bb);
      }
      public void componentRemoved(ContainerEvent event) {
      }
    });

  }

  private static void setKeyListener(Component c, ButtonBinder kl) {

    // Children are handled first, so a non-focusable container's fields are still bound.
    if (c instanceof Container) {
      Container holder = (Container) c;
      for (int i = 0; i < holder.getComponentCount(); i++)
        setKeyListener(holder.getComponent(i), kl);
    }

    // Buttons are skipped so a key pressed on a focused button stays with that button.
    if (!c.isFocusable() || c instanceof JButton) {
      return;
    }

    // A component gets at most one binder per keystroke. The first button bound to a key keeps it,
    // and later ones for the same key are ignored.
    KeyListener[] keys = c.getKeyListeners();
    for (int i = 0; i < keys.length; i++) {
      KeyListener key = keys[i];
      if (key instanceof ButtonBinder) {
        ButtonBinder bb = (ButtonBinder) key;
        if (bb.getKs().equals(kl.getKs())) {
          return;
        }
      }
    }
    c.addKeyListener(kl);
  }

  public static File getAFile(String title, boolean save, Component parent, boolean asXML) throws Exception {
    // The chooser opens at the last path stored in slot 1 when there is one.
    String path = BrowseForStreamButton.getLastPath(1);
    JFileChooser chooser;
    if (StrUtil.isEmpty(path)) {
      chooser = new JFileChooser();
    } else {
      chooser = new JFileChooser(path);
    }

    FileFilter sff;
    if (asXML) {
      sff = new SimpleFileFilter(new String[]{"xml", "html"}, StrUtil.get("cu.xmlhtmldocs"));
    } else {
      sff = new SimpleFileFilter(new String[]{"csv"}, StrUtil.get("cu.csvdocs"));
    }
    chooser.addChoosableFileFilter(sff);
    if (title != null) {
      chooser.setDialogTitle(title);
    }

    boolean gotFile = false;
    File returnFile = null;

    // The chooser reopens until a file is accepted. Declining an overwrite asks again, and
    // cancelling at any point returns null.
    while (!gotFile) {
      int option;
      if (save) {
        option = chooser.showSaveDialog(parent);
      } else {
        option = chooser.showOpenDialog(parent);
      }
      if (option != JFileChooser.APPROVE_OPTION) {
        return null;
      }
      returnFile = chooser.getSelectedFile();
      if (save && returnFile.exists()) {
        if (JOptionPane.showConfirmDialog(parent, StrUtil.get("cu.fileOverwirte.ask"), title, JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
          gotFile = true;
        } else {
          cat.info(StrUtil.get("gui.cliutils.didnotoverwrite") + " " + returnFile.getPath());
          returnFile = null;
        }
      } else {
        // A null selection counts as no file, so the chooser is shown again.
        gotFile = returnFile != null;
      }
    }
    return returnFile;
  }
}
