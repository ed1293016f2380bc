/*
 * Finds a page in the live camera preview and passes its corners to the image editor, while also
 * reading a QR code from the frames. onResume loads OpenCV, and its success callback sets
 * openCvReady and starts the camera view. onCameraFrame then keeps the latest RGBA frame in
 * cameraMat and, while no QR text is known, tries a decode every tenth frame. A tap on the scan
 * image shows a dialog. findEdges then saves the frame to tempPath, converts it to gray, smooths
 * it and finds its edges, and drawContour picks the largest convex four-sided contour into
 * polygonPoints, which become the points sent to ImageEditorActivity.
 */
package com.braratro.croqueta.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.CustomViews.CroquetaDialog;
import com.braratro.croqueta.Models.PointModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Registered as the camera view's frame listener. The fields below carry state between the camera
 * callbacks and the tap handler.
 */
public class ScanActivity extends BaseActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    @BindView(R.id.iv_background_back_from_scan)ImageView ivBackground;
    @BindView(R.id.iv_back_from_scan)ImageView ivBack;
    @BindView(R.id.iv_scan_photo)ImageView ivScan;

    private BaseLoaderCallback baseLoaderCallback;
    /**
     * Stays false until OpenCV reports success, and the scan tap does nothing while it is false.
     */
    private boolean openCvReady = false;
    /**
     * The most recent preview frame, replaced on every onCameraFrame call. It is null until the
     * first frame arrives.
     */
    private Mat cameraMat;
    /**
     * Set by drawContour to the corners of the chosen quadrilateral, or to the inset fallback
     * frame when none qualifies. findEdges copies it into points.
     */
    private Point[] polygonPoints = null;
    private CroquetaDialog dialog;
    /**
     * The corners of the last scan: findEdges empties it, then adds the four it finds.
     */
    private ArrayList<PointModel> points = new ArrayList<>();
    /**
     * One fixed path is reused by every scan, so each scan overwrites the previous image.
     */
    private String tempPath = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/temp.jpg";
    private CameraBridgeViewBase cameraBridgeViewBase;
    /**
     * Holds the first decoded QR text. Once it is set, onCameraFrame stops trying to decode.
     */
    private String qrMessage = null;
    /**
     * Counts frames between QR attempts and is reset to 0 after each attempt.
     */
    private int frameCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);
        // The listener is attached before OpenCV is ready. Frames only arrive after enableView
        // runs in the loader callback.
        cameraBridgeViewBase = findViewById(R.id.camera_scanner);
        cameraBridgeViewBase.setCvCameraViewListener(this);

        // initOpenCv only builds the callback, and onResume is what invokes it.
        this.initOpenCv();
        this.initViewListeners();

    }

    private void initOpenCv(){
        baseLoaderCallback = new BaseLoaderCallback(this){
            @Override
            public void onManagerConnected(int status) {
                switch (status){
                    // On success the flag opens the scan tap and enableView starts the camera.
                    case BaseLoaderCallback.SUCCESS:
                        openCvReady = true;
                        AppLogger.debug("Loader interface success");
                        cameraBridgeViewBase.enableView();
                        break;

                    // Any other status is passed to the base class's handling.
                    default:
                        super.onManagerConnected(status);
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed(){
        // Opens PorfolioActivity2 in place of the default back action.
        startActivity(new Intent(this, PorfolioActivity2.class));
    }

    private void initViewListeners(){
        // The dialog is shown while a scan runs and is hidden here only when no points come back.
        dialog = new CroquetaDialog(this);
        // Raised above the camera view so the back controls stay visible and clickable.
        ivBackground.bringToFront();
        ivBack.bringToFront();


        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before OpenCV has loaded are ignored.
                if(openCvReady){
                    dialog.showDialog();
                    Handler handler = new Handler();
                    // findEdges runs 100 ms later on this same main thread, after the dialog has
                    // had a chance to draw.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findEdges();
                            // No frame, or none written: nothing to edit yet.
                            if (points.isEmpty()) {
                                dialog.hideDialog();
                                return;
                            }

                            Intent intent = new Intent(ScanActivity.this, ImageEditorActivity.class);
                            intent.putExtra("imagePath", tempPath);
                            // An ArrayList is passed as a Serializable extra, so PointModel must
                            // be serializable for the intent to carry it.
                            intent.putExtra("points", points);
                            // The editor is started for a result under request code 1.
                            startActivityForResult(intent, 1);
                        }
                    }, 100);
                }
            }
        });

        this.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.ivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void findEdges(){
        points.clear();
        // No frame yet, or an empty one, returns early, with no file written and no points added.
        if(cameraMat == null || cameraMat.width() <= 0 || cameraMat.height() <= 0){
            return;
        }
        // imgOr is a copy of the last frame, which the camera goes on overwriting; img below is
        // the copy given to drawContour.
        Mat imgOr = cameraMat.clone();
        AppLogger.info("0.1");
        // matToBitmap needs a bitmap of the same width and height as the Mat.
        Bitmap bitmap = Bitmap.createBitmap(imgOr.width(), imgOr.height(), Bitmap.Config.ARGB_8888);
        AppLogger.info("0.2");
        Utils.matToBitmap(imgOr, bitmap);
        AppLogger.info("0.3");

        // The frame is saved to tempPath before detection, and that file is what the editor
        // receives as imagePath. A frame that can't be written gives no points.
        if (!writeBitmapInStorage(bitmap)) return;
        AppLogger.info("1");
        Mat img = imgOr.clone();
        Mat imgGray = new Mat(imgOr.size(), CvType.CV_8UC1);
        AppLogger.info("2");
        AppLogger.info("imgOr: "+imgOr);
        // Converts the RGBA frame to a single gray channel, because the filtering and edge steps
        // below work on intensity.
        Imgproc.cvtColor(imgOr, imgGray, Imgproc.COLOR_RGB2GRAY, 4);
        Mat filtered = new Mat();
        // A bilateral filter with diameter 11 and both sigmas 17 smooths texture while keeping
        // strong edges such as the page border.
        Imgproc.bilateralFilter(imgGray, filtered, 11, 17, 17);

        Mat edged = new Mat();
        // Canny with thresholds 30 and 200: gradients above 200 start an edge, and gradients above
        // 30 extend one.
        Imgproc.Canny(filtered, edged, 30, 200);

        AppLogger.info("3");
        // drawContour sets polygonPoints as a side effect. The Mat it returns is img, unchanged.
        Mat drawing = drawContour(edged, img);
        Bitmap drawingBitmap = Bitmap.createBitmap(drawing.width(), drawing.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(drawing, drawingBitmap);


        AppLogger.info("4");
        String[] alphabet = {"A", "B", "C", "D"};
        // polygonPoints is never null here, because drawContour either picks a four-point polygon
        // or sets the four fallback corners. So points always ends with four entries.
        for(int i = 0; i < polygonPoints.length; i++){
            points.add(new PointModel(polygonPoints[i].x, polygonPoints[i].y));
        }

        AppLogger.info("points size: "+ points.size());
        AppLogger.info("5");

    }

    /**
     * Finds the largest convex quadrilateral with an area over 5000 pixels among the edge image's
     * contours and stores its corners in polygonPoints. image is returned untouched. RETR_LIST
     * collects every contour without a hierarchy, and CHAIN_APPROX_SIMPLE keeps only the end
     * points of each segment.
     */
    public Mat drawContour(Mat src, Mat image){
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(src, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        polygonPoints = null;
        int idx = 0;
        double maxArea = 0;
        MatOfPoint2f approxCurve = new MatOfPoint2f();

        for( int i = 0; i< contours.size(); i++ ) {
            Mat contour = contours.get(i);
            int contourWidth = contour.width();
            MatOfPoint2f contourP = new MatOfPoint2f(contours.get(i).toArray());
            // epsilon is 2% of the closed perimeter, so a contour with a perimeter of 400 is
            // simplified with an 8-pixel tolerance. Contours with a perimeter of 50 or less
            // (epsilon 1 or below) are skipped.
            double epsilon = 0.02 * Imgproc.arcLength(contourP, true);
            if(epsilon > 1.0){
                Imgproc.approxPolyDP(contourP, approxCurve, epsilon, true);
                MatOfPoint approxPolygon = new MatOfPoint(approxCurve.toArray());
                // Only four-cornered shapes over 5000 square pixels count. A 100 by 60 rectangle
                // (6000) passes, while a 70 by 70 one (4900) does not.
                if(approxPolygon.total() == 4 && Math.abs(Imgproc.contourArea(approxPolygon))> 5000){
                    if(Imgproc.isContourConvex(approxPolygon)){
                        double area = Math.abs(Imgproc.contourArea(approxPolygon));
                        if(area>maxArea) {
                            if (src.width() > contourWidth) {
                                AppLogger.info("contour area: "+ Imgproc.contourArea(contour));
                                maxArea = Math.abs(Imgproc.contourArea(approxPolygon));
                                AppLogger.info("mat width: " + src.width() + " - contour width: "+ contourWidth);
                                // A larger qualifying polygon replaces the earlier one, so the
                                // biggest wins, and a tie keeps the first found.
                                polygonPoints = approxPolygon.toArray();


                                idx = i;
                            }
                        }
                    }
                }
            }
        }

        // No quadrilateral found in this image: the fallback.
        if(this.polygonPoints == null){
            // no page found: fall back to a frame inset from the image borders
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The screen height, not the frame's, sets the extra bottom margin through integer
            // division by 8.
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            // The order is top-left, bottom-left, bottom-right, top-right. For example, a 1280x720
            // frame on a 1920-pixel-tall screen gives (50,50), (50,430), (1230,430), (1230,50),
            // since 720 - 240 - 50 = 430.
            polygonPoints = new Point[]{
                    new Point(50,50),
                    new Point(50, image.height() - height/8 - 50),
                    new Point(image.width() - 50, image.height() - (height/8) - 50),
                    new Point(image.width() - 50, 50)
            };
        }


        // maxArea is above 0 only when a real contour was chosen, not the fallback.
        if (maxArea > 0) {
            AppLogger.error("ENCUENTRO LA PAGINA");
            Rect rect = Imgproc.boundingRect(contours.get(idx));
        }

        return image;
    }

    /**
     * Saves the bitmap to tempPath as a PNG, creating the folder first, and returns true on
     * success or false after logging any exception. The quality value 60 has no effect, because
     * PNG is lossless.
     */
    public boolean writeBitmapInStorage(Bitmap bitmap){
        try {

            File path = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/");
            AppLogger.info("PATH EXISTS???  " + path.exists());
            AppLogger.info("PATH: " + path.getAbsolutePath());
            //Creando directorios en caso de que no existan
            if(!path.exists()){
                path.mkdirs();
            }

            //escribiendo bitmap en storage
            File file = new File(tempPath);

            // The file is recreated on every scan, so it holds only the latest frame. A failure is
            // logged and returns false.
            if(file.exists()){
                file.delete();
                file.createNewFile();
            }else{
                file.createNewFile();
            }

            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Marks the bitmap as having alpha, so the PNG keeps an alpha channel.
                bitmap.setHasAlpha(true);
                bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
                out.flush();
            }
            return true;
        }catch(Exception e){
            AppLogger.error("Error writting bitmap in storage: "+ e.toString());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initDebug loads the OpenCV library packaged with the app. On success the callback is
        // called directly, so the flag and the camera start again on every resume. On failure
        // nothing starts.
        if(OpenCVLoader.initDebug()){
            baseLoaderCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera while the activity is paused. onResume enables it again through the
        // callback.
        if(cameraBridgeViewBase != null){
            cameraBridgeViewBase.disableView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cameraBridgeViewBase != null){
            cameraBridgeViewBase.disableView();
        }
    }

    /**
     * Required by CvCameraViewListener2. Nothing is set up or torn down when the preview starts or
     * stops.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {

    }

    @Override
    public void onCameraViewStopped() {

    }

    /**
     * Called for each preview frame. The Mat it returns is what the view displays, here unchanged.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        Mat mat = inputFrame.rgba();
        cameraMat = mat;
        frameCount++;
        // While qrMessage stays null, a decode runs on frames 10, 20, 30 and so on. After a
        // success the counter keeps rising and no further attempts run.
        if(qrMessage == null && frameCount == 10){
            scanQr();
            frameCount = 0;
        }
        return mat;
    }

    /**
     * Copies the frame's ARGB pixels into a ZXing luminance source, binarizes it with
     * HybridBinarizer and decodes with QRCodeMultiReader. decode throws when no code is found, and
     * the empty catch absorbs that, leaving qrMessage null so a later frame is tried.
     */
    public void scanQr(){
        try{
            Bitmap bitmap = Bitmap.createBitmap(cameraMat.width(), cameraMat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(cameraMat, bitmap);

            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            //copy pixel data from the Bitmap into the 'intArray' array
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeMultiReader qrReader = new QRCodeMultiReader();
            Result rawResult = null;

                rawResult = qrReader.decode(binaryBitmap);

            // On success the text is kept here and also on the Application instance.
            qrMessage = rawResult.getText();

            AppLogger.info("qr message: " + qrMessage);
            Application.getInstance().QR = qrMessage;
        }catch(Exception e){

        }
    }
    /**
     * Looks up setDisplayOrientation(int) on the camera's class by reflection and invokes it with
     * angle. Any exception is printed and otherwise ignored.
     */
    protected void setDisplayOrientation(Camera camera, int angle){
        Method setOrientationMethod;
        try
        {
            setOrientationMethod = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
            if (setOrientationMethod != null)
                setOrientationMethod.invoke(camera, new Object[] { angle });
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }
}
