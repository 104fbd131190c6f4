/*
 * Loads property sets at startup and merges them into Environment.lisaProps, where the first value
 * set for a key wins. processLocalAndSiteProps applies local.properties, then site properties
 * fetched from a test registry named in the local file, then lisa.properties. Earlier sources
 * therefore take precedence over later ones, and anything already in lisaProps beats all three.
 * loadPropertiesFile finds each file through a system property or the LISA home directory.
 */
package com.obvelor.lisa.test;

import com.obvelor.lisa.coordinator.NamingSupport;
import com.obvelor.lisa.coordinator.TestRegistry;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteProperties {
    protected static Log cat = LogFactory.getLog(SiteProperties.class.getName());
    public static final String LISA_PROPS_FNAME = "lisa.properties";
    public static final String LISA_PROPS_KEY = "lisa.properties";
    public static final String LOCAL_PROPS_KEY = "LISA_LOCAL_PROPERTIES";
    public static final String LOCAL_PROPS_FNAME = "local.properties";
    public static final String SITE_PROPS_KEY = "LISA_SITE_PROPERTIES";
    public static final String SITE_PROPS_FNAME = "site.properties";
    public static final String AUTO_TR_KEY = "lisaAutoConnect";

    /**
     * Local is read first both because it names the registry under lisaAutoConnect and because its
     * entries must win over site and lisa values.
     */
    public static void processLocalAndSiteProps() {
        try {
            Properties local = loadPropertiesFile("LISA_LOCAL_PROPERTIES", "local.properties");
            processPropertiesIntoSystem(local);
            Properties site = processTestRegistry(local);
            processPropertiesIntoSystem(site);
            Properties lisa = loadPropertiesFile("lisa.properties", "lisa.properties");
            processPropertiesIntoSystem(lisa);
            if (site == null) {
                cat.debug("Read local.properties");
            } else {
                cat.debug("Read local and site properties.");
            }
        } catch (Exception ex) {
            // Any failure skips the remaining steps but is only logged, so startup continues with
            // whatever was already merged.
            cat.warn(Strings.get("test.env.badload"), ex);
        }

    }

    public static Properties loadPropertiesFile(String filePropKey, String defFileName) {
        Properties props = new Properties();
        String floc = "";

        try {
            // When set, the system property holds the file location; otherwise the default name is
            // resolved under LISA home.
            floc = System.getProperty(filePropKey);
            if (StrUtil.isEmpty(floc)) {
                floc = Environment.getLisaHomeFile(defFileName);
            }

            InputStream is = StreamHelp.fileOpener(floc);
            try {
                props.load(is);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException ffe) {
            cat.debug("Properties file: " + floc + " was not found.");
        } catch (Throwable ex) {
            cat.debug("Error reading properties file: " + floc + ex.getMessage(), ex);
        }

        return props;
    }

    public static String getAutoTestRegistryName(Properties props) {
        // Uses get rather than getProperty, so defaults of the Properties object are not
        // consulted; returns null when the key is absent.
        return (String)props.get("lisaAutoConnect");
    }

    private static Properties processTestRegistry(Properties props) {
        // When getAppId returns 3, no registry lookup is made and no site properties are used.
        if (Environment.getAppId() == 3) {
            return null;
        } else {
            String autoTR = getAutoTestRegistryName(props);
            if (StrUtil.isEmpty(autoTR)) {
                return null;
            } else {
                try {
                    cat.debug("Access Test Registry: " + autoTR);
                    TestRegistry tr = NamingSupport.lookupTestRegistry(autoTR);
                    Properties site = tr.getSiteProperties();
                    cat.debug("Completed reading properties from: " + autoTR);
                    return site;
                } catch (Throwable tw) {
                    cat.error("Could not auto-connect to " + autoTR + " so site.properties will be limited to local.", tw);
                    return null;
                }
            }
        }
    }

    private static void processPropertiesIntoSystem(Map props) {
        // Null or empty sets are skipped.
        if (props != null && props.size() != 0) {
            Properties systemProps = Environment.lisaProps;
            Iterator li = props.entrySet().iterator();

            while(li.hasNext()) {
                Map.Entry me = (Map.Entry)li.next();
                // Keys and values are cast to String, which holds for sets read by
                // Properties.load.
                String k = (String)me.getKey();
                String v = (String)me.getValue();
                // Only undefined keys are set: if local sets a=1 and site sets a=2, a stays 1.
                if (systemProps.getProperty(k) == null) {
                    systemProps.setProperty(k, v);
                } else if (cat.isInfoEnabled()) {
                    cat.debug("Property " + k + " is already defined so value " + v + " will be ignored");
                }
            }

        }
    }
}
