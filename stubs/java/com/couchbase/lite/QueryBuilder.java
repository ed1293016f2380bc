// Stand-in for Couchbase Lite's com.couchbase.lite.QueryBuilder: starts a Query.
package com.couchbase.lite;

public final class QueryBuilder {

    private QueryBuilder() {}

    public static Query select(SelectResult... results) {
        return new Query();
    }
}
