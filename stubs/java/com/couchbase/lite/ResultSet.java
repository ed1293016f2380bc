// Stand-in for Couchbase Lite's com.couchbase.lite.ResultSet: the rows of one query run.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public class ResultSet {

    private final List<Result> rows;
    private int next;

    ResultSet(List<Result> rows) {
        this.rows = rows;
    }

    /** The next row, or null after the last. */
    public Result next() {
        return next < rows.size() ? rows.get(next++) : null;
    }

    /** The rows not yet read by next(). */
    public List<Result> allResults() {
        List<Result> rest = new ArrayList<>(rows.subList(next, rows.size()));
        next = rows.size();
        return rest;
    }
}
