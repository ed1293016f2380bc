// Stand-in for Couchbase Lite's com.couchbase.lite.CouchbaseLite (not served here): see Database.
package com.couchbase.lite;

import android.content.Context;

public final class CouchbaseLite {

    private CouchbaseLite() {}

    /** Nothing to set up: every Database is opened in the directory its configuration names. */
    public static void init(Context context) {}
}
