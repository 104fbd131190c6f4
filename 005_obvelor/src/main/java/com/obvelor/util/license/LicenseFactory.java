/*
 * Turns license text into ILicense objects and drives the license server's commands. The file and
 * XML readers parse a stream into a new License. Each server method calls send with its command,
 * adds the license id where the server must know which license is meant, and then uses the body in
 * one of three ways: it parses it as license XML, reads it as a boolean, or ignores it. send keeps
 * no state between calls and opens a new connection each time, so the server methods can be called
 * in any order.
 */
package com.obvelor.util.license;

import com.obvelor.util.StreamHelp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads licenses, and is the client of the license server. Each request is an HTTP POST of the
 * form parameters named in LicenseConstants to the URL of the LicenseSettings, through their HTTP
 * proxy when one is set. The server answers 200 with the license XML (checkout, refresh), "true"
 * or "false" (validcheck) or anything (checkin, verifycredentials); any other status is a refusal
 * whose reason is the body. Failing to reach the server surfaces as an IOException, a refusal as a
 * plain Exception.
 */
public class LicenseFactory {

    private static Log cat = LogFactory.getLog(LicenseFactory.class.getName());

    /**
     * @param file the license file (a file name, URL or class path resource)
     */
    public static ILicense getLicense(String file) throws Exception {
        return new License(StreamHelp.fileOpener(file));
    }

    public static ILicense getLicenseFromXml(String xml) throws Exception {
        // Encodes the string as UTF-8 bytes, and the License is read from those bytes rather than
        // from the String itself.
        return new License(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    public static ILicense copyLicense(ILicense license) throws Exception {
        // The copy is a new License, made by writing the given one to XML and parsing that, so it
        // holds only what toXml writes.
        return getLicenseFromXml(license.toXml());
    }

    /**
     * Checks a license out of the server.
     */
    public static ILicense getLicense(LicenseSettings settings, String productVersion, String productAppName) throws Exception {
        // Unlike the other server methods, this one takes the version before the app name; it
        // sends no checkout key.
        String xml = send(settings, LicenseConstants.LICENSE_SERVER_COMMAND_CHECKOUT, null, productVersion, productAppName);
        return getLicenseFromXml(xml);
    }

    public static void checkinLicense(LicenseSettings settings, ILicense license, String productAppName, String productVersion)
            throws Exception {
        // The arguments arrive as app name then version, and they are passed to send in its own
        // order of version then app name.
        send(settings, LicenseConstants.LICENSE_SERVER_COMMAND_CHECKIN, license.getId(), productVersion, productAppName);
    }

    public static boolean isLicenseStillValid(LicenseSettings settings, ILicense license, String productAppName,
                                              String productVersion) throws Exception {
        String answer = send(settings, LicenseConstants.LICENSE_SERVER_COMMAND_VALIDCHECK, license.getId(), productVersion,
                productAppName);
        // Boolean.valueOf is true only for "true" in any letter case. A trimmed body of "TRUE"
        // gives true, while "yes", "1" or an empty body give false.
        return Boolean.valueOf(answer.trim()).booleanValue();
    }

    public static ILicense refreshLicense(LicenseSettings settings, ILicense license, String productAppName,
                                          String productVersion) throws Exception {
        String xml = send(settings, LicenseConstants.LICENSE_SERVER_COMMAND_REFRESH, license.getId(), productVersion,
                productAppName);
        return getLicenseFromXml(xml);
    }

    /**
     * @throws Exception if the server does not accept the user, password and domain
     */
    public static void verifyCredentials(LicenseSettings settings, String productAppName, String productVersion)
            throws Exception {
        // Any 200 answer counts as accepted and its body is dropped; a refusal throws from send.
        send(settings, LicenseConstants.LICENSE_SERVER_COMMAND_VERIFYCREDENTIALS, null, productVersion, productAppName);
    }

    private static String send(LicenseSettings settings, String cmd, String checkoutKey, String productVersion,
                               String productAppName) throws Exception {
        // Parameters whose value is null are left out of the form. For example, checkout and
        // verifycredentials send no checkout key, and an unset domain or user is omitted.
        StringBuffer form = new StringBuffer();
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_COMMAND, cmd);
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_CHECKOUTKEY, checkoutKey);
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_DOMAIN, settings.getDomain());
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_USER, settings.getUserName());
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_PASSWORD, settings.getPassword());
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_CLIENT_VERSION, String.valueOf(LicenseConstants.CURRENT_CLIENT_VERSION));
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_PRODUCT_VERSION, productVersion);
        addParam(form, LicenseConstants.LICENSE_SERVER_PARAM_PRODUCT_APP_NAME, productAppName);

        URL url = new URL(settings.getUrl());
        HttpURLConnection con;
        // A proxy is used only when the flag is Boolean.TRUE and a host is set. With the flag on
        // but no host, the request goes direct.
        if (Boolean.TRUE.equals(settings.getUseHttpProxyServer()) && settings.getHttpProxyServer() != null) {
            Integer port = settings.getHttpProxyPort();
            // A null or negative port falls back to 80: null or -1 give 80, and 8080 stays 8080.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getHttpProxyServer(),
                    port == null || port.intValue() < 0 ? 80 : port.intValue()));
            con = (HttpURLConnection) url.openConnection(proxy);
            if (settings.getHttpProxyUserName() != null) {
                // A null proxy password is sent as empty, so a user u with no password becomes
                // "u:" encoded in Base64 for Basic authorization.
                String up = settings.getHttpProxyUserName() + ":" + (settings.getHttpProxyPassword() == null ? "" : settings.getHttpProxyPassword());
                con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(up.getBytes("UTF-8")));
            }
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The whole form is written and the stream closed before getResponseCode, which then reads
        // the answer to this request.
        OutputStream os = con.getOutputStream();
        os.write(form.toString().getBytes("UTF-8"));
        os.close();

        int status = con.getResponseCode();
        // For a non-200 status the body comes from the error stream, which may be null. In that
        // case the body is empty and the refusal message uses the HTTP status message instead.
        InputStream is = status == HttpURLConnection.HTTP_OK ? con.getInputStream() : con.getErrorStream();
        String body = is == null ? "" : StreamHelp.readFileIntoString(is);
        if (status != HttpURLConnection.HTTP_OK) {
            cat.debug("License server answered " + cmd + " with " + status + ": " + body);
            throw new Exception("The license server refused " + cmd + ": " + (body.length() == 0 ? con.getResponseMessage() : body));
        }
        return body;
    }

    private static void addParam(StringBuffer form, String name, String value) throws Exception {
        if (value == null)
            return;
        if (form.length() > 0)
            form.append('&');
        // Each value is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c", and every pair after
        // the first is preceded by &.
        form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}
