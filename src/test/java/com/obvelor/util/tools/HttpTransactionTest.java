/*
 * Runs HttpTransaction against a small HTTP server on a loopback socket and checks the requests,
 * responses and connection reuse. listen() accepts connections on a daemon thread. serve() reads
 * one request at a time, records it in requests and writes a fixed reply. It keeps the connection
 * open after /hello, /gruss and POST replies and closes it after anything else. One test sends
 * GETs and a form POST that must all share one connection. The other test gets the same replies
 * over TLS with a certificate made by keytool.
 */
package com.obvelor.util.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

public class HttpTransactionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerSocket server;
    /**
     * Holds each request's head plus its body, in arrival order. The server thread adds to it
     * while holding its lock, and the test thread reads it.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Incremented once for each accepted connection.
     */
    private int connections;

    /** Answers GET /hello, GET /gruss (UTF-8) and POSTs with keep-alive, and anything else with 404 and a close. */
    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, with a backlog of 10, bound only to the loopback address.
        server = listen(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()));
    }

    private ServerSocket listen(ServerSocket ss) {
        Thread t = new Thread(() -> {
            try {
                // Loops until accept throws, which happens once the socket is closed by stopServer
                // or by the TLS test's try-with-resources. The exception then ends the thread.
                while (true) {
                    try (Socket s = ss.accept()) {
                        connections++;
                        // serve returns false at end of stream or after a reply that closes the
                        // connection. The socket is then closed and the next connection is
                        // accepted.
                        while (serve(s.getInputStream(), s.getOutputStream())) {
                        }
                    }
                }
            } catch (Exception closed) {
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    private boolean serve(InputStream in, OutputStream out) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Reads one byte at a time up to the blank line that ends the head, so no body byte is
        // taken from the stream here.
        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                return false;
            }
            head.write(b);
        }
        String req = head.toString("ISO-8859-1");
        // The header name is matched in any case, but only with exactly one space after the colon.
        // With no match the body is empty. For "Content-Length: 12\r\n" the number starts 16
        // characters after the match and runs to the next '\r', giving 12.
        int at = req.toLowerCase().indexOf("content-length: ");
        byte[] body = new byte[at < 0 ? 0 : Integer.parseInt(req.substring(at + 16, req.indexOf('\r', at)))];
        // read may return fewer bytes than asked for, so the loop continues until the body is
        // full.
        for (int n = 0; n < body.length; n += in.read(body, n, body.length - n)) {
        }
        synchronized (requests) {
            requests.add(req + new String(body, StandardCharsets.UTF_8));
        }
        String resp;
        boolean keep = true;
        if (req.startsWith("GET /hello ")) {
            // This header has no space after Content-Length's colon, and X-Test's value is padded
            // with spaces. The test expects the value back as "spaced".
            resp = "HTTP/1.0 200 OK\r\nContent-Length:5\r\nConnection: Keep-Alive\r\nX-Test:  spaced \r\n\r\nhello";
        } else if (req.startsWith("GET /gruss ")) {
            // "grüße" has 5 characters, but its UTF-8 encoding has 7 bytes (g, r and e one byte
            // each, ü and ß two each). So Content-Length is 7.
            resp = "HTTP/1.0 200 OK\r\nConnection: Keep-Alive\r\nContent-Length: 7\r\n\r\ngr\u00fc\u00dfe";
        } else if (req.startsWith("POST ")) {
            resp = "HTTP/1.0 200 OK\r\nConnection: Keep-Alive\r\nContent-Length: 2\r\n\r\nok";
        } else {
            // This reply has no Connection: Keep-Alive, and returning false makes the server close
            // the connection after it.
            resp = "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n";
            keep = false;
        }
        out.write(resp.getBytes(StandardCharsets.UTF_8));
        out.flush();
        return keep;
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test(timeout = 10000)
    public void getsAndPostsOverOneKeptConnection() throws Exception {
        HttpTransaction t = new HttpTransaction();
        // The URL carries user info. The later URLs are resolved against this one, so they keep
        // its host and port.
        URL hello = new URL("http://user:pw@127.0.0.1:" + server.getLocalPort() + "/hello");
        ParameterList headers = new ParameterList();
        headers.addParameter(new Parameter("X-Req", "1"));

        t.sendGET(hello, headers);
        assertEquals("hello", t.getResult());
        assertEquals("200", t.getResponseCode());
        // The header is looked up by its lowercase name, and the padding around its value is gone.
        assertEquals("spaced", t.getResponseHeaders().getParameterValue("x-test"));
        assertTrue(requests.get(0).contains("\r\nX-Req: 1\r\n"));
        // With user info in the URL, the first request must carry a BASIC Authorization header.
        assertTrue(requests.get(0).contains("\r\nAuthorization: BASIC dXNlcjpwdw==\r\n"));

        // The form POST must send the previous URL as Referer. Its body must arrive as the same
        // text, non-ASCII letter included, once decoded as UTF-8.
        t.sendFORMPOST(new URL(hello, "/form"), "name=J\u00fcrgen M", null);
        assertEquals("ok", t.getResult());
        assertTrue(requests.get(1).contains("\r\nReferer: " + hello + "\r\n"));
        assertTrue(requests.get(1).endsWith("\r\n\r\nname=J\u00fcrgen M"));

        // Content-Length counts the body's bytes
        t.sendGET(new URL(hello, "/gruss"));
        assertEquals("gr\u00fc\u00dfe", t.getResult());

        new Strings(); // the engine's strings, as its environment registers them at start
        t.sendGET(new URL(hello, "/missing"));
        t.getResult();
        assertEquals("404", t.getResponseCode());
        assertEquals("Not Found", t.getResponseMsg());
        assertEquals("Not found", t.explainWhatHappened(hello, null));
        // All four requests share one connection: the three keep-alive replies leave it open, and
        // the 404 that closes it comes last.
        assertEquals(1, connections);
    }

    @Test
    public void getsOverTlsFromAServerWithASelfSignedCertificate() throws Exception {
        // Only the file's unique path is wanted; it is deleted so that keytool creates the
        // keystore itself.
        File ks = tmp.newFile("server.p12");
        ks.delete();
        // Uses the keytool of the running JVM to make an RSA key pair for CN=localhost, valid for
        // 2 days, in a PKCS12 store. The test then requires exit code 0.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "secret1").start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret1".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server can present its key; trust managers and
        // randomness are left to the defaults.
        ctx.init(kmf.getKeyManagers(), null, null);

        // listen() serves this TLS socket with the same serve() loop. For the GET to return
        // "hello", the client must accept the server's self-signed certificate.
        try (ServerSocket tls = listen(ctx.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getLoopbackAddress()))) {
            HttpTransaction t = new HttpTransaction();
            t.sendGET(new URL("https://127.0.0.1:" + tls.getLocalPort() + "/hello"));
            assertEquals("hello", t.getResult());
            t.close();
        }
    }
}
