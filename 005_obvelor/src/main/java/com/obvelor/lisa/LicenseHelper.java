/*
 * Obtains and maintains the application's license: it first tries a license file on disk, then a
 * license cached in persistent preferences that the server still accepts, and finally checks one
 * out from a license server. Server connection settings come from system properties in non-GUI
 * runs; GUI runs use cached preferences, then properties, then an activation dialog. The static
 * fields hold the checked-out license and the settings used to get it, and checkIn,
 * startCheckPulse and refreshLicense all read them. If the server cannot be reached, a cached
 * license is extended for a limited offline period counted from the first failure. The GUI flag
 * set by setIsGui decides throughout whether errors become dialogs or log entries.
 */
package com.obvelor.lisa;

import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.gui.LisaPrefs;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.util.Pulse;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.license.ILicense;
import com.obvelor.util.license.LicenseFactory;
import com.obvelor.util.license.LicenseSettings;
import com.obvelor.util.licensemgr.LicenseActivationPanel;
import com.obvelor.util.licensemgr.LicenseSettingsUpdateEvent;
import com.obvelor.util.licensemgr.LicenseSettingsUpdateListener;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.UserMessage;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Class to aquire a license via the ILSsysten
 * </p>
 */
public class LicenseHelper implements LicenseSettingsUpdateListener {
    private static Log cat = LogFactory.getLog("com.obvelor.lisa.LicenseHelper");

    /**
     * Offline grace period in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which is 72
     * hours and still fits in an int.
     */
    private static int MAX_OFFLINE_TIME = 3 * 24 * 60 * 60 * 1000;

    /**
     * Interval handed to Pulse when the license check is registered in startCheckPulse.
     */
    private static final int CHECK_LICENSE_PULSE_INTERVAL = 3600;

    /**
     * Persistent-pref key whose mere presence is tested by isSpecialEditionTokenPresent.
     */
    private static final String SPECIAL_TOKEN_KEY = "lisa.ils.special.token";

    /**
     * Base key of the cached license XML; licenseCacheName appends the application name to it.
     */
    private static final String LISA_LIC_CACHE = "LicenseHelper.lic";

    /**
     * This group of persistent-pref keys holds the server settings written by cacheLicenseSettings
     * and read by getCachedLicenseSettings.
     */
    private static final String LISA_LIC_SERVER_URL_CACHE = "LicenseHelper.server.url";

    private static final String LISA_LIC_USEHTTPPROXY_SERVER_CACHE = "LicenseHelper.usehttpproxy.server";

    private static final String LISA_LIC_HTTPPROXY_SERVER_CACHE = "LicenseHelper.httpproxy.server";

    private static final String LISA_LIC_HTTPPROXY_PORT_CACHE = "LicenseHelper.httpproxy.port";

    private static final String LISA_LIC_DOMAIN_CACHE = "LicenseHelper.domain";

    private static final String LISA_LIC_USERNAME_CACHE = "LicenseHelper.username";

    private static final String LISA_LIC_PASSWORD_CACHE = "LicenseHelper.password";

    /**
     * Persistent-pref key of the Date of the first failed server contact; checkout and
     * refreshLicense measure the offline grace period from it, and a successful checkout removes
     * it.
     */
    private static final String LISA_LIC_OFFLINE_DATE = "LicenseHelper.offline.date";

    private static final String LISA_LIC_HTTPPROXY_SERVER_USERNAME = "LicenseHelper.httpproxy.username";

    private static final String LISA_LIC_HTTPPROXY_SERVER_PASSWORD = "LicenseHelper.httpproxy.password";

    public static final int LIC_VIOLATION_TO = 30;

    public static final String LISA_LIC_PRODUCT_KEY = "lisa";

    /**
     * Chooses between dialogs and log output everywhere in this class; set through setIsGui.
     */
    private static boolean GUI = false;

    private static boolean legacyMode = false;

    /**
     * Set once a cached license is being used in place of the server, so that checkIn skips the
     * server.
     */
    private static boolean offlineMode = false;

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

    /**
     * License held from the server, or null; checkIn, startCheckPulse and refreshLicense depend on
     * it being set.
     */
    private static ILicense checkedOutLicense = null;

    /**
     * Copy of the settings a license was checked out with, reused by checkIn and refreshLicense in
     * place of a fresh lookup.
     */
    private static LicenseSettings checkedOutLicenseSettings = null;

    /* default url of the ILS system */
    private static final String LAF_DEFAULT_URL = "laf.default.url";

    /**
     * The laf.* names below are system property names read by getLicenseSettingsFromProperties,
     * not preference keys.
     */
    private static final String LAF_SERVER_URL_CACHE = "laf.server.url";

    private static final String LAF_USEHTTPPROXY_SERVER_CACHE = "laf.usehttpproxy.server";

    private static final String LAF_HTTPPROXY_SERVER_CACHE = "laf.httpproxy.server";

    private static final String LAF_HTTPPROXY_PORT_CACHE = "laf.httpproxy.port";

    private static final String LAF_DOMAIN_CACHE = "laf.domain";

    private static final String LAF_USERNAME_CACHE = "laf.username";

    private static final String LAF_PASSWORD_CACHE = "laf.password";

    private static final String LAF_HTTPPROXY_SERVER_USERNAME = "laf.httpproxy.username";

    private static final String LAF_HTTPPROXY_SERVER_PASSWORD = "laf.httpproxy.password";

    /**
     * Per-application cache key: for application name "X" it is "LicenseHelper.lic.X", so
     * applications with different names keep separate cached licenses.
     */
    private static String licenseCacheName = new StringBuffer().append(LISA_LIC_CACHE).append('.').append(
            Environment.getAppName()).toString();

    // Cache Methods

    public static void invalidateLicense() {
        // Clears both the persistent copy and the in-memory state, so that checkIn and
        // startCheckPulse then do nothing.
        LicenseHelper.removeCachedLicense();
        checkedOutLicense = null;
        checkedOutLicenseSettings = null;
    }

    public static void removeCachedLicense() {
        LisaPrefs.removePersistentPref(licenseCacheName);
    }

    public static ILicense getCachedLicense() throws Exception {
        // Returns the license parsed from the cached XML; LicenseFactory decides what an absent
        // entry yields.
        String s = (String) LisaPrefs.getPersistentPref(licenseCacheName);
        return LicenseFactory.getLicenseFromXml(s);
    }

    public static void cacheLicense(ILicense license) throws Exception {
        // Stored as XML text so that getCachedLicense can rebuild it with
        // LicenseFactory.getLicenseFromXml.
        String lic = license.toXml();
        LisaPrefs.setPersistentPref(licenseCacheName, lic);
    }

    /**
     * Used when we load a legacy license at startup time so we can cache it.
     */
    public static final void cacheCurrentLicense() {
        try {
            // Copies the raw text of the license file into the same cache slot that cacheLicense
            // uses; failures are only logged at debug level.
            InputStream is = StreamHelp.fileOpener(Environment.getLisaLicenseFile());
            String lic = StreamHelp.readFileIntoString(is);
            LisaPrefs.setPersistentPref(licenseCacheName, lic);
        } catch (Exception ex) {
            cat.debug("Exception saving License, non-fatal", ex);
        }

    }

    /**
     * <p>
     * Sets if the copy of LicenseHelper being executed is in legacy mode.
     * </p>
     * 
     * <p>
     * Legacy mode is whenever the {@link Environment} framework finds and reads
     * a license residing within the {@link Environment#getLisaLicenseFile()
     * legacy file} successfully. In legacy mode LicenseHelper will not be
     * involved in verifing, checking out or checking in licenses as these are
     * responsibilities of the {@link Environment} framework.
     * </p>
     * 
     * @param isLegacyMode flag to set legacy mode to for a copy of execution
     */
    public static void setLegacyMode(boolean isLegacyMode) {
        legacyMode = isLegacyMode;
    }

    /**
     * analog method {@link #setLegacyMode(boolean)}.
     * 
     * @return true if this copy of execution is in legacy mode.
     */
    public static boolean isLegacyMode() {
        return legacyMode;
    }

    /**
     * Whether a license is stored in the persistent preferences.
     */
    public static final boolean doWeHaveACachedLicense() {
        return LisaPrefs.getPersistentPref(licenseCacheName) != null;
    }

    public static final ILicense restoreCachedLicense() {
        // With nothing cached, the current environment license is returned unchanged.
        String s = (String) LisaPrefs.getPersistentPref(licenseCacheName);
        if (s == null)
            return Environment.getLicense();
        try {
            // Writes the cached text over lisalic.xml in the home directory, then reloads through
            // Environment.getLicense(true); a write failure is logged and the reload still
            // happens.
            writeLisaLicense(s);
        } catch (Exception ex) {
            cat.info(Strings.get("gui.lich.restoreprob") + " " + ex.getMessage(), ex);
        }
        return Environment.getLicense(true);
    }

    private static void writeLisaLicense(String licenseText) throws IOException {
        // Shared by restoreCachedLicense and askForLicenseText as the file that Environment
        // reloads from.
        String fn = Environment.getLisaHomeFile("lisalic.xml");
        StreamHelp.writeFileOfString(fn, licenseText);
    }

    public static ILicense askForLicenseText(Component owner) {
        // Shows a three-line text input; a null result means the user cancelled, and the current
        // license is then returned without writing anything.
        String s = ITKODialog.getMultiTextInput(owner, 3, Strings
                .get("gui.lich.enterlictextblock"), Strings.get("gui.lich.novalidlic"), null);
        if (s == null)
            return Environment.getLicense();
        try {
            writeLisaLicense(s);
        } catch (Exception ex) {
            cat.info(Strings.get("gui.lich.writeprob"));
        }
        return Environment.getLicense(true);
    }

    // Gets and sets of the license servers.
    private static void removeCachedLicenseSettings() {
        // Every settings key is removed, so that fields absent from new settings cannot keep stale
        // values.
        LisaPrefs.removePersistentPref(LISA_LIC_SERVER_URL_CACHE);
        LisaPrefs.removePersistentPref(LISA_LIC_USEHTTPPROXY_SERVER_CACHE);
        LisaPrefs.removePersistentPref(LISA_LIC_HTTPPROXY_SERVER_CACHE);
        LisaPrefs.removePersistentPref(LISA_LIC_HTTPPROXY_PORT_CACHE);
        LisaPrefs.removePersistentPref(LISA_LIC_DOMAIN_CACHE);
        LisaPrefs.removePersistentPref(LISA_LIC_USERNAME_CACHE);
        LisaPrefs.removePersistentPref(LISA_LIC_PASSWORD_CACHE);
        LisaPrefs.removePersistentPref(LISA_LIC_HTTPPROXY_SERVER_USERNAME);
        LisaPrefs.removePersistentPref(LISA_LIC_HTTPPROXY_SERVER_PASSWORD);
    }

    private static void cacheLicenseSettings(LicenseSettings licenseSettings) {
        // Clears first because the proxy fields below are written only when non-null; without
        // this, an old proxy server or port would survive an update that drops it.
        removeCachedLicenseSettings();
        LisaPrefs.setPersistentPref(LISA_LIC_SERVER_URL_CACHE, licenseSettings.getUrl());
        LisaPrefs.setPersistentPref(LISA_LIC_USEHTTPPROXY_SERVER_CACHE, licenseSettings.getUseHttpProxyServer());
        String httpProxyServer = licenseSettings.getHttpProxyServer();
        if (httpProxyServer != null) {
            LisaPrefs.setPersistentPref(LISA_LIC_HTTPPROXY_SERVER_CACHE, httpProxyServer);
        }
        String httpProxyUserName = licenseSettings.getHttpProxyUserName();
        if (httpProxyUserName != null) {
            LisaPrefs.setPersistentPref(LISA_LIC_HTTPPROXY_SERVER_USERNAME, httpProxyUserName);
        }
        String httpProxyPassword = licenseSettings.getHttpProxyPassword();
        if (httpProxyPassword != null) {
            LisaPrefs.setPersistentPref(LISA_LIC_HTTPPROXY_SERVER_PASSWORD, httpProxyPassword);
        }

        Integer httpProxyPort = licenseSettings.getHttpProxyPort();
        if (httpProxyPort != null) {
            LisaPrefs.setPersistentPref(LISA_LIC_HTTPPROXY_PORT_CACHE, httpProxyPort);
        }
        LisaPrefs.setPersistentPref(LISA_LIC_DOMAIN_CACHE, licenseSettings.getDomain());
        LisaPrefs.setPersistentPref(LISA_LIC_USERNAME_CACHE, licenseSettings.getUserName());
        LisaPrefs.setPersistentPref(LISA_LIC_PASSWORD_CACHE, licenseSettings.getPassword());
    }

    private static LicenseSettings getCachedLicenseSettings() {
        String url = (String) LisaPrefs.getPersistentPref(LISA_LIC_SERVER_URL_CACHE);
        // A missing cached URL falls back to the laf.default.url system property.
        if (url == null) {
            url = System.getProperty(LAF_DEFAULT_URL);
        }
        Boolean useHttpProxyServer = (Boolean) LisaPrefs.getPersistentPref(LISA_LIC_USEHTTPPROXY_SERVER_CACHE);
        // A missing proxy flag is treated as false so that the LicenseSettings constructor always
        // receives a value.
        if (useHttpProxyServer == null) {
            useHttpProxyServer = Boolean.FALSE;
        }

        String httpProxyServer = (String) LisaPrefs.getPersistentPref(LISA_LIC_HTTPPROXY_SERVER_CACHE);
        Integer httpProxyPort = (Integer) LisaPrefs.getPersistentPref(LISA_LIC_HTTPPROXY_PORT_CACHE);
        String httpProxyUserName = (String) LisaPrefs.getPersistentPref(LISA_LIC_HTTPPROXY_SERVER_USERNAME);
        String httpProxyPassword = (String) LisaPrefs.getPersistentPref(LISA_LIC_HTTPPROXY_SERVER_PASSWORD);
        String domain = (String) LisaPrefs.getPersistentPref(LISA_LIC_DOMAIN_CACHE);
        String userName = (String) LisaPrefs.getPersistentPref(LISA_LIC_USERNAME_CACHE);
        String password = (String) LisaPrefs.getPersistentPref(LISA_LIC_PASSWORD_CACHE);
        return new LicenseSettings(url, domain, userName, password, useHttpProxyServer, httpProxyServer, httpProxyPort,
                httpProxyUserName, httpProxyPassword);
    }

    private static LicenseSettings getLicenseSettingsFromProperties() {
        // Reads the settings only from JVM system properties, with laf.server.url falling back to
        // laf.default.url.
        String url = System.getProperty(LAF_SERVER_URL_CACHE);
        if (url == null) {
            url = System.getProperty(LAF_DEFAULT_URL);
        }
        Boolean useHttpProxyServer = StrUtil.safeBooleanValue(System.getProperty(LAF_USEHTTPPROXY_SERVER_CACHE), false);
        String httpProxyServer = System.getProperty(LAF_HTTPPROXY_SERVER_CACHE);
        // -1 is the fallback passed to safeIntValue when the port property is absent.
        Integer httpProxyPort = new Integer(StrUtil.safeIntValue(System.getProperty(LAF_HTTPPROXY_PORT_CACHE), -1));
        String httpProxyUserName = System.getProperty(LAF_HTTPPROXY_SERVER_USERNAME);
        String httpProxyPassword = System.getProperty(LAF_HTTPPROXY_SERVER_PASSWORD);
        String domain = System.getProperty(LAF_DOMAIN_CACHE);
        String userName = System.getProperty(LAF_USERNAME_CACHE);
        String password = System.getProperty(LAF_PASSWORD_CACHE);
        return new LicenseSettings(url, domain, userName, password, useHttpProxyServer, httpProxyServer, httpProxyPort,
                httpProxyUserName, httpProxyPassword);
    }

    private static LicenseSettings getLicenseSettingsFromUser(LicenseSettings licenseSettings) {
        // In GUI mode, the activation panel is given a new listener instance; on a true result the
        // cache is reread, since licenseSettingsReceived writes the settings there.
        if (GUI) {
            if (LicenseActivationPanel.doLicenseActivationPanel(null, licenseSettings, new LicenseHelper(),
                    Environment.getAppName(), Environment.getVersionNumber())) {
                // The settings passed in only seed the dialog; the method returns what was cached
                // after the dialog closes.
                licenseSettings = getCachedLicenseSettings();
            } else {
                licenseSettings = null;
            }
        } else {
            cat.error("license server settings are not set. Please add them to either your local.properties or site.properties file and try again.");
            licenseSettings = null;
        }
        return licenseSettings;
    }

    /**
     * Method to get the license server settings.
     * 
     * @param force boolean to ignore the properties (if set)
     * @return the license settings.
     */
    public static LicenseSettings getLicenseSettings(boolean force) {
        // Non-GUI runs never use cached preferences or dialogs, so force has no effect here.
        if (!GUI) {
            return LicenseHelper.getLicenseSettingsFromProperties();
        } else {
            // GUI lookup order: cached prefs, then system properties (cached if usable), then the
            // activation dialog.
            LicenseSettings licenseSettings = LicenseHelper.getCachedLicenseSettings();
            if (force) {
                // force skips the minimumSet checks and always opens the dialog, seeded with the
                // cached settings.
                licenseSettings = LicenseHelper.getLicenseSettingsFromUser(licenseSettings);
            } else {
                if (licenseSettings.minimumSet()) {
                    return licenseSettings;
                } else {
                    licenseSettings = LicenseHelper.getLicenseSettingsFromProperties();
                    // Usable settings from properties are copied into the prefs so that later GUI
                    // lookups find them in the cache.
                    if (licenseSettings.minimumSet()) {
                        cacheLicenseSettings(licenseSettings);
                    } else {
                        // Neither source was complete, so the user is asked; the result is null if
                        // the dialog is declined.
                        licenseSettings = LicenseHelper.getLicenseSettingsFromUser(licenseSettings);
                    }
                }
            }
            return licenseSettings;
        }
    }

    /**
     * Loops until a license is returned or the user gives up; null means no license could be
     * obtained, while some failures during offline fallback propagate as exceptions.
     */
    public static ILicense checkout(String versionNumber) throws Exception {
        boolean force = false;
        boolean keepAsking = true;
        // Each GUI retry that the user accepts sets force, so the next getLicenseSettings call
        // opens the activation dialog.
        while (keepAsking) {
            LicenseSettings licenseSettings = getLicenseSettings(force);
            if (licenseSettings == null || !licenseSettings.minimumSet()) {
                return null;
            } else {
                try {
                    ILicense license = LicenseFactory.getLicense(licenseSettings, versionNumber, Environment
                            .getAppName());
                    // Saves a copy of the settings so that later check-in and refresh use the same
                    // server and credentials.
                    checkedOutLicenseSettings = new LicenseSettings(licenseSettings);
                    // A successful server contact ends any offline period, so the next outage
                    // starts a fresh grace period.
                    LisaPrefs.removePersistentPref(LISA_LIC_OFFLINE_DATE);
                    checkedOutLicense = license;
                    return license;
                } catch (IOException e) {
                    cat.error("Error attempting to access licensing system", e);
                    // IOException is read as the server being unreachable; a cached license then
                    // lets the application run offline for a limited time.
                    if (doWeHaveACachedLicense()) {
                        ILicense license = getCachedLicense();
                        // Only the first failure records the date, so repeated failures do not
                        // push the deadline back.
                        Date offlineDate = (Date) LisaPrefs.getPersistentPref(LISA_LIC_OFFLINE_DATE);
                        if (offlineDate == null) {
                            offlineDate = new Date();
                            LisaPrefs.setPersistentPref(LISA_LIC_OFFLINE_DATE, offlineDate);
                        }
                        // Example: first failure at time T gives a deadline of T + 259,200,000 ms;
                        // a failure 80 hours after T is past it and ends offline use.
                        Date offlineExpireDate = new Date(offlineDate.getTime() + MAX_OFFLINE_TIME);

                        // Once the grace period is over, the cached license is discarded, so a
                        // later call cannot fall back to it.
                        if ((new Date()).after(offlineExpireDate)) {
                            removeCachedLicense();
                            showMessage("You have been running in offline mode (unable to connect to a licensing server) since " + DATE_FORMAT.format(offlineDate)
                                    + " You must connect to a valid licensing server in order to renew your license.",
                                    null);
                            return null;
                        } else {
                            // The cached license is limited to the offline deadline, and a copy
                            // made by LicenseFactory is returned.
                            license.setValidUntilDate(offlineExpireDate);
                            offlineMode = true;
                            return (LicenseFactory.copyLicense(license));
                        }
                    } else {
                        cat.error("Error checking out license.  Please correct your settings and try again.", e);
                        // No cache exists to fall back on; the call is a no-op safety step before
                        // asking the user to fix the settings.
                        removeCachedLicense();
                        if (GUI) {
                            // A yes answer retries with the settings dialog; a no answer leaves
                            // the loop and returns null.
                            if (LisaGuiPanel.askYesNo(LicenseHelper.getOwnerComponent(),
                                    "Error checking out the license", "There was a problem checking out your license.  "
                                            + e.getMessage() + "  Would you like to adjust your license settings?")) {
                                force = true;
                            } else {
                                keepAsking = false;
                            }
                        } else {
                            cat.error("Error checking out license.  Please correct your license settings in local.properties or site.properties and try again.",
                                    e);
                            return null;
                        }
                    }
                } catch (Exception e) {
                    // Any other failure, such as rejected credentials, drops the cached license
                    // and offers the same retry as the unreachable-server case, but without
                    // offline fallback.
                    cat.error("Error checking out license.  Please correct your settings and try again.", e);
                    removeCachedLicense();
                    if (GUI) {
                        if (LisaGuiPanel.askYesNo(LicenseHelper.getOwnerComponent(),
                                "Error checking out the license", "There was a problem checking out your license.  "
                                        + e.getMessage() + "  Would you like to adjust your license settings?")) {
                            force = true;
                        } else {
                            keepAsking = false;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        // Reached only after a GUI user declines to change the settings.
        return null;
    }

    public static void checkIn() {
        // Nothing to return to the server for a license from the legacy file, an offline license,
        // or when nothing is checked out.
        if (offlineMode || legacyMode || LicenseHelper.checkedOutLicense == null) {
            return;
        }
        boolean force = false;
        boolean keepProcessing = true;
        while (keepProcessing) {
            try {
                LicenseSettings licenseSettings;
                // Looks the settings up again only when none were saved at checkout; otherwise
                // every retry reuses the saved settings, so force has an effect only in the first
                // case.
                if (checkedOutLicenseSettings == null) {
                    licenseSettings = LicenseHelper.getLicenseSettings(force);
                } else {
                    licenseSettings = checkedOutLicenseSettings;
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("LicenseHelper is about to call checkin");
                }
                LicenseFactory.checkinLicense(licenseSettings, LicenseHelper.checkedOutLicense, Environment.getAppName(),
                        Environment.getVersionNumber());
                // Clears both the helper's and Environment's license so that no later code treats
                // the returned license as held.
                LicenseHelper.checkedOutLicense = null;
                Environment.nullLicense();
                keepProcessing = false;
            } catch (Exception e) {
                // In GUI mode the user can retry with the settings dialog; non-GUI runs give up
                // after one failed attempt.
                cat.error("Error checking in license.  Please correct your settings and try again.", e);
                if (GUI) {
                    if (LisaGuiPanel.askYesNo(LicenseHelper.getOwnerComponent(),
                            "Error checking in the license", "There was a problem checking in your license."
                                    + e.getMessage() + "  Would you like to adjust your license settings?")) {
                        force = true;
                    } else {
                        keepProcessing = false;
                    }
                } else {
                    keepProcessing = false;
                }
            }
        }
    }

    public static String getStackTrace(Throwable tw) {
        // With no throwable, a localized message from StrUtil is returned in place of a trace.
        if (tw == null) {
            return StrUtil.get("um.noex.msg");
        }
        // Prints the trace into an in-memory writer and flushes it so that the returned string is
        // complete.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tw.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Should be called before any license lookup, since getLicenseSettings and every error path
     * branch on this flag.
     */
    public static void setIsGui(boolean b) {
        GUI = b;
    }

    /**
     * Shows an error dialog with the given exception in GUI mode, otherwise logs the message at
     * error level.
     */
    private static void showMessage(String message, Exception e) {
        String title = Strings.get("gui.ils.fail.title");
        if (GUI) {
            new UserMessage(LicenseHelper.getOwnerComponent(), UserMessage.ERROR_MSG, title, message, e).show();
        } else {
            LicenseHelper.cat.error(message);
        }
    }

    /**
     * Only a GUI user can agree; non-GUI runs always get false.
     */
    public static boolean shouldHiJackCheckout() {
        if (GUI) {
            String title = Strings.get("gui.ils.fail.title");
            return LisaGuiPanel.askYesNo(LicenseHelper.getOwnerComponent(), title, Strings.get("gui.ils.ask.hijack"));
        }
        return false;
    }

    /**
     * Dialogs need a visible parent, so when the main frame is missing or hidden, a new 10x10
     * JFrame centered on screen is used.
     */
    private static Frame getOwnerComponent() {
        Frame frame = LisaFrame.getMe();
        if (frame == null || !frame.isShowing()) {
            frame = new JFrame();
            frame.setSize(10, 10);
            SwingMisc.centerWindow(frame);
        }
        return frame;
    }

    /**
     * Passing false stores the token and passing true removes it.
     */
    public static void setSpecialEditionToken(boolean remove) {
        if (!remove) {
            LisaPrefs.setPersistentPref(SPECIAL_TOKEN_KEY, "xxj0k001");
        } else {
            LisaPrefs.removePersistentPref(SPECIAL_TOKEN_KEY);
        }
    }

    /**
     * Checks only that the key exists; the stored value is not compared.
     */
    public static boolean isSpecialEditionTokenPresent() {
        if (LisaPrefs.getPersistentPref(SPECIAL_TOKEN_KEY) != null)
            return true;
        return false;
    }

    /**
     * Tries three sources in order: the license file, the cached license confirmed by the server,
     * and a server checkout; a valid result is cached before it is returned.
     */
    public static ILicense getValidLicense() throws Exception {
        Date date = new Date();
        String versionNumber = Environment.getVersionNumber();
        ILicense license;

        // first try and get the legacy license, if one is laying around
        try {
            // Any failure reading the file is treated as having no file license.
            license = LicenseFactory.getLicense(Environment.getLisaLicenseFile());
        } catch (Exception e) {
            license = null;
        }

        // if we got a legacy license and it's valid, use it; otherwise we're
        // not in legacy mode
        if (license != null) {
            // A valid license from the file switches on legacy mode and is returned without
            // setting checkedOutLicense, so checkIn and startCheckPulse stay inactive.
            if (license.isLicenseValid(date, versionNumber)) {
                setLegacyMode(true);
                return license;
            } else {
                license = null;
            }
        }

        if (cat.isDebugEnabled()) {
            cat.debug("looking for cached license");
        }

        // If there is no valid legacy license, check for a cached license and
        // whether the server still accepts it

        if (doWeHaveACachedLicense()) {
            // The cached copy is used only if it passes the local date and version check and the
            // server also still accepts it.
            license = getCachedLicense();
            if (license != null && license.isLicenseValid(date, versionNumber)) {
                if (cat.isDebugEnabled())
                    cat.debug("found cached license");
                try {
                    // getLicenseSettings(false) may open the activation dialog in GUI mode when no
                    // usable settings exist.
                    if (LicenseFactory.isLicenseStillValid(getLicenseSettings(false), license, Environment
                            .getAppName(), versionNumber)) {
                        if (cat.isDebugEnabled())
                            cat.debug("cached license is valid on the server");
                        checkedOutLicense = license;
                        // Recording the license and settings makes a cached license behave like a
                        // fresh checkout for checkIn and refresh.
                        checkedOutLicenseSettings = getLicenseSettings(false);
                    } else {
                        if (cat.isDebugEnabled())
                            cat.debug("cached license is not valid on the server");
                        license = null;
                        removeCachedLicense();
                    }
                } catch (Exception e) {
                    // A failed server check is not fatal here; with license set to null, the code
                    // below checks out a new one.
                    cat.error("could not check if license is valid on server", e);
                    license = null;
                }
            }
        }

        // Finally, check out from the ILS
        boolean keepTrying = true;
        // Runs once unless a GUI user chooses to adjust the settings after an invalid license,
        // which sets keepTrying again.
        while (keepTrying) {
            keepTrying = false;
            // A license still valid from the steps above skips checkout.
            if (license == null || !license.isLicenseValid(date, versionNumber)) {
                if (cat.isDebugEnabled()) cat.debug("About to checkout a license");
                license = checkout(versionNumber);
            }
            // A null license from checkout means checkout already gave up, so the loop ends and
            // null is returned.
            if (license != null && license.isLicenseValid(date, versionNumber)) {
                cacheLicense(license);
                return license;
            } else if (license != null) {
                // checkout succeeded but license not valid for one of 4
                // reasons:
                LicenseHelper.checkIn();
                String message = "no good reason";
                // Maps the cause code to a message: -1, -2 and -3 have specific texts, 0 is
                // treated as unexpected, and any other code keeps "no good reason".
                int cause = license.getNotValidCause(date, versionNumber);
                switch (cause) {
                    case -1:
                        message = "license tampered with";
                        break;
                    case -2:
                        message = "past license valid date";
                        break;
                    case -3:
                        message = Strings.get("lisa.lic.nolicforversion", new Object[] { versionNumber,
                                license.getVersions() });
                        break;
                    case 0: // license is good, should
                        // never come here
                        message = "license valid!!! something wrong here";
                        break;
                }
                // The invalid license was already returned to the server by the checkIn call
                // above, so it is dropped before any retry.
                license = null;
                cat.error(message);
                if (GUI) {
                    String title = Strings.get("lisa.gui.nolicforversiontitle");
                    // Accepting opens the settings dialog, and the next pass checks out again
                    // because license is now null.
                    if (LisaGuiPanel.askYesNo(getOwnerComponent(), title, message + " "
                            + Strings.get("lisa.gui.prompttoadjustsettings"))) {
                        keepTrying = true;
                        getLicenseSettings(true);
                    } else {
                        keepTrying = false; // user does not want to try again
                    }
                }
            }
        }
        // if user don't know how to make things right or want to exit - fine.
        return license;
    }

    /**
     * Settings are cached before the check, so an update received while a license is held is
     * stored, and the user is only told about it.
     */
    public void licenseSettingsReceived(LicenseSettingsUpdateEvent licenseSettingsEvent) {
        cacheLicenseSettings(licenseSettingsEvent.getLicenseSettings());
        if (checkedOutLicense != null) {
            String title = Strings.get("gui.laf.delayed.settingsupdate.title");
            String message = Strings.get("gui.laf.delayed.settingsupdate.message");
            if (GUI) {
                new UserMessage(LicenseHelper.getOwnerComponent(), UserMessage.INFO_MSG, title, message, null).show();
            } else {
                LicenseHelper.cat.error(message);
            }
        }
    }

    /**
     * Does nothing for file-based licenses or when nothing is checked out; otherwise registers a
     * CheckLicensePulse, on the Swing variant of Pulse in GUI mode.
     */
    public static void startCheckPulse() {
        if (legacyMode || checkedOutLicense == null) {
            return;
        }
        CheckLicensePulse checkLicensePulse = new CheckLicensePulse();
        if (GUI) {
            Pulse.addSwingObject(checkLicensePulse, CHECK_LICENSE_PULSE_INTERVAL);
        } else {
            Pulse.addObject(checkLicensePulse, CHECK_LICENSE_PULSE_INTERVAL);
        }
    }

    /**
     * Asks the server to renew checkedOutLicense; a valid reply replaces it in the helper,
     * Environment and the cache, while a null or invalid reply is thrown and handled below as an
     * invalid license.
     */
    public static void refreshLicense() {
        try {
            if (cat.isDebugEnabled()) {
                cat.debug("About to refresh the license... " + checkedOutLicense.getId());
            }
            LicenseSettings licenseSettings;
            // Uses the settings saved at checkout when available, as checkIn does.
            if (checkedOutLicenseSettings == null) {
                licenseSettings = getLicenseSettings(false);
            } else {
                licenseSettings = checkedOutLicenseSettings;
            }
            ILicense license = LicenseFactory.refreshLicense(licenseSettings, checkedOutLicense, Environment
                    .getAppName(), Environment.getVersionNumber());
            if (license != null && license.isLicenseValid(new Date(), Environment.getVersionNumber())) {
                cat.debug("License refresh successfull");
                checkedOutLicense = license;
                Environment.setLicense(license);
                cacheLicense(license);
            } else {
                cat.debug("License refresh failed! license = " + license);
                // Thrown to reach the general catch below, which invalidates the license and
                // exits.
                throw new Exception("License returned from server is null or not valid " + license);
            }
        } catch (IOException e) {
            // Unreachable server: same offline rules as checkout, except that the process exits
            // when the grace period is over.
            cat.error("Error attempting to access licensing system", e);
            if (doWeHaveACachedLicense()) {
                try {
                    ILicense license = getCachedLicense();
                    // The date of the first failure is kept across calls, so the deadline stays
                    // fixed through repeated failed refreshes.
                    Date offlineDate = (Date) LisaPrefs.getPersistentPref(LISA_LIC_OFFLINE_DATE);
                    if (offlineDate == null) {
                        offlineDate = new Date();
                        LisaPrefs.setPersistentPref(LISA_LIC_OFFLINE_DATE, offlineDate);
                    }
                    Date offlineExpireDate = new Date(offlineDate.getTime() + MAX_OFFLINE_TIME);

                    if ((new Date()).after(offlineExpireDate)) {
                        removeCachedLicense();
                        showMessage("You have been running in offline mode (unable to connect to a licensing server) since " + DATE_FORMAT.format(offlineDate)
                                + " You must connect to a valid licensing server in order to renew your license.",
                                null);
                        // Ends the process after the message, since there is no caller to hand a
                        // null license to.
                        System.exit(1);
                    } else {
                        // Installs the offline copy everywhere, with its validity cut to the
                        // deadline, and marks offline mode so that checkIn skips the server.
                        license.setValidUntilDate(offlineExpireDate);
                        offlineMode = true;
                        checkedOutLicense = license;
                        Environment.setLicense(license);
                        cacheLicense(license);
                    }
                } catch (Exception e1) {
                    // Failure while setting up offline use is only logged; the process continues
                    // with the previous license.
                    cat.error("Could not run in offline mode. " + e1.getMessage());
                }
            } else {
                // Without a cached license there is nothing to fall back on, so all license state
                // is cleared and the process exits.
                cat.error("checked out license is not valid on the server; " + e.getMessage());
                invalidateLicense();
                if (GUI) {
                    showMessage("Your license is no longer valid on the license server.  LISA will now exit.  When you restart LISA you will be able to change your license settings.",
                            e);
                }
                System.exit(1);
            }
        } catch (Exception e) {
            // Any other failure, including the invalid reply thrown above, clears the license
            // state and ends the process, after a message only in GUI mode.
            cat.error("checked out license is not valid on the server; " + e.getMessage());
            invalidateLicense();
            if (GUI) {
                showMessage("Your license is no longer valid on the license server.  LISA will now exit.  When you restart LISA you will be able to change your license settings.",
                        e);
            }
            System.exit(1);
        }
    }

}
