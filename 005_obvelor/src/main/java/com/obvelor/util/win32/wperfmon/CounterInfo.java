/*
 * Holds the four names that identify one performance counter (machine, category, counter and
 * optional instance). It joins them into display names and writes or reads them as a small XML
 * element. The public constants also name the tags and attributes of the counter catalog document
 * that CounterTreeModel parses into a tree.
 */
package com.obvelor.util.win32.wperfmon;

import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Describes one Windows Performance Counter that is available for real time
 * collection.
 */
public class CounterInfo {

    /**
     * Attribute on the catalog document's root element that carries the machine name;
     * CounterTreeModel uses it as the label of the tree's root node.
     */
    public static final String MACHINE_NAME = "machineName";
    public static final String PERFMON_TAG = "PerfmonCounter";
    public static final String MACHINE = "Machine";

    /**
     * Element tags of the catalog document, which nests Category, Counter and Instance elements
     * under their parent tags; CATEGORY, COUNTER and INSTANCE also serve as the child tags in
     * writeXML.
     */
    public static final String DOC_ROOT = "PerformanceCounters";
    public static final String CATEGORY_PARENT = "PerformanceCategories";
    public static final String CATEGORY = "PerformanceCategory";
    public static final String COUNTER_PARENT = "Counters";
    public static final String COUNTER = "Counter";
    public static final String INSTANCES_PARENT = "Instances";
    public static final String INSTANCE = "Instance";

    /**
     * Attributes read from each category, counter and instance element; only categories and
     * counters have a description read from them.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";

    /**
     * The four fields start as null with the no-argument constructor; the getters return them as
     * stored, while naming, XML output and equals pass each one through StrUtil.safeString first.
     */
    private String machineName;

    private String performanceCategory;

    private String instanceName;

    private String counterName;

    /**
     * ctor
     */
    public CounterInfo() { }
    
    /**
     * ctor for XML
     */
    public CounterInfo(Element e) {
        // readXML looks for a PerfmonCounter child of e rather than reading e itself, so callers
        // must pass the element that contains the one writeXML produced.
        readXML(e);
    }
    
    /**
     * ctor
     * @param machineName
     * @param performanceCategory
     * @param instanceName
     * @param counterName
     */
    public CounterInfo(String machineName,
                       String performanceCategory,
                       String instanceName,
                       String counterName) {
        this.machineName = machineName;
        this.performanceCategory = performanceCategory;
        this.instanceName = instanceName;
        this.counterName = counterName;
    }

    /**
     * get machine name
     * @return name
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * set machine name
     * @param machineName machine name
     */
    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    /**
     * get the perf category
     * @return category
     */
    public String getPerformanceCategory() {
        return performanceCategory;
    }

    /**
     * set perf category
     * @param performanceCategory category
     */
    public void setPerformanceCategory(String performanceCategory) {
        this.performanceCategory = performanceCategory;
    }

    /**
     * get instance name
     * @return instance name
     */
    public String getInstanceName() {
        return instanceName;
    }

    /**
     * set instance name
     * @param instanceName instance name
     */
    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * counter name
     * @return counter name
     */
    public String getCounterName() {
        return counterName;
    }

    /**
     * set counter name
     * @param counterName
     */
    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public String toString() {
        return getLongName();
    }

    /**
     * get machine-counter
     * @return short name
     */
    public String getShortName() {
        // Leaves out category and instance; for example, machine "srv1" and counter "Hits" give
        // "srv1-Hits".
        return new StringBuffer().append(StrUtil.safeString(machineName)).append("-").append(StrUtil.safeString(counterName)).toString();
    }

    /**
     * get full thing
     * @return machine-category-counter, plus -instance if there is one
     */
    public String getLongName() {
        StringBuffer sb = new StringBuffer(128);
        sb.append(StrUtil.safeString(machineName)).append("-");
        sb.append(StrUtil.safeString(performanceCategory)).append("-");
        sb.append(StrUtil.safeString(counterName));
        // The instance segment is added only when there is an instance name; for example, srv1,
        // Processor and Time with instance "_Total" give "srv1-Processor-Time-_Total", and without
        // an instance they give "srv1-Processor-Time".
        if(!StrUtil.isEmpty(instanceName)) {
            sb.append("-").append(StrUtil.safeString(instanceName));
        }
        String s = sb.toString();
        return s;
    }
    
    /**
     * write xml
     * @param pw xml
     */
    public void writeXML(PrintWriter pw) {
    	// Writes the children in the order Machine, PerformanceCategory, Counter, Instance;
    	// readXML looks each one up by tag, so the order matters only to readers of the output.
    	XMLUtils.streamOpenTag(pw, PERFMON_TAG);
    	XMLUtils.streamTagAndChild(pw, MACHINE, StrUtil.safeString(machineName));
    	XMLUtils.streamTagAndChild(pw, CATEGORY, StrUtil.safeString(performanceCategory));
    	XMLUtils.streamTagAndChild(pw, COUNTER, StrUtil.safeString(counterName));
    	XMLUtils.streamTagAndChild(pw, INSTANCE, StrUtil.safeString(instanceName));
    	XMLUtils.streamCloseTag(pw, PERFMON_TAG);
    }
    
    /**
     * read xml
     * @param e
     */
    private void readXML(Element e) {
        Element ce = XMLUtils.findChildElement(e, PERFMON_TAG);
        // Without a PerfmonCounter child, the object keeps the values it had before this call.
        if(ce == null) return;
        setMachineName(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, MACHINE)));
        setPerformanceCategory(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, CATEGORY)));
        setCounterName(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, COUNTER)));
        setInstanceName(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, INSTANCE)));
    }
    
    /**
     * Two objects are equal when all four names match after StrUtil.safeString is applied to each
     * one.
     */
    public boolean equals(Object o)	{
        if(o == null) return false;
        if(!(o instanceof CounterInfo)) return false;
        CounterInfo ci = (CounterInfo) o;
        if(!StrUtil.safeString(machineName).equals(StrUtil.safeString(ci.getMachineName()))) return false;
        if(!StrUtil.safeString(performanceCategory).equals(StrUtil.safeString(ci.getPerformanceCategory()))) return false;
        if(!StrUtil.safeString(counterName).equals(StrUtil.safeString(ci.getCounterName()))) return false;
        if(!StrUtil.safeString(instanceName).equals(StrUtil.safeString(ci.getInstanceName()))) return false;
        return true;
    }
    
}
