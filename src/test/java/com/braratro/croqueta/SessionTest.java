/*
 * Exercises session handling end to end: password and Google login, silent re-login on a later
 * start, the main menu, language switching, closing the session, version-driven data wipes,
 * reconnecting after losing connectivity, socket-pushed moments and the privacy link. The static
 * helpers form a small harness. await polls the main looper against a real-time limit, next and
 * opens take the next started activity and launch it, and login chains them into a full teacher
 * login. Every test starts from freshProcess, which disconnects the socket and clears the shared
 * Application singleton so no session carries over. Server behaviour is switched through stub
 * endpoints that stub posts to.
 */
package com.braratro.croqueta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.braratro.croqueta.Activities.ApplauseActivity;
import com.braratro.croqueta.Activities.LightBoxInitialActivity;
import com.braratro.croqueta.Activities.PorfolioActivity2;
import com.braratro.croqueta.Activities.ScanActivity;
import com.braratro.croqueta.Activities.SecretWordActivity;
import com.braratro.croqueta.Activities.SmileCameraActivity;
import com.braratro.croqueta.Activities.SmileInitialActivity;
import com.braratro.croqueta.Activities.LoginActivity;
import com.braratro.croqueta.Activities.MainActivity;
import com.braratro.croqueta.Controllers.HistoryController;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.Controllers.UserController;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Models.HistoryModel;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Jobs 1-11 of shared/JOBS.md: start, log in, menu, language, close session, moments. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Runs before each test to mimic a new process: drops the previous socket with its listeners,
     * clears the session and flags, removes the user listener and unlinks the stored data.
     */
    @Before
    public void freshProcess() {
        Application app = Application.getInstance();
        if (app.socket != null) { app.socket.off(); app.socket.disconnect(); app.socket = null; }
        app.setSessionId(null);
        app.loginUrl = null;
        app.croquetaTime = false;
        ApplauseActivity.isActive = false;
        UserController.setUserListener(null);
        Tools.unlink();
    }

    /**
     * Idles the main looper before each check, so work posted from background threads is applied
     * before the condition is read. Fails after 15 s of real time, naming what was awaited.
     */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the next activity the app starts and checks its class. */
    static Intent next(Class<?> type) {
        // A one-element array lets the lambda store the intent it polled.
        Intent[] next = new Intent[1];
        // Each poll removes an intent from the application-wide queue of started activities, so
        // the wait ends with the first one the app starts.
        await(type.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the next activity the app starts, as the system would. */
    static <T extends Activity> T opens(Class<T> type) {
        // setup drives the activity through create, start and resume, the way the system would
        // open it.
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    static LoginActivity loginScreen() {
        return (LoginActivity) AppHost.follow(AppHost.launch(true));
    }

    static void type(Activity screen, String user, String pass) {
        ((EditText) screen.findViewById(R.id.et_user)).setText(user);
        ((EditText) screen.findViewById(R.id.et_pass)).setText(pass);
    }

    /**
     * Where the downloaded avatar is stored; closeSessionWipesEverythingAndOpensLogin expects it
     * to be deleted.
     */
    static final File AVATAR = new File(Configuration.ABS_PATH_APP_STORAGE + "avatars/avatar.png");

    /** Logs in as the demo teacher: MainActivity opens and shows the avatar once it is downloaded. */
    static MainActivity login() {
        LoginActivity screen = loginScreen();
        type(screen, "teacher", "croqueta");
        screen.findViewById(R.id.btn_login).performClick();
        MainActivity main = opens(MainActivity.class);
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        // Waits until the file has content and the avatar view shows a bitmap 8 px wide, the size
        // the test expects of the downloaded image.
        await("avatar", () -> AVATAR.length() > 0 && avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);
        return main;
    }

    @Test
    public void logInWithUserAndPassword() {
        login();
        assertNotNull(Application.getInstance().getSessionId());
        assertEquals("teacher", PreferencesController.getUser());
        // the password itself is not kept, only the MD5 that the server takes
        assertEquals(Tools.toMd5("croqueta"), PreferencesController.getPass());
        assertTrue(PreferencesController.isLogged());
        // The socket connects only after the session exists, so it is awaited separately.
        await("socket", () -> Application.getInstance().socket.connected());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity screen = loginScreen();
        type(screen, "teacher", "wrong");
        ((EditText) screen.findViewById(R.id.et_pass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        String wrong = screen.getString(R.string.incorrect_user);
        // The login check is asynchronous, so the toast is polled rather than read right after
        // submitting.
        await("toast", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(Application.getInstance().getSessionId());
    }

    /** Taps Google sign-in and answers the account chooser with the account picked. */
    static void googleSignIn(LoginActivity screen, String email, String token) {
        // Google sign-in needs connectivity, so the helper waits for it before tapping.
        await("online", () -> ConnectionManager.getSingleton(screen).isConnectionAvailable());
        screen.findViewById(R.id.btn_google_sign_in).performClick();
        // Takes the chooser intent along with its request code, so the result can be delivered to
        // it.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Robolectric also records a start-for-result in the plain started-activities queue.
        // Discarding that copy keeps later assertNull checks on that queue meaningful.
        shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("id_token", token));
    }

    @Test
    public void logInWithGoogle() {
        googleSignIn(loginScreen(), "teacher@school.example", "token-teacher");
        opens(MainActivity.class);
        assertNotNull(Application.getInstance().getSessionId());
        assertEquals("teacher@school.example", PreferencesController.getUser());
        // A Google login stores this fixed value in place of the password hash.
        assertEquals("g00gle", PreferencesController.getPass());
        await("socket", () -> Application.getInstance().socket.connected());
    }

    @Test
    public void unknownGoogleAccountIsRefused() {
        LoginActivity screen = loginScreen();
        googleSignIn(screen, "stranger@elsewhere.example", "token-stranger");
        String unknown = screen.getString(R.string.google_account_unknown);
        await("toast", () -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(Application.getInstance().getSessionId());
    }

    /**
     * Queries Couchbase for any document whose component_guid matches; a first row means at least
     * one such entry is still queued.
     */
    static boolean queued(String component) {
        try {
            ResultSet rs = QueryBuilder.select(SelectResult.all()).from(DataSource.database(DDBBManager.getInstance().getDatabase()))
                    .where(Expression.property("component_guid").equalTo(Expression.string(component))).execute();
            return rs.next() != null;
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void laterStartLogsInAgainInTheBackground() {
        // Stored credentials and the logged-in flag make the next launch go straight to the main
        // screen.
        PreferencesController.setIsLogged(true);
        PreferencesController.setUser("teacher");
        PreferencesController.setPass(Tools.toMd5("croqueta"));
        // Queues an offline DELETE_SMILE action, which must be sent once the background login
        // succeeds.
        HistoryController.getInstance().addHistory(new HistoryModel("DELETE_SMILE", "h-session", "smile-session", 1L));
        assertTrue(queued("smile-session"));
        Activity main = AppHost.follow(AppHost.launch(true));
        // Until the background login finishes, the main screen shows the default avatar resource.
        assertEquals(R.drawable.user_default, shadowOf(((ImageView) main.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId());
        await("session", () -> Application.getInstance().getSessionId() != null);
        await("classes", () -> DDBBManager.getInstance().getClasses().size() == 2);
        await("socket", () -> Application.getInstance().socket.connected());
        // The queued entry disappears only after it has been replayed to the server.
        await("queue replayed", () -> !queued("smile-session"));
    }

    @Test
    public void laterStartWithGoogleSignsInSilently() {
        googleSignIn(loginScreen(), "teacher@school.example", "token-teacher");
        next(MainActivity.class);
        String first = Application.getInstance().getSessionId();
        assertNotNull(first);
        // Dropping the session makes the relaunch log in again; the silent Google sign-in must
        // return a different session id.
        Application.getInstance().setSessionId(null);
        assertTrue(AppHost.follow(AppHost.launch(true)) instanceof MainActivity);
        await("session", () -> Application.getInstance().getSessionId() != null);
        assertNotEquals(first, Application.getInstance().getSessionId());
        await("classes", () -> DDBBManager.getInstance().getClasses().size() == 2);
    }

    @Test
    public void mainMenuTilesVersionAndProfileMenu() {
        // Each tile click is checked with opens, which consumes the started intent, so every tile
        // must start exactly the listed screen.
        MainActivity main = login();
        assertEquals("v1.0.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        View menu = main.findViewById(R.id.ll_profile_menu_container);
        main.findViewById(R.id.iv_avatar).performClick();
        // Each tap on the avatar toggles the profile menu between VISIBLE and GONE.
        assertEquals(View.VISIBLE, menu.getVisibility());
        main.findViewById(R.id.iv_avatar).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        int[] tiles = {R.id.iv_porfolio_item, R.id.iv_applau_item, R.id.iv_camera_item, R.id.iv_word_item, R.id.iv_smile_item, R.id.iv_box_item};
        Class<?>[] screens = {PorfolioActivity2.class, ApplauseActivity.class, ScanActivity.class, SecretWordActivity.class,
                SmileInitialActivity.class, LightBoxInitialActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertNotNull(opens(screens[i].asSubclass(Activity.class)));
        }
    }

    /**
     * Finds the resumed MainActivity; get() throws if none is resumed, which fails the test.
     */
    static Activity resumedMain() {
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
    }

    @Test
    public void changeLanguageOfThisAndNextScreens() {
        Activity main = login();
        main.findViewById(R.id.iv_avatar).performClick();
        main.findViewById(R.id.ll_change_language).performClick();
        View selector = main.findViewById(R.id.ll_language_selector);
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Tapping the fade closes the selector without recreating the activity, so the same
        // instance stays resumed and the language stays at its default.
        main.findViewById(R.id.rl_language_fade).performClick();
        assertEquals(View.GONE, selector.getVisibility());
        assertSame(main, resumedMain());
        assertEquals("es_ES", PreferencesController.getLanguage());
        int[] choices = {R.id.rl_valencian, R.id.rl_galician, R.id.rl_spanish};
        // Each row holds the stored language code, the smile tile's label, and the title of the
        // light box screen in that language.
        String[][] texts = {{"ca", "Somriuròmetre", "Caixa de llum"}, {"gl", "Sorrisómetro", "Caixa de luz"}, {"es", "Sonrisómetro", "Caja de luz"}};
        for (int i = 0; i < choices.length; i++) {
            main.findViewById(R.id.iv_avatar).performClick();
            main.findViewById(R.id.ll_change_language).performClick();
            main.findViewById(choices[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(texts[i][0], PreferencesController.getLanguage());
            // The first argument is evaluated before the assignment, so this compares the old
            // instance with the new one. A language choice must recreate the activity.
            assertNotSame(main, main = resumedMain());
            assertEquals(texts[i][1], ((TextView) main.findViewById(R.id.tv_smile_item)).getText().toString());
            main.findViewById(R.id.iv_box_item).performClick();
            // The light box screen opened afterwards must also use the new language.
            Activity next = opens(LightBoxInitialActivity.class);
            assertEquals(texts[i][2], ((TextView) next.findViewById(R.id.tv_lightbox_title)).getText().toString());
        }
    }

    static File picture(String path) {
        // Creates an empty file, making parent directories as needed, so the test can check
        // afterwards whether a wipe deleted it.
        File f = new File(Configuration.ABS_PATH_APP_STORAGE + path);
        f.getParentFile().mkdirs();
        try { new FileOutputStream(f).close(); } catch (Exception e) { throw new RuntimeException(e); }
        return f;
    }

    @Test
    public void closeSessionWipesEverythingAndOpensLogin() {
        MainActivity main = login();
        await("classes", () -> DDBBManager.getInstance().getClasses().size() == 2);
        // The second path contains a space.
        File smile = picture("Pictures/Smiles/s.jpg"), box = picture("Pictures/Caja de luz/c/preview.png");
        PreferencesController.getAlbums();
        // Adds an album so the test can check that closing the session drops it.
        PreferencesController.addAlbum("Otoño");
        main.findViewById(R.id.iv_avatar).performClick();
        main.findViewById(R.id.ll_close_session).performClick();
        assertFalse(PreferencesController.isLogged());
        // Closing the session resets the classes commit to 0, so the next user's sync starts from
        // scratch.
        assertEquals(0, PreferencesController.getClassesCommit());
        assertNull(Application.getInstance().getSessionId());
        assertTrue(DDBBManager.getInstance().getClasses().isEmpty());
        assertFalse(AVATAR.exists() || smile.exists() || box.exists());
        // the next user's sheets bring only their own albums
        PreferencesController.addAlbum("Invierno");
        // Only the album added after closing remains.
        assertEquals(Collections.singleton("Invierno"), PreferencesController.getAlbums());
        // Closing the session must end by starting the login screen.
        opens(LoginActivity.class);
    }

    @Test
    public void updateWithNoStoredVersionForcesUnlinkOnce() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // A last-update time later than the first install makes the app see an update, and with no
        // stored version this launch must wipe the data.
        info.lastUpdateTime = info.firstInstallTime + 1000;
        PreferencesController.setIsLogged(true);
        File smile = picture("Pictures/Smiles/s.jpg");
        AppHost.follow(AppHost.launch(true));
        assertFalse(smile.exists());
        // After the wipe the app starts the login screen.
        next(LoginActivity.class);
        // MainActivity stored the version: the next start keeps the data
        smile = picture("Pictures/Smiles/s.jpg");
        PreferencesController.setIsLogged(true);
        AppHost.follow(AppHost.launch(true));
        // On this second launch the stored version matches, so the file survives.
        assertTrue(smile.exists());
    }

    @Test
    public void controlVersionResetsTheClassesCommitAfterAnUpdate() {
        login();
        await("classes", () -> DDBBManager.getInstance().getClasses().size() == 2);
        // Empties the database and pretends the previous sync stopped at commit 5 under an older
        // version.
        DDBBManager.getInstance().clearDatabase();
        PreferencesController.setClassesCommit(5);
        PreferencesController.setLastVersion("0.9.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The older stored version resets the commit to 0, so all classes come back. The commit
        // then ends at 2 and the stored version is brought up to date.
        await("classes from commit 0", () -> DDBBManager.getInstance().getClasses().size() == 2);
        assertEquals(2, PreferencesController.getClassesCommit());
        assertEquals("1.0.0", PreferencesController.getLastVersion());
        // controlVersion returns false when the stored version is current and true when it is
        // older.
        assertFalse(Tools.controlVersion(RuntimeEnvironment.getApplication()));
        PreferencesController.setLastVersion("0.0.0");
        assertTrue(Tools.controlVersion(RuntimeEnvironment.getApplication()));
    }

    /**
     * Posts a JSON body to a stub control endpoint of the test server and returns its parsed JSON
     * answer.
     */
    static JSONObject stub(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes("UTF-8")); }
        try (InputStream in = c.getInputStream()) { return new JSONObject(new String(in.readAllBytes(), "UTF-8")); }
    }

    @Test
    public void connectionComingBackLogsInAgain() throws Exception {
        assertTrue(ConnectionManager.httpConnectivityAvailable());
        // Cleared before login, so the app does not treat this as its first launch while
        // connectivity changes.
        Application.getInstance().firstTimeLaunched = false;
        login();
        ConnectionManager probe = ConnectionManager.getSingleton(RuntimeEnvironment.getApplication());
        await("online", probe::isConnectionAvailable);
        String first = Application.getInstance().getSessionId();
        try {
            stub("/stub/offline", "{\"offline\":true}");
            await("offline", () -> !probe.isConnectionAvailable());
        } finally {
            // Restoring the stub in finally keeps later tests from starting with the server
            // reporting offline.
            stub("/stub/offline", "{\"offline\":false}");
        }
        // A new session, different from the first and not null, shows that the app logged in again
        // once the connection returned.
        await("new session", () -> !first.equals(Application.getInstance().getSessionId()) && Application.getInstance().getSessionId() != null);
        MomentsTest.settle();
    }

    @Test
    public void momentsPushedOverTheSocketOpenTheirScreens() throws Exception {
        login();
        await("socket", () -> Application.getInstance().socket.connected());
        String session = Application.getInstance().getSessionId();
        String[] types = {"aplausometro", "sonrisometro", "palabra_secreta"};
        Class<?>[] screens = {ApplauseActivity.class, SmileCameraActivity.class, SecretWordActivity.class};
        for (int i = 0; i < types.length; i++) {
            // Only the third moment is pushed while the process reports itself as cached, so only
            // it should post a notification. None may exist before it.
            if (i == 2) { // the app in the background: a notification too
                ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
                background.pid = Process.myPid();
                background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                        .setProcesses(Collections.singletonList(background));
                assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
            }
            // The server pushes a moment of the given type to the sockets of this session; the
            // reply gives the number of sockets reached and the moment's guid.
            JSONObject moment = stub("/stub/croqueta-start", new JSONObject().put("session", session).put("type", types[i])
                    .put("classroom_guid", "class-a").put("word", "croqueta").toString());
            assertTrue(moment.getInt("sockets") > 0);
            // Each moment type must open its own screen; the screen is closed again before the
            // next push.
            opens(screens[i].asSubclass(Activity.class)).finish();
            // The app records the guid of the latest moment it received.
            assertEquals(moment.getString("guid"), Application.getInstance().croquetaGuid);
        }
        Notification note = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The single notification comes from the background push, and the app keeps the class and
        // word of the last moment.
        assertEquals("Momento Croqueta", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("class-a", Application.getInstance().croquetaClass);
        assertEquals("croqueta", Application.getInstance().croquetaWord);
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        LoginActivity screen = loginScreen();
        screen.findViewById(R.id.tv_legal_advise).performClick();
        // The link opens an external viewer through an ACTION_VIEW intent that carries the policy
        // address.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.publisher.example/es/politica-de-privacidad", view.getDataString());
    }
}
