/*
 * Gives the program one way to read from and write to files, URLs and class path resources, most
 * of it in UTF-8. fileOpenerWithInfo tries a spec as a class path resource first, then as a URL,
 * and last as a plain file. fileOpener, readFileIntoString, readPropertiesFile and
 * checkFileStreamExists all build on that lookup. The three writer classes each wrap a byte sink
 * in an encoding OutputStreamWriter and a PrintWriter, and their close methods flush from the
 * outermost layer inward. The remaining static helpers export a TableModel as CSV, clean file
 * names, delete directory trees and copy files.
 */
package com.obvelor.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.TableModel;

import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 *  functions and abstractions to make working with I/O easy
 */
public class StreamHelp
{
    /**
     * The static block below fixes this category at INFO, so every debug call, each guarded by
     * isDebugEnabled, is skipped unless the level is lowered later.
     */
    private static Category cat = Category.getInstance( StreamHelp.class.getName() );
    /**
     * These four codes are indexes into TYPE_LIST, and convertStringToType returns an index as the
     * code, so the two must keep the same order.
     */
    public static final int BROWSE = 0; 
    public static final int FILE_SYSTEM = 1; 
    public static final int CLASSPATH = 2; 
    public static final int URLSTREAM = 3; 
    public static final String[] TYPE_LIST = { "Browse", "File System", "Class path", "URL" };
    /** TYPE_LIST without the class path and URL entries. */
    public static final String[] TYPE_LIST_BF = { TYPE_LIST[0], TYPE_LIST[1] };
    /** TYPE_LIST without the class path entry. */
    public static final String[] TYPE_LIST_BFC = { TYPE_LIST[0], TYPE_LIST[1], TYPE_LIST[3] };
    /** TYPE_LIST without the URL entry. */
    public static final String[] TYPE_LIST_BFU = { TYPE_LIST[0], TYPE_LIST[1], TYPE_LIST[2] };
    /** Charset names to offer first, least preferred first: the last one ends up at the top of a list. */
    public static final String[] PREFERRED_INVERSE = { "UTF-16LE", "UTF-16BE", "UTF-16", "US-ASCII", "ISO-8859-1", "UTF-8" };
    /** Stands for "detect the charset from the data"; reads and writes like the platform default. */
    public static final Charset AUTO_CHARSET = new MarkerCharset( "Auto-detect" );
    /** Stands for the platform default charset, whatever it is where the data is read. */
    public static final Charset DEFAULT_CHARSET = new MarkerCharset( "Default" );
    public static final String separator = ",";
    static { cat.setLevel( Level.INFO ); }
    
    /**
     * Collects text written through getPW in memory, encoded with the given charset, and close
     * hands it back as a String decoded with that same charset.
     */
    public static class BufferWriter
    {
        private String encoding;
        private ByteArrayOutputStream baos;
        private OutputStreamWriter osw;
        private PrintWriter pw;
        
        public BufferWriter( int initSize ){ this( initSize, "UTF-8" ); }
        public BufferWriter( int initSize, String encoding )
        { 
            // Sizes under 10 are raised to 1024, so 5 gives 1024 while 10 stays 10.
            initSize = (initSize < 10) ? 1024 : initSize;
            this.encoding = (encoding == null) ? "UTF-8" : encoding;
            baos = new ByteArrayOutputStream( initSize );
            
            // An unknown encoding name is turned into an unchecked Error, so callers need no
            // catch.
            try
            { osw = new OutputStreamWriter( baos, this.encoding ); }
            catch ( UnsupportedEncodingException e )
            { throw new Error( e.getMessage() ); }
            
            pw = new PrintWriter( osw, true );
        }
        
        public PrintWriter getPW(){ return pw; }
        
        /** closes all streams sucking out the contents of our buffer as a string */
        public String close()
        {
            try
            {
                // Flushing the PrintWriter and then the OutputStreamWriter pushes any bytes still
                // held by the encoder into baos, so toString sees all the text.
                pw.flush();
                osw.flush();
                baos.flush();
                
                String s = baos.toString( encoding ); // <- gotta do before buffer closed
                
                pw.close();
                osw.close();
                baos.close();
                return s;
            }
            catch ( IOException io ){ throw new Error( io.getMessage() ); }
        }
    }
    
    /**
     * Writes text to a file in the given encoding, or UTF-8 when none is given, replacing the file
     * unless append is true.
     */
    public static class FileWriter
    {
        private String encoding;
        private FileOutputStream os; 
        private OutputStreamWriter osw;
        private PrintWriter pw;
        
        public FileWriter( String fname ) throws IOException
        { this( fname, false, null ); }
        
        public FileWriter( File f, boolean append, String encoding ) throws IOException
        { this( f.getPath(), append, encoding ); }
        
        public FileWriter( String name, boolean append, String encoding ) throws IOException
        { 
            this.encoding = ( encoding == null ) ? "UTF-8" : encoding; 
            // A leading "file:" is simply cut off, so "file:/tmp/out.txt" opens "/tmp/out.txt"; no
            // %-escapes are decoded here, unlike in fileOpenerWithInfo.
            if ( name.startsWith( "file:" ) ) name = name.substring( 5 ); 
            os = new FileOutputStream( name, append );
            osw = new OutputStreamWriter( os, this.encoding );
            pw = new PrintWriter( osw, true );
        }
        
        public PrintWriter getPW(){ return pw; }
        
        public void close() throws IOException
        {
            pw.flush(); osw.flush(); os.flush();
            pw.close(); osw.close(); os.close();
        }
    }
    
    /**
     * Wraps a stream the caller supplies; encoding null means UTF-8.
     */
    public static class StreamWriter
    {
        private String encoding;
        private OutputStream os; 
        private OutputStreamWriter osw;
        private PrintWriter pw;
        
        public StreamWriter( OutputStream os, String encoding ) throws IOException
        { 
            this.encoding = ( encoding == null ) ? "UTF-8" : encoding; 
            this.os = os; 
            osw = new OutputStreamWriter( os, this.encoding );
            pw = new PrintWriter( osw, true );
        }
        
        public PrintWriter getPW(){ return pw; }
        
        /**
         * Closing pw also closes osw, and closing an OutputStreamWriter closes the stream it
         * wraps, so the caller's os ends up closed too.
         */
        public void close() throws IOException
        {
            pw.flush(); osw.flush(); os.flush();
            pw.close(); osw.close();
        }
    }
    
    // returned by fileOpenerwithInfo
    public static class Info
    {
        private int type = -1;
        private InputStream is;
        public Info( int type, InputStream is ){ this.type = type; this.is = is; }
        
        public int getType(){ return type; }
        public InputStream getStream(){ return is; }
    }
    
    /**
     * Matches by prefix in TYPE_LIST order, so "URL stream" gives 3 and "Class path x" gives 2;
     * text matching no entry gives BROWSE.
     */
    public static int convertStringToType( String typ )
    { 
        for ( int i=0; i < TYPE_LIST.length; i++ )
        { 
            String s = TYPE_LIST[ i ]; if ( typ.startsWith( s ) ) return i;
        }
        return BROWSE;
    }
    
    // class is module
    private StreamHelp(){}

    /**
     * Takes the last path element and cuts the extension only when it ends the name, e.g.
     * "/a/b/report.csv" with ".csv" gives "report".
     */
    public static String stripNameAway( String fullPath, String extension )
    {
        File f = new File( fullPath );
        String b = f.getName();
        if ( StrUtil.isEmpty( extension ) == false && b.endsWith( extension ) == true )
        { b = b.substring( 0, b.length() - extension.length() ); }
        return b;
    }
    
    /** 
     * an abstraction layer around opening files, urls, classpath resources and such
     */
    public static InputStream fileOpener( String fn, String basePath ) throws FileNotFoundException, IOException
    {
        // hold keeps the first failure and hold2 the failure of the retry with basePath.
        Throwable hold = null;
        Throwable hold2 = null;
        Info i = null;
        try{ i = fileOpenerWithInfo( fn ); }
        catch ( Exception e )
        { 
            hold = e;
            if ( basePath != null )
            {
                try
                {
                    // basePath is joined as is, so it must end with a separator: "/data/" plus
                    // "in.txt" gives "/data/in.txt".
                    fn = basePath + fn;
                    i = fileOpenerWithInfo( fn );
                }
                catch ( Exception e2 ){ hold2 = e2; }
            }
        }
        // Throws when the first try failed and there was either no base path or the retry failed
        // too. The message always comes from the first failure.
        if ( hold != null && ( basePath == null || hold2 != null ) )
        { throw new FileNotFoundException( hold.getMessage() ); }        
        
        return i.is;
    }
    
    public static InputStream fileOpener( String fn ) throws FileNotFoundException, IOException
    { Info i = fileOpenerWithInfo( fn ); return i.is; }
    
    /** get an inputstream for a file spec.
        The fn is tried first as a CLASSPATH resource (dots taken as path
        separators, the last one kept for the extension), then as a URL,
        and finally literally as a file.
    */
    public static Info fileOpenerWithInfo( String fn ) throws FileNotFoundException, IOException
    {
        // A null spec is logged as a warning and then thrown as the NullPointerException itself.
        if (fn == null)
        {
            NullPointerException ex = 
                new NullPointerException("Empty file/URL sent to fileOpener()");
            cat.warn("Empty file/URL sent to fileOpener()",ex);
            throw ex;
        }
        
        // try to open as a CLASSPATH resource.
        try
        {
            // All dots become slashes, then the last slash goes back to a dot to keep the
            // extension. For example, "com.obvelor.res.data.xml" becomes
            // "com/obvelor/res/data.xml". A spec with no dot makes setCharAt throw; the catch
            // below turns that into "not a resource".
            String urlFn = fn.replace('.', '/');
            StringBuffer sb = new StringBuffer(urlFn);
            sb.setCharAt(urlFn.lastIndexOf('/'), '.');
            String fSpec = sb.toString();
            if (cat.isDebugEnabled()) cat.debug("Trying CLASSPATH for "+fSpec);
            URL url = Dependencies.getClassLoader().getResource(fSpec);
            if (url != null)
            {
                if (cat.isDebugEnabled()) cat.debug("Opened "+fn+" as a resource from CLASSPATH.");
                return new Info(StreamHelp.CLASSPATH, url.openStream());
            }
        }
        catch (Exception e)
        {
            if (cat.isDebugEnabled()) cat.debug("Nope, it's not a resource.", e);
        }
        
        // try to open as a URL.
        try
        {
            // Text without a known protocol throws MalformedURLException here and falls through to
            // the file step. For a file URL such as "file:/tmp/a+b%20c.txt", the '+' is escaped to
            // %2B before decoding, because URLDecoder would turn it into a space; the file opened
            // is "/tmp/a+b c.txt".
            URL url = new URL(fn);
            if (cat.isDebugEnabled()) cat.debug("Opened "+fn+" as a URL.");
            // %-escapes such as %20 are decoded; a '+' stays a '+' in a path.
            if (url.getProtocol().equalsIgnoreCase("file"))
                return new Info(StreamHelp.FILE_SYSTEM, new FileInputStream(URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8")));
            // Any other protocol is opened by the URL itself; a failure to connect also falls
            // through to the file step.
            return new Info(StreamHelp.URLSTREAM, url.openStream());
        }
        catch (Exception e)
        {
            if (cat.isDebugEnabled()) cat.debug("Nope, it's not a URL.", e);
        }
        
        // try to open explicit.
        if (cat.isDebugEnabled()) cat.debug("Opening "+fn+" as a file.");
        // The last attempt, whose FileNotFoundException reaches the caller.
        return new Info(StreamHelp.FILE_SYSTEM, new FileInputStream(fn));       
    }
    
    /**
        Try to figure out what kind of spec we might
         be given, e.g., "d:/files/dir/file.js" or
         "classpath.mod.path.to.classes.File.js" or
         "file:///c:\files\toisseries\whatever.js"
        Will only return CLASSPATH for
         specs not containing a slash or backslash.
    */
    public static int figureOutTypeOfFileSpec(String fileSpec)
    {
        fileSpec = StrUtil.safeString(fileSpec);
        if (fileSpec.indexOf("://") > -1) return URLSTREAM;
        if (fileSpec.indexOf('/') == -1 && (fileSpec.indexOf('\\') == -1))
            return CLASSPATH;
            
        return FILE_SYSTEM;
    }
    
    /** removes ; : " \ / ? , */
    public static String stripBadFileChars( String f )
    {
        // Only the ends are trimmed, so inner spaces stay: " a:b/c.txt " gives "abc.txt".
        f = StrUtil.trimBoth( f );
        StringBuffer sb = new StringBuffer( f.length() );
        for ( int i=0; i < f.length(); i++ )
        {
            char ch = f.charAt( i );
            if ( ch != ';' & ch != ':' & ch != '\\' & ch != '/' & ch != '"' & ch != '?' & ch != ',' )
                sb.append( ch );
        }
        String fn = sb.toString();
        return fn;
    }
    
    /**
     * b becomes true as soon as the open succeeds, so an exception thrown by close still leaves
     * the result true.
     */
    public static boolean checkFileStreamExists( String fn )
    {
        InputStream in = null;
        boolean b = false;
        try
        { 
            in = fileOpener( fn ); 
            b = true; 
            in.close(); 
        }
        catch ( Exception ex ){}
        return b;
    }
    
    public static String readFileIntoString( String fn ) throws FileNotFoundException, IOException
    {
        InputStream fi = fileOpener( fn );
        String s = readFileIntoString( fi );
        fi.close();
        return s;
    }
    
    /**
     * Decodes as UTF-8 whatever the data's real charset, one character per read. It leaves the
     * stream open, so the caller must close it.
     */
    public static String readFileIntoString( InputStream fi ) throws FileNotFoundException, IOException
    {
        InputStreamReader reader = new InputStreamReader( fi, "UTF-8" );
        StringWriter sw = new StringWriter( 4096 );
        for ( ; ; )
        {
            int b = reader.read(); if ( b == -1 ) break;
            sw.write( b );
        }
        return sw.toString();
    }

    /**
     * Writes in UTF-8 and replaces any existing file, because the one-argument FileWriter passes
     * append false.
     */
    public static void writeFileOfString( String fname, String buffer ) throws IOException
    {
        FileWriter fw = new FileWriter( fname );
        fw.getPW().write( buffer );
        fw.close();
    }

    public static Map readPropertiesFile( String fname ) throws IOException
    {
        InputStream is = fileOpener( fname );
        Properties props = new Properties();
        try { props.load( is ); }
        finally { is.close(); }
        return props;
    }
    
    /** inefficient and slow method to scarf a model's contents into a CSV stream */
    public static void writeCSVOfTableModel( OutputStream os, TableModel model ) throws IOException
    {
        // A null encoding means UTF-8. The sw.close at the end also closes os, as
        // StreamWriter.close does.
        StreamWriter sw = new StreamWriter( os, null );
        PrintWriter ps = sw.getPW();
        
        boolean first = true;
        
        // header
        for ( int i=0; i < model.getColumnCount(); i++ )
        {
            if ( first == false ) ps.print( "," );
            String s = model.getColumnName( i );
            ps.print( getEscapedToken( s, "," ) );
            first = false;
        }
        ps.println();
        
        // body 
        for ( int row=0; row < model.getRowCount(); row++ )
        {
            first = true;
            for ( int col=0; col < model.getColumnCount(); col++ )
            {
                if ( first == false ) ps.print( "," );
                Object v = model.getValueAt( row, col );
                // Null cells are written as empty fields.
                if ( v == null ) v = "";
                String s = getEscapedToken( v.toString(), "," );
                ps.print( s );
                first = false;
            }
            ps.println();
        }
        sw.close();
    }
    
    /**
     * Quotes a value holding the delimiter, a space, a double quote, CR or LF, and doubles each
     * inner quote. So He said "hi" becomes "He said ""hi""".
     */
    public static String getEscapedToken( String v, String delim )
    { 
        if ( v == null ) return "";
        if ( delim == null ) delim = ",";
        if ( v.indexOf( delim ) > -1 || v.indexOf( " " ) > -1 || v.indexOf( '"' ) > -1 || v.indexOf( '\n' ) > -1 || v.indexOf( '\r' ) > -1 )
            return "\"" + v.replace( "\"", "\"\"" ) + "\""; 
        return v;
    }
    
    /** recursively removes all files and directories under dir. this is resource intensive, use with care */
    public static void removeDirectory( String dir )
    {
        // Any path that is not a directory, including a missing one, is passed to delete as a
        // file. No delete result is checked.
        if ( cat.isDebugEnabled() )
            cat.debug( "Removing directory and all contents: " + dir );
        File tmpDir = new File( dir );
        if ( tmpDir.isDirectory() == false )
        { 
            if ( cat.isDebugEnabled() )
                cat.debug( "Was actually just a file so we'll delete that and be done" );
            tmpDir.delete(); 
            return;
        }
        // listFiles returns null on an I/O error; that case is treated as an empty directory.
        File[] contents = tmpDir.listFiles();
        if ( contents == null ) contents = new File[ 0 ];
        for ( int i=0; i < contents.length; i++ )
        {
            File f = contents[ i ];
            if ( f.isDirectory() ) removeDirectory( f.getAbsolutePath() );
            else f.delete();
        }
        // The directory itself is deleted last, which can only succeed once the loop has emptied
        // it.
        tmpDir.delete();
    }
    
    /** copies a file one place to another using streams.  both must be filenames  */
    public static void copy( String in_name, String out_name ) throws IOException
    {
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      // The target is created or overwritten, and bytes are copied in 2048-byte chunks until read
      // returns -1.
      if ( in_name == null || out_name == null ) throw new IOException( "Both to and from file names must be provided.  One or both were null." );
      try
      {
        in = new BufferedInputStream( new FileInputStream( in_name ) );
        out = new BufferedOutputStream( new FileOutputStream( out_name ) );
        byte[] buf = new byte[2048];
        int len;
        while ( true )
        {
            len = in.read( buf );
            if ( len < 1 ) break;
            out.write( buf, 0, len );
        }
        out.flush();
      }
      finally
      {
        // Errors while closing are swallowed, so only read, write or open errors reach the caller.
        try{ in.close(); out.close(); } catch ( Exception ee ){}
      }
    } // copy





    /** A named choice that is not a charset of its own; it codes as the platform default. */
    private static class MarkerCharset extends Charset
    {
        /**
         * Has no aliases; every encoder and decoder comes from Charset.defaultCharset() at call
         * time, so it follows the running JVM's default.
         */
        MarkerCharset( String name ){ super( name, null ); }
        public boolean contains( Charset cs ){ return Charset.defaultCharset().contains( cs ); }
        public CharsetDecoder newDecoder(){ return Charset.defaultCharset().newDecoder(); }
        public CharsetEncoder newEncoder(){ return Charset.defaultCharset().newEncoder(); }
    }
}
