package com.obvelor.util.html;

import com.obvelor.util.ObjectPoolFactory;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Serves both as a tree node and as the pool factory for nodes. resetForReuse drops the tag,
 * parent, children and enumeration, so a reused node starts out empty.
 */
public class HTML_Node implements ObjectPoolFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvelor.util.ObjectPoolFactory#makePooledObject()
	 */
	@Override
	public Object makePooledObject() {
		// must not return null!
		return new HTML_Node(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvelor.util.ObjectPoolFactory#resetForReuse(java.lang.Object)
	 */
	@Override
	public void resetForReuse(Object obj) {
		// must not leak anything or cause issues with resetting
		HTML_Node node = (HTML_Node) obj;
		node.content = null;
		node.parent = null;
		// clear() keeps the same Vector, so a list fetched earlier through getChildren() is
		// emptied here as well.
		node.child.clear();
		node.currentChild = null;
	}

	/**
	 * constructor, also used with a null tag to 
	 * initialize an ObjectPool
	 */
	public HTML_Node(HTML_Tag data) {
		content = data;
		child = new Vector();
		currentChild = null;
	}

	/**
	 * get the content
	 * @return an HTML_Tag object
	 * @see com.obvelor.util.html.HTML_Tag
	 */
	public HTML_Tag getContent() { return content; }

	/**
	 * set the content
	 * @param t an HTML_Tag object
	 * @see com.obvelor.util.html.HTML_Tag
	 */
	public void setContent(HTML_Tag t) {
		content = t;
		// Links the tag back to this node. A null tag throws here.
		t.setNode(this);
	}

	/**
	 * set the parent
	 * @param p an HTML_Node object
	 */
	public void setParent(HTML_Node p) {
		parent = p;
	}

	/**
	 * return the parent
	 * @return an HTML_Node object
	 */
	public HTML_Node getParent() { return parent; }

	/**
	 * return the vector of children
	 * @return a Vector of HTML_Node objects
	 */
	public Vector getChildren() { return child; }

	/**
	 * set the children
	 * @param c a Vector of HTML_Node objects
	 */
	public void setChildren(Vector c) {
		// Copies the elements into this node's own Vector instead of keeping c. The old
		// enumeration ran over the previous contents, so it is dropped.
		child.removeAllElements();
		child.addAll( c );
		currentChild = null;
	}

	Enumeration getChildEnum() {
		return currentChild;
	}

	Enumeration resetChildEnum() {
		// Starts a fresh enumeration at the first child. getChildEnum returns null until this or
		// setChildEnum is called.
		currentChild = child.elements();
		return currentChild;
	}
	
	/**
	 * set the current status of the child enumeration
	 * @param e the child enumeration
	 */
	public void setChildEnum(Enumeration e) {
		currentChild = e;
	}

	/**
	 * a stringified description of this node item
	 * @return a String
	 */
	public String toString() {
		String s = "Node holding: tag ";
		// Needs content to be set; a node from makePooledObject holds none.
		s += content.toString();
		s += " parent of "+child.size()+" tags.";
		return s;
	}

	private HTML_Node parent = null;
	private HTML_Tag content = null;
	private Vector child = null;
	private Enumeration currentChild = null;

}
