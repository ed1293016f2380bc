// Stand-in for Couchbase Lite's com.couchbase.lite.SelectResult: only all(), the whole document.
package com.couchbase.lite;

public final class SelectResult {

    private static final SelectResult ALL = new SelectResult();

    private SelectResult() {}

    public static SelectResult all() {
        return ALL;
    }
}
