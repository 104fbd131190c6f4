package com.obvelor.util.win32.wperfmon;

import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This JTree model is used to hold a tree structure describing the 
 * results of a call to getCounters().  getCounters() gets all the
 * counters for a given performance category on a given machine.
 * The actual counters are gotten on the leaves of this tree,
 * and information about the tree is located in non-leaves.
 * Tree structure looks like this:<BR>
 * - # Machine<BR>
 *   - # Performance Category<BR>
 *     - # Counters<BR>
 *      - # Instances<BR>
 *
 */

public class CounterTreeModel extends DefaultTreeModel {

    /**
     * maps from performance category to description
     */
    private HashMap catDescriptions = new HashMap();
    /**
     * maps from category name + counter name to the counter's description
     */
    private HashMap catCounterDescriptions = new HashMap();

    /**
     * indices for the paths
     */
    private static final int MACHINE = 0;
    /**
     * These are positions in TreePath.getPath(). The root node, holding the machine name, is at 0.
     */
    private static final int CATEGORY = 1;
    private static final int COUNTER = 2;
    private static final int INSTANCE = 3;

    /**
     * ctor
     */
    public CounterTreeModel() {
        // With asksAllowsChildren set, a node counts as a leaf only when getAllowsChildren() is
        // false, not when it has no children. A category with no counters still shows as a folder.
        super(new DefaultMutableTreeNode(), true);
    }

    /**
     * given a path, get the description for it, either for
     * a category or for a counter
     * @param path the path to check
     * @return the description, or an empty string if none available
     */
    public String getDescriptionForPath(TreePath path) {
        // The path length gives the depth: 1 is the machine, 2 a category, 3 a counter and 4 an
        // instance. Instances have no description of their own, so depth 4 reports the one for its
        // counter.
        if(path == null) {
            return "Please select an element for its description.";
        }
        switch(path.getPathCount()) {
            case 1:
                return "Descriptions for the selected machine's metrics will be shown here.";
            case 2: {
                String name = path.getLastPathComponent().toString();
                return StrUtil.safeString(getCategoryDescription(name));
            }
            case 3: {
                DefaultMutableTreeNode countNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                String catName = countNode.getParent().toString();
                String counterName = countNode.toString();
                return StrUtil.safeString(getCounterDescription(catName, counterName));
            }
            case 4: {
                DefaultMutableTreeNode instNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                DefaultMutableTreeNode countNode = (DefaultMutableTreeNode) instNode.getParent();
                String catName = countNode.getParent().toString();
                String counterName = countNode.toString();
                return StrUtil.safeString(getCounterDescription(catName, counterName));
            }
            default:
                return "";
        }
    }

    /**
     * given a path to a leaf, build a CounterInfo object for it,
     * or null if it is not available
     * @param path the path to check
     * @return the CounterInfo, or null if none available
     */
    public CounterInfo makeCounterInfoFrom(TreePath path) {
        // Only leaves yield a CounterInfo. Categories always allow children. A counter allows them
        // only when its XML had an Instances element.
        if(path == null) {
            return null;
        }
        DefaultMutableTreeNode last = (DefaultMutableTreeNode) path.getLastPathComponent();
        if(last.getAllowsChildren()) {
            return null;
        }
        // A path of two nodes or fewer ends above the counter level.
        if(path.getPathCount() <= 2) {
            return null;
        }
        // path :: machine-category-counter-instance
        Object[] nodes = path.getPath();
        CounterInfo ci = new CounterInfo();
        ci.setMachineName(nodes[CounterTreeModel.MACHINE].toString());
        ci.setPerformanceCategory(nodes[CounterTreeModel.CATEGORY].toString());
        ci.setCounterName(nodes[CounterTreeModel.COUNTER].toString());
        // A three-node path ends at a counter with no instances. Its instance becomes "" rather
        // than null.
        if(nodes.length > CounterTreeModel.INSTANCE) {
            ci.setInstanceName(nodes[CounterTreeModel.INSTANCE].toString());
        } else {
            ci.setInstanceName("");
        }
        return ci;
    }

    /**
     * get the description of a category
     * @param category the category
     * @return the description
     */
    public String getCategoryDescription(String category) {
        return (String) catDescriptions.get(category);
    }

    /**
     * get the description of this counter in this category
     * @param category the category
     * @param counter the counter
     * @return the description
     */
    public String getCounterDescription(String category, String counter) {
        // The key joins category and counter with no separator, the same way setCounterDocument
        // builds it. Thus ("ab","c") and ("a","bc") both map to "abc".
        return (String) catCounterDescriptions.get(new StringBuffer().append(category)
                                                                     .append(counter).toString());
    }

    /**
     * wire up the tree model
     * @param doc the document with all the stuff in it
     */
    public void setCounterDocument(Document doc) {
        // The machine name comes from the root element's attribute, and a missing value becomes
        // "".
        Element docEl = doc.getDocumentElement();
        String machineName = StrUtil.safeString(docEl.getAttribute(CounterInfo.MACHINE_NAME));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(machineName);
        Element elCategories = XMLUtils.findChildElement(docEl, CounterInfo.CATEGORY_PARENT);
        // These lists are reused. counters is cleared before each category and instances before
        // each counter, so items never carry over.
        List cats = new ArrayList();
        List counters = new ArrayList();
        List instances = new ArrayList();

        // Without a categories element the tree is just the machine node.
        if(elCategories == null) {
            // no categories
            setRoot(root);
            return;
        }

        // get all of the categories
        XMLUtils.getChildNodeList(cats, elCategories, CounterInfo.CATEGORY, false);
        for(int cati = 0; cati < cats.size(); ++cati) {
            Element elCategory = (Element) cats.get(cati);
            String catName = elCategory.getAttribute(CounterInfo.NAME);
            String catDescription = StrUtil.safeString(elCategory.getAttribute(CounterInfo.DESCRIPTION));
            // A repeated category name replaces the earlier description in the map, yet each one
            // still gets its own tree node.
            catDescriptions.put(catName, catDescription);
            Element elCounters = XMLUtils.findChildElement(elCategory, CounterInfo.COUNTER_PARENT);
            DefaultMutableTreeNode catNode = new DefaultMutableTreeNode(catName, true);
            root.add(catNode);

            // do we have some counters?
            if(elCounters != null) {
                counters.clear();
                XMLUtils.getChildNodeList(counters, elCounters, CounterInfo.COUNTER, false);
                for(int counti = 0; counti < counters.size(); ++counti) {
                    Element elCounter = (Element) counters.get(counti);
                    String countName = elCounter.getAttribute(CounterInfo.NAME);
                    String countDescription = StrUtil.safeString(elCounter.getAttribute(CounterInfo.DESCRIPTION));
                    // Descriptions are added to the maps and never removed. Loading a second
                    // document keeps the entries from the first.
                    catCounterDescriptions.put(new StringBuffer().append(catName).append(countName).toString(),
                                               countDescription);
                    Element elInstances = XMLUtils.findChildElement(elCounter, CounterInfo.INSTANCES_PARENT);

                    // An Instances element, even an empty one, makes the counter a non-leaf.
                    // makeCounterInfoFrom then rejects it.
                    DefaultMutableTreeNode countNode = new DefaultMutableTreeNode(countName, (elInstances != null));
                    catNode.add(countNode);

                    // do we have instances?
                    if(elInstances != null) {
                        instances.clear();
                        XMLUtils.getChildNodeList(instances, elInstances, CounterInfo.INSTANCE, false);
                        for(int insti = 0; insti < instances.size(); ++insti) {
                            Element elInstance = (Element) instances.get(insti);
                            String instName = elInstance.getAttribute(CounterInfo.NAME);
                            // Instances are always leaves, so every instance path can be turned
                            // into a CounterInfo.
                            DefaultMutableTreeNode instNode = new DefaultMutableTreeNode(instName, false);
                            countNode.add(instNode);
                        }
                    }
                }
            }
        }
        // The root is set only once the whole tree is built, so listeners see one complete
        // structure change.
        setRoot(root);
    }

    /**
     * given the document, collect its categories and their descriptions
     * @param doc the document
     * @return map of category to description
     */
    static public Map getPerformanceCategories(Document doc) {
        // This is static and does not touch any model's maps. It returns an empty map, never null,
        // when there are no categories.
        Element docEl = doc.getDocumentElement();
        Element elCategories = XMLUtils.findChildElement(docEl, CounterInfo.CATEGORY_PARENT);
        List cats = new ArrayList();
        Map catDescriptions = new HashMap();

        if(elCategories == null) {
            // no categories
            return catDescriptions;
        }

        // get all of the categories
        XMLUtils.getChildNodeList(cats, elCategories, CounterInfo.CATEGORY, false);
        for(int cati = 0; cati < cats.size(); ++cati) {
            Element elCategory = (Element) cats.get(cati);
            String catName = elCategory.getAttribute(CounterInfo.NAME);
            String catDescription = StrUtil.safeString(elCategory.getAttribute(CounterInfo.DESCRIPTION));
            catDescriptions.put(catName, catDescription);
        }
        return catDescriptions;
    }
}
