/*
 * Robolectric tests that drive the smile feature from the screens down to the stored files, the
 * local database and the server's image list. setUp writes a small JPEG to a temporary file and
 * publishes its path in a system property for the camera to return. Faces are reported through the
 * app's own tracker, and each capture is checked on disk, in Couchbase and at the server. Static
 * helpers read server images by commit or guid, post a multipart upload as if from another device,
 * read the queued history requests and switch connectivity. Login, polling and navigation helpers
 * come from the static import of MomentsTest.
 */
package com.braratro.croqueta;

import static com.braratro.croqueta.MomentsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braratro.croqueta.Activities.*;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.CustomViews.GraphicFaceTracker;
import com.braratro.croqueta.CustomViews.GraphicOverlay;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.android.volley.NetworkDispatcher;
import com.couchbase.lite.*;
import com.google.android.gms.vision.face.Face;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

/** Smile photo, smiles home, gallery and detail, and their sync with the server (jobs 24-26). */
@RunWith(RobolectricTestRunner.class)
public class SmilesTest {

    /**
     * The JPEG the camera hands back; created fresh for each test and deleted in tearDown.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        frames();
        picture = File.createTempFile("class", ".jpg");   // what the camera sees
        // Real JPEG bytes are needed so ExifInterface and BitmapFactory can read the file; 64 wide
        // by 48 high is landscape, which lets the upright check in the first test see whether the
        // rotation was applied.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // Must be set before any camera screen opens, since the camera reads the picture from this
        // property.
        System.setProperty("stubs.camera.picture", picture.getPath());
    }

    @After
    public void tearDown() {
        leave();
        // The property is cleared and the file deleted only after the shared teardown, so no later
        // test sees a stale path.
        System.clearProperty("stubs.camera.picture");
        picture.delete();
    }

    static boolean saved(String guid) {
        // For guid g, both g.jpg and g_thumb.jpg must be files here; either one alone makes the
        // result false.
        String smiles = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + guid;
        return new File(smiles + ".jpg").isFile() && new File(smiles + "_thumb.jpg").isFile();
    }

    static MainActivity loginWithClasses() throws Exception {
        MainActivity main = login();
        // Later assertions count on exactly two classes: two selector rows and two gallery tabs.
        until(() -> DDBBManager.getInstance().getClasses().size() == 2);
        return main;
    }

    /** The server's smile images changed after commit. */
    static JSONArray atServer(int commit) throws Exception {
        // Commit 0 returns the whole list; the images are unwrapped from data.images of the
        // response.
        return new JSONObject(http("GET", "https://app.example/api/images/smiles?fromCommit=" + commit,
                Application.getInstance().getSessionId(), null, null)).getJSONObject("data").getJSONArray("images");
    }

    static JSONObject atServer(String guid) throws Exception {
        JSONArray all = atServer(0);
        // Linear scan of the full list; null when the guid is absent, which the offline test uses
        // to show an image was not uploaded.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("guid").equals(guid)) return all.getJSONObject(i);
        return null;
    }

    /** A smile of the class that reached the server from elsewhere (another device of the teacher). */
    String uploaded(String classGuid) throws Exception {
        // A random guid keeps repeated runs from colliding; b is the multipart boundary.
        String guid = "smile-" + UUID.randomUUID(), b = "----stub";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each text field becomes one part: boundary line, Content-Disposition header, blank line,
        // value and CRLF.
        for (String[] f : new String[][]{{"image_type", "smiles"}, {"guid", guid}, {"classroom_guid", classGuid}})
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        // The file part carries an image/jpeg header followed by the raw bytes of the test
        // picture.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(Files.readAllBytes(picture.toPath()));
        // The closing boundary ends in two dashes, and b must match the boundary named in the
        // Content-Type at the next line.
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // The reply is ignored; callers wait for the app to sync the returned guid.
        http("POST", "https://app.example/api/images", Application.getInstance().getSessionId(), "multipart/form-data; boundary=" + b, body.toByteArray());
        return guid;
    }

    /** The detector finds a face and tells the app, as it does: through a tracker of the app's. */
    static GraphicFaceTracker face(Activity camera, int id, float smiling) {
        // Binding the tracker to the camera screen's overlay is what lets the reported face reach
        // the activity.
        GraphicFaceTracker tracker = new GraphicFaceTracker((GraphicOverlay) camera.findViewById(R.id.faceoverlay));
        // The last argument is the caller's smiling value, which the app compares against its
        // threshold.
        tracker.onNewItem(id, new Face(new PointF(4, 4), 20, 20, smiling));
        return tracker;
    }

    static String count(Activity camera) { return ((TextView) camera.findViewById(R.id.tv_smile_count)).getText().toString(); }

    static void capture(Activity camera) throws Exception {
        // Capturing must end with a request for the smile home screen; otherwise the assertion
        // fails here.
        camera.findViewById(R.id.iv_capture_smile_photo).performClick();
        assertEquals(SmileInitialActivity.class.getName(), asked().getComponent().getClassName());
    }

    /**
     * The cast means a non-string field throws ClassCastException rather than returning a value.
     */
    static String field(String guid, String name) { return (String) DDBBManager.getInstance().getDatabase().getDocument(guid).toMap().get(name); }

    static long uploadThreads() {
        // Counts Volley's dispatcher threads so a test can show that a second upload adds none.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The texts of the latest notification's own view. */
    static String notified() {
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Any other layout yields an empty string, so a polling caller keeps waiting rather than
        // failing.
        if (n.contentView.getLayoutId() != R.layout.layout_upload_end_notification) return "";
        // The remote views are inflated into a throwaway FrameLayout only to read their texts.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) v.findViewById(R.id.tv_upload_end_title)).getText() + " / " + ((TextView) v.findViewById(R.id.tv_upload_end_text)).getText();
    }

    @Test
    public void smilePhotoFromTheMenuCountsSmilesAboveSixTenthsAndIsSavedAndUploaded() throws Exception {
        // the camera's picture, 64 x 48, is to be turned a quarter
        ExifInterface exif = new ExifInterface(picture.getPath());
        // With a quarter turn, 64 by 48 should be stored as 48 by 64, so height above width proves
        // the rotation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Activity home = tile(loginWithClasses(), R.id.iv_smile_item);
        home.findViewById(R.id.iv_new_smile_photo).performClick();
        Activity camera = AppHost.follow(home);
        assertTrue(camera instanceof SmileCameraActivity);
        // Smiling values 0.9, 0.55 and 0.65 against six tenths: 0.9 and 0.65 pass, 0.55 does not,
        // so the counter shows 2.
        face(camera, 1, 0.9f);
        face(camera, 2, 0.55f);
        face(camera, 3, 0.65f);
        assertEquals("2", count(camera));
        JSONArray all = atServer(0);
        // The last listed image's commit, or 0 on an empty list, is the baseline; asking from it
        // returns only images added by this test.
        int before = all.length() == 0 ? 0 : all.getJSONObject(all.length() - 1).getInt("commit");
        capture(camera);
        // The upload is asynchronous, so the test polls until something newer than the baseline
        // appears.
        until(() -> atServer(before).length() > 0);
        JSONObject sent = atServer(before).getJSONObject(0);
        String guid = sent.getString("guid");
        assertEquals("class-a", sent.getString("classroom_guid"));
        assertTrue(saved(guid));
        assertEquals("class-a", field(guid, "guid_class"));
        // photo and thumb stand upright
        String smiles = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + guid;
        for (String f : new String[]{".jpg", "_thumb.jpg"}) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Only the bounds are decoded, which fills outWidth and outHeight without loading
            // pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(smiles + f, size);
            assertTrue(f, size.outHeight > size.outWidth);
        }
        // The expected Spanish title and text of the end-of-upload notification, joined by " / ".
        until(() -> notified().equals("Subida finalizada / La subida ha finalizado correctamente"));

        // a second photo goes through the same upload threads
        long threads = uploadThreads();
        home.findViewById(R.id.iv_new_smile_photo).performClick();
        capture(AppHost.follow(home));
        // Two images newer than the baseline: the first capture and this one.
        until(() -> atServer(before).length() == 2);
        assertEquals(threads, uploadThreads());
    }

    @Test
    public void smileMomentSendsTheSmilesAgainstTheFacesWithTheUploadedImage() throws Exception {
        login();
        // The extra JSON puts the moment on class-b, which the server record must then show.
        String moment = moment("sonrisometro", ",\"classroom_guid\":\"class-b\"");
        Activity camera = followApp();
        assertTrue(camera instanceof SmileCameraActivity);
        face(camera, 1, 0.9f);
        face(camera, 2, 0.2f);
        // Face 3 is dropped, leaving 0.9 and 0.2: one smile out of two faces.
        face(camera, 3, 0.95f).onMissing(null);   // that child left the picture
        assertEquals("1", count(camera));
        capture(camera);
        JSONObject sent = result(moment);
        assertEquals(0, sent.getInt("success"));
        assertEquals("1", sent.getString("smiles"));
        assertEquals("2", sent.getString("total_faces"));
        String guid = sent.getString("image_guid");
        // The moment's URL must equal the server's, so the result is sent only after the image is
        // uploaded.
        assertEquals(atServer(guid).getString("url"), sent.getString("image_url"));
        assertEquals("class-b", atServer(guid).getString("classroom_guid"));
        assertTrue(saved(guid));
    }

    @Test
    public void aSyncedSmileShowsInHomeGalleryAndDetailAndIsProjectedSharedAndDeleted() throws Exception {
        MainActivity main = loginWithClasses();
        String guid = uploaded("class-b");
        Activity home = tile(main, R.id.iv_smile_item);
        until(() -> saved(guid));
        assertEquals("class-b", field(guid, "guid_class"));
        // The stored smiles commit must have advanced at least to this image's commit.
        assertTrue(PreferencesController.getSmilesCommit() >= atServer(guid).getInt("commit"));

        home.findViewById(R.id.ll_smile_selector).performClick();
        ListView classes = home.findViewById(R.id.lv_smile_class_selector);
        assertEquals(2, classes.getAdapter().getCount());
        // Row 1 is the second class, whose label reads Infantil 4 B.
        shadowOf(classes).performItemClick(1);
        assertEquals("Infantil 4 B", ((TextView) home.findViewById(R.id.tv_smile_class_selector)).getText().toString());
        assertEquals(guid, DDBBManager.getInstance().getLastSmileFromClass("class-b"));
        // The preview date is today in dd/MM/yyyy, the synced smile being that class's latest.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((TextView) home.findViewById(R.id.tv_smile_date_preview)).getText().toString());

        home.findViewById(R.id.iv_open_smiles_gallery).performClick();
        Activity gallery = AppHost.follow(home);
        TabLayout tabs = gallery.findViewById(R.id.tab_class_gallery);
        assertEquals(2, tabs.getTabCount());
        // The tab strip is the TabLayout's first child and the first tab its first child; its
        // TextView carries the label size.
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        TextView label = null;
        for (int i = 0; i < tab.getChildCount(); i++) if (tab.getChildAt(i) instanceof TextView) label = (TextView) tab.getChildAt(i);
        assertEquals(gallery.getResources().getDimension(R.dimen.tab_text_size), label.getTextSize(), 0.01f);
        assertEquals("Infantil 4 B", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        RecyclerView grid = gallery.findViewById(R.id.rv_smiles);
        int at = DDBBManager.getInstance().getSmilesForClasses().get("class-b").indexOf(guid);
        until(() -> grid.getAdapter() != null);
        // Scrolling and then running the loop for 100 lets the grid bind the row; otherwise the
        // view holder lookup returns null.
        grid.scrollToPosition(at);
        run(100);
        grid.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.iv_smile_thumb).performClick();
        Activity detail = AppHost.follow(gallery);
        assertTrue(detail instanceof SmileDetailActivity);

        detail.findViewById(R.id.iv_more_smile).performClick();
        detail.findViewById(R.id.ll_project_smile).performClick();
        // The stub endpoint lists projected guids; the test polls until this one shows up.
        until(() -> http("GET", "https://app.example/stub/shown", null, null, null).contains(guid));
        detail.findViewById(R.id.ll_share_smile).performClick();
        // The share intent is wrapped in EXTRA_INTENT; the inner one must be ACTION_SEND with a
        // stream ending in the guid's .jpg.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(guid + ".jpg"));
        // Selecting the first tab must switch both the grid contents and the application's
        // selected class to class-a.
        tabs.getTabAt(0).select();
        assertEquals(DDBBManager.getInstance().getSmilesForClasses().get("class-a").size(), grid.getAdapter().getItemCount());
        assertEquals("class-a", Application.getInstance().selectedClass.getGuid());
        detail.findViewById(R.id.ll_delete_porfolio).performClick();
        assertEquals(SmileGalleryActivity.class.getName(), asked().getComponent().getClassName());
        // The image is marked deleted, not removed, on the server and in the local document alike.
        assertEquals("deleted", atServer(guid).getString("status"));
        assertEquals("deleted", field(guid, "status"));
    }

    @Test
    public void aClassThatCanNotBeReadGivesNoSmilesRatherThanACrash() throws Exception {
        Map<String, Object> broken = new HashMap<>();
        broken.put("type", "classrooms");   // no commit, avatar nor is_active
        broken.put("guid", "class-broken");
        Database db = DDBBManager.getInstance().getDatabase();
        // A classroom document lacking the usual fields must not make the smiles lookup throw.
        db.save(new MutableDocument("class-broken", broken));
        try {
            assertTrue(DDBBManager.getInstance().getSmilesForClasses().isEmpty());
        } finally {
            // Removed in finally so later tests do not meet the broken class.
            db.delete(db.getDocument("class-broken"));
        }
    }

    static List<String> queued() throws Exception {
        List<String> out = new ArrayList<>();
        // SelectResult.all nests each row's properties under the database name, read below as
        // mydb.
        for (Result r : QueryBuilder.select(SelectResult.all()).from(DataSource.database(DDBBManager.getInstance().getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("history"))).execute().allResults()) {
            Map<?, ?> h = (Map<?, ?>) r.toMap().get("mydb");
            // Each entry reads "request component_guid", e.g. "DELETE_SMILE " followed by the
            // guid.
            out.add(h.get("request") + " " + h.get("component_guid"));
        }
        return out;
    }

    static void online(boolean on) throws Exception {
        stub("POST", "offline", "{\"offline\":" + !on + "}");
        // Waits until the app's connection check agrees with the stubbed state.
        until(() -> ConnectionManager.getSingleton(RuntimeEnvironment.getApplication()).isConnectionAvailable() == on);
    }

    @Test
    public void offlineDeleteAndPhotoAreQueuedThenReplayedWhenTheConnectionReturns() throws Exception {
        Application.getInstance().firstTimeLaunched = false;   // a first start: the menu listens to the connection
        MainActivity main = loginWithClasses();
        String guid = uploaded("class-a");
        Activity home = tile(main, R.id.iv_smile_item);
        until(() -> saved(guid));
        // An array so the polling lambda after the try can read the guid set inside it.
        String[] taken = new String[1];
        try {
            online(false);
            // The detail screen is built directly with the guid extra, since it opens offline
            // without going through the gallery.
            Robolectric.buildActivity(SmileDetailActivity.class, new Intent(home, SmileDetailActivity.class)
                    .putExtra("guid", guid).putExtra("transition_smile", "t")).setup().get()
                    .findViewById(R.id.ll_delete_porfolio).performClick();
            assertEquals(SmileGalleryActivity.class.getName(), asked().getComponent().getClassName());
            assertEquals("deleted", field(guid, "status"));
            home.findViewById(R.id.iv_new_smile_photo).performClick();
            capture(AppHost.follow(home));
            List<String> queue = queued();
            // Exactly two queued requests: the delete and the new photo.
            assertEquals(2, queue.size());
            assertTrue(queue.contains("DELETE_SMILE " + guid));
            // Picks whichever entry is the CREATE_SMILE one and strips its prefix to get the new
            // guid.
            taken[0] = queue.get(queue.get(0).startsWith("CREATE_SMILE") ? 0 : 1).substring("CREATE_SMILE ".length());
            assertTrue(saved(taken[0]));
            // Saved locally yet absent at the server proves the photo only waited in the queue.
            assertNull(atServer(taken[0]));
        } finally {
            // Connectivity is restored even when an assertion fails, so later tests start online.
            online(true);
        }
        // Once online, both queued requests must reach the server and the queue must empty.
        until(() -> atServer(taken[0]) != null && "deleted".equals(atServer(guid).getString("status")));
        until(() -> queued().isEmpty());
        settle();
    }
}
