package com.obvelor.lisa;

import com.obvelor.lisa.dynexec.DynExecNode;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.Signature;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.StrUtil;
import com.obvelor.util.license.License;

/**
 * Encapsulates the availability of features by edition type.
 */

public class FeatureMatrix {

	/**
	 * Custom license term names read by the getMax methods below.
	 */
	private static String	MAX_COORDSVRS_KEY = "maxcoordservers";
	private static String	MAX_COORDS_KEY = "maxcoords";
	private static String	MAX_SIMSVRS_KEY = "maxsimservers";
	private static String	MAX_SIMS_KEY = "maxcsims";
    //community mode node limit
    private static final int COMMUNITY_NODE_LIMIT = 10;
	
	// order MUST be the same as the values in the FEATURE_MATRIX static array declaration below
	//   and for each subset
	private final static int TEST_MANAGER = 0;
	private final static int SAVE_ALL_NODES = 1;
	private final static int EXTERNAL_METRICS = 2;
	private final static int CONNECT_TO_SERVER = 3;
	private final static int RUN_DOC_EDITOR = 4;
	private final static int JUNITANT = 5;
	private final static int TEST_SUITES = 6;
	private final static int LISA_INT_KIT = 7;
	private final static int REPORTING = 8;
	private final static int ALERT_MAINTENANCE = 9;
	private final static int BE_A_SERVER = 10;
	private final static int VIEW_XML_SOURCE = 11;
	
	// matrix needs to be in same order as added Editions constants
	private static boolean[][] FEATURE_MATRIX = {{true, true, true}, {false, false, false}, {false, false, true}, {false, false, true},
										  {false,	false,	true },
										  {false,	true,	true },	// junitant
										  {false,	true,	true },	// test suites
										  {false,	false,	true },
										  {false, true, true},
										  {false,false, true},
										  {false, false, false}, 
										  {false, false, true}};
	/**
	 * In edition 0 these node types cannot be saved; in other editions they are then checked
	 * against the license terms below.
	 */
	private static final String[]	notCommunityNodes = new String[] {
								        DynExecNode.class.getName(),
								        "com.obvelor.lisa.dynexec.axis.WebServiceNode",
								        "com.obvelor.lisa.dynexec.rmi.RMITestNode",
								        "com.obvelor.lisa.ejb.EJBNode",
								        "com.obvelor.lisa.jdbc.JDBCNode",
								        "com.obvelor.lisa.jms.JMSNode",
								        "com.obvelor.lisa.test.CustJavaNode",
								        "com.obvelor.lisa.ws.RawSOAPNode",
									};

	private static final String[]	webNodes = new String[] {
								        "com.obvelor.lisa.test.URLTrans",
	    						};
	
	private static final String[]	webServicesNodes = new String[] {
							        "com.obvelor.lisa.dynexec.axis.WebServiceNode",
							        "com.obvelor.lisa.jdbc.JDBCNode",
							        "com.obvelor.lisa.ws.RawSOAPNode",

								};
								
	private static final String[]	enterpriseJavaNodes = new String[] {
								        DynExecNode.class.getName(),
								        "com.obvelor.lisa.dynexec.axis.WebServiceNode",
								        "com.obvelor.lisa.dynexec.rmi.RMITestNode",
								        "com.obvelor.lisa.ejb.EJBNode",
								        "com.obvelor.lisa.jdbc.JDBCNode",
								        "com.obvelor.lisa.jms.JMSNode",
								        "com.obvelor.lisa.jms.AsyncConsumerNode",
								        "com.obvelor.lisa.test.CustJavaNode"
								};
	

	/**
	 * Empty, so the swingTesting term never blocks a save.
	 */
	private static final String[]	swingNodes = new String[] {
									};

	/** editions 0 and 5 may skip the duplicate check */
	public static boolean canSkipDupeCheck() {
		int ed = Environment.getEdition();
		// Editions 0 and 5 are the only ones that may skip it.
		return ed == 0 || ed == 5;
	}

	/**
	 * @return true if the edition and signature find each other worthy.
	 * A test case without signature can always be opened.  Edition 3 cannot open
	 * test cases signed by edition 0, and edition 0 can only open test cases
	 * signed by edition 0.
	 */
	public static boolean canOpenThisTestcase(TestCase tc, Signature signature) {
		if (signature == null) return true;
		int		edition = Environment.getEdition();
		int 	sigedition = signature.getEdition();
		if (edition == 3 && sigedition == 0)
			return false;
		else if (edition == 0 && sigedition != 0)
			return false;
		
		return true;
	}
	
	/**
	 * @return true if action is allowed, false if not.
	 */
	private static boolean can(int feature) {
		// Editions 4 and 5 get every feature, edition 3 all but the test manager, and edition -1
		// none, before the matrix is read.
		int edition = Environment.getEdition();
		if (edition == 4 || edition == 5) return true;

		else if (edition == 3)
			return feature != TEST_MANAGER;
		else if (edition == -1 )
			return false;
		// Editions 3, 4, 5 and -1 are settled above, so the edition indexes the column directly.
		return FEATURE_MATRIX[feature][Environment.getEdition()];
	}
	
	/** can the user access testmanager feature */
	public static boolean canTestManager() {
		return can(TEST_MANAGER);
	}
    public static int getNodeLimit() {
        // Only edition 0 is capped, at 10 nodes; all others are unbounded.
        if (Environment.getEdition() == 0)
            return COMMUNITY_NODE_LIMIT;
        else
            return Integer.MAX_VALUE;
    }
	/** can the user save every node type */
	public static boolean canSaveAnyNode() {
		return can(SAVE_ALL_NODES);
	}
	public static boolean canSaveNode(TestNodeInfo ni) {
		// The order matters: full save rights end the check first, then edition 0 is refused any
		// restricted type, and a type outside the restricted list is always allowed.
		if ( can(SAVE_ALL_NODES) ) return true;
		boolean commCan = !StrUtil.isStringInStrings(ni.getType(), notCommunityNodes, true);
		if ( Environment.getEdition() == 0 && !commCan) return false;
		if ( commCan ) return true;
		// Each term is read with true as the default, and a node type can fall in several lists,
		// so any one term set to false can refuse it.
		boolean web = TestExec.convertStateBoolean(Environment.getLicense().getCustomLicenseTerm("webTesting"), true);
		if ( !web && StrUtil.isStringInStrings(ni.getType(), webNodes, true)) return false;
		boolean ws = TestExec.convertStateBoolean(Environment.getLicense().getCustomLicenseTerm("wsTesting"), true);
		if ( !ws && StrUtil.isStringInStrings(ni.getType(), webServicesNodes, true)) return false;
		boolean ejb = TestExec.convertStateBoolean(Environment.getLicense().getCustomLicenseTerm("j2eeTesting"), true);
		if ( !ejb && StrUtil.isStringInStrings(ni.getType(), enterpriseJavaNodes, true)) return false;
		boolean swing = TestExec.convertStateBoolean(Environment.getLicense().getCustomLicenseTerm("swingTesting"), true);
		if ( !swing && StrUtil.isStringInStrings(ni.getType(), swingNodes, true)) return false;
		return true;
	}
	
	/** can the user access Coordinator and its related features: max # of coord servers allowed */
	public static int getMaxCoordServers() {
		License	l = (License)Environment.getLicense();
		// 0 is passed as the fallback when the term cannot be read as an int; the other getMax
		// methods do the same.
		int max = StrUtil.safeIntValue(l.getCustomLicenseTerm(MAX_COORDSVRS_KEY), 0);
		return max;
	}
	/** can the user access Coordinator and its related features: max # of coord allowed */
	public static int getMaxCoordinators() {
		License	l = (License)Environment.getLicense();
		int max = StrUtil.safeIntValue(l.getCustomLicenseTerm(MAX_COORDS_KEY), 0);
		return max;
	}

	/** can the user access LISA Simulator features: max # of sim servers allowed */
	public static int getMaxSimServers() {
		License	l = (License)Environment.getLicense();
		int max = StrUtil.safeIntValue(l.getCustomLicenseTerm(MAX_SIMSVRS_KEY), 0);
		return max;
	}

	/** can the user access LISA Simulator features: max # of sim allowed */
	public static int getMaxSimulators() {
		License	l = (License)Environment.getLicense();
		int max = StrUtil.safeIntValue(l.getCustomLicenseTerm(MAX_SIMS_KEY), 0);
		return max;
	}
	
	/** can the editor attach external metrics to the run document */
	public static boolean canExternalMetrics() {
		return can(EXTERNAL_METRICS);
	}
	
	/**can the user access Connect to Server feature */
	public static boolean canConnectToServer() {
		return can(CONNECT_TO_SERVER);
	}
	public static boolean canRunDoc() {
		return can(RUN_DOC_EDITOR);
	}
	public static boolean canDoReporting() {
		return can(REPORTING);
	}
	/**can the user access JUnitAnt feature */
	public static boolean canJUnitAnt() {
		return can(JUNITANT);
	}
	/**can the user access TestSuites feature */
	public static boolean canTestSuites() {
		return can(TEST_SUITES);
	}
	/**can the user access lisa.int features */
	public static boolean canLisaInt() {
		return can(LISA_INT_KIT);
	}

	public static boolean canEditAlerts() {
		return can(ALERT_MAINTENANCE);
	}

    
    public static boolean canBeAServer() {
        return can(BE_A_SERVER);
    }
    
    public static boolean canViewSource() {
        return can(VIEW_XML_SOURCE);
    }
}
