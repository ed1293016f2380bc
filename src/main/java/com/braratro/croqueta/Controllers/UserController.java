/*
 * Drives sign-in against the learning platform by password or by Google ID token, each flow an
 * AsyncTask whose onPostExecute runs on the UI thread. doDiscover fetches the login base URL into
 * Application.loginUrl. For a user already logged in, it then picks password autologin or Google
 * autologin, depending on whether the stored pass is the marker "g00gle" that the Google login
 * saves. A successful login stores the user in PreferencesController and the session id in
 * Application, then starts a SocketController. The interactive flows then open MainActivity and
 * fetch the avatar if it is absent, while the automatic ones request classes and check history.
 */
package com.braratro.croqueta.Controllers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.braratro.croqueta.Activities.MainActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.CustomViews.CroquetaDialog;
import com.braratro.croqueta.Interfaces.UserInterface;
import com.braratro.croqueta.Models.RequestModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.braratro.croqueta.Utils.GoogleSigner;
import com.braratro.croqueta.Utils.HttpConnection;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UserController {

    /**
     * mContext launches MainActivity and shows toasts; activity hosts the progress dialogs of the
     * interactive login tasks.
     */
    private Context mContext;
    private Activity activity;

    /**
     * Static, so the avatar-updated callback goes to whichever UserInterface was set last, across
     * all instances.
     */
    private static UserInterface listener;

    public UserController(Context context, Activity activity){
        this.mContext = context;
        this.activity = activity;
    }

    public static void setUserListener(UserInterface ul){
        listener = ul;
    }

    /**
     * True only for the four fixed ids; any other string gives false, and a null argument throws
     * NullPointerException from equals.
     */
    public boolean validSession(String sessionId){
        if(sessionId.equals("guid-s-4") || sessionId.equals("guid-s-3") || sessionId.equals("guid-s-2") || sessionId.equals("guid-s-1")) return true;
        else return false;
    }

    public void doDiscover(boolean isLogged){
        // Connectivity is only logged here; the discover request runs either way.
        AppLogger.info("do discover? " + ConnectionManager.getSingleton(Resources.getContext()).isConnectionAvailable());
        new DoDiscover().execute(isLogged);
    }

    public void doLogin(String user, String pass){
        new DoLogin().execute(user, pass);
    }

    public void doAutologin(String user, String pass){
        new DoAutologin().execute(user, pass);
    }

    public void doLoginWithGoogle(String token, String userName) {
        new LoginWithGoogleTask().execute(token, userName);
    }

    public void doAutoLoginWithGoogle() {
        new DoAutoLoginWithGoogle().execute();
    }

    /**
     * Validates a Google ID token with the platform and returns the raw response body, or null on
     * any exception. On non-OK statuses the body is read from the error stream, so the caller
     * still gets the server's error JSON to parse.
     */
    private String getApiResponseToToken(String token) {
        try {
            String baseUrl = "https://learning-platform.example/i2c/google_oauth2/validate_token";
            // The token travels as the id_token query parameter of a GET request.
            String urlString = baseUrl + "?id_token=" + token;

            // the token itself is kept out of the log
            AppLogger.info("url to google auth: " + baseUrl);

            URL url = new URL(urlString);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");

            BufferedReader br;
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } else {
                br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
            }
            StringBuffer sb = new StringBuffer();
            String output;
            // Lines are joined without separators, which leaves JSON content intact.
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            br.close();

            AppLogger.info("Json de respuesta al token recibido");

            return sb.toString();
        } catch (Exception ex) {
            AppLogger.error("getApiResponseToToken exception: " + ex.toString());
            ex.printStackTrace();
            return null;
        }
    }

    private class DoDiscover extends AsyncTask<Boolean, Void, String>{

        /**
         * Captured in the background step so onPostExecute knows whether to continue into an
         * automatic login.
         */
        boolean isLogged;

        @Override
        protected String doInBackground(Boolean... params) {
            isLogged = params[0];
            String url = "https://learning-platform.example/discover-i2c.php";
            AppLogger.info("discover url: "+url);
            // A null result leaves response null; parsing null in onPostExecute then fails into
            // its catch, so loginUrl is unchanged and no autologin starts.
            RequestModel result = HttpConnection.open(url, "GET", 1000, null, null);
            String response = null;
            if(result != null) {
                response = Tools.inputStreamToString(result.getResponse());
                AppLogger.info("discover response: "+response);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try{
                JSONObject json = new JSONObject(s);
                // The discovered base URL is the prefix to which the login tasks append api/login.
                Application.getInstance().loginUrl = json.getJSONObject("data").getString("url");
                if (isLogged){
                    // The marker "g00gle" saved by the Google flow routes to Google silent login;
                    // any other stored value is sent as the MD5 of a password.
                    if(!PreferencesController.getPass().equals("g00gle")) {
                        doAutologin(PreferencesController.getUser(), PreferencesController.getPass());
                    } else {
                        doAutoLoginWithGoogle();
                    }
                }
            } catch (Exception e){
                AppLogger.error("Exception parsing discover json "+e.toString());
                e.printStackTrace();
            }
        }
    }

    private class DoLogin extends AsyncTask<String, Void, String>{

        /**
         * Shown in onPreExecute on the UI thread and hidden on every branch of onPostExecute.
         */
        private CroquetaDialog dialog;
        String user;
        String pass;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new CroquetaDialog(activity);
            dialog.showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            user = params[0];
            pass = params[1];

            ContentValues cv = new ContentValues();
            cv.put("username", user);
            // The server receives the MD5 of the password, never the plain text.
            cv.put("password", Tools.toMd5(pass));

            // Fallback for when discovery hasn't finished or has failed, so login still has a base
            // URL.
            if (Application.getInstance().loginUrl == null)
                Application.getInstance().loginUrl = "https://learning-platform.example/i2c/";

            String url = Application.getInstance().loginUrl  + "api/login";
            AppLogger.info("url login: "+url);
            // The 3000 passed here is the timeout handed to HttpConnection.open.
            String response = Tools.inputStreamToString(HttpConnection.open(url, "POST", 3000, cv, null).getResponse());
            // the response carries the session id, so its content is not logged
            AppLogger.info("login response received");
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try{
                JSONObject json = new JSONObject(s);
                // Any status other than success shows the incorrect-user message; a missing field
                // or bad JSON lands in the catch with a generic error toast.
                if (json.getString("status").equals("success")){

                    PreferencesController.setUser(user);
                    // Only the MD5 that the server takes is kept, never the password itself.
                    PreferencesController.setPass(Tools.toMd5(pass));

                    Application.getInstance().setSessionId(json.getJSONObject("data").getJSONObject("user").getString("session_id"));
                    Application.getInstance().setIsLogued(true);
                    PreferencesController.setIsLogged(true);

                    String avatar = json.getJSONObject("data").getJSONObject("user").getString("avatar");
                    // The avatar is fetched only when avatar.png is absent from app storage.
                    if (!existAvatar()){
                        new downloadAvatar().execute(avatar);
                    }

                    Intent intent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(intent);

                    // Built from the application-wide context rather than mContext.
                    new SocketController(Resources.getContext()).init();

                    dialog.hideDialog();
                } else {
                    Resources.showToast(mContext, R.string.incorrect_user);
                    dialog.hideDialog();
                }
            } catch (Exception e){
                AppLogger.error("Exception parsing login json "+e.toString());
                Resources.showToast(mContext, "Error en login");
                e.printStackTrace();
                dialog.hideDialog();
            }
        }
    }

    /**
     * Background re-login from stored credentials with no dialog, started by DoDiscover.
     */
    private class DoAutologin extends AsyncTask<String, Void, String>{

        String user;
        String pass;

        @Override
        protected String doInBackground(String... params) {

            try {
                user = params[0];
                pass = params[1];

                ContentValues cv = new ContentValues();
                cv.put("username", user);
                // pass is the stored MD5 of the password
                cv.put("password", pass);

                if (Application.getInstance().loginUrl == null)
                    Application.getInstance().loginUrl = "https://learning-platform.example/i2c/";

                String url = Application.getInstance().loginUrl + "api/login";
                AppLogger.info("url auto login: " + url);
                // Cleared before the request so that a failed or rejected autologin leaves the
                // stored flag false; only the success branch sets it back to true.
                PreferencesController.setIsLogged(false);
                RequestModel result = HttpConnection.open(url, "POST", 3000, cv, null);
                String response = Tools.inputStreamToString(result.getResponse());
                AppLogger.info("login response received");
                return response;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                JSONObject json = new JSONObject(s);
                if (json.getString("status").equals("success")){

                    PreferencesController.setUser(user);
                    // Stored unchanged, since it is already the hash.
                    PreferencesController.setPass(pass);

                    Application.getInstance().setSessionId(json.getJSONObject("data").getJSONObject("user").getString("session_id"));
                    Application.getInstance().setIsLogued(true);
                    PreferencesController.setIsLogged(true);

                    ClassesController classesController = new ClassesController(mContext);
                    // When controlVersion reports true, the stored classes commit is reset to 0
                    // before classes are requested.
                    if (Tools.controlVersion(mContext))
                        PreferencesController.setClassesCommit(0);
                    classesController.requestClasses();

                    new SocketController(Resources.getContext()).init();

                    HistoryController.getInstance().checkHistory();
                } else {
                    Resources.showToast(mContext, R.string.incorrect_user);
                }
            } catch (Exception e){
                AppLogger.error("Exception parsing login json "+e.toString());
                Resources.showToast(mContext, "Error en login");
                e.printStackTrace();
            }

        }
    }

    /**
     * Only the fixed name avatar.png is checked, which matches the name the download task below
     * always writes.
     */
    public boolean existAvatar(){
        File file = new File(Configuration.ABS_PATH_APP_STORAGE + "avatars/" + "avatar.png");

        return file.exists();
    }

    /**
     * Unlike the StudentController task of the same name, this one sends the session id and always
     * saves as avatar.png, whatever the server's avatar name.
     */
    private class downloadAvatar extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the avatar value from the login JSON, appended to the avatars base URL.
            byte[] avatarBytes = HttpConnection.downloadBytes("https://learning-platform.example/i2c/avatars/" + params[0], Application.getInstance().getSessionId());

            // mkdir creates a single level, so the storage root has to exist before the avatars
            // folder can be created in the next step.
            File fileRoot = new File(Configuration.ABS_PATH_APP_STORAGE);
            if (!fileRoot.exists()) {
                fileRoot.mkdir();
            }

            fileRoot = new File(Configuration.ABS_PATH_APP_STORAGE + "avatars/");
            if (!fileRoot.exists()) {
                fileRoot.mkdir();
            }

            Tools.saveByteArrayInPath(Configuration.ABS_PATH_APP_STORAGE + "avatars/", "avatar.png", avatarBytes);

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Callers learn of the new avatar only through the static listener; with none set, the
            // download finishes silently.
            if (listener != null) {
                listener.avatarUpdated();
            }
        }
    }

    private class LoginWithGoogleTask extends AsyncTask<String, Void, String> {

        private CroquetaDialog dialog;
        private String username;
        /**
         * Both flags are reset in onPreExecute; in onPostExecute either one replaces parsing with
         * an error toast.
         */
        private boolean errorWhileLogging;
        private boolean errorLogginServer;

        @Override
        protected void onPreExecute() {
            errorWhileLogging = false;
            errorLogginServer = false;
            dialog = new CroquetaDialog(activity);
            dialog.showDialog();
            AppLogger.info("onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            String apiResponse = null;
            // Without a connection the task returns null, which readResponse then fails to parse,
            // ending in the generic error toast.
            if (ConnectionManager.getSingleton(activity).isConnectionAvailable()) {
                // params[0] is the Google ID token and params[1] the user name saved on success.
                username = params[1];
                apiResponse = getApiResponseToToken(params[0]);
            }
            return apiResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            if (errorWhileLogging) {
                AppLogger.error("errorWhileLogging");
                Resources.showToast(Resources.getContext(), "Nombre de usuario o contraseña incorrectos.");
            } else if (errorLogginServer) {
                AppLogger.error("errorLogginServer");
                Resources.showToast(Resources.getContext(), "El servidor no responde. Inténtalo de nuevo más tarde, por favor.");
            } else {
                AppLogger.info("loginSuccess");
                readResponse(response);
            }
            dialog.hideDialog();
        }

        /**
         * Status success alone isn't enough: data must also hold a user object, otherwise the
         * Google account is reported as unknown.
         */
        private void readResponse(String response) {
            try {
                AppLogger.info("login response received");
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("success")){
                    if (json.getJSONObject("data").optJSONObject("user") != null) {
                        PreferencesController.setUser(username);
                        // Saves the marker instead of a password hash, so later discovery chooses
                        // Google autologin.
                        PreferencesController.setPass("g00gle");

                        Application.getInstance().setSessionId(json.getJSONObject("data").getJSONObject("user").getString("session_id"));
                        Application.getInstance().setIsLogued(true);
                        PreferencesController.setIsLogged(true);
                        Application.getInstance().setIsGoogleUser(true);

                        String avatar = json.getJSONObject("data").getJSONObject("user").getString("avatar");
                        if (!existAvatar()){
                            new downloadAvatar().execute(avatar);
                        }

                        Intent intent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intent);

                        new SocketController(Resources.getContext()).init();

                        // onPostExecute hides the dialog again after readResponse returns.
                        dialog.hideDialog();
                    } else {
                        Resources.showToast(mContext, R.string.google_account_unknown);
                    }
                } else {
                    Resources.showToast(mContext, R.string.incorrect_user);
                    dialog.hideDialog();
                }
            } catch (Exception e){
                AppLogger.error("Exception parsing login json "+e.toString());
                Resources.showToast(mContext, "Error en login");
                e.printStackTrace();
                dialog.hideDialog();
            }
        }
    }

    /**
     * Silent re-login for a user whose stored pass is the Google marker, started by DoDiscover.
     */
    private class DoAutoLoginWithGoogle extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Fetches a fresh ID token without user interaction; the null check in onPostExecute
            // catches a validation request that threw.
            String token = GoogleSigner.silentLogin(Resources.getContext());
            return getApiResponseToToken(token);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response == null) {
                AppLogger.error("errorWhileLogging");
                Resources.showToast(Resources.getContext(), "Nombre de usuario o contraseña incorrectos.");
            } else {
                AppLogger.info("loginSuccess");
                readResponse(response);
            }
        }

        private void readResponse(String response) {
            try {
                AppLogger.info("login response received");
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("success")){
                    // Writes back the values already stored, so the stored user and marker stay as
                    // they were.
                    PreferencesController.setUser(PreferencesController.getUser());
                    PreferencesController.setPass(PreferencesController.getPass());
                    Application.getInstance().setSessionId(json.getJSONObject("data").getJSONObject("user").getString("session_id"));
                    Application.getInstance().setIsLogued(true);
                    PreferencesController.setIsLogged(true);

                    // Unlike DoAutologin, there is no controlVersion check here to reset the
                    // classes commit.
                    ClassesController classesController = new ClassesController(mContext);
                    classesController.requestClasses();
                    new SocketController(Resources.getContext()).init();
                    HistoryController.getInstance().checkHistory();

                } else {
                    Resources.showToast(mContext, R.string.incorrect_user);
                }
            } catch (Exception e){
                AppLogger.error("Exception parsing login json "+e.toString());
                Resources.showToast(mContext, "Error en login");
                e.printStackTrace();
            }
        }
    }
}
