/*
 * Builds companion objects from every Companion element under a test case and notifies them when
 * the test starts and ends. Each companion is created by loading the class named in its type
 * attribute and then calling its initialize with that element. At start, the start hooks run
 * first, then each companion in list order, and any failure propagates to the caller. At end, the
 * companions are notified first and the end hooks after. Errors in either are logged at info and
 * not thrown, so the end hooks still run after a companion fails.
 */
package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class should not be instantiated.
 */
public class CompanionSupport {

    private static Log cat = LogFactory.getLog(CompanionSupport.class.getName());

    private CompanionSupport() { //private is so this can't be instantiated.
    }

    /**
     * 
     * @param testCaseNode - first element in the test case definition file.
     * @return the companions defined in the test case
     * @throws TestDefException if a companion cannot be created
     */
    public static List loadCompanions(Element testCaseNode) throws TestDefException {
        try {
            NodeList nl = testCaseNode.getElementsByTagName(CompanionInterface.COMPANION_TAG);
            List l = new ArrayList();
            // The loop has no bound. It stops when item returns null, which is what a NodeList
            // gives for an index past its length.
            for (int i = 0;; i++) {
                Node n = nl.item(i);
                if (n == null)
                    break; // end condition
                if (n.getNodeType() != Node.ELEMENT_NODE) // might be comment or whatnot
                    continue;
                Element e = (Element) n;
                l.add(factory(e));
            }
            if (cat.isDebugEnabled()) {
                cat.debug("Loaded " + l.size() + " Companions.");
            }
            return (l);
        } catch (TestDefException def) {
            throw def;
        } catch (Exception ex) {
            throw new TestDefException(Strings.get("test.comps.badmake"), ex);
        }
    }

    public static void signalTestStarting(TestExec ts) throws TestRunException {
        if (cat.isDebugEnabled()) {
            cat.debug("Signal to Companions of Test Starting");
        }
        // A start hook that throws stops here, and no companion receives testStarting.
        Hook.executeStartHooks(ts);
        sendSignal(ts, true);
    }

    public static void signalTestEnded(TestExec ts) {
        if (cat.isDebugEnabled()) {
            cat.debug("Signal to Companions of Test Ended");
        }
        try {
            sendSignal(ts, false);
        } catch (TestRunException e) {
            cat.info("Error in Companion: " + e.getMessage(), e);
        }
        try {
            Hook.executeEndHooks(ts);
        } catch (TestRunException e) {
            cat.info("Error running end hooks: " + e.getMessage(), e);
        }
    }

    /**
     * Companions are called in list order. The first one that fails stops the loop, so later
     * companions get no signal for that phase.
     */
    private static void sendSignal(TestExec ts, boolean start) throws TestRunException {
        List companions = ts.getTestCase().getCompanions();
        if (companions != null && companions.size() > 0) {
            Iterator i = companions.iterator();
            while (i.hasNext()) {
                CompanionInterface ci = (CompanionInterface) i.next();
                try {
                    if (start) {
                        ci.testStarting(ts);
                    } else {
                        ci.testEnded(ts);
                    }
                } catch (TestRunException ex) {
                    // TestRunExceptions pass through as they are. Any other Throwable, including
                    // Errors, is wrapped so callers only have to handle one type.
                    throw ex;
                } catch (Throwable tw) {
                    // wrap any other problem of the companion
                    throw new TestRunException(Strings.get("test.comps.compfailed"), tw);
                }
            }
        }
    }

    private static CompanionInterface factory(Element compEl) throws TestDefException {
        try {
            String c = compEl.getAttribute(CompanionInterface.TYPE_TAG);
            if (c == null) {
                return (null);
            }
            // Loaded through the environment's class loader, so the class needs a public
            // no-argument constructor and must implement CompanionInterface, or the cast fails and
            // is wrapped below.
            Class compCL = Environment.getClassLoader().loadClass(c);
            CompanionInterface ci = (CompanionInterface) compCL.newInstance();
            ci.initialize(compEl);
            return (ci);
        } catch (TestDefException e) {
            throw e;
        } catch (Exception ex) {
            throw new TestDefException(Strings.get("test.comps.badmake") + " ", ex);
        }
    }
}
