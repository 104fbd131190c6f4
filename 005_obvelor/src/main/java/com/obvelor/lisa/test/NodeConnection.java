package com.obvelor.lisa.test;

/**
 * Defines a node's connection to another node(edge).
 */
public class NodeConnection
{
    /**
     * Values for type. The shown code never checks that type is one of them.
     */
    public static final int TYPE_ONERROR = 0;
    public static final int TYPE_ASSERT = 1;
    public static final int TYPE_ENDOFDATASET = 2;
    public static final int TYPE_NEXT = 3;

    /**
     * Implemented by the holder of changer. The edge holds its target by name, so a rename has to
     * be reported for nodeTo to follow it.
     */
    public interface NodeChangeNotice
    {
        /**
         * Fired when a node's name changes so we can properly re-direct
         * the edge
         * @param oldNodeName the name pre-change
         * @param newNodeName the name post-change
         */
        public void changeNodeName(String oldNodeName, String newNodeName);
    }

    /**
     * Target node, held by name rather than by reference.
     */
    private String nodeTo;
	private int type;
	private String shortDesc; // default short name for the link
	private String longDesc; // default long description for the link
	private NodeConnection.NodeChangeNotice changer; // callback for node name changes

    /**
     * No argument is checked; changer may be null.
     */
    public NodeConnection(
        String nodeTo,
	    int type,
	    String shortDesc,
	    String longDesc,
	    NodeConnection.NodeChangeNotice changer)
    {
        this.nodeTo=nodeTo;
	    this.type=type;
	    this.shortDesc=shortDesc;
	    this.longDesc=longDesc;
	    this.changer=changer;
	   }

	public String getNodeTo()
	{
		return nodeTo;
	}
	
    public void setNodeTo(String nodeTo)
    {
        this.nodeTo=nodeTo;
    }
    
	public int getType()
	{
		return type;
	}
	
    public void setType(int type)
    {
        this.type=type;
    }
    
	public String getShortDesc()
	{
		return shortDesc;
	}
	
    public void setShortDesc(String shortDesc)
    {
        this.shortDesc=shortDesc;
    }
    
	public String getLongDesc()
	{
		return longDesc;
	}
	
    public void setLongDesc(String longDesc)
    {
        this.longDesc=longDesc;
    }
    
    public NodeConnection.NodeChangeNotice getChanger()
    {
        return changer;
    }

    public void setChanger(NodeConnection.NodeChangeNotice changer)
    {
        this.changer=changer;
    }
    
    /**
     * Gets the short description so that a connection object can be represented
     * as a string
     */
    public String toString() {
        // Returns null if no short description was ever set.
        return getShortDesc();
    }
}
