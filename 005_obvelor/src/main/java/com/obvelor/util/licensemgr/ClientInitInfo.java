/*
 * A plain mutable holder: each setter stores its value as given and the matching getter returns
 * it. There are no checks, and every field starts null except the proxy port.
 */
package com.obvelor.util.licensemgr;

/**
 * What a client needs to reach the license service: user, password, domain, service name, server
 * URL and an optional HTTP proxy. A proxy port of -1 means none.
 */
public class ClientInitInfo {

    private String user;
    private String passwd;
    private String domain;
    private String serviceName;
    private String serverUrl;
    /**
     * Null until set. The host and the port are set separately, so a host can be present while the
     * port is still -1.
     */
    private String proxyHost;
    /**
     * Starts at -1, so an object whose port was never set reads as having none. setProxyPort
     * stores any int unchecked, including 0, negative values or values over 65535.
     */
    private int proxyPort = -1;
    private String proxyUser;
    /**
     * Null until set, and returned exactly as given to setProxyPassword.
     */
    private String proxyPassword;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
}
