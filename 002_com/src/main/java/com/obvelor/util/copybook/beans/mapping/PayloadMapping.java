package com.obvelor.util.copybook.beans.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * How the request or response payload of one operation maps onto copybooks:
 * <pre>
 * &lt;payload-mapping operation="getCustomer" type="request"&gt;
 *   &lt;criterion source="payload" value="CUST"/&gt;
 *   &lt;section name="Header"&gt; &lt;group&gt; &lt;copybook-mapping file="HEADER.cpy"/&gt; &lt;/group&gt; &lt;/section&gt;
 * &lt;/payload-mapping&gt;
 * </pre>
 * A mapping without operation serves every operation; type is request (the default) or response.
 */
public class PayloadMapping {

    private String operation;
    private String type;
    private List<Criterion> criteria;
    private List<SectionMapping> sectionMappings;

    public String getOperation() {
        return operation;
    }

    public boolean isResponse() {
        return "response".equalsIgnoreCase(type);
    }

    /** @return what the payload, arguments, attributes or meta data must hold for this mapping to apply */
    public List<Criterion> getCriteria() {
        if (criteria == null) {
            criteria = new ArrayList<>();
        }
        return criteria;
    }

    public List<SectionMapping> getSectionMappings() {
        if (sectionMappings == null) {
            sectionMappings = new ArrayList<>();
        }
        return sectionMappings;
    }
}
