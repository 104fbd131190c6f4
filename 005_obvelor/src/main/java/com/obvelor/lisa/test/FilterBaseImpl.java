package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.util.Collection;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A base class model which implements a number of utility methods for
 * creating Filters.
 */
public abstract class FilterBaseImpl implements FilterInterface {
    /**
     * Name of XML tag for property
     */
    public static final String PROP_PARAM = "prop";

    /**
     * Description of XML tag for property
     */
    public static final String PROP_PARAM_DESC = Strings.get(
            "test.fi.propparam"); 

    /**
     * Name of XML tag for tag search
     */
    public static String TAG_PARAM = "tag"; 

    /**
     * Description of XML tag for tag search
     */
    public static String TAG_PARAM_DESC = Strings.get(
            "test.fi.tagparam"); 

    /**
     * Name of XML tag for tag number search
     */
    public static String TAGN_PARAM = "tagn"; 

    /**
     * Description of XML tag for tag number search
     */
    public static String TAGN_PARAM_DESC = Strings.get(
            "test.fi.tagcountparam"); 

    /**
     * Name of XML tag for attribute
     */
    public static String ATTRIB_PARAM = "attrib"; 

    /**
     * Description of XML tag for attribute
     */
    public static String ATTRIB_PARAM_DESC = Strings.get(
            "test.fi.attribparam"); 

    /**
     * Name of XML tag for urlencode value
     */
    public static String URLENCODE_PARAM = "urlencode"; 

    /**
     * Description of XML tag for urlencode value
     */
    public static String URLENCODE_PARAM_DESC = Strings.get(
            "test.fi.urlencode"); 

    /**
     * Name of XML tag for default value
     */
    public static String DEFAULT_PARAM = "default"; 

    /**
     * Description of XML tag for default value
     */
    public static String DEFAULT_PARAM_DESC = Strings.get(
            "test.fi.defparam"); 

    /**
     * Name of XML tag for value to parse key
     */
    public static String VALUETOFILTER_PARAM = "valueToFilterKey"; 

    /**
     * Description of XML tag for value to parse key
     */
    public static String VALUETOFILTER_PARAM_DESC = Strings.get(
            "test.fi.value2filter"); 

    /**
     * Key into the test state for the value to filter. Null or empty means the step's last
     * response is filtered instead.
     */
    protected String valueToFilterPropKey;

    /**
     * Set again by preFilter and postFilter before the subclass hook runs, so subclasses should
     * read it through getValueToFilter.
     */
    protected Object valueToFilter;

    /**
     * Setup value to filter 
     * @see com.obvelor.lisa.test.FilterInterface#preFilter(com.obvelor.lisa.test.TestExec)
     */
    public boolean preFilter(TestExec ts) throws TestRunException {
        // Get the value to filter
        if (StrUtil.isEmpty(getValueToFilterPropKey())) {
            // With no key configured, the value to filter is the last response.
            setValueToFilter(ts.getLastResponse());
        } else {
            setValueToFilter(ts.getStateObject(getValueToFilterPropKey()));           
        }
        // The value is already set for this run, so subPreFilter never sees a value from an
        // earlier run. Its result is returned unchanged.
        return subPreFilter(ts);
    }
    

    /**
     * Setup value to filter 
     * @see com.obvelor.lisa.test.FilterInterface#postFilter(com.obvelor.lisa.test.TestExec)
     */
    public boolean postFilter(TestExec ts) throws TestRunException {
        // Get the value to filter
        if (StrUtil.isEmpty(getValueToFilterPropKey())) {
            setValueToFilter(ts.getLastResponse());
        } else {
            setValueToFilter(ts.getStateObject(getValueToFilterPropKey()));           
        }
        // The value is fetched again rather than reused from preFilter, so the post phase reads
        // the response or state value current at this point.
        return subPostFilter(ts);
    }

    /**
     * Subclass work for each phase. The boolean becomes the result of preFilter or postFilter.
     */
    public abstract boolean subPreFilter(TestExec ts) throws TestRunException;
    public abstract boolean subPostFilter(TestExec ts) throws TestRunException;
    
    /* (non-Javadoc)
     * @see com.obvelor.lisa.test.FilterInterface#initialize(org.w3c.dom.Element)
     */
    public void initialize(Element e) throws TestDefException {}

    /* (non-Javadoc)
     * @see com.obvelor.lisa.test.FilterInterface#getParameters()
     */
    public ParameterList getParameters() {
        // Null means the filter is not configurable, as FilterInterface defines.
        return null;
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.test.FilterInterface#getFilterNodeConnections(com.obvelor.util.ParameterList)
     */
    public Collection getFilterNodeConnections(ParameterList p) {
        return null;
    }

    /**
     * Get the type that this filter is specified as
     * @return null
     */
    public String getTypeName() throws Exception {
        return null;
    }

    /**
     * Returns all filters of all types on a given node as a collection of FilterInterface objects
     */
    public static Vector loadFilters(Element parent) throws TestDefException
    {
        Vector v = new Vector();
        // TestDefException passes through unchanged. Any other failure, such as a failed cast, is
        // wrapped with the filter property message.
        try {
            // This search covers all descendants, so Filter elements nested deeper are found too;
            // the parent check below drops them.
            NodeList nl=parent.getElementsByTagName("Filter");

            Node n=null;

            // The loop ends when item returns null, one past the last index.
            for(int i=0;(n=nl.item(i))!=null;i++) {
                // Only Filter elements that are direct children of parent are loaded.
                if (n.getNodeType()!=Node.ELEMENT_NODE || !n.getParentNode().equals(parent))
                    continue;

                Element fxml=(Element)n;
                FilterInterface f=filterFactory(fxml);
                v.addElement(f);
            }
        }
        catch (TestDefException def) { throw def; }
        catch (Exception ex) { throw new TestDefException(Strings.get("test.tc.filterprop"),ex); }
        return v;
    }

    /**
     * Create a filter by type
     * @param type fully qualified classname
     * @param propKey state key of the value to filter
     * @return the new filter
     */
    public static FilterInterface makeFilter(String type,String propKey) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The class is loaded through the environment class loader. It needs a public no-argument
        // constructor and must implement FilterInterface, or newInstance or the cast fails.
        Class clzz = Environment.getClassLoader().loadClass(type);
        FilterInterface f = (FilterInterface)clzz.newInstance();
        // The key is set here, before filterFactory calls initialize, so initialize can already
        // read it.
        f.setValueToFilterPropKey(propKey);
        return f;
    }
    
    /**
     * Create and initialize a Filter type
     */
    public static FilterInterface filterFactory(
        Element rNode
        ) throws TestDefException
    {
        try
        {
            String c=rNode.getAttribute("type");
            if (StrUtil.isEmpty(c))
                throw new TestDefException(Strings.get("test.tc.filterprop"),null);

            // The state key is the text of the valueToFilterKey child element.
            FilterInterface f = makeFilter(c, XMLUtils.findChildGetItsText(rNode,VALUETOFILTER_PARAM));
            f.initialize(rNode);
            return f;
        }
        catch (TestDefException e) { throw e; }
        catch (Exception ex)
        {
            // Loading, instantiation and cast failures all surface as TestDefException with the
            // bad-create message.
            throw new TestDefException("Filter", Strings.get("test.cr.badcreate")+" ",ex);
        }
    }

    /**
     * Can this filter be used at design time to test against a document source
     */
    public boolean supportsDesignTimeExecution() {
        // Defaults to true; a subclass overrides this to opt out.
        return true;
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.test.FilterInterface#supportsDynamicResponseToFilter()
     */
    public boolean supportsDynamicResponseToFilter() {
        return true;
    }
    
	/**
	 * @return Returns the valueToFilter.
	 */
	public Object getValueToFilter() {
		return valueToFilter;
	}
	/**
	 * @param valueToFilter The valueToFilter to set.
	 */
	public void setValueToFilter(Object valueToFilter) {
		this.valueToFilter = valueToFilter;
	}
	
    /* (non-Javadoc)
     * @see com.obvelor.lisa.test.FilterInterface#getValueToFilterPropKey()
     */
    public String getValueToFilterPropKey() {
        return valueToFilterPropKey;
    }
    /* (non-Javadoc)
     * @see com.obvelor.lisa.test.FilterInterface#setValueToFilterPropKey(java.lang.String)
     */
    public void setValueToFilterPropKey(String valueToFilterPropKey) {
        this.valueToFilterPropKey = valueToFilterPropKey;
    }
    
    
    /**
     * Get the last response as a XML dom doc. This method should be used
     * by filters that filter off of HTML/XML structures so they get the
     * dom automatically if it is needed.
     */
    public Document getLastResponseAsDocument(TestExec ts) throws TestRunException {
        try {
            Document c = null;
            Object o = getValueToFilter();

            if(o == null || "".equals(o)) {
                // A document already stored in state under "DOM" is reused. Otherwise one is built
                // and stored there, so later calls skip the parse.
                c = (Document) ts.getStateObject("DOM");

                if(c == null) {
                    // With no last response an empty HTML document is used, so callers get a
                    // document rather than null.
                    if(ts.getLastResponse() != null)
                        c = XMLUtils.openXMLDocFromStrBuffer(
                                ts.getLastResponse().toString(), true);
                    else
                        c = XMLUtils.openHTMLDocFromStrBuffer(
                                "<html></html>"); 

                    ts.setStateValue("DOM", c, false);
                }
            } else {
                if(o instanceof Document) {
                    // A value that is already a Document is used as is. Anything else is parsed
                    // from its toString text, and that result is not stored in state.
                    c = (Document) o;
                } else {
                    c = XMLUtils.openXMLDocFromStrBuffer(o.toString(), true);                    
                }
            }

            return c;
        } catch(Exception ex) {
            // Any parse or cast failure surfaces as TestRunException with the HTML parse message.
            throw new TestRunException(
            		Strings.get("test.commt.badhtmlparse"), ex); 
        }
    }
    
}
