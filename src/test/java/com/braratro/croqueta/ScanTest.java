/*
 * Drives the sheet-scanning flow end to end under Robolectric and checks its edge cases. The flow
 * runs from login through the camera screen, the corner editor, the save screen and the student
 * picker to the local database, the server's sheet list and the portfolio screen. Camera frames
 * come from a PNG whose path is put in the stubs.camera.picture system property. The picture is
 * drawn with OpenCV so the sheet corners and QR position are known exactly, and the cropped result
 * is read back with ZXing. Smaller tests cover a scan before any frame, a blank page, degenerate
 * corners, saving without a student and QR parsing.
 */
package com.braratro.croqueta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braratro.croqueta.Activities.ImageEditorActivity;
import com.braratro.croqueta.Activities.MainActivity;
import com.braratro.croqueta.Activities.PorfolioActivity2;
import com.braratro.croqueta.Activities.PorfolioStudentsToSaveActivity;
import com.braratro.croqueta.Activities.SavePorfolioActivity;
import com.braratro.croqueta.Activities.ScanActivity;
import com.braratro.croqueta.Controllers.PorfolioController;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Models.PointModel;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The class shares the Application singleton and the camera system property with the app, so each
 * test clears both around itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** The sheet's corners in the 320x240 picture (the screen is 320 px wide): tl, tr, br, bl. */
    private static final Point[] SHEET = {new Point(40, 30), new Point(280, 22), new Point(288, 222), new Point(34, 215)};
    private static final String QR = "JSCAN7-52zzz2";
    private static final String ALBUM = "JSCAN7, 5 años, 2º trimestre, Valenciano";

    @Before
    public void reset() {
        // Nulls every field the tests read or assert on, such as the QR that the blank-page test
        // expects to stay null, so one test's login or scan state does not carry into the next.
        Application app = Application.getInstance();
        app.classes = null;
        app.selectedClass = null;
        app.selectedStudent = null;
        app.selectedStudentsToSave = null;
        app.QR = null;
        app.setSessionId(null);
    }

    @After
    public void noCamera() {
        // Without this, a later test that expects no camera frame would still get the previous
        // test's picture.
        System.clearProperty("stubs.camera.picture");
    }

    @Test
    public void scanASheetFromTheMenuSavesAndUploadsIt() throws Exception {
        // Launches the app and follows it to the login screen.
        Activity login = AppHost.follow(AppHost.launch(true));
        ((EditText) login.findViewById(R.id.et_user)).setText("teacher");
        ((EditText) login.findViewById(R.id.et_pass)).setText("croqueta");
        // The login result arrives asynchronously, so the test polls until an activity start is
        // queued before following it.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Runs before MainActivity opens, so the database is emptied and MainActivity then
        // repopulates it with the classes.
        DDBBManager.getInstance().clearDatabase();
        MainActivity main = (MainActivity) AppHost.follow(login);   // syncs the classes
        // More than one class is required before scanning, since the album and student choices
        // depend on the selected class.
        waitFor(() -> Application.getInstance().classes != null && Application.getInstance().classes.size() > 1);

        // Set before the scan screen opens, so its first frame already shows the sheet with the
        // QR.
        System.setProperty("stubs.camera.picture", picture(QR));
        main.findViewById(R.id.iv_camera_item).performClick();
        ScanActivity scan = (ScanActivity) AppHost.follow(main);
        idleFor(1000);                                     // ten frames: the QR is read
        assertEquals(QR, Application.getInstance().QR);
        // Takes the photo; the corner detection result is sent as the "points" extra of the editor
        // intent.
        scan.findViewById(R.id.iv_scan_photo).performClick();
        idleFor(100);
        // peek leaves the intent queued, so AppHost.follow can still open the editor from it.
        ArrayList<PointModel> found = shadowOf(scan).peekNextStartedActivity().getParcelableArrayListExtra("points");
        assertEquals(4, found.size());

        ImageEditorActivity editor = (ImageEditorActivity) AppHost.follow(scan);
        View picture = ((ViewGroup) editor.findViewById(R.id.rl_canvas_editor)).getChildAt(0);
        for (PointModel p : found) {                      // each found corner lies on the sheet's: drag it there
            Point c = nearest(p);
            // Each detected corner must be within 4 px of a real sheet corner before it is snapped
            // there by a down, move and up gesture.
            assertTrue(Math.hypot(c.x - p.getX(), c.y - p.getY()) < 4);
            touch(picture, MotionEvent.ACTION_DOWN, p.getX(), p.getY());
            touch(picture, MotionEvent.ACTION_MOVE, c.x, c.y);
            touch(picture, MotionEvent.ACTION_UP, c.x, c.y);
        }
        editor.findViewById(R.id.iv_confirm_image_selection).performClick();
        idleFor(100);

        SavePorfolioActivity save = (SavePorfolioActivity) AppHost.follow(editor);
        // The preview bitmap is the cropped and straightened sheet that the save screen will
        // store.
        Bitmap cropped = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.iv_porfolio_preview_to_save)).getDrawable()).getBitmap();
        assertEquals(240, cropped.getWidth());             // top edge 280-40, right edge 222-22
        assertEquals(200, cropped.getHeight());
        // The QR must still decode after the crop, which shows the warp kept the 3 px modules
        // intact.
        assertEquals(QR, readQr(cropped));
        // The album name is derived from the QR text by the controller's parser; see
        // parseQrReadsAgeTrimesterAndLanguage.
        assertEquals(ALBUM, ((TextView) save.findViewById(R.id.tv_album_name)).getText().toString());

        // The picker is started for a result, so the test builds it from the queued intent and
        // then hands its result back to the save screen with receiveResult.
        save.findViewById(R.id.btn_open_student_picker).performClick();
        Intent pick = shadowOf(save).getNextStartedActivity();
        PorfolioStudentsToSaveActivity picker = Robolectric.buildActivity(PorfolioStudentsToSaveActivity.class, pick).setup().get();
        RecyclerView students = picker.findViewById(R.id.rv_porfolio_class_students);
        students.getChildAt(0).performClick();
        // The test expects the first row clicked to be the selected class's first student.
        String student = Application.getInstance().selectedClass.getStudents().get(0).getGuid();
        picker.findViewById(R.id.tv_confirm_selected_students).performClick();
        shadowOf(save).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Saving uploads only when the connection manager reports connectivity, so the test waits
        // for it first.
        waitFor(() -> ConnectionManager.getSingleton(save).isConnectionAvailable());
        save.findViewById(R.id.tv_save_porfolio).performClick();
        // The toast is checked right after the click, so it must be shown synchronously on save,
        // before the upload completes.
        assertEquals(save.getString(R.string.porfolio_saved), ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(save).peekNextStartedActivity() != null);  // the upload's answer opens the portfolio

        ArrayList<SheetModel> local = DDBBManager.getInstance().getClassSheets(Application.getInstance().selectedClass.getGuid());
        assertEquals(1, local.size());                    // the database was cleared after login
        // Reads the raw stored document to check the field names the save wrote, not just the
        // model's getters.
        Map<String, Object> doc = DDBBManager.getInstance().getDatabase().getDocument(local.get(0).getGuid()).toMap();
        assertEquals(ALBUM, doc.get("album_name"));
        assertEquals(QR, doc.get("qr"));
        // Locally the student is stored as a single string, while the server returns the same
        // value as the first element of a JSON array.
        assertEquals(student, doc.get("students_guid"));
        JSONObject sheet = null;
        // Fetches the server's sheet list with the session header and finds the saved sheet by
        // guid. If no guid matches, sheet stays null and the next assertion fails with a
        // NullPointerException.
        JSONArray sheets = new JSONObject(new String(get("https://portfolio.example/api/sheets"), "UTF-8")).getJSONObject("data").getJSONArray("sheets");
        for (int i = 0; i < sheets.length(); i++)
            if (local.get(0).getGuid().equals(sheets.getJSONObject(i).getString("guid"))) sheet = sheets.getJSONObject(i);
        assertEquals(ALBUM, sheet.getString("album"));
        assertEquals(student, sheet.getJSONArray("students_guid").getString(0));
        String scanGuid = sheet.getJSONObject("scan").getString("guid");
        // The uploaded image must be byte-for-byte identical to the JPEG kept under
        // Pictures/Porfolios, named by the scan guid.
        byte[] scanned = Files.readAllBytes(new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + scanGuid + ".jpg").toPath());
        assertArrayEquals(scanned, get(sheet.getJSONObject("scan").getString("url")));

        // The upload's response opened the portfolio screen, and the new sheet is expected as the
        // first row of this week's list.
        PorfolioActivity2 porfolio = (PorfolioActivity2) AppHost.follow(save);
        RecyclerView thisWeek = porfolio.findViewById(R.id.rv_this_week);
        thisWeek.getChildAt(0).performClick();
        assertEquals(sheet.getString("guid"), Application.getInstance().selectedSheet.getGuid());
        assertEquals(scanGuid, Application.getInstance().selectedSheet.getImageGuid());
    }

    @Test
    public void aBlankPageAfterAPageGivesNoQrAndOnlyTheFallbackCorners() throws Exception {
        System.setProperty("stubs.camera.picture", picture(QR));
        // Keeps the controller so the activity can later be paused and resumed like a return from
        // the editor.
        ActivityController<ScanActivity> camera = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = camera.get();
        idleFor(200);                                      // two frames: the page, its QR not read yet
        scan.findViewById(R.id.iv_scan_photo).performClick();
        idleFor(100);
        // getNextStartedActivity removes the intent from the queue, so the second check at the end
        // sees only the second scan.
        assertEquals(4, shadowOf(scan).getNextStartedActivity().getParcelableArrayListExtra("points").size());
        System.setProperty("stubs.camera.picture", picture(null));   // back from the editor, a blank page
        camera.pause().resume();
        // Twenty frames of the blank page: enough time that a QR would have been read if one were
        // present.
        idleFor(2000);
        assertNull(Application.getInstance().QR);
        scan.findViewById(R.id.iv_scan_photo).performClick();
        idleFor(100);
        ArrayList<PointModel> corners = shadowOf(scan).getNextStartedActivity().getParcelableArrayListExtra("points");
        // The fallback rectangle has 50 px margins and its bottom also leaves room for an eighth
        // of the screen height. With a 480 px tall display, bottom = 240 - 60 - 50 = 130.
        int bottom = 240 - scan.getResources().getDisplayMetrics().heightPixels / 8 - 50;
        // The fallback points come in the order top-left, bottom-left, bottom-right, top-right,
        // unlike SHEET. The right edge 270 is 320 - 50.
        double[][] expected = {{50, 50}, {50, bottom}, {270, bottom}, {270, 50}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], corners.get(i).getX(), 0);
            assertEquals(expected[i][1], corners.get(i).getY(), 0);
        }
    }

    @Test
    public void aScanBeforeTheFirstFrameOpensNothingAndLetsGo() {
        // No picture property is set, so the camera never delivers a frame.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();   // no camera picture: no frame
        scan.findViewById(R.id.iv_scan_photo).performClick();
        idleFor(100);
        assertNull(shadowOf(scan).getNextStartedActivity());
        // The click shows a dialog, and it must be dismissed again rather than left blocking the
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cornersThatMakeNoPageLetTheUserTryAgain() throws Exception {
        ArrayList<PointModel> corners = new ArrayList<>();
        // Four copies of the same point enclose no area, so no page can be cropped from them.
        for (int i = 0; i < 4; i++) corners.add(new PointModel(50, 50));
        Intent intent = new Intent().putExtra("imagePath", picture(QR)).putExtra("points", corners);
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.iv_confirm_image_selection).performClick();
        idleFor(100);
        assertEquals("Ha habido un error, inténtalo de nuevo", ShadowToast.getTextOfLatestToast());
        // After the error the progress dialog is closed and no save screen opens, leaving the
        // editor ready for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void savingWithAnAlbumButNoStudentShowsTheError() {
        SavePorfolioActivity save = Robolectric.buildActivity(SavePorfolioActivity.class).setup().get();
        // Creates the album "Otoño" through the new-album form before opening the album selector.
        save.findViewById(R.id.ll_create_new_album).performClick();
        ((EditText) save.findViewById(R.id.et_album_name)).setText("Otoño");
        save.findViewById(R.id.tv_save_new_album).performClick();
        save.findViewById(R.id.rl_open_album_selector).performClick();
        // Runs the tasks already posted to the main looper without advancing time, so the selector
        // list is populated.
        idleFor(0);
        ListView albums = save.findViewById(R.id.lv_porfolio_class_selector);
        // The newly created album is expected as the last entry of the list. The click passes its
        // position as the id too.
        int last = albums.getCount() - 1;
        albums.performItemClick(albums.getChildAt(last), last, last);
        assertEquals("Otoño", ((TextView) save.findViewById(R.id.tv_album_name)).getText().toString());

        // No student was picked, so save must stop with an error toast and open nothing.
        save.findViewById(R.id.tv_save_porfolio).performClick();
        assertEquals(save.getString(R.string.error_no_students_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void parseQrReadsAgeTrimesterAndLanguage() {
        // parseQR is called with a null constructor argument, so it needs nothing from that
        // argument.
        PorfolioController controller = new PorfolioController(null);
        // The text before '-' is kept as-is; the next two digits give age and trimester, and the
        // part after "zzz" selects the language.
        assertEquals("G1, 3 años, 1º trimestre, Gallego", controller.parseQR("G1-31zzz3"));
        assertEquals(ALBUM, controller.parseQR(QR));
        assertEquals("G2, 4 años, 3º trimestre, Castellano", controller.parseQR("G2-43"));      // no language: default
        assertEquals("G3, 4 años, 3º trimestre, Castellano", controller.parseQR("G3-43zzz9"));  // unknown language
        try {
            // With no '-', splitting leaves a single element, and reading the second one throws
            // ArrayIndexOutOfBoundsException.
            controller.parseQR("G4");
            fail("a QR with no '-' is not read");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    /** A dark table with a white sheet carrying the QR code in 3 px modules; with no code, a blank white page. */
    private static String picture(String qr) throws Exception {
        // OpenCV's native library must be loaded before any Mat is created.
        OpenCVLoader.initDebug();
        // The picture is 240 rows by 320 columns. Without a QR the whole picture is one flat fill
        // with no sheet outline for the detector to find.
        Mat m = new Mat(240, 320, CvType.CV_8UC3, new Scalar(qr == null ? 255 : 60));
        if (qr != null) {
            // Paints the sheet quad in white onto the table, at the corners the drag step later
            // checks against.
            Imgproc.fillConvexPoly(m, new MatOfPoint(SHEET), new Scalar(255, 255, 255));
            // A requested size of 0x0 makes ZXing return its smallest matrix, which is then scaled
            // by hand below.
            BitMatrix bits = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 0, 0);
            for (int y = 0; y < bits.getHeight(); y++)
                for (int x = 0; x < bits.getWidth(); x++)
                    if (bits.get(x, y))
                        Imgproc.rectangle(m, new Point(115 + 3 * x, 80 + 3 * y), new Point(117 + 3 * x, 82 + 3 * y), new Scalar(0, 0, 0), -1);
        }
        File file = File.createTempFile("sheet", ".png");
        // The PNG only has to last for this JVM run.
        file.deleteOnExit();
        Imgcodecs.imwrite(file.getPath(), m);
        return file.getPath();
    }

    /**
     * Converts the ARGB pixels to luminance and binarizes them; decode throws if no QR is found,
     * which fails the calling test.
     */
    private static String readQr(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /**
     * Returns the SHEET corner closest to p. Because the comparison is strict, a tie keeps the
     * earlier corner in SHEET order.
     */
    private static Point nearest(PointModel p) {
        Point best = SHEET[0];
        for (Point c : SHEET)
            if (Math.hypot(c.x - p.getX(), c.y - p.getY()) < Math.hypot(best.x - p.getX(), best.y - p.getY())) best = c;
        return best;
    }

    private static void touch(View v, int action, double x, double y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are the same clock reading, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, (float) x, (float) y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once the view has handled it.
        e.recycle();
    }

    /**
     * Sends the app's current session id as the "session" header. A non-success response makes
     * getInputStream throw, which fails the test.
     */
    private static byte[] get(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setRequestProperty("session", Application.getInstance().getSessionId());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due. At 100
        // ms per camera frame, 1000 ms is ten frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Uses a 15 s wall-clock limit, because network and database work runs on real threads
        // outside the looper's virtual time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(50);
            // Idles the looper between polls so that results posted back to the main thread run
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
