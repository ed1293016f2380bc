/*
 * Lets the user adjust four corner markers over a scanned photo, then straightens the enclosed
 * quadrilateral with an OpenCV perspective warp, denoises it and saves it. On resume the OpenCV
 * callback reads the image path and corner points from the launching intent. It decodes the
 * full-resolution image, makes a copy scaled by Tools against the screen width, and records their
 * width ratio in scaleFactor. The Picture view draws the scaled copy with the markers and maps
 * touches to markers through mCirclePointer, while the Lens view shows the full-resolution image
 * under the finger. Confirming converts marker positions back to full-resolution coordinates,
 * sorts them into corners, warps, and hands the result to saveImage.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.CustomViews.CroquetaDialog;
import com.braratro.croqueta.Models.PointModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;
import org.opencv.utils.Converters;

public class ImageEditorActivity extends BaseActivity {

    @BindView(R.id.rl_canvas_editor)
    RelativeLayout canvas;
    @BindView(R.id.fl_lens)
    FrameLayout flLens;
    @BindView(R.id.iv_confirm_image_selection)
    ImageView ivConfirmSelection;
    @BindView(R.id.iv_delete_porfolio_edited)
    ImageView ivDelete;

    /**
     * Dialog for blocking the view when the photo are being saved
     */
    private CroquetaDialog dialog;

    /**
     * Vertex markers in display (scaled-bitmap) coordinates, built from the intent points in
     * onManagerConnected; Picture.onDraw and cropImage index the first four, so it must hold at
     * least four.
     */
    private ArrayList<CircleArea> circles;

    private Picture mPicture;
    private Lens mLens;
    private BaseLoaderCallback baseLoaderCallback;

    /**
     * Display copy drawn by Picture; it is replaced by the warped result once cropping succeeds.
     */
    private Bitmap bitmap;
    /**
     * Full-resolution decode of the image at path; both the lens and the crop read from it.
     */
    private Bitmap realBitmap;
    /**
     * Full-resolution width divided by display width, used to map touch coordinates onto
     * realBitmap pixels.
     */
    private float scaleFactor;
    /**
     * When false, Picture draws only the bitmap, without markers or outline.
     */
    private boolean editionMode = true;

    /**
     * Radius given to every marker, and also the multiplier in the hit test of getTouchedCircle.
     */
    private static final int UMBRAL_CIRCLE = 30;
    /**
     * Drawn marker radius and half-length of each lens crosshair arm.
     */
    private static final int RADIUS_CIRCLE = 30;

    private static String GREEN_HEX = "#86B200";
    private Paint greenPaint;
    /**
     * Maps a MotionEvent pointer id to the marker that pointer is dragging, so several fingers can
     * move different markers at once.
     */
    private SparseArray<CircleArea> mCirclePointer;

    private ArrayList<PointModel> points;

    private boolean openCvReady = false;

    private String path;

    /**
     * Full-resolution corners chosen by cropImage and handed to warp.
     */
    private Point topLeft;
    private Point topRight;
    private Point bottomLeft;
    private Point bottomRight;

    /**
     * Views are added here, but the image and markers are loaded only later, when onResume fires
     * the OpenCV callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        ButterKnife.bind(this);
        mPicture = new Picture(this);
        canvas.addView(mPicture);
        mLens = new Lens(this);
        flLens.addView(mLens);
        initOpenCv();
        initViewListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initDebug loads the OpenCV native libraries packaged with the app; on success the
        // callback is invoked directly, so every resume re-reads the intent and rebuilds the
        // markers from its points, discarding earlier drags. If it fails, nothing is loaded.
        if (OpenCVLoader.initDebug()) {
            baseLoaderCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);
        }
        // Keeps the lens and both buttons above the Picture view added to the canvas.
        flLens.bringToFront();
        ivConfirmSelection.bringToFront();
        ivDelete.bringToFront();
    }

    /**
     * Does not call super or finish, so this activity is not finished here while ScanActivity is
     * started on top.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
    }

    private void initViewListeners() {
        dialog = new CroquetaDialog(this);

        ivConfirmSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showDialog();
                // The Handler is bound to the main thread, so the crop runs there after 100 ms;
                // the delay gives the dialog shown just before a chance to draw.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marker centres are still in display coordinates; cropImage scales them
                        // up by scaleFactor.
                        ArrayList<PointModel> pointModels = new ArrayList<>();
                        for (int i = 0; i < circles.size(); i++) {
                            pointModels.add(new PointModel(circles.get(i).centerX, circles.get(i).centerY));
                        }
                        cropImage(realBitmap, pointModels, scaleFactor);
                    }
                }, 100);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ImageEditorActivity.this)
                        .setMessage(getResources().getString(R.string.confirm_delete_scanned_image))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming the delete just navigates back to ScanActivity
                                // through onBackPressed.
                                onBackPressed();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        });
    }

    private void activeEditionView() {
        editionMode = true;
        flLens.setVisibility(View.VISIBLE);
    }

    /**
     * Called after a successful warp, so Picture stops drawing markers and the lens is hidden.
     */
    private void activeConfirmView() {
        editionMode = false;
        flLens.setVisibility(View.GONE);
    }

    private void initOpenCv() {
        // Only builds the callback; its work runs from onResume once the bundled OpenCV libraries
        // load.
        baseLoaderCallback = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                if (status == BaseLoaderCallback.SUCCESS) {
                    openCvReady = true;
                    // Any failure here, such as missing intent extras or a file that cannot be
                    // decoded, is only printed, leaving the later fields unset.
                    try {
                        Intent intent = getIntent();
                        path = intent.getStringExtra("imagePath");
                        points = intent.getParcelableArrayListExtra("points");

                        circles = new ArrayList<>();
                        for (int i = 0; i < points.size(); i++)
                            circles.add(new CircleArea(points.get(i).getX(), points.get(i).getY(), UMBRAL_CIRCLE, true));

                        mCirclePointer = new SparseArray<>();
                        bitmap = BitmapFactory.decodeFile(path);
                        // Keeps the full-resolution decode before bitmap is replaced by the scaled
                        // copy below.
                        realBitmap = bitmap;
                        AppLogger.info("real height: " + realBitmap.getHeight() + " - width: " + realBitmap.getWidth());
                        int bitmapWidth = bitmap.getWidth();


                        DisplayMetrics metrics = new DisplayMetrics();
                        ImageEditorActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int height = metrics.heightPixels;
                        int width = metrics.widthPixels;
                        bitmap = Tools.getProportionalBitmap(bitmap, width, "x");

                        // For example, a 3000-pixel-wide decode scaled to 1500 pixels gives a
                        // factor of 2.
                        scaleFactor = (float) bitmapWidth / bitmap.getWidth();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                super.onManagerConnected(status);
            }
        };
    }

    private void saveImage(Bitmap bmp){
        // The warped image is written as temp.jpg under the app storage Pictures/Porfolios folder
        // before SavePorfolioActivity starts.
        Tools.saveBitmapInPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/", "temp.jpg", bmp);
        dialog.hideDialog();
        Intent intent = new Intent(this, SavePorfolioActivity.class);
        startActivity(intent);
    }

    /**
     * Full-screen view that draws the display bitmap and, in edition mode, the markers joined into
     * a closed outline, and turns touches into marker drags.
     */
    public class Picture extends View {

        public Picture(Context context) {
            super(context);
            init();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }

            // Lines join markers 0-1-2-3 and back to 0 in list order, which is the order of the
            // intent points, not the sorted corner order used by cropImage.
            if (editionMode) {

                for (int i = 0; i < circles.size(); i++) {
                    canvas.drawCircle((int) circles.get(i).centerX, (int) circles.get(i).centerY, RADIUS_CIRCLE, greenPaint);
                }

                canvas.drawLine((float) circles.get(0).centerX, (float) circles.get(0).centerY, (float) circles.get(1).centerX, (float) circles.get(1).centerY, greenPaint);
                canvas.drawLine((float) circles.get(1).centerX, (float) circles.get(1).centerY, (float) circles.get(2).centerX, (float) circles.get(2).centerY, greenPaint);
                canvas.drawLine((float) circles.get(2).centerX, (float) circles.get(2).centerY, (float) circles.get(3).centerX, (float) circles.get(3).centerY, greenPaint);
                canvas.drawLine((float) circles.get(3).centerX, (float) circles.get(3).centerY, (float) circles.get(0).centerX, (float) circles.get(0).centerY, greenPaint);

            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            boolean handle = false;
            int actionIndex = event.getActionIndex();
            int action = event.getActionMasked();

            switch (action) {

                // First finger: the lens shows, any previous pointer mapping is dropped, and the
                // marker in range jumps to the touch point.
                case MotionEvent.ACTION_DOWN:

                    flLens.setVisibility(View.VISIBLE);
                    flLens.bringToFront();
                    AppLogger.info("Lens visible");

                    clearCirclePointer();
                    int xPosition = (int) event.getX(0);
                    int yPosition = (int) event.getY(0);
                    // If no marker is within range, a new detached CircleArea is returned; it is
                    // not in circles, so dragging it neither draws nor crops anything.
                    CircleArea circle = obtainTouchedCircle(xPosition, yPosition);
                    circle.centerX = xPosition;
                    circle.centerY = yPosition;

                    mCirclePointer.put(event.getPointerId(0), circle);

                    invalidate();
                    handle = true;

                    break;


                // Each extra finger gets its own marker entry keyed by its pointer id.
                case MotionEvent.ACTION_POINTER_DOWN: {

                    int pointer_id = event.getPointerId(actionIndex);
                    int x = (int) event.getX(actionIndex);
                    int y = (int) event.getY(actionIndex);

                    CircleArea pointerCircle = obtainTouchedCircle(x, y);
                    mCirclePointer.put(pointer_id, pointerCircle);
                    pointerCircle.centerX = x;
                    pointerCircle.centerY = y;

                    invalidate();
                    handle = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    int pointerCount = event.getPointerCount();
                    // Every active pointer updates the lens, so with several fingers the lens ends
                    // on the last pointer index.
                    for (int i = 0; i < pointerCount; ++i) {
                        int pointer_id = event.getPointerId(i);
                        int x = (int) event.getX(i);
                        int y = (int) event.getY(i);

                        AppLogger.info("x: " + x + " - y: " + y);
                        // A touch in the top-left 180-pixel square moves the lens to the top end
                        // of the layout so it is not under the finger; elsewhere it sits at the
                        // top start.
                        if(x < 180 && y < 180){
                            RelativeLayout.LayoutParams lens_params = new RelativeLayout.LayoutParams(mLens.getWidth(), mLens.getHeight());
                            lens_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            lens_params.addRule(RelativeLayout.ALIGN_PARENT_END);
                            flLens.setLayoutParams(lens_params);
                        }else{
                            RelativeLayout.LayoutParams lens_params = new RelativeLayout.LayoutParams(mLens.getWidth(), mLens.getHeight());
                            lens_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            lens_params.addRule(RelativeLayout.ALIGN_PARENT_START);
                            flLens.setLayoutParams(lens_params);
                        }

                        // Offsets realBitmap so the full-resolution pixel under the finger lands
                        // at the lens centre: x=100, scaleFactor=2 and a 300-wide lens give
                        // -200+150=-50, putting pixel 200 at x=150.
                        mLens.xBitmap = (int) (-x * scaleFactor) + flLens.getWidth() / 2;
                        mLens.yBitmap = (int) (-y * scaleFactor) + flLens.getHeight() / 2;
                        mLens.invalidate();

                        // Pointers with no mapping are ignored.
                        CircleArea pointerCircle = mCirclePointer.get(pointer_id);
                        if (null != pointerCircle) {
                            pointerCircle.centerX = x;
                            pointerCircle.centerY = y;
                        }

                    }

                    invalidate();
                    handle = true;

                }
                break;


                // Last finger up hides the lens and ends all drags; markers keep their last
                // positions.
                case MotionEvent.ACTION_UP:
                    flLens.setVisibility(View.GONE);
                    clearCirclePointer();
                    invalidate();
                    handle = true;
                    break;


                // One finger lifting hides the lens even if others are still down, and only that
                // pointer's drag ends.
                case MotionEvent.ACTION_POINTER_UP:
                    flLens.setVisibility(View.GONE);
                    int pointer_id2 = event.getPointerId(actionIndex);
                    mCirclePointer.remove(pointer_id2);
                    invalidate();
                    handle = true;
                    break;


                case MotionEvent.ACTION_CANCEL:
                    handle = true;
                    break;

                default:
                    break;
            }

            // Reports the event as consumed whenever one of the handled actions occurred, so the
            // view keeps receiving the gesture.
            return super.onTouchEvent(event) || handle;
        }

        private void init() {
            greenPaint = new Paint();

            greenPaint.setColor(Color.parseColor(GREEN_HEX));
            greenPaint.setAntiAlias(true);
            greenPaint.setStrokeWidth(4f);
        }

        /**
         * Returns the first marker within range in list order, or a new unlisted one at the touch
         * point.
         */
        private CircleArea obtainTouchedCircle(int x, int y) {
            CircleArea touchCircle = getTouchedCircle(x, y);
            if (null == touchCircle) {
                touchCircle = new CircleArea(x, y, UMBRAL_CIRCLE, true);
            }
            return touchCircle;
        }

        private CircleArea getTouchedCircle(int centerX, int centerY) {
            for (CircleArea circle : circles) {
                // The threshold is a squared distance: 30 squared times 30 is 27000, so a touch
                // within about 164 pixels of a centre selects that marker.
                double radius = Math.pow(circle.radius, 2) * UMBRAL_CIRCLE;
                boolean touched = Math.pow(circle.centerX - centerX, 2) + Math.pow(circle.centerY - centerY, 2) <= radius;
                if (touched)
                    return circle;
            }
            return null;
        }

        private void clearCirclePointer() {
            AppLogger.info("clearCirclePointer");
            mCirclePointer.clear();
        }
    }

    /**
     * Magnifier view inside flLens that draws realBitmap at the offset set by Picture, with a
     * crosshair at its centre.
     */
    public class Lens extends View {

        public int xBitmap = 0;
        public int yBitmap = 0;

        public Lens(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (realBitmap != null)
                canvas.drawBitmap(realBitmap, xBitmap, yBitmap, null);

            // The crosshair arms extend RADIUS_CIRCLE pixels on each side of the lens centre,
            // marking the full-resolution point under the finger.
            canvas.drawLine(flLens.getWidth() / 2 - RADIUS_CIRCLE, flLens.getHeight() / 2, flLens.getWidth() / 2 + RADIUS_CIRCLE, flLens.getHeight() / 2, greenPaint);
            canvas.drawLine(flLens.getWidth() / 2, flLens.getHeight() / 2 - RADIUS_CIRCLE, flLens.getWidth() / 2, flLens.getHeight() / 2 + RADIUS_CIRCLE, greenPaint);
        }
    }

    /**
     * Marker state: a centre that drags update directly, and a radius read by the hit test.
     */
    private class CircleArea {

        double centerX;
        double centerY;
        int radius;
        boolean vertexCircle;

        CircleArea(double x, double y, int radius, boolean vertexCircle) {
            this.radius = radius;
            centerX = x;
            centerY = y;
            this.vertexCircle = vertexCircle;
        }

        @Override
        public String toString() {
            return "Circle[" + centerX + ", " + centerY + ", " + radius + "]";
        }
    }

    /**
     * Needs at least four vertices; only the first four after sorting are used.
     */
    private void cropImage(Bitmap imgSource, ArrayList<PointModel> vertex, float scaleFactor){
        List<Point> points = new ArrayList<>();
        // Scales display coordinates up to realBitmap pixels.
        for(int i = 0; i < vertex.size(); i++)
            points.add(new Point(vertex.get(i).getX()*scaleFactor, vertex.get(i).getY()*scaleFactor));
        // Sorting by x, then y, puts the two leftmost points first: (10,20), (400,25), (12,300),
        // (405,310) become (10,20), (12,300), (400,25), (405,310).
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point point, Point point1) {
                int compareResult = Double.compare(point.x, point1.x);
                if (compareResult == 0)
                    return Double.compare(point.y, point1.y);
                return compareResult;
            }
        });
        for(int i = 0; i < points.size(); i++)
            AppLogger.debug("corner point: " + points.get(i));

        // Within each side the smaller y is the top, giving topLeft (10,20) and bottomLeft
        // (12,300) in that example.
        if(points.get(0).y > points.get(1).y){
            topLeft = points.get(1);
            bottomLeft = points.get(0);
        }else{
            topLeft = points.get(0);
            bottomLeft = points.get(1);
        }
        if(points.get(2).y > points.get(3).y){
            topRight = points.get(3);
            bottomRight = points.get(2);
        }else{
            topRight = points.get(2);
            bottomRight = points.get(3);
        }

        Bitmap warpedBitmap = warp(imgSource, topLeft, topRight, bottomLeft, bottomRight);
        // warp returns null after showing a toast when OpenCV throws. In that case nothing is
        // shown or saved, and the dialog goes so the corners can be moved again.
        if(warpedBitmap != null){
            bitmap = warpedBitmap;
            mPicture.invalidate();
            activeConfirmView();

            saveImage(bitmap);
        } else {
            dialog.hideDialog();
        }

    }
    
    /**
     * Output width comes from the top edge and height from the longer of the left and right edges:
     * tl(100,50), tr(900,60), bl(90,1000), br(910,1020) give width 800 and height
     * max(950,960)=960.
     */
    private Bitmap warp(Bitmap imgToCrop, Point tl, Point tr, Point bl, Point br) {
        try{
            int resultWidth = (int) (tr.x - tl.x);
            AppLogger.info("resultWidth: " + resultWidth);
            int bottomWidth = (int) (br.x - bl.x);
            AppLogger.info("bottomWidth: " + bottomWidth);
            int resultHeight = (int)(bl.y - tl.y);
            AppLogger.info("resultHeight: " + resultHeight);
            int bottomHeight = (int)(br.y - tr.y);
            AppLogger.info("bottomHeight: " + bottomHeight);
            
            if(bottomHeight > resultHeight)
                resultHeight = bottomHeight;
            
            getRealAspectRatio(resultWidth, resultHeight, tl, tr, bl, br);
            AppLogger.info("resultWidth: " + resultWidth + " - resultHeight: " + resultHeight);
            Mat srcMat = new Mat(imgToCrop.getHeight(), imgToCrop.getHeight(), CvType.CV_8UC3);
            Utils.bitmapToMat(imgToCrop, srcMat);

            Mat outputMat = new Mat(resultWidth, resultHeight, CvType.CV_8UC3);
            // Source and destination lists must keep the same tl, tr, bl, br order, since
            // getPerspectiveTransform pairs them by index and needs exactly four points in each.
            List<Point> originalPoints = new ArrayList<>();
            originalPoints.add(tl);
            originalPoints.add(tr);
            originalPoints.add(bl);
            originalPoints.add(br);
            Mat startMat = Converters.vector_Point2f_to_Mat(originalPoints);

            Point ocvPOut1 = new Point(0, 0);
            Point ocvPOut2 = new Point(resultWidth, 0);
            Point ocvPOut3 = new Point(0, resultHeight);
            Point ocvPOut4 = new Point(resultWidth, resultHeight);
            List<Point> destinationPoints = new ArrayList<>();
            destinationPoints.add(ocvPOut1);
            destinationPoints.add(ocvPOut2);
            destinationPoints.add(ocvPOut3);
            destinationPoints.add(ocvPOut4);
            Mat endMat = Converters.vector_Point2f_to_Mat(destinationPoints);


            // Maps the chosen quadrilateral onto the rectangle from (0,0) to
            // (resultWidth,resultHeight).
            Imgproc.warpPerspective(
                    srcMat,
                    outputMat,
                    Imgproc.getPerspectiveTransform(startMat, endMat),
                    new Size(resultWidth, resultHeight)
            );

            Mat dst = cleanBackground(outputMat);

            Bitmap bm= Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bm);
            // Releasing frees the native memory each Mat holds.
            for (Mat m : new Mat[]{srcMat, outputMat, startMat, endMat, dst}) m.release();
            return bm;
        }catch (Exception e){
            Toast.makeText(this,"Ha habido un error, inténtalo de nuevo", Toast.LENGTH_LONG).show();
            AppLogger.error("Error getting perspective: " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Non-local means denoising into a new Mat; the caller releases both the input and the result.
     */
    public Mat cleanBackground(Mat input) {
        Mat output = new Mat();
        Photo.fastNlMeansDenoising(input, output);
        return output;
    }

    /**
     * Estimates the true width-to-height ratio of a rectangle seen in perspective from corners a
     * (top-left), b (top-right), c (bottom-left) and d (bottom-right), treating (w/2, h/2) as the
     * image centre.
     */
    public float getRealAspectRatio(int w, int h, Point a, Point b, Point c, Point d) {
        int xcenter = w/2;
        int ycenter = h/2;

        double ax = a.x - xcenter;
        double ay = a.y - ycenter;
        double bx = b.x - xcenter;
        double by = b.y - ycenter;
        double cx = c.x - xcenter;
        double cy = c.y - ycenter;
        double dx = d.x - xcenter;
        double dy = d.y - ycenter;

        // k2 and k3 are the relative depth factors of b and c against a, found from the four
        // corners lying on one plane.
        double k2 = ((ay-dy)*cx - (ax-dx)*cy + ax*dy - ay*dx)/
                ((by-dy)*cx - (bx-dx)*cy + bx*dy - by*dx);
        double k3 = ((ay-dy)*bx - (ax-dx)*by + ax*dy - ay*dx)/
                ((cy-dy)*bx - (cx-dx)*by + dy*cx - dx*cy);

        // Squared focal length recovered from the two edges being perpendicular; its denominator
        // is zero when k2 or k3 is 1.
        double fSquared = -((k3*cy - ay)*(k2*by - ay) + (k3*cx - ax)*(k2*bx - ax))/
                ((k3 - 1)*(k2 - 1));

        // realA and realB are the squared lengths of the top and left edges in space, up to a
        // common scale, so their ratio gives width over height.
        double realA = (Math.pow((k2-1),2)+Math.pow((k2*by-ay), 2)/fSquared+Math.pow((k2*bx-ax), 2)/fSquared);
        double realB = (Math.pow((k3-1),2)+Math.pow((k3*cy-ay), 2)/fSquared+Math.pow((k3*cx-ax), 2)/fSquared);

        double ratio = Math.sqrt(realA/realB);
        // When both factors are exactly 1 there is no perspective and fSquared is undefined, so
        // the ratio falls back to the image-plane edge lengths, |ab| over |ac|.
        if (k2 == 1 && k3 == 1) {
            ratio = Math.sqrt((Math.pow(by-ay, 2) + Math.pow(bx-ax, 2))/(Math.pow(cy-ay, 2) + Math.pow(cx-ax, 2)));
        }
        return (float)ratio;
    }
    
    }
