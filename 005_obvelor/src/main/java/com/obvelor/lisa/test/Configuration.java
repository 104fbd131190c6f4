package com.obvelor.lisa.test;

import com.obvelor.util.HotDeployClassLoader;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the Configuration info for a TestCase
 */

public class Configuration implements Serializable {

	private static Log log = LogFactory.getLog(Configuration.class);

	private final StringBuffer name = new StringBuffer();
	private boolean external;
	private final StringBuffer location = new StringBuffer();
	private ParameterList props;

	private boolean currentActive = false;

	private static final String CONFIGS_TAG = "Configurations";
	private static final String CONFIG_TAG = "Configuration";
	private static final String NAME_TAG = "name";
	private static final String EXTERNAL_TAG = "external";
	private static final String PROPS_TAG = "props";
	private static final String DOCUMENT_TAG = "doc";

	// Special Keys can be specified into configurations as named properties.
	// They have special interpretations when they are applied into the classloader

	// HOT_DEPLOY=dir - this should be the only thing in the classpath - if it is added, we will clear out the 
	//                  current classpath/classloader and only use what is left in this argument plus
	//                   anything that can be found in the MORE_JARS argument but not from the system classpath
	public static final String HOT_DEPLOY="HOT_DEPLOY";

	// MORE_JARS=jars;file - this can be non-present or a list of jars separated by colons or semicolons.
	//						Like the -cp argument, it can contain base paths
	//						This should always be combined with HOT_DEPLOY - we only allow it to be added
	//						to the system classpath if no custom classloader will be in place
	public static final String MORE_JARS="MORE_JARS";

	//Property to set up clients with notify-on-fail
	public static final String FAIL_NOTIFY="NOTIFY_ON_FAIL";

	public static final String[] SPECIAL_KEYS = {HOT_DEPLOY, MORE_JARS, FAIL_NOTIFY};



	public Configuration() {
		super();
		name.append("default");
		external = false;
	}

	public Configuration(String name, ParameterList props) {
		super();
		this.name.append(name);
		external = false;
		this.props = props;
	}

	public StringBuffer getName() {
		return name;
	}

	public void setName(String name) {
		this.name.setLength(0);
		this.name.append(name);
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public StringBuffer getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location.setLength(0);
		if (location != null)
			this.location.append(location);
	}

	public ParameterList getProps() throws TestDefException {

		if (props == null) {
			if (external)
				reloadExternalProps();
			else 
				props = new ParameterList();
		}

		return props;
	}

	public void setProps(ParameterList props) {
		this.props = props;
	}

	public void reloadExternalProps() throws TestDefException {
		try {
			props = new ParameterList();
			props.readPropertyFile(TestExec.lookupLisaPropsValue(location.toString()));
		} catch (Exception e) {
			throw new TestDefException("Unable to read configuration " + name + " because of error: " + e.getMessage(), e);
		}
	}

	/**
	 * Parse state in the special classloader keys, load up any appropriate custom classloaders
	 * @param test
	 * @throws TestRunException
	 */
	public void applySpecialConfiguration(TestCase test, TestExec ts) throws TestRunException {

		String hotDeploy = ts.parseInState(props.getParameterValue(HOT_DEPLOY));
		String moreJars = ts.parseInState(props.getParameterValue(MORE_JARS));

		if (!StrUtil.isEmpty(hotDeploy)) {
			// add a custom classloader to the context
			setupHotDeploy(ts, hotDeploy, moreJars);
		} else if (!StrUtil.isEmpty(moreJars)) {
			// add moreJars to the current classloader
			addJars(ts,moreJars);
		}

	}

	private void addJars(TestExec ts, String moreJars) throws TestRunException {
		ts.setContextClassLoader();
		ClassLoader cl = Environment.getClassLoader();
		if (cl instanceof HotDeployClassLoader) {
			if (log.isDebugEnabled()) 
				log.debug("Adding jars to class loader: " + moreJars);
			URL[] these = ClassLoaderSandbox.parseClassPathEntries(moreJars);
			HotDeployClassLoader hot = (HotDeployClassLoader)cl;
			for (int i = 0; i < these.length; i++) {
				URL u = these[i];
				hot.addURL(u);
			}
		} else {
			throw new TestRunException("The current class loader is incompatible with dynamicly adding jars: "+cl.getClass().getName(), null);
		}
	}

	private void setupHotDeploy(TestExec ts, String hotDeploy, String moreJars) throws TestRunException {
		try {
			// set up a hot deploy classloader with the contents of hotDeploy as the root
			// and sufficient to contain the custom extras 
			ClassLoader cl = ClassLoaderSandbox.makeCustClassLoader(moreJars, hotDeploy);
			ts.setClassLoader(cl);

			if (log.isDebugEnabled()) 
				log.debug("Created custom hot deploy classloader on path: " + hotDeploy + " with additional jars " + moreJars);

		} catch (Throwable tw) {
			throw new TestRunException("Could not set up the Configuration's custom classloader: " + tw.getMessage(), tw);
		}
	}

	public static String[] getValidConfigNames(List configs) {
		String[] names= new String[configs.size()];
		for (int i = 0; i < configs.size(); i++) {
			Configuration c= (Configuration)configs.get(i);
			names[i] = c.getName().toString();
		}
		return names;
	}

	public static List loadConfigurations(Element tce) {

		List configs = new LinkedList();

		Element topC = XMLUtils.findChildElement(tce, CONFIGS_TAG);
		if (topC != null) {
			NodeList nl = topC.getElementsByTagName(CONFIG_TAG);
			Element e;
			Configuration cfg;

			for (int i = 0; (e = (Element)nl.item(i)) != null; i++) {
				cfg = loadConfig(e);
				configs.add(cfg);
			}
		}

		if (configs.size() == 0) {
			// default back to old element style
			Configuration cfg = doGlobalProps(tce);

			configs.add(cfg);
		}

		return configs;

	}

	private static Configuration doGlobalProps(Element tce) {
		Map ht = XMLUtils.putElementsInTable(tce, "Prop", "name", "value");
		ParameterList pl = new ParameterList();
		pl.addAll(ht);
		Configuration cfg = new Configuration("default", pl);
		return cfg;
	}

	public static Configuration setConfiguration(TestCase tc, String configSpec) throws TestDefException {
		// find the configuration to load into the testcase launch state
		// take either a name to look up or the TestStand document name
		Configuration cfg2 = null;
		Configuration cfg1 = (Configuration)tc.getConfigurations().get(0);
		ParameterList pl;

		tc.addToLaunchState(cfg1.getProps());

		if (!StrUtil.isEmpty(configSpec)) {
			// first try to find it as a configList name
			for (Iterator i = tc.getConfigurations().iterator(); i.hasNext();) {
				Configuration cfgx = (Configuration)i.next();
				if (cfgx.getName().toString().equals(configSpec)) {
					cfg2 = cfgx;
					break;
				}
			}
			if (cfg2 == null) {
				// didn't find a name, try to interpret as a url/file of teststand props file
				cfg2 = new Configuration();
				cfg2.setName(configSpec);
				cfg2.setExternal(true);
				cfg2.setLocation(configSpec);
			}

			pl = cfg2.getProps();
			tc.addToLaunchState(pl);
		} else {
			cfg2 = cfg1;
		}		
		return cfg2;	  
	}

	/**
	 * Read Configuration from XML
	 * <Configuration> - props overwrite designer time props for the test
	 * 	<name></name> - this name shows up in the TestSpec editor configurations tab
	 *  <external></external> - whether to read in the props from a TestStand style doc external to the spec, or obey the xml
	 *  <doc></doc> - if external, the TestStand style doc to read in
	 * 	<props> <Prop name="x" value="y"/> <props> - if not external, the props to add to the tc
	 * </Configuration>
	 * 
	 * @param config the configuration element
	 * @return a configuration object
	 */
	private static Configuration loadConfig(Element config) {
		Configuration c = new Configuration();
		c.setName(XMLUtils.findChildGetItsText(config, NAME_TAG));
		c.external = TestExec.convertStateBoolean(XMLUtils.findChildGetItsText(config, EXTERNAL_TAG), false);
		if (c.external) {
			c.setLocation(XMLUtils.findChildGetItsText(config, DOCUMENT_TAG));
		} else {
			Element params = XMLUtils.findChildElement(config, PROPS_TAG);
			if (params != null)
				c.props = new ParameterList(params);
			else
				c.props = new ParameterList();
		}

		return c;
	}

	public static void writeConfigurations(PrintWriter pw, List configs) {
		XMLUtils.streamOpenTag(pw, CONFIGS_TAG);

		for (Iterator i = configs.iterator(); i.hasNext();) {
			Configuration cfg = (Configuration)i.next();
			cfg.writeXML(pw);
		}

		XMLUtils.streamCloseTag(pw, CONFIGS_TAG);
	}

	public void writeXML(PrintWriter ps){
		XMLUtils.streamOpenTag(ps, CONFIG_TAG);
		XMLUtils.streamTagAndChild(ps,NAME_TAG,name.toString());
		XMLUtils.streamTagAndChild(ps,EXTERNAL_TAG,String.valueOf(external));
		if (external) {
			XMLUtils.streamTagAndChild(ps,DOCUMENT_TAG,StrUtil.safeString(location));
		} else if (props != null) {
			XMLUtils.streamOpenTag(ps,PROPS_TAG);
			props.writeXML(ps,4);
			XMLUtils.streamCloseTag(ps,PROPS_TAG);
		}
		XMLUtils.streamCloseTag(ps, CONFIG_TAG);
	}

	public boolean isCurrentActive() {
		return currentActive;
	}

	public void setCurrentActive(boolean currentActive) {
		this.currentActive = currentActive;
	}

}
