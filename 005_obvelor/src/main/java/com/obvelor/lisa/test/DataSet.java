package com.obvelor.lisa.test;

import com.obvelor.util.ParameterList;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Interface for TestCase DataSet implementers
 *
 * <p>Description: A DataSet is used to select a series of params from a data source </p>
 *
 */

public interface DataSet extends Remote,NamedType
{
	//xml tags to load dataset
	public static String NAME="name";
	public static String TYPE="type";
	public static String ATEND="atend";
	public static String SAMPLE_PROPS="sample";

	/**
	 * xml tag to include a dataset in a test step to be read
	 */
	public static String READAREC="readrec";
	
	// the current set of datasets that the tc knows about
	public static String DATASETTAG="DataSet";

	/**
	 * Loads the dataset information from XML configuration
	 *
	 * @param dataset The DataSet element in the test case XML
	 * @throws RemoteException
	 * @throws TestDefException
	 */
	public void baseInit(Element dataset)
		throws RemoteException, TestDefException;

	/**
	 * @param dataset
	 * @throws RemoteException
	 * @throws TestDefException
	 */
	public void initialize(Element dataset)
		throws RemoteException, TestDefException;

	/**
	 * some variants of datasets may wish to initalize from within a TestStep, using the TestStep
	 * xml as a setup vehicle.
	 * @param params
	 * @param ts
	 * @throws RemoteException
	 * @throws TestDefException
	 */
	public void initialize(ParameterList params, TestExec ts)
		throws RemoteException, TestDefException;

	/**
	 * Returns a single record from the dataset, as a HashMap,
	 * which can be used to update a test case's current Launch state
	 *
	 * @return a HashMap of String, Parameters
	 * @throws RemoteException
	 * @throws TestRunException
	 */
	public  Map getRecord()
		throws RemoteException, TestRunException;


	/**
	 * @return Returns the name.
	 */
	public  String getName()
		throws RemoteException;

	/**
	 * @param name The name to set.
	 */
	public  void setName(String name)
		throws RemoteException;

	/**
	 * @return Returns the atend.
	 */
	public  String getAtend()
		throws RemoteException;

	/**
	 * @param atend The atend to set.
	 */
	public  void setAtend(String atend)
		throws RemoteException;

	/**
	 * get all parameters associated with this dataset.
	 * @return A ParameterList
	 * @throws RemoteException
	 */
	public ParameterList getParameters()
		throws RemoteException;

}
