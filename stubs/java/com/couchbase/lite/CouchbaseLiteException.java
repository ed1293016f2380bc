// Stand-in for Couchbase Lite's com.couchbase.lite.CouchbaseLiteException: a store file failed.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
