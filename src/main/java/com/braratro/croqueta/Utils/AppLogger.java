package com.braratro.croqueta.Utils;

import android.util.Log;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Resources;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's logger: Logcat, standard output and, once started, a log file in the app storage.
 */
public class AppLogger {
	private static DataOutputStream logFileStream = null;

	public static void debug(String text) {
		Log.d("croqueta: ",text);
		System.out.print(text);
		if (logFileStream != null) writeIntoLogFile(text);
	}

	public static void info(String text) {
		// the text is logged in chunks of 1000 characters
		int number_of_lines = (text.length() / 1000);
		// Uses <= so the partial last chunk is logged: 2500 chars give 0-1000, 1000-2000 and
		// 2000-2500. Empty text or an exact multiple of 1000 adds an empty chunk.
		for (int line = 0; line <= number_of_lines; line++) {
			int last_position = (line + 1) * 1000;

			if (last_position > text.length()) {
				last_position = text.length();
			}

			Log.i("croqueta", text.substring(line * 1000, last_position));

			System.out.print(text.substring(line * 1000, last_position));
		}
		if (logFileStream != null) writeIntoLogFile(text);
	}

	public static void error(String text) {
		Log.e("croqueta: ",text);
		System.out.print(text);
		if (logFileStream != null) writeIntoLogFile(text);
	}

	/**
	 * Opens the log file in the application storage for appending, creating
	 * it if needed and recreating it when it has grown too big.
	 */
	public static boolean startFileLogging() {
		// Returns false when already open or without a context.
		if (logFileStream == null && Resources.getContext() != null) {

			try {
				// Creo el directorio
				File makeLogDir = new File(Configuration.ABS_PATH_APP_STORAGE);
				makeLogDir.mkdir();

				// The path is joined without a separator, so it must end with one.
				File logfile = new File(Configuration.ABS_PATH_APP_STORAGE + "log.txt");

				// me fijo si existe y sino no es necesario que lo borre ni
				// nada
				if (logfile.exists() == false) {
					logfile.createNewFile();
				} else { // si ya existe mido el tamaño y si me supera un
							// limite
					// entonces lo trunco
					info("file size: " + logfile.length());
					// Integer division: the file is recreated only from 5,001,000 bytes.
					if ((logfile.length() / 1000) > 5000) {
						logfile.delete();
						logfile.createNewFile();
					}
				}
				
				logFileStream = new DataOutputStream(new FileOutputStream(Configuration.ABS_PATH_APP_STORAGE + "log.txt",true));

				return true;

			} catch (Exception e) {
				Log.e("custom: ",
						"AppLogger.startFileLogging() failed to create the log file (" + e.toString() + ")."); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public static void finishFileLogging() {
		// Cerramos el archivo
		try {
			if (logFileStream != null) {
				logFileStream.close();
			}

		} catch (Exception e) {
			Log.e("custom: ", "AppLogger.finishFileLogging() failed to close the log file (" + e.toString() + ").");
		} finally {
			// Cleared even if close fails, so logging can start again.
			logFileStream = null;
		}
	}

	private static void writeIntoLogFile(String text)
	{
		if (logFileStream != null) {
			try {
				// writeUTF adds a two-byte length prefix and uses modified UTF-8, so the file is
				// not plain text. Entries over 65535 encoded bytes throw and only reach Logcat.
				logFileStream.writeUTF(text);
				logFileStream.flush();

			} catch (Exception e) {
				Log.e("custom: ",
						"AppLogger.writeIntoLogFile() failed to write into the log file (" + e.toString() + ").");
			}
			
		} else {
			error("logFileStream null");
		}
	}
}
