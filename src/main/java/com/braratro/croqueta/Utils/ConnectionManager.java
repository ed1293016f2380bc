/*
 * Tracks whether the internet is reachable by polling a fixed HTTP endpoint every 4 seconds from a
 * background Timer, and tells registered listeners when the result flips. getSingleton lazily
 * builds the one instance, whose constructor starts the polling. checkConnection stores each
 * outcome in a volatile flag that other threads read through isConnectionAvailable. The first poll
 * only sets the initial state without notifying, so listeners hear about changes, not the starting
 * value. readConnectionResponse is the helper that reads a response body into one string.
 */
package com.braratro.croqueta.Utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class ConnectionManager {

    private static ConnectionManager instance = null;

    /**
     * False until the first poll finishes; this lets the first result set the state silently.
     */
    private boolean itsNotTheFirstCheck = false;
    private static final int CONNECTIVITY_CHECK_DELAY = 4000;

    private Vector<Listener> listeners;
    /**
     * Written on the Timer thread and read from callers' threads, hence volatile.
     */
    private volatile boolean connectionAvailable;
    private boolean wifiConnectionAvailable;

    private static Context context;

    public interface Listener {
        void notifyConnectionChange(boolean connectionAvailable);
    }


    /**
     * Stores the given context statically on every call, even when the instance already exists.
     * The check outside the lock skips synchronization once the instance is built; the check
     * inside stops two racing threads from each building one.
     */
    public static ConnectionManager getSingleton(Context context) {
        ConnectionManager.context = context;

        if (instance == null)
            synchronized (ConnectionManager.class) {

                if (instance == null)
                    instance = new ConnectionManager();

            }

        return instance;
    }

    private ConnectionManager() {
        super();

        connectionAvailable = false;
        wifiConnectionAvailable = false;
        listeners = new  Vector<Listener>();

        TimerTask timerClockTask = new TimerTask () {
            public void run()  {
                checkConnection();
            }
        };

        Timer timerStandBy = new Timer();
        // A delay of 0 runs the first check immediately; checks then repeat every 4000 ms on the
        // Timer's own thread.
        timerStandBy.schedule(timerClockTask, 0, CONNECTIVITY_CHECK_DELAY);
    }

    private void checkConnection() {

        boolean connectionAvailableNew = ConnectionManager.httpConnectivityAvailable();

        // Example: the flag is false and a poll returns true, so the flag becomes true, and
        // listeners are told only if an earlier poll has already run. Polls that repeat the same
        // value notify nobody.
        if (connectionAvailable != connectionAvailableNew) {

            connectionAvailable = connectionAvailableNew;

            if (itsNotTheFirstCheck)
                notifyConnectionChangedToAllListeners();

        }
        itsNotTheFirstCheck = true;
    }

    public boolean isConnectionAvailable() {
        return connectionAvailable;
    }


    public void notifyConnectionChangedToAllListeners() {

        // Listeners are called on whichever thread triggers this, which is the Timer thread for
        // polling; null entries are skipped.
        for (Listener listener : listeners)
            if (listener != null)
                listener.notifyConnectionChange(connectionAvailable);

    }

    public void addListener(Listener listener)  {
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener);
    }


    public static boolean httpConnectivityAvailable() {

        HttpURLConnection urlc = null;
        // The current time as a query parameter gives every request a distinct URL.
        String urlString = "http://www.msftncsi.com/ncsi.txt" +
            "?p=" + (System.currentTimeMillis());
        String readString = null;

        try {
            URL url = new URL(urlString);
            urlc = (HttpURLConnection) (url.openConnection());
            urlc.setReadTimeout(5000);
            urlc.setConnectTimeout(5000);
            urlc.setRequestMethod("GET"); // can be replace with HEAD
            urlc.setDoOutput(false);
            urlc.setDoInput(true);
            urlc.connect();

            // Reachability is decided by the body being read at all; its content is not compared,
            // and even an empty body yields a non-null string.
            readString = readConnectionResponse(urlc, false);

        } catch (Exception e) {
            // A bad URL, a timeout or an I/O failure all land here, leaving readString null so the
            // method returns false.
            AppLogger.error("INTERNET UNAVAILABLE");
        }

        return (readString != null);
    }


    public static String data = "";
    /**
     * Lines are appended without separators, so a body of "a" then "b" on two lines returns "ab".
     * With isGZIP the stream is decompressed first. Any read failure returns null after the stream
     * is closed.
     */
    public static String readConnectionResponse(HttpURLConnection urlc, boolean isGZIP) {

        StringBuffer sbResponse = new StringBuffer();
        BufferedInputStream bisContent = null;

        try {
            if (isGZIP)
                bisContent = new BufferedInputStream(new GZIPInputStream(urlc.getInputStream()));
            else
                bisContent = new BufferedInputStream(urlc.getInputStream());

            BufferedReader brReaderContent = new BufferedReader(new InputStreamReader(bisContent));

            String line;
            while ((line = brReaderContent.readLine()) != null) {
                sbResponse.append(line);
            }

            return sbResponse.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the buffered stream also closes the connection stream it wraps.
                if (bisContent != null)
                    bisContent.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
