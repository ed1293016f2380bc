// Stand-in for Couchbase Lite's com.couchbase.lite.Result: one row of SelectResult.all(), the
// document's properties under the database name.
package com.couchbase.lite;

import java.util.HashMap;

public class Result {

    private final String databaseName;
    private final HashMap<String, Object> doc;

    Result(String databaseName, HashMap<String, Object> doc) {
        this.databaseName = databaseName;
        this.doc = doc;
    }

    /** {"<database name>": {...properties...}}, a fresh copy. */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> row = new HashMap<>();
        row.put(databaseName, Document.copy(doc));
        return row;
    }
}
