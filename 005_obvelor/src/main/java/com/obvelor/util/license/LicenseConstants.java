package com.obvelor.util.license;

/**
 * Contains licensing specific constants:
 * <li>protocol for talking to license server
 */
public class LicenseConstants 
{

    // do not instantiate
    private LicenseConstants()
        {
        }

    // version of the params sent back and forth to the licensing server,
    // so that clients and servers do not mix...
    public static final int CURRENT_CLIENT_VERSION = 1;
    
    // commands...
    public static final String LICENSE_SERVER_COMMAND_CHECKOUT = "checkout";
    /**
     * The string values are what goes over the wire under LICENSE_SERVER_PARAM_COMMAND. Renaming a
     * constant is harmless, but changing its text breaks any client or server still sending the
     * old value.
     */
    public static final String LICENSE_SERVER_COMMAND_CHECKIN = "checkin";
    public static final String LICENSE_SERVER_COMMAND_REFRESH = "refresh";
    public static final String LICENSE_SERVER_COMMAND_VALIDCHECK = "validcheck";
    public static final String LICENSE_SERVER_COMMAND_VERIFYCREDENTIALS = "verifycredentials";
    
    // The command parameter for the call:
    public static final String LICENSE_SERVER_PARAM_COMMAND = "cmd";
    
    // the handle identifying a checkout...
    public static final String LICENSE_SERVER_PARAM_CHECKOUTKEY = "checkoutKey";
    
    // a parameter that indicates the domain of the user we're talking about, if any...
    public static final String LICENSE_SERVER_PARAM_DOMAIN = "domain";
    
    // a user name parameter...
    public static final String LICENSE_SERVER_PARAM_USER = "user";
    
    // a password parameter...
    public static final String LICENSE_SERVER_PARAM_PASSWORD = "password";
    
    // the client version (a number that indicates protocol)...
    public static final String LICENSE_SERVER_PARAM_CLIENT_VERSION = "clientVersion";
    
    
    // the actual product version (like "3.1.2")...
    public static final String LICENSE_SERVER_PARAM_PRODUCT_VERSION = "productVersion";
    
    // the app name...
    public static final String LICENSE_SERVER_PARAM_PRODUCT_APP_NAME = "productAppName";
    
}
