/*
 * Looks up students held in the Application singleton, reads a student's sheets and album flag
 * through DDBBManager, and filters a sheet list into time windows by the age in days of each
 * sheet's date. downloadAvatar hands a URL to a background task that fetches the bytes and writes
 * them under the avatars folder of app storage, named after the URL's last path segment. That task
 * refuses names that would land outside the folder. The listener is static, so setStudentListener
 * replaces it for every instance.
 */
package com.braratro.croqueta.Controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Interfaces.StudentInterface;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class StudentController {

    /**
     * Static, so one listener is shared by all StudentController instances and the last
     * setStudentListener call wins.
     */
    private static StudentInterface listener;

    private Context context;

    public static void setStudentListener(StudentInterface sl){
        listener = sl;
    }

    public StudentController(Context context){
        this.context = context;
    }

    /**
     * Linear scan of the in-memory student list: the first student whose guid equals the argument
     * is returned, and null comes back when the list is null or nothing matches.
     */
    public StudentModel getStudentByGuid(String guid){
        if (Application.getInstance().students != null){
            for (int i = 0; i < Application.getInstance().students.size(); i++){
                if (Application.getInstance().students.get(i).getGuid().equals(guid))
                    return Application.getInstance().students.get(i);
            }
        }
        return null;
    }

    public ArrayList<SheetModel> getAllSheets(String studentGUID, boolean isClose){
        return DDBBManager.getInstance().getStudentSheets(studentGUID, isClose);
    }

    public boolean StudentHaveAlbum(String studentGUID){
        return DDBBManager.getInstance().getStudentHaveAlbum(studentGUID);
    }

    /**
     * Keeps sheets dated 0 to 6 days before now. The three window methods don't partition the
     * list, so a sheet 10 days old is in last week and this month but not this week.
     */
    public ArrayList<SheetModel> getStudentSheetsThisWeek(ArrayList<SheetModel> allsheets){
        ArrayList<SheetModel> sheetsThisWeek = new ArrayList<>();
        for (int i = 0; i < allsheets.size(); i++){
            if (Tools.daysBetweenTwoDates(Tools.stringToDate(allsheets.get(i).getDate()), new Date()) < 7){
                sheetsThisWeek.add(allsheets.get(i));
            }
        }
        return sheetsThisWeek;
    }

    /**
     * Both bounds are exclusive, so this keeps sheets aged 7 to 14 days; ages 6 and 15 are
     * dropped.
     */
    public ArrayList<SheetModel> getStudentSheetLastWeek(ArrayList<SheetModel> allsheets){
        ArrayList<SheetModel> sheetsLastWeek = new ArrayList<>();
        for (int i = 0; i < allsheets.size(); i++){
            int days = Tools.daysBetweenTwoDates(Tools.stringToDate(allsheets.get(i).getDate()), new Date());
            AppLogger.info("days: " + days);
            if (days > 6 && days < 15 ){
                sheetsLastWeek.add(allsheets.get(i));
            }
        }
        return sheetsLastWeek;
    }

    /**
     * The bound is inclusive, so a sheet exactly 30 days old is kept; this window also covers
     * everything the week and last-week filters keep.
     */
    public ArrayList<SheetModel> getStudentSheetsThisMonth(ArrayList<SheetModel> allsheets){
        ArrayList<SheetModel> sheetsThisMonth = new ArrayList<>();
        for (int i = 0; i < allsheets.size(); i++){
            if (Tools.daysBetweenTwoDates(Tools.stringToDate(allsheets.get(i).getDate()), new Date()) <= 30){
                sheetsThisMonth.add(allsheets.get(i));
            }
        }
        return sheetsThisMonth;
    }

    public void downloadAvatar(String url){
        new downloadAvatar().execute(url);
    }

    /**
     * Runs off the UI thread; onPostExecute does nothing beyond the superclass, so callers get no
     * completion signal from this task.
     */
    private class downloadAvatar extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Example: a URL ending in /img/photo.png yields photo.png as the stored file name.
            String fileName = Tools.getStringAfterLastSlash(params[0]);
            // A failed download passes null bytes on to saveFile, which hands them to
            // Tools.saveByteArrayInPath unchanged.
            saveFile(downloadBytes(params[0]), fileName);
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
        }

        private byte[] downloadBytes(String url) {
            byte[] bytes = null;
            URL urlD;

            try {
                HttpURLConnection connection;

                urlD = new URL(url);

                connection = (HttpURLConnection) urlD.openConnection();
                // Connecting and reading each wait at most 5000 ms before throwing, which ends in
                // the catch and a null result.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");

                InputStream in = connection.getInputStream();

                byte[] buffer = new byte[1024];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int len;
                // Reads 1 KB chunks until read returns 0 or -1 at the end of the stream.
                while ((len = in.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }

                in.close();
                connection.disconnect();
                byte[] b1 = os.toByteArray();
                bytes = new byte[b1.length];

                // Copies the buffered bytes into a fresh array of the same length.
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = b1[i];
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return bytes;
        }

        private void saveFile(byte[] bytes, String name){
        // mkdirs creates missing parent folders as well as avatars itself.
        File fileRoot = new File(Configuration.ABS_PATH_APP_STORAGE + "avatars/");
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }

        String path = fileRoot.getAbsolutePath();

        // A null name skips this check. Example: "../x.png" resolves to the storage root and
        // "a/b.png" to avatars/a, so both are rejected and nothing is written.
        if (name != null && !isDirectChild(fileRoot, name)) {
            AppLogger.error("Invalid avatar file name: " + name);
            return;
        }

        Tools.saveByteArrayInPath(path, name, bytes);
    }

        private boolean isDirectChild(File root, String name) {
            try {
                // Canonical paths resolve "." and ".." and links, so the comparison is made on the
                // real locations of both folders.
                File parent = new File(root, name).getCanonicalFile().getParentFile();
                return parent != null && parent.equals(root.getCanonicalFile());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
