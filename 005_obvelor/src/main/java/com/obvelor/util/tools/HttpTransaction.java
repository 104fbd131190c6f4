package com.obvelor.util.tools;

import com.obvelor.util.HtmlUtils;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.lisa.resources.Strings;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.net.SocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

public class HttpTransaction
{
    // -------------------------------------
    // STATIC FIELDS...
    // -------------------------------------
    private static Log cat = LogFactory.getLog("com.obvelor.lisa.test.CommTrans");
    public static final int    METHOD_GET                   = 0;
    public static final int    METHOD_POST                  = 1;

    public static final String COMMTRANS_KEY                = "lisa.http.obj";
    public static final String PERSISTENT_HEADER_KEY        = "lisa.http.persistentHeader";
    public static final String HTTP_RESPONSE_HEADER_KEY     = "lisa.http.responseHeader";
    public static final String HTTP_RESP_CODE_KEY           = "lisa.http.responseCode";
    public static final String HTTP_RESP_MSG_KEY            = "lisa.http.responseMsg";
    public static final String HTML_PARSER                  = "lisa.http.htmlParser";

    // -------------------------------------
    // PROXY INFO
    // -------------------------------------
    private static final boolean ENABLE_WEPROXY_SUPPORT     = true;
    // LEAVE BLANK TO NOT USE A PROXY
    public static final String PROXY_HTTP_HOST              = "lisa.http.webProxy.host";
    private String             webProxyHost                 = "";
    public static final String PROXY_HTTP_PORT              = "lisa.http.webProxy.port";
    private int                webProxyPort                 = 80;
    public static final String PROXY_HTTP_SSLHOST           = "lisa.http.webProxy.ssl.host";
    private String             webProxySSLHost              = "";
    public static final String PROXY_HTTP_SSLPORT           = "lisa.http.webProxy.ssl.port";
    private int                webProxySSLPort              = 443;

    public static final String HTTP_HEADER_FIELD_BASE       = "lisa.http.header.";

    public static final String REFERER_KEY                  = "lisa.http.referer";

    private int                simMaxReadSize               = Integer.MAX_VALUE;          // reads all

    private static final String KEEP_ALIVE_HEADER_FIELD = "Connection";
    private static final String KEEP_ALIVE_HEADER_VALUE = "Keep-Alive";

    private static final String CONTENT_LENGTH_HEADER_FIELD = "Content-Length";

    private static final char   NEWLINE = 0x0a;           // The newline character
    private static final String CRLF    = "\r\n";

    // -------------------------------------
    // INSTANCE FIELDS...
    // -------------------------------------
    private Socket sock = null;

    // Info on the current transaction...
    InetAddress         thisHost = null;        // host we connected to
    URL                 thisURL = null;         // Current request
    private boolean             thisTransProxying = false;

    // misc object used during transactions
    ParameterList headerFields = new ParameterList();
    int contentLength;

    // Info on our last transaction...
    InetAddress lastHost;
    URL lastURL;

    private String respCode;
    private String respMsg;

    // we will back our http response with one char buffer...
    char[] pageBuff = null;
    private String pageString;

    // -------------------------------------
    // CONFIG DEFAULTS
    // -------------------------------------
    private static final int   BUFFER_SIZE                  = 48 * 1024;
    private boolean            keepAliveOn                  = true;

    // -------------------------------------
    // STATIC METHODS...
    // -------------------------------------
    private static SSLContext sslContext;

    static void setupSSL() {
        try
        {
            if ( sslContext != null ) return;
            sslContext = SSLContext.getInstance("TLS");
            TrustManager[] tms = new TrustManager[1];
            tms[0] = new LocalSSLTrustManager();
            sslContext.init(null,tms,null);
        }
        catch (Throwable tw)
        { cat.error(Strings.get("test.commt.badsslsetup"), tw); }
    }

    public static SSLContext getSSLContext() {
        if ( sslContext == null )
        {
            setupSSL();
        }
        return sslContext;
    }

    /**
     * HttpTransaction is a class to facilitate http POST amd GET transactions
     */
    public HttpTransaction()
    {
        webProxyHost = "";
        webProxySSLHost = "";
        webProxyPort = 80;
        webProxySSLPort = 443;
    }

    /*
     * GET in the Url
     */
    public void sendGET(URL url) throws IOException
    {
        send(url, METHOD_GET, null, null, false, null);
    }

    public void sendGET(URL url, ParameterList moreHeaderFields) throws IOException
    {
        send(url, METHOD_GET, null, null, false, moreHeaderFields);
    }

    /**
     * Send an POST with a form url encoded
     */
    public void sendFORMPOST(URL url, String postParams, ParameterList moreHeaderFields) throws IOException
    {
        sendPOST(url, postParams, CONTENT_TYPE_FORM_URLENCODED, false, moreHeaderFields);
    }

    /*
     * POST in the Url. If encode is true, then this method will encode
     * the post parameters before sending them.
     */
    public void sendPOST(URL url, String postParams, String contentType, boolean encode, ParameterList moreHeaderFields) throws IOException
    {
        send(url, METHOD_POST, postParams, contentType, encode, moreHeaderFields);
    }

    private void send(URL url, int method, String postParams, String postContentType, boolean urlencode, ParameterList moreHeaderFields) throws IOException
    {
        // -------------------------------------
        // BUILD THE FIRST LINE...
        // -------------------------------------
        PrintWriter pw = null;
        try
        {
            setupForNewTrans(url);
            pw = new PrintWriter(sock.getOutputStream());

            // -------------------------------------
            // METHOD
            // -------------------------------------
            // Finally the file
            String fl = "";
            if (thisTransProxying)
            {
                // file needs to start with http://url
                fl = url.toString();
            }
            else
            {
                fl = url.getFile();
            }

            if (fl == null || fl.length() == 0)
            {
                fl = "/";
            }

            // -------------------------------------
            // HANDLE METHOD...
            // -------------------------------------
            if (method == METHOD_GET)
            {
                pw.print("GET ");
            }
            else
            {
                pw.print("POST ");
            }

            pw.print(fl);
            pw.print(" HTTP/1.0");
            pw.print(CRLF);

            // -------------------------------------
            // REFERRER...
            // -------------------------------------
            if (lastURL != null)
            {
                // we have a valid last url...
                pw.print("Referer: ");
                pw.print(lastURL.toString());
                pw.print(CRLF);
            }

            // -------------------------------------
            // HOST
            // -------------------------------------
            pw.print("Host: " + url.getHost());
            pw.print(CRLF);

            // -------------------------------------
            // HTTP HEADERS OF OUR GATHERING...
            // -------------------------------------
            sendHTTPHeaders(pw, moreHeaderFields);

            // -------------------------------------
            // KEEP ALIVE
            // -------------------------------------
            // add keep-alive if we must...
            if (keepAliveOn)
            {
                pw.print(KEEP_ALIVE_HEADER_FIELD + ": " + KEEP_ALIVE_HEADER_VALUE);
                pw.print(CRLF);
            }

            if ( ! StrUtil.isEmpty(url.getUserInfo()) )
            {
                doBasicAuthHeaders(pw, url.getUserInfo());
            }

            // -------------------------------------
            // ANY POST INFO...
            // -------------------------------------
            if (method == METHOD_POST)
            {
                pw.print("Content-type: ");
                if ( postContentType == null )
                    postContentType = CONTENT_TYPE_FORM_URLENCODED;
                if ( urlencode )
                    postParams = HtmlUtils.encodeForPOST(postParams);
                pw.print(postContentType);
                pw.print(CRLF);

                pw.print("Content-length: " + postParams.getBytes().length);
                pw.print(CRLF);
            }

            // -------------------------------------
            // EXTRA CR/LF
            // -------------------------------------
            pw.print(CRLF);
            if (method == METHOD_POST)
            {
                pw.print(postParams);
            }

            // -------------------------------------
            // FLUSH
            // -------------------------------------
            pw.flush();
            sock.getOutputStream().flush();
        }
        catch (ConnectException ce)
        {
            cat.debug(Strings.get("test.commt.badconnect") + " " + url.toString());
            throw ce;
        }
        catch (IOException ioe)
        {
            cat.debug(Strings.get("test.commt.ioex"), ioe);
            throw ioe;
        }
    }

    public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String AUTHORIZATION_HEADER = "Authorization";
    private void doBasicAuthHeaders(PrintWriter pw, String userInfo)
    {
        pw.print(AUTHORIZATION_HEADER);
        pw.print(": BASIC ");
        String s = Base64.getEncoder().encodeToString(userInfo.getBytes());
        pw.print(s);
        pw.print(CRLF);
    }

    /**
     * From an advanced test tool, a user may decide to set the "Authorization" http header explicitly.
     * If we detect a BASIC header has been set, we will unpack it to allow the correct
     * encoded form to be sent to the server.
     */
    public static String parseBasicAuthHeader(String headerField, String headerValue) throws IOException {
        if ( AUTHORIZATION_HEADER.equalsIgnoreCase(headerField) && headerValue.toLowerCase().startsWith("basic ") )
        {
            String value = headerValue.substring("basic ".length());
            value = value.trim();
            String s = new String(Base64.getMimeDecoder().decode(value));
            return s;
        }
        return null;
    }

    private void sendHTTPHeaders(PrintWriter pw, ParameterList moreHeaderFields)
    {
        // We must send any HTTP headers first...
        if (moreHeaderFields != null)
        {
            for (Enumeration e = moreHeaderFields.terms(); e.hasMoreElements();)
            {
                Parameter p = (Parameter) e.nextElement();
                sendHeaderField(pw, p);
            }
        }
    }

    private void sendHeaderField(PrintWriter pw, Parameter p)
    {
        String key = p.getKey();
        String value = p.getValue();
        String s = null;
        s = value;

        pw.print(key);
        if (key.endsWith(":"))
            pw.print(" ");
        else
            pw.print(": ");
        pw.print(s);
        pw.print(CRLF);

        if (cat.isDebugEnabled()) cat.debug("sent header field " + key + "=" + s);
    }


    /*
     * Retrieve the result using a BufferedInputStream and CharArrayWriter; a body of known length is read as bytes.
     * @return String
     */
    public String getResult() throws Exception
    {
        return getResult(false);
    }

    public String getResult(boolean withHeaders) throws Exception
    {
        try
        {
            pageString = null;

            // Get the HTML data and turn it into a string.
            InputStream in = new BufferedInputStream(sock.getInputStream());

            CharArrayWriter car = new CharArrayWriter(contentLength > 0 ? (contentLength + 256) : 4096 * 12);

            // look for the status to come in from the server
            String fLine = readLine(in);
            if (withHeaders)
            {
                car.write(fLine);
                car.write(NEWLINE);
            }
            if (!firstLine(fLine))
            {
                throw new Exception(Strings.get("test.commt.badhhtpresp") + " " + fLine, null);
            }

            boolean c = false;
            do
            {
                String l = readLine(in);
                if (withHeaders)
                {
                    car.write(l);
                    car.write(NEWLINE);
                }
                c = processHeaderLine(thisURL.getHost(), l);
            }
            while (!c);

            // do we know the size?
            if (contentLength < 0)
            {
                readUntilDone(new InputStreamReader(in), car);
            }
            else
            {
                readFully(in, car);
            }

            pageString = car.toString();

            cleanUp();
        }
        catch (Exception ex)
        {
            cat.info(Strings.get("test.commt.badread"), ex);
            close();
        }

        // return the page or possibly null if we could not read the page
        return pageString;
    }

    /*
     * Read all the information according to the content length, which counts bytes
     */
    private void readFully(InputStream in, CharArrayWriter writeTo) throws IOException
    {
        byte[] buff = new byte[BUFFER_SIZE];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        int sofar = 0;
        int read = 0;
        while (sofar < contentLength)
        {
            int maxRead = Math.min(buff.length, simMaxReadSize);
            maxRead = Math.min(maxRead, contentLength-sofar);

            read = in.read(buff, 0, maxRead);
            if (read == -1) break;
            bytes.write(buff, 0, read);
            sofar += read;
        }
        writeTo.write(bytes.toString());
    }

    private void readUntilDone(Reader in, CharArrayWriter writeTo) throws IOException
    {
        char[] buff = getCharBuffer();

        for (;;)
        {
            int maxRead = Math.min(buff.length, simMaxReadSize);

            int read = in.read(buff, 0, maxRead);
            if (read == -1) break;
            writeTo.write(buff, 0, read);
        }
    }

    /*
     * Retrieve a ParameterList of the response header fields that were
     * encountered during the last send/getResult.
     */
    public ParameterList getResponseHeaders()
    {
        return headerFields;
    }

    public void close()
    {
        try { if (sock != null) sock.close(); sock = null; } catch (Exception e) { }
    }

    public String getResponseCode() { return respCode; }

    public String getResponseMsg() { return respMsg; }

    public boolean isGoodResponse() { return getResponseCode().equals("200"); }

    public String explainWhatHappened(URL url, Exception ex)
    {
        if ( ex != null )
        {
            if ( ex instanceof ConnectException )
                return Strings.get("test.commt.badconnect") + " " + url.toString();
            if ( ex instanceof IOException )
                return Strings.get("test.commt.ioex") + ": " + ex.getMessage();
            if ( ex instanceof Exception )
                return ex.getMessage();
            return Strings.get("test.commt.ex") + ": " + ex.getMessage();
        }
        String respCode = getResponseCode();
        if ( StrUtil.isEmpty(respCode)  )
        {
            return Strings.get("test.commt.ex");
        }
        String foundMsg = Strings.get("test.commt.resp" + respCode);
        if ( StrUtil.isEmpty(foundMsg) || foundMsg.startsWith("test.commt.resp") )
        {
            return Strings.get("test.commt.respCode") + " " + respCode;
        }
        return foundMsg;
    }

    /*
     * Record the current transaction and get a socket to the host (or proxy),
     * reusing the last one where possible.
     */
    private void setupForNewTrans(URL url) throws IOException
    {
        // -------------------------------------
        // SETUP THE START VALUES...
        // -------------------------------------
        // first grab all the start values...

        thisURL = url;
        thisHost = InetAddress.getByName(url.getHost());
        thisTransProxying = false;

        boolean ssl = url.getProtocol().equalsIgnoreCase("https");
        if ( (ssl && webProxySSLHost.length() > 0) || !ssl && webProxyHost.length() > 0 )
        {
            makeSocketWithProxySupport(ssl);
        }
        else
        {
            makeSocketNonProxy(url,ssl);
        }

        contentLength = -1;
        headerFields.removeAllParameters();
    }

    private void makeSocketNonProxy(URL url, boolean ssl) throws IOException {
        int port = url.getPort();
        if ( port == -1 )
        {
            if ( ssl ) port = 443;
            else       port = 80;
        }
        sock = makeSocket(keepAliveOn, sock, url.getHost(), port, ssl);
    }

    private void makeSocketWithProxySupport(boolean ssl) throws IOException {
        // -------------------------------------
        // THE OPERATING WEBPROXY
        // -------------------------------------
        // Get a socket for a web-proxy if we have one.
        if ( ssl )
        {
            sock = makeSocket(keepAliveOn, sock, webProxySSLHost, webProxySSLPort, ssl);
        }
        else
        {
            sock = makeSocket(keepAliveOn, sock, webProxyHost, webProxyPort, ssl);
        }
        thisTransProxying = true;
    }

    private static Socket makeSocket(boolean keepAliveOn, Socket lastSock, String host, int port, boolean ssl) throws IOException, UnknownHostException
    {
        Socket sock = null;
        // create host address. if this is a proxy
        InetAddress hostAddress = InetAddress.getByName(host);

        // will we reuse the old socket?
        if (keepAliveOn && lastSock != null && lastSock.getInetAddress().equals(hostAddress) && lastSock.getPort() == port)
        {
            // reuse the old one...
            return lastSock;
        }

        // we can't use tha last one, shut it down if it was open...
        if (lastSock != null)
        {
            try { lastSock.close(); lastSock = null; } catch (Throwable tw) { }
        }

        // -------------------------------------
        // MAKE THE SOCKET...
        // -------------------------------------
        if ( ssl )
        {
            if ( sslContext == null )
            {
                setupSSL();
            }
            SocketFactory factory = sslContext.getSocketFactory();
            sock = factory.createSocket(hostAddress,port);
        }
        else
        {
            sock = new Socket(hostAddress, port);
        }

        cat.debug("We're CREATING A NEW a socket.");

        // linger for 2 seconds when closing
        // and set off the nagle algorithm
        sock.setSoLinger(true, 2);
        sock.setTcpNoDelay(true);

        // we made a new socket, so return it
        return sock;
    }

    private void cleanUp() throws IOException
    {
        // record the last host and url
        lastHost = thisHost;
        lastURL = thisURL;

        // make sure we read till end of input stream
        // if we did not already
        try
        {
            while (sock.getInputStream().available() > 0)
                sock.getInputStream().read();
        }
        catch (Exception ex) { }

        // -------------------------------------
        // DECIDE TO SHUTDOWN THE SOCKET OR NOT
        // -------------------------------------
        boolean closeIt = true;
        if (keepAliveOn)
        {
            String v = headerFields.getParameterValue(KEEP_ALIVE_HEADER_FIELD);
            if ((v != null) && v.equalsIgnoreCase(KEEP_ALIVE_HEADER_VALUE))
            {
                closeIt = false;
            }
        }

        if (closeIt)
        {
            if ( sock != null ) sock.close();
            sock = null;
            cat.debug("We closed the socket.");
        }
        else
            cat.debug("We're Keeping a socket.");
    }

    private char[] getCharBuffer() {
        if ( pageBuff == null )
            pageBuff = new char[BUFFER_SIZE];
        return pageBuff;
    }

    // --------------------------------------------
    // Process the first line that is returned from the server
    boolean firstLine(String l)
    {
        // get rid of the header
        if (l.startsWith("HTTP") && (l.indexOf(' ') != -1))
        {
            // ------------------------------------
            // PARSE THIS, THE LINE SHOULD BE "HTTP" SOME_CODE "SOME_RESP"
            // ------------------------------------
            StringTokenizer st = new StringTokenizer(l," ");
            if ( st.countTokens() < 2 )
            {
                cat.debug("Unable to determine HTTP response code and message from: " + l);
                return true; // we found something to skip but not what we are looking for
            }

            st.nextElement(); //skip HTTP
            String rc = (String)st.nextElement();
            String rm = "";
            if ( st.hasMoreTokens() )
            {
                rm = st.nextToken("").trim();
            }
            respCode = rc;
            respMsg = rm;
            return true;
        }
        else
        {
            return false;
        }
    }

    // --------------------------------------------------
    // process the header lines until we get a blank line
    boolean processHeaderLine(String host, String l)
    {
        // A blank line, or one starting with whitespace, ends the headers.
        if (l == null || l.length() == 0 || Character.isSpaceChar(l.charAt(0)))
        {
            // Done processing headers if we get here
            return true;
        }
        else if (l.indexOf(':') != -1)
        {
            String key = l.substring(0, l.indexOf(':'));
            String value = l.substring(l.indexOf(':') + 1).trim();

            // some servers add a trailing space
            if (value.endsWith(" "))
            {
                value = value.trim();
            }

            if (key.equalsIgnoreCase(CONTENT_LENGTH_HEADER_FIELD))
            {
                contentLength = Integer.parseInt(value);
            }
            headerFields.addParameter(new Parameter(key.toLowerCase(), value));
        }
        return false;
    }

    /**
     * Read characters from the character-input stream until a new-line
     * character ('\n') is encountered. CR and NL characters are discarded.
     * Returns null at end of stream when nothing was read.
     *
     * @return String
     * @throws java.io.IOException
     */
    public static String readLine(Reader in) throws IOException
    {
        StringBuffer s = new StringBuffer(64);
        char thisChar = 0;

        int ichar;
        // as long as there is a char to read
        while (true)
        {
            ichar = in.read();
            if (ichar == -1)
            {
                if ( s.length() > 0 )
                {
                    return s.toString();
                }
                return null;
            }

            // when a character can be read
            thisChar = (char) ichar;

            // stop reading when the user encounters EOF or a newline
            if (ichar == -1 || thisChar == NEWLINE)
            {
                return s.toString();
            }

            // append the line and capture all charcaters that are not a
            // CR
            if (thisChar != '\r')
            {
                s.append((char) ichar);
            }
        }
    }

    /**
     * Read bytes from the input stream until a new-line character ('\n')
     * is encountered. CR and NL characters are discarded.
     * Returns null at end of stream when nothing was read.
     *
     * @return String
     * @throws java.io.IOException
     */
    public static String readLine(InputStream in) throws IOException
    {
        StringBuffer s = new StringBuffer(64);
        char thisChar = 0;

        int ichar;
        // as long as there is a char to read
        while (true)
        {
            ichar = in.read();
            if (ichar == -1)
            {
                if ( s.length() > 0 )
                {
                    return s.toString();
                }
                return null;
            }

            // when a character can be read
            thisChar = (char) ichar;

            // stop reading when the user encounters EOF or a newline
            if (ichar == -1 || thisChar == NEWLINE)
            {
                return s.toString();
            }

            // append the line and capture all charcaters that are not a
            // CR
            if (thisChar != '\r')
            {
                s.append((char) ichar);
            }
        }
    }

}
