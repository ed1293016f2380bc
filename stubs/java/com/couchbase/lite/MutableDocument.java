// Stand-in for Couchbase Lite's com.couchbase.lite.MutableDocument: a document to save by id.
package com.couchbase.lite;

import java.util.Map;

public class MutableDocument extends Document {

    public MutableDocument(String id, Map<String, Object> data) {
        super(id, data);
    }

    /** Replaces every property with those of the map. */
    public MutableDocument setData(Map<String, Object> data) {
        this.data = copy(data);
        return this;
    }
}
