/*
 * Holds what is needed to reach a license server: the server URL, domain and login, plus an
 * optional HTTP proxy host, port, on/off flag and proxy login. Instances are mutable and are
 * changed in place through setters. The copy constructor takes a snapshot, and equals then tells
 * whether any of the nine values has changed since. minimumSet looks only at the four core values,
 * so proxy settings never decide whether the object is usable.
 */
package com.obvelor.util.license;

public class LicenseSettings {

    private String url;
    private String httpProxyServer;
    private Integer httpProxyPort;
    private String domain;
    private String userName;
    private String password;
    private Boolean useHttpProxy;
    private String httpProxyUserName;
    private String httpProxyPassword;

    /**
     * Copies all nine fields one by one. Each is a String, Integer or Boolean, which are
     * immutable, so a later setter call on either object leaves the other unchanged.
     */
    public LicenseSettings(LicenseSettings base) {
        url = base.getUrl();
        httpProxyServer = base.getHttpProxyServer();
        httpProxyPort = base.getHttpProxyPort();
        domain = base.getDomain();
        userName = base.getUserName();
        password = base.getPassword();
        useHttpProxy = base.getUseHttpProxyServer();
        httpProxyUserName = base.getHttpProxyUserName();
        httpProxyPassword = base.getHttpProxyPassword();
    }

    /**
     * Leaves every proxy field, including the useHttpProxy flag, as null rather than false or
     * zero.
     */
    public LicenseSettings(String url, String domain, String userName, String password) {
        this.url = url;
        this.domain = domain;
        this.userName = userName;
        this.password = password;
    }

    public LicenseSettings(String url, String domain, String userName, String password, Boolean useHttpProxyServer, 
                           String httpProxyServer, Integer httpProxyPort, String httpProxyUserName, String httpProxyPassword) {
        this.url = url;
        this.httpProxyServer = httpProxyServer;
        this.httpProxyPort = httpProxyPort;
        this.domain = domain;
        this.userName = userName;
        this.password = password;
        this.useHttpProxy = useHttpProxyServer;
        this.httpProxyUserName = httpProxyUserName;
        this.httpProxyPassword = httpProxyPassword;
    }

    /**
     * True only when url, domain, userName and password are each non-null and non-empty. For
     * example, a blank password "" makes it false even when every proxy field is filled in.
     */
    public boolean minimumSet() {
        return (url != null && url.length() > 0 &&
                domain != null && domain.length() > 0 &&
                userName != null && userName.length() > 0 &&
                password != null && password.length() > 0);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpProxyServer() {
        return httpProxyServer;
    }

    public void setHttpProxyServer(String httpProxyServer) {
        this.httpProxyServer = httpProxyServer;
    }

    public Integer getHttpProxyPort() {
        return httpProxyPort;
    }

    public void setHttpProxyPort(Integer httpProxyPort) {
        this.httpProxyPort = httpProxyPort;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getUseHttpProxyServer() {
        return useHttpProxy;
    }

    public void setUseHttpProxy(Boolean useHttpProxy) {
        this.useHttpProxy = useHttpProxy;
    }

    public void setHttpProxyUserName(String text) {
        this.httpProxyUserName = text;
    }
    
    public void setHttpProxyPassword(String text) {
        this.httpProxyPassword = text;
    }

    public String getHttpProxyUserName() {
        return httpProxyUserName;
    }

    public String getHttpProxyPassword() {
        return httpProxyPassword;
    }

    /**
     * Two objects are equal only when they are exactly this class and all nine fields match, so a
     * subclass instance never equals a base instance.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LicenseSettings that = (LicenseSettings)o;

        if (!domain.equals(that.domain)) {
            return false;
        }
        {
            // This check and the other proxy-related ones count two nulls as equal and a null as
            // different from any value. So two objects built with the four-argument constructor
            // can still be equal.
            if (httpProxyPassword != null ? !httpProxyPassword.equals(that.httpProxyPassword) : that.httpProxyPassword != null) {
                return false;
            }
        }
        {
            if (httpProxyPort != null ? !httpProxyPort.equals(that.httpProxyPort) : that.httpProxyPort != null) {
                return false;
            }
        }
        {
            if (httpProxyServer != null ? !httpProxyServer.equals(that.httpProxyServer) : that.httpProxyServer != null) {
                return false;
            }
        }
        {
            if (httpProxyUserName != null ? !httpProxyUserName.equals(that.httpProxyUserName) : that.httpProxyUserName != null) {
                return false;
            }
        }
        if (!password.equals(that.password)) {
            return false;
        }
        if (!url.equals(that.url)) {
            return false;
        }
        {
            if (useHttpProxy != null ? !useHttpProxy.equals(that.useHttpProxy) : that.useHttpProxy != null) {
                return false;
            }
        }
        if (!userName.equals(that.userName)) {
            return false;
        }

        return true;
    }

    /**
     * Folds each field in with result = 29 * result + fieldHash, and a null optional field adds 0.
     * With every proxy field null, the result is url.hashCode() * 29^8 + domain.hashCode() * 29^5
     * + userName.hashCode() * 29^4 + password.hashCode() * 29^3 in wrapping int arithmetic.
     * Objects equal under equals hash alike because both methods use the same nine fields.
     */
    public int hashCode() {
        int result;
        result = url.hashCode();
        result = 29 * result + (httpProxyServer != null ? httpProxyServer.hashCode() : 0);
        result = 29 * result + (httpProxyPort != null ? httpProxyPort.hashCode() : 0);
        result = 29 * result + domain.hashCode();
        result = 29 * result + userName.hashCode();
        result = 29 * result + password.hashCode();
        result = 29 * result + (useHttpProxy != null ? useHttpProxy.hashCode() : 0);
        result = 29 * result + (httpProxyUserName != null ? httpProxyUserName.hashCode() : 0);
        result = 29 * result + (httpProxyPassword != null ? httpProxyPassword.hashCode() : 0);
        return result;
    }
}
