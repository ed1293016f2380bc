/*
 * Lets the user draw over a scanned portfolio page on two transparent layers: a pencil layer of
 * opaque thin strokes and a marker layer of translucent wide strokes, with an eraser that clears
 * both. onCreate reads the selected sheet and loads the scan and any saved layer PNGs. It then
 * adds a DrawingCanvas view whose touch handling writes into the layer bitmaps held by the
 * activity and whose onDraw paints them. Tool and color buttons only change shared state
 * (selectedTool, paint), which the canvas reads at the start of each stroke. A single-step undo
 * keeps one snapshot of the last layer drawn on, and Apply or Delete write both layers as PNG
 * files and pass each to the controller.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.PorfolioController;
import com.braratro.croqueta.Models.FingerPathModel;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PorfolioDetailEditActivity extends BaseActivity {


    @BindView(R.id.iv_delete_porfolio)
    ImageView ivDelete;
    @BindView(R.id.iv_porfolio_pencil)
    ImageView ivPencil;
    @BindView(R.id.iv_porfolio_marker)
    ImageView ivMarker;
    @BindView(R.id.iv_porfolio_erase)
    ImageView ivEraser;

    @BindView(R.id.iv_porfolio_color)
    ImageView ivColor;

    @BindView(R.id.tv_porfolio_edit_apply)
    TextView tvApply;
    @BindView(R.id.iv_porfolio_back)
    ImageView ivHistoryBack;

    @BindView(R.id.ll_colors_container)
    LinearLayout llColorsContainer;


    @BindView(R.id.rl_porfolio_canvas)
    RelativeLayout rlCanvas;

    //colors
    @BindView(R.id.iv_color_black)
    ImageView ivBlack;
    @BindView(R.id.iv_color_white)
    ImageView ivWhite;
    @BindView(R.id.iv_color_green)
    ImageView ivGreen;
    @BindView(R.id.iv_color_yellow)
    ImageView ivYellow;
    @BindView(R.id.iv_color_orange)
    ImageView ivOrange;
    @BindView(R.id.iv_color_red)
    ImageView ivRed;
    @BindView(R.id.iv_color_purple)
    ImageView ivPurple;
    @BindView(R.id.iv_color_blue)
    ImageView ivBlue;

    /**
     * Shows the scanned page; its laid-out width and height fix the size of both layer bitmaps, so
     * drawing coordinates match the scan.
     */
    @BindView(R.id.iv_scan_image)
    ImageView ivScanImage;


    /**
     * Tool whose strokes the canvas applies; NONE, set in setStyles, makes the canvas ignore
     * touches apart from closing the palette.
     */
    private tool selectedTool;
    /**
     * Mirrors the swatch last picked; the color actually drawn comes from paint.
     */
    private color selectedColor;
    /**
     * Template for new strokes: only its color and stroke width are copied into each stroke's own
     * Paint at ACTION_DOWN, so a change takes effect from the next stroke.
     */
    private Paint paint;
    /**
     * pencilBitmap and markerBitmap are the two layers. pencilCanvas draws into pencilBitmap and
     * markerCanvas into markerBitmap, so whenever a layer bitmap is replaced, its canvas has to be
     * rebuilt as well.
     */
    private Bitmap pencilBitmap, markerBitmap, bitmap, prevBitmap;
    /**
     * Layers saved by an earlier edit, read in setStyles; they stay null when no file was read,
     * and they are drawn onto the fresh layers only by the runnable that the DrawingCanvas
     * constructor posts.
     */
    private Bitmap pencilBitmapFromFile, markerBitmapFromFile;
    private DrawingCanvas drawingCanvas;
    private Canvas pencilCanvas, markerCanvas;
    /**
     * Tool whose layer prevBitmap was copied from; the two together make up historyBack.
     */
    private tool prevTool;
    private PorfolioController controller;
    private SheetModel sheet;
    private ArrayList<FingerPathModel> paths;
    private ArrayList<FingerPathModel> pencilPaths;
    private ArrayList<FingerPathModel> markerPaths;
    private ArrayList<FingerPathModel> eraserPaths;
    private ImageView selectedColorView;
    /**
     * One undo step: replaced at every pencil or marker ACTION_DOWN, null until the first such
     * stroke, and left in place after an undo.
     */
    private HistoryBackModel historyBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_porfolio_detail_edit);
        ButterKnife.bind(this);
        // setupBindings must come first because setStyles reads sheet, which setupBindings sets;
        // initViews comes last because the canvas it creates draws the layer files that setStyles
        // loads.
        setupBindings();
        setStyles();
        initViews();
    }

    /**
     * Shared by all eight swatches: each case removes the highlight from the previously chosen
     * swatch, highlights the tapped one, shows its color in the ivColor button and sets paint's
     * color. It relies on selectedColorView already pointing at a swatch (ivBlack, from setStyles)
     * for the first tap.
     */
    private View.OnClickListener colorSelected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_color_black:
                    selectedColorView.setBackground(null);
                    ivBlack.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_black));
                    selectedColor = color.BLACK;
                    selectedColorView = ivBlack;
                    paint.setColor(getResources().getColor(R.color.black));
                    break;
                case R.id.iv_color_white:
                    selectedColorView.setBackground(null);
                    ivWhite.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_white));
                    selectedColor = color.WHITE;
                    selectedColorView = ivWhite;
                    paint.setColor(getResources().getColor(R.color.white));
                    break;
                case R.id.iv_color_green:
                    selectedColorView.setBackground(null);
                    ivGreen.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_green));
                    selectedColor = color.GREEN;
                    selectedColorView = ivGreen;
                    paint.setColor(getResources().getColor(R.color.green_smile));
                    break;
                case R.id.iv_color_yellow:
                    selectedColorView.setBackground(null);
                    ivYellow.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_yellow));
                    selectedColor = color.YELLOW;
                    selectedColorView = ivYellow;
                    paint.setColor(getResources().getColor(R.color.yellow_secret_word));
                    break;
                case R.id.iv_color_orange:
                    selectedColorView.setBackground(null);
                    ivOrange.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_orange));
                    selectedColor = color.ORANGE;
                    selectedColorView = ivOrange;
                    paint.setColor(getResources().getColor(R.color.orange_custom));
                    break;
                case R.id.iv_color_red:
                    selectedColorView.setBackground(null);
                    ivRed.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_red));
                    selectedColor = color.RED;
                    selectedColorView = ivRed;
                    paint.setColor(getResources().getColor(R.color.red));
                    break;
                case R.id.iv_color_purple:
                    selectedColorView.setBackground(null);
                    ivPurple.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_purple));
                    selectedColor = color.PURPLE;
                    selectedColorView = ivPurple;
                    paint.setColor(getResources().getColor(R.color.purple_lightbox));
                    break;
                case R.id.iv_color_blue:
                    selectedColorView.setBackground(null);
                    ivBlue.setBackgroundResource(R.drawable.circle_color);
                    ivColor.setImageDrawable(getDrawable(R.drawable.round_blue));
                    selectedColor = color.BLUE;
                    selectedColorView = ivBlue;
                    paint.setColor(getResources().getColor(R.color.dark_blue));
                    break;
            }
        }
    };

    /**
     * Opens PorfolioDetailActivity anew, over the one below, finishes this activity and puts the
     * tool icons back to their black, unselected tint.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PorfolioDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        DrawableCompat.setTint(
                ivPencil.getDrawable(),
                ContextCompat.getColor(this, R.color.black)
        );
        DrawableCompat.setTint(
                ivMarker.getDrawable(),
                ContextCompat.getColor(this, R.color.black)
        );
        DrawableCompat.setTint(
                ivEraser.getDrawable(),
                ContextCompat.getColor(this, R.color.black)
        );
    }

    private void initViews() {


        // The canvas's constructor posts layer setup to ivScanImage, so the layers exist only
        // after that view has been laid out.
        drawingCanvas = new DrawingCanvas(this);
        rlCanvas.addView(drawingCanvas);
        rlCanvas.bringToFront();
    }

    private void setStyles() {

        // The scan is read as a JPEG named by the sheet's image GUID and scaled against the screen
        // width; the saved layers are later scaled the same way so their pixels line up with it.
        bitmap = Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + sheet.getImageGuid() + ".jpg");
        bitmap = Tools.getProportionalBitmap(bitmap, Resources.getScreenWidth(), "x");   // resize
        ivScanImage.setImageBitmap(bitmap);
        // Both layer files come from the same folder, named by the sheet's drawing and marker
        // GUIDs.
        pencilBitmapFromFile = Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + sheet.getDrawingGuid() + ".png");
        markerBitmapFromFile = Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + sheet.getMarkerGuid() + ".png");

        // Dithering plus round join and cap give smooth line ends; the stroke width stays at its
        // default until a pencil or marker button sets it to 10 or 40.
        paint = new Paint(Paint.DITHER_FLAG);

        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.black));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paths = new ArrayList<>();
        pencilPaths = new ArrayList<>();
        markerPaths = new ArrayList<>();
        eraserPaths = new ArrayList<>();

        // Starting with NONE means touches draw nothing until a tool button is tapped.
        selectedTool = tool.NONE;
        selectedColor = color.BLACK;
        // The first color tap clears this view's background, so it must point at the swatch that
        // starts highlighted.
        selectedColorView = ivBlack;

        tvApply.setTypeface(Configuration.RobotoSlabBold);

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Rerunning setStyles reloads the scan, creates a new paint that is black with the default
        // width, and resets the tool to NONE while the tool icons keep their tint, so a tool must
        // be picked again. The layer bitmaps are left as they are, and the reloaded layer files
        // are not drawn again.
        super.onConfigurationChanged(newConfig);
        AppLogger.info("onConfigurationChanged");
        setStyles();
    }

    private void setupBindings() {

        // setStyles builds every file path from this sheet's GUIDs.
        controller = new PorfolioController(this);
        sheet = Application.getInstance().selectedSheet;

        // Alpha 0.4 marks undo as unavailable and 1 as available; each pencil or marker stroke
        // raises it and each undo lowers it.
        ivHistoryBack.setAlpha(0.4f);

        ivHistoryBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    // Before any pencil or marker stroke, historyBack is null, so this call throws
                    // and the empty catch turns the tap into a no-op.
                    AppLogger.info("historyBack.getSelectedTool: " + historyBack.getSelectedTool());
                    if (historyBack.getSelectedTool().equals(tool.PENCIL)) {
                        AppLogger.info("pencil back");
                        // Only the layer the snapshot was taken from is restored; the other layer
                        // keeps every stroke made since.
                        pencilBitmap = historyBack.getBitmap();
                        pencilCanvas = new Canvas(pencilBitmap);
                        ivHistoryBack.setAlpha(0.4f);

                        drawingCanvas.invalidate();
                    } else if (historyBack.getSelectedTool().equals(tool.MARKER)) {
                        AppLogger.info("marker back");
                        markerBitmap = historyBack.getBitmap();
                        markerCanvas = new Canvas(markerBitmap);
                        ivHistoryBack.setAlpha(0.4f);

                        drawingCanvas.invalidate();
                    }

                } catch (Exception e) {
                }


            }
        });


        ivPencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTool = tool.PENCIL;

                DrawableCompat.setTint(
                        ivPencil.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.orange_custom)
                );
                DrawableCompat.setTint(
                        ivMarker.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.black)
                );
                DrawableCompat.setTint(
                        ivEraser.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.black)
                );
                // Pencil strokes are 10 px wide and fully opaque, because ACTION_DOWN gives them
                // alpha 255.
                paint.setStrokeWidth(10);
            }
        });

        ivMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTool = tool.MARKER;
                DrawableCompat.setTint(
                        ivMarker.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.orange_custom)
                );
                DrawableCompat.setTint(
                        ivPencil.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.black)
                );
                DrawableCompat.setTint(
                        ivEraser.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.black)
                );
                // Marker strokes are 40 px wide; their alpha of 150 is applied per stroke at
                // ACTION_DOWN.
                paint.setStrokeWidth(40);
            }
        });

        ivEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eraser leaves paint as it is, since DrawingCanvas erases with its own 80 px
                // eraserPaint.
                selectedTool = tool.ERASER;
                DrawableCompat.setTint(
                        ivMarker.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.black)
                );
                DrawableCompat.setTint(
                        ivPencil.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.black)
                );
                DrawableCompat.setTint(
                        ivEraser.getDrawable(),
                        ContextCompat.getColor(PorfolioDetailEditActivity.this, R.color.orange_custom)
                );
            }
        });

        ivColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the palette; touching the canvas also hides it.
                if (llColorsContainer.getVisibility() == View.GONE) {
                    llColorsContainer.setVisibility(View.VISIBLE);
                } else {
                    llColorsContainer.setVisibility(View.GONE);
                }
            }
        });

        llColorsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes touches that land on the palette outside a swatch, so they do not pass
                // to views beneath it.
                return true;
            }
        });

        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save with deleting false calls onBackPressed once it has written its file: only
                // the last one, so the sheet opens once.
                saveImage(pencilBitmap, "pencil", true);
                // If writing marker.png throws, saveImage catches it and the screen stays open; a
                // pencil save that throws does not stop this one.
                saveImage(markerBitmap, "marker", false);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New blank bitmaps replace both layers, so the saves below write fully
                // transparent PNGs, and deleting is true for both, so the editor stays open.
                // historyBack is left as it was, so undo can still put the last snapshot back.
                initializeBitmapsAndCanvas();
                drawingCanvas.invalidate();
                saveImage(pencilBitmap, "pencil", true);
                saveImage(markerBitmap, "marker", true);
            }
        });

        ivBlack.setOnClickListener(colorSelected);
        ivWhite.setOnClickListener(colorSelected);
        ivGreen.setOnClickListener(colorSelected);
        ivYellow.setOnClickListener(colorSelected);
        ivOrange.setOnClickListener(colorSelected);
        ivRed.setOnClickListener(colorSelected);
        ivPurple.setOnClickListener(colorSelected);
        ivBlue.setOnClickListener(colorSelected);


    }

    /**
     * View inside rlCanvas that turns touches into strokes on the activity's layer bitmaps and
     * paints both layers plus any marker stroke in progress.
     */
    private class DrawingCanvas extends View {

        /**
         * Marker stroke in progress, drawn live by onDraw and written into markerCanvas on
         * ACTION_UP; it is null between strokes.
         */
        private Path mPath;
        /**
         * strokePaint is rebuilt at each ACTION_DOWN from paint, so color and width stay fixed for
         * the whole stroke.
         */
        private Paint eraserPaint, strokePaint;
        /**
         * Last touch point, truncated to int: a down at (10.7, 20.2) stores (10, 20), and the next
         * move draws from there to the exact new point before x and y take that point, truncated.
         */
        int x = 0;
        int y = 0;

        public DrawingCanvas(Context context) {
            super(context);

            eraserPaint = new Paint();
            eraserPaint.setAlpha(0xFF);
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            // CLEAR sets every pixel under the line to fully transparent whatever the paint color,
            // so erased areas show whatever lies behind this view.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setColor(Color.TRANSPARENT);
            eraserPaint.setStrokeWidth(80);

            // Posting to ivScanImage delays layer creation until that view has been laid out:
            // initializeBitmapsAndCanvas sizes the layers from its width and height, and
            // Bitmap.createBitmap rejects zero dimensions.
            ivScanImage.post(new Runnable() {
                @Override
                public void run() {

                    initializeBitmapsAndCanvas();

                    // Saved layers are scaled to the screen width like the scan and drawn at the
                    // origin of the fresh blank layers.
                    if (pencilBitmapFromFile != null) {
                        pencilCanvas.drawBitmap(Tools.getProportionalBitmap(pencilBitmapFromFile, Resources.getScreenWidth(), "x"), 0, 0, null);
                    }
                    if (markerBitmapFromFile != null) {
                        markerCanvas.drawBitmap(Tools.getProportionalBitmap(markerBitmapFromFile, Resources.getScreenWidth(), "x"), 0, 0, null);
                    }
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);
            // Pencil first, marker second, so marker strokes lie over pencil strokes; pencil and
            // eraser segments are already in the bitmaps by the time this runs.
            canvas.drawBitmap(pencilBitmap, 0, 0, null);
            canvas.drawBitmap(markerBitmap, 0, 0, null);

            // Only the marker adds points to mPath, so this shows the marker stroke before it is
            // written to its layer. As one path it has an even translucency, where separate
            // overlapping segments at alpha 150 would darken at each joint.
            if (mPath != null) {
                canvas.drawPath(mPath, strokePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Any touch on the canvas closes the palette, even with no tool selected.
            if (llColorsContainer.getVisibility() == View.VISIBLE) {
                llColorsContainer.setVisibility(View.GONE);
            }

            if (!selectedTool.equals(tool.NONE)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        strokePaint = new Paint();
                        strokePaint.setColor(paint.getColor());
                        strokePaint.setStrokeWidth(paint.getStrokeWidth());
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeJoin(Paint.Join.ROUND);
                        strokePaint.setStrokeCap(Paint.Cap.ROUND);
                        strokePaint.setAntiAlias(true);
                        // The marker gets alpha 150 of 255 for a translucent stroke, and the
                        // pencil stays opaque; setAlpha after setColor replaces the alpha of the
                        // copied color.
                        if (selectedTool.equals(tool.MARKER)) {
                            strokePaint.setAlpha(150);
                        } else {
                            strokePaint.setAlpha(255);
                        }

                        x = (int) event.getX();
                        y = (int) event.getY();


                        mPath = new Path();
                        mPath.reset();
                        mPath.moveTo(event.getX(), event.getY());
                        // keep a copy of the layer being edited so it can be undone
                        if (selectedTool.equals(tool.PENCIL)) {
                            // The eraser takes no snapshot, and each new snapshot replaces the old
                            // one, so only the most recent pencil or marker stroke can be undone.
                            prevBitmap = pencilBitmap.copy(pencilBitmap.getConfig(), true);
                            prevTool = tool.PENCIL;
                            historyBack = new HistoryBackModel(prevTool, prevBitmap);
                            ivHistoryBack.setAlpha(1f);
                        } else if (selectedTool.equals(tool.MARKER)) {
                            prevBitmap = markerBitmap.copy(markerBitmap.getConfig(), true);
                            prevTool = tool.MARKER;
                            historyBack = new HistoryBackModel(prevTool, prevBitmap);
                            ivHistoryBack.setAlpha(1f);
                        }


                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (selectedTool.equals(tool.PENCIL)) {
                            // Pencil segments go straight into the layer, each from the previous
                            // point, so the stroke is already in the bitmap when invalidate runs.
                            pencilCanvas.drawLine(x, y, event.getX(), event.getY(), strokePaint);

                        } else if (selectedTool.equals(tool.MARKER)) {
                            mPath.lineTo(event.getX(), event.getY());

                        } else if (selectedTool.equals(tool.ERASER)) {
                            // The eraser clears the same segment from both layers.
                            markerCanvas.drawLine(x, y, event.getX(), event.getY(), eraserPaint);
                            pencilCanvas.drawLine(x, y, event.getX(), event.getY(), eraserPaint);
                        }
                        x = (int) event.getX();
                        y = (int) event.getY();


                        // A redraw after every move shows the new segment or the longer marker
                        // path at once.
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Writes the finished path into the marker layer with the stroke's paint.
                        // This runs for every tool, but only a marker path has line segments. The
                        // written pixels match the live path from the last redraw, so no
                        // invalidate is needed here.
                        markerCanvas.drawPath(mPath, strokePaint);
                        mPath = null;
                        break;
                    default:
                        break;
                }
            }

            return true;
        }
    }

    /**
     * Creates two blank, fully transparent ARGB_8888 layers the size of ivScanImage, each with a
     * new canvas. It runs once the scan is laid out and again on Delete, and each call discards
     * the previous layer contents.
     */
    private void initializeBitmapsAndCanvas() {
        pencilBitmap = Bitmap.createBitmap(ivScanImage.getWidth(), ivScanImage.getHeight(), Bitmap.Config.ARGB_8888);
        markerBitmap = Bitmap.createBitmap(ivScanImage.getWidth(), ivScanImage.getHeight(), Bitmap.Config.ARGB_8888);

        pencilCanvas = new Canvas(pencilBitmap);
        markerCanvas = new Canvas(markerBitmap);
    }

    /**
     * Writes bitmap as imageName plus ".png" in the portfolio folder, then passes the sheet and
     * that name to the controller; with deleting false it also leaves the editor through
     * onBackPressed once that succeeds. If the folder neither exists nor can be created, nothing
     * is written and nothing is reported.
     */
    public void saveImage(Bitmap bitmap, String imageName, boolean deleting) {

        File folder = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/");
        if (folder.exists() || folder.mkdirs()) {

            File file = new File(folder, imageName + ".png");
            try {
                FileOutputStream outputStream = new FileOutputStream(file);

                // PNG is lossless, so compress ignores the quality of 10; transparency is kept,
                // which leaves undrawn areas clear when the layer lies over the scan.
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, outputStream);
                outputStream.close();
                AppLogger.info("created image: " + imageName);
                controller.saveEditedSheet(sheet, imageName);
                // Reached only when the write and the controller call did not throw; any exception
                // is printed and the screen stays open.
                if (!deleting) {
                    onBackPressed();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private enum color {
        BLACK,
        WHITE,
        GREEN,
        YELLOW,
        ORANGE,
        RED,
        PURPLE,
        BLUE;
    }

    /**
     * NONE is the starting tool and makes DrawingCanvas ignore strokes; the other three choose how
     * a stroke is applied.
     */
    private enum tool {
        PENCIL,
        MARKER,
        ERASER,
        NONE;
    }

    /**
     * Pairs a layer snapshot with the tool whose layer it came from, so undo knows which layer to
     * replace; it is created only for PENCIL or MARKER.
     */
    public class HistoryBackModel {
        private tool selectedTool;
        private Bitmap bitmap;

        public HistoryBackModel(tool selectedTool, Bitmap bitmap) {
            this.selectedTool = selectedTool;
            this.bitmap = bitmap;
        }

        public tool getSelectedTool() {
            return selectedTool;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
