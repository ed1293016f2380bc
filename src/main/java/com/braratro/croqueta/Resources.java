/*
 * Application subclass that stores itself as a static Context when created and offers static
 * helpers for the rest of the app. The helpers cover a shared Volley queue, runtime permission
 * requests, screen size and brightness, keyboard hiding, toasts, orientation locking, image
 * sharing, notifications and a foreground check. Every helper that calls getContext() needs
 * onCreate to have run already. The three notification methods each create the "default" channel
 * and post under id 0, so each new notification replaces the one shown before.
 */
package com.braratro.croqueta;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class Resources extends Application {

    /**
     * Set in onCreate and returned by getContext(); since it is the Application object, it lives
     * as long as the process.
     */
    public static Context mContext;
    /**
     * Request code sent with the permission request; the activity's onRequestPermissionsResult
     * receives it back and can match the answer with it.
     */
    public static final int REQUEST_PERMISSIONS = 101;
    private static RequestQueue requestQueue;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    public static Context getContext(){
        return mContext;
    }

    /** One Volley queue, and its threads, for every upload of the app. */
    public static synchronized RequestQueue getRequestQueue(){
        // Because the method is synchronized, the null check and the creation happen together, so
        // concurrent first calls still build only one queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        return requestQueue;
    }

    public static boolean applyForPermissions(Activity activity){
        String[] PERMISSIONS = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.INTERNET
        };

        // Returns true only when all three permissions are granted. If any one is missing, all
        // three are requested and false is returned at once, because the user's answer arrives
        // later through the activity's permission callback.
        if (ContextCompat.checkSelfPermission(Resources.getContext(), PERMISSIONS[0]) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(Resources.getContext(), PERMISSIONS[1]) !=
                        PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(Resources.getContext(), PERMISSIONS[2]) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    REQUEST_PERMISSIONS
            );
            return false;
        }
        return true;
    }

    public static int getScreenHeight(){
        // Display.getSize reports the app's usable area, which can exclude system bars, and it
        // follows the current rotation, so height and width swap when the device turns.
        Display display = ((WindowManager) Resources.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.y;
    }
    public static int getScreenWidth(){
        Display display = ((WindowManager) Resources.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a new View stands in so there is an object to ask for a window
        // token.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public static float getScreenBrightness(Activity activity){
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Values run from 0 to 1; a negative value, the default, means the window follows the
        // system brightness setting.
        return layoutParams.screenBrightness;
    }
    public static void setScreenBrightness(Activity activity, float brightness){
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        // Changing the attributes object alone has no effect; setAttributes applies it, and only
        // to this activity's window.
        activity.getWindow().setAttributes(layoutParams);
    }

    public static void showToast(Context context, String text){
        Toast.makeText(context, text,Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int text){
        // Here text is a string resource id, resolved through the given context.
        Toast.makeText(context, context.getString(text),Toast.LENGTH_LONG).show();
    }

    public static void setRotation(Activity activity){

        // Forces portrait only when the portrait_only resource is true; otherwise the activity's
        // orientation is left unchanged.
        if(getContext().getResources().getBoolean(R.bool.portrait_only))
            activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


    }

    public static void shareImage(Activity activity, String pathFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        // The authority must match the FileProvider declared for the app, and the file must lie
        // inside its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,"com.braratro.croqueta.provider", new File(pathFile)));
        activity.startActivity(Intent.createChooser(intent, "Share image using"));

    }

    public static void croquetaNotification(Class type){

        initChannels(Resources.getContext());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(Resources.getContext(), "default")
                .setSmallIcon(R.drawable.croqueta_notification)
                .setContentTitle("Momento Croqueta")
                .setContentText(Resources.getContext().getResources().getString(R.string.croqueta_time_started))
                .setColor(Resources.getContext().getResources().getColor(R.color.orange_custom))
                .setAutoCancel(true);

        // Uses notification id 0, the same as the upload notifications, so it replaces whichever
        // of them is showing, and they replace it.
        NotificationManagerCompat.from(Resources.getContext()).notify(0,builder.build());

    }

    public static void startUploadNotification(){
        RemoteViews contentView = new RemoteViews(getContext().getPackageName(), R.layout.layout_upload_start_notification);

        initChannels(Resources.getContext());
        // Ongoing keeps this from being swiped away until endUploadNotification posts under the
        // same id 0 with ongoing turned off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Resources.getContext(), "default")
                .setSmallIcon(R.drawable.croqueta_notification)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(contentView)
                .setColor(Resources.getContext().getResources().getColor(R.color.orange_custom))
                .setOngoing(true);

        NotificationManagerCompat.from(Resources.getContext()).notify(0,builder.build());
    }

    public static void endUploadNotification(String title, String text){
        RemoteViews contentView = new RemoteViews(getContext().getPackageName(), R.layout.layout_upload_end_notification);
        contentView.setTextViewText(R.id.tv_upload_end_title, title);
        contentView.setTextViewText(R.id.tv_upload_end_text, text);

        initChannels(Resources.getContext());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Resources.getContext(), "default")
                .setSmallIcon(R.drawable.croqueta_notification)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(contentView)
                .setColor(Resources.getContext().getResources().getColor(R.color.orange_custom))
                .setOngoing(false);

        NotificationManagerCompat.from(Resources.getContext()).notify(0,builder.build());

    }

    public static void initChannels(Context context) {
        // Notification channels exist only from API 26; below that, the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("default", "notification name", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");
        // Creating a channel whose id already exists does not add a second one, so repeated calls
        // before each notification keep a single "default" channel.
        notificationManager.createNotificationChannel(channel);
    }

    public static boolean isAppInForeground(Context ctx) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills in the importance of this app's own process.
        ActivityManager.getMyMemoryState(appProcessInfo);
        if ((appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                || (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
            return true;
        }

       // Otherwise the result depends only on whether the keyguard restricts input, so a
       // background app returns true while the device is locked.
       KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
       return km.inKeyguardRestrictedInputMode();
    }

}
