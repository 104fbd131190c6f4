package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.gui.LisaGradientPanel;
import com.obvelor.lisa.resources.ResourceLoader;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.ButtonMFListener;

import java.awt.Component;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * TableButtonBar implements a set of add, delete, move up,
 * move down buttons for use on tables (usually as the lower
 * right component of a JScrollPane for a JTable).  Each button simply has 
 * an action, and each button is shown only while its action is enabled.
 * Further components can be appended with addButton.
 */

public class TableButtonBar extends LisaGradientPanel {

  // actions....
  private Action addAction, delAction, upAction, downAction;

  // buttons...
  private JButton add, del, up, down;

  // defaults
  private static Icon addIcon, delIcon, upIcon, downIcon;

  // Property change listeners
  private PropertyChangeListener addPCL, delPCL, upPCL, downPCL;


  /**
   * all arg, but, not really adequate since it doesnt handle additional buttons
   */
  public TableButtonBar(Action addAction, Action delAction, Action upAction, Action downAction ) {
    // All four actions are required, because setup registers a listener on each and a null one
    // throws NullPointerException.
    this.addAction = addAction;
    this.delAction = delAction;
    this.upAction = upAction;
    this.downAction = downAction;
    setup();
  }

  /**
   * setup is common code to create buttons and init
   */
  private void setup() {

    // manage button visibility on action change
    addPCL = new PropertyChangeListener(){
      // Reads the action field when the event arrives, so after setAddAction this same listener
      // follows the new action. The other three work the same way.
      public void propertyChange(PropertyChangeEvent e) {
          add.setVisible(addAction.isEnabled());
      }
    };
    addAction.addPropertyChangeListener(addPCL);
    delPCL = new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent e) {
          del.setVisible(delAction.isEnabled());
      }
    };
    delAction.addPropertyChangeListener(delPCL);
    upPCL = new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent e) {
          up.setVisible(upAction.isEnabled());
      }
    };
    upAction.addPropertyChangeListener(upPCL);
    downPCL = new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent e) {
          down.setVisible(downAction.isEnabled());
      }
    };
    downAction.addPropertyChangeListener(downPCL);

    // setup icons and tool tips
    if (addIcon == null) {
      addIcon = new ImageIcon(ResourceLoader.loadImage(Strings.get("icon.plus-light", "doc.gif")));
      delIcon = new ImageIcon(ResourceLoader.loadImage(Strings.get("icon.trash", "doc.gif")));
      upIcon = new ImageIcon(ResourceLoader.loadImage(Strings.get("icon.move-up", "doc.gif")));
      downIcon = new ImageIcon(ResourceLoader.loadImage(Strings.get("icon.move-down", "doc.gif")));
    }
    String addTT = Strings.get("brandedtable.add");
    String delTT = Strings.get("brandedtable.delTT");
    String upTT = Strings.get("brandedtable.upTT");
    String downTT = Strings.get("brandedtable.downTT");

    // buttons with mouse over
    ButtonMFListener bf = new ButtonMFListener();
    add = new JButton();
    if (addIcon != null) add.setIcon(addIcon);
    add.setOpaque(false);
    add.setContentAreaFilled(false);
    add.setBorder(BorderFactory.createEtchedBorder());
    // The etched border is installed but starts unpainted.
    add.setBorderPainted(false);
    add.addMouseListener(bf);
    add.addFocusListener(bf);
    add.setToolTipText(addTT);
    // The button fires its current action; setAddAction moves the registration.
    add.addActionListener(addAction);
    add.setVisible(addAction.isEnabled());

    del = new JButton();
    if (delIcon != null) del.setIcon(delIcon);
    del.setOpaque(false);
    del.setContentAreaFilled(false);
    del.setBorder(BorderFactory.createEtchedBorder());
    del.setBorderPainted(false);
    del.addMouseListener(bf);
    del.addFocusListener(bf);
    del.setToolTipText(delTT);
    del.addActionListener(delAction);
    del.setVisible(delAction.isEnabled());

    up = new JButton();
    if (upIcon != null) up.setIcon(upIcon);
    up.setOpaque(false);
    up.setContentAreaFilled(false);
    up.setBorder(BorderFactory.createEtchedBorder());
    up.setBorderPainted(false);
    up.addMouseListener(bf);
    up.addFocusListener(bf);
    up.setToolTipText(upTT);
    up.addActionListener(upAction);
    up.setVisible(upAction.isEnabled());

    down = new JButton();
    if (downIcon != null) down.setIcon(downIcon);
    down.setOpaque(false);
    down.setContentAreaFilled(false);
    down.setBorder(BorderFactory.createEtchedBorder());
    down.setBorderPainted(false);
    down.addMouseListener(bf);
    down.addFocusListener(bf);
    down.setToolTipText(downTT);
    down.addActionListener(downAction);
    down.setVisible(downAction.isEnabled());
    
    // lay out all buttons in a centered row
    setLayout(new FlowLayout(FlowLayout.CENTER));
    add(add);
    add(del);
    add(up);
    add(down);
  }
  
  public void setAddAction( Action action ) {
    // Moves the shared listener from the old action to the new one, so only one registration
    // exists at a time. A null action throws when the listener is added.
    if (addAction != null) addAction.removePropertyChangeListener(addPCL);
    add.removeActionListener(addAction);
    addAction = action;
    addAction.addPropertyChangeListener(addPCL);
    add.addActionListener(addAction);
    add.setVisible(addAction.isEnabled());
  } 
  public void setDelAction( Action action ) {
    if (delAction != null) delAction.removePropertyChangeListener(delPCL);
    del.removeActionListener(delAction);
    delAction = action;
    delAction.addPropertyChangeListener(delPCL);
    del.addActionListener(delAction);
    del.setVisible(delAction.isEnabled());
  } 
  public void setUpAction( Action action ) {
    if (upAction != null) upAction.removePropertyChangeListener(upPCL);
    up.removeActionListener(upAction);
    upAction = action;
    upAction.addPropertyChangeListener(upPCL);
    up.addActionListener(upAction);
    up.setVisible(upAction.isEnabled());
  } 
  public void setDownAction( Action action ) {
    if (downAction != null) downAction.removePropertyChangeListener(downPCL);
    down.removeActionListener(downAction);
    downAction = action;
    downAction.addPropertyChangeListener(downPCL);
    down.addActionListener(downAction);
    down.setVisible(downAction.isEnabled());
  }

  /**
   * Add an additional button, DONT USE SETTERS FOR THE ADDITIONAL BUTTONS, they will just
   * overwrite the set defaults.
   */
  public void addButton(Component button) {
  	// Appended after the four built-in buttons, in call order.
  	this.add(button);
  }
  
  /**
   * These setters change only the four built-in buttons.
   */
  public void setAddIcon(Icon icon) { add.setIcon(icon); }
  public void setDelIcon(Icon icon) { del.setIcon(icon); }
  public void setUpIcon(Icon icon) { up.setIcon(icon); }
  public void setDownIcon(Icon icon) { down.setIcon(icon); }
  public void setAddTT(String tt) { add.setToolTipText(tt); }
  public void setDelTT(String tt) { del.setToolTipText(tt); }
  public void setUpTT(String tt) { up.setToolTipText(tt); }
  public void setDownTT(String tt) { down.setToolTipText(tt); }
}
