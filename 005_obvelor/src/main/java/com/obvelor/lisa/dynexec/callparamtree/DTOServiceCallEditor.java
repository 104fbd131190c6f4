package com.obvelor.lisa.dynexec.callparamtree;

import com.obvelor.lisa.dynexec.Call;
import com.obvelor.lisa.dynexec.ComplexObj;
import com.obvelor.lisa.dynexec.ComplexObjEditor;
import com.obvelor.lisa.dynexec.DynExecEx;
import com.obvelor.lisa.dynexec.DynObject;
import com.obvelor.lisa.dynexec.FullDynExecEditor;
import com.obvelor.lisa.dynexec.SimpleObj;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.editor.tree.DocoPanel;
import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Edits the parameters of a call as a tree: the call, its parameters, and under each object
 * parameter the simple bean properties it can be given through setters. The entry selected in
 * the tree is edited on the right; {@link #invoke()} runs the call.
 */
public class DTOServiceCallEditor extends JPanel {

	private static final String title = Strings.get("dynexec.callEditor.title");

	private Call call;
	private TestExec ts;
	private TestNodeInfo tni;
	private JTree tree;
	private DefaultTreeModel treeModel;
	private JSplitPane split;
	private FullDynExecEditor paramEditor;
	private DefaultMutableTreeNode editedNode;
	private JTextField resPropTF = new ITKOTextField(ClientUtils.FW_LARGE);
	private JLabel resultL = new JLabel(" ");

	/**
	 * @param coe the editor this one is shown in
	 * @throws DynExecEx when a parameter cannot be shown this way
	 */
	public DTOServiceCallEditor(ComplexObjEditor coe, TestExec ts, TestNodeInfo tni, Call call) throws DynExecEx {
		super(new BorderLayout());
		this.call = call;
		this.ts = ts;
		this.tni = tni;

		treeModel = new DefaultTreeModel(buildTree());
		tree = new JTree(treeModel);
		for (int r = 0; r < tree.getRowCount(); r++)
			tree.expandRow(r);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				showSelected();
			}
		});

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JPanel());
		split.setDividerLocation(220);
		add(ClientUtils.getTitlePanel(call.toDisplayString()), BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);

		JPanel bottom = new JPanel(new GridBagLayout());
		resPropTF.setText(call.getReturnPropKey());
		GridBagHelper.addRow2GB(bottom, Strings.get("dynexec.callEditor.save2prop"), resPropTF);
		GridBagHelper.addRow2GB(bottom, Strings.get("dynexec.callEditor.returnType"), resultL);
		add(bottom, BorderLayout.SOUTH);
		showResult();
		tree.setSelectionRow(0);
	}

	private DefaultMutableTreeNode buildTree() throws DynExecEx {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(call.toDisplayString());
		for (int i = 0; i < call.getNumParameters(); i++) {
			DynObject d = call.getParameter(i);
			if (d == null)
				throw new DynExecEx(Strings.get("dynexec.dto.noparam") + " " + call.getNiceParamName(i), null);
			DefaultMutableTreeNode pn = new DefaultMutableTreeNode(new ParamEntry(i));
			addProps(pn, d);
			root.add(pn);
		}
		return root;
	}

	/**
	 * Adds the simple bean properties of an object parameter that has a value.
	 */
	private void addProps(DefaultMutableTreeNode pn, DynObject d) throws DynExecEx {
		if (!(d instanceof ComplexObj) || d.getValue() == null)
			return;
		try {
			PropertyDescriptor[] pds = Introspector.getBeanInfo(d.getValueClass()).getPropertyDescriptors();
			for (int p = 0; p < pds.length; p++) {
				if (pds[p].getWriteMethod() != null && SimpleObj.isSimple(pds[p].getPropertyType()))
					pn.add(new DefaultMutableTreeNode(new PropEntry((ComplexObj) d, pds[p])));
			}
		} catch (Exception ex) {
			throw new DynExecEx(DynObject.explainException(ex), ex);
		}
	}

	/**
	 * Gives an object parameter a new object of its type, through the constructor wizard when the
	 * type has no simple constructor, and shows its properties.
	 */
	private void newObject(int index, DefaultMutableTreeNode node) {
		try {
			DynObject d = DynObject.makeDynObjectOf(call.getParameterType(index), tni, this);
			if (d == null)
				return;
			call.setParameter(index, d);
			paramEditor = null;
			node.removeAllChildren();
			addProps(node, d);
			treeModel.nodeStructureChanged(node);
			TreePath path = new TreePath(node.getPath());
			tree.clearSelection();
			tree.setSelectionPath(path);
			tree.expandPath(path);
		} catch (Exception ex) {
			LisaGuiPanel.errorMsg(this, title, DynObject.explainException(ex), ex);
		}
	}

	/**
	 * Saves the parameter being edited and shows the editor of the selected entry.
	 */
	private void showSelected() {
		saveParamEditor();
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		Object o = n == null ? null : n.getUserObject();
		Component rhs;
		if (o instanceof ParamEntry) {
			final int index = ((ParamEntry) o).index;
			final DefaultMutableTreeNode node = n;
			paramEditor = new FullDynExecEditor(tni, call.getParameter(index), true);
			editedNode = n;
			rhs = paramEditor;
			if (call.getParameter(index).isComposite()) {
				JButton newB = new JButton(Strings.get("dynexec.dto.newB"));
				newB.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						newObject(index, node);
					}
				});
				JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
				top.add(newB);
				JPanel p = new JPanel(new BorderLayout());
				p.add(top, BorderLayout.NORTH);
				p.add(paramEditor, BorderLayout.CENTER);
				rhs = p;
			}
		} else if (o instanceof PropEntry) {
			rhs = ((PropEntry) o).makeEditor(n);
		} else {
			rhs = new DocoPanel(null, Strings.get("dynexec.dto.selectparam"));
		}
		int dl = split.getDividerLocation();
		split.setRightComponent(rhs);
		split.setDividerLocation(dl);
	}

	private void saveParamEditor() {
		if (paramEditor == null)
			return;
		String msg = paramEditor.isEditorValid();
		if (msg == null)
			paramEditor.save();
		else
			LisaGuiPanel.errorMsg(this, title, msg);
		paramEditor = null;
		treeModel.nodeChanged(editedNode);
	}

	public Call getCall() {
		return call;
	}

	/**
	 * Runs the call: first the calls before it on the same object that have not run, then the
	 * calls that build its object parameters, then the call itself.
	 *
	 * @throws DynExecEx when the call cannot run, or what it threw
	 */
	public void invoke() throws DynExecEx {
		if (paramEditor != null) {
			String msg = paramEditor.isEditorValid();
			if (msg != null)
				throw new DynExecEx(msg, null);
			paramEditor.save();
		}
		String rk = resPropTF.getText().trim();
		call.setReturnPropKey(rk.length() == 0 ? null : rk);

		ComplexObj target = (ComplexObj) call.getTargetObject();
		if (target.getValue() == null)
			throw new DynExecEx(Strings.get("dynexec.callEditor.targetisnullMsg"), null);
		target.makeAllSetterCalls(ts);
		for (Iterator i = target.getCalls().iterator(); i.hasNext();) {
			Call c = (Call) i.next();
			if (c == call)
				break;
			if (!c.isCallMade())
				c.execute(ts);
		}
		call.makeAllChildCalls(ts);
		call.setIsCallMade(false);
		call.execute(ts);
		showResult();
		if (call.didCallThrowEx())
			throw call.getCallEx();
	}

	private void showResult() {
		if (call.didCallThrowEx())
			resultL.setText(call.getCallEx().getMessage());
		else if (call.isCallMade() && call.getResult() != null)
			resultL.setText(call.getResult().toDisplayString());
		else
			resultL.setText(call.getReturnClass() == null ? "" : call.getReturnClass().getName());
	}

	/**
	 * A parameter of the call in the tree.
	 */
	private class ParamEntry {
		int index;

		ParamEntry(int index) {
			this.index = index;
		}

		public String toString() {
			DynObject d = call.getParameter(index);
			return call.getNiceParamName(index) + ": " + (d.isPropForValue() ? "{{" + d.getPropForValue() + "}}" : d.toDisplayString());
		}
	}

	/**
	 * A bean property of an object parameter, set by a recorded setter call.
	 */
	private class PropEntry {
		ComplexObj co;
		PropertyDescriptor pd;

		PropEntry(ComplexObj co, PropertyDescriptor pd) {
			this.co = co;
			this.pd = pd;
		}

		private Call findSetter() {
			for (Iterator i = co.getSetters().iterator(); i.hasNext();) {
				Call s = (Call) i.next();
				if (pd.getName().equalsIgnoreCase(s.getSetterJavaBeanFieldName()))
					return s;
			}
			return null;
		}

		/**
		 * The text of the recorded setter's value, a {{key}} for a property, or else what the
		 * object holds now.
		 */
		String valueText() {
			try {
				Call s = findSetter();
				Object v;
				if (s != null) {
					DynObject p = s.getParameter(0);
					if (p.isPropForValue())
						return "{{" + p.getPropForValue() + "}}";
					v = p.getValue();
				} else
					v = pd.getReadMethod() == null ? null : pd.getReadMethod().invoke(co.getValue());
				return v == null ? "" : SimpleObj.makeString(v);
			} catch (Throwable tw) {
				return "";
			}
		}

		/**
		 * Records and runs a setter with the text, or with the property {{key}} names.
		 */
		void set(String text) throws DynExecEx {
			Call set = new Call(co, pd.getWriteMethod());
			DynObject p = DynObject.makeDynObjectOf(set.getParameterType(0));
			if (text.startsWith("{{") && text.endsWith("}}"))
				p.setPropForValue(text.substring(2, text.length() - 2));
			else
				p.setValue(text);
			set.setParameter(0, p);
			co.addSetter(set);
			set.execute(ts);
		}

		Component makeEditor(final DefaultMutableTreeNode node) {
			JPanel p = new JPanel(new BorderLayout());
			JPanel form = new JPanel(new GridBagLayout());
			final JTextField tf = new ITKOTextField(valueText(), ClientUtils.FW_LARGE);
			JButton setB = new JButton(Strings.get("dynexec.dto.setB"));
			setB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						set(tf.getText());
						treeModel.nodeChanged(node);
					} catch (Exception ex) {
						LisaGuiPanel.errorMsg(DTOServiceCallEditor.this, title, DynObject.explainException(ex), ex);
					}
				}
			});
			GridBagHelper.addRow2GB(form, new JLabel(pd.getName() + " (" + pd.getPropertyType().getName() + ")"), tf, setB);
			p.add(form, BorderLayout.NORTH);
			return p;
		}

		public String toString() {
			return pd.getName() + " = " + valueText();
		}
	}
}
