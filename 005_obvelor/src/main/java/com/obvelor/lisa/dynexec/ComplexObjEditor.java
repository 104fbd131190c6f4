package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.dynexec.callparamtree.DTOServiceCallEditor;
import com.obvelor.lisa.dynexec.docviewer.DocViewPanel;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.editor.tree.DocoPanel;
import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaGradientPanel;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.panels.ProcessingCallback;
import com.obvelor.util.swing.panels.ProcessingDialogCancelledException;
import com.obvelor.util.text.SourceEditorPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Allows user to create and edit complex objects.
 * <p>
 * Features:
 * <ul>
 * <li>Tree view using all of it's related classes to do execution.</li>
 * <li>A DocViewPanel for documentation</li>
 * <li> Table of available calls using ComplexObjDisplayPanel</li>
 * <li> Right hand editor dependent on selection.</li>
 * <li> Split pane between the tree and the right hand editor.</li>
 * </ul>
 */
public class ComplexObjEditor extends DynObjectEditorBase {
    private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.ComplexObjEditor");
    /**
     * Dialog title.
     */
    private final static String title = Strings.get("dynexec.coe.title");

    private static Rectangle lastBounds = null;

    /*
     * Program toggles.
     */
    private final static boolean DO_SCRIPT_WORK = TestExec.convertStateBoolean(System.getProperty("lisa.scriptobj"), false);
    /**
     * Both toggles are read once from system properties when the class loads and default to false.
     * expertMode is only created when DO_EXPERT_MODE is true, and every use of it sits on a path
     * that requires that flag.
     */
    private final static boolean DO_EXPERT_MODE = TestExec.convertStateBoolean(System.getProperty("lisa.obj.expertMode"), false);

    /**
     * The object we are editing.
     */
    private ComplexObj ourObj;

    /**
     * Last detail editor shown for a call or constructor.
     */
    private Component lasteditor;

    /**
     * Information about the node that has our object, USUALLY set.
     */
    private TestNodeInfo tni = null;

    /**
     * True if we are using progress dialogs when within an editor page.
     */
    private boolean progDialogs = false;

    /**
     * Tree panel to display things.
     */
    private ExecutionTreePanel treePanel = null;

    /**
     * Main holder of our parts.
     */
    private JSplitPane rhsContainer;

    /**
     * Component currently shown on the right hand side.
     */
    private Component rhs = null;

    /**
     * Our reusable documentation viewer.
     */
    private DocViewPanel jdocViewer;

    /**
     * Scripted interaction if used.
     */
    private ScriptedInteraction si = null;

    /**
     * Last selected path in the tree.
     */
    private TreePath lastSelection;

    /**
     * Extra keys passed to the PrepareComplexEditorPanel.
     */
    private Collection prepPanelExtraKeys;

    /**
     * If this is not null, it tells us weather we are to force the use of PrepareComplexEditorPanel.
     */
    private Boolean forcePreparePanel;

    /**
     * Reference to this editor for use as a dialog parent.
     */
    private ComplexObjEditor me = this;

    /**
     * Expert mode toggle.
     */
    private JCheckBox expertMode;

    /**
     * Posts a "frame" editor which is modal as a dialog. This is for when we have nowhere to put an editable DynExec thing.
     */
    public static void editInDialog(final Component ownerComponent, final DynObject ourObj, final TestNodeInfo tni) {
        Container[] owners = SwingMisc.findParentFrameOrDlg(ownerComponent);

        // Uses the first entry from findParentFrameOrDlg when it is non-null and the second
        // otherwise; the result may still be null, which the private overload handles by building
        // an unparented dialog.
        editInDialog((owners[0] == null ? owners[1] : owners[0]), ourObj, tni);
    }// editInDialog

    /**
     * Posts a "frame" editor which is modal as a dialog. This is for when we have nowhere to put an editable DynExec thing.
     */
    private static void editInDialog(Container par, final DynObject ourObj, final TestNodeInfo tni) {
        try {
            final ComplexObjEditor coe = new ComplexObjEditor(ourObj, tni);
            JDialog dlg;

            if (par instanceof JDialog) {
                dlg = new JDialog((JDialog) par);
            } else if (par instanceof JFrame) {
                dlg = new JDialog((JFrame) par);
            } else {
                cat.debug("No parent for ComplexObjEditor dialog.");
                dlg = new JDialog();
            }

            final JDialog fdlg = dlg;
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            JButton cancel = new JButton(Strings.get("dynexec.coe.closeB"));
            ITKODialog.addEnterToButton(cancel);

            buttons.add(cancel);
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fdlg.dispose();
                }// actionPerformed
            });

            // The editor clears itself when it leaves the prepare panel, so the buttons sit beside it.
            dlg.getContentPane().add(coe, BorderLayout.CENTER);
            dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
            dlg.setTitle(title + " " + Strings.get("dynexec.coe.oftype") + " " + ourObj.getClassName());
            dlg.setModal(true);

            if (lastBounds != null) {
                dlg.setBounds(lastBounds);
            } else {
                dlg.pack();
                // Packed to the prepare panel the editor may start with, which is smaller than the
                // tree and call editor that follow it.
                dlg.setSize(Math.max(dlg.getWidth(), 900), Math.max(dlg.getHeight(), 650));
            }
            // The dialog is modal, so show() blocks until it is closed; the bounds read on the
            // next line are the ones the user left it at.
            dlg.show();
            // Shared by all instances, so the next editInDialog call reopens at the same position
            // and size. Only the first dialog is packed.
            lastBounds = dlg.getBounds();
        } catch (Exception ex) {
            LisaGuiPanel.errorMsg(par, title, Strings.get("dynexec.coe.badbuilddlgMsg"), ex);
        }
    }// editInDialog

    public ComplexObjEditor() {
        super();
    }

    public ComplexObjEditor(DynObject ourObj, TestNodeInfo tni, Boolean forcePreparePanel, Collection prepPanelExtraKeys) {
        super();
        // Stored before setObject because setup may build the prepare panel, which receives these
        // keys. The other constructors leave them null.
        this.prepPanelExtraKeys = prepPanelExtraKeys;
        setObject(tni, ourObj, forcePreparePanel);
    }// constructor

    /**
     * Constructor to set things up. Simple setObject method is used.
     */
    public ComplexObjEditor(DynObject ourObj, TestNodeInfo tni) {
        this(ourObj, tni, (Boolean) null);
    }// constructor

    /**
     * Constructor to set things up.
     */
    public ComplexObjEditor(DynObject ourObj, TestNodeInfo tni, Boolean forcePreparePanel) {
        setObject(tni, ourObj, forcePreparePanel);
    }// constructor

    /**
     * Supports setting up the editor panel.
     */
    public void setObject(TestNodeInfo tni, DynObject d) {
        setObject(tni, d, (Boolean) null);
    }

    /**
     * Supports setting up the editor panel.
     */
    public void setObject(TestNodeInfo tni, DynObject d, Boolean forcePrep) {
        // The cast throws ClassCastException for any DynObject that is not a ComplexObj.
        ourObj = (ComplexObj) d;
        this.tni = tni;
        forcePreparePanel = forcePrep;
        setup();
    }// setObject

    /**
     * Supports getting the DynObject.
     */
    public DynObject getObject() {
        return ourObj;
    }// getObject

    /**
     * Supports getting the testnodeinfo.
     */
    public TestNodeInfo getTestNodeInfo() {
        return tni;
    }// getTestNodeInfo

    /**
     * Direct access to the internal tree that we use for browsing.
     */
    public ExecutionTreePanel getExecutionTreePanel() {
        return treePanel;
    }// getExecutionTreePanel

    /**
     * Setups the look of the panel.
     */
    private void setup() {
        // if we get focus, then refresh the call binding tree
        addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                cat.debug("Got focus on COE, so we regen the tree");
                if (ourObj != null && treePanel != null) {
                    treePanel.refresh();
                }
            }

            public void focusLost(FocusEvent e) {
            }
        });

        boolean doPrep;
        // renderPrepareEditor dereferences tni.getTestCaseInfo(), so without a test node the
        // prepare panel must never be chosen.
        if (tni == null) {
            forcePreparePanel = Boolean.FALSE;
        }
        // A null forcePreparePanel means decide automatically: prepare only when the object uses
        // property keys. TRUE always prepares and FALSE never does.
        if (forcePreparePanel == null && PrepareComplexEditorPanel.arePropKeysEvenUsed(ourObj)) {
            doPrep = true;
        } else {
            if (forcePreparePanel != null && forcePreparePanel.booleanValue() == true) {
                doPrep = true;
            } else {
                doPrep = false;
            }
        }

        if (doPrep) {
            renderPrepareEditor();
        } else if (!prepareForRealEditor()) {
            renderPrepareEditor();
        } else {
            renderRealEditor();
        }
    }// setup

    /**
     * Do all preparation for the real editor.
     */
    private boolean prepareForRealEditor() {
        return true;
    }// prepareForRealEditor

    private void setupPanel() {
        // Clears the previous content so a switch from the prepare panel to the real editor
        // replaces it rather than stacking.
        removeAll();
        setLayout(new BorderLayout(5, 5));
        setBorder(Borders.createGroupBox(Strings.get("dynexec.coe.objeditT")));
    }

    private void renderPrepareEditor() {

        setupPanel();

        // interactive preparation of ComplexObj to support user specified props
        final PrepareComplexEditorPanel prepPanel = new PrepareComplexEditorPanel(ourObj, tni.getTestCaseInfo().getTestExec(),
            prepPanelExtraKeys, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        // Called back by the prepare panel when preparation is finished, to switch
                        // to the real editor.
                        if (prepareForRealEditor()) {
                            renderRealEditor();
                        }
                    } catch (Exception ex) {
                        LisaGuiPanel.errorMsg(me, title, new StringBuffer(256).append(Strings.get("dynexec.coe.badloadobjMsg")).append(" ")
                            .append(ex.getMessage()).toString(), ex);
                    }// catch
                }// actionPerformed
            }); // actionlistener
        add(prepPanel, BorderLayout.CENTER);
    }// renderPrepareEditor

    private void renderRealEditor() {
        setupPanel();

        treePanel = new ExecutionTreePanel(ourObj);
        // All nodes start expanded.
        treePanel.expandAll();
        treePanel.getTree().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                handleSelectionChange();
            }// valueChanged
        });
        treePanel.getTree().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Popup triggers arrive on press on some platforms and on release on others, so
                // both are checked.
                if (e.isPopupTrigger()) {
                    doPopupMenu(e);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    doPopupMenu(e);
                }
            }
        });

        JPanel treePlay = new JPanel(new BorderLayout());
        treePlay.add(treePanel, BorderLayout.CENTER);
        if (DO_EXPERT_MODE) {
            JPanel exPanel = new LisaGradientPanel(new FlowLayout(FlowLayout.CENTER));
            expertMode = new JCheckBox("Expert Mode");
            expertMode.setOpaque(false);
            expertMode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    onExpertModeToggle(true);
                }// actionPerformed
            });// expertmode.addActionListener

            exPanel.add(expertMode);
            treePlay.add(exPanel, BorderLayout.SOUTH);
            // Applies the expert-mode rule once when the panel is built, without swapping editors.
            onExpertModeToggle(false);
        } // expert mode

        rhsContainer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        rhsContainer.setLeftComponent(treePlay);

        // right side is a stock doc viewer
        jdocViewer = DocViewPanel.getDocViewPanel();

        // right side is the result of the selection in the tree.
        handleSelectionChange();

        // Set after the first right component so the initial split is 250 pixels.
        rhsContainer.setDividerLocation(250);
        add(rhsContainer, BorderLayout.CENTER);
        SwingMisc.repaintContainer(this);
    }// renderRealEditor

    private void onExpertModeToggle(boolean checkForSwap) {

        // Nothing to compare until an object is loaded and a call or constructor editor has been
        // shown.
        if (ourObj == null || lasteditor == null)
            return;

        boolean expert = expertMode.isSelected();
        boolean needsSwap = false;
        Call lastcall = null;
        // Objects that need expert mode re-tick the checkbox, so unticking it has no effect for
        // them.
        if (!expert && (checkForExperCall(ourObj))) {
            cat.info("This object must use Expert Mode.");
            expertMode.setSelected(true);
            expert = true;
        }

        // compare the editor we have with the mode we expect, and if they
        // differ redo the current selection so the right editor is shown
        if (checkForSwap && lasteditor != null) {
            if (lasteditor instanceof CallEditor) {
                if (expert) { // we already have expert

                } else { // we had simple
                    needsSwap = true;
                    CallEditor ce = (CallEditor) lasteditor;
                    lastcall = ce.getCall();
                } // simple to expert transition
            } // not a callable editor
            else { // not callable editor
                if (lasteditor instanceof DTOServiceCallEditor) {
                    if (!expert) { // should be the case

                    } else { // we had expert
                        needsSwap = true;
                        DTOServiceCallEditor ce = (DTOServiceCallEditor) lasteditor;
                        lastcall = ce.getCall();
                    } // expert to simple transition
                } else {
                    needsSwap = false;
                }
            } // not expert editor
        } // lasteditor != null

        // swap out
        if (needsSwap && lastcall != null)
            handleSelectionChange();
    }// onExpertModeToggle

    /**
     * Expert mode is required when a constructor is set, when any call parameter is declared as an
     * interface or exactly as java.lang.Object, or when a ComplexObj parameter has calls of its
     * own.
     */
    private boolean checkForExperCall(ComplexObj ourObj) {
        // if the constructor has a call we must use expert mode
        if (ourObj.getConstructor() != null)
            return true;

        // else check the params of the calls now
        for (Iterator i = ourObj.getCalls().iterator(); i.hasNext();) {
            Call call = (Call) i.next();
            for (int np = 0; np < call.getNumParameters(); np++) {
                Class npc = call.getParameterType(np);
                if (npc.isInterface() || Object.class.getName().equals(npc.getName()))
                    return true;

                DynObject d = call.getParameter(np);
                if (d instanceof ComplexObj) {
                    ComplexObj co = (ComplexObj) d;
                    if (co.getCalls().size() != 0)
                        return true;
                } // thisi s a co param
            } // each param
        } // each call
        return false;
    }

    private void doPopupMenu(MouseEvent e) {
        // Without a test node there is nothing to execute against, so no menu is shown.
        if (tni == null) { // not launchable
            return;
        }
        // The row nearest the mouse is used, not the selection, so the menu acts on the row
        // clicked even if it is not selected.
        TreePath path = treePanel.getTree().getClosestPathForLocation(e.getX(), e.getY());
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
        Object o = n.getUserObject();

        if (o instanceof CallCtorCommon) {
            buildCallCtorPopup((CallCtorCommon) o, e);
        } else if (o instanceof ComplexObj) {
            buildRootPopup((ComplexObj) o, e);
        }
    }// doPopupMenu

    private void buildRootPopup(final ComplexObj co, MouseEvent e) {
        JPopupMenu pop = new JPopupMenu("Call");
        JMenuItem mi = new JMenuItem("Execute All Calls");

        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                treePanel.setCurrentTarget(co);
                Runnable doer = new Runnable() {
                    public void run() {
                        executeAll(co);
                    }
                };
                // Execution is deferred to a later event so the menu has closed and the target has
                // been set first.
                SwingUtilities.invokeLater(doer);
            }

        });// mi.addActionListener

        pop.add(mi);

        mi = new JMenuItem("Mark All Unexecuted");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                treePanel.setCurrentTarget(co);
                Runnable doer = new Runnable() {
                    public void run() {
                        co.resetAllCalls();
                        refresh();
                    }
                };
                SwingUtilities.invokeLater(doer);
            }

        });// mi.addActionListener

        pop.add(mi);
        pop.show((Component) e.getSource(), e.getX(), e.getY());
    }// buildRootPopup

    private void buildCallCtorPopup(final CallCtorCommon canexec, MouseEvent e) {
        JPopupMenu pop = new JPopupMenu("Call");
        JMenuItem mi = new JMenuItem("Execute");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                treePanel.setCurrentTarget(canexec);
                Runnable doer = new Runnable() {
                    public void run() {
                        execute(canexec);
                    }
                };
                SwingUtilities.invokeLater(doer);
            }

        });// mi.addActionListener
        pop.add(mi);

        mi = new JMenuItem("Mark Unexecuted");
        // Only calls that have run can be marked unexecuted.
        mi.setEnabled(canexec.isCallMade());
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                canexec.setIsCallMade(false);
                Runnable doer = new Runnable() {
                    public void run() {
                        refresh();
                    }
                };
                SwingUtilities.invokeLater(doer);
            }

        });// mi.addActionListener

        pop.add(mi);

        mi = new JMenuItem("Delete");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                treePanel.setCurrentTarget(canexec);
                Runnable doer = new Runnable() {
                    public void run() {
                        // Anything that is not a Ctor is handled as a Call.
                        if (canexec instanceof Ctor) {
                            delete((Ctor) canexec);
                        } else {
                            delete((Call) canexec);
                        }
                    }
                };
                SwingUtilities.invokeLater(doer);
            }

        });// mi.addActionListener
        pop.add(mi);
        pop.show((Component) e.getSource(), e.getX(), e.getY());
    }// buildCallCtorPopup

    /**
     * Handles each selection change in the tree. We also update the information on the bottom so any other selections have
     * current view.
     */
    private void handleSelectionChange() {
        cat.debug("handleSelectionChange()");

        // Set while the selection is restored programmatically, to stop re-entry.
        if (treePanel.ignoreSelectionChanges()) {
            cat.debug("Ignoring selection change");
            return;
        }

        // Before leaving a FullDynExecEditor the old selection is validated. If invalid, the
        // message is shown and the tree is put back on lastSelection with the ignore flag set, so
        // that setSelectionPath does not re-enter this method. Otherwise the edits are saved.
        if (lastSelection != null && rhs instanceof FullDynExecEditor) {
            FullDynExecEditor ed = (FullDynExecEditor) rhs;
            String msg = ed.isEditorValid();
            if (msg != null) {
                LisaGuiPanel.errorMsg(this, title, msg);
                treePanel.setIgnoreSelectionChanges(true);
                treePanel.getTree().setSelectionPath(lastSelection);
                treePanel.setIgnoreSelectionChanges(false);
                return;
            }
            ed.save();
        }

        // Updated only after the previous editor passed validation, so a rejected change never
        // becomes the restore point.
        lastSelection = treePanel.getTree().getSelectionPath();

        try {
            DynObject d = null;
            Callable call = null;

            Object o = treePanel.getCurrentUserObject();
            // if this is a call exec or ctor, and we have an exception with no
            // target, then throw up a text box
            if (!handleFailedExec(lastSelection)) {
                if (o instanceof Ctor) {
                    call = (Ctor) o;
                    d = ((Ctor) o).getForObj();
                    doCtorEditor((Ctor) o);
                } else if (o instanceof Call) {
                    call = (Call) o;
                    d = ((Call) o).getTargetObject();
                    if (DO_EXPERT_MODE) {
                        if (expertMode.isSelected()) {
                            doExpertCallEditor((Call) o);
                        } else {
                            doSimpleCallEditor((Call) o);
                            // Deferred so it runs after lasteditor points at the new simple
                            // editor; it then switches to the expert editor if the call needs
                            // expert mode.
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    onExpertModeToggle(true);
                                }// run

                            });// invokeLater

                        }

                    } else {
                        doExpertCallEditor((Call) o);
                    }// else expert

                } else if (o instanceof ComplexObj) {
                    ComplexObj co = (ComplexObj) o;
                    d = co;
                    // An unconstructed object backed by a property gets the value editor;
                    // otherwise a message tells whether it is null or still needs its constructor
                    // run.
                    if (co.getValue() == null) {
                        // keep co with the same info
                        if (co.isPropForValue()) {
                            doDynObjEditor(co);
                        } else {
                            handleNullCO(co);
                        }
                    } else {
                        doAvailableCallList((ComplexObj) o, treePanel.isCurrentNodeEditable());
                    }
                } else if (o instanceof DynObject) {
                    d = (DynObject) o;
                    // for instance on a original call's parameter complex
                    // object
                    doDynObjEditor((DynObject) o);
                } else if (o != null) {
                    doToString(o);
                } else {
                    rhs = new JLabel(' ' + Strings.get("dynexec.coe.selectonleftL"));
                }// else
            }// handle regular

            // setRightComponent can move the divider, so the old position is put back. It is -1
            // before the first setDividerLocation, which is why only positive values are restored.
            int dl = rhsContainer.getDividerLocation();
            rhsContainer.setRightComponent(rhs);
            if (dl > 0) {
                rhsContainer.setDividerLocation(dl);
            }

            jdocViewer.setObject(d, call);
        } catch (Throwable ex) {
            String msg = DynObject.explainException(ex);
            LisaGuiPanel.errorMsg(this, title, new StringBuffer(256).append(Strings.get("dynexec.coe.badselectchangeMsg")).append(" ").append(msg).toString(),
                ex);
        }// catch
    }// handleSelectionChange

    /**
     * Matches a path of at least two nodes whose last node is a CustomTreeNode of type 6 and whose
     * parent holds a Call that was made and threw, e.g. [root, call node, type-6 node].
     */
    private boolean handleFailedExec(TreePath lastSelection) {
        if (lastSelection == null)
            return false;

        Object[] allobjs = lastSelection.getPath();
        if (allobjs == null || allobjs.length < 2)
            return false;

        DefaultMutableTreeNode tryMe;
        tryMe = (DefaultMutableTreeNode) allobjs[allobjs.length - 1];

        if (!(tryMe instanceof CustomTreeNode))
            return false;
        CustomTreeNode ctn = (CustomTreeNode) tryMe;
        if (ctn.getType() != CustomTreeNode.TYPE_RETURN)
            return false;
        tryMe = (DefaultMutableTreeNode) allobjs[allobjs.length - 2];
        Object shouldBeCall = tryMe.getUserObject();
        if (!(shouldBeCall instanceof Call))
            return false;
        Call c = (Call) shouldBeCall;
        if (c.isCallMade() && c.didCallThrowEx()) {
            doToString("This call threw an exception: " + c.getCallEx().toString());
            return true;
        } else
            return false;
    }// handleFailedExec

    private void doToString(Object o) {
        JPanel tp = ClientUtils.getTitlePanel(Strings.get("dynexec.coe.stringvalue"));
        SourceEditorPane breaksep = new SourceEditorPane();
        breaksep.setText(o.toString());
        breaksep.setEditable(false);
        // Moves the caret to the start so the view opens at the top of the text.
        if (breaksep.getDocumentLength() > 0)
            breaksep.setCaretPosition(0);
        JPanel all = new JPanel(new BorderLayout());
        all.add(tp, BorderLayout.NORTH);
        all.add(breaksep, BorderLayout.CENTER);
        rhs = all;
    }

    private void doMessage(String msg) { // use DocoPanel
        rhs = new DocoPanel("Message", msg);
    }

    private void doDynObjEditor(DynObject d) {
        FullDynExecEditor ed = new FullDynExecEditor(tni, d, true);
        rhs = ed;
    }// doDynObjectEditor

    private void handleNullCO(ComplexObj co) {
        if (co.isNull()) {
            doMessage("This object is null. To provide a value, uncheck the Null column in the parameter table.");
        } else {
            doMessage("This object has not been constructed. Select the construct below this element in the tree and Execute it.");
        }
    }// handleNullCO

    private void doAvailableCallList(final ComplexObj co, boolean editable) throws DynExecEx {
        // adding calls from the list is only offered for editable nodes
        final ComplexObjDisplayPanel cod = new ComplexObjDisplayPanel(co.getAvailableCalls());
        if (editable)
        cod.getTable().setBth(new BrandedTableHandlerAdapter() {
            // Adding a row and double-clicking both add the highlighted call to the object; with
            // no highlighted call they do nothing.
            public void addRow(final JTable tb) {
                Callable c = cod.getCurrentCall();
                if (c == null)
                    return;
                invoke(c);
            }// addRow

            /**
             * For executing when in select table mode or something.
             */
            public void dblClick(JTable onTable, int row, int col) {
                try {
                    Callable c = cod.getCurrentCall();
                    if (c == null)
                        return;
                    invoke(c);
                } catch (Exception ex) {
                    LisaGuiPanel.errorMsg(cod, title, Strings.get("dynexec.coe.badbuildcallMsg"), ex);
                }
            }// dblClick

        });
        cod.getTable().getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                Callable call = cod.getCurrentCall();
                // Only the call changes; the doc viewer keeps the class it last showed.
                if (call != null)
                    jdocViewer.setObject(jdocViewer.getLastClass(), call, false);
            }
        });
        ObjectStatePanel osp = new ObjectStatePanel(tni == null ? null : tni.getTestCaseInfo());
        osp.setObject(co);
        JTabbedPane whole = new JTabbedPane(JTabbedPane.TOP);
        whole.add(osp, Strings.get("dynexec.coe.currentstate"));

        // optional script observer panel
        if (DO_SCRIPT_WORK) {
            if (tni != null) {
                TestExec ts = tni.getTestCaseInfo().getTestExec();
                si = new ScriptedInteraction(ts, co);
                whole.add(si, "Script");
            } else {
                si = null;
                ScriptedInteraction.Viewer v = new ScriptedInteraction.Viewer(co);
                whole.add(v, "Script View (read-only)");
            }
        } else
            si = null;

        whole.add(cod, Strings.get("dynexec.coe.availcalls"));
        whole.add(jdocViewer, "Doc");
        // jdocViewer is one shared instance; adding it to this tabbed pane takes it out of
        // whatever container held it before, as Swing allows only one parent.
        jdocViewer.addTabSelectListener(whole);
        rhs = whole;
    }// doAvailableCallList

    private void doCtorEditor(Ctor ctor) {
        CtorEditor ce = new CtorEditor(ctor, tni, true, true);
        rhs = ce;
        lasteditor = ce;
    }// doCtorEditor

    private void doSimpleCallEditor(final Call c) {
        try {

            TestExec ts = null;
            if (tni != null)
                ts = tni.getTestCaseInfo().getTestExec();

            // If the simple editor cannot be built, the catch below ticks expert mode and shows
            // the expert editor instead.
            DTOServiceCallEditor se = new DTOServiceCallEditor(this, ts, tni, c);

            JPanel callEd = new JPanel(new BorderLayout());
            callEd.add(se, BorderLayout.CENTER);
            Component bar = makeCallEdButtonBar(c);
            callEd.add(bar, BorderLayout.SOUTH);
            JTabbedPane jt = new JTabbedPane(JTabbedPane.TOP);
            jt.add("Call", callEd);
            jt.add("Docs", jdocViewer);
            jdocViewer.addTabSelectListener(jt);
            rhs = jt;
            lasteditor = se;
        } catch (DynExecEx ex) {
            cat.error("Could not create Simple editor for this call, will switch to expert.");
            expertMode.setSelected(true);
            doExpertCallEditor(c);
        }

    }// doSimpleCallEditor

    private void doExpertCallEditor(final Call c) {
        CallEditor ce = new CallEditor(c, tni, treePanel, true);
        ce.setProgressDialogsOn(progDialogs);
        JPanel callEd = new JPanel(new BorderLayout());
        callEd.add(ce, BorderLayout.CENTER);
        Component bar = makeCallEdButtonBar(c);
        callEd.add(bar, BorderLayout.SOUTH);
        JTabbedPane jt = new JTabbedPane(JTabbedPane.TOP);
        jt.add("Call", callEd);
        jt.add("Docs", jdocViewer);
        jdocViewer.addTabSelectListener(jt);
        rhs = jt;
        lasteditor = ce;
    }// doExpertCallEditor

    private Component makeCallEdButtonBar(final Call c) {
        CallEditorButtonBar bar = new CallEditorButtonBar();

        bar.getDelButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                delete(c);
            }
        });// delB.addActionListener
        bar.getExecButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                execute(c);
            }
        });// execB.addActionListener
        return bar;
    }// makeCallEdButtonBar

    /**
     * Override to modify the object being executed when the execute all calls command is given. Returns false to exit now.
     */
    protected boolean aboutToExecAll(ComplexObj co) {
        return true;
    }// aboutToExecAll

    /**
     * Runs the reconstitution of the ComplexObj.
     */
    private void executeAll(final ComplexObj co) {
        try {
            // ts may be null when there is no test node; reconstitute then receives null.
            final TestExec ts = tni != null ? tni.getTestCaseInfo().getTestExec() : null;
            // be safe where there is no execution engine needed
            if (ts != null) {
                ts.setNextNode(null);
            }

            if (progDialogs) {
                try {
                    LisaGuiPanel.doProcessingDialog(title, this, Strings.get("dynexec.callEditor.execpriormsg"), new ProcessingCallback() {
                        public void doCallback(Object o) throws Throwable {
                            if (aboutToExecAll(co)) {
                                co.reconstitute(ts);
                            }
                        }
                    }, true);
                } catch (ProcessingDialogCancelledException pce) {
                    cat.info(Strings.get("dynexec.callEditor.cancelled"));
                } catch (DynExecEx dex) {
                    throw dex;
                } catch (Throwable tw) {
                    throw new DynExecEx(Strings.get("dynexec.callEditor.ex") + " " + tw.getMessage(), tw);
                }
            } else {
                if (aboutToExecAll(co)) {
                    co.reconstitute(ts);
                }
            }
            refresh();
        } catch (DynExecEx dex) {
            LisaGuiPanel.errorMsg(this, title, dex.getMessage(), dex);
        }
    }// executeAll

    /**
     * Override to modify the call being executed when the execute command is given. Returns false to exit now.
     */
    protected boolean aboutToExecCallable(CallCtorCommon call) {
        // Default lets the run proceed; overriders can return false to skip it.
        return true;
    }// aboutToExecCallable

    /**
     * Executes the call or constructor through the current detail editor.
     */
    private void execute(CallCtorCommon c) {
        // Defaults to the callable itself; after a call runs, its result becomes the new tree
        // target if there is one.
        Object t = c;
        if (!aboutToExecCallable(c))
            return;

        // Runs only when the shown editor matches the callable's kind; any other pairing is logged
        // and ignored.
        if (c instanceof Call && lasteditor instanceof CallEditor) {
            CallEditor ce = (CallEditor) lasteditor;
            ce.setProgressDialogsOn(areProgressDialgsOn());
            ce.invoke();
            t = ce.getCall().getResult();
            if (t == null) {
                t = c;
            }
        }
        else if (c instanceof Call && lasteditor instanceof DTOServiceCallEditor) {
            DTOServiceCallEditor ce = (DTOServiceCallEditor) lasteditor;
            try {
                ce.invoke();
            } catch (DynExecEx dynExecEx) {
                cat.error("Execution failed: " + dynExecEx.getMessage(), dynExecEx);
                LisaGuiPanel.errorMsg(this, title, dynExecEx.getMessage(), dynExecEx);
                return;
            }
            t = ce.getCall().getResult();
            if (t == null) {
                t = c;
            }
        } else if (c instanceof Ctor && lasteditor instanceof CtorEditor) {
            CtorEditor ce = (CtorEditor) lasteditor;
            // The made flag is cleared first so the constructor runs again.
            ce.getCtor().setIsCallMade(false);
            ce.invoke();
        } else {
            cat.debug("We attempt to execute but we don't have right sync");
            return;
        }

        // refresh
        final Object ft = t;
        Runnable doer = new Runnable() {
            public void run() {
                treePanel.setCurrentTarget(ft);
            }
        };
        SwingUtilities.invokeLater(doer);
    }// execute

    /**
     * Does the delete of a Ctor.
     */
    private void delete(Ctor ct) {
        ct.getForObj().setConstructor(null);
    }// delete

    /**
     * Adds an executable call made from the given callable to the current object.
     */
    private void invoke(Callable call) {
        try {
            // The new call is added to the ComplexObj currently selected in the tree, which is
            // then refreshed and pointed at the new call.
            Call newOne = (Call) call.makeExecutableCall();
            ComplexObj co = treePanel.getCurrentComplexObj();
            co.addCall(newOne);
            treePanel.refresh();
            treePanel.setCurrentTarget(newOne);
        } catch (Exception ex) {
            LisaGuiPanel.errorMsg(this, Strings.get("dynexec.coe.titleMsg"), Strings.get("dynexec.coe.badbuildcall"), ex);
        }
    }// invoke

    /**
     * Does the delete of a Call and re-conf of the tree.
     */
    private void delete(Call c) {
        // The call's target is cast to ComplexObj; after removal the tree selects that owner.
        ComplexObj co = (ComplexObj) c.getTargetObject();
        co.getCalls().remove(c);
        treePanel.refresh();
        treePanel.setCurrentTarget(co);
    }// delete

    /**
     * To make FullDynExecEditorDialog work. Works with child CallEditors if necessary. Always valid, because we just re
     * -view the object to see stuff, we don't edit it.
     */
    public String isEditorValid() {
        // only stop any table editing of a child CallEditor
        if (lasteditor != null && lasteditor instanceof CallEditor) {
            // Cancels any open cell edit in the expert editor's table. The method always returns
            // null, so it never blocks closing.
            BrandedTable.cancelEditMode(((CallEditor) lasteditor).getTable());
        }
        return null;
    }// isEditorValid

    /**
     * Does nothing, assumes we are in real time mode.
     */
    public void save() {
        // we do not have to do anything because we are in real time mode.
    }// save

    /**
     * For CallEditor's only.
     */
    public void setProgressDialogsOn(boolean b) {
        // Read by executeAll and passed to each new CallEditor and to the editor used in execute.
        progDialogs = b;
    }// setProgressDialogsOn

    /**
     * For CallEditor's only.
     */
    public boolean areProgressDialgsOn() {
        return progDialogs;
    }// areProgressDialgsOn

    public void refresh() {
        // force this to get current
        treePanel.refresh();
        // Selecting the root is deferred until the refreshed tree is in place; that selection also
        // rebuilds the right side through handleSelectionChange.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                treePanel.getTree().setSelectionRow(0);
            }
        });
    }// refresh

}// ComplexObjEditor
