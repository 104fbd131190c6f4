package com.obvelor.lisa.remoteproxy.ejb;

import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * A simple spike in EJB Local interface.
 * <p>
 * Implementation is always delegates to a <b>CalculatorLocalPOJO</b>.</p>
 */
public class CalculatorLocalBean implements SessionBean {

    private CalculatorLocalPOJO pojo = new CalculatorLocalPOJO();

    /**
     * Constructor.
     */
    public CalculatorLocalBean() {
    }

    /**
     * Return a greeting.
     * @return The <b>java.lang.String</b> "Hello World from CalculatorLocalBean!";
     */
    public String helloWorld() {
        return "Hello World from CalculatorLocalBean!";
    }

    /**
     * Delegates to pojo.add(int, int).
     * @param i1 <b>int</b>
     * @param i2 <b>int</b>
     * @return <b>int</b>
     */
    public int add(int i1, int i2) {
        return pojo.add(i1, i2);
    }

    /**
     * Delegates to pojo.add(java.lang.Integer, java.lang.Integer).
     * @param i1 <b>java.lang.Integer</b>
     * @param i2 <b>java.lang.Integer</b>
     * @return <b>java.lang.Integer</b>
     */
    public Integer add(Integer i1, Integer i2) {
        return pojo.add(i1, i2);
    }

    /**
     * Delegates to pojo.add(java.util.List).
     * @param numbers <b>java.util.List</b>
     * @return <b>java.lang.Integer</b>
     */
    public Integer add(List numbers) {
        return pojo.add(numbers);
    }

    public void ejbCreate() {}

    public void ejbActivate() throws EJBException {}

    public void ejbPassivate() throws EJBException {}

    public void ejbRemove() throws EJBException {}

    public void setSessionContext(SessionContext sessionContext) throws EJBException {}
}
