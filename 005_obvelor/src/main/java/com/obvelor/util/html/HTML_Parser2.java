package com.obvelor.util.html;

import com.obvelor.util.ObjectPool;
import com.obvelor.util.ObjectPoolTracked;
import com.obvelor.util.tree.Node;
import com.obvelor.util.tree.Tree;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Stack;

import org.apache.log4j.Category;

/**
 *  HTML_Parser is the driver class that parses HTML.
 */

public class HTML_Parser2 {
 
    /**
     *  instantiate class Category
     */
    static Category cat = Category.getInstance("com.obvelor.lisa.util.html.HTML_Parser2");
    
    // initial pool sizes
    private static final int INIT_NODES = 256;
    private static final int INIT_TAGS = 512;
    private static final int INIT_STRINGS = 1024;
    
    // object pools
    private static ObjectPool nodePoolBucket;
    /**
     * Per-instance wrappers over the shared static pools. Nodes, tags and buffers in the tree come
     * from these pools, and every load() and destroy() resets them.
     */
    private ObjectPoolTracked nodePool;
    private static ObjectPool tagPoolBucket;
    private ObjectPoolTracked tagPool;
    private static ObjectPool stringPoolBucket;
    private ObjectPoolTracked stringPool;


    /**
     *  Constructor for the HTML_Parser2 object
     */
    public HTML_Parser2() {
    	nodePool = new ObjectPoolTracked(nodePoolBucket);
    	tagPool = new ObjectPoolTracked(tagPoolBucket);
    	stringPool = new ObjectPoolTracked(stringPoolBucket);
    }


    /**
     *  initialization constructor for the HTML_Parser2 object
     *
     *@param  in  Node which starts the tree
     */
    public HTML_Parser2( Node in ) {
        // This constructor sets up the same pools as the default constructor.
        this();
        tree = new Tree(in);
    }


    /**
     *  Parse a web page
     *
     *@param  inPage  string of the web page to parse
     */
    public void load(String inPage) {
    	// A null or empty string returns and leaves the previous page and tree untouched. The
    	// char[] overload has no such check.
    	if (inPage == null) return;
    	if (inPage.length() < 1) return;
    	page = inPage.toCharArray();
        init();
    }
    public void load(char[] inPage) {
    	page = inPage;
        init();
    }

    /**
     * Resets the pools if destroy() was never called.
     */
    protected void finalize() {
    	destroy();
    }
   
    public void destroy() {
    	if (nodePool != null) nodePool.reset();
    	if (tagPool != null) tagPool.reset();
    	if (stringPool != null) stringPool.reset();
    }

    /**
     *  initialize the whole HTML tree <br>
     *  fills out the tree structure in this object
     */
    private void init() {
        // All parse state is cleared before the pools are reset, so nothing from the last page is
        // carried over.
        tree = null;
        work = 0;
        saveClose = null;
    	if (nodePool != null) nodePool.reset();
    	if (tagPool != null) tagPool.reset();
    	if (stringPool != null) stringPool.reset();

		// get first tag; if an <HTML> tag comes later, skip
		// everything before it (strips junk on some pages)
		//
		HTML_Tag workTag = makeTag();
		 
		// The first tag is already consumed here, so only a later "<HTML" counts. Tags are then
		// dropped until one named HTML. If none is found, tree stays null.
		if ( page != null && indexOfIgnoreCase("<HTML") > 0 ) {
		    while ( equalsIgnoreCase( workTag.getNameSB(), "HTML" ) == false ) {
		        workTag = makeTag();
		        if ( workTag == null )
		            return;
		    }
		}
				        
        // With no tag at all, tree stays null, and getRootNode() and toString() need a successful
        // load.
        if (workTag != null) tree = new Tree( makeNode( null, workTag ) );
    }


    /**
     *  makes an HTML_Tag from the current web page
     *
     *@return    an HTML_Tag object
     */
    private HTML_Tag makeTag() {
		if ( page == null )   { return null; } 
        
        // at the start of the page, skip ahead to the first tag; later, skip blank space
        //
        if (work == 0) while (work < page.length && page[work] != '<') work++;
        while (work < page.length && Character.isWhitespace(page[work])) work++;
        
        // if we're at the end, return null
        //
        if (work >= page.length) {
            return null;
        } else if (page[work] == '<' && work + 1 < page.length && page[work+1] == '/') {
        	// Skips "</" so that endTag() starts at the name.
        	work += 2;
            return endTag();
        } else if (page[work] == '<') {
        	work++;
            return tag();
        } else {
            return noNameTag();
        }
    }


    /**
     *  Recurses the tree to create a node
     *
     *@param  parent Node which will be our parent, OK to be null
     *@param  in     HTML_Tag to hold
     *@return        Node object
     */
    private Node makeNode( Node parent, HTML_Tag in ) {
		Node theNode = (Node) nodePool.checkOut();
    	theNode.setNodeData( in );
		if ( parent != null ) { parent.addChild( theNode ); }
		
		int     leafCount = 0;
		// Only a tag with a matching close later in the page collects children.
		boolean hasLeaves = in.group;
		
		if ( cat.isDebugEnabled() ) {
			cat.debug("making Node: "+in.getName()+" and it "+(hasLeaves?"does":"does NOT")+" have leaves.");		
		}
		while ( hasLeaves ) {
	        HTML_Tag theTag = null;
			
			// A close tag that ended a child node is handed back up here. If it matches this
			// node's name too, this node also ends. Nested tags of the same name therefore close
			// together at the first close tag.
			if ( saveClose == null ) {
	        	theTag = makeTag(); 
				if ( cat.isDebugEnabled() && theTag != null ) {
					cat.debug(in.getName()+" leaf tag "+theTag.getName());
				}
			} else {
				cat.debug("saveClose on "+in.getName());
	        	theTag    = saveClose;
	        	saveClose = null;
			}
					        
			// no more tags, so this node is finished
			//
			if ( theTag == null ) { 
				if ( cat.isDebugEnabled() ) cat.debug("theTag is null");
				hasLeaves = false; 
			} else {
				if ( theTag.close ) {
					if ( cat.isDebugEnabled() ) cat.debug("this is a close tag, so we're rolling up.");
					// A close tag that does not match this node is dropped.
					if ( equalsIgnoreCase( theTag.getNameSB(), in.getNameSB() ) ) {
						hasLeaves = false;
						saveClose = theTag;	  					
					}
					if ( equalsIgnoreCase( in.getNameSB(), "HTML" ) ) {
						
					}
					
				} else {
					if ( cat.isDebugEnabled() ) cat.debug("going to make a Node from this tag");
					// makeNode adds the new node to theNode itself.
					makeNode( theNode, theTag );
				}
			}
		}		

		if ( cat.isDebugEnabled() ) cat.debug("Finished Node: "+in.getName() );

		return theNode;
    }


    /**
     *  return index of given character
     *
     *@param  sb  string in which we look
     *@param  c   looking for this character
     *@return     the index of the character in the string or -1 if not found
     */
    private int indexOf( StringBuffer sb, int c ) {
        for ( int i = 0; i < sb.length(); i++ ) {
            if ( sb.charAt(i) == c ) return i;
        }
        return -1;
    }

    /**
     *  return index of the first whitespace character
     *
     *@param  sb  string in which we look
     *@return     the index of the whitespace or -1 if not found
     */
    private int indexOfWhitespace( StringBuffer sb ) {
        for ( int i = 0; i < sb.length(); i++ ) {
            if ( Character.isWhitespace( sb.charAt(i) ) ) return i;
        }
        return -1;
    }

    /**
     * remove whitespace at the end of the buffer
     * @param sb buffer to trim
     */
    private void trimStringBuffer( StringBuffer sb ) {
    	// Removes only trailing space separators (Character.isSpaceChar). A trailing tab or
    	// newline stops the trim.
    	int l = sb.length();
    	while (l > 0) {
    		l--;
    		if ( !Character.isSpaceChar( sb.charAt( l ) ) ) break;
    		sb.setLength( l );
    	}
    }

    /**
     *  return index of given character in the page, from the current position
     *
     *@param  c   looking for this character
     *@return     the index of the character in the page or -1 if not found
     */
    private int indexOf( char c ) {
        return indexOf( c, 0 );
    }

    private int indexOf( String s ) {
    	return indexOf( s, 0 );
    }

    /**
     * offset is relative to work, but the result is an absolute page index. With work=10 and
     * offset=2, the scan begins at 12.
     */
    private int indexOf( char c, int offset ) {
    	for (int i=(work + offset);i<page.length;i++) {
    		if (page[i] == c ) return i;
    	}
    	return -1;
    }
    
    private int indexOfIgnoreCase( char c, int offset ) {
    	char ourc = Character.toUpperCase( c );
    	
    	for (int i=(offset + work);i<page.length;i++) {
    		if (Character.toUpperCase( page[i] ) == ourc) return i;
    	}
    	return -1;
    }

    private int indexOf( String s, int offset ) {
    	// The room check uses work and ignores offset.
    	if ( (work + s.length()) > page.length )    return -1; // not enough room for it	
    	
    	// currentFind holds an offset relative to work between passes. With work=10, a first char
    	// found at 15 that fails to match becomes 5, and the next scan starts at 16.
    	int currentFind = offset-1;
    	
    	search:
    	while ( (currentFind = indexOf( s.charAt(0), currentFind + 1 ) ) != -1 ) {
    		// If this candidate runs past the end, every later one would too.
    		if ( (currentFind + s.length()) > page.length ) return -1;

    		for (int i=1;i<s.length();i++) {
    			if ( page[currentFind+i] != s.charAt( i ) ) {
    				// back to an offset relative to work for the next search
    				currentFind -= work;
    				continue search;
    			}
    		}
    		return currentFind;
    	}
    	return -1;
    }
    
    private int indexOfIgnoreCase( String s ) {
    	return indexOfIgnoreCase( s, 0 );
    }

    private int indexOfIgnoreCase( String s, int offset ) {
    	if ( (work + s.length()) > page.length )    return -1; // not enough room for it	
    	
    	int currentFind = offset-1;
    	
    	search:
    	while ( 
    	  (currentFind = indexOfIgnoreCase( s.charAt(0), currentFind + 1 ) ) != -1 ) {
    		if ( (currentFind + s.length()) > page.length ) return -1;

    		for (int i=1;i<s.length();i++) {
    			char c = Character.toUpperCase( page[currentFind+i] );
    			if ( c != Character.toUpperCase( s.charAt( i ) ) ) {
    				// back to an offset relative to work for the next search
    				currentFind -= work;
    				continue search;
    			}
    		}
    		return currentFind;
    	}
    	return -1;
    }
    
    /**
     * Returns false if either side is null or the lengths differ.
     */
    private boolean equalsIgnoreCase( StringBuffer sb, String s ) {
        if ( (sb != null) && (s != null) ) {
            if ( sb.length() != s.length() )  return false;
            
            int l = sb.length();
            for ( int i = 0; i < l; i++ ) {
                if ( Character.toLowerCase(sb.charAt(i)) !=
                  Character.toLowerCase(s.charAt(i)) ) return false;
            }
            return true;
        }
        return false;
    }
    private boolean equalsIgnoreCase( StringBuffer sb1, StringBuffer sb2 ) {
        if ( (sb1 != null) && (sb2 != null) ) {
            if ( sb1.length() != sb2.length() )  return false;
            
            int l = sb1.length();
            for ( int i = 0; i < l; i++ ) {
                if ( Character.toLowerCase(sb1.charAt(i)) !=
                  Character.toLowerCase(sb2.charAt(i)) ) return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Matches only at work, never further ahead.
     */
    private boolean startsWith( String s ) {
    	if ( (work + s.length()) > page.length )    return false; // not enough room for it
    	for (int i=0;i<s.length();i++) { 
    		if ( page[work + i] != s.charAt( i ) ) return false;
    	}
    	return true;
    }

    private boolean startsWithIgnoreCase( String s ) {
    	if ( (work + s.length()) > page.length )    return false; // not enough room for it
    	for (int i=0;i<s.length();i++) { 
    		if ( Character.toUpperCase( page[work + i] ) != 
    		  Character.toUpperCase( s.charAt( i ) ) ) return false;
    	}    	
        return true;		
    }



    /**
     *  strip an end tag from the page
     *
     *@return       an HTML_Tag object
     *@see          com.obvelor.util.html.HTML_Tag
     */
    private HTML_Tag endTag() {
		if ( page == null )   { return null; }
       	if ( page.length < 1) { return null; }

       	// The name is everything up to '>', untrimmed, so "</b >" gives "b " and matches no "b"
       	// node. Without '>' this returns null, and callers treat that as the end of input.
       	int brace = indexOf( '>' );
       	if (brace < 0) return null;
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        name.append( page, work, brace - work );

        // When '>' is the last char, page is set to null, which ends all further scanning.
        if ( brace + 1 >= page.length ) page = null;
        else work = brace + 1;
       
        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        theTag.setName( name );
        theTag.close = true;
        return theTag;
    }

    /**
     * find the next HTML tag and extract it to an HTML_Tag
     * @return an HTML_Tag
     */
    private HTML_Tag tag() {
		if ( page == null )   { return null; }
        if ( page.length < 1) { return null; }

        // Comments and scripts are read up to their own closing marker, so a '<' or '>' inside
        // them does not start or end a tag.
        if      ( startsWith("!--") ) return makeComment1();
        else if ( startsWithIgnoreCase("COMMENT") ) return makeComment2();
        else if ( startsWithIgnoreCase("SCRIPT") ) return makeScript();

        // find > and copy the data
        //
        int from     = work;
        int brace    = indexOf('>');
        StringBuffer content = (StringBuffer) stringPool.checkOut();
        content.setLength(0);

        // Without '>' the rest of the page becomes the tag and parsing ends.
        if (brace < 0) {
            content.append(page, work, page.length - work);
            page = null;
        } else if (brace >= page.length) {
            content.append(page, work, page.length - work);
            page = null;
        } else {
            content.append(page, work, brace - work);
            trimStringBuffer( content );
            work = brace+1;
        }
        
        // ok we've got the contents, now let's see how much is actually there
		//        
        int blank = indexOfWhitespace( content );
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        
        // With no space the whole buffer is the name and content is null, so getAttributes()
        // yields an empty table.
        if ( blank < 0) {
            name = content;
            content = null;
        } else if ( blank >= content.length() ) {
            name = content;
            content = null;
        } else {
        	for (int i=0;i<blank;i++) name.append( content.charAt( i ));
        	content.delete( 0, blank );
            trimStringBuffer( content );
        }

        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        theTag.setName(name);     		
   		theTag.content = content;
   		// Exact test: "</" plus the name and '>' anywhere after the current position, ignoring
   		// case. A tag named "bo" is not a group if only "</body>" follows.
   		theTag.group   = page != null && isGroup( name, from );
   		// Text after the tag, up to the next tag, is held as that tag's child text.
   		theTag.text    = findText();    		
   		return theTag;
    }


    /**
     * This function serves as a pointer for character data in an HTML file
     * that is interspersed between the tags 
     * @return an HTML_Tag
     */
    private HTML_Tag noNameTag() {
        if ( page == null ) { return null; }
        if ( page.length < 1) { return null; }

        HTML_Tag      theTag  = (HTML_Tag) tagPool.checkOut();
        StringBuffer  name = (StringBuffer) stringPool.checkOut();
        name.append(" ");
        theTag.setName(name);
   		
   		theTag.text = findText();    		
   		return theTag;
    }

    private HTML_Tag makeComment1() {
        HTML_Tag     theTag  = (HTML_Tag) tagPool.checkOut();
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        name.append("!--");
        theTag.setName(name);
   		
   		int end = indexOf("-->");
   		if (end < 0) {
   			theTag.text = (StringBuffer) stringPool.checkOut();
   			// work points at "!--", so +3 skips it. For "<!--x-->" at 0: work=1, end=5, text "x",
   			// then work=8.
   			theTag.text.append(page, work + 3, page.length - work - 3);
   			page = null;
   		} else if (end < page.length) {
   			theTag.text = (StringBuffer) stringPool.checkOut();
   			theTag.text.append(page, work + 3, end - work - 3);
   			work = end + 3;
   		} else {
   			theTag.text = (StringBuffer) stringPool.checkOut();
   			theTag.text.append(page, work + 3, page.length - work - 3);
   			page = null;
   		}

   		return theTag;
    }

    private HTML_Tag makeComment2() {
        HTML_Tag     theTag  = (HTML_Tag) tagPool.checkOut();
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        name.append("COMMENT");
        theTag.setName(name);
   		
	    // When no close is found, text stays null and parsing ends.
	    int end = indexOfIgnoreCase("</COMMENT>");
	    if (end < 0) {
	       work += 8;
	       page = null;
	    } else if (end < page.length) {
   			theTag.text = (StringBuffer) stringPool.checkOut();
	    	theTag.text.append(page, work + 8, end - work - 8);
	    	// 10 is the length of "</COMMENT>".
	    	work = end + 10;
	    } else {
   			theTag.text = (StringBuffer) stringPool.checkOut();
	    	theTag.text.append(page, work + 8, page.length - work - 8);
	    	page = null;
	    }

	    return theTag;
    }

    private HTML_Tag makeScript() {
        HTML_Tag     theTag  = (HTML_Tag) tagPool.checkOut();
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        name.append("SCRIPT");
        theTag.setName(name);
   		
	    // work is at "SCRIPT", so +7 skips "SCRIPT" and one more char. Any attributes end up at
	    // the start of text, and content stays null. The close tag is consumed here and never
	    // reaches makeNode.
	    int end = indexOfIgnoreCase("</SCRIPT>");
	    if (end < 0) {
   			theTag.text = (StringBuffer) stringPool.checkOut();
	    	theTag.text.append(page, work + 7, page.length - work - 7);
	    	page = null;
	    } else if (end < page.length) {
   			theTag.text = (StringBuffer) stringPool.checkOut();
	    	// For "<SCRIPT>a</SCRIPT>" at 0: work=1, end=9, text "a", then work=18 (end + 9, the
	    	// length of "</SCRIPT>").
	    	theTag.text.append(page, work + 7, end - work - 7);
	    	work = end + 9;
	    } else {
   			theTag.text = (StringBuffer) stringPool.checkOut();
	    	theTag.text.append(page, work + 7, page.length - work - 7);
	    	page = null;
	    }
   		
	    return theTag;
    }
    /**
     * Shared across calls, so isGroup is not reentrant.
     */
    private StringBuffer testGroupSB = new StringBuffer(64);
    /**
     *  find if the HTML_Tag is a grouping element
     *
     *@param  in    name of the tag to look for
     *@param  from  int page location to start from
     *@return       true if a matching close tag follows in the page
     */
    private boolean isGroup( StringBuffer in, int from ) {
    	testGroupSB.setLength( 0 );
        testGroupSB.append("</");
        testGroupSB.append( in );
        testGroupSB.append( '>' );
        
        int i = indexOfIgnoreCase( testGroupSB.toString() );
       	if ( cat.isDebugEnabled() ) {
   	    	cat.debug("inGroup( "+testGroupSB.toString()+", "+from+") = "+i);
   	    }
        return (i != -1);
    }


    /**
     *  find text attached to an HTML_Tag
     *
     *@return    StringBuffer of text surrounding the tag
     */
    private StringBuffer findText() {
    	if ( page == null )   { return null; }
        if ( page.length < 1) { return null; }

        StringBuffer theText = (StringBuffer) stringPool.checkOut();
        int nextTag = findNextTag();
        
        // When no tag follows, the rest of the page is text and scanning ends.
        if (nextTag >= page.length) {
            theText.append(page, work, page.length - work);
            page = null;
        } else {
            theText.append(page, work, nextTag - work);
            work = nextTag;
        }
        
        return theText;
    }

    /**
     * A '<' followed by a space is not a tag start, so "a < b" stays text. A '<' as the last char
     * counts. page.length+1 means none was found.
     */
    private int findNextTag() {
        int i = page.length - work;
        for (int x=0;x<i;x++) {
            if (page[work+x] == '<') {
            	if (x+1 == i) return (work+x);
            	if (page[work+x+1] != ' ') return (work + x);
            }
        }
        return (page.length + 1);
    }

	/**
	 * dump all tags and nodes, mostly for debug purposes
	 * @return String version of tree
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		sb.append( "HTML_Parser, ntags: "+tagPool.checkedOutCount()+
			" and nodes: "+nodePool.checkedOutCount()+".\r\n");
		sb.append( tree.toString() );
		return sb.toString();
	}

	/**
	 * returns the root node for the HTML tree
	 * @return Node
	 */
	public Node getRootNode() {
		return tree.getRoot();
	}

    static {
    	// Built once per class. On failure the error is only logged and the bucket fields stay
    	// null.
    	try {
	    	nodePoolBucket    = new ObjectPool( new Node(null) , INIT_NODES );
	    	tagPoolBucket     = new ObjectPool( new HTML_Tag(null) , INIT_TAGS );
	    	stringPoolBucket  = new ObjectPool( new StringBufferOPF2() , INIT_STRINGS );
    	} catch (Exception e) {
    		cat.error("HTML_Parser: Couldn't build object pool",e);
    	}
    }

	// globals
	//
    private Tree       tree = null;
    private Node       currentNode = null;
    private Stack      history = new Stack();
    /**
     * null marks the input as fully consumed. Every scanner checks it first.
     */
    private char[]       page = null;
    /**
     * Cursor: the index of the next unread char in page.
     */
    private int         work = 0;
    private Enumeration leaf = null;
    private Node        currentLeaf = null;
    private HTML_Tag    saveClose = null;

    static public void main(String[] args) {
        try {
            PrintStream     o   = System.out;
            if ( args.length == 1 ) {
                HTML_Parser2 p = new HTML_Parser2();
                doFile(p, args[0]);
            } else { 

	            long m = Runtime.getRuntime().freeMemory();            
	            HTML_Parser2 p = new HTML_Parser2();
	            o.println("HTML_Parser weighs: "+(m - Runtime.getRuntime().freeMemory()));
	            DataInputStream in  = new DataInputStream( System.in );
	            // One parser serves every file, since each load() resets its pools.
	            while ( true ) {
	            	try {
	            		o.print("Enter a file name to parse: ");
	                	String f = in.readLine();
	                	f = f.trim();
	                	if ( f.equals("") ) break;
	                	doFile( p, f );
	            	} catch ( IOException i ) {
	            	}
	            }
            }
    	} catch ( Exception e ) {
    		System.out.println(e);
    	}
	}


	/**
	 * open a file and read it into memory
	 * @param fname file to read, preferably an HTML file
	 * @return the file contents
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String readAFile( String fname ) throws FileNotFoundException, IOException {
		FileInputStream fi = new FileInputStream(fname);
		int      av     = fi.available();
		byte[]   b      = new byte[av];    
		int      act    = fi.read( b, 0, fi.available() );
		fi.close();
	    // Decodes with the platform default charset.
	    return new String( b, 0, act );
	}


    public static void doFile(HTML_Parser2 p, java.lang.String fn ) {
		try {
			String html  = readAFile( fn );
			long   st    = System.currentTimeMillis();
			long   stm   = Runtime.getRuntime().freeMemory();
			
			// The timing covers only parsing, not reading the file.
			p.load( html );
			
		    long   en    = System.currentTimeMillis();
		    long   enm   = Runtime.getRuntime().freeMemory();
		    System.out.println("Parse took "+(new Long(en-st))+" millis.");
		    System.out.println(p.toString());
		    System.out.println("Memory consumed : "+(new Long(stm-enm)));
		    System.out.println("Node Pool: "+p.nodePool.availableCount()+" and used "+p.nodePool.checkedOutCount());
		    System.out.println("Tag Pool: "+p.tagPool.availableCount()+" and used "+p.tagPool.checkedOutCount());

		    byte[] buff = new byte[21];
		    System.out.println("We'll Do Children of <HTML> first...");
		    Enumeration e = p.getRootNode().children();
			while (e.hasMoreElements() ) { 
				System.out.println(e.nextElement().toString());
			}
			System.out.println("Now we'll do the whole tree...");
			e = p.getRootNode().treeWalker();
						while (e.hasMoreElements() ) { 
				System.out.println(e.nextElement().toString());
			}
		    System.out.println("Done.");
		    System.out.println();
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
    }
    
}
