package com.obvelor.util.copybook.beans.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapping file: <code>&lt;payload-mappings&gt;</code> holding one <code>&lt;payload-mapping&gt;</code> per
 * operation and direction.
 */
public class PayloadMappingDoc {

    private List<PayloadMapping> payloadMappings;

    public List<PayloadMapping> getPayloadMappings() {
        if (payloadMappings == null) {
            payloadMappings = new ArrayList<>();
        }
        return payloadMappings;
    }
}
