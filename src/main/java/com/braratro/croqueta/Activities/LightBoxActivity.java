/*
 * Lets the user lay out asset images on a canvas, adjust, lock, delete and undo them, and save the
 * result. The layers list and the canvas's child views are kept in step: addLayer appends to both,
 * and delete and undo remove from both. copyLayers takes snapshots that share bitmaps but hold
 * their own matrices, and undo rebuilds the canvas from the last one. Touches go through select,
 * startGesture and spread, which fix a starting matrix and finger geometry; each ACTION_MOVE
 * rebuilds the selected image's matrix from that start. Picked images return through
 * onActivityResult, and saving hands the canvas view and the layers' models to LightboxController.
 */
package com.braratro.croqueta.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.LightboxController;
import com.braratro.croqueta.Models.BoxImageModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;

import java.util.ArrayList;

/**
 * Composes a picture from asset images on a canvas. Started with the extra "name": "" for a new
 * composition, or the name of a saved one, whose layout and images are loaded again. Each image is
 * an ImageView filling the canvas and drawn through its own Matrix: one finger moves the selected
 * image, two fingers scale and rotate it. Every change first stores a copy of the whole canvas, so
 * the history button can go back one change at a time.
 */
public class LightBoxActivity extends BaseActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate, so any use before that call finds
     * null.
     */
    @BindView(R.id.rl_top_composition_container)
    RelativeLayout rlTopContainer;
    @BindView(R.id.iv_back_from_secret_lightbox_creator)
    ImageView ivBack;
    @BindView(R.id.iv_background_back_from_lightbox_creator)
    ImageView ivBackBackground;
    @BindView(R.id.tv_lightbox_title)
    TextView tvTitle;
    @BindView(R.id.tv_save_composition)
    TextView tvSave;
    @BindView(R.id.iv_arrow_lightbox_feedback)
    ImageView ivFeedback;
    @BindView(R.id.tv_lightbox_feedback)
    TextView tvFeedback;
    @BindView(R.id.ll_composition_balance_container)
    LinearLayout llBalanceContainer;
    @BindView(R.id.tv_composition_brightness)
    TextView tvBrightness;
    @BindView(R.id.sb_brightness)
    SeekBar sbBrightness;
    @BindView(R.id.tv_contrast)
    TextView tvContrast;
    @BindView(R.id.sb_contrast)
    SeekBar sbContrast;
    @BindView(R.id.canvas_lighbox)
    RelativeLayout rlContainer;
    @BindView(R.id.view_separator_container)
    View separator;
    @BindView(R.id.ll_lightbox_tools_container)
    LinearLayout llToolsContainer;
    @BindView(R.id.iv_open_image_picker)
    ImageView ivOpenPicker;
    @BindView(R.id.iv_rollback_composition)
    ImageView ivHistoryBack;
    @BindView(R.id.iv_balance_composition)
    ImageView ivBalance;
    @BindView(R.id.iv_trash_composition)
    ImageView ivTrash;
    @BindView(R.id.iv_lock_composition)
    ImageView ivLock;
    @BindView(R.id.iv_unlock_composition)
    ImageView ivUnlock;
    @BindView(R.id.ll_save_composition_container)
    LinearLayout llSaveContainer;
    @BindView(R.id.tv_save_composition_text)
    TextView tvSaveText;
    @BindView(R.id.et_composition_name)
    EditText etName;
    @BindView(R.id.tv_cancel_save_composition)
    TextView tvCancelSave;
    @BindView(R.id.tv_apply_save_composition)
    TextView tvApplySave;

    /**
     * Request code that onActivityResult checks to recognise the picker's answer.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * An image on the canvas. The model's matrix is the one the view draws with; brightness and
     * contrast are the seek bar values (100 leaves the image as it is); a locked image does not
     * move.
     */
    private class Layer {
        BoxImageModel model;
        /**
         * Created by addLayer. Snapshot copies have no view until undo passes them to addLayer.
         */
        ImageView view;
        int brightness, contrast;
        boolean locked;

        Layer(BoxImageModel model, int brightness, int contrast, boolean locked) {
            this.model = model;
            this.brightness = brightness;
            this.contrast = contrast;
            this.locked = locked;
        }
    }

    private LightboxController controller;
    /**
     * Comes from the "name" extra and prefills the save dialog. A name typed there is passed to
     * saveComposition but not stored back here.
     */
    private String compositionName;
    /** Bottom to top, in the order of the canvas's children. */
    private ArrayList<Layer> layers = new ArrayList<>();
    /** Copies of the canvas before each change; the last one is restored first. */
    private ArrayList<ArrayList<Layer>> history = new ArrayList<>();
    /**
     * Null when the last touch hit no image; trash, lock, unlock and the seek bars then change
     * nothing.
     */
    private Layer selected;

    // gesture: the canvas copy taken at ACTION_DOWN, kept in history once the image really moves
    private ArrayList<Layer> pending;
    /**
     * Each move rebuilds the matrix from this copy, so transformations do not add up from frame to
     * frame.
     */
    private final Matrix startMatrix = new Matrix();
    /** Midpoint x, y, distance and angle of the fingers when the gesture (re)started. */
    private float[] start;
    /**
     * 1 or 2: startGesture counts at most two fingers, and any further ones are ignored.
     */
    private int fingers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_box);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.purple_lightbox), this);
        ButterKnife.bind(this);
        tvTitle.setTypeface(Configuration.typeDog);

        controller = new LightboxController(this, this);
        controller.cleanTempFolder();
        // saveComposition writes the preview from the canvas's drawing cache.
        rlContainer.setDrawingCacheEnabled(true);

        compositionName = getIntent().getStringExtra("name");
        // Empty for a new composition: nothing is stored under "".
        for (BoxImageModel stored : controller.getComposition(compositionName)) {
            // A saved composition's pictures are read from the folder named after it. Only the
            // name and matrix are read back, so each image starts at brightness and contrast 100,
            // unlocked.
            Bitmap bitmap = Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/" + compositionName + "/" + stored.getName());
            Matrix matrix = new Matrix();
            matrix.setValues(stored.getMatrixArr());
            addLayer(new Layer(new BoxImageModel(stored.getName(), bitmap, matrix), 100, 100, false));
        }
        // With nothing loaded, this shows the empty-canvas hint.
        updateTools();
        initViewListeners();
    }

    private void initViewListeners() {
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        ivBack.setOnClickListener(back);
        ivBackBackground.setOnClickListener(back);

        ivOpenPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LightBoxActivity.this, LightBoxPickerActivity.class), PICK_IMAGE);
            }
        });

        ivHistoryBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click uses up one snapshot; there is no way forward again.
                if (history.isEmpty()) return;
                // The snapshot's Layer objects are reused as they are and get new views from
                // addLayer. The selection is cleared because the old selected layer is no longer
                // on the canvas.
                for (Layer layer : layers) rlContainer.removeView(layer.view);
                layers.clear();
                selected = null;
                for (Layer layer : history.remove(history.size() - 1)) addLayer(layer);
                updateTools();
            }
        });

        ivBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBalanceContainer.setVisibility(llBalanceContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        ivTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected == null) return;
                // Snapshot taken before removal, so undo brings the image back from the snapshot's
                // bitmap.
                history.add(copyLayers());
                rlContainer.removeView(selected.view);
                layers.remove(selected);
                controller.removeTempImage(selected.model);
                selected = null;
                updateTools();
            }
        });

        ivLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking takes no snapshot, so undo does not reverse it on its own.
                if (selected != null) selected.locked = true;
                updateTools();
            }
        });

        ivUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected != null) selected.locked = false;
                updateTools();
            }
        });

        SeekBar.OnSeekBarChangeListener balance = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selected == null) return;
                // Both bars are read each time, so moving one bar also writes the other's current
                // position into the layer.
                selected.brightness = sbBrightness.getProgress();
                selected.contrast = sbContrast.getProgress();
                selected.view.setColorFilter(new ColorMatrixColorFilter(colorMatrix(selected)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // One snapshot per drag, taken when the finger lands, not one per progress step.
                // setProgress in select does not come through here, so selecting takes no
                // snapshot.
                if (selected != null) history.add(copyLayers());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbBrightness.setOnSeekBarChangeListener(balance);
        sbContrast.setOnSeekBarChangeListener(balance);

        rlContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The snapshot taken here is kept only at the first real move, so a tap
                        // that only selects adds nothing to history.
                        select(layerAt(e.getX(), e.getY()));
                        pending = copyLayers();
                        startGesture(e, -1);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Restarting when a finger lands or lifts resets the baseline to the new
                        // finger set; without it the image would jump by the change in midpoint
                        // and spread.
                        startGesture(e, -1);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        startGesture(e, e.getActionIndex());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (selected == null || selected.locked) break;
                        // Only the first move of a gesture commits the snapshot; later moves find
                        // pending null.
                        if (pending != null) history.add(pending);
                        pending = null;
                        // With one finger, spread(e, 0, 0) gives that finger's position and
                        // distance 0, so only translation applies.
                        float[] now = spread(e, 0, fingers == 2 ? 1 : 0);
                        Matrix matrix = selected.model.getMatrix();
                        matrix.set(startMatrix);
                        // The start[2] > 0 check avoids dividing by zero when two fingers began at
                        // one point. Example: fingers 100 px apart at the start and 150 px now
                        // scale by 1.5 about the starting midpoint; an angle going from 10° to 40°
                        // rotates by 30°.
                        if (fingers == 2 && start[2] > 0) {
                            matrix.postScale(now[2] / start[2], now[2] / start[2], start[0], start[1]);
                            matrix.postRotate(now[3] - start[3], start[0], start[1]);
                        }
                        // After scaling and rotating about the starting midpoint, the image
                        // follows the midpoint's shift.
                        matrix.postTranslate(now[0] - start[0], now[1] - start[1]);
                        selected.view.setImageMatrix(matrix);
                        break;
                }
                return true;
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty for a new composition. The cursor is put after the name so typing adds to
                // it.
                etName.setText(compositionName);
                etName.setSelection(etName.getText().length());
                llSaveContainer.setVisibility(View.VISIBLE);
            }
        });

        tvCancelSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSaveContainer.setVisibility(View.GONE);
                Resources.hideKeyboard(LightBoxActivity.this);
            }
        });

        tvApplySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                // A blank name leaves the dialog open and saves nothing.
                if (name.isEmpty()) return;
                llSaveContainer.setVisibility(View.GONE);
                Resources.hideKeyboard(LightBoxActivity.this);
                ArrayList<BoxImageModel> models = new ArrayList<>();
                // Models go in layer order, bottom to top, each with its current matrix.
                for (Layer layer : layers) models.add(layer.model);
                // Asks itself before replacing a composition of the same name.
                controller.saveComposition(rlContainer, name, models);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK) return;

        String name = data.getStringExtra("name");
        String folder = "composition/escenarios/";
        // Any category other than objects or characters loads from the first folder.
        if (Configuration.FILTERS.OBJECTS.toString().equals(data.getStringExtra("category"))) folder = "composition/objetos/";
        if (Configuration.FILTERS.CHARACTERS.toString().equals(data.getStringExtra("category"))) folder = "composition/personajes/";
        Bitmap bitmap = Tools.getBitmapFromAsset(this, folder + name);

        // Centred, and made smaller when it does not fit the canvas.
        Matrix matrix = new Matrix();
        // Example: a 1080x1200 canvas and a 2160x1200 bitmap give min(1, min(0.5, 1.0)) = 0.5,
        // then a shift of ((1080 - 1080) / 2, (1200 - 600) / 2) = (0, 300). A bitmap that already
        // fits keeps scale 1.
        float scale = Math.min(1f, Math.min(rlContainer.getWidth() / (float) bitmap.getWidth(), rlContainer.getHeight() / (float) bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postTranslate((rlContainer.getWidth() - bitmap.getWidth() * scale) / 2, (rlContainer.getHeight() - bitmap.getHeight() * scale) / 2);

        BoxImageModel model = new BoxImageModel(name, bitmap, matrix);
        controller.saveTempImage(model);
        // The snapshot is taken before the image is added, so undo removes it again. The new image
        // lands on top and is selected.
        history.add(copyLayers());
        select(addLayer(new Layer(model, 100, 100, false)));
    }

    private Layer addLayer(Layer layer) {
        // MATRIX scale type on a full-canvas view means the model's matrix maps bitmap pixels
        // straight to canvas coordinates, which layerAt relies on when it inverts it.
        layer.view = new ImageView(this);
        layer.view.setScaleType(ImageView.ScaleType.MATRIX);
        layer.view.setImageBitmap(layer.model.getBitmap());
        layer.view.setImageMatrix(layer.model.getMatrix());
        layer.view.setColorFilter(new ColorMatrixColorFilter(colorMatrix(layer)));
        rlContainer.addView(layer.view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layers.add(layer);
        return layer;
    }

    private ArrayList<Layer> copyLayers() {
        ArrayList<Layer> copy = new ArrayList<>();
        for (Layer layer : layers) {
            // Gestures change the model's matrix in place, so each snapshot needs its own Matrix.
            // The bitmap is shared, and the copy has no view.
            BoxImageModel model = new BoxImageModel(layer.model.getName(), layer.model.getBitmap(), new Matrix(layer.model.getMatrix()));
            copy.add(new Layer(model, layer.brightness, layer.contrast, layer.locked));
        }
        return copy;
    }

    /** The top image under the point, or null. */
    private Layer layerAt(float x, float y) {
        // Walks from the top layer down. The touch point is mapped back into the bitmap's pixels,
        // and the hit test is the bitmap's whole rectangle, transparent parts included. Example:
        // scale 0.5 at (0, 300) maps a touch at (100, 400) to (200, 200).
        Matrix inverse = new Matrix();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Bitmap bitmap = layers.get(i).model.getBitmap();
            float[] point = {x, y};
            layers.get(i).model.getMatrix().invert(inverse);
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight()) return layers.get(i);
        }
        return null;
    }

    private void select(Layer layer) {
        selected = layer;
        if (layer != null) {
            // Setting the first bar stores both bars in the layer, so both values are read first.
            int brightness = layer.brightness, contrast = layer.contrast;
            sbBrightness.setProgress(brightness);
            sbContrast.setProgress(contrast);
        }
        updateTools();
    }

    /** The hint shows on an empty canvas; the lock button that shows is the one that applies. */
    private void updateTools() {
        ivFeedback.setVisibility(layers.isEmpty() ? View.VISIBLE : View.GONE);
        tvFeedback.setVisibility(layers.isEmpty() ? View.VISIBLE : View.GONE);
        boolean locked = selected != null && selected.locked;
        ivLock.setVisibility(locked ? View.GONE : View.VISIBLE);
        ivUnlock.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    /** Restarts the gesture from where the fingers are, leaving out the one being lifted. */
    private void startGesture(MotionEvent e, int leaving) {
        // Takes the first two pointers other than the one lifting. Example: with three fingers
        // down, lifting index 0 keeps indices 1 and 2. With one finger left, both indices are the
        // same, giving distance 0.
        int[] index = new int[2];
        fingers = 0;
        for (int i = 0; i < e.getPointerCount() && fingers < 2; i++) if (i != leaving) index[fingers++] = i;
        start = spread(e, index[0], fingers == 2 ? index[1] : index[0]);
        // The baseline is the current matrix, so the next move continues from where the image
        // already is.
        if (selected != null) startMatrix.set(selected.model.getMatrix());
    }

    private float[] spread(MotionEvent e, int i, int j) {
        float dx = e.getX(j) - e.getX(i), dy = e.getY(j) - e.getY(i);
        // Returns the midpoint x, y, the distance, and the angle in degrees from finger i to
        // finger j, in the range given by atan2 (-180 to 180).
        return new float[]{(e.getX(i) + e.getX(j)) / 2, (e.getY(i) + e.getY(j)) / 2, (float) Math.hypot(dx, dy), (float) Math.toDegrees(Math.atan2(dy, dx))};
    }

    /** Contrast scales around mid grey; brightness adds up to 255 either way. */
    private ColorMatrix colorMatrix(Layer layer) {
        // Each RGB channel becomes c * value + t, and alpha is kept. At 100/100 this is the
        // identity (c = 1, t = 0). Contrast 150 with brightness 120 gives c = 1.5 and t = 128 *
        // -0.5 + 20 * 2.55 = -13.
        float c = layer.contrast / 100f;
        float t = 128 * (1 - c) + (layer.brightness - 100) * 2.55f;
        return new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
    }
}
