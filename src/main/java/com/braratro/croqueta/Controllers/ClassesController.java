/*
 * Syncs classrooms and their students from a remote API into memory and the local database, and
 * serves sheet lists filtered by age. requestClasses starts a background task with the stored
 * classes commit. The task fetches classrooms from that commit, builds StudentModel and ClassModel
 * objects, and requests each student's avatar download. It then replaces any classroom with the
 * same guid in Application's shared classes list, saves the classroom through DDBBManager and
 * stores its commit. The sheet getters read straight from DDBBManager, and the four filters split
 * a caller's list by the days between each sheet's date and now.
 */
package com.braratro.croqueta.Controllers;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Models.ClassModel;
import com.braratro.croqueta.Models.RequestModel;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.HttpConnection;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassesController {

    /**
     * Static and reassigned by every constructor, because the static RequestClasses task has no
     * outer instance and reaches the student controller only through this field; a running task
     * uses whichever controller was built last.
     */
    private static StudentController studentController;

    private Context context;

    public ClassesController(Context context) {
        this.context = context;

        studentController = new StudentController(context);
    }

    public ArrayList<ClassModel> getClasses() {
        return DDBBManager.getInstance().getClasses();
    }

    public void requestClasses() {
        // The stored commit becomes the task's only argument and ends up as the fromCommit query
        // parameter.
        new RequestClasses().execute(PreferencesController.getClassesCommit());
    }

    private static class RequestClasses extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... commits) {

            // The result is always null: parsing, saving and errors are all handled inside
            // requestClasses, so onPostExecute has nothing to act on.
            requestClasses(commits[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void requestClasses(int commit) {

            // For example, a stored commit of 42 gives the URL ending in "?fromCommit=42".
            String url = "https://classroom.example/api/classrooms?fromCommit=" + commit;

            AppLogger.info("classes request: " + url);

            try {

                ContentValues headers = new ContentValues();
                headers.put("session", Application.getInstance().getSessionId());
                // The session id travels as a "session" header on a GET with a timeout of 5000 in
                // whatever unit HttpConnection uses.
                RequestModel requestModel = HttpConnection.open(url, "GET", 5000, null, headers);

                String response = Tools.inputStreamToString(requestModel.getResponse());

                AppLogger.info("classes response: " + response);

                // The body must be an object holding data.classrooms as an array; non-JSON or a
                // missing key throws into the catch below, which ends the sync.
                JSONObject responseJson = new JSONObject(response);
                JSONObject data = responseJson.getJSONObject("data");
                JSONArray classes = data.getJSONArray("classrooms");

                if(Application.getInstance().AvatarUrls == null) {
                    Application.getInstance().AvatarUrls = new ArrayList<>();
                }

                for (int i = 0; i < classes.length(); i++) {
                    JSONObject classJson = classes.getJSONObject(i);
                    String guid = classJson.getString("guid");
                    int classCommit = classJson.getInt("commit");
                    String status = classJson.getString("status");
                    String name = classJson.getString("name");
                    // optInt yields 0 when "avatar" is absent or not a number, while every
                    // getString/getInt field here throws and aborts the rest of the sync.
                    int avatar = classJson.optInt("avatar");
                    String createdAt = classJson.getString("created_at");
                    String modifiedAt = classJson.getString("modified_at");
                    int isActive = classJson.getInt("is_active");

                    ArrayList<StudentModel> students = new ArrayList<>();
                    JSONArray studentsJA = classJson.getJSONArray("students");
                    for (int j = 0; j < studentsJA.length(); j++) {

                        JSONObject studentJson = studentsJA.getJSONObject(j);
                        String studGuid = studentJson.getString("guid");
                        int avatarVersion = studentJson.optInt("avatar_version");
                        String studName = studentJson.getString("name");
                        String birthdate = studentJson.getString("birthdate");
                        String avatarUrl = studentJson.getString("avatar");
                        String studCreatedAt = studentJson.getString("created_at");
                        String studModifiedAt = studentJson.getString("modified_at");
                        // Local path is the app storage root plus "avatars/" plus
                        // Tools.getStringAfterLastSlash of the remote URL, so two students whose
                        // avatar URLs end alike map to the same local file.
                        String localAvatarUrl = Configuration.ABS_PATH_APP_STORAGE + "avatars/" + Tools.getStringAfterLastSlash(avatarUrl);

                        students.add(new StudentModel(studGuid, studName, avatarUrl, avatarVersion, localAvatarUrl, birthdate, studCreatedAt, studModifiedAt));

                        // The download is requested per student while parsing, before the
                        // classroom itself is saved or the commit advanced.
                        studentController.downloadAvatar(avatarUrl);
                    }

                    // Argument order differs from the parse order: isActive comes first and the
                    // commit last.
                    ClassModel model = new ClassModel(isActive, guid, name, status, avatar, createdAt, modifiedAt, students, classCommit);

                    if (Application.getInstance().classes == null) {
                        Application.getInstance().classes = new ArrayList<>();
                    }

                    // A classroom already in the in-memory list is replaced, not listed twice.
                    for (int c = 0; c < Application.getInstance().classes.size(); c++) {
                        // remove(c--) steps the index back after removing, so the element that
                        // shifts into slot c is still checked and every duplicate of this guid is
                        // dropped.
                        if (Application.getInstance().classes.get(c).getGuid().equals(guid))
                            Application.getInstance().classes.remove(c--);
                    }
                    Application.getInstance().classes.add(model);

                    DDBBManager.getInstance().saveClass(model);
                    // The commit is stored once the classroom is saved, so it ends as the commit
                    // of the last classroom in the array. After a failure, the next sync asks
                    // again from the last classroom saved.
                    PreferencesController.setClassesCommit(classCommit);

                }

            } catch (Exception e) {
                // Only logged: classrooms handled before the failure stay in memory and the
                // database, and the caller is not told.
                AppLogger.error("Exception parsing classes json " + e.toString());
                e.printStackTrace();
            }

        }
    }

    public ArrayList<SheetModel> getStudentSheets(String guid, String classGuid) {
        return DDBBManager.getInstance().getStudentSheets(guid, classGuid);
    }

    public ArrayList<SheetModel> getAlbumSheets(String guid, String classGuid) {
        return DDBBManager.getInstance().getAlbumSheets(guid, classGuid);
    }

    public ArrayList<SheetModel> getAllSheets(String classGuid) {
        return DDBBManager.getInstance().getClassSheets(classGuid);
    }

    /**
     * Keeps sheets 0 to 6 days old, e.g. a sheet dated 3 days ago is kept and one dated 7 days ago
     * is not.
     */
    public ArrayList<SheetModel> getImageSheetsThisWeek(ArrayList<SheetModel> sheetModelArrayList) {
        ArrayList<SheetModel> lastWeek = new ArrayList<>();
        for (int i = 0; i < sheetModelArrayList.size(); i++) {
            // Each sheet's date string is parsed and compared with a fresh new Date(), so "now" is
            // taken again on every iteration.
            int days = Tools.daysBetweenTwoDates(Tools.stringToDate(sheetModelArrayList.get(i).getDate()), new Date());
            if (days < 7) {
                lastWeek.add(sheetModelArrayList.get(i));
            }
        }
        return lastWeek;
    }

    /**
     * Keeps sheets 7 to 14 days old, an eight-day window that starts where getImageSheetsThisWeek
     * stops.
     */
    public ArrayList<SheetModel> getImageSheetLastWeek(ArrayList<SheetModel> sheetModelArrayList) {
        ArrayList<SheetModel> prevWeek = new ArrayList<>();
        for (int i = 0; i < sheetModelArrayList.size(); i++) {
            int days = Tools.daysBetweenTwoDates(Tools.stringToDate(sheetModelArrayList.get(i).getDate()), new Date());
            AppLogger.info("days: " + days);
            // For example, 7 and 14 days pass, while 6 and 15 days fail.
            if (days > 6 && days < 15) {
                prevWeek.add(sheetModelArrayList.get(i));
            }
        }
        return prevWeek;
    }

    /**
     * Keeps sheets up to and including 30 days old; together with getImageSheetsPrevThisMonth it
     * splits every sheet into exactly one of the two lists.
     */
    public ArrayList<SheetModel> getImageSheetsThisMonth(ArrayList<SheetModel> sheetModelArrayList) {
        ArrayList<SheetModel> thisMonth = new ArrayList<>();
        for (int i = 0; i < sheetModelArrayList.size(); i++) {
            int days = Tools.daysBetweenTwoDates(Tools.stringToDate(sheetModelArrayList.get(i).getDate()), new Date());
            if (days <= 30) {
                thisMonth.add(sheetModelArrayList.get(i));
            }
        }
        return thisMonth;
    }

    public ArrayList<SheetModel> getImageSheetsPrevThisMonth(ArrayList<SheetModel> sheetModelArrayList) {
        ArrayList<SheetModel> olderSheets = new ArrayList<>();
        for (int i = 0; i < sheetModelArrayList.size(); i++) {
            int days = Tools.daysBetweenTwoDates(Tools.stringToDate(sheetModelArrayList.get(i).getDate()), new Date());
            // Starts at 31 days, the first value the this-month filter rejects.
            if (days > 30) {
                olderSheets.add(sheetModelArrayList.get(i));
            }
        }
        return olderSheets;
    }
}
