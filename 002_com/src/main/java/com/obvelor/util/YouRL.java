package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;

import org.w3c.dom.Element;

/**
 * YouRL is an X/HTTP type URI Locator (wanted to steer clear of
 * URL which is handled in a resolved and weird fashion by Java!!).
 *
 * In case you care about implementation details, we parse a given
 * string that looks like this:
 *
 *             proto://<auth><fileparts>
 *
 * where
 *     proto ([TOKEN]+)    :// or missing
 *
 *     supports no separator ( treated like '/' ) , / or ?
 *
 *   where
 *     <auth> :   <userinfo><hostport>
 *   where
 *     <userinfo> :   USER[:PASS]@
 *
 *   this part is missing if there is no '@' or we possible have
 *   something like a path with an embedded @ in e.g. a mailto: or some LDAP thingy
 *   who knows
 *
 *
 *   hostport is : HOST[:PORT]    or missing if there is no '@' or '/' or '?'
 *
 *
 *    <fileparts> : /PATH?query#ref
 *
 *        where
 *         /PATH? is:  optional path encoded properly and starting with a /
 *                    ( if query is specified )
 *                    or if host is specified and one path ( is not )
 *
 *          ?QUERY# the query string if any or missing ( could be empty, but we treat as missing )
 *                  if there is a path
 *
 *            #REF optional reference part or missing ( this may be allowed without a path or query )
 *
 */

public class YouRL implements Serializable, CloneImplemented {
    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Corp. All rights reserved";
    /**
     * These are the element names written by writeXML and read by initialize; renaming one means
     * stored XML no longer reads back that part.
     */
    public static final String URL_TAG="url";
    public static final String PROTOCOL_TAG = "proto";
    public static final String HOST_TAG = "host";
    public static final String PORT_TAG="port";
    public static final String PATH_TAG="path";
    public static final String QUERY_TAG="query";
    public static final String REF_TAG="ref";
    public static final String USER_TAG = "user";
    public static final String PASS_TAG = "pass";
    public static final String PASS_ENC_TAG = "pass_enc";

    /**
     * Used whenever a spec has no path, so a parsed URL's path is never null.
     */
    public static final String EMPTY_PATH="/";
    /**
     * Construct from a URL.
     *
     * @param url The original URL
     */
    public YouRL(URL url) {
        // URL reports a missing port as -1. URL.getFile holds path and query but no ref, so the
        // ref stays null. User info is set afterwards because the chained constructor does not
        // take it.
        this(url.getProtocol(),url.getHost(), url.getPort()==-1 ? null : String.valueOf(url.getPort()), url.getFile());
        setUserInfo(url.getUserInfo());
    }

    /**
     * Construct from a protocol, host and path+query
     * @param protocol
     * @param host
     * @param file
     */
    public YouRL(String protocol, String host, String file) {
        this(protocol,host,null,file);
    }

    /**
     * Construct from a protocol, host, port and path+query
     * @param protocol
     * @param host
     * @param port
     * @param file
     */
    public YouRL(String protocol, String host, String port, String file) {
        setProtocol(protocol);
        setHost(host);
        setPort(port);
        FileParts fp = new FileParts(file);
        setPath(fp.getPath());
        setQuery(fp.getQuery());
        setRef(fp.getRef());
    }
    /**
      * Construct from the separate parts, with user and password given
      * together as user info ( USER[:PASS] ).
      *
      * @param protocol
      * @param userinfo
      * @param host
      * @param port
      * @param path
      * @param query
      * @param ref
      */
    public YouRL(String protocol, String userinfo, String host, String port,
                 String path, String query, String ref) {
        setProtocol(protocol);
        setUserInfo(userinfo);
        setHost(host);
        setPort(port);
        setPath(path);
        setQuery(query);
        setRef(ref);
    }

    /**
     * Construct from the separate parts, with user and password given apart.
     *
     * @param protocol
     * @param user
     * @param pass
     * @param host
     * @param port
     * @param path
     * @param query
     * @param ref
     */
    public YouRL(String protocol, String user, String pass, String host, String port, String path, String query, String ref){
        setProtocol(protocol);
        setUser(user);
        setPassword(pass);
        setHost(host);
        setPort(port);
        setPath(path);
        setQuery(query);
        setRef(ref);
    }

    /**
     * Construct from a URL-encoded string and specify whether or not its
     * MAY be in a relative form.
     *
     * @param spec      The current URL
     * @param maybeRelative Sort of in a relative form i.e. may be /path or
     *                  ?query_only or path?query or http://host. If maybeRelative is
     *                  false then the spec is parsed as given.
     */
    public YouRL(String spec, boolean maybeRelative) {
        if (maybeRelative) {
            String parseThis = spec;
            if ( parseThis.indexOf("/") == 0)
                parseThis = "proto://host"+parseThis+"";
            else
            if ( parseThis.indexOf("/") == -1 )
            parseThis  = "proto://host/"+parseThis+"";
            // A spec with a '/' further in but no "://" only gets the placeholder protocol, so its
            // first segment becomes the host: "h:80/x" parses as host "h", port "80", path "/x".
            if ( parseThis.indexOf("://") == -1)
            parseThis = "proto://"+parseThis+"";
            spec = parseThis;
        }
        parse(spec);
    }

    /**
     * Construct from a full URL-encoded string.
     *
     * @param spec The URL to parse
     */
    public YouRL(String spec) {
        this(spec, false);
    }

    private YouRL() {
        // for internal use only
    }

    // Object methods
    /**
     * Return a copy of this URL.
     */
    @Override
    public Object clone() {
        // Fields are copied directly, bypassing the setters. All of them are immutable Strings, so
        // the copy shares no mutable state.
        YouRL l = new YouRL();
        l.protocol = protocol;
        l.host = host;
        l.user = user;
        l.password = password;
        l.port = port;
        l.query = query;
        l.path = path;
        l.ref = ref;

        return l;
    }

    private String protocol;
    private String user;
    private String password;
    private String host;
    private String port;
    private String query;
    private String path;
    private String ref;
    /**
     * Keep this fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 6313675997896734945L;

    private void parse(String spec) {

        if (spec == null)
            return;

        int start = 0;
        String newProtocol = null;

        spec = spec.trim();
        int limit = spec.length();
        while ((limit > 0) && (spec.charAt(limit - 1) <= ' ')) {
            limit--;        //eliminate trailing whitespace
        }
        //   skip leading spaces
        while ((start < limit) && (spec.charAt(start) <= ' ')) {
            start++;
        }
        //   skip the 'url:' prefix on the spec if it exists
        if (spec.regionMatches(true, start, "url:", 0, 4)) {
            start += 4;
        }

        // extract the protocol
        int i = start;
        int c;
        while (i < limit && (c = spec.charAt(i)) != '/') {
            if (c == ':') {
                // A ':' followed by a digit is read as host:port rather than a protocol, so
                // "localhost:8080/x" keeps a null protocol and the authority starts at index 0.
                if (i + 1 == limit || Character.isDigit(spec.charAt(i+1))) break;
                String s = spec.substring(start, i);
                newProtocol = s;
                start = i + 1;
                break;
            }
            i++;
        }
        setProtocol(newProtocol);
        // Once start has moved past a protocol or a "url:" prefix, the next two characters are
        // skipped as the "//" of the authority without being checked.
        if (start != 0)
            start+=2;
        // we allow relative URL's oitfs
        if ( spec.indexOf('/',start) > -1) {
            int authEndDelmit = spec.indexOf('/',start) ;
            doAuthSegment(start,authEndDelmit,spec);
            doPath(authEndDelmit,spec);
        } else
            if ( spec.indexOf('?',start) > -1) {
            int authEndDelmit = spec.indexOf('?',start) ;
            doAuthSegment(start,authEndDelmit,spec);
            setPath(EMPTY_PATH);
            doQuery(authEndDelmit,spec);
        } else
        if ( spec.indexOf('#',start) > -1) {
            int authEndDelmit = spec.indexOf('#',start) ;
            doAuthSegment(start,authEndDelmit,spec);
            setPath(EMPTY_PATH);
            doFragment(authEndDelmit,spec);
        } else {
            doAuthSegment(start,spec.length(),spec);
            setPath(EMPTY_PATH);
            setQuery("");
            setRef(null);
        }


    }

    /**
     * This method finishes the parse of the input deciding what
     * part is the path and what is the query etc along with the fragment.
     *
     * @param pathStart
     * @param spec
     */
    public void doPath(int pathStart, String spec) {
         int queryStart = spec.indexOf('?',pathStart) ;
         int fragStart = spec.indexOf('#',pathStart) ;
        if ( queryStart > -1 && (fragStart == -1 || queryStart < fragStart) ) {
            setPath(spec.substring(pathStart,queryStart));
            doQuery(queryStart,spec) ;
        } else {
            if ( fragStart > -1 ) {
                setPath(spec.substring(pathStart,fragStart));
                // A path ended by '#' has no query; the "" is stored as null.
                setQuery("");
                doFragment(fragStart,spec) ;
            } else
            setPath(spec.substring(pathStart));
        }

    }

    public void doQuery(int queryStart,String spec) {
        int fragStart = spec.indexOf('#',queryStart) ;
        if ( fragStart > -1 ) {
            setQuery(spec.substring(queryStart+1,fragStart));
            doFragment(fragStart,spec) ;
        } else {
            // No '#' after the query means no ref.
            setQuery(spec.substring(queryStart+1));
            setRef(null);
        }

    }

    /**
     * The ref is everything after '#', and may be empty.
     */
    public void doFragment(int start,String spec) {
        setRef(spec.substring(start+1)) ;
    }

    /**
     * Parses the user info, host and port, including bracketed IPv6 hosts.
     * @param start
     * @param end
     * @param uri
     */
    private void doAuthSegment(int start,int end,String uri) {
        if (start >= end)
            return ;
        String authsegment = uri.substring(start,end);
        int atPos;
        // Scanning back from the end finds the last '@', so an '@' inside the password stays in
        // the user info.
        for ( atPos=authsegment.length()-1;atPos>0 && '@' != authsegment.charAt(atPos);atPos--)
            ;
        if ( atPos > 0 ) {
            setUserInfo(authsegment.substring(0,atPos));
            // atPos now marks where the host starts, or is 0 when there is no user info.
            atPos ++;
        } else atPos=0;
        int startOfIpV6 = authsegment.indexOf('[',atPos);
        int endOfIpV6 = authsegment.indexOf(']',startOfIpV6);
        // A bracketed IPv6 host keeps its brackets, and the port is whatever follows the next ':'
        // after ']': "[::1]:8080" gives host "[::1]" and port "8080".
        if ( startOfIpV6 > -1 && endOfIpV6 > -1) {
            setHost(authsegment.substring(startOfIpV6,endOfIpV6+1));
            int startOfPort=authsegment.indexOf(':',endOfIpV6+1) ;
            if ( startOfPort > -1)
                setPort(authsegment.substring(startOfPort+1));
            return ;
        } else
        if (( endOfIpV6 > -1 ) ){
              int startOfPort=authsegment.indexOf(':',endOfIpV6) ;
              if (startOfPort > -1)
                  setPort(authsegment.substring( endOfIpV6 + 1));
              return ;
        }
        // Outside brackets the first ':' splits host from port. The port is kept as text and is
        // not checked to be a number, and "h:" leaves it null because setPort drops a blank port.
        int colon = authsegment.indexOf(':',atPos) ;
        if ( colon > -1)  {
            setHost(authsegment.substring(atPos,colon));
            setPort(authsegment.substring(colon+1));
        }
        else
            setHost(authsegment.substring(atPos));
    }

    /**
     * Writes this URL as XML; with usesUnicode, character references
     * escaped by the plain writer are restored.
     *
     * @param ps
     * @param usesUnicode
     */
    public void writeXML(PrintWriter ps, boolean usesUnicode) {
        if (usesUnicode) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter urlPrintWriter = new PrintWriter(stringWriter);
            writeXML(urlPrintWriter);

            String urlTags = stringWriter.toString();


            // The plain writer escapes the '&' of values that already hold character references;
            // these replacements undo that, e.g. "&amp;#233;" goes back to "&#233;".
            urlTags = urlTags.replace("&amp;#", "&#");
            urlTags = urlTags.replace("&amp;amp;", "&amp;");

            ps.write(urlTags);
        }

        else
            writeXML(ps);
    }

    /**
     * Writes this URL as XML, with the password encrypted.
     *
     * @param ps
     */
    public void writeXML(PrintWriter ps) {

        XMLUtils.streamOpenTag(ps,URL_TAG) ;
        XMLUtils.streamTagAndChild(ps,PROTOCOL_TAG, getProtocol());
        XMLUtils.streamTagAndChild(ps,HOST_TAG, getHost());
        XMLUtils.streamTagAndChild(ps, PORT_TAG, getPort());
        XMLUtils.streamTagAndChild(ps, PATH_TAG, getPath());
        XMLUtils.streamTagAndChild(ps, QUERY_TAG, getQuery());
        XMLUtils.streamTagAndChild(ps, REF_TAG, getRef());
        XMLUtils.streamTagAndChild(ps,USER_TAG,getUser());
        // The password goes out encrypted under the pass_enc/pass tag pair, and initialize reads
        // it back with the same pair, so the two must change together.
        XMLUtils.streamTagAndEncryptedChild(ps, PASS_ENC_TAG, PASS_TAG, getPassword());

        XMLUtils.streamCloseTag(ps, URL_TAG);
    }

    /**
     * Reads a URL from the XML written by writeXML.
     *
     * @param n
     * @return
     */
    public static YouRL initialize(Element n) {
        // The values pass through the setters of the full constructor, so a null path becomes "/"
        // and a blank query or port becomes null.
        String proto = XMLUtils.findChildGetItsText(n,PROTOCOL_TAG) ;
        String host = XMLUtils.findChildGetItsText(n, HOST_TAG);
        String port = XMLUtils.findChildGetItsText(n, PORT_TAG);
        String path = XMLUtils.findChildGetItsText(n, PATH_TAG);
        String query = XMLUtils.findChildGetItsText(n, QUERY_TAG);
        String ref = XMLUtils.findChildGetItsText(n, REF_TAG);
        String user = XMLUtils.findChildGetItsText(n, USER_TAG);

        String pass = XMLUtils.findEncryptedChildGetItsText(n, PASS_ENC_TAG, PASS_TAG);
        return new YouRL(proto, user, pass, host, port, path, query, ref);
    }

    public String getUserInfo() {
        if (!StrUtil.isEmpty(user))  {
            StringBuilder sb = new StringBuilder(32);
            sb.append(user) ;
            if ( !StrUtil.isEmpty(password)) {
                sb.append(':').append(password) ;
            }
            return sb.toString();
        }
        // Returns null when there is no user, even if a password is set. An empty password is left
        // out along with its ':'.
        return null ;
    }

    /**
     * Sets user and password from USER[:PASS].
     *
     * @param userInfo
     */
    public void setUserInfo(String userInfo) {
        if ( StrUtil.isEmpty(userInfo)) {
            user=null;
            password=null;
        } else {
            // The split is at the first ':', so the user can hold no ':' but the password can.
            // Without a ':' only the user is replaced, and any earlier password stays.
            int colon = userInfo.indexOf(':') ;
            if ( colon != -1) {
                user = userInfo.substring(0,colon);
                password = userInfo.substring(colon+1) ;
            } else {
                user = userInfo ;
            }
        }

    }

    /*
     * PROPERTIES
     */


     /**
      * Return the query.
      * <p/>
      * The question mark must not be included.
      */
     public String getQuery() {
         return query;
     }

     public void setQuery(String query){
         // An empty or whitespace-only query is stored as null, so getFile adds no '?'.
         if ( query != null && query.trim().length() ==0 ) {
             this.query = null ;  // no need to have query with no
                                       // data
         } else this.query = query;
     }

    /**
     * Get the Path-part of the URL. It is encoded and will not
     * include the hostname or the query.
     */
    public String getPath() {
        return path;
    }

    /**
     * After this the path is never null: null becomes "/" and a missing leading '/' is added, so
     * "a/b" becomes "/a/b".
     */
    public void setPath(String path) {
        if ( path == null )
            path = EMPTY_PATH; // we need to have / for empty path
        else if ( !path.startsWith("/"))
            path = "/"+path ;

        this.path = path;
    }

    /**
     * The port number or null if it was not included. In the URL
     * http://host.com:80/ the port will be 80
     *
     * @return The port number or null
     */
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        if ( port != null && port.trim().length() == 0 ) {
            this.port = null;  // a blank port means no port
        } else
        this.port = port;
    }

    public void setPort(int port) {
        // -1 means no port, matching URL.getPort.
        if ( port == -1 ) {
            this.port = null ;
        } else
        this.port = String.valueOf(port);
    }

    /**
     * Sets the default port given the protocol
     */
    public String setDefaultPort() {
        // Overwrites any port already set, and sets it to null for protocols without a default.
        port = getDefaultPort(getProtocol());
        return port;
    }

    /**
     * The lookup is case-sensitive, so "HTTP" gets no default. Protocols other than http, https
     * and ftp get null.
     */
    public static String getDefaultPort(String protocol) {
        String port = null;
        protocol=StrUtil.safeString(protocol);
        if (protocol.equals("http"))
        {
            port = "80";
        }
        else if (protocol.equals("https"))
        {
            port = "443";
        }
        else if (protocol.equals("ftp"))
        {
            port = "21";
        }
        return port;
    }

    /**
     * The protocol of the URL.
     *
     * @return The part of the URL before the colon
     */
    public String getProtocol() {
        return protocol;
    }// getProtocol

    public void setProtocol(String proto) {
        protocol = proto;
    }

    /**
     * The name of the host.
     *
     * @return a string containing the host part
     */
    public String getHost() {
        return host;
    } // getHost


    public void setHost(String host) {
        if ( host == null )
            host = "";
        this.host = host;
    }

    /**
     * The path with the query, if any.
     *
     * @return path and query, e.g. /my.html?f1=cheese&f2=mee
     */
    public String getFile() {
        String file;
        if ( query == null || query.length()==0 )
            file = path;
        else file = path + '?' + query;
        return file;
    }

    /**
     * Sets the file part of the URL (comprised of path ? query )
     */
    public void setFile(String file) {
        // file must not be null. The first '?' splits path from query, and a '#' is not split off,
        // so it stays in the path or query. The ref is left untouched.
        int q = file.indexOf('?') ;
        String path,query ;
        if ( q != -1 ) {
            path = file.substring(0,q) ;
            query = file.substring(q + 1,  file.length() ) ;
        } else {
            path = file ;
            query = "" ;
        }
        setPath(path) ;
        setQuery(query);
    }

    /**
     * The username of this URL, if specified.
     *
     * @return a string containing the username authentication part or
     *         null.
     */
    public String getUser() {
        return user;
    }// getUser

    public void setUser(String u) {
        this.user = u;
    }

    /**
     * The password of this URL, if specified.
     *
     * @return a string containing the password authentication part or
     *         null.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String p) {
        password = p;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;

    }

    // Query Parameters

    public ParameterList getQueryParameterList() {
        ParameterList urlParams = new ParameterList(getQuery(), "{{|}}"); // better than nothing
        return urlParams;
    }

    public void applyQueryParameterList(ParameterList pl) {
        setQuery(pl.toEncodedArgumentString());
    }

    // Path Parameters

    public ParameterList getPathParameterList() {
        String path = getPath();
        // Path parameters are everything after the first ';'. Returns null when there is none.
        int semisplit = path.indexOf(";");
        if (semisplit < 0) return null;
        String newParams = path.substring(semisplit + 1);
        return new ParameterList(newParams, null, ";");
    }

    public void applyPathParameterList(ParameterList pl) {
        String newpath = getPath();
        // Any existing parameters are cut off first, and a null list just removes them. The
        // delimiter of the given list is set to ";" on the caller's own object.
        if (newpath.indexOf(';') != -1) {
            newpath = newpath.substring(0, newpath.indexOf(';'));
        }
        if (pl != null) {
            pl.setDelimiter(";");
            String newparams = pl.toEncodedArgumentString();
            if (newparams != null)
                newpath += ';' + newparams;
        }
        setPath(newpath);
    }
    // Object

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof YouRL))
            return false;
        YouRL u2 = (YouRL) obj;
        // compare
        boolean sofar = StrUtil.safeString(protocol).equalsIgnoreCase(StrUtil.safeString(u2.protocol))&&
        StrUtil.safeString(getUser()).equals(StrUtil.safeString(u2.getUser())) &&
        StrUtil.safeString(getPassword()).equals(StrUtil.safeString(u2.getPassword())) &&
        StrUtil.safeString(host).equalsIgnoreCase(StrUtil.safeString(u2.host)) &&
        StrUtil.safeString(getFile()). equals(StrUtil.safeString(u2.getFile()))
        && StrUtil.safeString(ref).equals(StrUtil.safeString(u2.ref));
        if ( !sofar ) return false ;
        String lport = StrUtil.isEmpty(port) ? getDefaultPort(protocol) : port;
        String rport = StrUtil.isEmpty(u2.port) ? getDefaultPort(u2.protocol) : u2.port;
              return lport == null ? rport == null : lport.equals(rport);
    }

    /**
     * Compare as per equals but allow a different reference part
     */
    public boolean equalsIgnoringRef(Object obj) {
        if (!(obj instanceof YouRL))
            return false;
        YouRL u2 = (YouRL) obj;
        // compare
        boolean sofar = StrUtil.safeString(protocol).equalsIgnoreCase(StrUtil.safeString(u2.protocol))&&
        StrUtil.safeString(getUser()).equals(StrUtil.safeString(u2.getUser())) &&
        StrUtil.safeString(getPassword()).equals(StrUtil.safeString(u2.getPassword())) &&
        StrUtil.safeString(host).equalsIgnoreCase(StrUtil.safeString(u2.host)) &&
        StrUtil.safeString(getFile()). equals(StrUtil.safeString(u2.getFile()));
        if ( !sofar ) return false ;
        String lport = StrUtil.isEmpty(port) ? getDefaultPort(protocol) : port;
        String rport = StrUtil.isEmpty(u2.port) ? getDefaultPort(u2.protocol) : u2.port;
              return lport == null ? rport == null : lport.equals(rport);
       }

    /**
     * Print this in encoded form.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(128);
        if ( protocol != null && !protocol.equals(""))
            sb.append( protocol).append("://") ;
        if ( !StrUtil.isEmpty(getUserInfo()))
            sb.append(getUserInfo()).append('@') ;
        // A null port is left out. The host is printed as stored, with IPv6 brackets kept.
        String hostport = port == null ? host : host+':'+port;
        sb.append( hostport );
        // Path and query are printed only when a protocol is set, so a URL without one prints just
        // user info, host, port and ref.
        if ( protocol != null && !protocol.equals(""))
            sb.append( getFile()) ;
        // only show the ref if there is one
        if (ref != null && ref.length() > 0) {
            sb.append("#");
            sb.append(ref);
        }
        return sb.toString();
       }// toString

    /**
     * With this we trust the given url fragment as it may be a full blown
     * url with hostname and protocol and query and path
     */
    public void applyPartOrWholeURL(String urlPart) {
        //  if path starts with // assume new format with protocol
        // as given
        if ( urlPart.startsWith("//"))
            urlPart = protocol+":"+urlPart ;
        // if we have a protocol do a parse of the urlPart
        if ( urlPart.indexOf("://") > -1 ) {
            // A "//host/..." part already carries the current protocol at this point. Every field
            // is cleared before parse because parse leaves unset any part it does not find, such
            // as user info, port or query.
            password=null;
            user=null;
            ref=null;
            query=null;
            path=null;
            protocol=null;
              port=null;
            host=null;
            parse(urlPart);
            return ;
        } else if ( urlPart.startsWith("/")) {
            // well assume absolute path relative to host
            setFile(urlPart);
        } else {
            // take out the last name from the path
            String file = StrUtil.safeString(getFile());
            // For a relative part, the last segment of the current file is dropped unless the file
            // ends in '/': "/a/b.html" with "c.html" gives "/a/c.html". Host, user and ref are
            // kept.
            if ( !file.endsWith("/") ) {
                if ( file.lastIndexOf('/') != -1 )
                    file = file.substring(0,file.lastIndexOf('/'));
            }
            StringBuffer wholeFile = new StringBuffer(128);
            if ( !file.startsWith("/") && file.length() > 0)
                wholeFile.append("/") ;
            wholeFile.append(file);
            if ( !file.endsWith("/")  && !urlPart.startsWith("/")) // add a separator
                                                    // if needed
                wholeFile.append("/") ;
            wholeFile.append(urlPart);
            setFile(wholeFile.toString());
         }
     }

    /**
     * Return a hashcode based on protocol, host, file, port and ref
     */
    @Override
    public int hashCode() {
        // Protocol and host are lowercased to match the case-insensitive compares in equals, and an
        // empty port is folded to its default as in equals. The ref is included, so URLs equal
        // under equalsIgnoringRef may hash differently.
        int hash = 0;
        String protocol = getProtocol();
        if (protocol != null)
            hash += protocol.toLowerCase().hashCode();
        String host = getHost();
        if (host != null)
            hash += host.toLowerCase().hashCode();
        String file = getFile();
        if (file != null)
            hash += file.hashCode();
        if (StrUtil.isEmpty(getPort())) {
            String defaultPort = getDefaultPort(getProtocol());
            if (defaultPort != null)
                hash += defaultPort.hashCode();
        } else
            hash += getPort().hashCode();
        String ref = getRef();
        if (ref != null)
            hash += ref.hashCode();
        return hash;
       }


}
