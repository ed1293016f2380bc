/*
 * Robolectric tests drive the app's applause meter and secret-word screens in two ways: opened
 * from the main menu after a login, and as moments the server pushes over socket.io. A
 * MediaRecorder shadow reports whatever level the test sets, and it can make stop throw. setUp
 * pauses the Choreographer so that frames advance only with the looper clock. tearDown disconnects
 * the socket and resets the shadow's static fields so that no state carries into the next test.
 * Moment tests need a connected socket before they post to the stub's start endpoint, then poll
 * the stub until the app's result is stored; PortfolioTest reuses settle.
 */
package com.braratro.croqueta;

import static org.junit.Assert.*;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.*;

import com.braratro.croqueta.Activities.*;
import com.braratro.croqueta.Utils.Application;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Applause meter and secret word (jobs 22, 23); its helpers serve SmilesTest too. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MomentsTest.Microphone.class)
public class MomentsTest {

    /** The microphone: the loudest level the class made since the last read. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static, so a test can set it without a handle on the recorder instance; every
         * getMaxAmplitude call returns it unchanged until the test writes it again.
         */
        static int level;
        /**
         * stopFails makes stop throw as a recorder stopped with nothing captured would; released
         * records that release ran, so a test can check the microphone is freed even when stop
         * failed.
         */
        static boolean stopFails, released;
        @Implementation protected int getMaxAmplitude() { return level; }
        @Implementation protected void stop() {
            // Thrown before delegating, so the parent shadow's stop never runs on this path.
            if (stopFails) throw new IllegalStateException("stopped before any sound");
            super.stop();
        }
        /**
         * The flag is set before delegating, so it stays true even if the parent release throws.
         */
        @Implementation protected void release() { released = true; super.release(); }
    }

    @Before
    public void setUp() { frames(); }

    @After
    public void tearDown() { leave(); Microphone.level = 0; Microphone.stopFails = Microphone.released = false; }

    /** Frames come at the display's pace as the clock moves (unpaused, Robolectric runs an endless animation's frames at once, forever). */
    static void frames() { ShadowChoreographer.setPaused(true); }

    static void leave() {
        // The socket is null when a test never logged in, as the recognizer-lifecycle test does,
        // hence the check.
        if (Application.getInstance().socket != null) Application.getInstance().socket.disconnect();
        // Cleared so that the next test's app does not start as if a moment were still running.
        Application.getInstance().croquetaTime = false;
    }

    /** Lets the main thread run for ms, a frame at a time. */
    static void run(int ms) {
        // Each step is one 17 ms frame, and the time is rounded up to whole frames: run(300) makes
        // 18 steps (t = 0, 17, …, 289), that is 306 ms; run(0) does nothing.
        for (int t = 0; t < ms; t += 17) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /**
     * The condition is checked before any time passes, so a condition already true returns at
     * once. Otherwise each poll advances the looper a frame and sleeps 40 ms of real time so HTTP
     * and socket threads can progress; it fails after 20 s of wall time.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            run(17);
            Thread.sleep(40);
        }
    }

    /** Waits until the app's background tasks and main-thread messages have been quiet for a second,
     *  so that what a test set going (replays, logins) does not land in the next test. */
    static void settle() throws Exception {
        // AsyncTask's shared executor is cast so that its active count and queue can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ends after 20 idle polls in a row, about 20 × 57 ms of wall time; any busy poll resets
        // the count to 0. The 400-poll cap ends the loop without failing if the app never goes
        // quiet.
        for (int quiet = 0, t = 0; quiet < 20 && t < 400; t++) {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            run(17);
            Thread.sleep(40);
        }
    }

    /**
     * Adds the session header only when one is given, and a body with its Content-Type only when
     * body is non-null.
     */
    static String http(String method, String url, String session, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (session != null) c.setRequestProperty("session", session);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) { out.write(body); }
        }
        // Status 400 and above is read from the error stream, so an error body comes back as text
        // and getInputStream does not throw.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Calls the stub's control API without a session header and parses its reply as JSON; a null
     * json sends the request with no body.
     */
    static JSONObject stub(String method, String path, String json) throws Exception {
        return new JSONObject(http(method, "https://app.example/stub/" + path, null, "application/json",
                json == null ? null : json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Logs in as the teacher on the login screen the app starts with; returns the main menu. */
    static MainActivity login() throws Exception {
        // launch(true) followed by follow yields the login screen that the app opens first.
        Activity login = AppHost.follow(AppHost.launch(true));
        ((EditText) login.findViewById(R.id.et_user)).setText("teacher");
        ((EditText) login.findViewById(R.id.et_pass)).setText("croqueta");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously, so the test waits until the login screen has queued the
        // next activity before following it.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (MainActivity) AppHost.follow(login);
    }

    /**
     * Clicks a main-menu tile and returns the activity that the click started.
     */
    static Activity tile(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return AppHost.follow(main);
    }

    /** What the app started from its application context (socket, controllers), once it asks. */
    static Intent asked() throws Exception {
        // peek leaves the intent in place while waiting; getNext then takes it, so the next call
        // waits for a new start.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity followApp() throws Exception {
        Intent next = asked();
        // The class is resolved from the intent's component and built with that same intent, so
        // the app's extras reach onCreate.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The server pushes a moment over socket.io to this session; returns its guid. */
    static String moment(String type, String extra) throws Exception {
        // Until the socket is connected, the server's push would reach no one.
        until(() -> Application.getInstance().socket.connected());
        // extra is spliced into the JSON as it stands, so it must begin with a comma:
        // ",\"word\":\"gato\"" makes {"session":"…","type":"palabra_secreta","word":"gato"}.
        JSONObject r = stub("POST", "croqueta-start", "{\"session\":\"" + Application.getInstance().getSessionId()
                + "\",\"type\":\"" + type + "\"" + extra + "}");
        // The stub reports how many sockets received the push; exactly 1 means only this app's
        // session got the moment.
        assertEquals(1, r.getInt("sockets"));
        return r.getString("guid");
    }

    /** What the app sent to end the moment, once it is there. */
    static JSONObject result(String guid) throws Exception {
        // Polls until the stored moment has a non-null result, then fetches it once more to read
        // its data.
        until(() -> !stub("GET", "croqueta/" + guid, null).isNull("result"));
        return stub("GET", "croqueta/" + guid, null).getJSONObject("result").getJSONObject("data");
    }

    /**
     * Counts the visible stars in this fixed order and stops at the first one not visible. It then
     * asserts that every later star is hidden, so visible, visible, gone, gone, gone gives 2,
     * while visible, gone, visible fails.
     */
    static int stars(Activity applause) {
        int[] ids = {R.id.iv_star_green_2, R.id.iv_star_green, R.id.iv_star_yellow, R.id.iv_star_orange, R.id.iv_star_red};
        int n = 0;
        while (n < 5 && applause.findViewById(ids[n]).getVisibility() == View.VISIBLE) n++;
        for (int i = n; i < 5; i++) assertNotEquals("a star above a missing one", View.VISIBLE, applause.findViewById(ids[i]).getVisibility());
        return n;
    }

    /**
     * The result screen must be ApplauseResultActivity, show the congrats text, and hold exactly
     * one confetti view.
     */
    static void assertCongrats(Activity result) {
        assertTrue(result instanceof ApplauseResultActivity);
        assertEquals(result.getString(R.string.congrats), ((TextView) result.findViewById(R.id.tv_applause_result)).getText().toString());
        assertEquals(1, ((FrameLayout) result.findViewById(R.id.fl_applause_result_confetti)).getChildCount());
    }

    @Test
    public void applauseFromTheMenuShowsTheStarsLevelByLevelThenTheResult() throws Exception {
        Activity applause = tile(login(), R.id.iv_applau_item);
        View arrow = applause.findViewById(R.id.iv_app_arrow);
        applause.findViewById(R.id.iv_applause_icon).performClick();
        int shown = 0;
        // Raises the level by 1000 every 300 ms until the screen starts its result. Levels are
        // capped at 32767, the highest amplitude MediaRecorder reports. The assert stops the loop
        // once the level reaches 40000, after 40 steps.
        for (int level = 0; shadowOf(applause).peekNextStartedActivity() == null; level += 1000) {
            assertTrue("no result at the loudest", level < 40000);
            Microphone.level = Math.min(level, 32767);
            run(300);
            // The star count may only grow as the sound gets louder.
            assertTrue(stars(applause) >= shown);
            shown = stars(applause);
        }
        assertEquals(5, shown);
        // getY equals getTop plus translationY, so a getY below getTop means the arrow was moved
        // up from where it was laid out.
        assertTrue(arrow.getY() < arrow.getTop());
        assertCongrats(AppHost.follow(applause));
    }

    @Test
    public void applauseHiddenMidwayCanBeStartedAgain() throws Exception {
        Activity applause = tile(login(), R.id.iv_applau_item);
        View icon = applause.findViewById(R.id.iv_applause_icon);
        icon.performClick();
        // Set right after the tap that starts listening, so the stop inside onStop throws, and the
        // test still expects release to have run.
        Microphone.stopFails = true;                              // at once: the recorder can't stop
        getInstrumentation().callActivityOnStop(applause);      // a call comes in
        assertTrue("the microphone is let go", Microphone.released);
        Microphone.stopFails = false;
        // After the restart, the icon must be shown again and a second tap must start listening; a
        // loud level then leads to the result.
        getInstrumentation().callActivityOnRestart(applause);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Microphone.level = 30000;
        until(() -> shadowOf(applause).peekNextStartedActivity() != null);
    }

    @Test
    public void applauseMomentOverTheSocketEndsWithSuccess() throws Exception {
        // The login creates the session and the socket that moment() waits for.
        login();
        String guid = moment("aplausometro", "");
        Activity applause = followApp();
        assertTrue(applause instanceof ApplauseActivity);
        Microphone.level = 30000;   // it listens at once: no tap
        until(() -> shadowOf(applause).peekNextStartedActivity() != null);
        assertCongrats(AppHost.follow(applause));
        // The app reports success 1 and clears croquetaTime once the moment ends.
        assertEquals(1, result(guid).getInt("success"));
        assertFalse(Application.getInstance().croquetaTime);
    }

    @Test
    public void backDuringAMomentCancelsIt() throws Exception {
        login();
        String guid = moment("aplausometro", "");
        followApp().findViewById(R.id.iv_back_from_applause).performClick();
        assertEquals(0, result(guid).getInt("success"));
        guid = moment("palabra_secreta", ",\"word\":\"gato\"");
        followApp().findViewById(R.id.iv_back_from_secret_word).performClick();
        assertEquals(0, result(guid).getInt("success"));
    }

    /**
     * Builds a results bundle with the given candidates, in order, and hands it to the latest
     * recognizer's listener.
     */
    static void hear(String... words) {
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
    }

    @Test
    public void secretWordFromTheMenuMatchesOnlyTheWordAsTyped() throws Exception {
        Activity word = tile(login(), R.id.iv_word_item);
        ((EditText) word.findViewById(R.id.et_secret_word)).setText("Croqueta");
        word.findViewById(R.id.tv_save_secret_word).performClick();
        word.findViewById(R.id.iv_mic).performClick();
        Intent listen = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The recognizer is asked for Spanish.
        assertEquals("es", listen.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Neither candidate equals "Croqueta" with its capital letter, so confetti stays hidden.
        // The next call matches on its second candidate, which shows that every candidate is
        // checked and that the match is exact.
        hear("croqueta", "croquetas");
        View confetti = word.findViewById(R.id.iv_secret_word_confeti);
        assertEquals(View.GONE, confetti.getVisibility());
        hear("hola", "Croqueta");
        assertEquals(View.VISIBLE, confetti.getVisibility());
        assertEquals(word.getString(R.string.congrats), ((TextView) word.findViewById(R.id.tv_listening_word)).getText().toString());
        assertEquals("Croqueta", ((TextView) word.findViewById(R.id.tv_word_to_guess)).getText().toString());
    }

    @Test
    public void secretWordMomentListensAtOnceAndSendsTheWordHeard() throws Exception {
        login();
        String guid = moment("palabra_secreta", ",\"word\":\"gato\"");
        assertTrue(followApp() instanceof SecretWordActivity);
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        hear("pato");
        // Half a second of real time gives a wrong answer time to reach the stub; the result must
        // still be null.
        Thread.sleep(500);
        assertTrue(stub("GET", "croqueta/" + guid, null).isNull("result"));
        hear("gato");
        JSONObject sent = result(guid);
        assertEquals(1, sent.getInt("success"));
        assertEquals("gato", sent.getString("word"));
    }

    @Test
    public void closingTheSecretWordLetsTheRecognizerGo() {
        // Runs the screen through its whole lifecycle down to destroy; the recognizer it created
        // must end up destroyed.
        Robolectric.buildActivity(SecretWordActivity.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }
}
