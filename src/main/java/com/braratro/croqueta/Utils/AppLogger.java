package com.braratro.croqueta.Utils;

/**
 * Logger used by the controllers; every call is handed on to l.
 */
public class AppLogger {

    public static void info(String text) {
        l.i(text);
    }

    public static void error(String text) {
        l.e(text);
    }

    public static void debug(String text) {
        l.d(text);
    }

    public static void i(String text) {
        l.i(text);
    }

    public static void e(String text) {
        l.e(text);
    }
}
