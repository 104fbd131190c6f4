/*
 * Named set of values from which a test picks one at random. The set either holds fixed strings
 * read from XML or, on first use, reads up to maxItems records from a named data set. getRandom
 * picks uniformly with a shared Random, and in data set mode it also copies the chosen record into
 * the test state. loadRandSets builds sets from RandomList elements, and writeXML writes one back
 * in the same shape.
 */
package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RandSet implements Serializable, NamedObject
{
    protected static Log cat = LogFactory.getLog(
        RandSet.class.getName()
    );

    private static int counter = 0;
    /**
     * Default names come from a class-wide counter, giving RAND1, RAND2 and so on; loadRandSet
     * replaces this with the name attribute.
     */
    private String name = "RAND" + (++counter);
    private boolean staticValues = true;
    private List values = new ArrayList(32); // holds strings or maps, depending
                             // on staticValues
    private boolean readDSYet;
    private String dsName;
    private int maxItems = 100;

    private static Random ran = new Random(System.currentTimeMillis());

    private static final String DS_TAG = "ds";
    private static final String MAXITEMS_TAG = "maxItems";

    public String getName()
    {
        return name;
    }

    public void setName(String nm)
    {
        name = nm;
    }

    public boolean isStaticValues()
    {
        return staticValues;
    }

    public void setStaticValues(boolean staticValues)
    {
        this.staticValues = staticValues;
    }

    public String getDSName()
    {
        return dsName;
    }

    public void setDSName(String dsName)
    {
        this.dsName = dsName;
    }

    public int getDSMaxItems()
    {
        return maxItems;
    }

    public void setDSMaxItems(int maxItems)
    {
        this.maxItems = maxItems;
    }

    public List getStaticValues()
    {
        return values;
    }

    private static void addRandValues(String vstr, List values)
    {
        // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives a and b, and "a,
        // b" gives a and " b".
        StringTokenizer st = new StringTokenizer(vstr, ",", false);
        while (st.hasMoreElements())
            values.add(st.nextElement());
    }

    private void setValues(List v)
    {
        values.clear();
        values.addAll(v);
    }

    /**
     * Get a random entry from this data set
     * @param ts state thread
     * @return a random entry
     * @throws TestRunException if problem happens
     */
    public synchronized String getRandom(TestExec ts) throws TestRunException
    {
        // Synchronized on the instance because data set mode fills values and readDSYet on the
        // first call.
        if (staticValues)
            return getStaticRandom();
        else
            return getDSRandom(ts);
    }

    private String getStaticRandom()
    {
        if (values.size() == 0 )
        {
           cat.info("test.rand.novalues"); 
            return "";
        }
        // nextInt(n) gives 0 to n-1, so with three values each index has an equal chance.
        int c = ran.nextInt(values.size());
        return (String) values.get(c);
    }

    private String getDSRandom(TestExec ts) throws TestRunException
    {
        if (!readDSYet)
        {
            cat.debug("reading ds for random");
            readDataSet(ts);
        }

        // Set even when the data set had fewer records than maxItems, so the read is not repeated.
        readDSYet = true;

        if (values.size() == 0 )
        {
           cat.info("test.rand.novalues"); 
            return "";
        }
        int c = ran.nextInt(values.size());
        Map m = (Map) values.get(c);
        // The chosen record's entries are merged into the test state, and the caller gets the
        // index as text, such as "2".
        ts.setStateValues(m, true);
        return String.valueOf( c );
    }

    private void readDataSet(TestExec ts) throws TestRunException
    {
        DataSet ds = (DataSet) ts.getTestCase().getDataSets().get(dsName);
        if (ds == null)
        {
            throw new TestRunException(Strings.get("test.rand.dsnotfound"), null);
        }
        try
        {
            // Stops at maxItems records or when getRecord returns null. With maxItems 0 nothing is
            // read, and getRandom returns an empty string.
            for (int i = 0;i < maxItems;i++)
            {
                Map m = ds.getRecord();
                if (m == null)
                {
                    return;
                }
                values.add(m);
            }
        }
        catch (Exception ex)
        {
            throw new TestRunException(Strings.get("test.rand.dsreadprob"), ex);
        }
    }

    /** Collect list of randlist nodes that belong to given element */
    public static Vector getNodeRandoms(Element node)
    {
        return XMLUtils.readAllSubElementText(node, "randlist");
    }

    /** Load up all the random sets */
    public static Hashtable loadRandSets(Element node) throws TestDefException
    {
        try
        {
            // getElementsByTagName matches RandomList elements at any depth below node, in
            // document order. A later set with the same name replaces an earlier one in the table.
            NodeList nl = node.getElementsByTagName("RandomList");
            Element e = null;
            Hashtable ht = new Hashtable();
            int i = 0;
            while ((e = (Element) nl.item(i)) != null)
            {
                RandSet r = loadRandSet(e);
                ht.put(e.getAttribute("name"), r);
                i++;
            }
            return ht;
        }
        catch (Exception ex)
        {
            throw new TestDefException(null,Strings.get("test.rand.badread"), ex);
        }
    }

    /** Load up a single random set */
    private static RandSet loadRandSet( Element randNode ) throws TestDefException
    {
        String name = randNode.getAttribute("name");
        try
        {
            RandSet r = new RandSet();
            r.name = name;

            if ( r.name== null )
                return null;

            String ds = XMLUtils.findChildGetItsText(randNode, DS_TAG);
            // No ds child means a static list.
            r.staticValues = (ds == null);
            if (r.staticValues)
            {
                List vals = new ArrayList();
                Element n = XMLUtils.findChildElement(randNode, "values");
                // Values can come from a comma list in one values element and from separate value
                // elements, so <values>a,b</values><value>c</value> yields a, b, c.
                String v = XMLUtils.getChildText(n);
                if (v != null && v.length() != 0)
                {
                    RandSet.addRandValues(v, vals);
                }
                vals.addAll( XMLUtils.readChildStrings(randNode, "value") );
                r.setValues(vals);
            }
            else
            {
                r.dsName = ds;
                // A missing or non-numeric maxItems makes parseInt throw, and this is reported as
                // a definition error for this set.
                r.maxItems = Integer.parseInt(
                    XMLUtils.findChildGetItsText(randNode, MAXITEMS_TAG)
                );
            }
            return r;
        }
        catch (Exception ex)
        {
            throw new TestDefException(name, Strings.get("test.rand.badread"), ex);
        }
    }

    /**
     * Save out XML file to the established print stream
     * @param ps XML stream print stream to write to
     */
    public void writeXML(
        PrintWriter ps)
    {
        ps.println( "    <RandomList name=\"" + 
            XMLUtils.encodeString( name ) + "\" >" );
        if( staticValues )
        {
            // Static values are written as separate value elements, which loadRandSet reads back.
            XMLUtils.streamListOfStrings( ps, values, "value" );
        }
        else
        {
            XMLUtils.streamTagAndChild( ps, DS_TAG, dsName );
            XMLUtils.streamTagAndChild( ps, MAXITEMS_TAG, 
                String.valueOf( maxItems ) );
        }
        ps.println( "    </RandomList>" );
        ps.println();
    }

    public String toString()
    {
        // In data set mode this lists the records read so far.
        return name + " " + values.toString();
    }

}
