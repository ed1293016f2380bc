/*
 * Connects a Socket.IO client for the current session and turns croqueta-start events into the
 * matching full-screen activity. init builds the socket with the session in its query, stores it
 * on the Application singleton, registers handlers and connects; without a session it does
 * nothing. The connection, error, progress and end events are only logged. parseStart records the
 * croqueta guid and sets the shared croqueta flags, class and word that other controllers read,
 * such as SmilesController.saveSmile and UploadSmile.
 */
package com.braratro.croqueta.Controllers;

import android.content.Context;
import android.content.Intent;

import com.braratro.croqueta.Activities.ApplauseActivity;
import com.braratro.croqueta.Activities.SecretWordActivity;
import com.braratro.croqueta.Activities.SmileCameraActivity;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Utils.AppLogger;
import com.braratro.croqueta.Utils.Application;

import io.socket.client.IO;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class SocketController {

    //region ATTRIBUTES
    private Context context;
    /**
     * Used to refresh the class list when a smile croqueta starts.
     */
    private ClassesController classesController;
    //endregion


    //region CONSTRUCTOR
    public SocketController(Context context) {
        // Context for starting activities from socket callbacks, which is why every intent here
        // uses FLAG_ACTIVITY_NEW_TASK.
        this.context = context;
        classesController = new ClassesController(context);
    }
    //endregion


    //region SOCKET
    public void init() {
        try {
            String session = Application.getInstance().getSessionId();
            // A null session means no socket is created or connected.
            if(session!=null) {
                IO.Options options = new IO.Options();
                options.path = "/api/socket.io";
                options.query = "session=" + session;
                // The socket is kept on the Application singleton so it outlives this controller.
                Application.getInstance().socket = IO.socket("https://app.example", options);

                Application.getInstance().socket.on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        AppLogger.info("socket connected ");
                    }
                }).on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Each error handler assumes the event carries at least one argument.
                        AppLogger.error("socket disconnected: " + args[0].toString());
                    }
                }).on("connect_error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        AppLogger.error("socket connect error: " + args[0].toString());
                    }
                }).on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        AppLogger.error("socket error: " + args[0].toString());
                    }
                }).on("croqueta-start", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        AppLogger.info("croqueta start: " + args[0].toString());
                        // Socket callbacks run on the client's own thread, so parseStart starts
                        // activities from there.
                        parseStart(args[0].toString());
                    }
                }).on("croqueta-progress", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Progress and end events are only logged; no state changes.
                        AppLogger.info("croqueta progress: " + args[0].toString());
                    }
                }).on("croqueta-end", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        AppLogger.info("croqueta end: " + args[0].toString());
                    }
                });
                Application.getInstance().socket.connect();
            }
        } catch (Exception ex) {
            AppLogger.error("Exception initializing socket");
            ex.printStackTrace();
        }
    }

    public void parseStart(String strCroqueta) {
        try {
            String type;
            JSONObject json = new JSONObject(strCroqueta);
            // The guid is recorded before the type is checked, so even unknown types overwrite it.
            Application.getInstance().croquetaGuid = json.getString("guid");
            JSONObject objectData = json.getJSONObject("data");
            type = objectData.getString("type");

            // Events arriving after logout are ignored.
            if(Application.getInstance().getSessionId() != null) {
                if (type.equals("aplausometro")) {
                    // Only this type is guarded: isActive is set before the start, so a repeated
                    // event opens no second applause screen, while smile and secret-word events
                    // always open a new one.
                    if (!ApplauseActivity.isActive ) {
                        // In the background a notification is shown, and the activity is still
                        // started.
                        if(!Resources.isAppInForeground(context))
                            Resources.croquetaNotification(ApplauseActivity.class);

                        Application.getInstance().croquetaTime = true;
                        ApplauseActivity.isActive = true;
                        Intent intent = new Intent(context, ApplauseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else if (type.equals("sonrisometro")) {
                    AppLogger.info("smileCamera is active? " + SmileCameraActivity.isActive);
                    if(!Resources.isAppInForeground(context))
                        Resources.croquetaNotification(SmileCameraActivity.class);

                    Application.getInstance().croquetaTime = true;
                    // This classroom guid is what saveSmile attaches photos to while croquetaTime
                    // is true.
                    Application.getInstance().croquetaClass = objectData.getString("classroom_guid");
                    Intent intent = new Intent(context, SmileCameraActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    // The class list is refreshed after the camera opens.
                    classesController.requestClasses();
                } else if (type.equals("palabra_secreta")) {
                    if(!Resources.isAppInForeground(context))
                        Resources.croquetaNotification(SecretWordActivity.class);

                    Application.getInstance().croquetaTime = true;
                    // optString yields an empty string when the event carries no word.
                    Application.getInstance().croquetaWord = objectData.optString("word");
                    Intent intent = new Intent(context, SecretWordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch(Exception ex) {
            // Malformed or incomplete event JSON is only logged.
            AppLogger.error("Exception parsing croqueta-start " + ex);
            ex.printStackTrace();
        }
    }
    //endregion
}
