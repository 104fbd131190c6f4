/*
 * Stand-in for the license server that LicenseFactory talks to (the licensing service of the
 * product's maker, which can't be had). It speaks the same protocol on this machine and refuses
 * every request: it grants, refreshes and verifies nothing.
 */
package com.obvelor.util.license;

import com.obvelor.util.StreamHelp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * A license server on the loopback address that refuses all commands.
 */
public class LicenseServer implements HttpHandler {

    /**
     * @param port the port, 0 for any free one
     * @return the running server; its address gives the port
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new LicenseServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        String cmd = null;
        String form = StreamHelp.readFileIntoString(ex.getRequestBody());
        String[] pairs = form.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0 && pairs[i].substring(0, eq).equals(LicenseConstants.LICENSE_SERVER_PARAM_COMMAND))
                cmd = URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
        }
        int status;
        String answer;
        if (cmd == null) {
            status = 400;
            answer = "No command given.";
        } else {
            status = 403;
            answer = "This license server grants no licenses; " + cmd + " refused.";
        }
        byte[] b = answer.getBytes("UTF-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    /**
     * Runs the server: LicenseServer [port] (default 2900).
     */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 2900);
        System.out.println("License server stand-in (refuses all requests) at http://localhost:" + s.getAddress().getPort() + "/");
    }
}
