package com.obvelor.lisa.editor;

/**
 * What a {@link ListEditor} asks of its owner, who knows the elements and shows them.
 */
public interface ListEditorHandler {

	/**
	 * Show the element in the owner's editor.
	 */
	void displayInEditor(Object o);

	/**
	 * @return the text the list shows for the element
	 */
	String makeLE(Object o);

	/**
	 * @return a new element to add to the list
	 */
	Object newOne();

	/**
	 * Save the owner's editor into the element, before another one is shown.
	 */
	void saveFromEditor(Object o);
}
