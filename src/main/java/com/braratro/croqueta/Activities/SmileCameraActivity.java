/*
 * Shows a full-screen back-camera preview that counts smiling faces and saves a photo on request.
 * createCameraSource builds a Play services face detector with classification, and a
 * MultiProcessor feeds it; the processor's factory makes one GraphicFaceTracker per face, drawing
 * on the shared overlay. Trackers report through the static SmileInterface listener set in
 * onCreate. smilesDetected counts the entries of the shared Application faces map above 0.6 and
 * shows the total. The capture button shows a loading dialog and passes the picture bytes to
 * SmilesController.saveSmile, and smilesUpdated hides that dialog. The camera starts in onResume,
 * its preview stops in onPause and its resources are released in onDestroy.
 */
package com.braratro.croqueta.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.CroquetaController;
import com.braratro.croqueta.Controllers.SmilesController;
import com.braratro.croqueta.CustomViews.CroquetaDialog;
import com.braratro.croqueta.CustomViews.GraphicFaceTracker;
import com.braratro.croqueta.CustomViews.GraphicOverlay;
import com.braratro.croqueta.CustomViews.RecognitionCameraPreview;
import com.braratro.croqueta.Interfaces.SmileInterface;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.HashMap;
import java.util.Iterator;

public class SmileCameraActivity extends BaseActivity implements SmileInterface {

    @BindView(R.id.camera_smile_preview) RecognitionCameraPreview cameraPreview;
    @BindView(R.id.iv_background_back_from_smile_preview) ImageView ivBackground;
    @BindView(R.id.iv_back_from_smile_preview) ImageView ivBack;
    @BindView(R.id.iv_capture_smile_photo) ImageView ivMakePhoto;
    @BindView(R.id.tv_smile_count) TextView tvSmileCount;
    @BindView(R.id.faceoverlay) GraphicOverlay mGraphicOverlay;
    /**
     * Paired with mCameraSource; the two are created together and released together.
     */
    private FaceDetector detector;
    private SmilesController smilesController;
    private CroquetaDialog dialog;
    private CroquetaController croquetaController;
    /**
     * Holds only the most recently created tracker; each new face overwrites it.
     */
    private GraphicFaceTracker graphicFaceTracker;
    /**
     * Null after a failed start; onDestroy and the capture button check for that.
     */
    private CameraSource mCameraSource;

    private static final int RC_HANDLE_GMS = 2;
    /**
     * onActivityResult rebuilds the camera source when an OK result arrives with this code.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    public static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_smile_camera);
        ButterKnife.bind(this);
        // Starts each visit with an empty map, so smile counts from an earlier screen do not carry
        // over.
        Application.getInstance().faces = new HashMap<>();
        // Set before createCameraSource, so every tracker made afterwards reports to this
        // instance.
        GraphicFaceTracker.setSmileListener(this);
        createCameraSource();
        dialog = new CroquetaDialog(this);
        smilesController = new SmilesController();
        croquetaController = new CroquetaController(this);

        initViewListeners();

        tvSmileCount.setTypeface(Configuration.typeDog);

        // Any value other than 1, including the default 0 when the setting cannot be read, shows
        // the rotation advice toast.
        int rotation = android.provider.Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        if(rotation != 1) {
            Toast.makeText(getApplicationContext(), R.string.rotation_advise, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume, because onPause stops the preview while keeping the source.
        startCameraSource();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info("Smile camera activity onDestroy");

        // A null source means startCameraSource already released it and its detector after a
        // failure.
        if (mCameraSource != null) {
            // The detector is released before the source.
            detector.release();
            detector = null;
            mCameraSource.release();
            mGraphicOverlay = null;
            graphicFaceTracker = null;
        }

        isActive = false;
    }

    @Override
    public void onBackPressed() {
        // Same cancel rule as in the word screen: clear the flag first, then cancel the session by
        // its guid.
        super.onBackPressed();
        if(Application.getInstance().croquetaTime) {
            Application.getInstance().croquetaTime = false;
            croquetaController.cancelCroquetaTime(Application.getInstance().croquetaGuid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (resultCode == RESULT_OK) {
                // No start call is made here; onResume, which follows this callback, starts the
                // new source.
                createCameraSource();
                return;
            }
        }

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    private void initViewListeners() {

        // Keeps the back controls above the camera preview and face overlay.
        ivBackground.bringToFront();
        ivBack.bringToFront();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivMakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No source: the camera could not start.
                if (mCameraSource == null) return;
                //set loading dialog
                dialog.showDialog();
                // Asynchronous: the shutter callback does nothing, and the bytes go to saveSmile.
                // The loading dialog stays up until smilesUpdated hides it.
                mCameraSource.takePicture(new CameraSource.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                }, new CameraSource.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes) {
                        smilesController.saveSmile(bytes);
                    }
                });
            }
        });
    }

    /**
     * MultiProcessor calls create once for each newly tracked face, and each tracker draws on the
     * shared mGraphicOverlay.
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            graphicFaceTracker = new GraphicFaceTracker(mGraphicOverlay);
            return graphicFaceTracker;
        }
    }



    /**
     * Creates the face detector and the camera source that feeds it.
     */
    private void createCameraSource() {

        // The application context keeps the detector and source from holding a reference to this
        // activity.
        Context context = Resources.getContext().getApplicationContext();

        // A face detector is created to detect faces in the camera preview stream.
        detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        // ALL_CLASSIFICATIONS, set just above, makes the detector compute per-face smiling
        // probabilities as well as eyes-open probabilities.
        detector.setProcessor(
                new MultiProcessor.Builder<>(new GraphicFaceTrackerFactory())
                        .build());


        // Back-facing camera with 30 frames per second requested; the builder may pick the nearest
        // supported rate.
        mCameraSource = new CameraSource.Builder(context, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(30.0f)
                .build();

    }

    /**
     * Starts or restarts the camera source, making it again after a failed start.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                Resources.getContext().getApplicationContext());
        // Missing or outdated Play services shows the error dialog, but the code still goes on to
        // try to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        // Rebuilds the source after an earlier failed start left it null.
        if (mCameraSource == null) createCameraSource();
        if (mCameraSource != null) {
            try {
                cameraPreview.start(mCameraSource, mGraphicOverlay);
            } catch (Exception e) {
                // On failure both the detector and source are released and the source is set to
                // null, so the next resume retries and onDestroy skips the release.
                AppLogger.error("Unable to start camera source: " + e.toString());
                detector.release();
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    public void smilesDetected(int smiles) {

        // Counts map entries, for example {1: 0.9, 2: 0.4, 3: null} gives 1; the count is rebuilt
        // from the map on every call.
        int total = 0;

        try {

            Iterator<Integer> itKeys  = Application.getInstance().faces.keySet().iterator();

            AppLogger.info("------before------------");
            while(itKeys .hasNext()) {
                int key = itKeys.next();
                Float value = Application.getInstance().faces.get(key);
                AppLogger.info("face key: " + key);
                // Strictly above 0.6; null values are skipped.
                if(value != null && value > 0.6) total++;
            }
            AppLogger.info("-------after-----------");

            // Stored on the shared Application instance and read back on the UI thread for
            // display.
            Application.getInstance().smiles = total;

            // Posts the text update to the main thread, whichever thread delivered this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvSmileCount.setText(String.valueOf(Application.getInstance().smiles));
                }
            });

            AppLogger.info("total faces: " + Application.getInstance().faces.size());

        } catch (Exception e) {
            // An exception while counting is printed, and any exception before the post leaves the
            // displayed count unchanged.
            e.printStackTrace();
        }

    }

    @Override
    public void smilesUpdated() {
        // Closes the loading dialog that the capture button opened.
        dialog.hideDialog();
    }
}
