package com.obvelor.lisa.dynexec;

import javax.swing.tree.DefaultMutableTreeNode;

abstract class CustomTreeNode extends DefaultMutableTreeNode {
    public static final int TYPE_ROOT = 0;
    public static final int TYPE_CONSTRUCTOREXECED = 1;
    public static final int TYPE_CONSTRUCTORUNEXECED = 2;
    
    public static final int TYPE_METHODEXECED = 3;
    public static final int TYPE_METHODNONEXECED = 4;
    public static final int TYPE_PARAMETER = 5;
    public static final int TYPE_RETURN = 6;
    public static final int TYPE_METHODFAILEDEXED = 7;
	
	/**
	 * Every constructor overwrites this field, so -1 is never seen through getType.
	 */
	protected int type = -1;
	
    public CustomTreeNode(int type) {
    	super();
		this.type  = type;
    }
    
    public int getType() {
        return(type);
    }
    
	/**
	 * @return whether the node is editable
	 */
	public boolean isEditable() {
		// By default every node is editable; subclasses override this to refuse editing.
		return(true);
	}
	
	/**
	 * this will be implemented differently for different node types
	 * @return the (HTML) tip text for the tree cell
	 */
	public String getToolTip() {
		// A node without a user object shows no tooltip.
		if (getUserObject() != null)
			return(getUserObject().toString());
		else 
			return(null);
	}

}
