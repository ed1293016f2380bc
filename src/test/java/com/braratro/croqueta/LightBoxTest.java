/*
 * Robolectric tests that drive the light box screens as a user would. They go from the launcher
 * through the main menu to LightBoxInitialActivity, then to LightBoxActivity and
 * LightBoxPickerActivity, using clicks, made-up touch events and dialogs. Each step that opens a
 * screen is followed with AppHost.follow, while picker results are handed back by hand. The
 * assertions check the canvas images' matrices and colour filters, the files under the light box
 * folder, and what PreferencesController stores. On-screen state and saved state are therefore
 * checked together after each action.
 */
package com.braratro.croqueta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braratro.croqueta.Activities.LightBoxActivity;
import com.braratro.croqueta.Activities.LightBoxInitialActivity;
import com.braratro.croqueta.Activities.LightBoxPickerActivity;
import com.braratro.croqueta.Controllers.PreferencesController;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LightBoxTest {

    private File box;

    @Before
    public void setUp() {
        // Compositions live in subfolders here, with a temp folder for the current canvas's
        // images. The whole folder is wiped before each test, because storage paths are shared
        // between tests (see AppHost.launch).
        box = new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/");
        Tools.deleteRecursive(box);
        // a teacher who logged in before
        PreferencesController.setUser("teacher");
        PreferencesController.setPass(Tools.toMd5("croqueta"));
        PreferencesController.setIsLogged(true);
    }

    @Test
    public void composeFromTheMenuTileAndSave() {
        LightBoxActivity lb = newComposition(menu());
        ViewGroup canvas = lb.findViewById(R.id.canvas_lighbox);
        add(lb, R.id.tv_filter_composition_object, 0);          // libro.png
        add(lb, R.id.tv_filter_composition_character, 1);       // perro.png
        // Each added image becomes one child view of the canvas, in the order it was added, so
        // index 1 is perro.
        assertEquals(2, canvas.getChildCount());
        // Adding an image copies its picture into temp; the trash step later checks that this copy
        // is removed.
        assertTrue(new File(box, "temp/perro.png").isFile());
        ImageView perro = (ImageView) canvas.getChildAt(1);
        // The point (32,32) in the image's own pixels, mapped through its matrix, gives a canvas
        // point inside the image wherever the image has been moved.
        float[] at = mapped(perro, 32, 32);

        // one finger moves it, two fingers scale and rotate it
        touch(canvas, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 5);
        touch(canvas, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 5);
        // A one-finger drag of (10,5) must translate the image by exactly that amount, so the same
        // image point ends up 10 right and 5 down.
        assertArrayEquals(new float[]{at[0] + 10, at[1] + 5}, mapped(perro, 32, 32), 0.01f);
        at = mapped(perro, 32, 32);
        touch(canvas, MotionEvent.ACTION_DOWN, at[0] - 10, at[1]);
        // The second finger goes down 20 px to the right of the first, so both fingers lie on one
        // horizontal line centred on the image point.
        touch(canvas, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), at[0] - 10, at[1], at[0] + 10, at[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, at[0], at[1] - 20, at[0], at[1] + 20);   // twice as far, turned 90°
        float[] v = new float[9];
        perro.getImageMatrix().getValues(v);
        // Scale 2 plus a 90° turn gives cos 0 and sin ±1, so MSCALE_X = 2·0 = 0 and MSKEW_X = ∓2.
        // The sign depends on the turn's direction, hence the abs.
        assertEquals(0, v[Matrix.MSCALE_X], 0.01f);
        assertEquals(2, Math.abs(v[Matrix.MSKEW_X]), 0.01f);

        // brightness and contrast act on the selected image only
        lb.findViewById(R.id.iv_balance_composition).performClick();
        assertEquals(View.VISIBLE, lb.findViewById(R.id.ll_composition_balance_container).getVisibility());
        ((SeekBar) lb.findViewById(R.id.sb_brightness)).setProgress(150);
        ((SeekBar) lb.findViewById(R.id.sb_contrast)).setProgress(50);
        // Only red's scale and offset and alpha's scale and offset are compared. The other image,
        // at index 0, must keep the neutral values 1, 0, 1, 0.
        assertArrayEquals(new float[]{0.5f, 191.5f, 1, 0}, colour(perro), 0.01f);
        assertArrayEquals(new float[]{1, 0, 1, 0}, colour((ImageView) canvas.getChildAt(0)), 0.01f);

        // locked, it no longer moves
        lb.findViewById(R.id.iv_lock_composition).performClick();
        // The lock button is replaced by a visible unlock button, which is how the locked state
        // shows.
        assertEquals(View.VISIBLE, lb.findViewById(R.id.iv_unlock_composition).getVisibility());
        Matrix locked = new Matrix(perro.getImageMatrix());
        at = mapped(perro, 32, 32);
        touch(canvas, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, at[0] + 30, at[1]);
        // Matrix equality compares all nine values, so any movement at all fails this check.
        assertEquals(locked, perro.getImageMatrix());

        // remove it, then undo
        lb.findViewById(R.id.iv_trash_composition).performClick();
        assertEquals(1, canvas.getChildCount());
        // Trash deletes the temp copy, yet undo still brings the second view back, as the count of
        // 2 shows.
        assertFalse(new File(box, "temp/perro.png").exists());
        lb.findViewById(R.id.iv_rollback_composition).performClick();
        assertEquals(2, canvas.getChildCount());

        LightBoxInitialActivity list = save(lb, "Casa");
        assertTrue(new File(box, "Casa/preview.png").isFile());
        // The saved folder holds a preview plus one file per image, named as in the picker.
        assertTrue(new File(box, "Casa/libro.png").isFile() && new File(box, "Casa/perro.png").isFile());
        // One stored entry per canvas image is kept under the composition's name.
        assertEquals(2, PreferencesController.getComposition("Casa").size());
        assertNotNull(row(list, "Casa"));
    }

    @Test
    public void savedCompositionReopensWithItsMatricesAndOverwriteAsksFirst() {
        LightBoxActivity lb = newComposition(menu());
        add(lb, R.id.tv_filter_composition_scenarios, 1);       // playa.png
        add(lb, R.id.tv_filter_composition_object, 1);          // pelota.png
        ViewGroup canvas = lb.findViewById(R.id.canvas_lighbox);
        // Moving the second image by (7,-3) makes its matrix differ from the one it got when it
        // was added, so reopening proves the matrix was stored.
        drag(canvas, mapped((ImageView) canvas.getChildAt(1), 10, 10), 7, -3);
        // The array holds 18 values: image 0's matrix in slots 0-8 and image 1's in slots 9-17.
        float[] saved = values(canvas);
        LightBoxInitialActivity list = save(lb, "Playa");

        row(list, "Playa").findViewById(R.id.iv_preview_composition).performClick();
        // Tapping the preview reopens the composition. Its rebuilt matrices must equal the saved
        // ones exactly, with a tolerance of 0.
        LightBoxActivity again = (LightBoxActivity) AppHost.follow(list);
        canvas = again.findViewById(R.id.canvas_lighbox);
        assertArrayEquals(saved, values(canvas), 0);
        // The picture is reloaded from the saved file, since the bitmap is not part of the stored
        // JSON.
        assertNotNull(((ImageView) canvas.getChildAt(1)).getDrawable());

        // the same name again: asked first; "no" keeps the stored layout, "yes" replaces it
        drag(canvas, mapped((ImageView) canvas.getChildAt(1), 10, 10), 20, 20);
        again.findViewById(R.id.tv_save_composition).performClick();
        // The save panel is prefilled with the name the composition was opened under.
        assertEquals("Playa", ((EditText) again.findViewById(R.id.et_composition_name)).getText().toString());
        again.findViewById(R.id.tv_apply_save_composition).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.override_composition), shadowOf(ask).getMessage().toString());
        // After a "no", nothing is started, and image 1's stored matrix (slots 9-17 of saved)
        // stays as it was, even though the canvas was dragged since.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertArrayEquals(Arrays.copyOfRange(saved, 9, 18), PreferencesController.getComposition("Playa").get(1).getMatrixArr(), 0);
        again.findViewById(R.id.tv_apply_save_composition).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The later drag of (20,20) shows up as +20 on MTRANS_X compared with the first save.
        assertEquals(20, PreferencesController.getComposition("Playa").get(1).getMatrixArr()[Matrix.MTRANS_X] - saved[9 + Matrix.MTRANS_X], 0.01f);
        // Only the "yes" path moves on to the list screen.
        assertTrue(AppHost.follow(again) instanceof LightBoxInitialActivity);
    }

    @Test
    public void listShowsPreviewNameDateAndRenamesDuplicatesSharesDeletes() throws Exception {
        LightBoxInitialActivity list = saveOne(menu(), "Casa");
        ImageView preview = row(list, "Casa").findViewById(R.id.iv_preview_composition);
        // The preview loads asynchronously, so the test polls for a drawable instead of checking
        // once.
        waitFor(() -> preview.getDrawable() != null);
        // The date uses today's dd/MM/yy, so the expected text is built the same way rather than
        // written as a constant.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date()),
                ((TextView) row(list, "Casa").findViewById(R.id.tv_composition_date)).getText().toString());

        float[] layout = PreferencesController.getComposition("Casa").get(0).getMatrixArr();
        more(list, "Casa", R.id.ll_rename_composition);
        EditText name = list.findViewById(R.id.et_composition_rename);
        assertEquals("Casa", name.getText().toString());
        name.setText("Hogar");
        list.findViewById(R.id.tv_apply_edit_composition).performClick();
        idle();
        assertNotNull(row(list, "Hogar"));
        assertNull(PreferencesController.getComposition("Casa"));
        // Renaming keeps the stored layout, drops the old key and moves the folder.
        assertArrayEquals(layout, PreferencesController.getComposition("Hogar").get(0).getMatrixArr(), 0);
        assertFalse(new File(box, "Casa").exists());
        assertTrue(new File(box, "Hogar/preview.png").isFile() && new File(box, "Hogar/libro.png").isFile());

        more(list, "Hogar", R.id.ll_duplicate_composition);
        // Duplicating runs behind a wait dialog, so the test waits until that dialog is no longer
        // showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(row(list, "Hogar - copia"));
        assertArrayEquals(layout, PreferencesController.getComposition("Hogar - copia").get(0).getMatrixArr(), 0);
        // The copy's folder holds two files: the preview and the single image.
        assertEquals(2, new File(box, "Hogar - copia").list().length);

        more(list, "Hogar", R.id.ll_share_composition);
        // Sharing starts a chooser that wraps an ACTION_SEND. Its stream is a content URI from the
        // app's provider that points at the composition's preview.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.braratro.croqueta.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Hogar/preview.png"));

        more(list, "Hogar - copia", R.id.ll_delete_composition);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertNull(row(list, "Hogar - copia"));
        assertNull(PreferencesController.getComposition("Hogar - copia"));
        assertFalse(new File(box, "Hogar - copia").exists());
        // Deleting the copy must leave the original's folder in place.
        assertTrue(new File(box, "Hogar").isDirectory());
    }

    @Test
    public void afterADeleteTheRowsBelowActOnTheirOwnComposition() throws Exception {
        LightBoxActivity lb = newComposition(menu());
        add(lb, R.id.tv_filter_composition_object, 0);
        save(lb, "A");
        save(lb, "B");
        LightBoxInitialActivity list = save(lb, "C");
        ViewGroup rv = list.findViewById(R.id.rv_compositions);
        String[] names = new String[3];
        // Names are read in row order, so the test does not assume the list order is A, B, C.
        for (int i = 0; i < 3; i++) names[i] = ((TextView) rv.getChildAt(i).findViewById(R.id.tv_composition_name)).getText().toString();

        // After the first delete the rows below shift up. The second delete, done by name, must
        // remove names[1] and not whatever composition used to sit at that row.
        more(list, names[0], R.id.ll_delete_composition);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        more(list, names[1], R.id.ll_delete_composition);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(box, names[1]).exists());
        assertTrue(new File(box, names[2]).isDirectory());
        assertNotNull(row(list, names[2]));
    }

    // ---- playing the user ----

    private LightBoxInitialActivity menu() {
        // launch(true) grants the permissions, and follow moves on from the splash screen to the
        // screen it opens.
        Activity main = AppHost.follow(AppHost.launch(true));
        main.findViewById(R.id.iv_box_item).performClick();
        return (LightBoxInitialActivity) AppHost.follow(main);
    }

    private LightBoxActivity newComposition(LightBoxInitialActivity list) {
        list.findViewById(R.id.iv_new_composition).performClick();
        return (LightBoxActivity) AppHost.follow(list);
    }

    /** Opens the picker, turns a filter on and taps a cell; the picker's result goes back. */
    private void add(LightBoxActivity lb, int filter, int cell) {
        lb.findViewById(R.id.iv_open_image_picker).performClick();
        Intent asked = shadowOf(lb).getNextStartedActivity();
        // The picker is built by hand from the intent lb asked for, because Robolectric does not
        // start it by itself.
        Activity picker = Robolectric.buildActivity(LightBoxPickerActivity.class, asked).setup().get();
        picker.findViewById(filter).performClick();
        // This lets the filter's posted work run, so the grid is filled before a cell is tapped.
        idle();
        ((GridView) picker.findViewById(R.id.gv_composition_images)).getChildAt(cell).performClick();
        assertTrue(picker.isFinishing());
        // The picker's code and result intent are handed to lb as if the system were returning
        // them after finish.
        shadowOf(lb).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private LightBoxInitialActivity saveOne(LightBoxInitialActivity list, String name) {
        LightBoxActivity lb = newComposition(list);
        add(lb, R.id.tv_filter_composition_object, 0);
        return save(lb, name);
    }

    /** Taps the row's "more" and then an entry of the floating panel. */
    private static void more(Activity list, String name, int entry) {
        row(list, name).findViewById(R.id.iv_composition_more).performClick();
        idle();
        ViewGroup root = (ViewGroup) list.findViewById(R.id.rv_compositions).getParent();
        View panel = null;   // the activity's own panel, not the rows' hidden ones of the same id
        // Only direct children of the root are checked, so the rows' same-id panels nested deeper
        // are skipped.
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i).getId() == R.id.ll_composition_more_container) panel = root.getChildAt(i);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(entry).performClick();
    }

    private static void drag(View canvas, float[] at, float dx, float dy) {
        touch(canvas, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, at[0] + dx, at[1] + dy);
        touch(canvas, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
    }

    /** The matrices of the canvas's images, one after the other. */
    private static float[] values(ViewGroup canvas) {
        // The array is sized from the child count; an empty canvas gives an empty array.
        float[] all = new float[9 * canvas.getChildCount()], one = new float[9];
        for (int i = 0; i < canvas.getChildCount(); i++) {
            ((ImageView) canvas.getChildAt(i)).getImageMatrix().getValues(one);
            System.arraycopy(one, 0, all, 9 * i, 9);
        }
        return all;
    }

    private LightBoxInitialActivity save(LightBoxActivity lb, String name) {
        lb.findViewById(R.id.tv_save_composition).performClick();
        ((EditText) lb.findViewById(R.id.et_composition_name)).setText(name);
        lb.findViewById(R.id.tv_apply_save_composition).performClick();
        // A successful save ends by opening the list, which follow builds and returns.
        return (LightBoxInitialActivity) AppHost.follow(lb);
    }

    private static View row(Activity list, String name) {
        ViewGroup rv = list.findViewById(R.id.rv_compositions);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_composition_name)).getText().toString())) return row;
        }
        // null means no row shows that name, which the tests use to confirm a deletion.
        return null;
    }

    private static float[] mapped(ImageView v, float x, float y) {
        float[] p = {x, y};
        v.getImageMatrix().mapPoints(p);
        return p;
    }

    /** Red's scale and offset, alpha's scale and offset, of the image's colour filter. */
    private static float[] colour(ImageView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        float[] a = m.getArray();
        // ColorMatrix rows are five values wide: index 0 is red's scale, 4 red's offset, 18
        // alpha's scale and 19 alpha's offset.
        return new float[]{a[0], a[4], a[18], a[19]};
    }

    private static int pointer(int action, int index) {
        // This puts the finger's index into the action's index bits. For index 1 that is the
        // second finger going down.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private static void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per finger, and each pointer id equals its index, from 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, with no meta state, precision 1 and no flags. Dispatching on the
        // canvas sends the event through its normal touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void idle() {
        // This runs the main-looper tasks due within the next 100 ms, such as posted clicks and
        // dialog dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // There is a ten-second limit. If the condition is still false by then, the final assert
        // fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
