/*
 * Queues offline operations and replays them later. addHistory stores a HistoryModel through
 * DDBBManager. checkHistory queries every document whose type is "history", rebuilds a
 * HistoryModel for each one and starts one DoHistory task per entry. Each task dispatches on the
 * request string to PorfolioController or SmilesController, then deletes the entry by guid in
 * onPostExecute. The two helper controllers are created lazily and shared by all tasks of the
 * single instance.
 */
package com.braratro.croqueta.Controllers;

import android.os.AsyncTask;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Models.HistoryModel;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.HashMap;

public class HistoryController {

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still create
     * only one instance.
     */
    private static HistoryController INSTANCE;
    private PorfolioController porfolioController;
    private SmilesController smilesController;

    public synchronized static HistoryController getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new HistoryController();
        }

        return INSTANCE;
    }

    public void addHistory(HistoryModel historyModel) {
        DDBBManager.getInstance().saveHistory(historyModel);
    }

    public void checkHistory() {

        // Couchbase Lite query returning all properties of every document whose "type" property
        // equals "history".
        Query query = QueryBuilder
                .select(SelectResult.all())
                .from(DataSource.database(DDBBManager.getInstance().getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("history")));

        try {
            ResultSet rs = query.execute();
            Result result;

            while((result = rs.next()) != null) {

                // SelectResult.all() nests each document's properties under the database name, so
                // this lookup relies on the database being named "mydb"; "time" must hold a Long
                // or the cast throws.
                HashMap<String, Object> mydb = (HashMap<String, Object>)result.toMap().get("mydb");
                HistoryModel historyModel = new HistoryModel((String)mydb.get("request"), (String)mydb.get("guid"), (String)mydb.get("component_guid"), (Long)mydb.get("time"));

                AppLogger.info("history guid: " + historyModel.getGuid() + " - component guid: " + historyModel.getComponentGuid() + " request: " + historyModel.getRequest());

                // Each entry gets its own task, started while the result set is still being read;
                // an exception anywhere in the loop stops the remaining entries from being
                // scheduled.
                new DoHistory().execute(historyModel);

            }

        } catch (Exception e) {
            AppLogger.error("Exception getting history");
            e.printStackTrace();
        }

    }

    public void deleteFromHistory(String guid) {
        DDBBManager.getInstance().deleteFromHistory(guid);
    }

    private class DoHistory extends AsyncTask<HistoryModel, Void, String> {

        /**
         * Captured in the background so onPostExecute can delete the entry; it stays null if the
         * exception comes before getGuid.
         */
        private String guid;

        @Override
        protected String doInBackground(HistoryModel... historyModels) {

            try {

                HistoryModel historyModel = historyModels[0];

                guid = historyModel.getGuid();

                // Created on the first task and kept in the singleton's fields for all later
                // tasks.
                if (porfolioController == null) {
                    porfolioController = new PorfolioController(Resources.getContext());
                }

                if (smilesController == null) {
                    smilesController = new SmilesController();
                }

                // Request strings are matched exactly; an unknown one matches no branch, and the
                // entry is still deleted afterwards.
                if (historyModel.getRequest().equals("CREATE_SCAN")) {
                    // CREATE requests load the component document and pass a mutable copy, while
                    // UPDATE and DELETE requests pass only the component guid.
                    Document document = DDBBManager.getInstance().getDatabase().getDocument(historyModel.getComponentGuid());
                    MutableDocument mutableDocument = document.toMutable();
                    porfolioController.uploadScan(mutableDocument);
                } else if (historyModel.getRequest().equals("CREATE_DRAWING")) {
                    Document document = DDBBManager.getInstance().getDatabase().getDocument(historyModel.getComponentGuid());
                    MutableDocument mutableDocument = document.toMutable();
                    porfolioController.uploadDrawing(mutableDocument);
                } else if (historyModel.getRequest().equals("UPDATE_DRAWING")) {
                    porfolioController.updateDrawing(historyModel.getComponentGuid());
                } else if (historyModel.getRequest().equals("CREATE_HIGHLIGHT")) {
                    Document document = DDBBManager.getInstance().getDatabase().getDocument(historyModel.getComponentGuid());
                    MutableDocument mutableDocument = document.toMutable();
                    porfolioController.uploadHighlight(mutableDocument);
                } else if (historyModel.getRequest().equals("UPDATE_HIGHLIGHT")) {
                    porfolioController.updateHighlight(historyModel.getComponentGuid());
                } else if (historyModel.getRequest().equals("DELETE_SCAN")) {
                    porfolioController.deleteSheet(historyModel.getComponentGuid());
                } else if (historyModel.getRequest().equals("CREATE_SMILE")) {
                    Document document = DDBBManager.getInstance().getDatabase().getDocument(historyModel.getComponentGuid());
                    MutableDocument mutableDocument = document.toMutable();
                    // Smile uploads take the document as a map of its properties rather than a
                    // document.
                    HashMap<String, Object> map = (HashMap<String, Object>) mutableDocument.toMap();
                    smilesController.uploadSmile(map);
                } else if (historyModel.getRequest().equals("DELETE_SMILE")) {
                    smilesController.deleteSmile(historyModel.getComponentGuid());
                }

            } catch (Exception e) {
                AppLogger.error("Exception doing history");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs whenever the task finishes, including after an exception caught above, so a
            // failed replay is removed from history and not retried.
            deleteFromHistory(guid);

        }
    }

}
