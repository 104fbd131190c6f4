package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.StrUtil;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UI Element that displays a ComplexObj in a Tree structure, keeping track of what objects have been created and what calls have been made.  Has the current
 * object and call selected in the tree, and provides mechanisims for expanding all nodes and finding the "current" call and object as well as for changing the object
 * being edited.
 *
 */

public class ExecutionTreePanel extends JPanel {

	static final Log cat = LogFactory.getLog(ExecutionTreePanel.class.getName());
	
  private static final String NULL_MSG = Strings.get("dynexec.exectreepanel.nullMsg");
  private ComplexObj obj = null;
  private GenericEventSink sink = null;

  /**
   * setup() must run before setObject(), because refresh() reads objTree. With obj still null,
   * setup builds a placeholder root.
   */
  public ExecutionTreePanel(ComplexObj obj){
    super();
    setup();
    sink = new GenericEventSink();
    sink.addListener(new GenericEventSink.Listener(){
      public void eventReceipt(Object event){
        // A "reset" event first resets every call on the object. Any event, including null, then
        // rebuilds the tree.
        if (event != null && event.equals("reset") && ExecutionTreePanel.this.obj != null){
          ExecutionTreePanel.this.obj.resetAllCalls();
        }
        refreshFromUpdate();
      }
    });
    this.setObject(obj);
  }

  private boolean igSelChanges = false;
  public boolean ignoreSelectionChanges(){ return igSelChanges; }
  public void setIgnoreSelectionChanges(boolean b){igSelChanges = b;}

  private void refreshFromUpdate(){
    try {
      // selection changes are ignored while the selection is restored after a refresh;
      // the flag must always be reset afterwards, hence the finally block
      int sel[] = this.objTree.getSelectionRows();
      refresh();
      igSelChanges = true;
      if (sel != null && sel.length > 0){
        objTree.setSelectionRows(sel);
        objTree.scrollRowToVisible(sel[0]);
        TreePath tp = objTree.getPathForRow(sel[0]);
        objTree.expandPath(tp);
      }
      SwingMisc.repaintContainer(this);
    } finally {
      igSelChanges = false;
    }
  }

  /**
   * obj must be non-null, because it is dereferenced before the refresh. Row 0, the root, is then
   * selected.
   */
  public void setObject(ComplexObj obj){
    this.obj = obj;
    obj.setEventSink(sink);
    refresh();
    objTree.setSelectionRow(0);
  }

  JTree objTree = null;
  DynObjectTN root;

  /**
   * returns an instance of the tree
   * @return an instance of the tree
   */
  public JTree getTree(){ return objTree; }

  /**
   * Returns a common method for notifying the callbacks.
   * @return a common method for notifying the callbacks.
   */
  public GenericEventSink getObjChangeEventSink(){ return sink; }

  /**
   * Refreshes the UI to reflect the current state of our ComplexObj
   */
  public void refresh(){
    try {
      // Callers that check ignoreSelectionChanges() skip the selection events fired while the
      // model is swapped.
      igSelChanges = true;

      // in order to restore the open nodes, we need to keep a list, and rebuild it (since we're refreshing from the root creates
      // an entirely new tree)
      List openObjs = new LinkedList();
      // Expanded nodes are remembered by user object, because the rebuild creates new node
      // instances. Matching uses equals, so every node with an equal user object is reopened.
      for (int i = 0; i < objTree.getRowCount(); i++){
        if (objTree.isExpanded(i)){
          TreePath tp = objTree.getPathForRow(i);
          CustomTreeNode cn = (CustomTreeNode)tp.getLastPathComponent();
          Object userObj = cn.getUserObject();
          openObjs.add(userObj);
        }
      }

      rebuild();

      // Each refresh installs a new model. Node references held from before the refresh no longer
      // belong to the displayed tree.
      DefaultTreeModel model = new DefaultTreeModel(root);
      objTree.setModel(model);

      // re-expand the nodes
      Enumeration enumeration = root.breadthFirstEnumeration();
      while(enumeration.hasMoreElements()){
        DefaultMutableTreeNode ctn = (DefaultMutableTreeNode)enumeration.nextElement();
        if (ctn.getUserObject() == null) continue;
        if (! openObjs.contains(ctn.getUserObject())) continue;
        TreePath tp = new TreePath(ctn.getPath());
        objTree.expandPath(tp);
      }
    }
    finally
    {
      igSelChanges = false;
    }
  }

  private void rebuild(){
    if (obj == null){
      // With no object, the root is a leaf-less placeholder node whose user object is null,
      // showing NULL_MSG.
      root = new DynObjectTN(obj, true, 0, NULL_MSG);
    } else {
      addDynObject(null, obj, 0, obj.toDisplayString());
    }
  }


  /**
   * general method to add an object to the tree
   */
  private void addDynObject(DefaultMutableTreeNode parent, DynObject d, int type, String toString){
    // A ComplexObj that reports isNull() is shown as a plain leaf, without constructor or call
    // nodes.
    if (d instanceof ComplexObj && ! d.isNull()){
      addDynObjectX(parent, (ComplexObj)d, type, toString);
    } else if (d instanceof ArrayObj){
      addDynObjectX(parent, (ArrayObj)d, type, toString);
    } else {
      DynObjectTN dn = new DynObjectTN(d, false, type, toString);
      if (parent == null){
        root = dn;
      } else {
        parent.add(dn);
      }
    }
  }

  /**
   * complex objects also get their constructor and call nodes
   */
  private void addDynObjectX(DefaultMutableTreeNode parent, ComplexObj d, int type, String toString){
    // A complex node allows children only when it has a constructor or at least one call.
    DynObjectTN dn = new DynObjectTN(d, (d.getCalls() .size() > 0 || d.getConstructor() != null), type, toString);
    if (parent == null){
      root = dn;
    } else {
      parent.add(dn);
    }

    // The constructor node comes before the call nodes. Each call gets its parameter nodes and
    // then one result node. The sink is attached so edits to any call refresh this panel.
    if (d.getConstructor() != null){
      d.getConstructor().setEventSink(sink);
      CtorTN ctn = new CtorTN(d.getConstructor());
      dn.add(ctn);
      addCall(ctn, d.getConstructor());
    }

    List calls = d.getCalls();
    Iterator i = calls.iterator();
    while (i.hasNext()){
      Call call = (Call)i.next();
      call.setEventSink(sink);
      CallTN cn = new CallTN(call);
      dn.add(cn);
      addCall(cn, call);
      addCallResult(cn, call);
    }
  }

  /**
   * arrays get a node for their sample object (if it is a complex one) followed by their elements
   */
  private void addDynObjectX(DefaultMutableTreeNode parent, ArrayObj d, int type, String toString){
    // Array nodes always allow children, even when the array is empty.
    DynObjectTN dn = new DynObjectTN(d, true, type, toString);
    if (parent == null){
      root = dn;
    } else {
      parent.add(dn);
    }

    try {
      DynObject sample = d.getSampleObj();
      // The sample appears before the elements, labelled as the iterator, and only when it is a
      // non-null complex value. Errors are logged and the elements are still added.
      if (sample instanceof ComplexObj && sample.getValue() != null && ! sample.isNull()) addDynObject(dn, sample, type, Strings.get("dynexec.exectreepanel.iterator"));
    } catch (Exception ex){
      cat.debug("Unexpected error checking value of object " + d.toString());
    }

    Iterator i = d.getArrayValues().iterator();
    while (i.hasNext()){
      DynObject arrayElem = (DynObject)i.next();
      String ts = arrayElem.toDisplayString();
      addDynObject(dn, arrayElem, type, ts);
    }
  }

  // adds the parameters of a call to its node
  private void addCall(DefaultMutableTreeNode objNode, CallCtorCommon c) {
    for (int i = 0; i < c.getNumParameters(); i++) {
      DynObject d = c.getParameter(i);
      String toString;
      // A null parameter is shown with its declared type instead of a value.
      if (d == null){
        toString = c.getNiceParamName(i) + " (" + c.getNiceParamType(i) + ")";
      } else {
        toString = c.getNiceParamName(i) + " (" + d.toDisplayString() + ")";
      }
      addDynObject(objNode, d, 5, toString);
    }
  }

  // adds the results of the call (if any) to the dynobject
  private void addCallResult(DefaultMutableTreeNode objNode, Call c) {
    Object val = null;
    DynObject r = c.getResult();
    // If r is null, the exception from getValue() is caught here and val stays null.
    try {
      val = r.getValue();
    } catch (Exception ex){
      cat.debug("Error getting value of returned object", ex);
    }
    // The checks run in this order. A call never made is reported first, then a void return, then
    // a real value. Anything else is shown as null.
    if (!c.isCallMade()){
      EmptyReturnTN dtn = new EmptyReturnTN(Strings.get("dynexec.exectreepanel.callnotexec"));
      objNode.add(dtn);
    } else if (r instanceof VoidObj){
      EmptyReturnTN dtn = new EmptyReturnTN(Strings.get("dynexec.exectreepanel.voidreturn"));
      objNode.add(dtn);
    } else if (r != null && val != null){
      cat.debug("got result : " + r.toString() );
      // Simple results become a single leaf. Other results get a full subtree of type 6.
      if (r.isSimple()) {
        SimpleReturnTN dtn = new SimpleReturnTN(r);
        objNode.add(dtn);
      }
      else
        addDynObject(objNode, r, 6, r.toDisplayString());
    } else {
      EmptyReturnTN dtn = new EmptyReturnTN(Strings.get("dynexec.exectreepanel.null"));
      objNode.add(dtn);
    }
  }

  private void setup(){
    rebuild();
    TreeModel m = new DefaultTreeModel(root);
    // Per-node tooltips need both this override and the registration with ToolTipManager.
    objTree = new JTree(m) {
      public String getToolTipText(MouseEvent event){
        return getTTText(event);
      }
    };
    ToolTipManager.sharedInstance().registerComponent(objTree);
    objTree.setEditable(false);
    objTree.putClientProperty("JTree.lineStyle", "Angled");
    objTree.expandPath(new TreePath(root.getPath()));
    objTree.setExpandsSelectedPaths(true);
    CallEditorTreeCellRenderer r = new CallEditorTreeCellRenderer();
    objTree.setCellRenderer(r);
    JPanel tp = ClientUtils.getTitlePanel(Strings.get("dynexec.exectreepanel.objcalltree"));
    JScrollPane tsp = new JScrollPane(objTree);
    this.setLayout(new BorderLayout());
    this.add(tp, BorderLayout.NORTH);
    this.add(tsp, BorderLayout.CENTER);
  }

  private String getTTText(MouseEvent event){
    TreePath tp = objTree.getPathForLocation(event.getX(), event.getY());
    if (tp == null) return null;
    CustomTreeNode node = ((CustomTreeNode)tp.getLastPathComponent());
    if (node == null) return null;

    String msg = node.getToolTip();
    // An empty tooltip falls back to the node's display text.
    if (! StrUtil.isEmpty(msg)){
      return msg;
    } else {
      msg = node.toString();
    }

    return msg;
  }

  /**
   * Returns the current call selected in the tree, or null if none could be found.
   * @return the current call selected in the tree, or null if none could be found.
   */
  public Call getCurrentCall(){
    TreePath path = objTree.getSelectionPath();
    if (path == null) return null;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    if (node == null) return null;

    Object o = node.getUserObject();
    if (o != null && o instanceof Call) return ((Call)o);
    return null;
  }

  /**
   * Returns the ComplexObj selected in the tree, or null if there is none
   * @return the ComplexObj selected in the tree, or null if there is none
   */
  public ComplexObj getCurrentComplexObj(){
    TreePath path = objTree.getSelectionPath();
    if (path == null) return null;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    if (node == null) return null;

    Object o = node.getUserObject();
    if (o != null && o instanceof ComplexObj) return ((ComplexObj)o);
    return null;
  }

  /**
   * Returns the current Array selected in the tree, or null if none could be found.
   * @return the current Array selected in the tree, or null if none could be found.
   */
  public ArrayObj getCurrentArrayObj(){
    TreePath path = objTree.getSelectionPath();
    if (path == null) return null;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    if (node == null) return null;

    Object o = node.getUserObject();
    if (o != null && o instanceof ArrayObj) return ((ArrayObj)o);
    return null;
  }

  /**
   * Do your best to set the current selected node that has this backing object
   */
  public void setCurrentTarget(Object o){
    // A null target, or a missing tree, selects the root if there is one.
    if (root == null || o == null){
      // if asked for null, set to root
      cat.debug("You asked me to set the current object when it's null.");
      if (root != null){
        objTree.setSelectionPath(new TreePath(root.getPath()));
      }
      return;
    }

    // Matching is by identity, unlike the equals match used in refresh(). The first match in
    // breadth-first order is selected and expanded.
    Enumeration enumeration = root.breadthFirstEnumeration();
    while(enumeration.hasMoreElements()){
      DefaultMutableTreeNode n = (DefaultMutableTreeNode)enumeration.nextElement();
      if (n.getUserObject() == null) continue;
      if (n.getUserObject() != o) continue;

      TreePath tp = new TreePath(n.getPath());
      objTree.setSelectionPath(tp);
      objTree.expandPath(tp);
      return;
    }

    cat.debug("Couldn't find requested object: " + o.toString());
  }


  DefaultMutableTreeNode getCurrentNode(){
    TreePath path = objTree.getSelectionPath();
    if (path == null) return null;
    return (DefaultMutableTreeNode)path.getLastPathComponent();
  }

  Object getCurrentUserObject(){
    DefaultMutableTreeNode node = getCurrentNode();
    if (node == null) return null;

    return node.getUserObject();
  }

  public boolean isCurrentNodeEditable(){
    DefaultMutableTreeNode node = getCurrentNode();
    if (node != null && node instanceof CustomTreeNode){
      CustomTreeNode ctn = (CustomTreeNode)node;
      return ctn.isEditable();
    }
    return false;
  }

  public void expandAll(){
    if (objTree == null) return;
    // The row count is read again after each expansion, because expansions insert rows into the
    // growing tree.
    int rows = objTree.getRowCount();
    for (int i = 0; i < rows; i++){
      objTree.expandRow(i);
      rows = objTree.getRowCount();
    }
  }

}
