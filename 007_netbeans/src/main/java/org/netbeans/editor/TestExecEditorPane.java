package org.netbeans.editor;

import com.obvelor.lisa.test.api.ModelExecStateParser;

import javax.swing.JEditorPane;

/**
 * The editor pane of the NetBeans editor panel: a plain editor pane that also carries the
 * {@link ModelExecStateParser} its editor was given.
 */
public class TestExecEditorPane extends JEditorPane {

   private static final long serialVersionUID = 1L;

   private ModelExecStateParser stateParser;

   public ModelExecStateParser getStateParser() {
      return stateParser;
   }

   public void setStateParser(ModelExecStateParser stateParser) {
      this.stateParser = stateParser;
   }
}
