package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel of buttons to execute and delete a call.
 */
public class CallEditorButtonBar extends JPanel {

  /**
   * Both buttons are created in setup, so the getters return non-null after construction; owners
   * attach their own listeners.
   */
  private JButton del;
  private JButton exec;

  /**
   * Sets up the buttons
   */
  public CallEditorButtonBar() {
    setup();
  }

  /**
   * Returns the delete button
   * @return the delete button
   */
  public JButton getDelButton() { return del; }

  /**
   * Returns the execute button
   * @return the execute button
   */
  public JButton getExecButton() { return exec; }

  private void setup() {
    // Right-aligned flow, with execute added first so it sits left of delete.
    setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));
    setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

    exec = new JButton(Strings.get("dynexec.calledbb.execB"));
    add(exec);

    del = new JButton(Strings.get("dynexec.calledbb.deleteB"));
    add(del);

  }

}
