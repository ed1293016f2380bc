/*
 * Robolectric tests of the portfolio screens against a stub HTTP API. Helpers post images to the
 * stub as the app would; the tests then drive screens and check what lands in the local Couchbase
 * Lite database, in files under the app storage folder, and back at the stub. Before each test,
 * login clears the database and avatar files, logs in, and waits until the connection probe is
 * online and two classes are synced, so every test starts from the same classes. Waiting goes
 * through await, which idles the looper 20 ms and sleeps 50 ms per poll. The offline test ends
 * with MomentsTest.settle so that replayed requests do not spill into the next test.
 */
package com.braratro.croqueta;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.braratro.croqueta.Activities.*;
import com.braratro.croqueta.Controllers.*;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Models.*;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.couchbase.lite.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Portfolio jobs 12-17 and 19-21 of shared/JOBS.md, from their screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    /**
     * API is the stub's REST base. DIR is the folder under the app storage root where sheet images
     * are kept as guid plus extension; a scan's guid is its sheet's guid followed by "s".
     */
    private static final String API = "https://portfolio.example/api/", DIR = "Pictures/Porfolios/";
    /**
     * The main menu reached in login; home() opens the portfolio from it, and it serves as a
     * Context for the controllers.
     */
    private MainActivity main;
    /**
     * Connection singleton whose online state the offline test switches through the stub.
     */
    private ConnectionManager probe;

    /** Logs in on LoginActivity as the user does; MainActivity then syncs the classes. */
    @Before
    public void login() {
        // The database and avatars outlive a test (static paths): each test starts clean.
        DDBBManager.getInstance().clearDatabase();
        // listFiles gives null when the folder does not exist, so an empty array takes its place.
        File[] avatars = file("avatars").listFiles();
        for (File f : avatars == null ? new File[0] : avatars) f.delete();
        Activity login = AppHost.follow(AppHost.launch(true));
        ((EditText) login.findViewById(R.id.et_user)).setText("teacher");
        ((EditText) login.findViewById(R.id.et_pass)).setText("croqueta");
        click(login, R.id.btn_login);
        // await returns as soon as follow yields an activity, which happens only after the login
        // request completes.
        main = (MainActivity) await(() -> AppHost.follow(login));
        probe = ConnectionManager.getSingleton(main);
        // Classes sync asynchronously; a size of exactly 2 means both of the stub's classrooms are
        // stored.
        await(() -> probe.isConnectionAvailable() && DDBBManager.getInstance().getClasses() != null && DDBBManager.getInstance().getClasses().size() == 2);
    }

    @Test
    public void classSyncStoresClassroomsStudentsAndAvatars() {
        List<String> names = new ArrayList<>();
        // The first class's students must come back in the order the stub lists them.
        for (Object s : DDBBManager.getInstance().getClasses().get(0).getStudents()) names.add(((StudentModel) s).getName());
        assertEquals(Arrays.asList("Lucía", "Hugo", "Martina"), names);
        // Each student's avatar is saved as avatars/<student guid>.png; downloads are
        // asynchronous, so each file is awaited.
        for (String s : new String[]{"a1", "a2", "a3", "b1", "b2"})
            await(() -> file("avatars/stu-" + s + ".png").length() > 0);
    }

    @Test
    public void homeByPeriodAlbumsStudentsSeeAllAndClassSwitch() throws Exception {
        // Random suffixes give each test its own album names, apart from sheets posted by other
        // tests.
        String albumA = "A " + UUID.randomUUID(), albumB = "B " + UUID.randomUUID();
        List<String> mine = new ArrayList<>();
        // Four sheets go to one student of class A under album A; one sheet goes to class B under
        // album B.
        for (int i = 0; i < 4; i++) mine.add(post("scan", null, "class-a", albumA, "stu-a3"));
        String inB = post("scan", null, "class-b", albumB, "stu-b2");
        PorfolioActivity2 home = home(albumA);
        // The sheet sync (job 19): images downloaded, albums and commit stored.
        for (String s : mine) assertTrue(file(DIR + s + "s.jpg").length() > 0);
        assertTrue(PreferencesController.getAlbums().containsAll(Arrays.asList(albumA, albumB)));
        // The stored sheets commit must be at least the commit of the last posted sheet, which
        // shows that the sync reached it.
        assertTrue(PreferencesController.getSheetsCommit() >= stubSheet(inB).getInt("commit"));
        assertEquals("stu-a3", doc(mine.get(0)).get("students_guid"));

        // containsAll, because sheets from other tests in the same week show up here too.
        assertTrue(expand(home, home.findViewById(R.id.tv_this_week_see_all), home.getString(R.string.this_week)).containsAll(mine));
        LinearLayout albums = home.findViewById(R.id.ll_albums_list_ontainer), students = home.findViewById(R.id.ll_students_list_ontainer);
        click(home, R.id.ll_album_porfolio_container);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sv_albums).getVisibility());
        // The count cell's text starts with the number of sheets followed by a space.
        assertTrue(count(albums, albumA).startsWith("4 "));
        // Exact equality: album A's list holds just these four sheets, in posting order.
        assertEquals(mine, expand(home, cell(albums, albumA, 1), albumA));
        click(home, R.id.ll_students_porfolio_container);
        assertTrue(expand(home, cell(students, "Martina", 1), "Martina").containsAll(mine));

        click(home, R.id.ll_porfolio_class_selector);
        ListView classes = home.findViewById(R.id.lv_porfolio_class_selector);
        // Clicks the second class, using a row view built by the selector's own adapter.
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        assertEquals("Infantil 4 B", text(home, R.id.tv_porfolio_class_selector));
        // Album counts are of the selected class's live sheets.
        assertTrue(count(albums, albumB).startsWith("1 "));
        assertTrue(count(albums, albumA).startsWith("0 "));
        assertEquals(-1, row(students, "Martina"));
    }

    @Test
    public void olderHomeStudentDetailAndAlbumStudentsFromTheirIntents() throws Exception {
        String album = "C " + UUID.randomUUID();
        String sheet = post("scan", null, "class-a", album, "stu-a2");
        // Builds the older home screen directly; awaiting the document waits until the sheet sync
        // has stored the new sheet.
        PorfolioActivity home = Robolectric.buildActivity(PorfolioActivity.class).setup().get();
        await(() -> DDBBManager.getInstance().getDatabase().getDocument(sheet));
        RecyclerView albums = home.findViewById(R.id.rv_albums), students = home.findViewById(R.id.rv_porfolio_students);
        click(home, R.id.ll_album_porfolio_container);
        View item = null;
        // Scrolls through the album rows in order until it finds the one titled with this album.
        for (int i = 0; item == null; i++) {
            View v = holder(albums, i);
            if (album.equals(((TextView) v.findViewById(R.id.tv_album_name_item)).getText().toString())) item = v;
        }
        assertEquals("1 capturas", ((TextView) item.findViewById(R.id.tv_album_sheets_count)).getText().toString());

        click(home, R.id.ll_student_porfolio_container);
        // Class A has three students.
        assertEquals(3, students.getAdapter().getItemCount());
        holder(students, 1).findViewById(R.id.cl_student_container).performClick();
        // The student tap opens the detail screen with type "all" and a transition extra.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        assertEquals("all", intent.getStringExtra("type"));
        assertNotNull(intent.getStringExtra("transition_porfolio"));
        Activity hugo = AppHost.follow(home);
        assertEquals("Hugo", text(hugo, R.id.tv_porfolio_student_detail_name));
        assertTrue(((RecyclerView) hugo.findViewById(R.id.rv_this_week)).getAdapter().getItemCount() >= 1);

        // item is the album row found earlier; tapping it opens the list of students who have
        // sheets in that album, which here is one.
        item.findViewById(R.id.cl_album_container).performClick();
        Activity having = AppHost.follow(home);
        assertTrue(having instanceof PorfolioAlbumStudentsActivity);
        assertEquals(album, text(having, R.id.tv_porfolio_title_album_students));
        RecyclerView list = having.findViewById(R.id.rv_porfolio_album_students);
        assertEquals(1, list.getAdapter().getItemCount());
        holder(list, 0).findViewById(R.id.cl_student_container).performClick();
        assertEquals("1 capturas", text(AppHost.follow(having), R.id.tv_pictures_number));
    }

    @Test
    public void viewSheetThenProjectShareAndDelete() throws Exception {
        String album = "D " + UUID.randomUUID();
        String sheet = post("scan", null, "class-a", album, "stu-a1");
        // open taps the album's first sheet, which is the only one, so the selected sheet must be
        // the one just posted.
        PorfolioDetailActivity detail = open(home(album), album);
        assertEquals(sheet, Application.getInstance().selectedSheet.getGuid());
        await(() -> ((ImageView) detail.findViewById(R.id.iv_sheet_preview)).getDrawable());

        click(detail, R.id.iv_porfolio_detail_project);
        // Projecting sends the scan to the stub, whose "shown" log must then name the scan's guid.
        await(() -> get("https://portfolio.example/stub/shown").contains(sheet + "s"));

        click(detail, R.id.iv_porfolio_detail_more);
        click(detail, R.id.ll_share_porfolio);
        // Share starts a chooser that wraps an ACTION_SEND intent; its stream is a content URI of
        // the app's file provider that points at the scan file.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.braratro.croqueta.provider/croqueta/" + DIR + sheet + "s.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        delete(detail);
        // After the delete is confirmed, the app reopens the portfolio from its application
        // context.
        Intent reopen = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PorfolioActivity2.class.getName(), reopen.getComponent().getClassName());
        // The sheet is marked deleted both at the stub and in the local document; the reopened
        // home counts 0 sheets in the album.
        assertEquals("deleted", stubSheet(sheet).getString("status"));
        assertEquals("deleted", doc(sheet).get("status"));
        PorfolioActivity2 again = Robolectric.buildActivity(PorfolioActivity2.class, reopen).setup().get();
        assertTrue(count(again.findViewById(R.id.ll_albums_list_ontainer), album).startsWith("0 "));
    }

    @Test
    public void drawAndHighlightUploadNewLayersThenReplaceThem() throws Exception {
        String album = "E " + UUID.randomUUID();
        String sheet = post("scan", null, "class-a", album, "stu-a1");
        PorfolioDetailEditActivity edit = edit(open(home(album), album));
        click(edit, R.id.iv_porfolio_color);
        click(edit, R.id.iv_color_red);
        // The color panel must close once red is picked and the strokes are drawn.
        stroke(edit);
        assertEquals(View.GONE, edit.findViewById(R.id.ll_colors_container).getVisibility());
        Files.write(file(DIR + "temp.jpg").toPath(), jpeg());   // a capture on its way to be saved
        click(edit, R.id.tv_porfolio_edit_apply);
        // Applying stores new drawing and highlight layers, each with its own guid, in the sheet's
        // local document.
        String drawing = guid(doc(sheet), "drawing"), highlight = guid(doc(sheet), "highlight");
        await(() -> !stubSheet(sheet).isNull("drawing") && !stubSheet(sheet).isNull("highlight"));
        // The unrelated capture must survive the apply; the test then removes it itself.
        assertTrue(file(DIR + "temp.jpg").delete());
        JSONObject atStub = stubSheet(sheet);
        assertEquals(drawing, atStub.getJSONObject("drawing").getString("guid"));
        assertEquals(highlight, atStub.getJSONObject("highlight").getString("guid"));
        // The local PNG of the drawing must have the same byte length as the copy the stub serves.
        assertEquals(file(DIR + drawing + ".png").length(), getBytes(atStub.getJSONObject("drawing").getString("url")).length);

        // Back on the sheet, once, the layers drawn over the scan are the saved ones, canvas wide.
        PorfolioDetailActivity shown = (PorfolioDetailActivity) AppHost.follow(edit);
        // Applying finishes the editor and returns to the sheet, with no second activity started.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(edit.isFinishing());
        // Each layer bitmap must be as wide as the scan view in the editor.
        int width = edit.findViewById(R.id.iv_scan_image).getWidth();
        for (int layer : new int[]{R.id.iv_pencil_preview, R.id.iv_marker_preview})
            assertEquals(width, ((BitmapDrawable) ((ImageView) shown.findViewById(layer)).getDrawable()).getBitmap().getWidth());

        // Clearing saves both layers again and stays: the same images are replaced (PUT).
        edit = edit(shown);
        // Commits are read before clearing; both must then rise while the drawing keeps its guid,
        // which shows the images were replaced rather than created anew.
        int drawingCommit = commit(sheet, "drawing"), highlightCommit = commit(sheet, "highlight");
        click(edit, R.id.iv_delete_porfolio);
        await(() -> commit(sheet, "drawing") > drawingCommit && commit(sheet, "highlight") > highlightCommit);
        assertEquals(drawing, stubSheet(sheet).getJSONObject("drawing").getString("guid"));
        // Clearing keeps the editor open.
        assertNull(shadowOf(edit).getNextStartedActivity());

        // Back from the sheet goes to the portfolio below, not over it.
        click(shown, R.id.iv_back_from_porfolio_detail);
        Intent back = shadowOf(shown).getNextStartedActivity();
        assertEquals(PorfolioActivity2.class.getName(), back.getComponent().getClassName());
        // Back opens the portfolio with CLEAR_TOP and finishes the sheet screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && shown.isFinishing());
    }

    @Test
    public void albumsShowBeforeAnyClassIsLoaded() {
        DDBBManager.getInstance().clearDatabase();
        Application.getInstance().selectedClass = null;
        // With the commit at the maximum, the sync has nothing newer to fetch.
        PreferencesController.setSheetsCommit(Integer.MAX_VALUE);   // and no sheet to sync
        PreferencesController.getAlbums();
        PreferencesController.addAlbum("Otoño");
        // With no classes and no selected class, the stored album still shows, with 0 sheets.
        PorfolioActivity2 home = Robolectric.buildActivity(PorfolioActivity2.class).setup().get();
        assertTrue(count(home.findViewById(R.id.ll_albums_list_ontainer), "Otoño").startsWith("0 "));
    }

    @Test
    public void offlineScanEditAndDeleteAreQueuedThenReplayed() throws Exception {
        String album = "F " + UUID.randomUUID();
        String edited = post("scan", null, "class-a", album, "stu-a1"), deleted = post("scan", null, "class-a", album, "stu-a2");
        // Drawing and highlight layers are posted onto the edited sheet, so the offline edit
        // queues updates of these images.
        String drawing = post("drawing", edited, "class-a", album, ""), highlight = post("highlight", edited, "class-a", album, "");
        PorfolioActivity2 home = home(album);
        // Commits are read before going offline so that the replay can later be shown to raise
        // them.
        int drawingCommit = commit(edited, "drawing"), highlightCommit = commit(edited, "highlight");
        List<String> queued;
        try {
            // The stub stops answering as online; finally switches it back even if the test fails,
            // so later tests are not left offline.
            post("https://portfolio.example/stub/offline", "{\"offline\":true}");
            await(() -> !probe.isConnectionAvailable());
            // Saving a scan, as ImageEditorActivity and the student picker leave it.
            Files.write(file(DIR + "temp.jpg").toPath(), jpeg());
            // The QR value is turned into the album name that is checked after saving.
            Application.getInstance().QR = "G1-31zzz3";
            Application.getInstance().selectedStudentsToSave = new ArrayList<>(Arrays.asList((StudentModel) Application.getInstance().selectedClass.getStudents().get(0)));
            Robolectric.buildActivity(SavePorfolioActivity.class).setup().get().findViewById(R.id.tv_save_porfolio).performClick();
            assertEquals(main.getString(R.string.porfolio_saved), ShadowToast.getTextOfLatestToast());
            assertFalse("the capture took its name: the next one can't overwrite it", file(DIR + "temp.jpg").exists());

            PorfolioDetailEditActivity edit = edit(open(home, album, edited));
            stroke(edit);
            click(edit, R.id.tv_porfolio_edit_apply);
            delete(open(home, album, deleted));
            // Four queued entries are expected: the new scan, the two layer updates and the
            // delete.
            queued = await(() -> history().size() == 4 ? history() : null);
        } finally {
            post("https://portfolio.example/stub/offline", "{\"offline\":false}");
        }
        assertEquals("deleted", doc(deleted).get("status"));
        // "CREATE_SCAN " has 12 characters, so substring(12) leaves the component guid, which is
        // also the created sheet's document id.
        String created = queued.stream().filter(q -> q.startsWith("CREATE_SCAN ")).findFirst().get().substring(12);
        Map<String, Object> createdDoc = doc(created);
        assertEquals("G1, 3 años, 1º trimestre, Gallego", createdDoc.get("album_name"));
        assertEquals("class-a", ((Map<?, ?>) createdDoc.get("scan")).get("guid_class"));
        assertTrue(queued.containsAll(Arrays.asList("UPDATE_DRAWING " + drawing, "UPDATE_HIGHLIGHT " + highlight, "DELETE_SCAN " + deleted)));

        await(probe::isConnectionAvailable);
        // Once online, checkHistory replays the queue; the test waits until the stub has the new
        // sheet and the queue is empty.
        HistoryController.getInstance().checkHistory();
        await(() -> stubSheet(created) != null && history().isEmpty());
        assertEquals(guid(createdDoc, "scan"), stubSheet(created).getJSONObject("scan").getString("guid"));
        await(() -> commit(edited, "drawing") > drawingCommit && commit(edited, "highlight") > highlightCommit);
        assertEquals("deleted", stubSheet(deleted).getString("status"));
        // Lets the replay's background work finish before the next test starts.
        MomentsTest.settle();
    }

    @Test
    public void imagePreviewShowsThePictureOfItsPath() throws Exception {
        File picture = file("preview-test.jpg");
        Files.write(picture.toPath(), jpeg());
        Intent intent = new Intent(main, ImagePreviewActivity.class).putExtra("path", picture.getPath());
        ImageView view = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get().findViewById(R.id.iv_prev_image);
        // jpeg() writes a 60 × 80 image, so the preview must report that size.
        assertEquals(60, view.getDrawable().getIntrinsicWidth());
        assertEquals(80, view.getDrawable().getIntrinsicHeight());
    }

    /** By age in days: this week 0-6, last week 7-14, this month 0-30, before 31 on. */
    @Test
    public void periodsSplitSheetsByAgeInDays() {
        ArrayList<SheetModel> sheets = new ArrayList<>();
        for (int days : new int[]{0, 6, 7, 14, 15, 30, 31}) {
            // One extra minute puts each sheet just past its whole-day age: the 7-day sheet is a
            // little over 7 days old, not exactly on the boundary.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L - 60000));
            sheets.add(new SheetModel(String.valueOf(days), "i", null, null, date));
        }
        ClassesController c = new ClassesController(main);
        // Boundaries: 6 is this week, 7 and 14 are last week, 15 is in neither week, 30 is still
        // this month, and 31 falls before.
        assertEquals("[0, 6]", guids(c.getImageSheetsThisWeek(sheets)).toString());
        assertEquals("[7, 14]", guids(c.getImageSheetLastWeek(sheets)).toString());
        assertEquals("[0, 6, 7, 14, 15, 30]", guids(c.getImageSheetsThisMonth(sheets)).toString());
        assertEquals("[0, 6, 7, 14, 15, 30]", guids(new StudentController(main).getStudentSheetsThisMonth(sheets)).toString());
        assertEquals("[31]", guids(c.getImageSheetsPrevThisMonth(sheets)).toString());
    }

    @Test
    public void parseQrGivesGuidAgeTrimesterAndLanguage() {
        PorfolioController c = new PorfolioController(main);
        // The codes cover two languages and a code shorter than the others, which gives
        // Castellano.
        assertEquals("G1, 3 años, 1º trimestre, Gallego", c.parseQR("G1-31zzz3"));
        assertEquals("X9, 5 años, 2º trimestre, Valenciano", c.parseQR("X9-52abc2"));
        assertEquals("X9, 4 años, 3º trimestre, Castellano", c.parseQR("X9-43"));
    }

    /** The main menu's portfolio tile, once the sheet sync has brought the album. */
    private PorfolioActivity2 home(String album) {
        click(main, R.id.iv_porfolio_item);
        PorfolioActivity2 home = (PorfolioActivity2) AppHost.follow(main);
        // Waits until the album's title row appears, which means the sheet sync has brought it.
        await(() -> row(home.findViewById(R.id.ll_albums_list_ontainer), album) >= 0);
        return home;
    }

    /** Taps the first sheet (or the given one) in the album's carousel of the albums tab. */
    private static PorfolioDetailActivity open(PorfolioActivity2 home, String album, String... sheet) {
        // Drops intents already started, so the follow below picks up this tap's start.
        drain(home);
        click(home, R.id.ll_album_porfolio_container);
        LinearLayout albums = home.findViewById(R.id.ll_albums_list_ontainer);
        // Each album section is a title row, then its count and see-all row, then its carousel two
        // children after the title.
        RecyclerView carousel = (RecyclerView) albums.getChildAt(row(albums, album) + 2);
        for (int i = 0; ; i++) {
            holder(carousel, i).findViewById(R.id.iv_porfolio_student_detail).performClick();
            // Taps carousel items in order until the selected sheet is the one wanted; each tap's
            // start is drained before the next tap.
            if (sheet.length == 0 || Application.getInstance().selectedSheet.getGuid().equals(sheet[0])) break;
            drain(home);
        }
        return (PorfolioDetailActivity) AppHost.follow(home);
    }

    private static PorfolioDetailEditActivity edit(PorfolioDetailActivity detail) {
        drain(detail);
        click(detail, R.id.iv_porfolio_detail_edit);
        PorfolioDetailEditActivity edit = (PorfolioDetailEditActivity) AppHost.follow(detail);
        // Lets the editor run its first layout before strokes are dispatched.
        idle();
        return edit;
    }

    private static void delete(PorfolioDetailActivity detail) {
        // Confirms through the positive button of the latest alert dialog.
        click(detail, R.id.ll_delete_porfolio);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Pencil stroke, marker stroke taken back by undo, marker stroke, eraser stroke. */
    private static void stroke(PorfolioDetailEditActivity edit) {
        // The drawing view is the canvas container's first child.
        View canvas = ((ViewGroup) edit.findViewById(R.id.rl_porfolio_canvas)).getChildAt(0), undo = edit.findViewById(R.id.iv_porfolio_back);
        for (int tool : new int[]{R.id.iv_porfolio_pencil, R.id.iv_porfolio_marker, R.id.iv_porfolio_back, R.id.iv_porfolio_marker, R.id.iv_porfolio_erase}) {
            click(edit, tool);
            // Right after undo, the undo icon must be dimmed to alpha 0.4.
            if (tool == R.id.iv_porfolio_back) assertEquals(0.4f, undo.getAlpha(), 0);
            else for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
                long t = SystemClock.uptimeMillis();
                canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[1], 0));
            }
        }
    }

    /** The row at i of a list, scrolled to and laid out. */
    private static View holder(RecyclerView list, int i) {
        // The row exists only once it has been scrolled to and laid out, so the looper is idled
        // between the two steps.
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /** Index of the title of an album or student section, -1 if none. */
    private static int row(LinearLayout list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof TextView && title.equals(((TextView) list.getChildAt(i)).getText().toString())) return i;
        return -1;
    }

    /** In a section's row under its title: 0 the count, 1 "see all". */
    private static View cell(LinearLayout list, String title, int i) {
        // The row right after the title holds the cells: 0 is the count, 1 is "see all".
        return ((ViewGroup) list.getChildAt(row(list, title) + 1)).getChildAt(i);
    }

    private static String count(LinearLayout list, String title) {
        return ((TextView) cell(list, title, 0)).getText().toString();
    }

    private static File file(String path) {
        return new File(Configuration.ABS_PATH_APP_STORAGE + path);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a "see all"; the sheet guids ExpandedPorfolioActivity then lists under the title. */
    private static List<String> expand(Activity from, View seeAll, String title) {
        assertEquals(View.VISIBLE, seeAll.getVisibility());
        seeAll.performClick();
        Activity expanded = AppHost.follow(from);
        assertEquals(title, text(expanded, R.id.tv_porfolio_expanded_title));
        // The screen must list exactly the sheets the app put in expandedSheet, and those guids
        // are returned.
        assertEquals(Application.getInstance().expandedSheet.size(), ((RecyclerView) expanded.findViewById(R.id.rv_porfolio_expanded)).getAdapter().getItemCount());
        return guids(Application.getInstance().expandedSheet);
    }

    private static List<String> guids(List<SheetModel> sheets) {
        List<String> out = new ArrayList<>();
        for (SheetModel s : sheets) out.add(s.getGuid());
        return out;
    }

    private static Map<String, Object> doc(String id) {
        return DDBBManager.getInstance().getDatabase().getDocument(id).toMap();
    }

    private static String guid(Map<String, Object> doc, String image) {
        // image is a layer key of the sheet document: "scan", "drawing" or "highlight".
        return (String) ((Map<?, ?>) doc.get(image)).get("guid");
    }

    /** Queued history entries as "REQUEST component". */
    private static List<String> history() throws Exception {
        // Selects every document whose type is "history"; SelectResult.all() nests each one under
        // the database's name, here "mydb".
        ResultSet rs = QueryBuilder.select(SelectResult.all()).from(DataSource.database(DDBBManager.getInstance().getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("history"))).execute();
        List<String> out = new ArrayList<>();
        for (Result r; (r = rs.next()) != null; ) {
            Map<?, ?> h = (Map<?, ?>) r.toMap().get("mydb");
            out.add(h.get("request") + " " + h.get("component_guid"));
        }
        return out;
    }

    /** Runs what is due on the main thread, a frame included. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the value is there (non-null, not false), up to 20 s. */
    private static <T> T await(Callable<T> value) {
        long end = System.currentTimeMillis() + 20000;
        try {
            for (T v; ; Thread.sleep(50)) {
                idle();
                // A Boolean false counts as not ready, so condition checks and value lookups share
                // this loop.
                if ((v = value.call()) != null && !Boolean.FALSE.equals(v)) return v;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 60 × 80 RGB JPEG; the preview test checks this size.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** POST images at the stub as the app does. A scan makes a sheet: its guid is returned, the scan's is that + "s". */
    private static String post(String type, String sheet, String classGuid, String album, String students) throws Exception {
        // The image guid is the sheet guid plus the type's first letter: s, d or h. The nanoTime
        // boundary keeps the multipart delimiter unique per call.
        String sheetGuid = sheet == null ? "pt-" + UUID.randomUUID() : sheet, image = sheetGuid + type.charAt(0), b = "pt" + System.nanoTime();
        String[][] fields = {{"image_type", type}, {"guid", image}, {"sheet_guid", sheetGuid}, {"sheet_album", album}, {"classroom_guid", classGuid}, {"students_guid", students}};
        String form = "";
        // Builds one multipart part per form field, each followed by a blank line and its value.
        for (String[] f : fields) form += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
        // ISO-8859-1 maps each byte to one char and back, so the JPEG bytes survive string
        // concatenation.
        form += "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + image + (type.equals("scan") ? ".jpg" : ".png")
                + "\"\r\nContent-Type: image/" + (type.equals("scan") ? "jpeg" : "png") + "\r\n\r\n" + new String(jpeg(), ISO_8859_1) + "\r\n--" + b + "--\r\n";
        send(API + "images", "multipart/form-data; boundary=" + b, form.getBytes(ISO_8859_1));
        // A new sheet returns its sheet guid; a layer added to an existing sheet returns the image
        // guid.
        return sheet == null ? sheetGuid : image;
    }

    private static void post(String url, String json) throws Exception {
        send(url, "application/json", json.getBytes(UTF_8));
    }

    private static void send(String url, String type, byte[] body) throws Exception {
        HttpURLConnection c = open(url);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", type);
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Every request carries the app's current session id.
        c.setRequestProperty("session", Application.getInstance().getSessionId());
        return c;
    }

    private static byte[] getBytes(String url) throws Exception {
        return open(url).getInputStream().readAllBytes();
    }

    private static String get(String url) throws Exception {
        return new String(getBytes(url), UTF_8);
    }

    private static int commit(String sheet, String image) throws Exception {
        return stubSheet(sheet).getJSONObject(image).getInt("commit");
    }

    /** The stub's sheet with that guid, or null. */
    private static JSONObject stubSheet(String guid) throws Exception {
        // fromCommit=0 lists every sheet; the sheet is found by a linear search on guid.
        JSONArray all = new JSONObject(get(API + "sheets?fromCommit=0")).getJSONObject("data").getJSONArray("sheets");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("guid").equals(guid)) return all.getJSONObject(i);
        return null;
    }
}
