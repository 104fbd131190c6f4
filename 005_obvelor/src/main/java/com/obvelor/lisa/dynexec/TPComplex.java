package com.obvelor.lisa.dynexec;

import com.obvelor.lisaint.TransInfo;
import com.obvelor.lisaint.java.HasLisaIntegrator;
import com.obvelor.lisaint.java.JavaIntegrator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * TestPage java object which has complex fields.
 */
public class TPComplex implements HasLisaIntegrator {

    private AnInnerIntegrator subintegrator = new AnInnerIntegrator();
    /**
     * The no-argument constructor starts with an empty list, but the full constructor replaces it
     * with whatever is passed, including null.
     */
    private List iface = new ArrayList();
    private String string;
    private Integer i;
    private long l;
    private String[] strings;
    private TPSimple[] array;
    private TPSimple[][] twodArray;
    /**
     * These static fields are shared by every instance, and toString() prints them with each one.
     */
    private static int staticInt;
    private static Object staticObj;
    private String failTransMsg;
    private Exception ex;
    private LinkedHashSet lHashSet;
    private double[] doubleArray;
    private long[] longArray;
    private int[] intArray;
    
    /**
     * Create a new TPComplex with what it needs.
     * 
     */
    public TPComplex() {
    }
    
    /**
     * Create a new TPComplex with what it needs.
     * 
     * @param iface         The interface.
     * @param string        The string.
     * @param i             The integer.
     * @param l             The long.
     * @param strings       The strings.
     * @param array         The array.
     */
    public TPComplex(List iface, String string, Integer i, long l, String[] strings, TPSimple[] array) {
        // References are stored as given, so the caller's arrays and list stay shared with this
        // object.
        this.iface = iface;
        this.string = string;
        this.i = i;
        this.l = l;
        this.strings = strings;
        this.array = array;
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        String s = "TPComplex:";
        s += " iface=" + (iface == null ? "null" : iface.toString());
        s += " string=" + (string == null ? "null" : string);
        s += " i=" + i;
        s += " l=" + l;
        // Arrays print with their identity form (type and hash code), not their contents.
        s += " strings=" + (strings == null ? "null" : strings.toString());
        s += " array=" + (array == null ? "null" : array.toString());
        s += " staticInt=" + staticInt;
        s += " staticObj=" + (staticObj == null ? "null" : staticObj.toString());
        return s;
    }

    
    //-- Get/Set

    /**
     * Get the subintegrator
     * 
     * @return The subintegrator.
     */
    public AnInnerIntegrator getSubintegrator() {
        return subintegrator;
    }

    /**
     * Set the subintegrator
     * 
     * @param subintegrator The subintegrator.
     */
    public void setSubintegrator(AnInnerIntegrator subintegrator) {
        this.subintegrator = subintegrator;
    }

    /**
     * Get the iface
     * 
     * @return The iface.
     */
    public List getIface() {
        return iface;
    }

    /**
     * Set the iface
     * 
     * @param iface The iface.
     */
    public void setIface(List iface) {
        this.iface = iface;
    }

    /**
     * Get the string
     * 
     * @return The string.
     */
    public String getString() {
        return string;
    }

    /**
     * Set the string
     * 
     * @param string The string.
     */
    public void setString(String string) {
        this.string = string;
    }

    /**
     * Get the i
     * 
     * @return The i.
     */
    public Integer getIntObj() {
        return i;
    }

    /**
     * Set the i
     * 
     * @param i The i.
     */
    public void setIntObj(Integer i) {
        this.i = i;
    }
    
    /**
     * Get the l
     * 
     * @return The l.
     */
    public long getPrimitiveLong() {
        return l;
    }

    /**
     * Set the l
     * 
     * @param l The l.
     */
    public void setPrimitiveLong(long l) {
        this.l = l;
    }

    /**
     * Get the strings
     * 
     * @return The strings.
     */
    public String[] getStrings() {
        return strings;
    }

    /**
     * Set the strings
     * 
     * @param strings The strings.
     */
    public void setStrings(String[] strings) {
        this.strings = strings;
    }

    /**
     * Get the array
     * 
     * @return The array.
     */
    public TPSimple[] getArray() {
        return array;
    }

    /**
     * Set the array
     * 
     * @param array The array.
     */
    public void setArray(TPSimple[] array) {
        this.array = array;
    }

    /**
     * Get the two-dimensional array
     * 
     * @return The two-dimensional array.
     */
    public TPSimple[][] get2DArray() {
        return twodArray;
    }

    /**
     * Set the two-dimensional array
     * 
     * @param twodArray The two-dimensional array.
     */
    public void set2DArray(TPSimple[][] twodArray) {
        this.twodArray = twodArray;
    }

    /**
     * Get the static int
     * 
     * @return The static int.
     */
    public static int getStaticInt() {
        return staticInt;
    }

    /**
     * Set the static int
     * 
     * @param staticInt The static int.
     */
    public static void setStaticInt(int staticInt) {
        TPComplex.staticInt = staticInt;
    }

    /**
     * Get the static Object
     * 
     * @return The static Object.
     */
    public static Object getStaticObj() {
        return staticObj;
    }

    /**
     * Set the static Object
     * 
     * @param staticObj The static Object.
     */
    public static void setStaticObj(Object staticObj) {
        TPComplex.staticObj = staticObj;
    }

    /**
     * Always throws an exception.
     * 
     * @throws Exception Always.
     * 
     * @return Never returns normally.
     */
    public String throwException() throws Exception {
        throw new Exception("Exception");
    }

    /**
     * Fail the transaction.
     * 
     * @param withMsg   The message to send.
     */
    public void failTransaction(String withMsg) {
        // Nothing fails here. The message is only reported by the next getLisaIntegrator() call.
        failTransMsg = withMsg;
    }

    /**
     * Make the next integrator report carry an exception.
     */
    public Object haveExExceptionInLisaIntegrator() {
        // The exception is only reported by the next getLisaIntegrator() call, and the returned
        // TPSimple has nothing to do with it.
        ex = new Exception("Exception");
        return new TPSimple();
    }

    /**
     * Create a starting LinkedHashSet
     * 
     */
    public void generateStartingLinkedHashSet() {
        // Any existing set is replaced by a new one holding a single element.
        lHashSet = new LinkedHashSet();
        lHashSet.add("Object 1");
    }

    /**
     * Return LinkedHashSet field
     * 
     * @return The LinkedHashSet
     */
    
    public LinkedHashSet getlHashSet() {
        return lHashSet;
    }

    /**
     * Set the LinkedHashSet
     * 
     * @param lHashSet The LinkedHashSet
     */
    
    public void setlHashSet(LinkedHashSet lHashSet) {
        this.lHashSet = lHashSet;
    }

    /**
     * Returns an integrator whose transaction is marked as failed.
     */
    public Object returnsLisaIntegratorFailed() {
        // This returns the integrator object itself, while getLisaIntegrator() returns its XML.
        JavaIntegrator ji = new JavaIntegrator();
        TransInfo ti = ji.getCurTrans();
        ti.setLISAProp("TPCOMPLEX", this.toString());
        ti.assertLog(true, this.toString());
        ti.sendLISATestEvent(101, "short", "long");
        ti.setBuildStatus("F", "bad things happened");
        return ji;
    }
    
    /**
     * Reports the transaction state as integrator XML.
     * 
     * @return The integrator XML.
     */
    public String getLisaIntegrator() {
        JavaIntegrator ji = new JavaIntegrator();
        TransInfo ti = ji.getCurTrans();
        ti.setLISAProp("TPCOMPLEX", this.toString());
        ti.assertLog(true, this.toString());
        ti.sendLISATestEvent(101, "short", "long");
        // A pending failure message wins over a pending exception, and each is cleared once
        // reported. For example, after failTransaction("x") and haveExExceptionInLisaIntegrator(),
        // the calls report failure "x", then the exception, then success.
        if (failTransMsg != null) {
            ti.setBuildStatus("F", failTransMsg);
            failTransMsg = null;
        } else if (ex != null) {
            ti.setException(ex);
            ex = null;
        } else { 
            ti.setBuildStatus("S", "TPComplex object working");
        }
        String xml = ji.toXML();
        return xml;
    }

    /**
     * Get the intArray
     * 
     * @return The intArray
     */
    
    public int[] getIntArray() {
        return intArray;
    }

    /**
     * Set the intArray
     * 
     * @param intArray The intArray
     */
    
    public void setIntArray(int[] intArray) {
        this.intArray = intArray;
    }

    /**
     * Get the longArray
     * 
     * @return The longArray
     */
    
    public long[] getLongArray() {
        return longArray;
    }

    /**
     * Set the longArray
     * 
     * @param longArray The longArray
     */
    
    public void setLongArray(long[] longArray) {
        this.longArray = longArray;
    }

    /**
     * Get the doubleArray
     * 
     * @return The doubleArray
     */
    
    public double[] getDoubleArray() {
        return doubleArray;
    }

    /**
     * Set the doubleArray
     * 
     * @param doubleArray The doubleArray
     */
    
    public void setDoubleArray(double[] doubleArray) {
        this.doubleArray = doubleArray;
    }
}
