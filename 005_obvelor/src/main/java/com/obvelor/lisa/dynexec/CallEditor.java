/*
 * Builds a Swing panel for editing one Call: a parameters table backed by ParamsTableModel, plus a
 * result section with the return type, a property key field and, only when a TestNodeInfo is
 * given, assertion controls. Field edits reach the Call through focus-lost and action listeners,
 * which call setReturnPropKey or saveAssert. invokeRaw copies the screen state into the call and
 * checks the assertion pair and the target object. It then runs any earlier unmade calls on the
 * same target, optionally the child calls, and finally the call itself, either in a cancellable
 * processing dialog or under a busy cursor. Ctrl-clicks on the table open a class chooser for
 * column 2, or for column 5 select the parameter in an execution tree or open an object editor.
 * setup runs from the constructor and creates every control that the listeners and the invoke path
 * later read.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.CEProperty;
import com.obvelor.lisa.editor.NodeListDropdown;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.gui.NeedJarPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.CheckResultRegEx;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.StrUtil;
import com.obvelor.util.cpdlg.ClasspathDlg;
import com.obvelor.util.cpdlg.ClasspathFilter;
import com.obvelor.util.javadoc.JavaDocUtils;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.controls.ITKOTextField;
import com.obvelor.util.swing.panels.ProcessingCallback;
import com.obvelor.util.swing.panels.ProcessingDialogCancelledException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.omg.CORBA.UserException;

/**
 * Panel for editing parameters of a given call to a method.
 */
public class CallEditor extends JPanel {
	/**
	 * Shared logger; receives the hints about a half-filled assertion and the notices when the
	 * user cancels a processing dialog.
	 */
	protected static Log cat = LogFactory.getLog(CallEditor.class.getName());
  /** Title for dialogs */
  public static final String title = Strings.get("dynexec.callEditor.title");
  /**
   * Used as the parent component when the classpath dialog is created.
   */
  private CallEditor me = this;
  /**
   * The call being edited; every listener and the invoke path read from it and write into it.
   */
  Call call;
  /**
   * Passed to ParamsTableModel to decide whether the value column is shown.
   */
  private boolean showValueColumn;
  private ParamsTableModel model;
  private BrandedTable table;
  private JTextField resPropTF;
  private JLabel assertRegExL;
  private JTextField assertRegExTF;
  private JCheckBox assertTrueCB;
  private JCheckBox exactCB;
  /**
   * Created in setup even when tni is null, because saveAssert and invokeRaw read it
   * unconditionally; it is only placed on the panel when tni is set.
   */
  private NodeListDropdown assertNodeDD = null;

  /**
   * When null, the assertion row is not added, column 5 does not become a property dropdown, and
   * invokeRaw passes a null TestExec to the executed calls.
   */
  private TestNodeInfo tni = null;
  /**
   * When non-null, a ctrl-click on column 5 selects the parameter in this tree instead of opening
   * the object editor.
   */
  ExecutionTreePanel execTree = null;

  /**
   * Chooses between a cancellable processing dialog and a plain busy cursor while invokeRaw
   * executes calls.
   */
  private boolean progDialogs = false;

  /**
   * Sets up the JPanel for call and testnode
   * @param call the method call to work with
   * @param tni which node does the call belong in
   */
  public CallEditor(Call call, TestNodeInfo tni) {
    // Defaults to showing the value column, with no execution tree.
    this(call, tni, true);
  }
  /**
   * Sets up the JPanel for call and testnode
   * @param call the method call to work with
   * @param tni which node does the call belong in
   * @param showValueColumn whether or not to show the value column
   */
  public CallEditor(Call call, TestNodeInfo tni, boolean showValueColumn) {
    this(call, tni, null, showValueColumn);
  }
  /**
   * Sets up the JPanel for call and testnode
   * @param call the method call to work with
   * @param tni which node does the call belong in
   * @param etp an ExecutionTreePanel so node parameters can be selected
   * @param showValueColumn whether or not to show the value column
   */
  public CallEditor(Call call, TestNodeInfo tni, ExecutionTreePanel etp, boolean showValueColumn) {
    // The fields must be assigned before setup runs, since setup builds the model and controls
    // from call, tni and showValueColumn.
    this.call = call;
    this.tni = tni;
    this.showValueColumn = showValueColumn;
    this.execTree = etp;
    setup();
  }

  /** Sets whether to use progress dialogs when doing processing */
  public void setProgressDialogsOn(boolean on) {
    progDialogs = on;
  }

  /** Gets whether to use progress dialogs when doing processing */
  public boolean areProgressDialgsOn() {
    return progDialogs;
  }

  /**
   * Returns the embedded table
   * @return the embedded table
   */
  public JTable getTable() {
    // BrandedTable wraps the real JTable, so callers get the inner table here.
    return table.getTable();
  }

  /**
   * The parameters area goes in the CENTER of body and the result panel in its SOUTH, so extra
   * height goes to the parameters.
   */
  private void setup() {
    setLayout(new BorderLayout(0,0));

    JPanel body = new JPanel(new BorderLayout(0,0));

    // if there are params, add list of params
    model = new ParamsTableModel(tni, this, call, showValueColumn);
    table = new BrandedTable(model, false,
                             Strings.get("dynexec.callEditor.params"),
                             false);
    table.render(false);
    prepTable(table.getTable());
    table.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

    // Columns 0 and 2 are sized to their content; the two log-flag checkbox columns 3 and 4 are
    // only as wide as their header names.
    SwingMisc.resizeTableColumnWidth(table.getTable(), 0, true);
    SwingMisc.resizeTableColumnWidth(table.getTable(), 2, true);
	SwingMisc.resizeTableColumnToFit(table.getTable(), 3, ParamsTableModel.COL_NAMES[3]);
    SwingMisc.resizeTableColumnToFit(table.getTable(), 4, ParamsTableModel.COL_NAMES[4]);

    // With zero parameters a read-only, wrapped message in a borderless scroll pane replaces the
    // table.
    if(call.getNumParameters() > 0) {
      body.add(table, BorderLayout.CENTER);
    } else {
      JTextArea text = new JTextArea(Strings.get("dynexec.callEditor.noparamsL"));
      text.setEditable(false);
      text.setLineWrap(true);
      text.setBackground(ClientUtils.getSystemWindowBgColor());
      text.setColumns(40);
      JScrollPane jsp = new JScrollPane(text);
      jsp.setBorder(BorderFactory.createEmptyBorder());
      jsp.setBackground(ClientUtils.getSystemWindowBgColor());
      body.add(jsp, BorderLayout.CENTER);
      body.setBorder(Borders.createGroupBox(null));
    }

    // Each GridBag row ends with a component whose gridwidth is REMAINDER, followed by a 13-pixel
    // vertical strut row that acts as row spacing.
    GridBagConstraints gbc;
    JPanel resultPanel = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    resultPanel.add(new JLabel(Strings.get("dynexec.callEditor.returnType")), gbc);
    resultPanel.add(Box.createHorizontalStrut(5), gbc);
    // The same text is set as the tooltip, so a long class name that the layout cuts off can still
    // be read.
    JLabel returnTypeLabel = new JLabel(getRetLabel());
    returnTypeLabel.setToolTipText(getRetLabel());
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    resultPanel.add(returnTypeLabel, gbc);
    gbc.fill = GridBagConstraints.NONE;
    resultPanel.add(Box.createVerticalStrut(13), gbc);

    // The key reaches the call only on focus loss; invokeRaw copies it again so that an execution
    // started without leaving the field still uses the typed key.
    resPropTF = new ITKOTextField(ClientUtils.FW_LARGE);
    resPropTF.setText(call.getReturnPropKey());
    resPropTF.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent ev) {
        call.setReturnPropKey(resPropTF.getText());
      }
    });
    gbc.gridwidth = 1;
    resultPanel.add(new JLabel(Strings.get("dynexec.callEditor.save2prop")), gbc);
    resultPanel.add(Box.createHorizontalStrut(5), gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    resultPanel.add(resPropTF, gbc);
    gbc.fill = GridBagConstraints.NONE;
    resultPanel.add(Box.createVerticalStrut(13), gbc);

    // These controls exist even without a TestNodeInfo, because saveAssert and invokeRaw read
    // them; each of them saves the complete assertion state on any change.
    assertRegExTF = new ITKOTextField(10);
    assertRegExTF.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent ev) {
          saveAssert();
      }
    });
    assertTrueCB = new JCheckBox(Strings.get("dynexec.callEditor.assertTrue"));
    assertTrueCB.setToolTipText(Strings.get("dynexec.callEditor.assertTrueTT"));
    assertTrueCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          saveAssert();
      }
    });
    exactCB = new JCheckBox(Strings.get("dynexec.callEditor.exact"));
    exactCB.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    exactCB.setToolTipText(Strings.get("dynexec.callEditor.exactTT"));
    exactCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          saveAssert();
      }
    });
    assertNodeDD = new NodeListDropdown(true, true);
    assertNodeDD.getComboBox().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          saveAssert();
      }
    });
    // A stored expression may carry the exact marker; it is split into the bare text and the
    // exactCB state here, and saveAssert adds the marker back when the box is checked.
    if(tni != null) {
      String ex = StrUtil.safeString(call.getAssertRegEx());
      boolean isexact = CheckResultRegEx.isExact(ex);
      if (isexact) ex = CheckResultRegEx.stripExact(ex);

      assertRegExTF.setText(ex);
      assertTrueCB.setSelected(call.isAssertTrue());
      exactCB.setSelected(isexact);
      assertNodeDD.setList(tni.getTestCaseInfo().getNodes());
      // The label is only created in this branch, which is why setAssertTypeLabel checks it for
      // null.
      assertRegExL = new JLabel("",JLabel.LEFT);
      setAssertTypeLabel();
      gbc.gridwidth = 1;
      resultPanel.add(assertRegExL, gbc);
      resultPanel.add(Box.createHorizontalStrut(5), gbc);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill =  GridBagConstraints.HORIZONTAL;
      resultPanel.add(assertRegExTF, gbc);
      gbc.fill = GridBagConstraints.NONE;
      resultPanel.add(Box.createVerticalStrut(13), gbc);
      // Selects the previously saved node, if any; otherwise the dropdown keeps its default
      // selection.
      if (call.getAssertThenNode() != null)
        assertNodeDD.setCurrentNodeName(call.getAssertThenNode());
      JPanel exactTrueCheckBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      exactTrueCheckBoxPanel.add(exactCB);
      exactTrueCheckBoxPanel.add(Box.createHorizontalStrut(5));
      exactTrueCheckBoxPanel.add(assertTrueCB);
      gbc.gridwidth = 1;
      resultPanel.add(exactTrueCheckBoxPanel, gbc);
      resultPanel.add(Box.createHorizontalStrut(5), gbc);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill =  GridBagConstraints.HORIZONTAL;
      resultPanel.add(assertNodeDD, gbc);
    }
    // A final filler row with weight 1.0 in both directions absorbs all spare space, keeping the
    // rows above packed at the top left.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    resultPanel.add(Box.createVerticalStrut(0), gbc);

    JPanel resPropPane = resultPanel;

    resPropPane.setBorder(Borders.createGroupBox(Strings.get("dynexec.callEditor.status-resT")));
    body.add(resPropPane, BorderLayout.SOUTH);

    add(body, BorderLayout.CENTER);
  }

  /**
   * A null call or a null return class is shown as the void message instead of a class name.
   */
  private String getRetLabel() {
    if (call != null && call.getReturnClass() != null)
      return JavaDocUtils.getNiceClassName(call.getReturnClass());
    return Strings.get("dynexec.callEditor.voidreturnMsg");
  }

  /**
   * Returns true only when call.validateCall passes and the target ComplexObj exists and holds a
   * value; silent suppresses only the null-target messages, while a validation exception always
   * shows an error dialog.
   */
  private boolean validateCall(boolean silent) {
    try {
      call.validateCall();

      ComplexObj target = (ComplexObj)call.getTargetObject();
      if(target == null || target.getValue() == null) {
        if(!silent) {
          // Two different messages: one when the target is null or has a constructor set, the
          // other when it exists without a constructor.
          if(target == null || target.getConstructor() != null) {
            LisaGuiPanel.infoMsg(this, title,
	                               Strings.get("dynexec.callEditor.targetisnullMsg")
      	                         );
          } else {
            LisaGuiPanel.infoMsg(this, title,
                                 Strings.get("dynexec.callEditor.targetisnullbutctorMsg")
                                 );
          }
        }
        return false;
      }
      return true;
    } catch(Exception ex) {
      LisaGuiPanel.errorMsg(this, title,
                            Strings.get("dynexec.callEditor.notvalidMsg"),
                            ex);
      return false;
    }
  }

  /**
   * Returns at once if the controls were never created; otherwise it writes the expression, with
   * the exact marker added when exactCB is checked, the selected node and the assert-true flag
   * into the call, then refreshes the label.
   */
  private void saveAssert() {
    if(assertRegExTF == null) return;
    setAssertTypeLabel();
    String ex = assertRegExTF.getText();
    if (exactCB.isSelected()) ex = CheckResultRegEx.addExactExpression(ex);
      
    call.setAssertRegEx(ex);
    call.setAssertThenNode(assertNodeDD.getCurrentNodeName());
    call.setAssertTrue(assertTrueCB.isSelected());
    // Lengths are taken from what was stored in the call; a missing node counts as length 0.
    int reg = call.getAssertRegEx().length();
    int then = call.getAssertThenNode() == null ? 0 : call.getAssertThenNode().length();
    // A hint is logged only when exactly one of the pair is set, and never for the control that
    // currently has focus, so the user is not prompted while still typing; e.g. a node chosen,
    // empty expression and focus in the dropdown logs "provideregex".
    if(reg == 0 && then == 0) return;
    if(reg == 0 && !assertRegExTF.hasFocus())
      cat.info(Strings.get("dynexec.callEditor.provideregex"));
    if(then == 0 && !assertNodeDD.getComboBox().hasFocus())
      cat.info(Strings.get("dynexec.callEditor.selectnode"));
  }

  /**
   * Each of the four combinations of exactCB and assertTrueCB selects its own message for the
   * assertion label.
   */
  private void setAssertTypeLabel() {
    String msg;
    if (exactCB.isSelected() && assertTrueCB.isSelected()) {
      msg = Strings.get("dynexec.callEditor.EyesTyes");
    }else if (!exactCB.isSelected() && assertTrueCB.isSelected()) {
      msg = Strings.get("dynexec.callEditor.EnoTyes");
    }else if (exactCB.isSelected() && !assertTrueCB.isSelected()) {
      msg = Strings.get("dynexec.callEditor.EyesTno");
      
    }else {
      msg = Strings.get("dynexec.callEditor.EnoTno");
    }
            
    if (assertRegExL!=null){
      assertRegExL.setText( msg      );
    }

  }

  /**
   * Executes the given call, following the rules
   * of embedded call priority.
   * Shows a dialog box informing the user if
   * an exception occurred.
   */
  public void invoke() {
    // Wraps invokeRaw and turns any DynExecEx into a dialog instead of propagating it.
    try {
      invokeRaw();
    } catch(DynExecEx ex) {
      // if this was a classpath issue, maybe we can
      // figure it out here...
      if(Utilities.isClasspathIssue(ex)) {
        // For a failure that looks like a missing class, the user is offered a jar install dialog;
        // if they choose to retry and the call has an event sink, a "reset" event is pushed and no
        // error dialog appears.
        String cls = Utilities.parseForClassString(ex);
				boolean tryAgain = NeedJarPanel.doDialog(this,
                                                 title,
                                                 "It appears that this call failed because you do not have the required clases installed. Please us this screen to install the right jar/zip.",
                                                 "", cls);
        if(tryAgain && call.getEventSink() != null) {
          call.getEventSink().pushEvent("reset");
          return;
        }
      }
      if (ex instanceof InvocationEx) {
          StringBuffer msg =
              new StringBuffer(Strings.get("dynexec.callEditor.targetEx")).
                  append(" ").append(ex.getMessage());
          // For an InvocationEx, a caught CORBA UserException has its public fields listed by
          // reflection as "name = value" lines, since that exception type carries its details in
          // fields.
          Throwable caught = ex.getCaught();
          if (caught instanceof UserException) {
              msg.append("\n").append("\n").append("Found org.omg.CORBA.UserException of type ").
                  append(caught.getClass().getName()).append("\n");
              Field fields[] = caught.getClass().getFields();
              for (int i = 0; i < fields.length; i++) {
                  Field field = fields[i];
                  try {
                      Object o = field.get(caught);
                      msg.append("  ").
                              append(field.getName()).
                              append(" = ").
                              append(o).
                              append("\n");
                  } catch (IllegalAccessException e) {
                      msg.append("  Unable to access field ").
                              append(field.getName());
                  }
              }
          }
          LisaGuiPanel.errorMsg(this, title, msg.toString(), ex);
      } else
          LisaGuiPanel.errorMsg(this, title, ex.getMessage(), ex);
    }
  }

  /**
   * Executes the given call, following the rules
   * of embedded call priority.
   */
  public void invokeRaw() throws InvocationEx,DynExecEx {
    // save the prop key from the screen into the call object,
    // in case the user suddenly pressed the execute key combination
    // without touching the textfields
    call.setReturnPropKey(resPropTF.getText().length() == 0 ?
                                 null : resPropTF.getText());

    // The expression and the "then" node must be both set or both blank; e.g. expression "abc"
    // with no node selected shows an error and returns before anything is saved or executed.
    String regEx = assertRegExTF.getText();
    String then = assertNodeDD.getCurrentNodeName();
    if (then == null) then = "";

    if(((regEx.length() == 0) && (then.length() > 0)) ||
        ((regEx.length() > 0) && (then.length() == 0))) {
      LisaGuiPanel.errorMsg(this, title,
                            Strings.get("dynexec.callEditor.setbothorblankMsg")
      );
      return;
    }

    // Saved only after the pair check passes, so a half-filled pair never reaches the call from
    // this path.
    saveAssert();

    // make sure call validates
    if(!validateCall(false)) return;

    // if this call had parameters, we have to end editing
    SwingMisc.endTableCellEditing(table.getTable());

    // find out which calls are above us and call them all first
    TestExec ts = tni == null ? null : tni.getTestCaseInfo().getTestExec();

    // Set when the user cancels a processing dialog; it skips this call's own execution and the
    // rethrow of its exception.
    boolean canIt = false;
    // Earlier calls on the same target must run first, because this call may depend on the state
    // they leave.
    if(!areAllAboveCallsMade()) {
      if(progDialogs) {
        try {
          LisaGuiPanel.doProcessingDialog(title, this,
                                         Strings.get("dynexec.callEditor.execpriormsg"),
                                         new ProcessingCallback() {
                                           public void doCallback(Object o)
                                             throws Throwable {
                                             executePriorCalls(ts);
                                           }
                                         },
                                         true);
        } catch(ProcessingDialogCancelledException pce) {
          // A cancelled run leaves the call reset as not called rather than half-executed.
          canIt = true;
          call.resetAsUnCalled();
          cat.info(Strings.get("dynexec.callEditor.cancelled"));
        } catch(DynExecEx dex) {
          throw dex;
        } catch(Throwable tw) {
          throw new DynExecEx(Strings.get("dynexec.callEditor.ex")+" " +
                              tw.getMessage(),tw);
        }
      } else {
        try {
          LisaFrame.getMe().setBusyCursor(true);
          executePriorCalls(ts);
        } finally {
          LisaFrame.getMe().setBusyCursor(false);
        }
      }
    } // areAllAboveCallsMade()

    // The child-call question is asked even when the prior-call dialog was cancelled.
    if(!call.areChildCallsMade()) {
      boolean execAll = LisaGuiPanel.askYesNo(this, title,
                                              Strings.get("calle.notallexecuted.ask"));
      if(execAll) {
        call.makeAllChildCalls(ts);
      }
    }

    if(!canIt && progDialogs) {
      try {
        LisaGuiPanel.doProcessingDialog(title, this,
                                       Strings.get("dynexec.callEditor.execmsg"),
                                       new ProcessingCallback() {
                                         public void doCallback(Object o)
                                           throws Throwable {
                                           // The made flag is cleared first so the call runs again
                                           // even if it has already run.
                                           call.setIsCallMade(false);
                                           call.execute(ts);
                                         }
                                       },
                                       true);
      } catch(ProcessingDialogCancelledException pce) {
        canIt = true;
        call.resetAsUnCalled();
        cat.info(Strings.get("dynexec.callEditor.cancelled"));
      } catch(DynExecEx dex) {
        throw dex;
      } catch(Throwable tw) {
        throw new DynExecEx(Strings.get("dynexec.callEditor.ex")+" " + tw.getMessage(),tw);
      }
    } else if(!canIt) {
      try {
        LisaFrame.getMe().setBusyCursor(true);
        call.setIsCallMade(false);
        call.execute(ts);
      } finally {
        LisaFrame.getMe().setBusyCursor(false);
      }
    }

    if(canIt) return;

    // An exception recorded by the call during execution is rethrown here so invoke can report it.
    if(call.didCallThrowEx()) throw call.getCallEx();

  }

  /** execute calls above this one */
  private void executePriorCalls(TestExec ts)
    throws DynExecEx {
    // Makes all setter calls on the target first, then executes, in list order, each earlier call
    // not yet made, stopping at this call; e.g. with calls [a, b, this, d] where only a is made,
    // only b runs.
    ComplexObj co = (ComplexObj)call.getTargetObject();
    // 1st, make all setter calls
    co.makeAllSetterCalls(ts);
    for (int i=0; i<co.getCalls().size(); i++) {
      Call c = (Call)co.getCalls().get(i);
      if(c == call) break;
      if(!c.isCallMade()) c.execute(ts);
    }
  }

  /** are all calls above called already */
  private boolean areAllAboveCallsMade() {
    // Walks the same list as executePriorCalls and returns false at the first unmade call before
    // this one; if this call is not in the list, the whole list is checked.
    ComplexObj co = (ComplexObj)call.getTargetObject();
    for (int i=0; i<co.getCalls().size(); i++) {
      Call c = (Call)co.getCalls().get(i);
      if(c == call) break;
      if (!c.isCallMade()) return false;
    }
    return true;
  }

  /**
   * Does necessary preparations on the table such as setting cell
   * editors etc.
   * @param tbl the table
   */
  public void prepTable(JTable tbl) {
  	// Column indices are fixed by ParamsTableModel: 3 and 4 are log-flag checkboxes and 5 is the
  	// property-name column.
  	TableColumnModel cm = tbl.getColumnModel();
  	TableColumn col;

    // make the cells be checkboxes for the log flags
  	col = cm.getColumn(3);
  	col.setCellEditor(new DefaultCellEditor(new JCheckBox()));
  	col = cm.getColumn(4);
  	col.setCellEditor(new DefaultCellEditor(new JCheckBox()));
    // make the property names column be a dropdown
    if(tni != null) {
      CEProperty.setTableColumnAsPropCombo(tbl, 5, tni.getTestCaseInfo(), false, true);
    }
    // add a mouselistener and tooltip
    tbl.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) { doPopup(e); }
    });
    tbl.setToolTipText(Strings.get("dynexec.callEditor.table"));
  }

  /**
   * Only ctrl-clicks where button 1 is not in the press modifiers are handled; column 2 opens the
   * class chooser, column 5 goes to the tree or the object editor, and any other column is
   * ignored.
   */
  private void doPopup(MouseEvent e) {
      if (!e.isControlDown()) {
          return;
      }
      
      if((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
        JTable tbl = (JTable)e.getSource();
        int col = tbl.columnAtPoint(e.getPoint());
        if(col == 2) {
          launchClassPathGetter(e);
        } else if(col == 5) {
          if(execTree != null) {
            selectThisParamInTree(e);
          } else {
            launchComplexEditor(e);
          }
        }
      }

  }

  /**
   * Recreated on each pass of the chooser loop and cleared after use.
   */
  private ClasspathDlg cpdlg = null;
  /**
   * Loops: asks the user for a class, and a null answer leaves; the class is loaded and
   * initialized through the test execution class loader, then stored in the model if it is
   * compatible with the parameter type, or an info message is shown and the user is asked again.
   * Any throwable, such as a class that fails to load, ends in an error dialog.
   */
  private void launchClassPathGetter(MouseEvent e) {
    try {
      JTable t = (JTable)e.getSource();
      int row = t.rowAtPoint(e.getPoint());
      String className = null;

      // this is awkward but necessary
      model.ensureWeHaveOne(row);
      Class paramClass = call.getParameterType(row);

      // outer loop - loop so long as user is opting
      // to pick something using the classpath dialog
      // and is getting an incompatible error
      while(true) {
        cpdlg = null;

        // if you dont set up dlg every time, it waits and wont pick up whats in
        // classpath the first time
        if(cpdlg == null) {
          cpdlg = ClasspathDlg.makeClasspathDlg(me,
                                                ClasspathFilter.getClassFilter());
        }
        className = cpdlg.getClassFromUser();
        cpdlg = null;

        // normal way to get out
        if(className == null) return;

        // try to load
        Class typ = Class.forName(className, true,
                                  Environment.getTestExecClassLoader());
        // test for compatibility
        if(Utilities.areClassesCompatible(paramClass, typ)) {
          // if yes, set it in table and exit
          model.figureOutTypeChange(row, className);
          break;
        } else {
          // not compatible, cycle
          LisaGuiPanel.infoMsg(this, title,
                               Strings.get("dynexec.callEditor.todoMsg", new Object[]{className, JavaDocUtils.getNiceClassName(paramClass)}));
        }
      }
    } catch(Throwable ex) {
      LisaGuiPanel.errorMsg(this, title,
                            Strings.get("dynexec.callEditor.prepErrorMsg")
                            , ex);
    }
  }

  /**
   * Simple parameters are edited directly in the table and interfaces need a concrete class, so
   * only other objects open in the editor dialog.
   */
  private void launchComplexEditor(MouseEvent e) {
    try {
      JTable t = (JTable)e.getSource();
      int row = t.rowAtPoint(e.getPoint());

      // this is a bit awkward but necessary
      model.ensureWeHaveOne(row);

      DynObject d = call.getParameter(row);

      // if its a simple obj
      if(d.isSimple()) {
        LisaGuiPanel.infoMsg(this, title,
                             Strings.get("dynexec.callEditor.directEditMsg"));
        return;
      } else if(d.isInterface()) {
        LisaGuiPanel.infoMsg(this, title,
                             Strings.get("dynexec.callEditor.needContreteClassMsg")
                             );
        return;
      } else {
        DynObjectEditorBase.editInDialog(this, d, tni);
      }
    } catch(Exception ex) {
      LisaGuiPanel.errorMsg(this, title,
                            Strings.get("dynexec.callEditor.propErrorEditMsg")
                            , ex);
    }
  }

  /**
   * Interfaces are rejected; any other parameter becomes the execution tree's current target.
   */
  private void selectThisParamInTree(MouseEvent e) {
    try {
      JTable t = (JTable)e.getSource();
      int row = t.rowAtPoint(e.getPoint());

      // this is a bit awkward but necessary
      model.ensureWeHaveOne(row);

      DynObject d = call.getParameter(row);

      // interfaces cannot be selected as targets
      if(d.isInterface()) {
        LisaGuiPanel.infoMsg(this, title,
                             Strings.get("dynexec.callEditor.needConcreteMsg")
                             );
        return;
      } else {
        execTree.setCurrentTarget(d);
      }
    } catch(Exception ex) {
      LisaGuiPanel.errorMsg(this, title,
                            Strings.get("dynexec.callEditor.prepCOEditerrorMsg")
                            , ex);
    }
  }

  /**
   * Returns the call
   * @return the call
   */
  public Call getCall() { return call; }

  /**
   * Delegates to the model so the table reflects the call's current parameters.
   */
  public void refresh(){
    this.model.refresh();
  }
}
