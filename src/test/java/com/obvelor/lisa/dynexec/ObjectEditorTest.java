/*
 * Drives the object editor of a dynamic-object step with real Swing windows. It covers opening on
 * a step of a copied test case file, executing and adding calls, the constructor wizard, the
 * parameter table and the parameter tree with its doc viewer. Calls that open a window and block
 * run through start as a FutureTask, while clicks and reads go through onEdt. Windows are found by
 * titles built from the string bundles, which the shared Environment loads.
 */
package com.obvelor.lisa.dynexec;

import static com.obvelor.util.swing.GuiTestSupport.button;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static com.obvelor.util.swing.GuiTestSupport.start;
import static com.obvelor.util.swing.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.dynexec.callparamtree.DTOServiceCallEditor;
import com.obvelor.lisa.dynexec.docviewer.DocViewPanel;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.swing.GuiTestSupport;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The object editor, from its start on a step of a test case file, and its value and call
 * editors.
 */
public class ObjectEditorTest {

	@BeforeClass
	public static void environment() {
		new Environment("ObjectEditorTest");
	}

	static <T> T find(Component c, Class<T> type) {
		// Returns the first component of the given type below c, since the predicate accepts all
		// of them.
		return GuiTestSupport.find(c, type, x -> true);
	}

	/** Starts the editor on the greeting step of a copy of the example and shows its tree. */
	private FutureTask<Boolean> openBuildStep(File copy, Window[] window) throws Exception {
		// A copy is edited, so the resource never changes and the file's bytes can be compared
		// after closing.
		Files.copy(getClass().getResourceAsStream("greeting.xml"), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// DynExecNode.edit blocks until the editor closes, so start runs it as a FutureTask that
		// the test later waits on.
		FutureTask<Boolean> edit = start(() -> DynExecNode.edit(copy.getPath(), "build"));
		// The window title joins two bundle strings and the class name of the step's object.
		window[0] = waitForWindow(Strings.get("dynexec.coe.title") + " " + Strings.get("dynexec.coe.oftype") + " java.lang.StringBuilder");
		return edit;
	}

	@Test(timeout = 60000)
	public void startOpensEditorOnStepOfTestCaseFile() throws Exception {
		File copy = File.createTempFile("greeting", ".xml");
		copy.deleteOnExit();
		Window[] w = new Window[1];
		FutureTask<Boolean> edit = openBuildStep(copy, w);
		// The bytes are read before any interaction, for the comparison after closing.
		byte[] before = Files.readAllBytes(copy.toPath());

		// the step's property is offered for checking before the editor shows
		JTable props = find(w[0], JTable.class);
		// Row 0, column 1 of the property table holds the step's value, "World".
		assertEquals("World", onEdt(() -> props.getValueAt(0, 1)));
		onEdt(() -> button(w[0], Strings.get("dynexec.prepcepan.showedB")).doClick());
		ExecutionTreePanel tree = find(w[0], ExecutionTreePanel.class);
		// The tree's root has three children, one for each call of the build step.
		assertEquals(3, (int) onEdt(() -> ((DefaultMutableTreeNode) tree.getTree().getModel().getRoot()).getChildCount()));

		onEdt(() -> button(w[0], Strings.get("dynexec.coe.closeB")).doClick());
		// Closing without saving makes edit return false and leaves the copied file byte for byte
		// as before.
		assertFalse(edit.get(30, TimeUnit.SECONDS));
		assertArrayEquals(before, Files.readAllBytes(copy.toPath()));
	}

	@Test(timeout = 60000)
	public void editorAddsCallAndExecutesItAfterTheEarlierOnes() throws Exception {
		File copy = File.createTempFile("greeting", ".xml");
		copy.deleteOnExit();
		Window[] w = new Window[1];
		FutureTask<Boolean> edit = openBuildStep(copy, w);
		onEdt(() -> button(w[0], Strings.get("dynexec.prepcepan.showedB")).doClick());
		ExecutionTreePanel tree = find(w[0], ExecutionTreePanel.class);
		// The root's user object is the edited object, kept so its calls can be read after the
		// editor's changes.
		ComplexObj sb = (ComplexObj) ((DefaultMutableTreeNode) tree.getTree().getModel().getRoot()).getUserObject();
		// the first call is executed on its own; the later call runs only the second one again
		onEdt(() -> tree.getTree().setSelectionRow(1));
		// Row 1 is the first call under the root; executing it runs that call on its own.
		onEdt(() -> button(w[0], Strings.get("dynexec.calledbb.execB")).doClick());
		onEdt(() -> tree.getTree().setSelectionRow(0));

		// the root is selected, so its available calls are offered; adding one selects it
		ComplexObjDisplayPanel calls = find(w[0], ComplexObjDisplayPanel.class);
		// Among the calls the root offers, the one named length becomes the current call, and a
		// double click on row 0 adds it to the object.
		onEdt(() -> {
			for (Object c : ((CallTableModel) calls.getTable().getTable().getModel()).getCalls())
				if (((Callable) c).getMethodName().equals("length"))
					calls.setCurrentCall((Callable) c);
			calls.getTable().getBth().dblClick(calls.getTable().getTable(), 0, 0);
		});
		onEdt(() -> button(w[0], Strings.get("dynexec.calledbb.execB")).doClick());
		onEdt(() -> {
		});

		// The added call comes at index 3, after the step's three calls.
		Call length = (Call) sb.getCalls().get(3);
		assertEquals("length", length.getMethodName());
		// The earlier calls had built "Hello, World" before length ran, so the result is 12.
		assertEquals(Integer.valueOf("Hello, World".length()), length.getResult().getValue());
		onEdt(() -> button(w[0], Strings.get("dynexec.coe.closeB")).doClick());
		// Waiting for edit makes sure the editor has returned before the next test.
		edit.get(30, TimeUnit.SECONDS);
	}

	@Test(timeout = 60000)
	public void wizardMakesObjectWithChosenConstructor() throws Exception {
		TestCase tc = DynExecNodeTest.load(getClass(), "greeting.xml");
		// The node info wraps the test case and its build step, giving the wizard its context.
		TestNodeInfo tni = new TestNodeInfo(new TestCaseInfo(tc, null), tc.getNode("build"));
		ComplexObj file = (ComplexObj) DynObject.makeDynObjectOf(File.class);
		Ctor byName = null;
		// Picks the File constructor whose one parameter is a String.
		for (Ctor c : file.getAvailableConstructors())
			if (c.getNumParameters() == 1 && c.getParameterType(0) == String.class)
				byName = c;
		final Ctor chosen = byName;

		// The wizard blocks until it finishes, so it runs off the event thread while the test
		// drives it.
		FutureTask<Boolean> made = start(() -> ComplexObjValueFactory.factory(file, tni, LisaFrame.getMe()));
		Window w = waitForWindow(Strings.get("dynexec.covf.title"));
		onEdt(() -> {
			find(w, ComplexObjDisplayPanel.class).setCurrentCall(chosen);
			button(w, Strings.get("wizard.nextB")).doClick();
		});
		onEdt(() -> {
			// The parameter table is found by its model type, and row 0 of its value column gets
			// "notes.txt" for the constructor's String.
			GuiTestSupport.find(w, JTable.class, t -> t.getModel() instanceof ParamsTableModel).getModel().setValueAt("notes.txt", 0, ParamsTableModel.VALUE_COL);
			button(w, Strings.get("wizard.finishB")).doClick();
		});

		// Finishing returns true, and the object holds new File("notes.txt") built by the chosen
		// constructor instance.
		assertTrue(made.get(30, TimeUnit.SECONDS));
		assertEquals(new File("notes.txt"), file.getValue());
		assertSame(chosen, file.getConstructor());
	}

	@Test
	public void clearedParameterShowsItsDeclaredTypeName() throws Exception {
		ComplexObj sb = (ComplexObj) DynObject.makeDynObjectOf(StringBuilder.class);
		ParamsTableModel model = new ParamsTableModel(null, null, new Call(sb, StringBuilder.class.getMethod("append", String.class)));
		// Clearing the actual-type cell with an empty string makes it show the declared type's
		// short name, "String".
		model.setValueAt("", 0, ParamsTableModel.ACTTYPE_COL);
		assertEquals("String", model.getValueAt(0, ParamsTableModel.ACTTYPE_COL));
	}

	@Test(timeout = 60000)
	public void parameterTreeSetsPropertyOfNewObjectParameterAndRunsCall() throws Exception {
		// The target is a Date 5000 ms after the epoch, and the call will compare it with a new
		// Date parameter.
		ComplexObj target = (ComplexObj) DynObject.makeDynObjectFrom(Date.class, new Date(5000));
		Call before = new Call(target, Date.class.getMethod("before", Date.class));
		target.addCall(before);
		TestExec ts = TestExec.makeSimpleTestExec();
		DTOServiceCallEditor ed = onEdt(() -> new DTOServiceCallEditor(null, ts, null, before));
		JTree tree = find(ed, JTree.class);

		onEdt(() -> {
			// Row 1 is the call's Date parameter; New gives it a fresh object whose properties
			// appear as children.
			tree.setSelectionRow(1);
			button(ed, Strings.get("dynexec.dto.newB")).doClick();
			// The parameter node is the root's first child, and its child starting with "time = "
			// is selected for editing.
			DefaultMutableTreeNode param = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
			for (int i = 0; i < param.getChildCount(); i++) {
				DefaultMutableTreeNode p = (DefaultMutableTreeNode) param.getChildAt(i);
				if (p.getUserObject().toString().startsWith("time = "))
					tree.setSelectionPath(new TreePath(p.getPath()));
			}
			// The value is typed into the text field of the split pane's right side and applied
			// with Set.
			find(find(ed, JSplitPane.class).getRightComponent(), JTextField.class).setText("1000");
			button(ed, Strings.get("dynexec.dto.setB")).doClick();
		});
		onEdt(() -> {
			// Returning null makes this lambda produce a value, so onEdt waits for invoke to
			// finish.
			ed.invoke();
			return null;
		});

		assertEquals(1000L, ((Date) before.getParameter(0).getValue()).getTime());
		// 5000 ms is not before 1000 ms, so before returns false.
		assertEquals(Boolean.FALSE, before.getResult().getValue());

		DocViewPanel docs = DocViewPanel.getDocViewPanel();
		// The shared doc viewer is shown the Date class and the call, and its text has to mention
		// before.
		onEdt(() -> docs.setObject(Date.class, before, true));
		assertTrue(onEdt(() -> find(docs, JEditorPane.class).getText()).contains("before"));
	}
}
