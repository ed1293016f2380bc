// Stand-in for Couchbase Lite's com.couchbase.lite.DatabaseConfiguration: where the store file lives.
package com.couchbase.lite;

public class DatabaseConfiguration {

    private String directory = ".";

    public DatabaseConfiguration setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public String getDirectory() {
        return directory;
    }
}
