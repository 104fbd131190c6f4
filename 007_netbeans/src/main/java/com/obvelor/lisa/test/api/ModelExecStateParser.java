package com.obvelor.lisa.test.api;

/**
 * Reads the execution state of a model from the text of an editor. An editor only carries the
 * parser it is given (see {@code INetBeansEditor.setStateParser}) for whoever reads its text.
 */
public interface ModelExecStateParser {

}
