// Stand-in for Couchbase Lite's com.couchbase.lite.Query: select all from a database where a
// condition holds, run over the stored documents.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Query {

    private DataSource source;
    private Expression where;

    Query() {}

    public Query from(DataSource source) {
        this.source = source;
        return this;
    }

    public Query where(Expression where) {
        this.where = where;
        return this;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        List<Result> rows = new ArrayList<>();
        for (HashMap<String, Object> doc : source.database.all()) {
            if (where == null || Boolean.TRUE.equals(where.evaluate(doc))) rows.add(new Result(source.database.getName(), doc));
        }
        return new ResultSet(rows);
    }
}
