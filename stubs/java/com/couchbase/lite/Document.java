// Stand-in for Couchbase Lite's com.couchbase.lite.Document: a read-only copy of a stored document.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Document {

    private final String id;
    HashMap<String, Object> data;

    Document(String id, Map<String, Object> data) {
        this.id = id;
        this.data = copy(data);
    }

    public String getId() {
        return id;
    }

    public MutableDocument toMutable() {
        return new MutableDocument(id, data);
    }

    /** A fresh copy the caller may change: maps are HashMap, lists ArrayList, whole numbers Long. */
    public HashMap<String, Object> toMap() {
        return copy(data);
    }

    /** Deep copy in the form the store keeps values. */
    @SuppressWarnings("unchecked")
    static <T> T copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put((String) entry.getKey(), copy(entry.getValue()));
            return (T) map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copy(item));
            return (T) list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return (T) Long.valueOf(((Number) value).longValue());
        if (value instanceof Float) return (T) Double.valueOf(((Float) value).doubleValue());
        return (T) value;
    }
}
