package com.obvelor.lisa.test;

import com.obvelor.lisa.LicenseHelper;
import com.obvelor.lisa.coordinator.NamingSupport;
import com.obvelor.lisa.coordinator.TestRegistry;
import com.obvelor.lisa.gui.LisaPrefs;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.Dependencies;
import com.obvelor.util.HotDeployAutoReloadClassLoader;
import com.obvelor.util.ITKOLoggingOutputStream;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.Utilities;
import com.obvelor.util.license.ILicense;
import com.obvelor.util.license.License;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

/**
 * Environment is used all over the Test Executor process to get configuration
 * information about how LISA is set up.
 * @see com.obvelor.lisa.test.SiteProperties
 */
public class Environment {
    protected static Log cat;

    public static final String LISA_LOG4J_FNAME = "logging.properties";
    public static final String HOT_DEPLOY_KEY = "lisa.hotDeploy";
    public static final String LISA_LIC = "lisalic.xml";
    public static final String LISA_LIC_BASE = "lisalic";
    public static final String BUILD_INFO = "com.obvelor.lisa.buildinfo.txt";
    public static final String BUILD_NUMBER_KEY = "build.number";
    public static final String VERSION_NUMBER_KEY = "version.number";

    public static final String LISA_HOME;
    public static final Properties lisaProps = System.getProperties();
    public static final String PRODUCT_NAME;
    private static boolean init = false;
    private static ILicense license;
    private static TestRegistry testRegistry;

    // the appName and appId let people find out what process they are
    // running inside of without having to do anything.
    // For example, if your internal part of Coordinator might be run
    // in either a Coordinator, or TestExec, you could appName and appId
    // to find out if you need to do sometihng special or not.  You might
    // want to do more than just check appName, because that's localized
    // and can be changed by site admins.  What if you need to check to
    // ensure that you're in one of Coordinator, or Registry, etc?
    // You need a safe way to ensure that you're in one of the known processes.
    // This is that way.
    /**
    * identifies the application as the TestManager
    */
    public static final int APP_TESTMANAGER  = 0;
    /**
     * identifies the application as the Simulator
     */
    public static final int APP_SIMULATOR    = 1;
    /**
     * identifies the application as the Coordinator
     */
    public static final int APP_COORDINATOR  = 2;
    /**
     * identifies the application as the Registry
     */
    public static final int APP_REGISTRY     = 3;
    /** 
     * identifies the application as the JUnit connector
     */
    public static final int APP_JUNIT        = 4;
    /**
     * identifies the application as the TestRunner
     */
    public static final int APP_TESTRUNNER   = 5;
    /**
     * identifies the application as something other than a LISA component
     */
    public static final int APP_OTHER        = 6;
    private static String appName     = "";
    private static int appId      = APP_OTHER;


    private static final String COMMUNITY_EDITION_NAME; 
    private static final String PERSONAL_EDITION_NAME; 
    private static final String WORKSTATION_EDITION_NAME; 
    private static final String SERVER_EDITION_NAME; 
    private static final String CORPORATE_EDITION_NAME; 
    private static final String ITKO_EDITION_NAME;

    /**
     * no recognized edition
     */
    public static final int INVALID_EDITION    = -1;
    /**
     * community edition
     */
    public static final int COMMUNITY_EDITION   = 0;
    /**
     * personal edition
     */
    public static final int PERSONAL_EDITION    = 1;
    /**
     * workstation edition
     */
    public static final int WORKSTATION_EDITION = 2;
    /**
     * server edition
     */
    public static final int SERVER_EDITION      = 3;
    /**
     * corporate edition
     */
    public static final int CORPORATE_EDITION   = 4;
    /**
     * internal ITKO edition
     */
    public static final int ITKO_EDITION        = 5;
    private static int edition      = INVALID_EDITION;

    /** 
     * no errors occurred
     */
    public static final int EXIT_STATUS_OK              = 0;
    /**
     * bad parameter on command line
     */
    public static final int EXIT_STATUS_BADPARAM        = 1;
    /**
     * a Java name binding failed in an interesting way
     */
    public static final int EXIT_STATUS_NAMEBINDFAILED  = 2;
    /**
     * the software license does not work for you
     */
    public static final int EXIT_STATUS_LICBAD          = 3;

    // am I going to try to use the auto reload class loader?
    private static boolean useAutoReloadCL = false;
    // which class loader will we use?  if we're not auto-redeploying, then it will
    // always be the same class loader over and over unless someone asks to change
    // it.  If it is auto redeploying, it will change soon every so often.
    private static ClassLoader ccl = null;

    // system property that can point to a license file outside LISA_HOME
    private static final String LICENSE_PROP   = "lisa.license";
    private static final String HOT_DEPLOY_PATH  = "lisa.hotDeploy";

    public static final String TEST_TYPE_WEB   = "webTesting";
    public static final String TEST_TYPE_WS    = "wsTesting";
    public static final String TEST_TYPE_J2EE    = "j2eeTesting";
    public static final String TEST_TYPE_SWING    = "swingTesting";

    public static final String EVAL_LIC_KEY = "eval";

    private static final String ERROR_INIT_LOGGING   = "Could not configure logging.  This is usually a conflict with your pre-LISA CLASSPATH.  Default logging enabled.";

    // ------------------------------------------------------
    // setNormalMessages, setDebugMessages
    // ------------------------------------------------------

    private static PrintStream deberr = null;
    private static PrintStream debout = null;
    private static PrintStream syserr = null;
    private static PrintStream sysout = null;

    private static HotDeployAutoReloadClassLoader ahot;


    // need a quick cat to get started
    static {
        // This temporary category runs at INFO until setupLogging below loads the real
        // configuration from disk.
        Category cTemp = Category.getInstance("com.obvelor.lisa.test.Environment");
        cTemp.setLevel(Level.INFO);
        // LISA_HOME has to be resolved before setupLogging, because the logging properties file is
        // read from LISA_HOME.
        LISA_HOME  = figureLisaHome();

        // we're finally ready to init logging...
        setupLogging();

        // i think this is ok...
        // we have to do it.. can't let people change it in case
        // of site property files...
        new Strings();
        // Strings is constructed before the first Strings.get, and the edition names below are
        // read from it once at class load and held in finals.
        PRODUCT_NAME  = Strings.get("test.env.prodname");

        COMMUNITY_EDITION_NAME = Strings.get("test.env.community");
        PERSONAL_EDITION_NAME = Strings.get("test.env.personal");
        WORKSTATION_EDITION_NAME = Strings.get("test.env.workstation");
        SERVER_EDITION_NAME = Strings.get("test.env.server");
        CORPORATE_EDITION_NAME = Strings.get("test.env.corporate");
        ITKO_EDITION_NAME = "ITKO Internal";

        new LisaPrefs();

        // try to add SSL handlers automatically instead of letting users do it...
        // nice safety measure.
        try {
            // Probes for the provider class; the handler property is set only if that class loads,
            // and any Throwable leaves the JVM defaults in place.
            Class.forName("com.sun.net.ssl.internal.ssl.Provider");
            System.setProperty("java.protocol.handler.pkgs",
                    "com.sun.net.ssl.internal.www.protocol");
        } catch(Throwable tw) {
          // ignored
        }
        // Uses the same lisa.permissions file that tryPath checks to decide whether LISA_HOME is
        // valid.
        System.setProperty("java.security.policy", getLisaHomeFile("lisa.permissions"));
        System.setProperty("sun.awt.exception.handler", "com.obvelor.lisa.gui.GuiAWTExceptionHandler");
    }

    private static String figureLisaHome() {
      String home = System.getProperty("LISA_HOME");
      if (StrUtil.isEmpty(home)) {
        // Falls back to the working directory and cuts it at the last "bin" folder, so "/opt/lisa/bin"
        // becomes "/opt/lisa/".
        System.out.println("LISA_HOME not specified, so we will assume it based on current directory.");
        home = System.getProperty("user.dir");
        if (home.matches(".*[/\\\\]bin([/\\\\].*)?")) {
          home = home.replaceFirst("^(.*[/\\\\])bin([/\\\\].*)?$", "$1");
        }
      }

      try {
        File hf = new File(home);
        // If canonicalization fails, the path is kept as given, with only the stack trace printed.
        home = hf.getCanonicalPath();
      } catch(IOException ioe) {
        ioe.printStackTrace();
      }

      // getLisaHomeFile joins names directly onto LISA_HOME, so the trailing separator must be
      // present.
      if (!(home.endsWith("/") || home.endsWith("\\"))) {
        home = new StringBuffer().append(home).append(File.separator).toString();
      }

      // An invalid home is only reported; startup goes on with it.
      if (!tryPath(home)) {
        System.out.println("LISA_HOME is not valid: " + home);
      }
      System.out.println("LISA_HOME set to " + home);
      // The resolved path is written back to the LISA_HOME system property so later readers see
      // the same value.
      System.setProperty("LISA_HOME", home);
      return home;
    }

    // Return true if directory is correct
    static boolean tryPath(String path) {
        try {
            String fpath;

            // The directory counts as a LISA home only if lisa.permissions exists in it; any
            // exception counts as not found.
            fpath = path + "/lisa.permissions";
            File file = new File(fpath);
            boolean exists = file.exists();
            file = null;
            return exists;
        } catch(Exception ex) {
        
      }
      return false;
    }

    /**
    * creates a new Environment for the specified application
    * @param applicationName the application of interest
    */
    public Environment(String applicationName) {
        this(applicationName, APP_OTHER);
    }

    /**
     * creates a new Environment for the specified application
     * @param applicationName the application of interest
     * @param applicationId the id of application of interest
     */
    public Environment(String applicationName, int applicationId) {
        // Once init is set, further constructions leave appName, appId and the site properties as
        // they are.
        if(init) return;

        appName = applicationName;
        appId   = applicationId;

        // load their site properties
        SiteProperties.processLocalAndSiteProps();
        // Runs after the site properties are processed; readBuildInfo loads into the system
        // properties that getVersionNumber and getBuildNumber read.
        readBuildInfo();

        cat.info(Strings.get("test.env.init", new Object[] {LISA_HOME}));

        // Calculate if running supported Java Version or not.
        confirmJavaSupportedVersion();
    }


    public static void invalidateLicense() {
        // Deletes the license file only when it exists and is writable, then clears the
        // LicenseHelper cache; the license field here is left as it is.
        File file = new File(getLisaLicenseFile());

        if(file.exists() && file.canWrite()) {
            file.delete();
        }

        LicenseHelper.removeCachedLicense();

    }

    public static boolean isLicenseValid() {
        boolean v = false;

        // Validity is checked against today's date and the version.number system property.
        v = getLicense().isLicenseValid(new Date(), getVersionNumber());
        if(!v) cat.fatal(Strings.get("test.env.badlic"));

        return v;
    }
    /**
     * displays the product banner.  This includes the product name, version number,
     * build number, copyright, and any friendly advice.  An "app line" envoy is
     * printed unless one is not provided.
     * @param appLine the application name to print
     */
    public static void banner(String appLine) {
        banner(new PrintWriter(System.out), appLine);
    }
    /**
     * displays the product banner.  This includes the product name, version number,
     * build number, copyright, and any friendly advice.  An "app line" envoy is
     * printed unless one is not provided.
     * @param out the output writer of where to send the output
     * @param appLine the application name to print
     */
    public static void banner(PrintWriter out, String appLine) {
        out.println(Strings.get("test.env.banner"));
        out.print(
                Strings.get("test.env.banner2a") + " " + 
                getEditionName() + " " + Strings.get("test.env.banner2c") + " ");
        out.print(" " + Strings.get("test.env.banner2d") + " ");
        out.println(getVersionString());
        out.println(" " + Strings.get("test.env.banner3"));
        out.println(Strings.get("test.env.banner4"));
        if(appLine != null) out.println(appLine);
        out.flush();
    }

    /**
     * fetches the proper name given to the application that is running
     * @return the application name
     */
    public static String getAppName() { return appName; }
    /** 
     * fetches the proper id of the application that is running
     * @return the application id
     */
    public static int getAppId() { return appId; }


    /** fetches the current license */   
    public static ILicense getLicense() {
        return getLicense(false);
    }

    public static ILicense getLicense(boolean forced) {
        // forced rereads the license even when one is cached.
        if (license == null  || forced ) {
            readLicense();
        }
        return license;
    }

    /** fetches the current edition */   
    public static int getEdition() {
        // Called for its side effect: readLicense runs setEdition, so edition is current before it
        // is returned.
        getLicense(false); /*edition is initialized in getlicense*/

        return edition;
    }

    /**
     * tells you if the current edition has the potential to enable server-side
     * Enterprise-level features.
     * @return true if the feature is enabled, or can be enabled
     */
    public static boolean enableServerFeatures() {
        // Reads the stored edition without loading the license; it stays INVALID_EDITION until
        // setEdition has run.
        return edition == SERVER_EDITION || edition == CORPORATE_EDITION ||
        edition == ITKO_EDITION;
    }

    public static boolean isEvalLicense() {
        // A license without an eval term counts as not an evaluation license.
        return TestExec.convertStateBoolean(getLicense(false).getCustomLicenseTerm(EVAL_LIC_KEY), false);
    }

    public static String getLisaHomeFile(String fname) {
        String loc = LISA_HOME;

        // One leading slash or backslash is dropped, so "/logging.properties" and
        // "logging.properties" both resolve to LISA_HOME + "logging.properties".
        if (!(fname.startsWith("/") || fname.startsWith("\\"))) {
            loc = new StringBuffer().append(loc).append(fname).toString();
        } else {
            loc = new StringBuffer().append(loc).append(fname.substring(1)).toString();
        }
        return loc;
    }

    public static void setNormalMessages() {
        // deberr is null when setupLogging failed; the System streams are then left as they are.
        if(deberr == null) return;
        System.setErr(syserr);
        System.setOut(sysout);
    }

    public static void setDebugMessages() {
        if(deberr == null) return;

        System.setErr(deberr);
        System.setOut(debout);
    }

    // ------------------------------------------------------
    // privates...
    // ------------------------------------------------------

    private static void setupLogging() {

        try {
            // see if we can load logging prop...
            // we don't want logging hidden in jars.. only available on disk.
            // this way it's HIGHLY configurable...
            //
            InputStream is = new FileInputStream(getLisaHomeFile(LISA_LOG4J_FNAME));
            Properties props = new Properties();
            try {
                props.load(is);
            } finally {
                is.close();
            }
            PropertyConfigurator.configure(props);

            cat = LogFactory.getLog("com.obvelor.lisa.test.Environment");
            Category c = Category.getRoot();

            // let's get some checkpoints before we reassign System.
            // and in fact, let's wait until the last possible point to reassign
            syserr = System.err;
            sysout = System.out;

            deberr = new PrintStream(new ITKOLoggingOutputStream(cat, Level.ERROR, System.err), true);
            debout = new PrintStream(new ITKOLoggingOutputStream(cat, Level.INFO, System.out), true);

            // The streams are redirected into the log only when the root category has debug
            // enabled.
            if(c.isDebugEnabled()) setDebugMessages();

        } catch(Exception ex) {
            if(cat != null)
                cat.error(ERROR_INIT_LOGGING);
            else System.err.println(ERROR_INIT_LOGGING);
            cat = LogFactory.getLog("com.obvelor.lisa.test.Environment");
        }
    }

    /**
     * figures out the where the lisa.license file is located
     * @return the location of the lisa.license in an OS-specific path
     */
    public static String getLisaLicenseFile() {
        String licfile = System.getProperty(LICENSE_PROP);
        // The lisa.license system property, when set and not empty, wins over
        // LISA_HOME/lisalic.xml.
        if(!StrUtil.isEmpty(licfile)) return licfile;

        return getLisaHomeFile(LISA_LIC);
    }

    private static void readLicense() {
        try {
            license = LicenseHelper.getValidLicense();

            if (license == null) {
                // license is never left null: a missing or failing license is replaced by the
                // default invalid license.
                license = License.makeDefaultInvalidLicense();
            }
            setEdition();
        } catch(Exception ex) {
            cat.error(Strings.get("test.env.nolic"));
            license = License.makeDefaultInvalidLicense();
        }
    }

    /**
     * sets to null the license, so that the next request reads it again.
     */
    public static void nullLicense() {
        license = null;
    }

    /**
     * sets the license.  a null license is replaced by the default invalid license.
     * @param newLic the license to install
     */
    public static void setLicense(ILicense newLic) {
        if(newLic == null) {
            license = License.makeDefaultInvalidLicense();
        } else {
            license = newLic;
        }
        setEdition();
    }

    /**
     * sets the edition and the special edition token of LicenseHelper
     */
    private static void setEdition() {
        String typ = license.getType();
        if (typ.equals(COMMUNITY_EDITION_NAME)) {
            edition = COMMUNITY_EDITION; 
        } else if (typ.equals(PERSONAL_EDITION_NAME)) {
            edition = PERSONAL_EDITION; 
        } else if(typ.equals(WORKSTATION_EDITION_NAME) || typ.equals("Enterprise")) {
            edition = WORKSTATION_EDITION;
        } else if (typ.equals(SERVER_EDITION_NAME)) {
            edition = SERVER_EDITION;
        } else if (typ.equals(CORPORATE_EDITION_NAME)) {
            edition = CORPORATE_EDITION;
        } else if (typ.equals(ITKO_EDITION_NAME)) {
            edition = ITKO_EDITION;
        } else {
            edition = INVALID_EDITION;
        }

        if(edition == PERSONAL_EDITION || edition == WORKSTATION_EDITION) {
            // Personal and workstation types are rewritten to list the enabled test types, and
            // getEditionName then returns the rewritten string.
            StringBuffer sb = new StringBuffer(license.getType().length() * 2);
            sb.append(license.getType()); boolean needSlash = false;
            // A test-type term missing from the license counts as enabled, so a license with no
            // such terms shows all types.
            boolean web = TestExec.convertStateBoolean(license.getCustomLicenseTerm(TEST_TYPE_WEB), true);
            boolean ws = TestExec.convertStateBoolean(license.getCustomLicenseTerm(TEST_TYPE_WS), true);
            boolean j2ee = TestExec.convertStateBoolean(license.getCustomLicenseTerm(TEST_TYPE_J2EE), true);
            boolean swing = TestExec.convertStateBoolean(license.getCustomLicenseTerm(TEST_TYPE_SWING), true);
            if(web && ws && j2ee && swing) {
                sb.append(" ").append(Strings.get("test.env.alltypes"));
            } else {
                // Types are joined with " /": with web and ws on and j2ee and swing off, the
                // result is type + " " + web label + " / " + ws label.
                if(web) { sb.append(" ").append(Strings.get("test.env.webtype")); needSlash = true; }
                if(ws) { if(needSlash)sb.append(" /"); sb.append(" ").append(Strings.get("test.env.wstype")); needSlash = true; }
                if(j2ee) { if(needSlash)sb.append(" /"); sb.append(" ").append(Strings.get("test.env.ejbtype")); needSlash = true; }
                if(swing) { if(needSlash)sb.append(" /"); sb.append(" ").append(Strings.get("test.env.swingtype")); }
            }
            license.setType(sb.toString());
            // Internal and Community are both not supposed to stand alone...
            if(!(edition == ITKO_EDITION || edition == COMMUNITY_EDITION)) {
                LicenseHelper.setSpecialEditionToken(true);
            } else {
                LicenseHelper.setSpecialEditionToken(false);
            }
        }

        if(!license.isVersionSupported(getVersionNumber())) {
            return;
        }
    }

    /**
     * gets the name of the proper edition
     * @return the edition, esp. Community, Personal, Workstation, Server, Corporate, ITKO
     */
    public static String getEditionName() {
        ILicense l = getLicense();
        return l.getType();
    }

    /**
     * fetches the version number object for LISA
     * @return the version number object (static)
     */
    public static String getVersionNumber() {
        return System.getProperty(VERSION_NUMBER_KEY);
    }

    /**
     * fetches the full "x (y)" version string
     * @return the "x (y)" version string where "x" is the version number and "y" is the build number
     */
    public static String getVersionString() {
        // Builds "version (build)"; with version.number "4.0" and build.number "123" the result is
        // "4.0 (123)".
        StringBuffer sb = new StringBuffer(40);
        sb.append(getVersionNumber());
        sb.append(" (");
        sb.append(getBuildNumber());
        sb.append(")");
        return sb.toString();
    }

    /**
     * fetches the Build Number LISA
     * @return the LISA Build Number
     */
    public static int getBuildNumber() {
        // 0 is passed as the fallback for build.number.
        return TestExec.convertStateInt(System.getProperty(BUILD_NUMBER_KEY), 0);
    }

    /**
     * used to init class knowledge about what version of LISA this is
     */
    public static void readBuildInfo() {
        try {
            InputStream is = StreamHelp.fileOpener(BUILD_INFO);
            // Build info is merged into the system properties; if it cannot be loaded, the failure
            // is logged only at debug level.
            try {
                System.getProperties().load(is);
            } finally {
                if (is != null) is.close();
            }
        } catch(Exception ex) {
            cat.debug(Strings.get("test.env.badbuildinfi"), ex);
        }
    }

    /**
     * sets up the LISA class loader with auto redeploy functionality.  this is the
     * class loader that will be used by the Test Executor when any test is run.
     * Lookup is done in the following sequence:
     * <ol>
     * <li>look in "hotdeploy" folder in LISA_HOME for required class files (auto redeploys)
     * <li>look in JRE classpath
     * </ol>
     * @param b true if we want to use the auto redeploy class loader
     */
    public static void setUseAutoRedeployClassLoader(boolean b) { 
        useAutoReloadCL = b;

        // we have to make a new one...
        ccl = null;
        getClassLoader();
    }

    /**
     * fetches the current class loader that should be used
     * @return the test exec class loader
     */
    public static ClassLoader getTestExecClassLoader() {
        return getClassLoader();
    }

    /**
     * fetches the class loader that is being used
     * @return the class loader
     */
    public static ClassLoader getClassLoader() {
        ClassLoader ctx = Thread.currentThread().getContextClassLoader();
        // A TestExecClassLoader already set on this thread wins over the cached loader.
        if(ctx instanceof TestExecClassLoader) {
            return ctx;
        }
        if(ccl != null) return ccl;

        if(useAutoReloadCL) makeAutoRedeployClassLoader();
        else                makeStaticClassLoader();
        
        // When no loader could be made, the system loader is returned but not cached, so the next
        // call tries again.
        if(ccl == null) {
            cat.warn(Strings.get("test.env.badhot"));
            return ClassLoader.getSystemClassLoader();
        }

        return ccl;
    }

    static void setClassLoader(ClassLoader cl) {
        ccl = cl;

        // WARNING RECURSE
        Dependencies.setClassLoader(ccl);

        Thread.currentThread().setContextClassLoader(ccl);
    }

    /**
     * reloads the hot deploy path
     * This method changes the system property "lisa.hotDeploy" to the specified path, and
     * then calls getClassLoader() to setup the reloading classloader for the changed
     * hot deploy path
     *
     * @param newHotDeployPath the new path to reset the system property "lisa.hotDeploy"
     * @return the new class loader
     */
    public static ClassLoader changeHotDeployPath(String newHotDeployPath) {
        System.setProperty(HOT_DEPLOY_PATH, newHotDeployPath); 

        // The old reload loader is destroyed before a new one is made for the changed path.
        if(ahot != null) {
            ahot.destroy();
            ahot = null;
        }
        makeAutoRedeployClassLoader();

        // don't just use ccd in here.. that would avoid auto rediscovery
        return getClassLoader();
    }

    /**
     * resets the hot deploy class loader
     * This method resets the hot deploy class loader.  This should be called when changes were applied
     * to hot deploy files and these changes should be applied
     * @return the new class loader
     */
    public static ClassLoader resetClassLoader() {
        if(useAutoReloadCL && ahot != null) {
            ahot.resetClassLoader();
            ccl = ahot.getCL();
            setClassLoader(ccl);
        } else {
            ccl = null;
            // The context loader is cleared so the TestExecClassLoader check in getClassLoader
            // cannot hand back the old loader.
            Thread.currentThread().setContextClassLoader(null);
            getClassLoader();
        }

        if(ccl == null) {
            cat.warn(Strings.get("test.env.badhot"));
            return ClassLoader.getSystemClassLoader();
        }
        return ccl;
    }

    // just fetch the class loader you need to...
    private static void makeStaticClassLoader() {
        try {
            String loc = getHotDeployPath();
            // getHotDeployPath already falls back to LISA_HOME/hotDeploy, so this default applies
            // only if it returns null.
            if(loc == null) loc = getLisaHomeFile("hotDeploy");

            ccl = ClassLoaderSandbox.makeCustClassLoader(System.getProperty("java.class.path"), loc);
            setClassLoader(ccl);
        } catch(Throwable t) {
            cat.warn(Strings.get("test.env.badhotinit"), t);
        }
    }

    /**
     * get the list of paths that are the hot deploy path.
     * this is an absolute path.  if you specified it in lisa.properties, then
     * the lisa.properties values are looked up and returned.
     * @return the hot deploy path
     */
    public static String getHotDeployPath() {
        String loc = System.getProperties().getProperty(HOT_DEPLOY_KEY);
        if(loc == null) loc = Environment.getLisaHomeFile("hotDeploy");
        // Names from lisa.properties in the path are substituted before a Windows path is built
        // from it.
        loc = TestExec.lookupLisaPropsValue(loc);

        if(Utilities.isWindows())
            loc = Utilities.buildWindowsFriendlyPath(loc);

        return loc;
    }

    // just fetch the class loader you need to...
    private static void makeAutoRedeployClassLoader() {
        try {
            String loc = getHotDeployPath();

            cat.debug("Custom class path:" + loc);
            // The parent is Environment's own loader, so classes not found in the hot deploy path
            // come from there.
            ahot = new com.obvelor.util.HotDeployAutoReloadClassLoader(Environment.class.getClassLoader(), loc, 5) {
                    // yes, we know that people should be using getCL() to get this call.  But we
                    // have a ton of static stuff, and it's ok.
                    public void resetClassLoader() {
                        super.resetClassLoader();
                        Environment.ccl = getCL();
                        Environment.setClassLoader(Environment.ccl);
                    }
            };
            ccl = ahot.getCL();
            setClassLoader(ccl);

        } catch(Throwable t) {
            cat.warn(Strings.get("test.env.badhotinit"), t);
        }
    }

    /**
     * if there is an auto-reload class loader, it will be in this instance.
     * @return the HotDeployAutoReloadClassLoader instance
     */
    public static HotDeployAutoReloadClassLoader getAutoReloadClassLoader() { return ahot; }

    /**
     * get the tmp location for LISA
     * this looks at the lisa.tmpdir property and substitutes any lisa.properties names
     * before returning the file.
     * @return the tmp folder for LISA's temporary files
     */
    public static File getTempDir() {
        String tmpLoc = System.getProperty("lisa.tmpdir");
        if(tmpLoc == null) {
            // Without lisa.tmpdir the temp folder is LISA_HOME + "/tmp"; mkdir creates only the
            // last level and its result is not checked.
            tmpLoc = LISA_HOME + "/tmp";
        } else {
            tmpLoc = TestExec.lookupLisaPropsValue(tmpLoc);
        }

        File f = new File(tmpLoc);
        if(!f.exists()) f.mkdir();

        return f;
    }

    /**
     * get the list of supported java versions from the lisa.properties file, and tell if the currently running java is valid or not.
     * @return true if valid, else false 
     */
    public static boolean confirmJavaSupportedVersion() {
        boolean out = false;

        try {
                String JDK = System.getProperty("java.version");
                String sups = System.getProperty("lisa.supported.jres");
                // With lisa.supported.jres unset, the tokenizer throws on null and the catch below
                // logs it and returns false.
                StringTokenizer st = new StringTokenizer(sups, ",");
                while(st.hasMoreTokens()) {
                    // Tokens are not trimmed, so entries must be listed without spaces around the
                    // commas.
                    String tv = st.nextToken();

                    // the shorter of the two strings must be a prefix of the longer one
                    if(tv.length() > JDK.length()) { if(tv.startsWith(JDK)) { out = true; break; } }
                    else { if(JDK.startsWith(tv)) { out = true; break; } }
                }
                if(!out) {
                    cat.warn("The JDK/JRE \"" + JDK + "\" is not a currently supported version.  There could be issues.  If you experience problems please contact support for more information.");
                } else {
                    if(cat.isDebugEnabled()) {
                        cat.debug("We validated JDK/JRE: \"" + JDK + "\"");
                    }
                }
                return out;
        } catch (Exception ex) {
            cat.error(Strings.get("test.env.validatejdkprob"), ex);
            out = false;
        }

        return out;
    }

    // better in here than strewn around...
    public static void setupShutdownHook(Runnable runme) {
        // The runnable runs on its own thread when the JVM shuts down.
        Thread t = new Thread(runme);
        Runtime.getRuntime().addShutdownHook(t);
    }

    /**
     * looks up the test registry named by the lisaAutoConnect property and makes it the default one
     * @return the test registry
     * @throws IOException if no registry is named or it cannot be reached
     */
    public static TestRegistry setDefaultTestRegistry() throws IOException {
        String name = SiteProperties.getAutoTestRegistryName(lisaProps);
        if (StrUtil.isEmpty(name)) {
            throw new IOException(Strings.get("test.env.noregistry"));
        }
        testRegistry = NamingSupport.lookupTestRegistry(name);
        return testRegistry;
    }

    /**
     * allows forcing the reset of the license class, so it can be reloaded
     */
    public static void forceLicReset() {
        // The license field is cleared as in nullLicense, so the next getLicense call reads it
        // again.
        license = null;
    }
}
