package com.obvelor.lisa.netbeans;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.netbeans.core.startup.MainLookup;
import org.netbeans.core.startup.layers.ModuleLayeredFileSystem;
import org.netbeans.modules.editor.options.AnnotationTypesFolder;
import org.netbeans.napi.gsfret.source.SourceTaskFactoryManager;

/**
 * <p>
 * Initialize NetBeans prerequisites.
 * </p>
 */
public class InitializeNetBeans {

    private static final Logger logger = Logger.getLogger(InitializeNetBeans.class);

    /**
     * Comma-separated classpath resource names. Tokens are not trimmed, so an entry must not have
     * spaces around its comma.
     */
    private static final String layerLocations = 
        "org/netbeans/lib/xml/lexer/layer.xml," +
        "org/netbeans/modules/editor/deprecated/pre61settings/layer.xml," +
        "org/netbeans/api/xml/resources/mf-layer.xml," +
        "org/netbeans/modules/editor/completion/resources/layer.xml," +
        "org/netbeans/modules/editor/errorstripe/resources/layer.xml," +
        "org/netbeans/modules/editor/hints/resources/layer.xml," +
        "org/netbeans/modules/gsf/layer.xml," +
        "org/netbeans/modules/editor/resources/layer.xml," +
        "org/netbeans/modules/xml/resources/mf-layer.xml," +
        "org/netbeans/modules/editor/bracesmatching/layer.xml," +
        "com/obvelor/util/netbeans/beanshell/resources/layer.xml," +
        "org/netbeans/modules/navigator/resources/layer.xml," +
        "org/netbeans/modules/refactoring/api/resources/layer.xml," +
        "org/netbeans/modules/editor/lib2/resources/layer.xml," +
        "org/netbeans/modules/projectapi/layer.xml," +
        "org/netbeans/modules/javascript/editing/layer.xml," +
        "org/netbeans/lib/html/lexer/layer.xml," +
        "org/netbeans/modules/palette/resources/layer.xml," +
        "org/netbeans/modules/editor/indent/resources/layer.xml," +
        "org/netbeans/modules/css/resources/layer.xml," +
        "org/netbeans/modules/extbrowser/resources/layer.xml," +
        "org/netbeans/modules/xml/core/resources/mf-layer.xml," +
        "org/netbeans/modules/xml/text/resources/mf-layer.xml," +
        "org/netbeans/progress/module/resources/layer.xml," +
        "org/netbeans/modules/javascript/hints/layer.xml," +
        "org/netbeans/modules/project/libraries/resources/mf-layer.xml," +
        "org/netbeans/modules/html/mf-layer.xml," +
        "org/netbeans/modules/refactoring/javascript/resources/mf-layer.xml," +
        "org/netbeans/modules/html/editor/resources/layer.xml," +
        "org/netbeans/modules/editor/settings/storage/layer.xml," +
        "org/netbeans/modules/project/uiapi/layer.xml," +
        "org/netbeans/lib/editor/codetemplates/resources/layer.xml," +
        "org/netbeans/modules/options/resources/mf-layer.xml," +
        "org/netbeans/modules/editor/plain/resources/layer.xml," +
        "org/netbeans/core/resources/mf-layer.xml," +
        "org/netbeans/modules/diff/mf-layer.xml";

    static {
        // Both properties are set first, so they are already in place when the NetBeans calls
        // further down this block run.
        System.setProperty("netbeans.home", getNetBeansHome());
        System.setProperty("netbeans.user", "memory");
        // This must run before a URL for one of these protocols is first built, because
        // java.net.URL caches the handler it finds for each protocol.
        addProtocolHandlerPkgs("com.obvelor.util.netbeans.protocols");
        // Layers are registered before the annotation types folder, the source task factories and
        // MainLookup are touched; all of these run once, when the class is first used.
        loadLayers();
        AnnotationTypesFolder.getAnnotationTypesFolder();
        SourceTaskFactoryManager.register();
        MainLookup.started();
    }

    /**
     * <p>
     * This is here so other classes can call into this class to ensure that its
     * static initialization has been performed.
     * </p>
     */
    public static void initialize() {
    }

    /**
     * <p>
     * Return the NetBeans Home directory.
     * </p>
     * 
     * @return NetBeans Home directory.
     */
    private static String getNetBeansHome() {
        // Check for a running LISA first.
        String lisaHome = System.getProperty("LISA_HOME");
        // If the LISA_HOME system property is set, the result is its lib subdirectory, e.g.
        // "/opt/lisa" or "/opt/lisa/" both give "/opt/lisa/lib". Otherwise it falls back to
        // user.home and logs a warning.
        String netBeansHome = null;
        if (lisaHome == null) {
            // Not running within LISA, use the user's home dir.
            netBeansHome = System.getProperty("user.home");
            logger.warn("Couldn't determine LISA_HOME; using: " + netBeansHome);
        } else {
            // Running within LISA, use the lib/ subdir.
            if (!lisaHome.endsWith(File.separator)) {
                lisaHome += File.separator;
            }
            netBeansHome = lisaHome + "lib";
        }
        return netBeansHome;
    }

    /**
     * <p>
     * Load NetBeans layer.xml files.
     * </p>
     */
    private static void loadLayers() {
        ClassLoader loader = InitializeNetBeans.class.getClassLoader();
        List<URL> layerUrls = new ArrayList<URL>();
        // Layers are collected in the order they are listed.
        StringTokenizer stringTokenizer = new StringTokenizer(layerLocations, ",");
        while (stringTokenizer.hasMoreTokens()) {
            String layerLocation = stringTokenizer.nextToken();
            URL layer = loader.getResource(layerLocation);
            // A layer that is not on this class loader's classpath is skipped without a message;
            // only the final list is logged at debug level.
            if (layer != null) {
                layerUrls.add(layer);
            }
        }
        logger.debug("Layer URLs: " + layerUrls);
        try {
            // The same URL list goes to both the installation and the user layer. Any failure is
            // logged and not rethrown, so the static initializer still continues with the
            // remaining steps.
            ModuleLayeredFileSystem.getInstallationModuleLayer().setURLs(layerUrls);
            ModuleLayeredFileSystem.getUserModuleLayer().setURLs(layerUrls);
        } catch (Exception e) {
            logger.error("Couldn't initialize layer URLs in NetBeans file system.", e);
        }
    }

    /**
     * <p>
     * Add the specified handler packages to the current list of java protocol
     * handler packages.
     * </p>
     * 
     * <p>
     * The property "java.protocol.handler.pkgs" takes a "|"-separated list of
     * package prefixes. java.net.URL looks for a handler class named
     * "&lt;prefix&gt;.&lt;protocol&gt;.Handler".
     * </p>
     * 
     * @param handlerPkgs
     *            Package name of the protocol handler(s).
     */
    public static void addProtocolHandlerPkgs(String handlerPkgs) {
        // The new value is appended, so packages already listed keep priority, e.g. "a.b" plus
        // "c.d" gives "a.b|c.d". Nothing is removed as a duplicate, so calling this twice lists
        // the package twice.
        String currentPkgs = System.getProperty("java.protocol.handler.pkgs");
        String newPkgs = null;
        if (currentPkgs == null) {
            // No current setting.
            newPkgs = handlerPkgs;
        } else {
            // Append our new packages to the end of the list.
            newPkgs = currentPkgs + "|" + handlerPkgs;
        }
        System.setProperty("java.protocol.handler.pkgs", newPkgs);
    }

}
