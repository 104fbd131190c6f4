/*
 * Stand-in for the test registry of the distributed test engine (the server that hands out site
 * settings and knows the simulators). This one serves the site.properties file of this machine's
 * home folder, or the file the LISA_SITE_PROPERTIES property names.
 */
package com.obvelor.lisa.coordinator;

import com.obvelor.lisa.test.SiteProperties;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Serves the site properties.
 */
public class TestRegistry {

    public Properties getSiteProperties() throws RemoteException {
        return SiteProperties.loadPropertiesFile(SiteProperties.SITE_PROPS_KEY, SiteProperties.SITE_PROPS_FNAME);
    }
}
