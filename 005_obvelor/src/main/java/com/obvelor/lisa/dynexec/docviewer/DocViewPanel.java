package com.obvelor.lisa.dynexec.docviewer;

import com.obvelor.lisa.dynexec.Callable;
import com.obvelor.lisa.dynexec.DynObject;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.javadoc.ClassDoc;
import com.obvelor.util.javadoc.MethodDoc;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the javadoc of a call and of the class it is made on. One panel serves the whole editor;
 * the page is built when the panel is shown, not each time the selection changes.
 */
public class DocViewPanel extends JPanel {

	private static Log cat = LogFactory.getLog(DocViewPanel.class);

	private static DocViewPanel shared;

	private JEditorPane page = new JEditorPane("text/html", "");
	private Class lastClass;
	private Callable lastCall;
	private boolean stale;

	private DocViewPanel() {
		super(new BorderLayout());
		page.setEditable(false);
		add(new JScrollPane(page), BorderLayout.CENTER);
	}

	/**
	 * @return the one panel of the program
	 */
	public static DocViewPanel getDocViewPanel() {
		if (shared == null)
			shared = new DocViewPanel();
		return shared;
	}

	/**
	 * Documents the call and the class of the object, if any.
	 */
	public void setObject(DynObject d, Callable call) {
		Class c = null;
		if (d != null) {
			try {
				c = d.getValueClass();
			} catch (ClassNotFoundException e) {
				cat.debug("No class to document: " + e.getMessage());
			}
		}
		setObject(c, call, false);
	}

	/**
	 * @param now build the page now; otherwise it is built when the panel is next shown
	 */
	public void setObject(Class c, Callable call, boolean now) {
		lastClass = c;
		lastCall = call;
		stale = true;
		if (now || isShowing())
			render();
	}

	public Class getLastClass() {
		return lastClass;
	}

	/**
	 * Builds the page whenever this panel's tab of the pane is selected.
	 */
	public void addTabSelectListener(final JTabbedPane pane) {
		pane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (pane.getSelectedComponent() == DocViewPanel.this && stale)
					render();
			}
		});
	}

	private void render() {
		stale = false;
		StringBuffer sb = new StringBuffer("<html><body>");
		MethodDoc md = lastCall == null ? null : lastCall.getMethodInfo();
		if (md != null)
			sb.append(body(md.getFullJavaDocHTML())).append("<hr>");
		if (lastClass != null) {
			try {
				sb.append(body(new ClassDoc(lastClass).getFullJavaDocHTML()));
			} catch (Throwable tw) {
				cat.debug("No javadoc for " + lastClass.getName(), tw);
				sb.append("<p><b>").append(lastClass.getName()).append("</b></p>");
			}
		}
		if (md == null && lastClass == null)
			sb.append(Strings.get("dynexec.docview.nothing"));
		page.setText(sb.append("</body></html>").toString());
		page.setCaretPosition(0);
	}

	/**
	 * The part of an HTML page between its body tags.
	 */
	private static String body(String html) {
		int s = html.indexOf("<body>");
		int e = html.lastIndexOf("</body>");
		return s < 0 || e < s ? html : html.substring(s + 6, e);
	}
}
