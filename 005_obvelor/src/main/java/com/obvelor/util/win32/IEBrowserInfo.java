package com.obvelor.util.win32;

import com.obvelor.util.Utilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IE-Specific wrapper around the IE browser settings, for
 * items like Proxy server.<BR>
 * When dealing with the underlying dll for Win32/IE, all of the
 * proxy values have to be set at the same time.  This may result
 * in unknown settings being overwritten, as they may not be retrieved
 * and stored in this class - which should retrieve and store the
 * known/useful settings.
 */
public class IEBrowserInfo {
    private static Log cat = LogFactory.getLog("com.obvelor.util.win32.oldIEBrowserInfo");

    public static String BROWSERDLL_NAME = "IEBrowserInfo";

    private static boolean available = false;

    static {
        // The library is loaded once, when the class is first used. Any Throwable, such as a
        // missing or mismatched DLL, is caught so the class still loads. Callers should check
        // isIEBrowserInfoServiceAvailable() before using the native methods. On other platforms
        // the library is never loaded.
        try {
            if (Utilities.isWindows()) {
                System.loadLibrary(BROWSERDLL_NAME);
                available = true;
            } else {
                available = false;
            }
        } catch (Throwable tw) {
            cat.info("ERROR loading IEBrowser dll, service will not be available.", tw);
            available = false;
        }
    }

    /**
     * This reports the result of the static block. Nothing else in this class changes it
     * afterwards.
     */
    public static boolean isIEBrowserInfoServiceAvailable() {
        return available;
    }

    // proxy flags
    private static int PROXY_TYPE_DIRECT = 0x00000001;
    /**
     * These values are single bits so they can be combined in m_flags. For example, DIRECT | PROXY
     * is 0x1 | 0x2 = 3.
     */
    private static int PROXY_TYPE_PROXY = 0x00000002;
    private static int PROXY_TYPE_AUTO_PROXY_URL = 0x00000004;
    private static int PROXY_TYPE_AUTO_DETECT = 0x00000008;

    /**
     * A new object starts with empty strings and DIRECT flags. The setters accept null, and the
     * getters return "" in its place.
     */
    private String m_proxy = "";
    private String m_autoconfig_url = "";
    private int m_autoconfig_flags = PROXY_TYPE_DIRECT;
    private int m_flags = PROXY_TYPE_DIRECT;
    private String m_bypass = "";

    /**
     * Ctor.
     *
     * @param proxy the proxy server to use
     * @param active use the proxy server, or not?
     * @see #setActive
     */
    public IEBrowserInfo(String proxy, boolean active) {
        setProxy(proxy);
        setActive(active);
    }

    /**
     * Set the auto config URL for the proxy.
     * @param url the url
     */
    public void setAutoConfigUrl(String url) {
        m_autoconfig_url = url;
    }

    /**
     * Get the auto config URL for the proxy.
     * @return the url
     */
    public String getAutoConfigUrl() {
        return safeString(m_autoconfig_url);
    }

    /**
     * Set the auto config flags for the proxy.
     * @param flags the auto config flags
     */
    public void setAutoConfigFlags(int flags) {
        m_autoconfig_flags = flags;
    }

    /**
     * Get the auto config flags for the proxy.
     * @return the auto config flags
     */
    public int getAutoConfigFlags() {
        return m_autoconfig_flags;
    }

    /**
     * Set the 'bypass urls' for the proxy.
     * The bypass information dictates the URLs to bypass, relative 
     * to host, and number of octets or interfaces in the IP.
     * Separate by semi-colon <BR>
     * Example:<BR>
     *    "www.google.com;.google.com" <BR><BR>
     *
     * @param bypass the bypass URL string
     */
    public void setBypass(String bypass) {
        m_bypass = bypass;
    }

    /**
     * Get the 'bypass urls' for the proxy.
     * @return the bypass URL string
     */
    public String getBypass() {
        return safeString(m_bypass);
    }

    /**
     * Set the proxy server, usually of the form
     * host:port
     * @param proxy the proxy server
     */
    public void setProxy(String proxy) {
        m_proxy = proxy;
    }

    /**
     * Get the proxy server, usually of the form
     * host:port
     * @return proxy the proxy server
     */
    public String getProxy() {
        return safeString(m_proxy);
    }

    /**
     * Set the flags.
     * @param flags the flags
     */
    public void setFlags(int flags) {
        m_flags = flags;
    }

    /**
     * Get the flags..
     * @return flags the proxy server flags
     */
    public int getFlags() {
        return m_flags;
    }

    /**
     * Set proxy on or off.
     * @param active the flag
     */
    public void setActive(boolean active) {
        // A new object given true ends with flags 0x1 | 0x2 = 3; false clears the PROXY bit.
        if (active) {
            m_flags |= PROXY_TYPE_PROXY;
        } else {
            m_flags = (m_flags & ~PROXY_TYPE_PROXY) | PROXY_TYPE_DIRECT;
        }
    }

    /**
     * Get the state of the proxy; on or off.
     * @return the flag
     */
    public boolean getActive() {
        // This is true when any bit other than DIRECT is set. Flags 1 gives false; flags 3 or 4
        // gives true.
        return (m_flags & PROXY_TYPE_DIRECT) != m_flags;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(1024);
        sb.append("Proxy:             ").append(getProxy()).append("\n");
        sb.append("Active:            ").append(getActive()).append("\n");
        sb.append("Flags:             ").append(getFlags()).append("\n");
        sb.append("Bypass:            ").append(getBypass()).append("\n");
        sb.append("Auto Config URL:   ").append(getAutoConfigUrl()).append("\n");
        sb.append("Auto Config Flags: ").append(getAutoConfigFlags()).append("\n");
        return sb.toString();
    }

    /**
     * Key JNI call; set it.
     *
     * @param info the proxy information
     */
    public static native void setProxyInfo(IEBrowserInfo info);

    /**
     * Key JNI call; get it, as an IEBrowserInfo object.
     *
     * @return proxy information.
     */
    public static native IEBrowserInfo getProxyInfo();

    private String safeString(String input) {
        return input != null ? input : "";
    }

    // Manual test - requires Internet Explorer first.
    public static void main(String[] args) {
        // The current settings are saved first and written back last, so the machine ends as it
        // started. This needs the native library to be loaded.
        IEBrowserInfo proxy = getProxyInfo(); // 1
        System.err.println(proxy);
        setProxyInfo(new IEBrowserInfo("www.hey.com:8765", true)); // 2
        System.err.println(getProxyInfo());
        setProxyInfo(new IEBrowserInfo("", false)); // 3
        System.err.println(getProxyInfo());
        setProxyInfo(proxy); // original
        System.err.println(getProxyInfo());
    }

}
