package com.obvelor.util.copybook;

import com.obvelor.util.ParameterList;
import com.obvelor.util.copybook.beans.mapping.Criterion;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.xstream.XStreamer;

/**
 * Picks the payload mapping of a transaction from a mapping file.
 */
public class MappingHelper {

    private final PayloadMappingDoc mappingDoc;

    /**
     * @param mappingXml the mapping file's text
     */
    public MappingHelper(String mappingXml) {
        mappingDoc = (PayloadMappingDoc) XStreamer.getInstance().fromXML(mappingXml);
    }

    /**
     * @return the first mapping for the operation (or for every operation) and direction whose criteria all hold,
     *         or null when none does
     */
    public PayloadMapping findPayloadDefinition(String payload, String operationName, ParameterList arguments,
        ParameterList attributes, ParameterList metaData, boolean isResponse) {
        for (PayloadMapping mapping : mappingDoc.getPayloadMappings()) {
            if ((mapping.getOperation() == null || mapping.getOperation().equals(operationName))
                && mapping.isResponse() == isResponse && matches(mapping, payload, arguments, attributes, metaData)) {
                return mapping;
            }
        }
        return null;
    }

    private static boolean matches(PayloadMapping mapping, String payload, ParameterList arguments,
        ParameterList attributes, ParameterList metaData) {
        for (Criterion criterion : mapping.getCriteria()) {
            String source = criterion.getSource();
            ParameterList list = "argument".equals(source) ? arguments : "attribute".equals(source) ? attributes
                : "metadata".equals(source) ? metaData : null;
            boolean holds = list == null ? payload != null && payload.contains(criterion.getValue())
                : criterion.getValue().equals(list.getParameterValue(criterion.getKey()));
            if (!holds) {
                return false;
            }
        }
        return true;
    }
}
