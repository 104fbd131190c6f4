package com.obvelor.util.html;

import com.obvelor.util.ObjectPool;
import com.obvelor.util.ObjectPoolTracked;
import com.obvelor.util.StreamHelp;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Stack;

import org.apache.log4j.Category;

public class HTML_Parser {
    static Category cat = Category.getInstance("com.obvelor.lisa.util.html.HTML_Parser");
    /**
     * default number of initial slots in the node pool.
     */
    protected static final int INIT_NODES = 512;
    /**
     * default number of initial slots in the tag pool.
     */
    protected static final int INIT_TAGS = 512;
    /**
     * default number of initial slots in the string pool.
     */
    protected static final int INIT_STRINGS = 1024;
    /**
     * if true then debug levels spew on the console
     */
    public static boolean enableDebug = false;

    /*
     * These are Object Pools. These pre-allocated objects are used in place
     * of the "new" command. This slightly speeds up the dynamic memory allocation
     * in a small PRI queue.
     */
    /**
     * Stores Nodes constructed and used.
     */
    protected static ObjectPool nodePoolBucket = null; // class-wide one
    /**
     * Per-instance pool for Nodes
     */
    protected ObjectPoolTracked nodePool = null;
    /**
     * Stores tags constructed and used.
     */
    protected static ObjectPool tagPoolBucket = null;
    /**
     * per-instance pool for Tags
     */
    protected ObjectPoolTracked tagPool = null;
    /**
     * Stores StringBuffer strings for later re-use.
     */
    protected static ObjectPool stringPoolBucket = null;
    /**
     * per-instance pool for StringBuffers
     */
    protected ObjectPoolTracked stringPool = null;


    /**
     * The Constructor.
     */
    public HTML_Parser() {
        // Each instance tracks its own checkouts from the class-wide buckets built in the static
        // block.
        nodePool = new ObjectPoolTracked(nodePoolBucket);
        tagPool = new ObjectPoolTracked(tagPoolBucket);
        stringPool = new ObjectPoolTracked(stringPoolBucket);
    }


    /**
     * The Constructor for use with triggered termination.
     * Using this version, it will assume you know what you're doing
     * and will render valid output.
     *
     * @param in the HTML_Node you want as your top of the tree. No tags
     *           will be looked for when considering the parse to be complete.
     */
    private HTML_Parser(HTML_Node in) {
        nodePool = new ObjectPoolTracked(nodePoolBucket);
        tagPool = new ObjectPoolTracked(tagPoolBucket);
        stringPool = new ObjectPoolTracked(stringPoolBucket);
        top = in;
        reset();
    }


    /**
     * allows you to load a given HTML page
     *
     * @param page The full text, HTML, of the page to process
     */
    public void load(String page) {
        // A null or empty string is ignored, so the previous page and tree stay loaded.
        if (page == null)
            return;
        if (page.length() < 1)
            return;
        this.page = page.toCharArray();
        init();
    }

    /**
     * allows you to load a given HTML page
     *
     * @param page The full text, HTML, of the page to process
     */
    public void load(char[] page) {
        // No check is made here. A null array leaves top null after init.
        this.page = page;
        init();
    }


    /**
     * Make sure we're handling the finalize correctly
     */
    protected void finalize() {
        destroy();
    }


    /**
     * Make sure to remove unneeded objects.
     */
    public synchronized void destroy() {
        // Each pool is nulled after reset, so a second call, for example from finalize, does
        // nothing.
        if (nodePool != null) {
            nodePool.reset();
            nodePool = null;
        }
        if (tagPool != null) {
            tagPool.reset();
            tagPool = null;
        }
        if (stringPool != null) {
            stringPool.reset();
            stringPool = null;
        }
    }


    /**
     * get the tag object of the current tag we're on
     *
     * @return the current tag we're on
     */
    public HTML_Tag getCurrentTag() {
        return currentTag;
    }


    /**
     * get the current node object. May need to modify the children to suit you.
     *
     * @return the current node you're on.
     */
    public HTML_Node getCurrentNode() {
        return currentNode;
    }


    /**
     * parse the loaded page into a tree of nodes
     */
    protected void init() {
        try {
            long time = System.currentTimeMillis();

            top = null;
            currentNode = null;
            currentTag = null;
            history.clear();
            // work must be back at 0 before the indexOfIgnoreCase checks below, because every page
            // search starts from work.
            work = 0;
            leaf = null;
            currentLeaf = null;
            leafNumber = "1";
            saveClose = null;
            if (nodePool != null)
                nodePool.reset();
            if (tagPool != null)
                tagPool.reset();
            if (stringPool != null)
                stringPool.reset();

            /*
            * If we have an html page, we're going to patch a "make sure there's a/HTML tag" and "make sure an HTML terminator" put on.
            */
            if ((page != null) && (indexOfIgnoreCase("<html") < 0)) {
                // patch the page
                String insert = "<HTML>";
                // If no opening html tag exists, one is prepended. For example, "abc" becomes
                // "<HTML>abc" and then, after the next block, "<HTML>abc</HTML>".
                char[] newpage = new char[page.length + insert.length()];
                insert.getChars(0, insert.length(), newpage, 0);                // add first tag
                System.arraycopy(page, 0, newpage, insert.length(), page.length);
                page = newpage;
            }
            if ((page != null) && (indexOfIgnoreCase("</html>") < 0)) {
                // patch the page
                String insert = "</HTML>";
                char[] newpage = new char[page.length + insert.length()];
                // The closing tag fills the last seven slots, and the old page is copied in front
                // of it.
                insert.getChars(0, insert.length(), newpage, newpage.length - insert.length());
                System.arraycopy(page, 0, newpage, 0, page.length);
                page = newpage;
            }

            /*
            * we wade thru the page until we find the <HTML> tag
            */
            HTML_Tag workTag = makeTag();
            // This search starts just past the first tag that was read. A hit means an html tag
            // lies further on, so the earlier tags are skipped until it is reached. A miss keeps
            // the first tag as the root.
            if (indexOfIgnoreCase("<HTML") > 0) {
                do {
                    if (equalsIgnoreCase(workTag.getNameSB(), "HTML"))
                        break;
                    workTag = makeTag();
                    if (workTag == null)    // no html tag, so we're done
                        return;
                } while (true);
            }

            /*
            * and we use it to make the top of the tree
            */
            if (workTag != null) {
                top = makeNode(null, workTag);
                while (true) {
                    HTML_Tag more = makeTag();
                    if (more == null) break;
                    // Tags that remain after the root's subtree has been built are attached as
                    // extra children of the root. They keep the root's number "1" as their base.
                    top.getChildren().addElement(makeNode(top, more));
                }
            }

            // After building the tree, the walk cursor is moved back to the root.
            reset();
            time = System.currentTimeMillis() - time;
            if (cat.isDebugEnabled())
                cat.debug("Parse took " + time + " millis");

        } catch (Throwable tw) {
            dumpDebug(tw);
        }
    }


    /**
     * helpful function for dumping detailed parse information.
     *
     * @param tw the Exception that gave us trouble
     */
    private void dumpDebug(Throwable tw) {
        if (!cat.isDebugEnabled()) {
            cat.info("Error parsing HTML page. Please check your HTML.  Turn on DEBUG for more info.");
            return;
        }

        // At debug level, the whole page is logged along with the position.
        String p = "";
        if (page != null)
            p = new String(page);

        StringBuffer sb = new StringBuffer(1024).append(work).append(" -> ");
        sb.append("Error parsing HTML at work position ").append(p);
        cat.debug(sb.toString());
    }


    /**
     * get the next tag thru this HTML document, but go by tree order
     *
     * @return HTML_Tag the next HTML tag found, or null if it's over
     */
    public HTML_Tag next() {
        return next(true, null);
    }


    /**
     * the HTML tree structure is either simple or tree order. Tree order
     * gets DEEP into finding tags, so it might take a while to find them.
     * If you use leaf search, it'll take a little longer since it's checking
     * more than just the current node's children. If you want all the TR
     * tags in an HTML page, use tree order
     *
     * @param treeOrder true if you want to walk the tree (going down, up and
     *                  sideways) or false if you want simple leaf searching.
     * @return HTML_Tag is the next found HTML tag, or null if it's over
     */
    public HTML_Tag next(boolean treeOrder) {
        return next(treeOrder, null);
    }


    /**
     * get the next tag that matches the HTML tag name specified. This always
     * searches in tree order
     *
     * @param tag the String name of the tag you're looking for.
     * @return HTML_Tag the next instance of the given tag name, or null if
     * there's no more of this kind of tag.
     */
    public HTML_Tag next(String tag) {
        return next(true, tag);
    }


    /**
     * find a specific HTML tag, or general HTML tags.
     *
     * @param treeOrder you can get info in "tree order" if true, or "leaf order" if false. (see above)
     * @param tag       the name of the HTML tag you want back. Null if you want everything in the tree. Text is ignored.
     * @return HTML_Tag or null if end of document.
     */
    public HTML_Tag next(boolean treeOrder, String tag) {
        // A null current node means nothing was parsed or the walk has finished.
        if (currentNode == null) // end of html
            return null;

        if (treeOrder) {
            if (tag == null)
                return treeOrder();
            return treeOrder(tag);
        }
        if (tag == null)
            return leafSearch();
        return leafSearch(tag);
    }


    /**
     * This is when we're down at a leaf, do we have any other leafs to search? If you've done
     * a treeOrder() and stopped at a "<table>" tag and want to hop down a level to gather up
     * the <TR> tags specifically you'd use this.
     *
     * @return true if there are more nodes to search at this point
     */
    public boolean hasMoreNodes() {
        if (currentNode == null)
            return false;
        // Unvisited children, or any saved node in history, mean the tree walk can still go on.
        if (currentNode.getChildEnum().hasMoreElements())
            return true;
        if (history.empty())
            return false;
        return true;
    }


    /**
     * return ourselves to a safe, useful state.
     */
    public void reset() {
        if (top != null) {
            currentNode = top;
            currentNode.resetChildEnum();
            currentTag = currentNode.getContent();
        }
        else
            currentNode = null;

        history.clear();
        currentLeaf = null;
        leaf = null;
    }

    /**
     * get the order of appearance (or count) of the tag named relative to the top of the page you're on.
     * This will *only* find next() so be sure to set yourself wherever you want first.
     *
     * @param t the tag you're looking for.
     * @return int the order of the appearance of this tag relative to this page (or sub-page)
     */
    public int getCountFromTop(HTML_Tag t) {

        // A second parser over the same tree walks by name in tree order without disturbing this
        // parser's position. It creates no tags.
        HTML_Parser p = new HTML_Parser(top);
        int count = 0;
        do {
            count++;
            HTML_Tag thisTag = p.next(true, t.getName());

            if (thisTag == null) {
                if (cat.isDebugEnabled())
                    cat.debug("getCountFromTop() couldn't find the tag given");
                // The count is 1-based. -1 means the tag was not reached by walking that name.
                return -1;
            }
            else {
                //returning match
                if (thisTag.equals(t))
                    return count;
            }
        } while (true);
    }

    /**
     * get the path to the node associated with the tag. Nodes are not tags.. tags turns into nodes.
     */
    public HTML_Node[] getPathToTopOf(HTML_Tag t) {

        // A tag without a node, or one sitting at the root, has no ancestors, so an empty array is
        // returned.
        if (t.getNode() == null || t.getNode().getParent() == null) { //getting rid of NPE
            return new HTML_Node[0];
        }

        LinkedList ll = new LinkedList();
        HTML_Node check = t.getNode();

        HTML_Node parent;
        while (check != null && (parent = check.getParent()) != null) {

            // Ancestors are collected nearest first. The tag's own node is not included.
            ll.add(parent); //store the parent
            check = parent; //get the parent of this guy
        }

        HTML_Node[] nodes = (HTML_Node[]) ll.toArray(new HTML_Node[ll.size()]);
        return nodes;
    }


    /**
     * get a sub tree of the HTML that is currently in the HTML parser. This is used in things
     * like HTML_Signature.chopTo() and other extractPath() "terminal" operations.
     * Same as getSubTree(false): the subtree starts at the current node.
     *
     * @return HTML_Parser HTML parser with new document (pointing to the same location in the data as this one)
     */
    public HTML_Parser getSubTree() {
        return getSubTree(false);
    }


    /**
     * get a sub tree of the HTML that is currently in the HTML parser. This is used in things
     * like HTML_Signature.chopTo() and other extractPath() "terminal" operations.
     *
     * @param fromTop true to get the entire subtree from that node and down.
     * @return HTML_Parser HTML parser with new document (pointing to the same location in the data as this one)
     */
    public HTML_Parser getSubTree(boolean fromTop) {
        // The new root takes the source node's content and children but no parent, so a walk in
        // the new parser stops at it.
        HTML_Node newNode = (HTML_Node) nodePool.checkOut();
        HTML_Node fromNode = fromTop ? top : currentNode;
        newNode.setContent(fromNode.getContent());
        newNode.setParent(null);
        newNode.setChildren(fromNode.getChildren());

        return new HTML_Parser(newNode);
    }


    /**
     * after calling nextLeaf(), this is the test to see if we're at the last leaf
     *
     * @return true if there are more leaves down this node, false otherwise
     */
    public boolean hasMoreLeaves() {
        if (currentNode == null)
            return false;
        return currentNode.getChildEnum().hasMoreElements();
    }


    /**
     * get the number of leaf nodes attached to this one. Handy for columns!
     *
     * @return int the number of children, or 0 if there's no current node.
     */
    public int count() {
        if (currentNode == null)
            return 0;
        return currentNode.getChildren().size();
    }


    /**
     * go grab the next tag we find from the page
     *
     * @return the next HTML_Tag or null if we're at the end of the page
     */
    protected HTML_Tag makeTag() {
        if (page == null)
            return null;
        while (work < page.length) {
            if (!Character.isWhitespace(page[work]))
                break;
            work++;
        }
        if (work >= page.length)
            return null;
        // The "</" is skipped here, and endTag reads the name from just after it.
        if (page[work] == '<' && work + 1 < page.length && page[work + 1] == '/') {
            work += 2;

            // it starts the tag so return an end tag
            return endTag();
        }
        else if (page[work] == '<') {
            // tag() expects work to be just past the '<'.
            work++;
            return tag();
        }
        else
            return noNameTag();
    }


    /**
     * recursively go into an endless sea of children until the order is run out.
     * you get this back with the leafs appearing inside of the children list
     *
     * @param parent is the parent of this generated Node.  The first call passes in null.
     * @param in     is the HTML_Tag to use as the base for the Node we're to make.  The first call must pass in a valid HTML_Tag
     * @return HTML_Node is the HTML_Node generated. This function is endlessly recursive,
     * bummers.  So it's highly recommended that you terminate HTML pages
     * like you're supposed to.
     */
    protected HTML_Node makeNode(HTML_Node parent, HTML_Tag in) {
        HTML_Node theNode = (HTML_Node) nodePool.checkOut();
        theNode.setContent(in);
        theNode.setParent(parent);
        in.number = leafNumber;
        boolean hasLeaves;
        int leafCount = 0;

        /*
        * I want to check to see if this thing really has leaves
        * If I have leaves then I should find my close tag somewhere
        */
        hasLeaves = in.group;
        if (cat.isDebugEnabled() && enableDebug)
            cat.debug("making Node: " + in.getName() + " and it " + (hasLeaves ? "does" : "does NOT") + " have leaves.");

        while (hasLeaves == true) {
            HTML_Tag theTag = null;
            // A close tag held back by a child's makeNode call must be handled before anything new
            // is read, or it would be lost.
            if (saveClose == null) {
                theTag = makeTag();
                if (cat.isDebugEnabled() && theTag != null && enableDebug)
                    cat.debug(in.getName() + " leaf tag " + theTag.getName());
            }
            else {
                if (enableDebug && cat.isDebugEnabled())
                    cat.debug("saveClose on " + saveClose.getName());
                theTag = saveClose;
                saveClose = null;
            }
            if (theTag == null) {                    // no more
                if (cat.isDebugEnabled() && enableDebug) {
                    cat.debug("theTag is null");
                }
                hasLeaves = false;
                continue;
            }

            if (theTag.close) {
                if (cat.isDebugEnabled() && enableDebug)
                    cat.debug("this is a close tag, so we're rolling up.");
                if (equalsIgnoreCase(theTag.getNameSB(), in.getNameSB())) {
                    hasLeaves = false;
                    // The matching close is handed to the enclosing makeNode call, which reads
                    // saveClose before pulling a new tag. Close tags that do not match this node's
                    // name are dropped.
                    saveClose = theTag; // save for returning
                }
                else if (equalsIgnoreCase(in.getNameSB(), "HTML")) {
                    // somehow, we ended up going too deep
                }
                continue;
            }
            else {
                if (cat.isDebugEnabled() && enableDebug)
                    cat.debug("going to make a Node from this tag");
                // Each child gets a dotted number one level deeper, for example "1.2" then
                // "1.2.1". The child's own trimLeafNumber call removes its segment again on
                // return, so the next sibling becomes "1.3".
                leafNumber += "." + (++leafCount); // make number be dot notation
                theNode.getChildren().addElement(makeNode(theNode, theTag));
                continue;
            }
        }
        trimLeafNumber();
        /*
        * At this point, I have children if they exist
        */
        if (cat.isDebugEnabled() && enableDebug)
            cat.debug("Finished Node: " + in.getName());
        return theNode;    // all DONE! *whew*
    }


    /**
     * walk the parse tree down/up/sideways.  It's going to walk the tree
     * in Tree order, which means it'll move down parent to child, up
     * child to parent and sideways if there's more children to check.
     *
     * @return next tag matching our cross section down the tree.
     */
    protected HTML_Tag treeOrder() {

        if (leaf == null) {      // not doing leaf search yet
            if (currentNode.getChildEnum().hasMoreElements()) {
                // has kids has kids
                nextNode();
                return currentTag;
            }
            else                     // bottom of this branch
                return fromHistory(true, null);
        }
        // else I'm sitting on some leafs if I got this far.
        return changeToTreeOrder(true, null);
    }


    /**
     * find the node with the given tag
     *
     * @param tag the tag to look for
     * @return HTML_Tag
     */
    protected HTML_Tag treeOrder(String tag) {

        if (leaf == null) {      // not doing leaf search yet, so go and get next
            while (currentNode.getChildEnum().hasMoreElements()) {
                nextNode();
                if (equalsIgnoreCase(currentTag.getNameSB(), tag))
                    return currentTag;
            }
            return fromHistory(true, tag);
        }

        // else I'm sitting on some leafs if I got this far.
        return changeToTreeOrder(true, tag);
    }


    /**
     * go find the next tag in the list.
     *
     * @return next HTML tag or null if no more
     */
    protected HTML_Tag leafSearch() {
        if (leaf == null) {
            leaf = currentNode.getChildEnum();
        }
        return nextLeaf();
    }


    /**
     * walk the leaf list from the current pointer to find the next instance
     * of the given HTML tag. If we run out of tags, this function calls
     * next(false) to either get more or to move the tree up when out of options.
     *
     * @param tag the name of the tag you're looking for
     * @return HTML_Tag found or null if no more of those
     */
    protected HTML_Tag leafSearch(String tag) {
        if (leaf == null) {
            leaf = currentNode.getChildEnum();
        }
        HTML_Tag leafTag = nextLeaf();
        if (leafTag == null)    // no more leafs
            return null;
        if (equalsIgnoreCase(leafTag.getNameSB(), tag))
            return leafTag;

        // didn't get what we're looking for, so ++'ing up the tree
        return next(false, tag);
    }


    /**
     * get the index of a char in this StringBuffer ("find the space after xyz")
     *
     * @param sb the buffer
     * @param c  the char
     * @return the index
     */
    protected int indexOf(StringBuffer sb, int c) {
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == c)
                return i;
        }
        return -1;
    }


    /**
     * get the index of the first whitespace char in this StringBuffer
     *
     * @param sb the buffer
     * @return the index or -1
     */
    private int indexOfWhitespace(StringBuffer sb) {
        for (int i = 0; i < sb.length(); i++) {
            if (Character.isWhitespace(sb.charAt(i)))
                return i;
        }
        return -1;
    }


    /**
     * lots of operations create blank space at the end of this StringBuffer.
     * trim the buffer's length from right to left.  This may not be the most
     * efficient but it's pretty quick.
     *
     * @param sb The strings to trim right to left.
     */
    protected void trimStringBuffer(StringBuffer sb) {
        int l = sb.length();
        while (l > 0) {
            // Character.isSpaceChar is false for tabs and newlines, so those are kept.
            if (!Character.isSpaceChar(sb.charAt(l - 1)))
                return;
            sb.setLength(--l);
        }
    }


    /**
     * get the index or a character in the page starting at the work index
     *
     * @param c the char
     * @return the index
     */
    protected int indexOf(char c) {
        return indexOf(c, 0);
    }


    /**
     * find the next index of the given string on the page, starting at the work pointer
     *
     * @param s the string to find
     * @return the index of this string
     */
    protected int indexOf(String s) {
        return indexOf(s, 0);
    }


    /**
     * find the next index of the given char on the page, starting at the work pointer + offset
     *
     * @param c      the char to test
     * @param offset the number of chars past the current offset
     * @return the index of this char
     */
    protected int indexOf(char c, int offset) {
        if (page == null)
            return -1;
        for (int i = work + offset; i < page.length; i++) {
            if (page[i] == c)
                return i;
        }
        return -1;
    }


    /**
     * find the char from the current file ignoring case. Saves us from up/down calling HTML_Parser.indexOf()
     *
     * @param c      the char (uppercased if not already) to find
     * @param offset how far we should skip in the page before starting
     * @return the index of this char or -1
     */
    protected int indexOfIgnoreCase(char c, int offset) {
        if (page == null)
            return -1;
        char ourc = Character.toUpperCase(c);
        for (int i = offset + work; i < page.length; i++)
            if (Character.toUpperCase(page[i]) == ourc)
                return i;

        return -1;
    }


    /**
     * find the next instance of this String.
     *
     * @param s      the string to find
     * @param offset how far we should skip in the page before starting
     * @return the index of the beginning of this page
     */
    protected int indexOf(String s, int offset) {
        // Returns -1 early when the string cannot fit between work and the end of the page.
        if (page == null || work + s.length() > page.length)
            return -1;

        // The offset is relative to work and is taken one below the start, because the loop adds 1
        // before each scan.
        int currentFind = offset - 1;    // start at offset, but no lower

        search:
        while ((currentFind = indexOf(s.charAt(0), currentFind + 1)) != -1) {
            // found the beginning of one
            if (currentFind + s.length() > page.length)
                return -1;            // passed the end of the page
            for (int i = 1; i < s.length(); i++) {
                if (page[currentFind + i] != s.charAt(i)) {
                    // didn't find!
                    currentFind -= work;
                    continue search;
                }
            }
            return currentFind;
        }
        return -1;
    }


    /**
     * find the index of the given string, ignoring case.
     *
     * @param s the string to find
     * @return index of string or -1 if not found
     */
    protected int indexOfIgnoreCase(String s) {
        return indexOfIgnoreCase(s, 0);
    }


    /**
     * find the index of the string given, ignoring case.
     *
     * @param s      the string to find
     * @param offset the number of chars to skip before looking
     * @return index of string or -1 if not found
     */
    protected int indexOfIgnoreCase(String s, int offset) {
        // Same early exit as indexOf(String, int), measured from work.
        if (page == null || work + s.length() > page.length)
            return -1;

        int currentFind = offset - 1;    // start at offset, but no lower

        search:
        while ((currentFind = indexOfIgnoreCase(s.charAt(0), currentFind + 1)) != -1) {
            // found the beginning of one
            if (currentFind + s.length() > page.length)
                return -1;            // passed the end of the page
            for (int i = 1; i < s.length(); i++) {
                if (Character.toUpperCase(page[currentFind + i]) != Character.toUpperCase(s.charAt(i))) {
                    // didn't find!
                    currentFind -= work;
                    continue search;
                }
            }
            return currentFind;
        }
        return -1;
    }


    /**
     * This is a quick case insensitive equals. It short-circuits when possible
     * and converts all to lowercase for comparison.
     *
     * @param sb the StringBuffer to compare
     * @param s  what to compare it to
     * @return true if both are the same string
     */
    protected boolean equalsIgnoreCase(StringBuffer sb, String s) {
        // A null on either side is never equal, not even to another null.
        if ((sb == null) || (s == null))
            return false;
        if (sb.length() != s.length())
            return false;
        int l = sb.length();
        for (int i = 0; i < l; i++) {
            if (Character.toLowerCase(sb.charAt(i)) != Character.toLowerCase(s.charAt(i)))
                return false;
        }
        return true;
    }


    /**
     * This is a quick case insensitive equals. It short-circuits when possible
     * and converts all to lowercase for comparison.
     *
     * @param sb1 the StringBuffer to compare
     * @param sb2 what to compare it to
     * @return true if both are the same string
     */
    protected boolean equalsIgnoreCase(StringBuffer sb1, StringBuffer sb2) {
        if ((sb1 == null) || (sb2 == null))
            return false;
        if (sb1.length() != sb2.length())
            return false;
        int l = sb1.length();
        for (int i = 0; i < l; i++) {
            if (Character.toLowerCase(sb1.charAt(i)) != Character.toLowerCase(sb2.charAt(i)))
                return false;
        }
        return true;
    }


    /**
     * helps us get where we're at.  Starts from the current work location
     * and returns yay or nay if we found what we wanted
     *
     * @param s The text to test on this current location
     * @return true if this happens
     */
    protected boolean startsWith(String s) {
        if (page == null || work + s.length() > page.length)
            return false;
        for (int i = 0; i < s.length(); i++)
            if (page[work + i] != s.charAt(i))
                return false;
        return true;
    }


    /**
     * help us get where we're at, but ignore case this time.  Starts
     * from the current work location and returns yay or nay.
     *
     * @param s the String to test
     * @return true if found, false otherwise
     */
    protected boolean startsWithIgnoreCase(String s) {
        if (page == null || work + s.length() > page.length)
            return false;
        int i;
        for (i = 0; i < s.length(); i++)
            if (Character.toUpperCase(page[work + i]) != Character.toUpperCase(s.charAt(i)))
                return false;
        return true;
    }


    /**
     * if we're here we found the </ thing so just go grab the tag name
     *
     * @return new HTML_Tag object with no attributes or content
     */
    protected HTML_Tag endTag() {
        if (page == null)
            return null;
        if (page.length < 1)
            return null;
        int brace = indexOf('>');
        if (brace < 0)
            return null;
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        int from = work - 2;

        // The name is everything between "</" and the next '>'.
        name.append(page, work, brace - work);
        // A '>' in the last position ends the page.
        if (brace + 1 >= page.length)
            page = null;
        else
            work = brace + 1;
        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        theTag.setName(name);
        theTag.close = true;
        theTag.setOpenOffset(from);
        theTag.setTextOffset(-1);
        return theTag;
    }


    /**
     * if you get here, you should already be pointing to the "<" thing
     * so this function will just figure out what kind of tag it is.
     *
     * @return HTML_Tag new object
     */
    protected HTML_Tag tag() {
        if (page == null)
            return null;
        if (page.length < 1)
            return null;
        if (startsWith("!--"))
            return makeComment1();
        if (startsWithIgnoreCase("COMMENT"))
            return makeComment2();
        if (startsWithIgnoreCase("SCRIPT"))
            return makeScript();
        int brace;
        int from = work;

        brace = indexOf('>');
        StringBuffer content = (StringBuffer) stringPool.checkOut();
        content.setLength(0);
        if (brace < 0) {
            content.append(page, work, page.length - work);
            page = null;
        }
        else if (brace >= page.length) {
            content.append(page, work, page.length - work);
            page = null;
        }
        else {
            // leave out the trailing '/' of a self-closing tag
            if (page[brace - 1] == '/')
                content.append(page, work, (brace - work) - 1);
            else
                content.append(page, work, (brace - work));
            trimStringBuffer(content);
            work = brace + 1;
        }

        // get the name if we can
        int blank = indexOfWhitespace(content);
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        if (blank < 0) {
            name = content;
            content = null;
        }
        else if (blank >= content.length()) {
            name = content;
            content = null;
        }
        else {
            for (int i = 0; i < blank; i++)
                name.append(content.charAt(i));
            content.delete(0, blank);
            trimStringBuffer(content);
        }
        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        theTag.setName(name);
        // from is just past '<', so from - 1 includes the '<' itself.
        theTag.setOpenOffset(from - 1);    // to make sure we get leading "<"
        theTag.setTextOffset(page == null || work >= page.length ? -1 : work);
        theTag.content = content;
        // isGroup searches from work, which at this point is just past the tag's '>'.
        theTag.group = isGroup(name, from);
        theTag.text = findText();

        return theTag;
    }


    /**
     * handles plain text with no tag associated with it
     *
     * @return new HTML_tag from this location
     */
    protected HTML_Tag noNameTag() {
        if (page == null)
            return null;
        if (page.length < 1)
            return null;
        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        // A single-space name marks a plain text node.
        name.append(" ");
        theTag.setName(name);
        theTag.setOpenOffset(work);
        theTag.setTextOffset(work);
        theTag.text = findText();
        return theTag;
    }


    /**
     * remove the part just after the last dot in the number
     */
    protected void trimLeafNumber() {
        int dot = leafNumber.lastIndexOf(".");
        // Drops the last segment, so "1.2.3" becomes "1.2". A number with no dot, such as "1", is
        // left unchanged.
        if ((dot > 0) && (dot < leafNumber.length())) {
            leafNumber = leafNumber.substring(0, dot);
        }
    }


    /**
     * this function gets the next leaf and then marks the lefts that were
     * encountered along the way. This works very well and is based on my
     * thought that we never encounter a 5th sibling before we see the 4th
     * one using the me-first-down-the-deepest-tree-every-time algorithm. Need to
     * remember that it goes down, not sideways.
     */
    protected void nextNode() {
        String msg = null;
        HTML_Node oldNode = currentNode;
        currentNode = (HTML_Node) oldNode.getChildEnum().nextElement();
        currentNode.resetChildEnum();
        currentTag = currentNode.getContent();
        if (cat.isDebugEnabled()) {
            msg = "Moving to next: oldNode will be ";
            msg += oldNode.getContent().toString();
            msg += " and new node will be ";
            msg += currentNode.getContent().toString();
        }

        // The old node goes onto history only while it still has unvisited children, so history
        // holds exactly the nodes a walk must come back to.
        if (oldNode.getChildEnum().hasMoreElements()) {
            // I have more leaves, someone to the left or the right...
            if (!history.contains(oldNode)) {
                if (cat.isDebugEnabled())
                    msg += " and putting put the oldNode in history ";
                history.push(oldNode);
            }
            else {
                if (cat.isDebugEnabled())
                    msg += "Bad HTML! Wanted to save oldNode to history but it's already there.";
            }
        }
        if (cat.isDebugEnabled() && enableDebug) {
            cat.debug(msg);
            cat.debug(history.toString());
        }
    }


    /**
     * get a tag from the history of known nodes to explore. This walks to the right
     * and then down tree as it goes up the tree itself. Make sure to call changeToTreeOrder
     * along with it.
     *
     * @param treeOrder true if we operate in tree order
     * @param tag       the name of the tag we're looking for
     * @return an HTML_Tag that matches the name given or null if no more found
     */
    protected HTML_Tag fromHistory(boolean treeOrder, String tag) {
        if (history.empty())
            return null;
        // The walk resumes at the most recently saved node, and its child enumeration continues
        // where it stopped.
        currentNode = (HTML_Node) history.pop();
        return next(treeOrder, tag);
    }


    /**
     * change our way of looking at the next tag. If we're in tree order, the parser will look
     * sideways and then down the tree. if we're not in tree order, it'll go down the tree
     * and then up sideways (an indirect traversal to maintain order as it were)
     *
     * @param treeOrder true for tree order
     * @param tag       the HTML_Tag to look for
     * @return the next tag that matches the one we're looking for or null if there's no more of those
     */
    protected HTML_Tag changeToTreeOrder(boolean treeOrder, String tag) {
        // Stopped in a leaf list, don't make it here without currentLeaf set
        if (currentLeaf == null) {
            leaf = null;                        // no more
            return fromHistory(treeOrder, tag);
        }

        // set this current leaf to be the current Node.
        currentNode.setChildEnum(leaf);        // update the rest of them
        if (currentNode.getChildEnum().hasMoreElements()) {
            // we've got more
            history.push(currentNode);
        }
        // The walk then descends into the leaf that was last returned, starting at its first
        // child.
        currentNode = currentLeaf;
        currentNode.resetChildEnum();

        // Erase the evidence as it were
        leaf = null;
        currentLeaf = null;
        return next(treeOrder, tag);
    }


    /**
     * this function gets the next of whatever is within this leaf.
     *
     * @return returns the next leaf or null if there are no more
     */
    protected HTML_Tag nextLeaf() {
        // Cleared first so that a null return leaves currentLeaf null, which changeToTreeOrder
        // relies on.
        currentLeaf = null;
        if (leaf.hasMoreElements()) {
            currentLeaf = (HTML_Node) leaf.nextElement();
            return currentLeaf.getContent();
        }
        else
            return null;
    }


    /**
     * handle a comment tag
     *
     * @return the comment tag
     */
    protected HTML_Tag makeComment1() {
        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        name.append("!--");
        theTag.setName(name);
        theTag.setOpenOffset(work);
        // work is on the '!' here. The text runs from after "!--" up to "-->", and work then skips
        // the three closing characters.
        theTag.setTextOffset(work + 3);// the 3 == "!--".length()
        int end = indexOf("-->");
        if (end < 0) {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 3, page.length - work - 3);
            page = null;
        }
        else if (end < page.length) {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 3, end - work - 3);
            work = end + 3;
        }
        else {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 3, page.length - work - 3);
            page = null;
        }
        return theTag;
    }


    /**
     * handle a comment tag in a different style
     *
     * @return the comment tag
     */
    protected HTML_Tag makeComment2() {
        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        name.append("COMMENT");
        theTag.setName(name);
        theTag.setOpenOffset(work);
        // Assumes "COMMENT" is followed directly by '>'. If there is no closing tag, the page ends
        // and no text is set.
        theTag.setTextOffset(work + 8);// the 8 == "COMMENT>".length()
        int end = indexOfIgnoreCase("</COMMENT>");
        if (end < 0) {
            work += 8;
            page = null;
        }
        else if (end < page.length) {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 8, end - work - 8);
            // 10 is the length of "</COMMENT>".
            work = end + 10;
        }
        else {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 8, page.length - work - 8);
            page = null;
        }
        return theTag;
    }


    /**
     * handle a javascript tag
     *
     * @return the script tag
     */
    protected HTML_Tag makeScript() {
        HTML_Tag theTag = (HTML_Tag) tagPool.checkOut();
        StringBuffer name = (StringBuffer) stringPool.checkOut();
        name.append("SCRIPT");
        theTag.setName(name);
        theTag.setOpenOffset(work);
        // The text starts right after "SCRIPT>", so any attributes stay at the front of the text.
        theTag.setTextOffset(work + 7);// the 7 == "SCRIPT>".length()
        int end = indexOfIgnoreCase("</SCRIPT>");
        if (end < 0) {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 7, page.length - work - 7);
            page = null;
        }
        else if (end < page.length) {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 7, end - work - 7);
            // 9 is the length of "</SCRIPT>".
            work = end + 9;
        }
        else {
            theTag.text = (StringBuffer) stringPool.checkOut();
            theTag.text.append(page, work + 7, page.length - work - 7);
            page = null;
        }
        return theTag;
    }


    /**
     * find the next "<name" or "</name" on the page, ignoring case, where the name is
     * not just the start of a longer tag name
     *
     * @param s the text to find
     * @return index of the text or -1 if not found
     */
    private int indexOfTagIgnoreCase(String s) {
        int at = indexOfIgnoreCase(s);
        while (at >= 0 && at + s.length() < page.length) {
            char c = page[at + s.length()];
            if (c == '>' || c == '/' || Character.isWhitespace(c))
                break;
            at = indexOfIgnoreCase(s, at + 1 - work);
        }
        return at;
    }


    protected StringBuffer testGroupSB = new StringBuffer(64);


    /**
     * can we find a </xxxx> tag for this one? If so, then it's a group and has children
     *
     * @param in   name of tag to look for
     * @param from where the tag started on the page (only used for debug output)
     * @return true if there's a </xxx> tag
     */
    protected boolean isGroup(StringBuffer in, int from) {

        int nextOpen = -1;
        int nextClose = -1;

        // This buffer is reused on every call to avoid allocation, so its contents are only valid
        // within one isGroup call.
        testGroupSB.setLength(0); // effectively empties the buffer
        testGroupSB.append("</");
        testGroupSB.append(in.toString());
        nextClose = indexOfTagIgnoreCase(testGroupSB.toString());
        testGroupSB.setLength(0); // empties the buffer
        testGroupSB.append("<");
        testGroupSB.append(in.toString());
        nextOpen = indexOfTagIgnoreCase(testGroupSB.toString());
        if (cat.isDebugEnabled() && enableDebug)
            cat.debug("inGroup( " + in.toString() + ", " + from + ") -> nextOpen= " + nextOpen + " and nextClose= " + nextClose);
        // A tag is a group only when a close with its name follows and no same-name open appears
        // before that close. For example, in "<p>a<p>b</p>" the first p is not a group.
        if (nextClose == -1)
            return false;
        else if (nextOpen > 0 && nextOpen < nextClose)
            return false;
        return true;
    }


    /**
     * from this point forward, find the text that we're going to be using.
     *
     * @return null if not found or returns the StringBuffer
     */
    protected StringBuffer findText() {
        if (page == null)
            return null;
        if (page.length < 1)
            return null;
        StringBuffer theText = (StringBuffer) stringPool.checkOut();
        int nextTag = findNextTag();
        // Setting page to null marks the end of input: makeTag and the tag builders all return
        // null afterwards.
        if (nextTag >= page.length) {
            theText.append(page, work, page.length - work);
            page = null;
        }
        else {
            theText.append(page, work, nextTag - work);
            // work is left on the next '<' so that makeTag picks it up directly.
            work = nextTag;
        }
        return theText;
    }


    /**
     * go find the next tag on this page and let us know how far over it is
     *
     * @return returns position of next tag in this page or page.length+1 if none
     */
    protected int findNextTag() {
        // A '<' followed by a space does not count as a tag start, but a '<' in the last position
        // does.
        int i = page.length - work;
        for (int x = 0; x < i; x++)
            if (page[work + x] == '<') {
                if (x + 1 == i)
                    return work + x;
                else if (page[work + x + 1] != ' ')
                    return work + x;
            }
        // One past the end signals that no tag was found. findText then takes the rest of the page
        // and ends the parse.
        return page.length + 1;
    }


    /**
     * make a dump of this HTML thing
     *
     * @return String to print out
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(1024);
        sb.append("HTMLParser: ");
        appendNode(sb, top);
        return sb.toString();
    }


    /**
     * go down and recurse useful Nodes so we can print out the right thing
     *
     * @param sb StringBuffer to work off of
     * @param n  node we're recursing
     */
    protected void appendNode(StringBuffer sb, HTML_Node n) {
        if (n == null)    // just in case
            return;
        if (n.getContent() != null)
            sb.append(n.toString());
        // The root is printed first, then each direct child's toString in order.
        for (int i = 0; i < n.getChildren().size(); i++)
            sb.append(n.getChildren().elementAt(i).toString());
    }


    /**
     * the next three exist to handle tag parsing
     */
    protected HTML_Node top = null;    // root of the tree
    protected HTML_Node currentNode = null;    // the one we're poking at
    protected HTML_Tag currentTag = null;

    /**
     * the history allows us to go into a bunch of Nodes at a time looking
     * for what we want to find.
     */
    protected Stack history = new Stack();

    /**
     * the page holds all the info we're going to be chewing on
     */
    protected char[] page = null;
    protected int work = 0;    // the little pointer that can

    /**
     * the next set of data allow us to manage leafs as we find them
     */
    protected Enumeration leaf = null;
    protected HTML_Node currentLeaf = null;
    protected String leafNumber = "1";

    /**
     * a close tag held back so the enclosing makeNode() call can pick it up.
     */
    protected HTML_Tag saveClose = null;


    /*
     * switch on debug output when the system property is set, and build the shared pools
     */
    static {
        enableDebug = false;
        // Any value of the property turns debug output on, even "false".
        String htmlDebug = System.getProperty("com.obvelor.util.html.debug");
        if (htmlDebug != null)
            enableDebug = true;
        // The static cat field is declared earlier, so it is already set when this block runs and
        // can log a failure. After such a failure the buckets stay null.
        try {
            nodePoolBucket = new ObjectPool(new HTML_Node(null), INIT_NODES);
            tagPoolBucket = new ObjectPool(new HTML_Tag(null), INIT_TAGS);
            stringPoolBucket = new ObjectPool(new StringBufferOPF(), INIT_STRINGS);
        } catch (Exception e) {
            cat.error("HTML_Parser: Couldn't build object pool", e);
        }
    }


    /**
     * Entry Point for testing purposes, you can also use it to work as a command line tool
     *
     * @param args command line args that tells us where to get info
     */
    public static void main(String[] args) {
        try {
            int count = 0;
            PrintStream o = System.out;
            if (args.length == 1) {
                HTML_Parser p = new HTML_Parser();
                doFile(p, args[0]);
                return;
            }
            long m = Runtime.getRuntime().freeMemory();
            HTML_Parser p = new HTML_Parser();
            o.println("HTML_Parser weighs: " + (m - Runtime.getRuntime().freeMemory()));
            DataInputStream in = new DataInputStream(System.in);
            while (true) {
                try {
                    while (true) {
                        o.print("Enter a file name to parse: ");
                        String f = in.readLine();
                        f = f.trim();
                        if (f.equals(""))
                            return;
                        doFile(p, f);
                        count++;
                        // The parser is replaced every third file so its pools start fresh.
                        if (count % 3 == 0) {
                            p.destroy();        // reset the pools
                            p = new HTML_Parser();
                        }
                    }
                } catch (IOException i) {
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * read a file into a String
     *
     * @param fname the name of the file
     * @return String with the entire file in it
     * @throws java.io.FileNotFoundException if no file found
     * @throws IOException                   if there was trouble reading the file
     */
    public static String readAFile(String fname)
        throws FileNotFoundException, IOException {

        return StreamHelp.readFileIntoString(fname);
    }


    /**
     * handle a file name thrown at us
     *
     * @param p              HTML_Parser to use
     * @param fn String      with the path to the file
     */
    public static void doFile(HTML_Parser p, String fn) {
        try {
            String html = readAFile(fn);
            long st = System.currentTimeMillis();
            long stm = Runtime.getRuntime().freeMemory();
            p.load(html);
            long en = System.currentTimeMillis();
            // The free-memory difference is only approximate, since garbage collection can run in
            // between.
            long enm = Runtime.getRuntime().freeMemory();

            System.out.println("Parse took " + new Long(en - st) + " millis.");
            System.out.println(p.toString());
            System.out.println("Memory consumed : " + new Long(stm - enm));

            System.out.println("Node Pool: " + p.nodePool.availableCount() + " and used " + p.nodePool.checkedOutCount());
            System.out.println("Tag Pool: " + p.tagPool.availableCount() + " and used " + p.tagPool.checkedOutCount());

            System.out.println("I'll show you alll the tags of the given name: ");
            DataInputStream in = new DataInputStream(System.in);
            String tagName = in.readLine();
            if (tagName.equals(""))
                return;
            HTML_Tag t = null;
            while ((t = p.next(true, tagName)) != null) {
                System.out.println(t);
                System.out.println(t.getAttributes());
            }
            System.out.println("Done.");
            System.out.println();

        } catch (Exception ex) {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
    }
}
