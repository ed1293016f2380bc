// Stand-in for Couchbase Lite's com.couchbase.lite.Database: a document store kept as one JSON file,
// "<directory>/<name>.cblite2.json", rewritten on every change and read back when opened again.
package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Database {

    private final String name;
    private final File file;
    /** Document id to its properties, in order of first save. */
    private final LinkedHashMap<String, HashMap<String, Object>> docs = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        this.name = name;
        this.file = new File(config.getDirectory(), name + ".cblite2.json");
        try {
            if (file.exists()) {
                JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    docs.put(id, (HashMap<String, Object>) fromJson(all.get(id)));
                }
            }
        } catch (Exception e) {
            throw new CouchbaseLiteException("Cannot open database " + file, e);
        }
    }

    public String getName() {
        return name;
    }

    /** Null when no document has that id. */
    public synchronized Document getDocument(String id) {
        HashMap<String, Object> data = docs.get(id);
        return data == null ? null : new Document(id, data);
    }

    /** Replaces the document with the same id, or adds it. */
    public synchronized void save(MutableDocument document) throws CouchbaseLiteException {
        docs.put(document.getId(), document.toMap());
        write();
    }

    public synchronized void delete(Document document) throws CouchbaseLiteException {
        // The entry is dropped outright here, whereas Couchbase Lite keeps a deletion tombstone
        // for the document; getDocument gives null for it in both.
        docs.remove(document.getId());
        write();
    }

    /** Deletes the store file; this object is empty afterwards. */
    public synchronized void delete() throws CouchbaseLiteException {
        // The object stays usable here, and a later save writes a new file; Couchbase Lite also
        // closes the database when deleting it, so it cannot be used afterwards.
        docs.clear();
        if (file.exists() && !file.delete()) throw new CouchbaseLiteException("Cannot delete " + file, null);
    }

    /** Copies of every document's properties, for queries. */
    synchronized List<HashMap<String, Object>> all() {
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (HashMap<String, Object> data : docs.values()) list.add(Document.copy(data));
        return list;
    }

    private void write() throws CouchbaseLiteException {
        try {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), toJson(docs).toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new CouchbaseLiteException("Cannot write database " + file, e);
        }
    }

    private static Object toJson(Object value) throws Exception {
        if (value == null) return JSONObject.NULL;
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) object.put((String) entry.getKey(), toJson(entry.getValue()));
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) array.put(toJson(item));
            return array;
        }
        return value;
    }

    /** Maps come back as HashMap, arrays as ArrayList and whole numbers as Long. */
    private static Object fromJson(Object value) throws Exception {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return Document.copy(value);
    }
}
