/*
 * Holds a URL split into protocol, user info, host, port, path, query and fragment as separate
 * strings, so each part can be read or replaced on its own. The object is built from a
 * java.net.URL, from given parts, or by parsing a string with parse. The setters keep some parts
 * in fixed forms: the path always starts with "/", and a blank query or port becomes null.
 * getFile, toString, equals and hashCode put the parts back together. equals and hashCode treat an
 * empty port as the protocol's default port.
 */
package com.obvelor.util;

import java.io.Serializable;
import java.net.URL;

public class YouRL implements Serializable, CloneImplemented
{
	

   private String protocol;
   private String userInfo;
   private String host;
   private String port;
   private String query;
   private String path;
   private String ref;

   /**
    * URL.getPort() returns -1 when the URL names no port, and that becomes a null port here.
    * getFile() passes path and query together. User info is set only after the delegated
    * constructor has run.
    */
   public YouRL (URL url)
   {
       this (url.getProtocol(), url.getHost(),
             ((url.getPort() == -1) ? null : String.valueOf( url.getPort())),
               url.getFile() ); setUserInfo( url.getUserInfo() );
   }
    public YouRL (String protocol, String host, String file)
    {
        this (protocol, host, null, file );
    }

   /**
    * Goes through the setters, so a null host becomes "" and the path is given a leading "/".
    * FileParts supplies the path, query and fragment split out of the file string.
    */
   public YouRL (String protocol, String host, String port, String file)
   {
       setProtocol( protocol );
       setHost( host );
       setPort( port );
       FileParts fp = new FileParts( file );
       setPath( fp.getPath() );
       setQuery( fp.getQuery() );
       setRef( fp.getRef() );
   }

   public YouRL (String protocol, String userinfo, String host, String port, String path, String query, String ref)
   {
       setProtocol( protocol );
       setUserInfo( userinfo );
       setHost( host );
       setPort( port );
       setPath( path );
       setQuery( query );
       setRef( ref );
   }

  public YouRL (String spec, boolean maybeRelative)
   {
      if (maybeRelative == true)
      {
            //handle 3 cases.
            //spec starts with "/" : prefix a dummy protocol and host
            //spec has no "/"      : prefix a dummy protocol and host, then a "/"
            //spec has no "://"    : prefix a dummy protocol

            String parseThis = spec;
            if (parseThis.indexOf("/") == 0) //1
               parseThis = "proto://host" + parseThis;
            else if (parseThis.indexOf("/") == -1) //2
               parseThis = "proto://host/" + parseThis;

            if (parseThis.indexOf("://") == -1) //3
               parseThis = "proto://" + parseThis;

            spec = parseThis;
      }
      parse( spec );
   }

   public YouRL (String spec)
   {
       this( spec, false );
   }


   private YouRL() {
};

	/**
	 * Copies the fields directly, skipping the setters. The fields are immutable strings, so the
	 * copy and the original can share them safely.
	 */
	public Object clone()
	{
		YouRL copy = new YouRL();
		copy.protocol = this.protocol;
		copy.host = this.host;
		copy.userInfo = this.userInfo;
		copy.port = this.port;
		copy.query = this.query;
		copy.path = this.path;
		copy.ref = this.ref;
		return copy;
	}

	private void parse( String spec )
    {
   		if ( spec == null ) return;
         int start = 0;
		   String newProtocol = null;

		   spec = spec.trim();

		   //remove trailing space.
	      int limit = spec.length();

	   	while ((limit > 0) && (spec.charAt(limit - 1) <= ' '))
		     limit--;        	//eliminate trailing whitespace

		      //remove leading space.
	   	while ((start < limit) && (spec.charAt(start) <= ' '))
		     start++;		// eliminate leading whitespace

   		// A leading "url:" prefix is skipped, in any letter case.
   		if (spec.regionMatches(true, start, "url:", 0, 4))
		     start += 4;

			// ex: http://localhost:4535/
	     for (int i = start; i < limit; i++)
 	    {

      		int ch;
   	   	if (((ch = spec.charAt(i)) == '/'))    //we hit a slash, this is just a host and maybe port#
   	   	   break;

			   // A colon followed by a digit is taken as a host:port colon, as in
			   // "localhost:4535/", so no protocol is set and start stays 0. If any other
			   // character follows, or the colon is the last character and charAt throws, the text
			   // before the colon becomes the protocol.
			   if (ch == ':') //maybe protocol? or a port # like in the example..
			   {
			      try
      			{
      			   Integer.parseInt("" + spec.charAt(i + 1));
      			}
      			catch (Exception e) //not followed by a digit, so this is the protocol
      			{
           		   String s = spec.substring(start, i);
           		   newProtocol = s;
         		   start = i + 1;
      			}

			      break;
			   }
			}
			setProtocol( newProtocol );

   		// look for a reference (fragment)
		   int i;

   		// The fragment is taken from the first '#' after start. limit is then cut back, so the
   		// host, port, path and query steps never see it.
   		if  ((i = spec.indexOf('#', start)) >= 0)//find reference!
   		{
            setRef( spec.substring(i + 1, limit) );
	         limit = i;		//get rid of the #ref..
   		}

   		// Once start has moved past a protocol colon, it also skips two characters, the "//"
   		// expected after the colon.
   		if (start != 0)
         	start = start + 2; //get out of first protocol, and move past //

      //get userinfo
		   int at = spec.indexOf('@', start);
		   int slash = spec.indexOf('/', start);
   		// User info is taken only when an '@' comes before a later '/'. lastIndexOf takes the last
   		// '@' before that slash, so the user info may itself contain '@'.
   		if ((at > -1) && (at < slash))
    	{
		      at = spec.lastIndexOf('@', slash);
		      userInfo = spec.substring(start, at);
            start += userInfo.length() + 1;
   		}

		// get host (up to first : or /)
   		String authority;
   		// The host ends at the first ':' or '/'. start then moves past that character, so a '/'
   		// ending the host is consumed, and setPath puts the leading slash back.
   		for (i = start; i < limit; i++)
         {
            int ch;
     		if (((ch = spec.charAt(i)) == ':') || (ch == '/'))
     		{
	       	   authority = spec.substring(start, i);
			   setHost( authority );
				start = i + 1;
				break;
     		}
		   }

		   //maybe no end slash?
   		if ((getHost() == null) || (getHost().length() == 0))
	    {
            // No ':' or '/' followed the host, so everything up to limit is the host and start
            // moves to the end of the host.
            authority = spec.substring(start, limit);
			   setHost( authority );
   			start = start +  host.length();
   		}

   		// get port (digits up to (/) )
   		if (spec.charAt(start - 1) != '/') //host didn't end with a slash
   		{
            // The port runs up to the next '/' or to limit. In "h:8080", the last digit is reached
            // without a slash, so the whole remaining "8080" is used.
            for (i = start; i < limit; i++)
      		{
               int ch;
	        	   if (((ch =spec.charAt(i) ) == '/') || (i + 1 == limit))
	        	   {
			         // at the last character without a slash, the rest belongs to the port
    				   if ((i + 1 == limit) && (ch != '/'))
            	      authority = spec.substring(start, limit);
    				   else
            	      authority = spec.substring(start, i);

                 setPort( authority );
                 start = i + 1;
 				     break;
	        	   }
      		}
      	}
      	else
          setPort( null );

   		// (get path, query)
      	if (start >= limit)
      	{
           // Nothing is left after the authority. setPath turns "" into "/", and setQuery turns ""
           // into null.
           setPath( "" );
           setQuery( "" );
      	}
      	else
      	{
	   		// The path runs up to the first '?', or to limit if there is none. The query is
	   		// whatever lies between the '?' and limit.
	   		int endpath = spec.indexOf('?', start);
			   if ((endpath == -1) || (endpath > limit))
          	 endpath = limit;

            if ( (start == -1) || (endpath == -1))
               System.out.println("how?");

            setPath( spec.substring(start, endpath) );
            start = endpath;
            if (start < limit)
            {
            setQuery( spec.substring(start + 1, limit)  );
            }
      	}
    }

    public String getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(String userInfo)
    {
        this.userInfo = userInfo;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        // A query that is empty or only whitespace is stored as null, so getFile and toString
        // leave out the '?'.
        if ( query != null && query.trim().length() == 0 )
            query = null;
        this.query = query;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        // null becomes "/" and "a/b" becomes "/a/b". This lets getFile and applyPartOrWholeURL
        // rely on a leading slash.
        if (path == null) {
            path = "/";
        } else if ( !path.startsWith("/") ) {
            path = "/" + path;
        }
        this.path = path;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        if ( port != null && port.trim().length() == 0 )
            port = null;
        this.port = port;
    }

   public void setPort( int port ) {
         if (port == -1) {
            this.port = null;
         } else {
            this.port = String.valueOf( port );
         }

   }
    /**
     * Uses the current protocol to set the respective default port.
     * @return The default port used.
     */
    public String setDefaultPort() {
        port = getDefaultPort( getProtocol() );
        return port;
    }

    /**
     * Returns the default port for the given protocol, or null if unknown.
     */
    public static String getDefaultPort( String protocol ) {
        String port = null;
        protocol = StrUtil.safeString( protocol );
        // The protocol names are matched exactly, in lower case. Any other protocol gives null.
        if ( protocol.equals( "http" ) ) {
            port = "80";
        } else if ( protocol.equals( "https" ) ) {
            port = "443";
        } else if ( protocol.equals( "ftp" ) ) {
            port = "21";
        }
        return port;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String proto)
    {
        protocol = proto;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        if ( host == null )
            host = "";
        this.host = host;
    }

    /**
     * Puts the path and query back together as path?query. The '?' is left out when the query is
     * null or empty.
     */
    public String getFile() {
        String file;
        if ( query == null || query.length() == 0 ) {
            file = path;
        } else {
            file = path + '?' + query;
        }
        return file;
    }

    public void setFile( String file ) {
        // Splits at the first '?'. With no '?', the query "" is passed on, and setQuery turns it
        // into null.
        int q = file.indexOf('?');
        String path, query;
        if ( q != -1 ) {
            path = file.substring( 0, q );
            query = file.substring( q + 1, file.length() );
        } else {
            path = file;
            query = "";
        }
    setPath( path );
        setQuery( query );

    }

    public String getRef()
    {
        return ref;
    }

    public void setRef(String ref)
    {
        this.ref = ref;
    }

    /**
     * Retrieves the query parameters as a ParameterList.
     */
    public ParameterList getQueryParameterList() {
        ParameterList urlParams = new ParameterList( getQuery(), "{{|}}" );
        return urlParams;
    }

    public void applyQueryParameterList( ParameterList pl ) {
        setQuery( pl.toEncodedArgumentString() );
    }


    /**
     * Path parameters are whatever follows the first ';' in the path. An empty list is returned
     * when there is no ';' or the path ends with ';'.
     */
    public ParameterList getPathParameterList() {
        String path = getPath();
        int semisplit = path.indexOf( ";" );
        if ( semisplit < 0 ) {
            return new ParameterList( "", "{{|}}" );
        }
        if ( path.endsWith( ";" ) ) {
            return new ParameterList( "", "{{|}}" );
        }
        String newParams = path.substring( semisplit + 1 );
        ParameterList pl = new ParameterList( newParams, "{{|}}" );
        return pl;
    }

    /**
     * Removes the old parameters from the first ';' on, then appends ";" and the encoded list only
     * if it is non-empty. An empty list therefore leaves the path with no ';' at all.
     */
    public void applyPathParameterList( ParameterList pl ) {
        String newparams = pl.toEncodedArgumentString();
        String newpath = getPath();
        if ( newpath.indexOf( ';' ) != -1 ) {
            newpath = newpath.substring( 0, newpath.indexOf( ';' ) );
        }
        if ( newparams.length() != 0 ) {
            newpath = newpath + ";" + newparams;
        }
        setPath( newpath );
    }


    public boolean equals( Object obj ) {
        if ( ( obj instanceof YouRL ) == false )
            return false;

        YouRL u2 = (YouRL ) obj;

        // Protocol and host are compared ignoring case. User info, file and ref are compared
        // exactly.
        boolean sofar = StrUtil.safeString( protocol ).equalsIgnoreCase( StrUtil.safeString( u2.protocol ) );
        sofar = sofar && StrUtil.safeString( userInfo ).equals( StrUtil.safeString( u2.userInfo ) );
        sofar = sofar && StrUtil.safeString( host ).equalsIgnoreCase( StrUtil.safeString( u2.host ) );
        sofar = sofar && StrUtil.safeString( getFile() ).equals( StrUtil.safeString( u2.getFile() ) );
        sofar = sofar && StrUtil.safeString( ref ).equals( StrUtil.safeString( u2.ref ) );
        if ( sofar == false )
        {
         return false;
        }

            String lport = StrUtil.isEmpty( port ) ? getDefaultPort(protocol) : port;
            String rport = StrUtil.isEmpty(u2.port) ? getDefaultPort(u2.protocol) : u2.port;

            // no default port is known for some protocols
            return lport == null ? rport == null : lport.equals(rport);
        }


    public String toString()
    {
           // The file (path and query) is appended only when a protocol is set. A URL with host
           // "h", port "81" and no protocol prints as "h:81".
           StringBuffer sb = new StringBuffer( 128 );
           if ( protocol != null && !protocol.equals( "" ) ) {
            sb.append( protocol ).append( "://" );
        }


        if (!StrUtil.isEmpty( userInfo )) {
            sb.append( userInfo ).append( '@' );
        }

        String hostport = (port == null) ? host : host + ":" + port;
        sb.append( hostport );

        if ( protocol != null && !protocol.equals( "" ) ) {
            sb.append( getFile() );
        }

        if ( ref != null && ref.length() > 0 ) {
            sb.append( "#" );
            sb.append( ref );
        }

        return sb.toString();
    }


    public void applyPartOrWholeURL(String urlPart) {

        //a whole url string replaces everything.
        if (urlPart.indexOf("://") > -1) {
            // A string containing "://" is a whole URL. All parts are cleared first so that none
            // carry over past what parse sets.
            userInfo=null;
            ref=null;
            query=null;
            path=null;
            protocol=null;
            port=null;
            host=null;
            parse(urlPart);
            return;
        }

    if (urlPart.startsWith("/")) {
        setFile(urlPart);
        return;
    }

    // Resolves a relative part against the current directory by cutting the file back to its last
    // '/'. For "/a/b.html" and "c.html" the file becomes "/a", then "/a" + "/" + "c.html" gives
    // "/a/c.html". A path of "/" gives "/c.html".
    String file = StrUtil.safeString(getFile());
    if (!file.endsWith("/") && file.lastIndexOf('/') != -1) {
        file = file.substring(0, file.lastIndexOf('/'));
    }

    StringBuffer wholeFile = new StringBuffer( 128 );
    if ( !file.startsWith("/") && file.length() > 0 )
        wholeFile.append("/");
    wholeFile.append( file );
        if ( (!file.endsWith("/")) && (!urlPart.startsWith("/")) )
            wholeFile.append("/");
        wholeFile.append( urlPart );

        setFile(wholeFile.toString());

    }


    public int hashCode() {
        int hash = 0;
        String protocol = getProtocol();
        if ( protocol != null )
            hash += protocol.toLowerCase().hashCode();
        String host = getHost();
        if ( host != null )
            hash += host.toLowerCase().hashCode();
        String file = getFile();
        if ( file != null )
            hash += file.hashCode();
        if ( StrUtil.isEmpty( getPort() ) ) {
            String defaultPort = getDefaultPort( getProtocol() );
            if ( defaultPort != null )
                hash += defaultPort.hashCode();
        } else {
            hash += getPort().hashCode();
        }
        String ref = getRef();
        if ( ref != null )
            hash += ref.hashCode();
        return hash;
    }
}
