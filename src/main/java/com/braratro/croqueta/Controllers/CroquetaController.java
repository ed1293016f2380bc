/*
 * Reports the end or cancellation of the current croqueta session to the server. Each public
 * method starts a one-shot AsyncTask that sends a DELETE to the croqueta endpoint with the session
 * header. The JSON payload carries a success flag plus, depending on the variant, a secret word or
 * smile counts with an image reference. The URL and payload take the session id from
 * Application.getInstance().croquetaGuid, so that shared value must be set before any of these
 * calls. onPostExecute logs the server response.
 */
package com.braratro.croqueta.Controllers;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.braratro.croqueta.Models.RequestModel;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.HttpConnection;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;

import org.json.JSONObject;

public class CroquetaController {

    private Context context;

    public CroquetaController(Context context) {
        this.context = context;
    }

    public void endCroquetaTime(String guid) {
        new EndCroquetaTime().execute(guid);
    }

    public void cancelCroquetaTime(String guid) {
        new CancelCroquetaTime().execute(guid);
    }

    public void endSecretWordCroquetaTime(String guid, String word) {
        // Arguments reach doInBackground in this order, so params[0] is the guid and params[1] the
        // word.
        new endSecretWordCroquetaTime().execute(guid, word);
    }

    public void endSmileCroquetaTime(String data) {
        // data must be a JSON string holding data.image.guid and data.image.url;
        // EndSmileCroquetaTime reads both from it.
        new EndSmileCroquetaTime().execute(data);
    }

    private class EndCroquetaTime extends AsyncTask<String, Void, RequestModel> {

        private String guid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RequestModel doInBackground(String... guids) {

            guid = guids[0];

            // File.separator is "/" on Android, so a croquetaGuid of "abc" yields
            // ".../api/croqueta/abc".
            String url = "https://classroom.example/api/croqueta" + File.separator + Application.getInstance().croquetaGuid;

            AppLogger.info("applause croqueta end request: " + url);

            ContentValues headers = new ContentValues();
            headers.put("session", Application.getInstance().getSessionId());

            ContentValues params = new ContentValues();
            // success 1 marks the session as completed; croquetaGuid is concatenated into the JSON
            // as is.
            String payload = "{\"guid\":\"" + Application.getInstance().croquetaGuid + "\",\"data\":{\"success\":1}}";
            params.put("payload", payload);

            // The payload goes as a "payload" parameter on a DELETE with a timeout of 1000,
            // shorter than the classes sync uses.
            return HttpConnection.open(url, "DELETE", 1000, params, headers);

        }

        @Override
        protected void onPostExecute(RequestModel requestModel) {
            super.onPostExecute(requestModel);

            // Runs on the UI thread, so reading the response stream for the log happens there.
            AppLogger.info("applause croqueta end response: " + Tools.inputStreamToString(requestModel.getResponse()));

        }
    }

    private class CancelCroquetaTime extends AsyncTask<String, Void, RequestModel> {

        private String guid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RequestModel doInBackground(String... guids) {

            guid = guids[0];

            String url = "https://classroom.example/api/croqueta" + File.separator + Application.getInstance().croquetaGuid;

            AppLogger.info("applause croqueta end request: " + url);

            ContentValues headers = new ContentValues();
            headers.put("session", Application.getInstance().getSessionId());

            ContentValues params = new ContentValues();
            // success 0 marks a cancellation; apart from the log text this is the only difference
            // from EndCroquetaTime.
            String payload = "{\"guid\":\"" + Application.getInstance().croquetaGuid + "\",\"data\":{\"success\":0}}";
            params.put("payload", payload);

            return HttpConnection.open(url, "DELETE", 1000, params, headers);

        }

        @Override
        protected void onPostExecute(RequestModel requestModel) {
            super.onPostExecute(requestModel);

            AppLogger.info("cancel croqueta end response: " + Tools.inputStreamToString(requestModel.getResponse()));

        }
    }

    private class endSecretWordCroquetaTime extends AsyncTask<String, Void, RequestModel> {

        private String guid, word;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RequestModel doInBackground(String... params) {

            guid = params[0];
            // params[1] must be present, so endSecretWordCroquetaTime is the only entry point that
            // starts this task.
            word = params[1];

            String url = "https://classroom.example/api/croqueta" + File.separator + Application.getInstance().croquetaGuid;

            AppLogger.info("applause croqueta end request: " + url);

            ContentValues headers = new ContentValues();
            headers.put("session", Application.getInstance().getSessionId());

            ContentValues requestParams = new ContentValues();
            // The word is quoted and escaped so it cannot break the JSON payload
            String payload = "{\"guid\":\"" + Application.getInstance().croquetaGuid + "\",\"data\":{\"success\":1, \"word\":" + JSONObject.quote(word) + "}}";
            requestParams.put("payload", payload);

            return HttpConnection.open(url, "DELETE", 1000, requestParams, headers);

        }

        @Override
        protected void onPostExecute(RequestModel requestModel) {
            super.onPostExecute(requestModel);

            AppLogger.info("applause croqueta end response: " + Tools.inputStreamToString(requestModel.getResponse()));

        }
    }

    private class EndSmileCroquetaTime extends AsyncTask<String, Void, RequestModel> {

        @Override
        protected RequestModel doInBackground(String... params) {

            try {

                // success is 0 while fewer smiles than faces were counted, else 1: 3 smiles with 4
                // faces gives 0, 4 with 4 gives 1.
                int success = Application.getInstance().smiles < Application.getInstance().faces.size() ? 0 : 1;

                // Any JSON error here or below is caught, logged and turned into a null result
                // with no request sent.
                JSONObject image = new JSONObject(params[0]).getJSONObject("data").getJSONObject("image");
                String guid = image.getString("guid");
                String url = image.getString("url");

                String apiUrl = "https://classroom.example/api/croqueta" + File.separator + Application.getInstance().croquetaGuid;

                AppLogger.info("smile croqueta end request: " + apiUrl);

                ContentValues headers = new ContentValues();
                headers.put("session", Application.getInstance().getSessionId());

                ContentValues requestParams = new ContentValues();
                // smiles and total_faces are placed inside quotes, so they arrive as JSON strings,
                // e.g. "smiles": "3"; the image url and guid are concatenated unescaped.
                String payload = "{\"guid\":\"" + Application.getInstance().croquetaGuid + "\",\"data\":{\"success\":" + success + ", \"image_url\": \"" + url + "\", \"image_guid\":\"" + guid + "\", \"smiles\": \"" + Application.getInstance().smiles + "\", \"total_faces\": \"" + Application.getInstance().faces.size() + "\"}}";
                requestParams.put("payload", payload);

                return HttpConnection.open(apiUrl, "DELETE", 1000, requestParams, headers);

            } catch (Exception e) {
                AppLogger.error("Exception ending smile croqueta time");
            }

            return null;

        }

        @Override
        protected void onPostExecute(RequestModel requestModel) {
            super.onPostExecute(requestModel);

            // doInBackground returns null when the request could not be built
            if (requestModel == null) {
                return;
            }

            AppLogger.info("smile croqueta end response: " + Tools.inputStreamToString(requestModel.getResponse()));

        }
    }

}
