package com.obvelor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

import java.util.Base64;

/** 
 *  a set of utilities that make modeling strings easy.
 */
public abstract class StrUtil {
    
    private static Category    log     = Category.getInstance( "com.obvelor.util.StrUtil" );
    private static ArrayList   bundles = new ArrayList();
    
    public static boolean KEY_MODE = false;
    
    public static final void addBundle( String fullPath ) throws MissingResourceException
    { 
        addBundle( fullPath, Locale.getDefault(), (strUtilClass == null ? (strUtilClass = loadClass("com.obvelor.util.StrUtil")) : strUtilClass).getClassLoader() );
    }
    public static void addBundle( Class c, String baseName ) throws MissingResourceException
    { 
        String name = findName( c, baseName ); 
        addBundle( name, Locale.getDefault(), c.getClassLoader() );
    }
    public static void addBundle( String n, Locale l, ClassLoader cl )
    { bundles.add( ResourceBundle.getBundle( n, l, cl ) ); }
    private static String findName( Class c, String name )
    { 
        String pref = c.getName();
        int last = pref.lastIndexOf( '.' );
        if ( last >= 0 )
        { 
            pref = pref.substring( 0, last+1 ); 
            return pref + name; 
        }
        else return name;
    }

    public static String get( String key, String def, Object[] args )
    { 
        
        if ( KEY_MODE ) return key;
        
        ResourceBundle r = null;
        Iterator it = bundles.iterator();
        String s = null;
        while ( s == null && it.hasNext() )
        {
            r = (ResourceBundle) it.next();
            try
            { s = r.getString( key ); }
            catch ( Exception e ){}
        }
        if ( s == null )
        { 
            log.debug( "Missing string of key: " + key ); 
            s = def;
            if ( s == null ) s = key;
        }
        if ( args != null )
        { s = MessageFormat.format( s, args ); }
        return s; 
    }
    public static String get( String key ){ return get( key, null, null ); }
    public static String get( String key, String def ){ return get( key, def, null ); }
    /** convenience method to fetch and convert a string to a boolean */
    public static boolean get( String key, boolean def )
    { 
        String get = get( key, null, null );
        boolean out = def;
        if ( get != null && !get.equals( key ) )
        { 
            try
            { out = (new Boolean( get )).booleanValue(); }
            catch ( Exception e )
            { 
                StringBuffer sb = new StringBuffer();
                sb.append( "Failed getting boolean string prop :: key [ " );
                sb.append( key ).append( " ] " );
                log.debug( sb.toString(), e );
            }
        }
        return out;
    }
    public static String get( String key, Object[] args ){ return get( key, null, args ); }

    /** breaks a comma separated string into an array, trimming all values */
    public static String[] makeArrayFromCommas( String fullLine )
    { 
        if ( fullLine == null ) return new String[ 0 ];
        StringTokenizer st = new StringTokenizer( fullLine, ",", false );
        int i = 0;
        String[] ret = new String[ st.countTokens() ];
        while ( st.hasMoreTokens() )
        { 
            String tok = st.nextToken(); 
            tok = StrUtil.trimBoth( tok ); 
            ret[ i++ ] = tok; 
        }
        return ret;
    }
    
    /** makes a comma-separated string out of a string array */
    public static String makeCommasFromArray( String[] tokens )
    {
        if ( tokens == null || tokens.length == 0 ) return "";
        StringBuffer sb = new StringBuffer( 128 );
        for ( int i=0; i < tokens.length; i++ )
        {
            if ( i > 0 ) sb.append( ',' );
            sb.append( tokens[ i ] );
        }
        return sb.toString();
    }
    
    /** safely converts string to a pure string non null */
    public static String safeString( String s ){ return safeString( s, "" ); }
    /** safely converts string to a pure string non null, with given default */
    public static String safeString( String s, String def )
    { if ( s == null ) return def; return s; }
    /** understands strings, chars and calls toString if object and null safe*/
    public static String safeString( Object o )
    { 
        if ( o == null ) return "";
        try{ return o.toString(); }catch( Throwable tw ){ return ""; }
    }
    
    /** chop the specified number of chars off the end of string */
    public static String chop( String s, int count )
    {
        if ( s == null || count <=0 ) return s;
        if ( count >= s.length() ) return "";
        String chop = s.substring( 0, s.length() - count );
        return chop;
    }
    
    /** does a case insensitive starts with */
    public static boolean startsWithIgnoreCase( String s, String prefix )
    {
        if ( s == null || s.length() == 0 ) return false;
        if ( prefix == null || prefix.length() == 0 ) return true;
        if ( prefix.length() > s.length() ) return false;
        String tmp = s.substring( 0, prefix.length() );
        return prefix.equalsIgnoreCase( tmp );
    }
    
    /** protects against null string checking and also considering all whitespace */
    public static boolean isEmpty( String s )
    {
        if ( s == null || s.length() == 0 ) return true;
        for ( int i=0; i < s.length(); i++ )
        {
            char ch = s.charAt( i );
            if ( !Character.isWhitespace( ch ) ) return false;
        }
        return true;
    }
    
    /** the opposite of isEmpty */
    public static boolean isNotEmpty( String s )
    { return !isEmpty( s ); }

    /** returns true if string is currently in the string array */
    public static boolean isStringInStrings( String s, String[] list, boolean caseSensitive )
    {
        if ( s == null || list == null ) return false;
        for ( int i=0; i < list.length; i++ )
        {
            if ( caseSensitive == true && s.equals( list[ i ] ) ) return true;
            if ( caseSensitive == false && s.equalsIgnoreCase( list[ i ] ) ) return true;
        }
        return false;
    }
    
    /** returns true if the string contains any of the given substrings, null safe */
    public static boolean doesStringHaveSubString( String s, String[] subs )
    {
        if ( s == null || subs == null || subs.length == 0 ) return false;
        for ( int i=0; i < subs.length; i++ )
        { if ( s.indexOf( subs[ i ] ) > -1 ) return true; }
        return false;
    }
    
    /** safe tries to convert string to an int, default on failure */
    public static int safeIntValue( String s, int defValue )
    {
        int i = defValue;
        try{ i = (Integer.valueOf( s )).intValue(); }
        catch ( Exception e ){}
        return i;
    }
    
    /* safe boolean converts if a string startswith Y or T or ON, case insensitive; null gives the default */
    public static boolean safeBooleanValue( String s, boolean def )
    { 
        if ( s == null ) return def;
        return ( s.startsWith( "Y" ) || s.startsWith( "y" ) ||
                 s.startsWith( "T" ) || s.startsWith( "t" ) ||
                 s.toUpperCase().startsWith( "ON" ) );
    }

    /** base 64 encodes a string */
    public static String encodeString( String s )
    { 
        if ( s == null || isEmpty( s ) ) return s;
        byte[] bs = null;
        try{ bs = s.getBytes( "UTF-8" ); }
        catch ( UnsupportedEncodingException e )
        { log.error( "Encoding error: " + e, e ); throw new Error( e ); }
        return Base64.getMimeEncoder().encodeToString( bs );
    }
    
    /** decodes a string from base 64 encoding */
    public static String decodeString( String from ) throws IOException
    {
        if ( from == null || isEmpty( from ) ) return from;
        byte[] bs = Base64.getMimeDecoder().decode( from );
        return new String( bs, "UTF-8" );
    }

    /** capitalizes just the very first letter of a string*/
    public static String capFirstLetter( String s )
    {
        if ( s == null || s.length() < 1 ) return s;
        return (new StringBuffer( s.length() )).append( Character.toUpperCase( s.charAt( 0 ) ) ).append( s.substring( 1 ) ).toString();
    }
    
    /** convert a string value from one encoding to another.  If the encoding 
        is unsupported we'll get the original back */
    public static String translateStringEncoding( String from, String newEncoding )
    {
        try 
        { 
            String s = new String( from.getBytes( newEncoding ), newEncoding );
            return s;
        }
        catch ( UnsupportedEncodingException e ) 
        { log.error( "Encoding error: " + e, e ); return from; }
    }
    
    /** trims all chars less than space to the right of the string (toss nulls) */
    public static String trimTrailing( String s )
    {
        if ( s == null ) return null;
        int len = s.length();
        if ( len < 1 ) return s;
        int idx = len-1; for ( ; idx >= 0; idx-- )
        { int val = (int) s.charAt( idx ); if ( val > (int) ' ' ) return s.substring( 0, idx+1 ); } return "";
    }
    
    /** trims all chars less than space to the left of a string (toss nulls) */
    public static String trimLeading( String s )
    {
        if ( s == null ) return null;
        int len = s.length();
        if ( len < 1 ) return s;
        int idx = 0; for ( ; idx < len; idx++ )
        { int val = (int) s.charAt( idx ); if ( val > (int) ' ' ) return s.substring( idx ); } return "";
    }

    /** trims all chars less than space to the left and right of a string (toss nulls) */
    public static String trimBoth( String s )
    { if ( s == null ) return s; return s.trim(); }
    
    /** strips all \n and \r out of a string and returns new buffer*/
    public static String stripNewLines( String buff )
    {
        StringBuffer sb = new StringBuffer( buff.length() );
        for ( int i=0; i < buff.length(); i++ )
        { 
            char ch = buff.charAt( i );
            if ( ch != '\n' && ch != '\r' )sb.append( ch );
        }
        return sb.toString();
    }
    
    /** 
     *  serializes an object and then converts it to a base64 encoded string
     */
    public static String serializeToEncodedString( Serializable obj ) 
    throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream( 1024 );
        ObjectOutputStream oos = new ObjectOutputStream( bos );
        oos.writeObject( obj );
        byte[] bytes = bos.toByteArray(); oos.close();
        String encoded = Base64.getMimeEncoder().encodeToString( bytes );
        return encoded;
    }
    
    /** 
     *  reconstructs an object from a base64 encoded string, we assume that you know
     *  the class of the object being passed back
     *  
     *  @param s the encoded string 
     *  @see #serializeToEncodedString
     */
    public static Object decodeStringToObject( String s ) throws IOException, ClassNotFoundException
    {
        byte[] bytes = Base64.getMimeDecoder().decode( s );
        ObjectInputStream ois = Dependencies.makeObjectInputStream( new ByteArrayInputStream( bytes ) );
        Object o = ois.readObject(); 
        ois.close();
        return o;
    }

    /** 
     * A generic string replace method
     * 
     * @param data the source data to replace some chars in
     * @param find the string to find
     * @param replace the replacement string
     * 
     * @return the new string with the find replaced with replace 
     */  
    public static String replaceString (final String data, final String find, final String replace) {
       if (data == null || find == null || replace == null) return data;
       
       final int     dataLen = data.length();
       final int     findLen = find.length();
       final int     replaceLen = replace.length();
       
       if (dataLen == 0 || findLen ==0 ) return data;
       
       // attempt to calculate the resulting array length
       // this is done to avoid dynamic array sizing which is slow
       // for large data arrays
       final float ratio = Math.max((float) replaceLen / (float) findLen, 1f); 
       final int    newDataLen =  Math.round(dataLen*ratio + 1f); 
       
       final StringBuffer  result = new StringBuffer(newDataLen);
       
       final char[]        dataArr = data.toCharArray();
       
       int begin = data.indexOf(find, 0);
       int end = 0;
       
       if (begin == -1) return data;
       
       while (begin != -1) 
       {
            result.append(dataArr, end, begin-end);
            result.append(replace);
            // set the new end
            end = begin + findLen;
            begin = data.indexOf(find, end);
        }
        if (begin < dataLen) result.append(data.substring(end));
        return result.toString();
    }
    
    public static final void main( String[] args )
    { 
        XMLTableModel xmlTableModel = new XMLTableModel();
        
        try
        { 
            String s = null; 
            
        }
        catch ( Exception ex )
        { System.out.println( "Error : " + ex.getMessage() ); ex.printStackTrace(); }
    }
    
    
    static Class strUtilClass;

    static 
    {
        try{ 
            strUtilClass = loadClass("com.obvelor.util.StrUtil");
            addBundle(strUtilClass, "resources/itko-util"); 
            String km = System.getProperty("com.obvelor.util.strings.keymode", "false");
            KEY_MODE = new Boolean(km).booleanValue();
        }
        catch( Throwable tw )
        { log.error( "Could not load itko-util resource file." ); }
    }


	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			}  catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
			}
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}
	
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown)
		throws T {
		throw (T) thrown;
	}
}
