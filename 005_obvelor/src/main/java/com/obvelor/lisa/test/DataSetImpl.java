package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DataSetImpl extends UnicastRemoteObject implements DataSet
{	
	protected Map tcProps;
	protected String name;
	protected String atend;
	protected String type;
	protected HashMap sampleProps;
	
	public DataSetImpl() throws RemoteException
	{
		super();
	}
	
	// base method for dataset implementations themselves to load in dataset info 
	// common across all dataset types
	public void baseInit(Element dataset) 
		throws RemoteException, TestDefException
	{
		setName(dataset.getAttribute("name"));
		setAtend(dataset.getAttribute("atend"));
		Element sampleE=XMLUtils.findChildElement(dataset,SAMPLE_PROPS);
		try{
			sampleProps=(HashMap)XMLUtils.readObject(sampleE);
		}catch(Exception e){
			sampleProps=new HashMap();
		}
		initialize(dataset);
	}
	
	public String getName() throws RemoteException
	{
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) throws RemoteException
	{
		this.name = name;
	}

	/**
	 * @param atend The atend to set.
	 */
	public void setAtend(String atend) throws RemoteException
	{
		this.atend = atend;
		if(StrUtil.isEmpty(atend) || atend.equalsIgnoreCase("null"))
		{
			this.atend = null;
		}	
	}

	/**
	 * @return Returns the atend.
	 */
	public String getAtend() throws RemoteException
	{
		return atend;
	}

	/**
	 * @param props The set of properties used to populate DataSet when doing a test design
	 */
	public void setSampleProps(HashMap props)
	{
		sampleProps=props;
	}

	public HashMap getPropsSet()
	{
		return sampleProps;
	}
	
	/**
	 * Each sub-class of DataSet knows its type, for serialization purposes
	 */
	public String getType() throws RemoteException
	{
		return type;
	}
	
	/**
	 * Each sub-class of DataSet can have access to the properties of a
	 * particular test case to do dynamic table lookups
	 */
	public Map getTestCaseProps()
	{
		return tcProps;
	}	
	

	public ParameterList getParameters()
		throws RemoteException
	{
		ParameterList p=new ParameterList();
		p.addParameter(new Parameter(NAME, (name==null?"":name)));
		p.addParameter(new Parameter(TYPE, (type==null?this.getClass().getName():type)));
		p.addParameter(new Parameter(ATEND, (atend==null?"":atend)));
		try{
			String list=(sampleProps==null?"":StrUtil.serializeToEncodedString(sampleProps));			
			p.addParameter(new Parameter(SAMPLE_PROPS, list));
		}catch(IOException ie){
			//do nothing//
		}
		return p;
	}	

	public abstract void initialize(Element dataset) 
			throws RemoteException, TestDefException;

	public abstract Map getRecord()
		throws RemoteException, TestRunException;
	
	/**
	 * Finds the datasets that a node wants to possible read within its run
	 * 
	 */
	public static Vector getNodeDataSets(Element node)
	{
		return XMLUtils.readAllSubElementText(node,READAREC);
	}
	
	/**
	 * Returns a Map of DataSet objects which have already been initialized
	 *
	 * @param testCaseNode XML element which contains 0->many DataSet objects
	 * @return A map of DataSet objects, which have been dynamically created from the XML attributes
	 * @throws TestDefException
	 */
	public static Hashtable loadDataSets(Element testCaseNode, Map tcProps)
	throws TestDefException
	{
		try{
			NodeList nl=testCaseNode.getElementsByTagName(DATASETTAG);
			Hashtable ht=new Hashtable();
			for (int i=0;true;i++) {
				Node n=nl.item(i);
				if (n==null)
					break;
				if (n.getNodeType()==Node.ELEMENT_NODE) {
					Element e=(Element)n;
					ht.put(e.getAttribute("name"), dataSetFactory(e, tcProps));
				}
			}
			return ht;
		}catch(TestDefException def){
			throw (def);
		}catch(Exception ex){
			throw (new TestDefException(Strings.get("test.dsi.badread"),ex));
		}
	}

	/**
	 *
	 * @param dataset XML details for a single DataSet object
	 * @return non-null dataset if one can be created
	 * @throws TestDefException
	 */
	 private static DataSet dataSetFactory(Element dataset, Map tcProps)
		 throws TestDefException 
	 {
		 String name=dataset.getAttribute("name");
		 try {
			 // load in the class specified, and call its initialization method
			 String c=dataset.getAttribute(TYPE);
			 if(c==null) return null;
			 Class dataSet=Environment.getClassLoader().loadClass(c);
			 DataSetImpl tds=(DataSetImpl)dataSet.newInstance();
			 tds.tcProps=tcProps;
			 tds.type=c;
			 tds.baseInit(dataset);
			 return tds;
		 }catch(TestDefException e){
			 throw e;
		 } catch (Exception ex) {
			throw (new TestDefException(name, Strings.get("test.dsi.badcreate")+" ",ex));
		}
	}
	
}
