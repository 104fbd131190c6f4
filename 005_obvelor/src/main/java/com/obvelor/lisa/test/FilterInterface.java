package com.obvelor.lisa.test;

import com.obvelor.util.ParameterList;

import java.io.Serializable;
import java.util.Collection;

import org.w3c.dom.Element;

/**
 * All filters need to implement this interface.
 */
public interface FilterInterface extends Serializable, NamedType {

    /**
     * Initialize the filter from its XML element
     * @param node XML element of the filter
     * @throws TestDefException
     */
    void initialize(Element node) throws TestDefException;

    /**
     * Filter the incoming data.
     */
    boolean preFilter(TestExec ts) throws TestRunException;
    
    /**
     * Filter the response data.
     */
    boolean postFilter(TestExec ts) throws TestRunException;
    
    /**
     * Get the parameters necessary for this filter. (drives the GUI).
     * Note: if null is returned, the filter is not configurable.
     * @return parameters user wants 
     */
    ParameterList getParameters();

    /**
     * Get a list of additional end points required by this filter
     * so that we can generate a nice GUI.
     * @return the additional node connections
     */
    Collection getFilterNodeConnections(ParameterList p);

    /**
     * Can this filter be used at design time to test against a document source
     */
    boolean supportsDesignTimeExecution();

    /**
     * Can this filter work on a value to filter taken from a state value
     * chosen at run time rather than only the last response.
     */
    public boolean supportsDynamicResponseToFilter();
    
    /**
     * Key into the state map that is used to search for the specifc item to filter.
     * @param valueToFilterPropKey
     */
    public void setValueToFilterPropKey(String valueToFilterPropKey);
    
    /**
     * Key into the state map that is used to search for the specifc item to filter.
     * @return the state key, empty or null for the last response
     */
    public String getValueToFilterPropKey();
}
