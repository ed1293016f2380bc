/*
 * Keeps portfolio sheets (a scanned page plus optional drawing and highlight overlay images) in
 * step across the DDBBManager database, the Pictures/Porfolios folder and the server. Saving a
 * scan or a pencil or marker edit writes the document first. It then renames the fresh file
 * (temp.jpg, pencil.png or marker.png) to its image guid, and either starts an upload task or,
 * with no connection, records a HistoryModel request to replay later. Each public wrapper starts a
 * new AsyncTask, whose network work runs in doInBackground or on the Volley queue. GetSheets pulls
 * changed sheets, stores them, starts downloadSheet tasks for their images, saves the highest
 * commit and notifies the static listener.
 */
package com.braratro.croqueta.Controllers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.couchbase.lite.MutableDocument;
import com.braratro.croqueta.Activities.PorfolioActivity2;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Interfaces.StudentInterface;
import com.braratro.croqueta.Models.AlbumModel;
import com.braratro.croqueta.Models.HistoryModel;
import com.braratro.croqueta.Models.RequestModel;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.AppLogger;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.braratro.croqueta.Utils.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.me.hardill.volley.multipart.MultipartRequest;

/**
 * One controller can start any number of tasks. Every wrapper below builds a fresh AsyncTask
 * because an AsyncTask instance can be executed only once.
 */
public class PorfolioController {

    /**
     * Used for toasts and, through the non-static inner tasks such as UploadScan, to start
     * PorfolioActivity2 when an upload finishes, so a running task keeps this controller and its
     * context reachable.
     */
    private Context context;
    /**
     * Static, so it is shared by every controller and by the static GetSheets task, which has no
     * outer instance. GetSheets calls albumUpdated on it after storing a new commit, so set it
     * before calling getSheets.
     */
    private static StudentInterface listener;

    /**
     * Replaces the listener for all controllers at once; the last call wins.
     */
    public static void setStudentListener(StudentInterface listener) {
        PorfolioController.listener = listener;
    }

    public PorfolioController(Context context) {
        this.context = context;
    }

    /**
     * After capturing an image, this function renames the temp image with the given guid
     *
     * @param guid new name of the image
     */
    public void renameTempImage(String guid) {
        // Always moves temp.jpg, so it must be called after a capture and before the next one:
        // saveSheet calls it. For example, guid "abc" gives Pictures/Porfolios/abc.jpg.
        File from = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/temp.jpg");
        File to = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + guid + ".jpg");
        // File.renameTo reports failure by returning false rather than throwing, so a missing
        // temp.jpg leaves no file under the guid name and the caller goes on as if the move
        // happened.
        from.renameTo(to);
    }

    /**
     * Save a new Sheet coming from the camera with de scan as an image
     *
     * @param students_guid
     * @param classroom_guid
     * @param album_name
     */
    public void saveSheet(String students_guid, String classroom_guid, String album_name) {
        // Each saved scan gets a new guid for its scan image; the sheet document gets its own id,
        // the target of the offline history entry below.
        String guid = Tools.generateGuid();

        // Creates the local sheet document with a nested scan entry keyed by the image guid; a
        // null result means the save failed and leads to the error toast in the else branch.
        MutableDocument sheetDoc = DDBBManager.getInstance().saveSheet(students_guid, guid, classroom_guid, album_name);

        if (sheetDoc != null) {
            // The capture takes its name now, online or not, so the next one cannot overwrite it.
            renameTempImage(guid);
            // The saved toast reflects only the local save; the server upload below may still fail
            // without any toast.
            Resources.showToast(context, context.getResources().getString(R.string.porfolio_saved));

            // Connectivity is checked once, at save time. Online, UploadScan reads the document's
            // scan entry; offline, a CREATE_SCAN entry is queued instead and nothing is sent now.
            if (ConnectionManager.getSingleton(context).isConnectionAvailable())
                uploadScan(sheetDoc);
            else {
                // Each history entry gets its own fresh guid and the current time in milliseconds,
                // besides the request name and the target id.
                HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.CREATE_SCAN.toString(),
                        Tools.generateGuid(), sheetDoc.getId(), System.currentTimeMillis()));
            }
        } else
            Resources.showToast(context, context.getResources().getString(R.string.error_saving_porfolio));
    }

    /**
     * Save an image after an edition
     *
     * @param sheet
     * @param type
     */
    public void saveEditedSheet(SheetModel sheet, String type) {

        // Null until an existing overlay guid is found; it stays null for a first edit or for a
        // type other than "pencil" or "marker".
        String image_guid = null;

        boolean some_image = false;
        // Pencil edits live in the sheet document's "drawing" field and marker edits in its
        // "highlight" field. Any other type leaves some_image false and skips both lookups.
        if(type.equals("pencil")){
            some_image = checkIfExistImageInSheet(sheet.getGuid(), "drawing");
            if (some_image)
                image_guid = DDBBManager.getInstance().getImageGuid(sheet.getGuid(), "drawing");
        }else if(type.equals("marker")){
            some_image = checkIfExistImageInSheet(sheet.getGuid(), "highlight");
            if (some_image) {
                image_guid = DDBBManager.getInstance().getImageGuid(sheet.getGuid(), "highlight");
            }
        }

        // Reusing the existing guid makes the edited file overwrite the old one and lets the
        // update path PUT to the same image record; a new guid means a first overlay that must be
        // created with a POST.
        if (image_guid == null) {
            image_guid = Tools.generateGuid();
        }

        // Reads the selected class from Application, so a class must be selected before an edit is
        // saved. A null document skips the rename and any upload.
        MutableDocument sheetDoc = DDBBManager.getInstance().editSheet(sheet.getGuid(), image_guid, type, Application.getInstance().selectedClass.getGuid());

        if (sheetDoc != null) {

            // The editor's output sits under a fixed name per tool, "pencil.png" or "marker.png".
            // It is renamed to "<image guid>.png", so an image guid "g7" gives
            // Pictures/Porfolios/g7.png, the name the update tasks rebuild from the guid.
            File from = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + type + ".png");
            File to = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + image_guid + ".png");

            from.renameTo(to);

            // The selected sheet in Application gets the overlay guid at once, whichever network
            // path follows. Create paths hand over the whole sheet document, whose drawing or
            // highlight entry supplies the upload metadata; update paths need only the image guid.
            if (type.equals("pencil")) {
                Application.getInstance().selectedSheet.setDrawingGuid(image_guid);
                if (!some_image) {
                    if (ConnectionManager.getSingleton(context).isConnectionAvailable()) {
                        uploadDrawing(sheetDoc);
                    } else {
                        // Offline create entries target the sheet guid, because the upload needs
                        // the sheet document, while offline update entries below target the image
                        // guid.
                        HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.CREATE_DRAWING.toString(),
                                Tools.generateGuid(), sheet.getGuid(), System.currentTimeMillis()));
                    }
                } else {
                    if (ConnectionManager.getSingleton(context).isConnectionAvailable()) {
                        updateDrawing(image_guid);
                    } else {
                        HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.UPDATE_DRAWING.toString(),
                                Tools.generateGuid(), image_guid, System.currentTimeMillis()));
                    }
                }
            } else if (type.equals("marker")) {
                Application.getInstance().selectedSheet.setMarkerGuid(image_guid);
                if (!some_image) {
                    if (ConnectionManager.getSingleton(context).isConnectionAvailable()) {
                        uploadHighlight(sheetDoc);
                    } else {
                        HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.CREATE_HIGHLIGHT.toString(),
                                Tools.generateGuid(), sheet.getGuid(), System.currentTimeMillis()));
                    }
                } else {
                    if (ConnectionManager.getSingleton(context).isConnectionAvailable()) {
                        updateHighlight(image_guid);
                    } else {
                        HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.UPDATE_HIGHLIGHT.toString(),
                                Tools.generateGuid(), image_guid, System.currentTimeMillis()));
                    }
                }
            }

        }
    }

    /**
     * Helper to check if a type of image exist in a sheet, it can be two, one with a pencil, another
     * with a marker
     *
     * @param sheet_guid
     * @param image_type
     */
    public boolean checkIfExistImageInSheet(String sheet_guid, String image_type) {
        // getDocument returns null when no document has this id, so sheet_guid must name a stored
        // sheet; toMutable on null throws a NullPointerException out of this method.
        MutableDocument doc = DDBBManager.getInstance().getDatabase().getDocument(sheet_guid).toMutable();
        Map<String, Object> object = doc.toMap();
        Object image = object.get(image_type);

        // A field that is missing and one stored as null both count as absent; GetSheets stores
        // null for images the server did not send.
        if (image == null) {
            return false;
        } else
            return true;
    }

    /* Helper Functions for easy upload the model and the image to the platform */
    public void uploadScan(MutableDocument sheet) {
        // The task reads everything it needs from the passed document, so the document must
        // already hold the scan entry written by saveSheet.
        UploadScan task = new PorfolioController.UploadScan();
        task.execute(sheet);
    }

    public void uploadDrawing(MutableDocument sheet) {
        UploadDrawing task = new PorfolioController.UploadDrawing();
        task.execute(sheet);
    }

    public void updateDrawing(String image_guid) {
        // The task class is named like this method; `new PorfolioController.updateDrawing()`
        // resolves to the inner class, not a method call.
        updateDrawing task = new PorfolioController.updateDrawing();
        // The file "<image_guid>.png" must exist in Pictures/Porfolios before this runs;
        // saveEditedSheet renames it just before calling here.
        task.execute(image_guid);
    }

    public void uploadHighlight(MutableDocument sheet) {
        UploadHighlight task = new PorfolioController.UploadHighlight();
        task.execute(sheet);
    }

    public void updateHighlight(String image_guid) {
        updateHighlight task = new PorfolioController.updateHighlight();
        task.execute(image_guid);
    }

    public void deleteSheet(String sheet_guid) {
        DeleteSheet delete = new PorfolioController.DeleteSheet();
        // Runs the server delete first; the local document is removed in onPostExecute, after a
        // success status or right away when offline.
        delete.execute(sheet_guid);
    }

    public void deleteImage(String image_guid) {
        // Only asks the server to delete the image record; the local document and file are not
        // touched.
        DeleteImage delete = new PorfolioController.DeleteImage();
        delete.execute(image_guid);
    }

    /**
     * fromCommit goes into the query string. GetSheets later stores the highest commit it received
     * through PreferencesController.setSheetsCommit, a value a caller can pass to the next sync.
     */
    public void getSheets(int fromCommit) {
        GetSheets task = new PorfolioController.GetSheets();
        task.execute(fromCommit);
    }

    public ArrayList<AlbumModel> getAlbums() {
        // Synchronous read from the local database on the calling thread, with no network access.
        return DDBBManager.getInstance().getAlbums();
    }

    public void displaySheet(String image_guid) {
        DisplaySheet task = new DisplaySheet();
        // Posts to the image's show endpoint and only logs the response; nothing local changes.
        task.execute(image_guid);
    }

    /**
     * Splits on "-" and reads single characters of the second part: index 0 gives the course,
     * index 1 the trimester, index 5 the language. For "G1-521002" it returns "G1, 5 años, 2º
     * trimestre, Valenciano".
     */
    public String parseQR(String qr) {
        // A code without "-" makes the second split index throw, and a second part shorter than
        // two characters makes charAt throw; neither is caught here.
        String guid = qr.split("-")[0];
        String data = qr.split("-")[1];
        String course = data.charAt(0) + " años";
        String trimester = data.charAt(1) + "º trimestre";
        String language = "Castellano";
        // Only the language lookup is guarded. A second part shorter than six characters, or a
        // sixth character other than 1, 2 or 3, leaves the default "Castellano".
        try {
            String language_id = String.valueOf(data.charAt(5));
            if (language_id.equals("1")) {
                language = "Castellano";
            } else if (language_id.equals("2")) {
                language = "Valenciano";
            } else if (language_id.equals("3")) {
                language = "Gallego";
            }
        } catch (Exception ex) {
        }

        return guid + ", " + course + ", " + trimester + ", " + language;
    }

    /**
     * Non-static so the success listener can start PorfolioActivity2 with the controller's
     * context.
     */
    private class UploadScan extends AsyncTask<MutableDocument, Void, String> {

        /**
         * Written by the Volley response listener once the queued request completes.
         * doInBackground returns this field right after queueing, so the server reply is normally
         * seen only in the listener's log, not in onPostExecute.
         */
        String bodyResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts; the notification is ended only
            // in the success listener below.
            Resources.startUploadNotification();
        }


        @Override
        protected String doInBackground(MutableDocument... sheets) {

            try {
                // Keys match the document written by DDBBManager.saveSheet or saveSheetFromApi:
                // guid, album_name and students_guid at top level, and the scan entry as a nested
                // map. A missing scan entry or a wrong type throws, and the outer catch logs it
                // with nothing sent.
                Map<String, Object> object = sheets[0].toMap();

                String sheet_guid = (String) object.get("guid");
                String album_name = (String) object.get("album_name");
                String students_guid = (String) object.get("students_guid");

                Map<String, String> image = (Map<String, String>) object.get("scan");
                String filename = image.get("filename");
                String mimetype = image.get("mimetype");
                String image_guid = image.get("guid");
                String class_guid = image.get("guid_class");

                // Reads the file named in the document, the capture that saveSheet moved to
                // "<image guid>.jpg". The whole image is held in memory, sized from the file
                // length.
                File photoFile = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename);
                byte[] byteArray = new byte[(int) photoFile.length()];

                //convert file into byte array
                FileInputStream fls = new FileInputStream(photoFile);
                fls.read(byteArray);
                fls.close();

                Map<String, String> headers = new HashMap<String, String>();
                // Every request in this controller carries the current session id from Application
                // in a "session" header.
                headers.put("session", Application.getInstance().getSessionId());

                // Volley delivers both listeners on the main thread, so the listener may start an
                // activity directly.
                MultipartRequest multipartRequest = new MultipartRequest("https://portfolio.example/api/images", headers,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                AppLogger.info("status code: " + statusCode);
                                byte[] data = response.data;
                                try {
                                    Resources.endUploadNotification("Subida finalizada", "La subida ha finalizado correctamente");

                                    bodyResponse = new String(data, "UTF-8");
                                    AppLogger.info("scan post response: " + bodyResponse);
                                    Intent openMain = new Intent(context, PorfolioActivity2.class);
                                    context.startActivity(openMain);

                                } catch (Exception ex) {
                                    AppLogger.error("Exception reading sheet post response");
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // networkResponse is null on timeouts and connection errors
                                AppLogger.error("error: scan " + String.valueOf(error.networkResponse));
                            }
                        });

                // The form fields describe the image record for the server: image_type picks the
                // slot ("scan" here), guid is the image guid, and sheet_guid, sheet_album,
                // classroom_guid and students_guid link it to its sheet. The file part carries the
                // bytes with the stored file name and mime type.
                multipartRequest.addPart(new MultipartRequest.FormPart("enctype", "multipart/form-data"));
                multipartRequest.addPart(new MultipartRequest.FormPart("show", "0"));
                // Sends the absolute device path, not just the file name; the file part at the end
                // carries the bare name.
                multipartRequest.addPart(new MultipartRequest.FormPart("file_name", Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename));
                multipartRequest.addPart(new MultipartRequest.FormPart("image_type", "scan"));
                multipartRequest.addPart(new MultipartRequest.FormPart("guid", image_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_guid", sheet_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_name", ""));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_album", album_name));
                multipartRequest.addPart(new MultipartRequest.FormPart("classroom_guid", class_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("students_guid", students_guid));
                multipartRequest.addPart(new MultipartRequest.FilePart("file", mimetype, filename, byteArray));

                String req = new String(multipartRequest.getBody());
                // Raises the per-attempt timeout from Volley's 2500 ms default to 60000 ms so
                // large images are not cut short. Retry count and backoff stay at Volley's
                // defaults.
                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

                // Adding to the shared queue returns at once; sending and the listener callbacks
                // happen later, outside this AsyncTask.
                Resources.getRequestQueue().add(multipartRequest);

            } catch (Exception exc) {
                AppLogger.error("Exception multipart " + exc);
                exc.printStackTrace();
            }

            return bodyResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Same flow as UploadScan but for the "drawing" entry. It shows no notification and opens no
     * activity on success; it only logs.
     */
    private class UploadDrawing extends AsyncTask<MutableDocument, Void, String> {

        String bodyResponse = "";

        @Override
        protected String doInBackground(MutableDocument... sheets) {
            try {
                Map<String, Object> object = sheets[0].toMap();

                String sheet_guid = (String) object.get("guid");
                String album_name = (String) object.get("album_name");
                String students_guid = (String) object.get("students_guid");

                // The drawing entry exists only after DDBBManager.editSheet has stored it.
                // saveEditedSheet starts this task only for a sheet that had no drawing before the
                // edit.
                Map<String, String> image = (Map<String, String>) object.get("drawing");
                String filename = image.get("filename");
                String mimetype = image.get("mimetype");
                String image_guid = image.get("guid");
                String class_guid = image.get("guid_class");

                String fullPath = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename;

                AppLogger.info("imagePath: " + fullPath);

                File photoFile = new File(fullPath);
                byte[] byteArray = new byte[(int) photoFile.length()];

                //convert file into byte array
                FileInputStream fls = new FileInputStream(photoFile);
                fls.read(byteArray);
                fls.close();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("session", Application.getInstance().getSessionId());

                MultipartRequest multipartRequest = new MultipartRequest("https://portfolio.example/api/images", headers,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                AppLogger.info("status code: " + statusCode);
                                byte[] data = response.data;
                                try {
                                    bodyResponse = new String(data, "UTF-8");
                                    AppLogger.info("drawing post response: " + bodyResponse);
                                } catch (Exception ex) {
                                    AppLogger.error("Exception reading drawing post response");
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // networkResponse is null on timeouts and connection failures.
                                // Reading its data then throws, and the catch logs the exception
                                // instead of a body.
                                try {
                                    byte[] data = error.networkResponse.data;
                                    String response = new String(data, "UTF-8");
                                    AppLogger.error("error: " + response);
                                } catch (Exception ex) {
                                    AppLogger.error("exception reading drawing error response: " + ex);
                                }

                            }
                        });

                multipartRequest.addPart(new MultipartRequest.FormPart("enctype", "multipart/form-data"));
                multipartRequest.addPart(new MultipartRequest.FormPart("show", "0"));
                multipartRequest.addPart(new MultipartRequest.FormPart("file_name", Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename));
                multipartRequest.addPart(new MultipartRequest.FormPart("image_type", "drawing"));
                multipartRequest.addPart(new MultipartRequest.FormPart("guid", image_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_guid", sheet_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_name", ""));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_album", album_name));
                multipartRequest.addPart(new MultipartRequest.FormPart("classroom_guid", class_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("students_guid", students_guid));
                multipartRequest.addPart(new MultipartRequest.FilePart("file", mimetype, filename, byteArray));
                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

                Resources.getRequestQueue().add(multipartRequest);

            } catch (Exception exc) {
                AppLogger.error("Exception multipart " + exc);
                exc.printStackTrace();
            }

            return bodyResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Replaces an existing drawing on the server with a PUT to images/<image guid>. Only the file
     * is sent, without sheet fields, because the image record was created by an earlier POST.
     */
    private class updateDrawing extends AsyncTask<String, Void, String> {

        String bodyResponse = "";

        @Override
        protected String doInBackground(String... image_guids) {
            try {
                String image_guid = image_guids[0];
                // The file name is rebuilt from the guid rather than read from the document. Image
                // guid "g7" reads Pictures/Porfolios/g7.png and PUTs to .../images/g7, since
                // File.separator is "/" on Android.
                String filename = image_guid + ".png";

                String fullPath = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename;

                AppLogger.info("imagePath: " + fullPath);

                File photoFile = new File(fullPath);
                byte[] byteArray = new byte[(int) photoFile.length()];

                //convert file into byte array
                FileInputStream fls = new FileInputStream(photoFile);
                fls.read(byteArray);
                fls.close();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("session", Application.getInstance().getSessionId());

                MultipartRequest multipartRequest = new MultipartRequest(Request.Method.PUT, "https://portfolio.example/api/images" + File.separator + image_guid, headers,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                AppLogger.info("status code: " + statusCode);
                                byte[] data = response.data;
                                try {
                                    bodyResponse = new String(data, "UTF-8");
                                    AppLogger.info("drawing put response: " + bodyResponse);
                                } catch (Exception ex) {
                                    AppLogger.error("Exception reading drawing post response");
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    byte[] data = error.networkResponse.data;
                                    String response = new String(data, "UTF-8");
                                    AppLogger.error("error: " + response);
                                } catch (Exception ex) {
                                    AppLogger.error("exception reading drawing error response: " + ex);
                                }

                            }
                        });

                multipartRequest.addPart(new MultipartRequest.FormPart("enctype", "multipart/form-data"));
                multipartRequest.addPart(new MultipartRequest.FormPart("show", "0"));
                multipartRequest.addPart(new MultipartRequest.FormPart("file_name", Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + image_guid + ".png"));
                // Mime type and extension are fixed to PNG because saveEditedSheet always writes
                // edits as "<guid>.png".
                multipartRequest.addPart(new MultipartRequest.FilePart("file", "image/png", image_guid + ".png", byteArray));
                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

                Resources.getRequestQueue().add(multipartRequest);

            } catch (Exception exc) {
                AppLogger.error("Exception multipart " + exc);
                exc.printStackTrace();
            }

            return bodyResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Same flow as UploadDrawing but reads the "highlight" entry and sends image_type "highlight";
     * started only for a sheet with no highlight before the edit.
     */
    private class UploadHighlight extends AsyncTask<MutableDocument, Void, String> {

        String bodyResponse = "";

        @Override
        protected String doInBackground(MutableDocument... sheets) {
            try {
                Map<String, Object> object = sheets[0].toMap();

                String sheet_guid = (String) object.get("guid");
                String album_name = (String) object.get("album_name");
                String students_guid = (String) object.get("students_guid");

                // Stored by editSheet for type "marker"; a sheet without it throws on the first
                // get and the outer catch logs it.
                Map<String, String> image = (Map<String, String>) object.get("highlight");
                String filename = image.get("filename");
                String mimetype = image.get("mimetype");
                String image_guid = image.get("guid");
                String class_guid = image.get("guid_class");

                String fullPath = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename;

                AppLogger.info("imagePath: " + fullPath);

                File photoFile = new File(fullPath);
                byte[] byteArray = new byte[(int) photoFile.length()];

                //convert file into byte array
                FileInputStream fls = new FileInputStream(photoFile);
                fls.read(byteArray);
                fls.close();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("session", Application.getInstance().getSessionId());

                MultipartRequest multipartRequest = new MultipartRequest("https://portfolio.example/api/images", headers,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                AppLogger.info("status code: " + statusCode);
                                byte[] data = response.data;
                                try {
                                    bodyResponse = new String(data, "UTF-8");
                                    AppLogger.info("highlight post response: " + bodyResponse);
                                } catch (Exception ex) {
                                    AppLogger.error("Exception reading highlight post response");
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    byte[] data = error.networkResponse.data;
                                    String response = new String(data, "UTF-8");
                                    AppLogger.error("error: " + response);
                                } catch (Exception ex) {
                                    AppLogger.error("exception reading highlight error response: " + ex);
                                }

                            }
                        });

                multipartRequest.addPart(new MultipartRequest.FormPart("enctype", "multipart/form-data"));
                multipartRequest.addPart(new MultipartRequest.FormPart("show", "0"));
                multipartRequest.addPart(new MultipartRequest.FormPart("file_name", Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename));
                multipartRequest.addPart(new MultipartRequest.FormPart("image_type", "highlight"));
                multipartRequest.addPart(new MultipartRequest.FormPart("guid", image_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_guid", sheet_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_name", ""));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_album", album_name));
                multipartRequest.addPart(new MultipartRequest.FormPart("classroom_guid", class_guid));
                multipartRequest.addPart(new MultipartRequest.FormPart("students_guid", students_guid));
                multipartRequest.addPart(new MultipartRequest.FilePart("file", mimetype, filename, byteArray));
                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT

                ));

                Resources.getRequestQueue().add(multipartRequest);


            } catch (Exception exc) {
                AppLogger.error("Exception multipart " + exc);
                exc.printStackTrace();
            }

            return bodyResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Same as updateDrawing but for a marker overlay: a PUT of "<image guid>.png" to that image's
     * record, with the same session header and timeout.
     */
    private class updateHighlight extends AsyncTask<String, Void, String> {

        String bodyResponse = "";

        @Override
        protected String doInBackground(String... image_guids) {
            try {
                String image_guid = image_guids[0];
                // Image guid "h3" gives file h3.png in Pictures/Porfolios and the request URL
                // .../images/h3.
                String filename = image_guid + ".png";

                String fullPath = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + filename;

                AppLogger.info("imagePath: " + fullPath);

                File photoFile = new File(fullPath);
                byte[] byteArray = new byte[(int) photoFile.length()];

                //convert file into byte array
                FileInputStream fls = new FileInputStream(photoFile);
                fls.read(byteArray);
                fls.close();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("session", Application.getInstance().getSessionId());

                MultipartRequest multipartRequest = new MultipartRequest(Request.Method.PUT, "https://portfolio.example/api/images" + File.separator + image_guid, headers,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                AppLogger.info("status code: " + statusCode);
                                byte[] data = response.data;
                                try {
                                    bodyResponse = new String(data, "UTF-8");
                                    AppLogger.info("highlight put response: " + bodyResponse);
                                } catch (Exception ex) {
                                    AppLogger.error("Exception reading highlight put response");
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    byte[] data = error.networkResponse.data;
                                    String response = new String(data, "UTF-8");
                                    AppLogger.error("error: " + response);
                                } catch (Exception ex) {
                                    AppLogger.error("exception reading highlight error response: " + ex);
                                }

                            }
                        });

                multipartRequest.addPart(new MultipartRequest.FormPart("enctype", "multipart/form-data"));
                multipartRequest.addPart(new MultipartRequest.FormPart("show", "0"));
                multipartRequest.addPart(new MultipartRequest.FormPart("file_name", Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + image_guid + ".png"));
                multipartRequest.addPart(new MultipartRequest.FilePart("file", "image/png", image_guid + ".png", byteArray));
                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

                Resources.getRequestQueue().add(multipartRequest);

            } catch (Exception exc) {
                AppLogger.error("Exception multipart " + exc);
                exc.printStackTrace();
            }

            return bodyResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Static, so it reaches a context through Resources.getContext() instead of the controller.
     * The guid is kept in a field because onPostExecute receives only the RequestModel.
     */
    private static class DeleteSheet extends AsyncTask<String, Void, RequestModel> {

        private String guid = "";

        @Override
        protected RequestModel doInBackground(String... strings) {
            guid = strings[0];
            String url = "https://portfolio.example/api/sheets" + File.separator + guid;
            AppLogger.info("sheets delete request: " + url);
            ContentValues headers = new ContentValues();
            headers.put("session", Application.getInstance().getSessionId());

            // Blocks this background thread for the request, with a timeout argument of 1000
            // passed through to HttpConnection. The returned RequestModel carries the status code
            // and the response stream.
            return HttpConnection.open(url, "DELETE", 1000, null, headers);
        }

        @Override
        protected void onPostExecute(RequestModel requestModel) {
            super.onPostExecute(requestModel);

            // Connectivity is checked again after the request. Online, the local document is
            // deleted only when the reply's status is "success"; any other status, or unreadable
            // JSON, leaves it in place. Offline, the document is deleted locally and a DELETE_SCAN
            // entry with the sheet guid is queued for replay.
            if (ConnectionManager.getSingleton(Resources.getContext()).isConnectionAvailable()) {
                String result = Tools.inputStreamToString(requestModel.getResponse());
                AppLogger.info("request code: " + requestModel.getStatusCode());
                AppLogger.info("request response: " + result);

                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    if (status.equals("success")) {
                        boolean deleted = DDBBManager.getInstance().deleteDocWithGuid(guid);

                        if (deleted) {
                            Intent openMain = new Intent(Resources.getContext(), PorfolioActivity2.class);
                            // Needed because the context from Resources.getContext() is not
                            // necessarily an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
                            // to start an activity from a non-Activity context.
                            openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Resources.getContext().startActivity(openMain);
                        } else {
                            Resources.showToast(Resources.getContext(), Resources.getContext().getResources().getString(R.string.error_deleting_porfolio));
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error("exception reading sheet delete reponse: " + e);
                    e.printStackTrace();
                }
            } else {
                DDBBManager.getInstance().deleteDocWithGuid(guid);
                HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.DELETE_SCAN.toString(),
                        Tools.generateGuid(), guid, System.currentTimeMillis()));
            }
        }
    }

    /**
     * Sends a DELETE for one image guid and only logs the status and body; local data is left as
     * it is.
     */
    private static class DeleteImage extends AsyncTask<String, Void, RequestModel> {
        String guid;

        @Override
        protected RequestModel doInBackground(String... strings) {
            guid = strings[0];
            String url = "https://portfolio.example/api/images" + File.separator + guid;
            AppLogger.info("image delete request: " + url);
            ContentValues headers = new ContentValues();
            headers.put("session", Application.getInstance().getSessionId());

            return HttpConnection.open(url, "DELETE", 1000, null, headers);
        }

        @Override
        protected void onPostExecute(RequestModel requestModel) {
            super.onPostExecute(requestModel);

            String result = Tools.inputStreamToString(requestModel.getResponse());
            AppLogger.info("request code: " + requestModel.getStatusCode());
            AppLogger.info("request response: " + result);

        }
    }

    private static class GetSheets extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... integers) {
            // The caller's commit goes straight into the query: fromCommit 42 requests
            // .../sheets?fromCommit=42.
            String url = "https://portfolio.example/api/sheets" + "?fromCommit=" + integers[0];
            AppLogger.info("sheets request: " + url);
            ContentValues headers = new ContentValues();
            headers.put("session", Application.getInstance().getSessionId());

            // The whole body is read into a string here, off the main thread; parsing and database
            // writes then run in onPostExecute on the main thread.
            return Tools.inputStreamToString(HttpConnection.open(url, "GET", 1000, null, headers).getResponse());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                AppLogger.info("get sheets response: " + s);
                // Expects {"status":"success","data":{"sheets":[...]}}. A missing key or wrong
                // type throws a JSONException that stops the loop: sheets already handled stay
                // saved, but the commit is not stored and the listener is not called.
                JSONObject jSheets = new JSONObject(s);
                String status = jSheets.getString("status");
                if (status.equals("success")) {
                    JSONArray sheets = jSheets.getJSONObject("data").getJSONArray("sheets");
                    // Tracks the highest sheet commit in the batch; commits 7, 12 and 9 leave 12.
                    // Starting at 0 means a batch whose commits are all 0 or less stores nothing.
                    int commit = 0;
                    for (int i = 0; i < sheets.length(); i++) {
                        JSONObject sheet = sheets.getJSONObject(i);

                        int sCommit = sheet.getInt("commit");
                        if (sCommit > commit) {
                            commit = sCommit;
                        }

                        // Joins the student guids with commas and no trailing comma: ["a","b","c"]
                        // gives "a,b,c", one guid gives just that guid and an empty array gives
                        // "".
                        JSONArray jStudentGuids = sheet.getJSONArray("students_guid");
                        String studentGuids = "";
                        for (int e = 0; e < jStudentGuids.length(); e++) {
                            studentGuids = studentGuids + jStudentGuids.getString(e);
                            if (e < jStudentGuids.length() - 1) {
                                studentGuids = studentGuids + ",";
                            }
                        }

                        // Builds the same field layout that the upload tasks later read from a
                        // stored sheet (guid, album_name, students_guid and nested image maps), so
                        // synced sheets can be uploaded or edited like local ones.
                        HashMap<String, Object> document = new HashMap<>();
                        document.put("guid", sheet.getString("guid"));
                        String sheetStatus = sheet.getString("status");
                        document.put("status", sheetStatus);
                        document.put("type", "sheet");
                        document.put("students_guid", studentGuids);
                        document.put("qr", "");
                        document.put("album_name", sheet.getString("album"));

                        // The album is registered only for sheets that are not deleted, once per
                        // such sheet in the batch.
                        if (document.get("status") != null && !document.get("status").equals("deleted")) {

                            AppLogger.info("añadimos el album: " + sheet.getString("album") + " , la lamina tiene de estado: " + document.get("status"));
                            PreferencesController.addAlbum(sheet.getString("album"));

                        }

                        document.put("created_at", sheet.getString("created_at"));
                        document.put("modified_at", sheet.getString("modified_at"));

                        // optJSONObject returns null both when the key is missing and when its
                        // value is not an object, such as JSON null; either way the field is
                        // stored as null, which checkIfExistImageInSheet treats as no image.
                        JSONObject jScan = sheet.optJSONObject("scan");
                        if (jScan == null) {
                            document.put("scan", null);
                        } else {
                            HashMap<String, Object> scan = new HashMap<>();
                            scan.put("guid", jScan.getString("guid"));
                            // The image commit is copied as a string, while the sheet commit above
                            // is read as an int.
                            scan.put("commit", jScan.getString("commit"));
                            scan.put("status", jScan.getString("status"));
                            scan.put("type", "image");

                            scan.put("image_type", "scan");
                            scan.put("guid_class", jScan.getString("classroom_guid"));
                            scan.put("filename", jScan.getString("filename"));
                            scan.put("mimetype", jScan.getString("mime_type"));
                            scan.put("created_at", jScan.getString("created_at"));
                            scan.put("modified_at", jScan.getString("modified_at"));
                            scan.put("url", jScan.getString("url"));

                            document.put("scan", scan);
                            // Downloads start only for sheets not marked deleted.
                            // executeOnExecutor with THREAD_POOL_EXECUTOR lets them run in
                            // parallel instead of one after another on AsyncTask's default serial
                            // executor.
                            if (!sheetStatus.equals("deleted")) {
                                //descargamos la imagen
                                downloadSheet task = new downloadSheet();
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jScan.getString("url"), (String) scan.get("mimetype"));
                            }
                        }

                        // Same mapping as the scan block, for the overlay made with the pencil
                        // tool.
                        JSONObject jDrawing = sheet.optJSONObject("drawing");
                        if (jDrawing == null) {
                            document.put("drawing", null);
                        } else {
                            HashMap<String, Object> drawing = new HashMap<>();
                            drawing.put("guid", jDrawing.getString("guid"));
                            drawing.put("commit", jDrawing.getString("commit"));
                            drawing.put("status", jDrawing.getString("status"));
                            drawing.put("type", "image");

                            drawing.put("image_type", "drawing");
                            drawing.put("guid_class", jDrawing.getString("classroom_guid"));
                            drawing.put("filename", jDrawing.getString("filename"));
                            drawing.put("mimetype", jDrawing.getString("mime_type"));
                            drawing.put("created_at", jDrawing.getString("created_at"));
                            drawing.put("modified_at", jDrawing.getString("modified_at"));
                            drawing.put("url", jDrawing.getString("url"));

                            document.put("drawing", drawing);
                            if (!sheetStatus.equals("deleted")) {
                                //descargamos la imagen
                                downloadSheet task = new downloadSheet();
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jDrawing.getString("url"), (String) drawing.get("mimetype"));
                            }
                        }

                        // Same mapping as the scan block, for the overlay made with the marker
                        // tool.
                        JSONObject jHighlight = sheet.optJSONObject("highlight");

                        if (jHighlight == null) {
                            document.put("highlight", null);
                        } else {
                            HashMap<String, Object> highlight = new HashMap<>();
                            highlight.put("guid", jHighlight.getString("guid"));
                            highlight.put("commit", jHighlight.getString("commit"));
                            highlight.put("status", jHighlight.getString("status"));
                            highlight.put("type", "image");

                            highlight.put("image_type", "highlight");
                            highlight.put("guid_class", jHighlight.getString("classroom_guid"));
                            highlight.put("filename", jHighlight.getString("filename"));
                            highlight.put("mimetype", jHighlight.getString("mime_type"));
                            highlight.put("created_at", jHighlight.getString("created_at"));
                            highlight.put("modified_at", jHighlight.getString("modified_at"));
                            highlight.put("url", jHighlight.getString("url"));

                            document.put("highlight", highlight);
                            if (!sheetStatus.equals("deleted")) {
                                //descargamos la imagen
                                downloadSheet task = new downloadSheet();
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jHighlight.getString("url"), (String) highlight.get("mimetype"));
                            }
                        }

                        // Deleted sheets are skipped entirely here: no save, no album, no
                        // download; this loop does not remove a local copy of such a sheet.
                        if (document.get("status") != null && !document.get("status").equals("deleted")) {
                            DDBBManager.getInstance().saveSheetFromApi(document);
                        }
                    }

                    // The new commit is stored and the listener told only when the batch is
                    // non-empty and some sheet had a positive commit; otherwise the previous
                    // commit stays for the next sync.
                    if (commit != 0 && sheets.length() > 0) {
                        PreferencesController.setSheetsCommit(commit);
                        PorfolioController.listener.albumUpdated();
                    }

                } else {
                    AppLogger.error("json status fail");
                }
            } catch (Exception exception) {
                AppLogger.error("Exception parsing sheet json " + exception.toString());
                exception.printStackTrace();
            }
        }
    }

    /**
     * Posts to images/<guid>/show with no body; the response is read and logged only for HTTP 200,
     * so other codes log just the status.
     */
    private class DisplaySheet extends AsyncTask<String, Void, RequestModel> {

        public String guid = "";

        @Override
        protected RequestModel doInBackground(String... strings) {
            guid = strings[0];
            String url = "https://portfolio.example/api/images" + File.separator + guid + File.separator + "show";
            AppLogger.info("show sheet request: " + url);
            ContentValues headers = new ContentValues();
            headers.put("session", Application.getInstance().getSessionId());

            return HttpConnection.open(url, "POST", 1000, null, headers);
        }

        @Override
        protected void onPostExecute(RequestModel requestModel) {
            super.onPostExecute(requestModel);

            AppLogger.info("status code: " + requestModel.getStatusCode());

            if (requestModel.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String response = Tools.inputStreamToString(requestModel.getResponse());
                AppLogger.info("show sheet response: " + response);
            }

        }
    }

    /**
     * Static task taking two arguments, the download URL and the mime type, in that order. It
     * saves the bytes into Pictures/Porfolios under a name derived from the URL, the same folder
     * the upload tasks read from.
     */
    private static class downloadSheet extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String downloadUrl = strings[0];
            String mimetype = strings[1];

            // The name is the text Tools.getStringAfterLastSlash returns, plus an extension when
            // missing. "g7" with "image/png" becomes "g7.png"; "g7.jpg" with "image/jpeg" stays as
            // is; any mime type other than "image/png" gets ".jpg".
            String filename = Tools.getStringAfterLastSlash(downloadUrl);
            if (mimetype.equals("image/png")) {
                if (!filename.endsWith(".png"))
                    filename = filename + ".png";
            } else
                {
                if (!filename.endsWith(".jpg"))
                    filename = filename + ".jpg";
            }

            // Download and save run in sequence on this task's pool thread. A failed download
            // yields null, which is passed on to saveFile unchanged.
            saveFile(downloadBytes(downloadUrl), filename);

            return downloadUrl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        private byte[] downloadBytes(String url) {
            try {

                URL fileUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                // Connect and read each time out after 5000 ms; a timeout throws into the catch
                // below.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int bytesRead;
                // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((bytesRead = in.read(buffer)) > 0) {
                    bos.write(buffer, 0, bytesRead);
                }
                in.close();
                connection.disconnect();
                byte[] output = bos.toByteArray();

                byte[] output2 = new byte[output.length];
                for (int i = 0; i < output.length; i++) {
                    output2[i] = output[i];
                }
                return output2;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure (bad URL, HTTP error, timeout) is printed and turned into a null
                // result instead of an exception.
                return null;
            }
        }

        private void saveFile(byte[] bytes, String filename) {
            File directory = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/");

            // Creates the whole folder chain when missing, since a sync can run before any capture
            // has created the folder.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            Tools.saveByteArrayInPath(directory.getAbsolutePath(), filename, bytes);
        }
    }
}
