/*
 * Static accessors over one SharedPreferences file named by preferencesKey, obtained on every call
 * through Resources.getContext(). It holds simple settings (language, login state, user and pass,
 * three commit counters, last version), a set of album names, a JSON list of pending sheet URLs,
 * and the light-box compositions. Each composition is a Gson JSON array of BoxImageModel stored
 * under the composition's own name as key, so those keys share the file with fixed keys such as
 * "language" and "albums". All writes use apply(), which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.braratro.croqueta.Controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braratro.croqueta.Models.BoxImageModel;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferencesController {

    private static String preferencesKey = "my_preferences";
    /**
     * The same set object that getAlbums last returned; it stays null until getAlbums runs, so
     * addAlbum needs a getAlbums call before it.
     */
    private static Set<String> cachedAlbums;

    public static void setLanguage(String language) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("language", language).apply();
    }

    public static String getLanguage() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        // Falls back to "es_ES" when no language has been stored.
        return sp.getString("language", "es_ES");
    }

    public static void setIsLogged(boolean isLogged) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("is_logged", isLogged).apply();
    }

    public static boolean isLogged() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        // False until setIsLogged(true) has been called.
        return sp.getBoolean("is_logged", false);
    }

    public static void setUser(String user) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("user", user).apply();
    }

    public static String getUser() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        // Null when no user has been stored; getPass behaves the same way.
        return sp.getString("user", null);
    }

    public static void setPass(String pass) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("pass", pass).apply();
    }

    public static String getPass() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        return sp.getString("pass", null);
    }

    public static void setClassesCommit(int num) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("classes_commit", num).apply();
    }
    /**
     * The three commit counters each default to 0 when never set.
     */
    public static int getClassesCommit() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        return sp.getInt("classes_commit", 0);
    }

    public static void setSheetsCommit(int num) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("sheets_commit", num).apply();
    }
    public static int getSheetsCommit() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        return sp.getInt("sheets_commit", 0);
    }

    public static void setSmilesCommit(int num) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("smiles_commit", num).apply();
    }
    public static int getSmilesCommit() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        return sp.getInt("smiles_commit", 0);
    }


    /**
     * Adds to the cached set and writes that whole set back; adding a name already present leaves
     * the set unchanged.
     */
    public static void addAlbum(String album) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor speditor = sp.edit();
        AppLogger.info("add album: "+album);
        cachedAlbums.add(album);
        speditor.putStringSet("albums", cachedAlbums).apply();
    }

    public static Set<String> getAlbums() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        Set<String> setFromPrefs = sp.getStringSet("albums", new HashSet<String>());
        // The set from getStringSet must not be modified, so a new HashSet is made before it
        // becomes the cache that addAlbum and cleanAlbums change.
        Set<String> set = new HashSet<>(setFromPrefs);
        cachedAlbums = set;
        return set;
    }

    public static void cleanAlbums() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        // getAlbums gives the cached copy, so the cache is emptied too.
        Set<String> setFromPrefs = getAlbums();
        setFromPrefs.clear();
        sp.edit().putStringSet("albums", setFromPrefs).apply();
    }

    /**
     * Before serializing, copies each model's Matrix into a float[9] with getValues, so the JSON
     * carries the transform as nine numbers in row order. A pure translation by (5, 7) gives [1,
     * 0, 5, 0, 1, 7, 0, 0, 1]. The models passed in are changed in place through setMatrixArr.
     */
    public static void setComposition(String compositionName, ArrayList<BoxImageModel> boxImageModels) {

        for (int i=0; i<boxImageModels.size(); i++) {
            float[] matrixValues = new float[9];
            boxImageModels.get(i).getMatrix().getValues(matrixValues);
            boxImageModels.get(i).setMatrixArr(matrixValues);
        }

        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        String json = new Gson().toJson(boxImageModels);
        AppLogger.info("json composition: "+json);
        // An existing entry with this name is replaced.
        spe.putString(compositionName, json);
        spe.apply();
    }

    /**
     * Does nothing when the old name has no entry. The remove and the put go through one editor,
     * so the entry moves in a single apply; an entry already under the new name is replaced.
     */
    public static void editCompositionName(String oldCompositionName, String newCompositionName) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor speditor = sp.edit();

        if (sp.contains(oldCompositionName)) {
            String compositionString = sp.getString(oldCompositionName, null);
            speditor.remove(oldCompositionName);
            speditor.putString(newCompositionName,compositionString);
            speditor.apply();
        }
    }

    /**
     * Copies the raw JSON string to name + " - copia" without parsing it; when the source name has
     * no entry, nothing is written.
     */
    public static void duplicateComposition(String oldCompositionName) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor speditor = sp.edit();

        if (sp.contains(oldCompositionName)) {
            String compositionString = sp.getString(oldCompositionName, null);
            speditor.putString(oldCompositionName+" - copia",compositionString);
            speditor.apply();
        }
    }

    public static void deleteComposition(String name) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor speditor = sp.edit();

        // The contains check only skips an apply when there is nothing to remove.
        if (sp.contains(name)) {
            speditor.remove(name);
            speditor.apply();
        }
    }

    /**
     * Parses the JSON array into BoxImageModel objects and returns null when the name has no
     * entry. Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that callers
     * can add to and remove from.
     */
    public static List<BoxImageModel> getComposition(String compositionName) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        if (sp.contains(compositionName)) {
            String compositionString = sp.getString(compositionName, null);
            BoxImageModel[] boxImageModelsTemp = new Gson().fromJson(compositionString, BoxImageModel[].class);
            List<BoxImageModel> boxImageModels = Arrays.asList(boxImageModelsTemp);
            boxImageModels = new ArrayList<BoxImageModel>(boxImageModels);
            return boxImageModels;
        } else {
            return null;
        }
    }

    /**
     * Replaces the whole pending list with the given one, stored as a JSON array.
     */
    public static void saveSheetUrlsToDownload(ArrayList<String> urls) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(urls);
        spe.putString("sheet_urls", json).apply();
    }

    /**
     * Reads the list, drops every entry equal to url and writes the rest back. Gson yields null
     * for a missing key, so a list must have been saved first. The i-- after remove keeps the
     * index on the element that shifted into slot i: for [a, b, b, c] removing b, i=1 removes b,
     * the next check at 1 finds the second b, then c, leaving [a, c].
     */
    public static void removeSheetUrlToDownload(String url) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString("sheet_urls", null);
        java.lang.reflect.Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> urls = gson.fromJson(json, type);
        AppLogger.info("url de sheet descargada a borrar: "+url);
        for (int i = 0; i < urls.size(); i++) {
            AppLogger.info("url en i: "+urls.get(i));
            if (urls.get(i).equals(url)) {
                urls.remove(i--);
            }
        }
        json = gson.toJson(urls);
        sp.edit().putString("sheet_urls", json).apply();
    }

    /**
     * Returns null when no list has been saved yet; the TypeToken keeps the String element type
     * for Gson.
     */
    public static ArrayList<String> getSheetUrlsToDownload() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString("sheet_urls", null);
        java.lang.reflect.Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> urls = gson.fromJson(json, type);
        return urls;
    }

    public static String getLastVersion() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        // Falls back to "0.0.0" before any version has been stored.
        return sp.getString("last_version", "0.0.0");
    }

    public static void setLastVersion(String version) {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        sp.edit().putString("last_version", version).apply();
    }

    /**
     * Logs key names only, not values; composition names show up here among the fixed keys.
     */
    public static void listAllKeys() {
        SharedPreferences sp = Resources.getContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        Map<String,?> keys = sp.getAll();
        AppLogger.debug("*****Shared preferences keys*****");
        for(Map.Entry<String,?> entry : keys.entrySet()){
            AppLogger.info("key: "+entry.getKey());
        }
        AppLogger.debug("*********************************");
    }
}
