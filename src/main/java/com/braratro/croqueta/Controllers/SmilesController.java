/*
 * Keeps the app's smile photos in step between local files, the local database and the server.
 * saveSmile writes a captured photo to the Smiles folder, resizes it and rotates it upright, and
 * records it in the database. It then either uploads it through UploadSmile or, when offline,
 * queues a history entry. DoSmiles fetches images changed after a commit, stores every record and
 * starts a downloadSmile task for each one that is not deleted. DeleteSmile removes a smile on the
 * server or, when offline, removes it locally and queues it. All network work runs in AsyncTasks,
 * and results reach screens through one static listener shared by every instance.
 */
package com.braratro.croqueta.Controllers;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braratro.croqueta.Activities.SmileGalleryActivity;
import com.braratro.croqueta.Activities.SmileInitialActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Interfaces.SmileInterface;
import com.braratro.croqueta.Models.HistoryModel;
import com.braratro.croqueta.Models.RequestModel;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.me.hardill.volley.multipart.MultipartRequest;

public class SmilesController {


    //region ATTRIBUTES
    private static SmileInterface listener;
    private HashMap<String, String> urls;
    /**
     * totalDownloads is set to the number of entries in the last fetch, deleted ones included,
     * while downloadsCompleted counts finished downloadSmile tasks and is only ever incremented.
     */
    private int downloadsCompleted = 0, totalDownloads = 0;
    //endregion


    //region LISTENER
    public static void setSmileListener(SmileInterface listener) {
        // Replaces any earlier listener for all instances at once.
        SmilesController.listener = listener;
    }
    //endregion


    //region SMILES
    public void doSmiles(int commit) {
        // Runs on the thread pool, so the fetch does not wait behind tasks on AsyncTask's default
        // serial executor; commit is sent as the fromCommit query parameter.
        new DoSmiles().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commit);
    }

    public void saveSmile(byte[] image) {
        File file;
        String fileName;
        String guid = Tools.generateGuid();
        // A running croqueta takes priority over the class the user selected.
        if(Application.getInstance().croquetaTime || Application.getInstance().selectedClass != null) {
            String classGuid = Application.getInstance().croquetaTime ? Application.getInstance().croquetaClass : Application.getInstance().selectedClass.getGuid();
            // The database record is created before any file exists; UploadSmile later reads the
            // filename, guid and guid_class entries of this returned map.
            HashMap<String, Object> request = DDBBManager.getInstance().saveSmile(classGuid, guid);
            File folder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/");
            // If the folder neither exists nor can be created, the method ends here silently, and
            // the database record stays saved.
            if (folder.exists() || folder.mkdirs()) {
                file = new File(folder.getAbsolutePath(), guid + ".jpg");
                fileName = file.getPath();
                try {
                    // The raw bytes are written first so that ExifInterface can read the camera
                    // orientation from a file; the file is overwritten a few lines later.
                    FileOutputStream stream = new FileOutputStream(fileName);
                    stream.write(image);
                    stream.close();
                    // Orientation must be read now, because Bitmap.compress writes no EXIF data
                    // and the rewritten file would lose it.
                    int rotation = Tools.exifToDegrees(new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    Bitmap originalImage = BitmapFactory.decodeByteArray(image, 0, image.length, options);
                    // The wider side gets the 1280 limit: a 4000×3000 photo takes the "x" branch,
                    // while a 3000×4000 or square photo takes "y".
                    Bitmap resizeImage = originalImage.getWidth() > originalImage.getHeight() ? Tools.getProportionalBitmap(originalImage, 1280, "x") : Tools.getProportionalBitmap(originalImage, 1280, "y");
                    // Reopening the same path truncates the raw file, so only the resized, rotated
                    // JPEG remains on disk.
                    FileOutputStream resizeStream = new FileOutputStream(fileName);
                    Matrix mat = new Matrix();
                    // Rotation is applied to the already resized bitmap; a rotation of 0 leaves
                    // the identity matrix, so the copy is unrotated.
                    if(rotation!=0) mat.preRotate(rotation);
                    Bitmap rotatedImage = Bitmap.createBitmap(resizeImage, 0, 0, resizeImage.getWidth(), resizeImage.getHeight(), mat, false);
                    // Re-encoded at JPEG quality 70 over the original file.
                    rotatedImage.compress(Bitmap.CompressFormat.JPEG, 70, resizeStream);
                    resizeStream.close();
                    // When online, the upload starts immediately; otherwise a CREATE_SMILE history
                    // entry is recorded with the smile guid, its own fresh guid and the current
                    // time.
                    if(ConnectionManager.getSingleton(Resources.getContext()).isConnectionAvailable()) {
                        uploadSmile(request);
                    } else {
                        HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.CREATE_SMILE.toString(), Tools.generateGuid(), guid, System.currentTimeMillis()));
                    }
                    // The stored pixels are already upright, so the thumb is not rotated again.
                    Tools.generateThumb(folder + File.separator + guid + ".jpg", guid, 0);
                    // FLAG_ACTIVITY_NEW_TASK is required because the context from Resources need
                    // not be an Activity.
                    Intent intent = new Intent(Resources.getContext(), SmileInitialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Resources.getContext().startActivity(intent);
                    if(listener!=null) listener.smilesUpdated();
                } catch (Exception e) {
                    AppLogger.error("Error storing smile photo: " + e.toString());
                    e.printStackTrace();
                }
            }
        } else {
            // With no class to attach the photo to, nothing is stored; the user sees a toast and
            // returns to the initial screen.
            Resources.showToast(Resources.getContext(), "No hay ninguna clase a la que asociar la imagen");
            Intent intent = new Intent(Resources.getContext(), SmileInitialActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Resources.getContext().startActivity(intent);
        }
    }

    public void uploadSmile(HashMap<String, Object> smile) {
        // execute uses AsyncTask's serial executor, so uploads queue behind other serially
        // executed tasks.
        new UploadSmile().execute(smile);
    }

    public String getLastSmileFromClass(String guid_class) {
        // Plain database lookup on the caller's thread.
        return DDBBManager.getInstance().getLastSmileFromClass(guid_class);
    }

    public void displaySmile(String guid) {
        // Only asks the server to show the image; nothing local changes.
        new DisplaySmile().execute(guid);
    }

    public void deleteSmile(String guid) {
        // Deletion is decided in DeleteSmile by connectivity.
        new DeleteSmile().execute(guid);
    }
    //endregion


    //region ASYNCTASK
    private class DoSmiles extends AsyncTask<Integer, Void, String> {

        /**
         * GETs the images changed after the given commit with a 3 s timeout. Any exception is
         * logged and returns null, which onPostExecute then fails to parse.
         */
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String query = "https://app.example/api/images" + File.separator + "smiles" + "?fromCommit=" + params[0];
                AppLogger.info("smiles request: " + query);
                RequestModel requestModel;
                ContentValues header = new ContentValues();
                header.put("session", Application.getInstance().getSessionId());
                // Three-second timeout, with the session sent as a header.
                requestModel = HttpConnection.open(query, "GET", 3000, null, header);
                String strResponse = Tools.inputStreamToString(requestModel.getResponse());
                AppLogger.info("request smile response: " + strResponse);
                return strResponse;
            } catch (Exception e) {
                AppLogger.error("Exception requesting smiles " + e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the database writes and listener calls below happen
            // there.
            super.onPostExecute(result);

            try {
                HashMap<String, Object> smile;
                int maxCommit = 0;
                // Reset on every fetch.
                urls = new HashMap<>();
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    JSONObject data = json.getJSONObject("data");
                    final JSONArray json_array = data.getJSONArray("images");
                    // Counts every entry, including deleted ones that never start a download.
                    totalDownloads = json_array.length();
                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject imageJson = json_array.getJSONObject(i);
                        // The commit is read as an int to track the maximum, and again as a string
                        // for the stored map.
                        int commit = imageJson.getInt("commit");
                        if(commit>maxCommit) maxCommit = commit;
                        smile = new HashMap<>();
                        smile.put("guid", imageJson.getString("guid"));
                        smile.put("commit", imageJson.getString("commit"));
                        smile.put("status", imageJson.getString("status"));
                        smile.put("type", "smile");
                        smile.put("guid_class", imageJson.getString("classroom_guid"));
                        smile.put("image_type", imageJson.getString("image_type"));
                        smile.put("filename", imageJson.getString("filename"));
                        smile.put("url", imageJson.getString("url"));
                        smile.put("created_at", imageJson.getString("created_at"));
                        smile.put("modified_at", imageJson.getString("modified_at"));
                        // Deleted entries only update their database row; no file is fetched.
                        if(!smile.get("status").equals("deleted")){
                            // Each download runs as its own task on the serial executor, after
                            // this loop returns.
                            new downloadSmile().execute((String) smile.get("url"), (String) smile.get("guid"));
                        }
                        // Every entry is saved whatever its status, so deletions reach the
                        // database through the "deleted" status value.
                        DDBBManager.getInstance().saveSheetFromApi(smile);
                    }
                    // Only a positive maximum is stored. For example, commits 12, 15 and 9 store
                    // 15, and an empty list leaves the stored commit unchanged.
                    if(maxCommit != 0 && json_array.length() > 0) PreferencesController.setSmilesCommit(maxCommit);
                    // Notified once after the records are saved, before any download finishes;
                    // each finished download notifies again.
                    listener.smilesUpdated();
                } else {
                    AppLogger.error("json smile status fail");
                }
            } catch (Exception ex) {
                AppLogger.error("Exception parsing smile json " + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static nested class, so the task holds no reference to the controller.
     */
    private static class UploadSmile extends AsyncTask<HashMap<String, Object>, Void, String> {
        /**
         * Set by the Volley callback, which runs after doInBackground has already queued the
         * request and returned, so the returned value is normally still empty.
         */
        String bodyResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the file is read; only the two Volley listeners end
            // this notification.
            Resources.startUploadNotification();
        }

        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            try {
                // The file is located from the stored filename inside the same Smiles folder that
                // saveSmile writes to.
                String filepath = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + params[0].get("filename");
                AppLogger.info("imagePath: " + filepath);
                File f = new File(filepath);
                AppLogger.info("file exists: " + f.exists());
                // The array is sized from the file length, so the whole photo is sent as a single
                // part.
                byte[] data = new byte[(int) f.length()];
                FileInputStream fileInputStream = new FileInputStream(f);
                fileInputStream.read(data);
                fileInputStream.close();

                String query = "https://app.example/api/images";
                Map<String, String> map = new HashMap<>();
                map.put("session", Application.getInstance().getSessionId());
                // Sent as request headers: the session identifies the user.
                map.put("Connection", "keep-alive");

                AppLogger.info("classroom guid: " + params[0].get("guid_class"));
                // Volley delivers both listeners on its delivery thread (the main thread by
                // default), after a 2xx response or a failure respectively.
                MultipartRequest multipartRequest = new MultipartRequest(query, map, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        AppLogger.info("status code: " + response.statusCode);
                        byte[] body = response.data;
                        try {
                            bodyResponse = new String(body, "UTF-8");
                            AppLogger.info("UploadSmile response: " + bodyResponse);
                            // A successful upload during croqueta time ends it: the flag is
                            // cleared before the response body is passed to CroquetaController, so
                            // only the first successful upload reports it.
                            if(Application.getInstance().croquetaTime) {
                                Application.getInstance().croquetaTime = false;
                                CroquetaController croquetaController = new CroquetaController(Resources.getContext());
                                croquetaController.endSmileCroquetaTime(bodyResponse);
                            }
                            Resources.endUploadNotification("Subida finalizada", "La subida ha finalizado correctamente");
                        } catch (Exception e) {
                            AppLogger.error("Exception reading smile post response");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null on timeouts and connection errors
                            String body = error.networkResponse == null ? String.valueOf(error) : new String(error.networkResponse.data,"UTF-8");
                            AppLogger.error("uploadSmile error: " + body);
                            // Closes the upload notification with an error message whether the
                            // failure came from the server or the connection.
                            Resources.endUploadNotification("Error en la subida", "Algo ha salido mal durante la subida de la imagen");
                        } catch (Exception ex) {

                        }
                    }
                });

                // The file_name field carries the full local path, while the file part below
                // carries only the bare filename.
                multipartRequest.addPart(new MultipartRequest.FormPart("enctype", "multipart/form-data"));
                multipartRequest.addPart(new MultipartRequest.FormPart("show", "0"));
                multipartRequest.addPart(new MultipartRequest.FormPart("file_name", Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + params[0].get("filename")));
                multipartRequest.addPart(new MultipartRequest.FormPart("image_type", "smiles"));
                multipartRequest.addPart(new MultipartRequest.FormPart("guid", (String) params[0].get("guid")));
                multipartRequest.addPart(new MultipartRequest.FormPart("sheet_name", ""));
                multipartRequest.addPart(new MultipartRequest.FormPart("classroom_guid", (String) params[0].get("guid_class")));
                // The photo bytes are sent under the field name "file" with type image/jpg.
                multipartRequest.addPart(new MultipartRequest.FilePart("file", "image/jpg", (String)params[0].get("filename"), data ));
                byte[] body = multipartRequest.getBody();
                String bodyString = new String(body, "UTF-8");
                // With a 60 s timeout, one retry and multiplier 1.0, Volley waits 60 s on the
                // first attempt and 120 s on the retry.
                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

                // Every upload goes through the app's one request queue.
                Resources.getRequestQueue().add(multipartRequest);

            } catch (Exception e) {
                // Failures before queuing, such as an unreadable file, are only logged; the
                // notification started in onPreExecute stays open.
                AppLogger.error("exception UploadSmile");
                e.printStackTrace();
            }
            return bodyResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private class DisplaySmile extends AsyncTask<String, Void, RequestModel> {
        public String guid = "";

        @Override
        protected RequestModel doInBackground(String... params) {
            guid = params[0];
            // POSTs to images/<guid>/show with a one-second timeout.
            String query = "https://app.example/api/images" + File.separator + guid + File.separator + "show";
            AppLogger.info("show smile request: " + query);
            RequestModel requestModel;
            ContentValues header = new ContentValues();
            header.put("session", Application.getInstance().getSessionId());
            requestModel = HttpConnection.open(query, "POST", 1000, null, header);
            return requestModel;
        }

        @Override
        protected void onPostExecute(RequestModel result) {
            super.onPostExecute(result);

            // The body is read and logged only on HTTP 200; nothing else uses the result.
            if(result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String strResponse = Tools.inputStreamToString(result.getResponse());
                AppLogger.info("show smile response: " + strResponse);
            }
        }
    }

    private class DeleteSmile extends AsyncTask<String, Void, RequestModel> {
        private String guid = "";
        @Override
        protected RequestModel doInBackground(String... params) {
            // Stored on the task so onPostExecute knows which local row to remove.
            guid = params[0];
            String query = "https://app.example/api/images" + File.separator + guid;
            AppLogger.info("smile delete request: " + query);
            RequestModel requestModel = null;
            ContentValues header = new ContentValues();
            header.put("session", Application.getInstance().getSessionId());
            // When offline no request is made, and null is returned.
            if(ConnectionManager.getSingleton(Resources.getContext()).isConnectionAvailable()) {
                requestModel = HttpConnection.open(query, "DELETE", 1000, null, header);
            }
            return requestModel;
        }

        @Override
        protected void onPostExecute(RequestModel result) {
            super.onPostExecute(result);

            // Connectivity is checked again on the main thread, and this second check chooses the
            // branch.
            if(ConnectionManager.getSingleton(Resources.getContext()).isConnectionAvailable()) {
                try {
                    String strResponse = Tools.inputStreamToString(result.getResponse());
                    AppLogger.info("delete smile response: " + strResponse);
                    JSONObject jsonResult = new JSONObject(strResponse);
                    // The local row is removed only after the server reports success; any other
                    // status does nothing.
                    if(jsonResult.getString("status").equals("success")) {
                        // deleteDocWithGuid returns false when the local removal fails; the user
                        // then gets a toast and stays where they are.
                        if(DDBBManager.getInstance().deleteDocWithGuid(guid)) {
                            Intent intent = new Intent(Resources.getContext(), SmileGalleryActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Resources.getContext().startActivity(intent);
                            listener.smilesUpdated();
                        } else {
                            Resources.showToast(Resources.getContext(), Resources.getContext().getResources().getString(R.string.error_deleting_smile));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Offline, the row is removed locally first and a DELETE_SMILE history entry is
                // queued with the smile guid, then the gallery opens as on success.
                DDBBManager.getInstance().deleteDocWithGuid(guid);
                HistoryController.getInstance().addHistory(new HistoryModel(Configuration.REQUEST.DELETE_SMILE.toString(), Tools.generateGuid(), guid, System.currentTimeMillis()));
                Intent intent = new Intent(Resources.getContext(), SmileGalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Resources.getContext().startActivity(intent);
                listener.smilesUpdated();
            }
        }
    }


    private class downloadSmile extends AsyncTask<String, Void, String> {

        String guid = "";

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            this.guid = params[1];
            // The filename comes from the URL's last segment, with ".jpg" appended only if
            // missing: "abc" becomes "abc.jpg", while "abc.jpg" is kept.
            String filename = Tools.getStringAfterLastSlash(url);
            if(!filename.endsWith(".jpg"))
                filename = filename + ".jpg";
            // Downloads and saves on the background thread.
            saveFile(downloadBytes(url), filename);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so increments from several downloads never overlap.
            downloadsCompleted++;
            AppLogger.info("sonrisa descargada");
            // Called once per finished download so screens can show each new image.
            listener.smilesUpdated();
        }

        private byte[] downloadBytes(String surl) {
            //connect to web
            try {
                URL url = new URL(surl);

                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                // Five-second read and connect timeouts.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                InputStream inputStream = urlConnection.getInputStream();
                byte[] b = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int size=0;
                // Copies the stream in 1 KB chunks until read returns no more bytes.
                while((size=inputStream.read(b))>0){
                    baos.write(b, 0, size);
                }
                inputStream.close();
                urlConnection.disconnect();
                byte[] buffer = baos.toByteArray();
                byte[] array = new byte[buffer.length];
                for(int i = 0; i < array.length; i++) {
                    array[i] = buffer[i];
                }
                return array;
            } catch (Exception e) { e.printStackTrace(); }
            // Any failure returns null instead of bytes.
            return null;
        }

        private void saveFile(byte[] byteArray, String filename) {
            File folder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/");
            if(!folder.exists())
                folder.mkdirs();
            // The downloaded bytes are stored unchanged, so their EXIF orientation is still
            // present.
            Tools.saveByteArrayInPath(folder.getAbsolutePath(), filename, byteArray);
            try {
                String path = folder.getAbsolutePath() + File.separator + filename;
                // Unlike saveSmile, which passes 0, the thumb here is rotated by the file's EXIF
                // orientation.
                int rotation = Tools.exifToDegrees(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                Tools.generateThumb(folder + File.separator + filename, guid, rotation);
            } catch (Exception e) {
                // A failed thumb is only logged; the saved file stays.
                AppLogger.error("Exception generating thumb for downloaded smile");
                e.printStackTrace();
            }
        }
    }
    //endregion
}
