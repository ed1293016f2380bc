/*
 * Wraps one Couchbase Lite database, opened lazily through a synchronized singleton, and maps the
 * app's models to and from its documents. Documents carry a type field (classrooms, sheet, image,
 * history) that the queries filter on, and most reads unwrap each row from the result key named
 * after the database. Sheets embed their scan, drawing and highlight image maps, while smiles are
 * separate image documents tied to a class through guid_class. Sheets are deleted by setting a
 * status flag that every sheet query skips, whereas history entries are removed from the store.
 * Several methods read the selected class, album or students from Application, so those must be
 * set before calling them.
 */
package com.braratro.croqueta.DDBB;

import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.Models.AlbumModel;
import com.braratro.croqueta.Models.ClassModel;
import com.braratro.croqueta.Models.HistoryModel;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.AppLogger;
import com.braratro.croqueta.Utils.Application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DDBBManager {

    /**
     * Created by the first getInstance call and shared afterwards; it is never reset, so
     * clearDatabase reopens the store inside this same instance.
     */
    private static DDBBManager INSTANCE;
    DatabaseConfiguration config;
    Database database;



    /**
     * Initialises Couchbase Lite and opens, or creates, the database named mydb in the app's files
     * directory. A failure is only printed, so database stays null and callers must check isOk
     * before relying on the other methods.
     */
    private DDBBManager() {

        try {
            CouchbaseLite.init(Resources.getContext().getApplicationContext());
            config = new DatabaseConfiguration();
            config.setDirectory(Resources.getContext().getApplicationContext().getFilesDir().getAbsolutePath());
            database = new Database("mydb", config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized so that two threads making the first call at once still build a single instance
     * and a single open database.
     */
    public static synchronized DDBBManager getInstance() {
        if (INSTANCE == null) INSTANCE = new DDBBManager();
        return INSTANCE;
    }

    /**
     * True only when the constructor or clearDatabase managed to open the store; every query
     * method goes through getDatabase and would fail on a null handle.
     */
    public boolean isOk() {
        return database != null;
    }


    public Database getDatabase() {
        return database;
    }

    /**
     * Deletes the whole store, then repeats the constructor's steps to open an empty database with
     * the same name and directory. If delete throws, the remaining steps are skipped and the
     * previous handle is kept.
     */
    public void clearDatabase() {
        try {
            getDatabase().delete();
            CouchbaseLite.init(Resources.getContext().getApplicationContext());
            config = new DatabaseConfiguration();
            config.setDirectory(Resources.getContext().getApplicationContext().getFilesDir().getAbsolutePath());
            database = new Database("mydb", config);

        } catch (Exception e) {
            AppLogger.error("Exception clearing database" );
            e.printStackTrace();
        }
    }



    /**********************************************CLASES**********************************************************/

    public void saveClass(ClassModel clas) {

        ArrayList<HashMap<String, Object>> students = new ArrayList();

        // Couchbase Lite documents hold maps, lists and plain values, so each student is flattened
        // into a map using the same keys that getClasses reads back.
        for (int i=0; i<clas.getStudents().size(); i++) {
            HashMap<String, Object> student = new HashMap();
            // The class's student list must hold StudentModel objects, or this line throws.
            StudentModel studentModel = clas.getStudents().get(i);
            student.put("guid", studentModel.getGuid());
            student.put("name", studentModel.getName());
            student.put("avatar", studentModel.getAvatarUrl());
            student.put("avatar_version", studentModel.getAvatarVersion());
            student.put("avatar_path", studentModel.getAvatarPath());
            student.put("birthdate", studentModel.getBirthdate());
            student.put("created_at", studentModel.getCreated_at());
            student.put("modified_at", studentModel.getModified_at());
            students.add(student);
        }

        HashMap<String, Object> classrooms = new HashMap();
        classrooms.put("guid", clas.getGuid());
        classrooms.put("type", "classrooms");
        classrooms.put("commit", clas.getCommit());
        classrooms.put("status", clas.getStatus());
        classrooms.put("name", clas.getName());
        classrooms.put("avatar", clas.getAvatar());
        classrooms.put("created_at", clas.getCreated_at());
        classrooms.put("modified_at", clas.getModified_at());
        classrooms.put("is_active",clas.getIsActive());
        classrooms.put("students", students);

        // The class guid is the document id, so saving the same class again writes over the stored
        // document rather than adding a second one.
        MutableDocument mutableDoc = new MutableDocument(clas.getGuid(), classrooms);
        try {
            getDatabase().save(mutableDoc);
        } catch (Exception e) {
            AppLogger.error("Exception saving class in bbdd" );
            e.printStackTrace();
        }
    }

    public ArrayList<ClassModel> getClasses() {

        ArrayList<ClassModel> classesList = new ArrayList<>();

        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("classrooms")));
        try {
            ResultSet result = query.execute();
            Result rowResult;
            while ((rowResult = result.next())!=null) {

                // SelectResult.all() nests each document under the database name, here mydb, so
                // the row is unwrapped before its fields are read.
                HashMap<String,Object> doc = (HashMap<String,Object>) rowResult.toMap().get("mydb");

                String guid = (String) doc.get("guid");
                // Couchbase Lite hands back whole numbers as Long, hence the long casts here and
                // the int narrowing when the model is built.
                long commit = (long) doc.get("commit");
                String status = (String) doc.get("status");
                long avatar = (long) doc.get("avatar");
                String name = (String) doc.get("name");
                String created_at = (String) doc.get("created_at");
                String modified_at = (String) doc.get("modified_at");
                long is_active =  (long) doc.get("is_active");
                ArrayList<HashMap<String,Object>> students = (ArrayList) doc.get("students");

                ArrayList<StudentModel> studentsList = new ArrayList<>();
                for (int j=0; j<students.size(); j++) {
                    // avatar_version falls back to 0 when absent. The stored avatar_path is not
                    // read back: the local path is rebuilt as ABS_PATH_APP_STORAGE plus "avatars/"
                    // plus whatever Tools.getStringAfterLastSlash returns for the avatar value. A
                    // missing guid, name, avatar, birthdate or date field makes toString throw,
                    // which ends the whole read.
                    StudentModel student = new StudentModel(students.get(j).get("guid").toString(),students.get(j).get("name").toString(), students.get(j).get("avatar").toString(),students.get(j).get("avatar_version")==null?0:Integer.parseInt(students.get(j).get("avatar_version").toString()),Configuration.ABS_PATH_APP_STORAGE+ "avatars/" + Tools.getStringAfterLastSlash(students.get(j).get("avatar").toString()), students.get(j).get("birthdate").toString(), students.get(j).get("created_at").toString(), students.get(j).get("modified_at").toString());
                    studentsList.add(student);
                }

                // Only classes with is_active equal to 1 are returned; a class stored with 0 is
                // still parsed, including its students, and then dropped.
                if (is_active==1) {
                    ClassModel classModel = new ClassModel((int) is_active, guid, name, status, (int) avatar, created_at, modified_at, studentsList, (int) commit);
                    classesList.add(classModel);
                }
            }

        } catch (Exception e) {
            AppLogger.error("Exception getting classes from db " + e.toString());
            e.printStackTrace();
            // One malformed row makes the whole method return null rather than a partial list, so
            // callers must handle null.
            return null;
        }

        return classesList;
    }



    /**********************************************SHEETS**********************************************************/

    public MutableDocument saveSheet(String classGuidFromSheet, String sheetGuidFromSheet, String albumName, String qr) {

        String date = Tools.getCurrentDateForDB();

        // The scan image is embedded inside the sheet document, not stored on its own. Its guid
        // and file name come from the caller's sheet guid, so a guid G gives the file name G.jpg.
        HashMap<String, Object> scan = new HashMap();
        scan.put("guid", sheetGuidFromSheet);
        scan.put("commit", 0);
        scan.put("status", "created");
        scan.put("type", "image");
        scan.put("image_type", "scan");
        scan.put("guid_class", classGuidFromSheet);
        scan.put("created_at", date);
        scan.put("modified_at", null);
        scan.put("filename", sheetGuidFromSheet + ".jpg");
        scan.put("mimetype", "image/jpg");



        // The sheet document gets a fresh id that differs from the scan guid; callers find it
        // later through the returned document.
        String guid = Tools.generateGuid();


        // Joins the selected students' guids with commas and no spaces, so students A, B and C
        // give "A,B,C", and an empty selection gives an empty string. The sheet queries later
        // match a single student against this string.
        String studentsGuid = "";
        for (int g=0; g< Application.getInstance().selectedStudentsToSave.size(); g++) {
            studentsGuid += Application.getInstance().selectedStudentsToSave.get(g).getGuid();
            if (g<Application.getInstance().selectedStudentsToSave.size()-1) studentsGuid += ",";
        }

        HashMap<String, Object> sheet = new HashMap();
        sheet.put("guid", guid);
        sheet.put("status", "created");
        sheet.put("type", "sheet");
        sheet.put("scan", scan);
        // Left null here; editSheet fills drawing or highlight once the user adds one.
        sheet.put("highlight", null);
        sheet.put("drawing", null);
        sheet.put("students_guid", studentsGuid);
        sheet.put("qr", qr);
        sheet.put("album_name",albumName);
        sheet.put("created_at", date);
        sheet.put("modified_at", null);



        MutableDocument mutableDoc = new MutableDocument(guid, sheet);
        try {
            getDatabase().save(mutableDoc);
            return mutableDoc;
        } catch (Exception e) {
            AppLogger.error("Exception saving sheet in bbdd" );
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Adds a drawing or highlight image to a stored sheet, keeping the sheet's other fields.
     */
    public MutableDocument editSheet(String sheetGuid, String imageGuid, String type, String guidClass) {

        String date = Tools.getCurrentDateForDB();

        HashMap<String, Object> scan = new HashMap();
        scan.put("guid", imageGuid);
        scan.put("commit", 0);
        scan.put("status", "created");
        scan.put("type", "image");
        scan.put("image_type", type);
        scan.put("guid_class", guidClass);
        scan.put("created_at", date);
        scan.put("modified_at", null);
        // Edit layers are stored as PNG, unlike the JPEG scan that saveSheet writes.
        scan.put("filename", imageGuid + ".png");
        scan.put("mimetype", "image/png");


        // sheetGuid must name an existing document: getDocument returns null for an unknown id,
        // and toMutable would then throw outside the try block.
        MutableDocument mutableDoc = getDatabase().getDocument(sheetGuid).toMutable();
        Map<String, Object> sheetMap = mutableDoc.toMap();
        // "pencil" fills the drawing slot and "marker" fills the highlight slot; any other type
        // leaves the map unchanged, yet the document is still saved.
        if (type.equals("pencil")) sheetMap.put("drawing",scan);
        else if (type.equals("marker")) sheetMap.put("highlight",scan);
        mutableDoc.setData(sheetMap);

        try {
            getDatabase().save(mutableDoc);
            return mutableDoc;
        } catch (Exception e) {
            AppLogger.error("Exception editing sheet" + e);
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Expects the stored field names "drawing" or "highlight", not the "pencil" or "marker" values
     * that editSheet takes. The chosen field must already hold a map, or the cast and get throw;
     * any other type returns null.
     */
    public String getImageGuid(String sheetGuid, String type) {
        MutableDocument mutableDoc = getDatabase().getDocument(sheetGuid).toMutable();
        Map<String, Object> sheetMap = mutableDoc.toMap();
        if (type.equals("drawing")) {
            return (String) ((Map) sheetMap.get("drawing")).get("guid");
        } else if (type.equals("highlight")) {
            return (String) ((Map) sheetMap.get("highlight")).get("guid");
        } else {
            return null;
        }
    }

    public boolean saveSheetFromApi(HashMap<String, Object> sheet) {

        // Stores the map exactly as received, keyed by its own guid. For the sheet queries to find
        // it, the map must carry the fields they filter on and read: type, scan, status,
        // album_name and students_guid.
        MutableDocument mutableDoc = new MutableDocument((String) sheet.get("guid"), sheet);
        try {
            getDatabase().save(mutableDoc);
            return true;
        } catch (Exception e) {
            AppLogger.error("Exception saving sheet in bbdd" );
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports whether the student has at least one live sheet in the album currently selected in
     * Application, which must be set.
     */
    public boolean getStudentHaveAlbum(String studentGuid) {

        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("sheet")).and(Expression.property("scan").notEqualTo(Expression.string(null))).and(Expression.property("status").notEqualTo(Expression.string("deleted"))).and(Expression.property("album_name").equalTo(Expression.string(Application.getInstance().selectedAlbum.getName()))).and(Expression.property("students_guid").regex(Expression.string(studentGuid))));
        try {
            ResultSet result = query.execute();
            // allResults loads every match, though only whether the list is empty is used; any
            // error during the query reads as false.
            List fullResults = result.allResults();
            if (fullResults.size() > 0) return true;
            else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same matching as getStudentHaveAlbum, returning the sheets themselves; withAlbum adds the
     * filter on the album selected in Application.
     */
    public ArrayList<SheetModel> getStudentSheets(String selectedStudentGuid, boolean withAlbum) {

        AppLogger.info("student guid: " + selectedStudentGuid);

        ArrayList<SheetModel> sheetList = new ArrayList<>();

        Query query;

        // Both branches run the same filters and differ only in the album_name condition.
        if (!withAlbum) {
            query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("sheet")).and(Expression.property("scan").notEqualTo(Expression.string(null))).and(Expression.property("status").notEqualTo(Expression.string("deleted"))).and(Expression.property("students_guid").regex(Expression.string(selectedStudentGuid))));
        } else {
            query = QueryBuilder.select(SelectResult.all())
                    .from(DataSource.database(getDatabase()))
                    .where(Expression.property("type").equalTo(Expression.string("sheet")).and(Expression.property("scan").notEqualTo(Expression.string(null))).and(Expression.property("status").notEqualTo(Expression.string("deleted"))).and(Expression.property("album_name").equalTo(Expression.string(Application.getInstance().selectedAlbum.getName()))).and(Expression.property("students_guid").regex(Expression.string(selectedStudentGuid))));
        }
        try {
            ResultSet result = query.execute();
            Result rowResult;
            while ((rowResult = result.next())!=null) {

                HashMap<String,Object> doc = (HashMap<String,Object>) rowResult.toMap().get("mydb");

                AppLogger.info("student guid for this sheet: " + doc.get("students_guid"));
                String guid = (String) doc.get("guid");
                String created_at = (String) doc.get("created_at");
                // scan must be a map, or this cast throws and the method returns null; drawing and
                // highlight may be absent, giving null guids in the model.
                String scanGuid = (String) ((HashMap<String, Object>) doc.get("scan")).get("guid");
                HashMap<String,Object> drawing = (HashMap<String, Object>) doc.get("drawing");
                AppLogger.info("drawing map: " + drawing );
                String drawingGuid = null;
                if (drawing != null) drawingGuid = (String) drawing.get("guid");
                HashMap<String,Object> highlight = (HashMap<String, Object>) doc.get("highlight");
                AppLogger.info("highlight map: " + highlight );
                String highlightGuid = null;
                if (highlight != null) highlightGuid = (String) highlight.get("guid");

                SheetModel sheetModel = new SheetModel(guid, scanGuid, drawingGuid, highlightGuid, created_at);
                sheetList.add(sheetModel);
            }

        } catch (Exception e) {
            AppLogger.error("Exception getting student sheets from db " + e.toString());
            e.printStackTrace();
            return null;
        }

        return sheetList;
    }

    /**
     * Returns the live sheets whose embedded scan belongs to the given class.
     */
    public ArrayList<SheetModel> getClassSheets(String selectedClassGuid) {

        AppLogger.info("class guid: " + selectedClassGuid);

        ArrayList<SheetModel> sheetList = new ArrayList<>();

        // The query only narrows to live sheets; the class filter runs in Java on scan.guid_class,
        // because the class guid lives inside the embedded scan map.
        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("sheet")).and(Expression.property("scan").notEqualTo(Expression.string(null))).and(Expression.property("status").notEqualTo(Expression.string("deleted"))));
        try {
            ResultSet result = query.execute();
            Result rowResult;
            while ((rowResult = result.next())!=null) {

                HashMap<String,Object> doc = (HashMap<String,Object>) rowResult.toMap().get("mydb");

                String guid = (String) doc.get("guid");
                String created_at = (String) doc.get("created_at");
                String scanGuid = (String) ((HashMap<String, Object>) doc.get("scan")).get("guid");
                String classGuid = (String) ((HashMap<String, Object>) doc.get("scan")).get("guid_class");
                String drawingGuid = null;
                HashMap<String,Object> drawing = (HashMap<String, Object>) doc.get("drawing");
                if (drawing != null) drawingGuid = (String) drawing.get("guid");
                String highlightGuid = null;
                HashMap<String,Object> highlight = (HashMap<String, Object>) doc.get("highlight");
                if (highlight != null) highlightGuid = (String) highlight.get("guid");

                // For example, with class C selected, sheets scanned for C are kept and sheets
                // scanned for any other class are skipped after being parsed.
                if (classGuid.equals(selectedClassGuid)) {
                    SheetModel sheetModel = new SheetModel(guid, scanGuid, drawingGuid, highlightGuid, created_at);
                    sheetList.add(sheetModel);
                }
            }

        } catch (Exception e) {
            AppLogger.error("Exception getting class sheets from db " + e.toString());
            e.printStackTrace();
            return null;
        }

        return sheetList;
    }

    /**
     * The album is filtered in the query and the class in Java, so two classes that use the same
     * album name get separate lists.
     */
    public ArrayList<SheetModel> getAlbumSheets(String selectedClassGuid, String albumName) {

        AppLogger.info("album name: " + albumName);

        ArrayList<SheetModel> sheetList = new ArrayList<>();

        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("sheet")).and(Expression.property("scan").notEqualTo(Expression.string(null))).and(Expression.property("status").notEqualTo(Expression.string("deleted"))).and(Expression.property("album_name").equalTo(Expression.string(albumName))));
        try {
            ResultSet result = query.execute();
            Result rowResult;
            while ((rowResult = result.next())!=null) {

                HashMap<String,Object> doc = (HashMap<String,Object>) rowResult.toMap().get("mydb");

                String guid = (String) doc.get("guid");
                String created_at = (String) doc.get("created_at");
                String scanGuid = (String) ((HashMap<String, Object>) doc.get("scan")).get("guid");
                String classGuid = (String) ((HashMap<String, Object>) doc.get("scan")).get("guid_class");
                String drawingGuid = null;
                HashMap<String,Object> drawing = (HashMap<String, Object>) doc.get("drawing");
                if (drawing != null) drawingGuid = (String) drawing.get("guid");
                String highlightGuid = null;
                HashMap<String,Object> highlight = (HashMap<String, Object>) doc.get("highlight");
                if (highlight != null) highlightGuid = (String) highlight.get("guid");

                if (classGuid.equals(selectedClassGuid)) {
                    SheetModel sheetModel = new SheetModel(guid, scanGuid, drawingGuid, highlightGuid, created_at);
                    sheetList.add(sheetModel);
                }
            }

        } catch (Exception e) {
            AppLogger.error("Exception getting class sheets from db " + e.toString());
            e.printStackTrace();
            return null;
        }

        return sheetList;
    }



    /**
     * An overload taking a class guid and a student guid, both filtered in Java rather than in the
     * query.
     */
    public ArrayList<SheetModel> getStudentSheets(String selectedClassGuid, String selectedStudentGuid) {

        ArrayList<SheetModel> sheetList = new ArrayList<>();

        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("sheet")).and(Expression.property("scan").notEqualTo(Expression.string(null))).and(Expression.property("status").notEqualTo(Expression.string("deleted"))));
        try {
            ResultSet result = query.execute();
            Result rowResult;
            while ((rowResult = result.next())!=null) {

                HashMap<String,Object> doc = (HashMap<String,Object>) rowResult.toMap().get("mydb");

                String guid = (String) doc.get("guid");
                String created_at = (String) doc.get("created_at");
                String studentsGuid = (String) doc.get("students_guid");
                String scanGuid = (String) ((HashMap<String, Object>) doc.get("scan")).get("guid");
                String classGuid = (String) ((HashMap<String, Object>) doc.get("scan")).get("guid_class");
                String drawingGuid = null;
                HashMap<String,Object> drawing = (HashMap<String, Object>) doc.get("drawing");
                if (drawing != null) drawingGuid = (String) drawing.get("guid");
                String highlightGuid = null;
                HashMap<String,Object> highlight = (HashMap<String, Object>) doc.get("highlight");
                if (highlight != null) highlightGuid = (String) highlight.get("guid");

                // contains is a plain substring test on the comma-joined list, so with
                // students_guid "A,B" the student A matches; a sheet with a null students_guid
                // would throw here and end the read.
                if (classGuid.equals(selectedClassGuid) && studentsGuid.contains(selectedStudentGuid)) {
                    SheetModel sheetModel = new SheetModel(guid, scanGuid, drawingGuid, highlightGuid, created_at);
                    sheetList.add(sheetModel);
                }
            }

        } catch (Exception e) {
            AppLogger.error("Exception getting class sheets from db " + e.toString());
            e.printStackTrace();
            return null;
        }

        return sheetList;
    }

    /**
     * Marks the document as deleted instead of removing it; every sheet query excludes that
     * status, so the sheet disappears from the lists but stays stored. The guid must exist, for
     * the same reason as in editSheet.
     */
    public boolean deleteDocWithGuid(String guid) {

        MutableDocument mutableDocument = getDatabase().getDocument(guid).toMutable();
        Map<String, Object> map = mutableDocument.toMap();
        map.put("status","deleted");
        mutableDocument.setData(map);
        try {
            database.save(mutableDocument);
            return true;
        } catch (Exception e) {
            AppLogger.error("Exception deleting sheet from db " + e);
            return false;
        }
    }



    /**********************************************ALBUMS**********************************************************/

    public ArrayList<AlbumModel> getAlbums() {

        // Album names come from preferences, not the database; each starts with zero sheets and no
        // cover path, and the counts are then filled from the stored sheets.
        ArrayList<AlbumModel> albumList = new ArrayList<>();

        Set<String> albumSet = PreferencesController.getAlbums();

        AppLogger.info("albumset: " + albumSet.size());

        for(String name : albumSet) {
            albumList.add(new AlbumModel(name, null, 0));
        }

        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("sheet")).and(Expression.property("scan").notEqualTo(Expression.string(null))).and(Expression.property("status").notEqualTo(Expression.string("deleted"))));
        try {
            ResultSet result = query.execute();
            Result rowResult;
            while ((rowResult = result.next())!=null) {

                HashMap<String,Object> doc = (HashMap<String,Object>) rowResult.toMap().get("mydb");



                // Each live sheet is compared with every album by name and counted only if its
                // scan belongs to Application's selected class, which must be set. For example,
                // two such sheets in album X give X a count of 2, with its cover path taken from
                // the first sheet in query order.
                for (int j=0; j<albumList.size(); j++) {

                    if (albumList.get(j).getName().equals(doc.get("album_name"))) {

                        HashMap<String,Object> scan = (HashMap<String, Object>) doc.get("scan");

                        if (scan.get("guid_class").equals(Application.getInstance().selectedClass.getGuid())) {
                            int newSheetsCount = albumList.get(j).getSheetsCount();
                            newSheetsCount++;

                            albumList.get(j).setSheetsCount(newSheetsCount);

                            // The path is set once per album from the first matching scan file
                            // name; later matches only raise the count.
                            if (albumList.get(j).getPath()==null)  albumList.get(j).setPath(Configuration.ABS_PATH_APP_STORAGE+ "Pictures/Porfolios/" + scan.get("filename"));
                        }
                    }
                }




            }

        } catch (Exception e) {
            AppLogger.error("Exception getting student sheets from db " + e.toString());
            e.printStackTrace();
            return null;
        }

        return albumList;
    }



    /**********************************************SMILES**********************************************************/

    public HashMap<String, Object> saveSmile(String classGuid, String smileGuid) {

        // Unlike a sheet's scan, a smile is a document of its own, with the smile guid as its id,
        // linked to a class through guid_class.
        String date = Tools.getCurrentDateForDB();

        HashMap<String, Object> smile = new HashMap();
        smile.put("guid", smileGuid);
        smile.put("commit", 0);
        smile.put("status", "created");
        smile.put("type", "image");
        smile.put("image_type", "smiles");
        smile.put("guid_class", classGuid);
        smile.put("created_at", date);
        smile.put("modified_at", null);
        smile.put("filename", smileGuid + ".jpg");
        smile.put("mimetype", "image/jpg");


        MutableDocument mutableDoc = new MutableDocument(smileGuid, smile);
        try {
            getDatabase().save(mutableDoc);


            // Returns the stored map rather than the document, so callers get the file name and
            // fields directly.
            return smile;

        } catch (Exception e) {
            AppLogger.error("Excetion saving smile in db " + e);
            e.printStackTrace();
            return null;
        }
    }

    public HashMap<String, ArrayList<String>> getSmilesForClasses() {

        // A null from getClasses, after a read error, gives no entry. Only active classes get one.
        ArrayList<ClassModel> classes = getClasses();
        if (classes == null) classes = new ArrayList<>();

        HashMap<String, ArrayList<String>> smiles = new HashMap<>();

        // Runs one query per active class and maps each class guid to its smile guids, so a class
        // with no smiles still gets an empty list. An error on any class returns null for the
        // whole map, discarding classes already read.
        for (int o=0; o<classes.size(); o++) {
            Query query = QueryBuilder.select(SelectResult.all())
                    .from(DataSource.database(getDatabase()))
                    .where(Expression.property("image_type").equalTo(Expression.string("smiles"))
                            .and(Expression.property("guid_class").equalTo(Expression.string(classes.get(o).getGuid())))
                            .and(Expression.property("status").notEqualTo(Expression.string("deleted"))));
            try {
                ArrayList<String> smilesList = new ArrayList<>();
                ResultSet result = query.execute();
                Result rowResult;
                while ((rowResult = result.next())!=null) {
                    HashMap<String, Object> doc = (HashMap<String, Object>) rowResult.toMap().get("mydb");
                    smilesList.add((String) doc.get("guid"));
                }

                smiles.put(classes.get(o).getGuid(), smilesList);

            } catch (Exception e) {
                AppLogger.error("Exception getting smiles from db " + e.toString());
                e.printStackTrace();
                return null;
            }
        }


        return smiles;
    }

    public String getLastSmileFromClass(String classGuid) {

        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(getDatabase()))
                .where(Expression.property("image_type").equalTo(Expression.string("smiles"))
                        .and(Expression.property("guid_class").equalTo(Expression.string(classGuid)))
                        .and(Expression.property("status").notEqualTo(Expression.string("deleted"))));
        try {
            String lastSmileId = null;
            // Start value for the search; only a smile created strictly later replaces the current
            // pick, so among equal dates the row seen first wins. Every created_at must parse with
            // this pattern, or the whole method returns null.
            Date lastDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("1970-01-01 10:00:00");
            ResultSet result = query.execute();
            Result rowResult;
            while ((rowResult = result.next())!=null) {
                HashMap<String, Object> doc = (HashMap<String, Object>) rowResult.toMap().get("mydb");

                Date otherDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) doc.get("created_at"));

                // Keep the newest date seen so far
                if (otherDate.compareTo(lastDate) > 0) {
                    lastDate = otherDate;
                    lastSmileId = (String) doc.get("guid");
                }
            }

            // Stays null when the class has no live smiles.
            return lastSmileId;

        } catch (Exception e) {
            AppLogger.error("Exception getting smiles from db " + e.toString());
            e.printStackTrace();
            return null;
        }
    }



    public void saveHistory(HistoryModel history) {

        // Each history entry gets a new guid as its document id and type "history".
        String guid = Tools.generateGuid();

        HashMap<String, Object> documentContent = new HashMap();

        documentContent.put("guid",guid);
        documentContent.put("component_guid",history.getComponentGuid());
        documentContent.put("type", "history");
        documentContent.put("request",history.getRequest());
        documentContent.put("time",history.getTime());

        MutableDocument mutableDoc = new MutableDocument(guid, documentContent);

        try {
            getDatabase().save(mutableDoc);
            AppLogger.info("añadido history con guid: " + guid + " con request: " + history.getRequest());
        } catch (Exception e) {
            AppLogger.error("Exception saving history in bbdd" );
            e.printStackTrace();
        }
    }


    public void deleteFromHistory(String guid) {

        // Removes the document from the store instead of flagging it, unlike deleteDocWithGuid.
        Document doc = getDatabase().getDocument(guid);
        try {
            getDatabase().delete(doc);
        } catch (Exception e) {
            AppLogger.error("Exception deleting from history" );
            e.printStackTrace();
        }
    }
}
