/*
 * Manages light-box compositions, each kept in two places: a JSON list of image models in the
 * shared preferences under the composition's name, and a folder of the same name under
 * Pictures/Caja de luz/. That folder holds each image as a PNG plus a preview.png screenshot.
 * Saving, renaming, duplicating and deleting each update the preferences through
 * PreferencesController and then the folder, so both stores stay keyed by the same name. Duplicate
 * and delete run as AsyncTasks that show a LoadingDialog on the given activity while the work runs
 * off the UI thread. A separate temp subfolder holds single images and is skipped when
 * compositions are listed.
 */
package com.braratro.croqueta.Controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.braratro.croqueta.Activities.LightBoxInitialActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.CustomViews.LoadingDialog;
import com.braratro.croqueta.Models.BoxImageModel;
import com.braratro.croqueta.Models.CompositionModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class LightboxController {

    /**
     * Used for dialogs, toasts, resource strings and starting activities; the activity is the host
     * that the loading dialogs attach to.
     */
    private Context context;
    private Activity activity;

    public LightboxController(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Builds one model per subfolder of the composition directory, excluding temp; plain files are
     * skipped. Each model gets the folder name, its last-modified time and the bitmap read from
     * its preview.png. If the directory is missing or unreadable, list() returns null and the
     * result is an empty list.
     */
    public ArrayList<CompositionModel> getAllCompositions() {
        ArrayList<CompositionModel> compositionModels = new ArrayList<>();
        File path = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/");
        String[] files = path.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {

                File f = new File(path, files[i]);
                if (!f.isFile() && !f.getName().equals("temp")) {
                    String name = f.getName();
                    long date = f.lastModified();
                    Bitmap preview = Tools.getBitmapFromPath(f.getAbsolutePath() + "/preview.png");

                    CompositionModel compositionModel = new CompositionModel("1", name, preview, date);
                    // add to list
                    compositionModels.add(compositionModel);
                }
            }
        }
        return compositionModels;
    }

    /**
     * A new folder is created and filled at once; an existing one is only written after the user
     * answers yes. Both branches write the preferences entry, then the preview, then each image
     * under its model's name, then open LightBoxInitialActivity. A failing image logs, shows a
     * toast and moves on to the next one, so the flow still ends in navigation.
     */
    public void saveComposition(final View rootView, final String compositionName, final ArrayList<BoxImageModel> boxImageModels) {
        boolean success = true;
        final File folder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/" + compositionName + "/");
        if (!folder.exists()) {
            // mkdirs creates missing parent folders too; if it fails, nothing is written and only
            // an error toast is shown.
            success = folder.mkdirs();
            if (success) {
                PreferencesController.setComposition(compositionName, boxImageModels);
                // This call must come after the folder exists, because savePreview writes into it
                // without creating it.
                savePreview(rootView, compositionName);

                for (int i=0; i<boxImageModels.size(); i++) {
                    try {
                        File file = new File(folder, boxImageModels.get(i).getName());
                        FileOutputStream fOut = new FileOutputStream(file);
                        // PNG is lossless, so Bitmap.compress ignores the quality value 10 here
                        // and in the other writes below.
                        boxImageModels.get(i).getBitmap().compress(Bitmap.CompressFormat.PNG, 10, fOut);
                        fOut.close();
                    } catch (Exception e) {
                        AppLogger.error("Exception saving image "+boxImageModels.get(i).getName());
                        e.printStackTrace();
                        Resources.showToast(context, R.string.composition_error);
                    }
                }

                Intent intent = new Intent(context, LightBoxInitialActivity.class);
                context.startActivity(intent);

            } else {
                Resources.showToast(context, R.string.composition_error);
            }
        } else {
            // ask before overwriting the existing composition
            new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.override_composition))
                    .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same steps as the new-folder branch; files with matching names are
                            // truncated and rewritten, while files whose names are not in the list
                            // stay in the folder.
                            PreferencesController.setComposition(compositionName, boxImageModels);
                            savePreview(rootView, compositionName);

                            for (int i=0; i < boxImageModels.size(); i++) {
                                try {
                                    File file = new File(folder, boxImageModels.get(i).getName());
                                    FileOutputStream fOut = new FileOutputStream(file);
                                    boxImageModels.get(i).getBitmap().compress(Bitmap.CompressFormat.PNG, 10, fOut);
                                    fOut.close();
                                } catch (Exception e) {
                                    AppLogger.error("Exception saving image "+boxImageModels.get(i).getName());
                                    e.printStackTrace();
                                    Resources.showToast(context, R.string.composition_error);
                                }

                            }

                            Intent intent = new Intent(context, LightBoxInitialActivity.class);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns a fresh list, empty when no preferences entry has this name, so callers never
     * receive null. The stored JSON is read and parsed up to three times, once just for the log
     * line.
     */
    public ArrayList<BoxImageModel> getComposition(String compositionName) {
        ArrayList<BoxImageModel> boxImageModels = new ArrayList<>();

        AppLogger.info("PreferencesController.getComposition(name): "+PreferencesController.getComposition(compositionName));

        if (PreferencesController.getComposition(compositionName) != null)
            boxImageModels.addAll(PreferencesController.getComposition(compositionName));

        return boxImageModels;
    }

    /**
     * Moves the preferences entry first, then the folder via File.renameTo, using the same path
     * scheme as saveComposition.
     */
    public void renameComposition(String oldCompositionName, String newCompositionName) {
        PreferencesController.editCompositionName(oldCompositionName,newCompositionName);

        File dir = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/"+oldCompositionName + "/");
        File newDir = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/"+newCompositionName + "/");

        dir.renameTo(newDir);
    }




    /**
     * Each call builds a new task, since an AsyncTask instance can be executed only once; the name
     * travels as the single varargs element.
     */
    public void asyncDuplicateComposition(String compositionName) {
        duplicateComposition task = new duplicateComposition();
        String[] names = new String[1];
        names[0] = compositionName;
        task.execute(names);
    }

    /**
     * Same pattern as asyncDuplicateComposition, one new task per call.
     */
    public void asyncDeleteComposition(String compositionName) {
        deleteComposition task = new deleteComposition();
        String[] names = new String[1];
        names[0] = compositionName;
        task.execute(names);
    }

    /**
     * Writes the view's drawing cache as preview.png in the composition folder, which must already
     * exist. Errors are only logged; getAllCompositions later reads this file as the folder's
     * thumbnail.
     */
    public void savePreview(View rootView, String compositionName) {
        Bitmap bitmap = rootView.getDrawingCache();


        final File folder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/" + compositionName + "/");
        File file = new File(folder, "preview.png");
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
        }catch (Exception e) {
            AppLogger.error("Exception saving image "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The LoadingDialog is shown in onPreExecute and hidden in onPostExecute, both on the UI
     * thread, while doInBackground does the copying in between.
     */
    public class duplicateComposition extends AsyncTask<String,Void, String> {

        LoadingDialog loading = new LoadingDialog(activity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.showDialog(context.getResources().getString(R.string.duplicate_feedback));
        }

        @Override
        protected String doInBackground(String... params) {
            String name = params[0];
            duplicateComposition(name);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading.hideDialog();
        }

        /**
         * Copies under name + " - copia", the same key PreferencesController.duplicateComposition
         * writes, so both stores match. mkdir only creates the last folder, which is enough
         * because the composition directory already exists. Running it twice on the same name
         * targets the same copy, and its preferences entry is replaced.
         */
        public void duplicateComposition(String name) {
            // duplicate from preferences
            PreferencesController.duplicateComposition(name);

            // duplicate from disk
            String nameCopied = name + " - copia";
            File currentFolder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/" + name + "/");
            File copyFolder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/" + nameCopied + "/");
            copyFolder.mkdir();

            // listFiles returns null when the source folder is missing, so this relies on the
            // composition folder existing.
            File files[] = currentFolder.listFiles();
            for (File f : files) {
                Tools.copyFileFromFolderToAnother(f.getAbsolutePath(), copyFolder +"/"+ f.getName());
            }
        }
    }

    /**
     * Same dialog lifecycle as duplicateComposition, with the delete message.
     */
    public class deleteComposition extends AsyncTask<String,Void, String> {

        LoadingDialog loading = new LoadingDialog(activity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.showDialog(context.getResources().getString(R.string.delete_feedback));
        }

        @Override
        protected String doInBackground(String... params) {
            String name = params[0];
            deleteComposition(name);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading.hideDialog();
        }

        /**
         * Removes the preferences entry first, then the whole folder, including its images and
         * preview.png.
         */
        public void deleteComposition(String name) {
            // delete from preferences
            PreferencesController.deleteComposition(name);

            // delete from disk
            Tools.deleteFolderAndContent(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/" + name);
        }
    }

    /**
     * Stores one image in the temp folder under the model's name, creating the folder on first
     * use; exists() short-circuits so mkdirs is tried only when needed. Failures are logged only.
     */
    public void saveTempImage(BoxImageModel model) {
        final File folder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/temp/");
        if (folder.exists() || folder.mkdirs()) {
            try {
                File file = new File(folder, model.getName());
                FileOutputStream fOut = new FileOutputStream(file);
                model.getBitmap().compress(Bitmap.CompressFormat.PNG, 10, fOut);
                fOut.close();
            } catch (Exception e) {
                AppLogger.error("Exception saving temp image "+e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the file saveTempImage wrote for this model, found by name; File.delete returns
     * false rather than throwing when the file is absent.
     */
    public void removeTempImage(BoxImageModel model) {
        final File folder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/temp/");
        try {
            File file = new File(folder, model.getName());
            file.delete();
        } catch (Exception e) {
            AppLogger.error("Exception removing temp image "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Empties temp but keeps the folder itself; a missing folder gives null from list() and
     * nothing is done.
     */
    public void cleanTempFolder() {
        File path = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/temp/");
        String[] files = path.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = new File(path, files[i]);
                f.delete();
            }
        }
    }
}
