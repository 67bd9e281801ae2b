package com.altero.pugpigbolt.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log: each line goes to logcat (tag "Bolt") and to files/logs/bolt.log, which
 * getExportUri shares through the FileProvider.
 */
public class Logger {
    private static final String TAG = "Bolt";
    private static final String AUTHORITY = "com.altero.pugpigbolt.logs";
    /** The file is started afresh once it grows past this size. */
    private static final long MAX_SIZE = 1024 * 1024;

    private final Context context;
    private final File file;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public Logger(Context context) {
        this.context = context;
        File dir = new File(context.getFilesDir(), "logs");
        dir.mkdirs();
        file = new File(dir, "bolt.log");
    }

    public void d(String format, Object... args) {
        write(Log.DEBUG, "D", format, args);
    }

    public void i(String format, Object... args) {
        write(Log.INFO, "I", format, args);
    }

    public void w(String format, Object... args) {
        write(Log.WARN, "W", format, args);
    }

    public File getLogFile() {
        return file;
    }

    /**
     * A content URI of the log file that other apps may read when granted.
     */
    public Uri getExportUri() {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /**
     * With no arguments the format is taken as plain text, so a '%' in it is harmless.
     */
    private synchronized void write(int priority, String level, String format, Object... args) {
        String message = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        Log.println(priority, TAG, String.valueOf(message));
        if (file.length() > MAX_SIZE) {
            file.delete();
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(timeFormat.format(new Date()) + " " + level + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "Can't write the log file", e);
        }
    }
}
