package com.obvelor.lisa.remoteproxy.ejb;

import java.util.List;

/**
 * A simple spike in POJO interface.
 */
public class CalculatorLocalPOJO {
    
    private int operand1;
    private int operand2;
    
    /**
     * Constructor.
     */
    public CalculatorLocalPOJO() {        
    }
    
    /**
     * Add the argument values.
     * @param i1 <b>int</b>
     * @param i2 <b>int</b>
     * @return <b>int</b>
     */
    public int add(int i1, int i2) {
        return i1 + i2;
    }
    
    /**
     * Add the class specific argument values.
     * @return <b>int</b>
     */
    public int add() {
        return add(operand1, operand2);
    }
    
    /**
     * Add the argument values.
     * @param i1 <b>java.lang.Integer</b>
     * @param i2 <b>java.lang.Integer</b>
     * @return <b>java.lang.Integer</b>
     */
    public Integer add(Integer i1, Integer i2) {
        if (i1 == null) {
            throw new NullPointerException("i1 is null");
        }
        if (i2 == null) {
            throw new NullPointerException("i2 is null");
        }
        
        return new Integer(i1.intValue() + i2.intValue());
    }
    
    /**
     * Add the argument values.
     * @param numbers <b>java.util.List</b>
     * @return <b>java.lang.Integer</b>
     */
    public Integer add(List numbers) {
        if (numbers == null) {
            throw new NullPointerException("numbers is null");
        }
        if (numbers.size() != 2) {
            throw new IllegalArgumentException("There must be exactly 2 java.lang.Integers.");
        }
        
        if (!(numbers.get(0) instanceof Integer)) {
            throw new IllegalArgumentException("The first number is not a java.lang.Integer.");
        }
        if (!(numbers.get(1) instanceof Integer)) {
            throw new IllegalArgumentException("The second number is not a java.lang.Integer.");
        }
        
        Integer i1 = (Integer) numbers.get(0);
        Integer i2 = (Integer) numbers.get(1);
        
        return add(i1, i2);
    }

    /**
     * @return the operand1
     */
    public int getOperand1() {
        return operand1;
    }

    /**
     * @param operand1 the operand1 to set
     */
    public void setOperand1(int operand1) {
        this.operand1 = operand1;
    }

    /**
     * @return the operand2
     */
    public int getOperand2() {
        return operand2;
    }

    /**
     * @param operand2 the operand2 to set
     */
    public void setOperand2(int operand2) {
        this.operand2 = operand2;
    }
    
}
