package com.obvelor.util.html;

import com.obvelor.util.ObjectPoolFactory;
import com.obvelor.util.StrUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Also the pool factory for tags. resetForReuse clears every field so a reused tag keeps nothing
 * from its last parse.
 */
public class HTML_Tag implements ObjectPoolFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvelor.util.ObjectPoolFactory#makePooledObject()
	 */
	@Override
	public Object makePooledObject() throws Exception {
		// must not return null
		return new HTML_Tag(null);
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
		HTML_Tag tag = (HTML_Tag) obj;
		tag.name = null;
		tag.myNode = null;
		tag.strName = null;
		// clear() keeps the same table, so a table returned earlier by getAttributes() is emptied
		// as well.
		if ( tag.attribute != null ) tag.attribute.clear();
		tag.content = null;
		tag.attribYet = false;
		tag.text = null;
		tag.group = false;
		tag.close = false;
		tag.number = null;
		tag.openOffset = 0;
		tag.textOffset = 0;
	}

	// instantiate class Category
	//
    private static Category cat = Category.getInstance("com.obvelor.lisa.util.html.HTML_Tag");
    /**
     * Set once at class load; a later change of log level has no effect.
     */
    private static boolean debug;
	
    /**
     * constructor, also used with a null name
     * for ObjectPool initialization
     */
	public HTML_Tag( StringBuffer tagName ) {
	    name      = tagName;
	}

    /**
     * set the node pointer
     */
    public void setNode( HTML_Node node ) {
    	myNode = node;
    }

    /**
     * get the node pointer
     */
    public HTML_Node getNode() {
    	return myNode;
    }

	public void setName( StringBuffer tagName ) {
	    name = tagName;
	    if ( debug ) {
	    	// In debug mode the String is built when the name is set; otherwise getName() builds
	    	// it on first use.
	    	if (name != null) strName = name.toString();
	    }
	}
	
	public StringBuffer getNameSB() {
	    return name;
	}

	public String getName() {
		// The cached String does not follow later changes to the buffer.
		if (strName != null) return strName;
		if (name != null)    strName = name.toString();
	    return strName;
	}

	public Hashtable getAttributes() {
		// Parsed once, on first request; later changes to content are not seen.
		if ( attribYet == false ) {
			attribute = makeAttributes( content );
			attribYet= true;
		}
	    return attribute;
	}

	public StringBuffer getChildText() {
	    return text;
	}

	boolean attribYet = false;
    StringBuffer text  = null;
    boolean group = false;
    boolean close = false;

	String number = null;
	int openOffset;
	int textOffset;

    /**
	 *  Get the openOffset attribute of the HTML_Tag object
	 *
	 *@return    The openOffset value
	 */
	public int getOpenOffset() {
		return openOffset;
	}

	/**
	 *  Sets the openOffset attribute of the HTML_Tag object
	 *
	 *@param  openOffset  The new openOffset value
	 */
	public void setOpenOffset( int openOffset ) {
		this.openOffset = openOffset;
	}

	/**
	 *  Get the textOffset attribute of the HTML_Tag object
	 *
	 *@return    The textOffset value
	 */
	public int getTextOffset() {
		return textOffset;
	}

	/**
	 *  Sets the textOffset attribute of the HTML_Tag object
	 *
	 *@param  textOffset  The new textOffset value
	 */
	public void setTextOffset( int textOffset ) {
		this.textOffset = textOffset;
	}


    static {
    	if (cat.isDebugEnabled() ) debug = true;
    	else                       debug = false;
    }
	private StringBuffer name = null;
	private HTML_Node    myNode = null;
	private String       strName = null;
	private Hashtable    attribute = null;
	public StringBuffer content = null;
	
	
	/**
	 *  a stringified description of this tag
	 *
	 *@return    a stringified description
	 *@see       java.lang.Object#toString
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(128);
		if ( number != null ) sb.append("(").append(number).append(") ");
		sb.append("<").append( StrUtil.safeString( name ).toUpperCase() ).append(" ");
		toAttributeString( sb );
		sb.append( ">" );
		String s = sb.toString();
		return s;
	}
	
	private void toAttributeString( StringBuffer sb ) {
		Hashtable ht = getAttributes();
		if (ht == null || ht.size() == 0) return;
		
		boolean first = true;
		// Hashtable order is unspecified, so attributes may print in a different order than in the
		// source.
		for ( Iterator i = ht.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry) i.next();
			if ( !first ) sb.append(" ");
			sb.append(e.getKey().toString()).append("=").append(e.getValue().toString());
			first = false;
		}
	}
	/**
	 *  parse the attributes (name value pairs),
	 *  will handle quoted enclosures
	 *
	 *@return       Hashtable of attribute name value pairs
	 *@param content A StringBuffer of the tag's contents
	 */
	public static Hashtable makeAttributes( StringBuffer content ) {
		// Two-state scan, name then value. ` href="a b" Checked` yields {href=a b}. "checked" has
		// no '=' and is dropped. Names are lowercased and values keep their case. A repeated name
		// keeps the last value.
		Hashtable attribute = new Hashtable();
	    if (content == null) return attribute;
        if (content.length() == 0) return attribute;

	    int nStateName  = 1;
	    int nStateValue = 2;
	    int nState      = nStateName;
	    
	    StringBuffer   sName    = new StringBuffer(32);
        StringBuffer   sValue   = new StringBuffer(32);
        boolean        inQuote  = false;
        char           quoteChar = ' ';
        for ( int i = 0; i < content.length(); i++ ) {
            char chr = content.charAt(i);
            // Quotes switch on in either state. Inside quotes, the other quote char is kept, as in
            // "it's".
            if ( chr == '"' || chr == '\'' ) {
                if (!inQuote) {
                    inQuote = true;
                    quoteChar = chr;
                    continue;
                } else if (chr == quoteChar) {
                    inQuote = false;
                    continue;
                }
            }
            if ( !inQuote && Character.isWhitespace(chr) ) {
                if ( nState == nStateValue ) {
                    attribute.put( sName.toString(), sValue.toString() );
                }
                sName.setLength(0);
                sValue.setLength(0);
                nState = nStateName;
                continue;
            } else if ( chr == '=' && nState == nStateName) {
            	nState = nStateValue;
            	continue;
            }

            if (nState == nStateName) {
                sName.append( Character.toLowerCase(chr) );
            } else {
                sValue.append( chr );
            }
        }
        if ( nState == nStateValue ){
	        attribute.put(sName.toString(), sValue.toString());
        }

		return attribute;
    }

}
