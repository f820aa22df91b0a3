/*
 * Writes the app's log to a file under the app's files directory. The static helpers format a
 * line, also send INFO, WARN and ERROR to logcat, and post the line as a LogWriteTask to a worker
 * thread. LogFileOpener is posted to the same worker, so opening, writing and size-based rotation
 * happen as queued tasks, not on the caller's thread. initialize must run before any helper, or
 * getInstance throws. createLogArchive bundles the logs with each saved connection's configuration
 * for sharing.
 */
package com.zenrivio.sslvpn.service;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.Connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogService {

    private final WorkerThread worker;
    /**
     * SimpleDateFormat is not thread-safe, so LogWriteTask uses it only while holding the
     * LogService lock.
     */
    final DateFormat dateFormat;
    final Context context;
    final File logDirectory;
    /**
     * LogFileOpener and LogWriteTask reassign currentLogFile and logStream directly.
     */
    File currentLogFile;

    OutputStream logStream = null;
    private File archiveFile = null;
    private static LogService instance;

    private LogService(Context context) {
        this.context = context;
        worker = new WorkerThread("LogServiceThread");
        dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]", Locale.getDefault());

        logDirectory = new File(this.context.getFilesDir(), "logs");
        if (!logDirectory.exists()) {
            logDirectory.mkdirs();
        }

        // Only posts the first open, so logStream stays null until the worker has run it.
        openLogFile();
    }

    public static LogService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LogService not initialized correctly");
        }
        return instance;
    }

    /**
     * Only the first call takes effect.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new LogService(context);
        }
    }

    private void enqueue(String text) {
        worker.post(new LogWriteTask(this, text));
    }

    public static void verbose(String tag, String msg) {
        getInstance().write(Log.VERBOSE, tag, msg, null);
    }

    public static void errorWithCause(String tag, String msg, Throwable error) {
        getInstance().write(Log.ERROR, tag, msg, error);
    }

    public static void debug(String tag, String msg) {
        getInstance().write(Log.DEBUG, tag, msg, null);
    }

    final void openLogFile() {
        worker.post(new LogFileOpener(this));
    }

    public static void info(String tag, String msg) {
        getInstance().write(Log.INFO, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        getInstance().write(Log.ERROR, tag, msg, null);
    }

    /**
     * Builds "PRIORITY [tag] msg" and adds the throwable's localized message after a space. For
     * example, write(Log.ERROR, "ConfigParser", "Error while parsing configuration", e) sends the
     * stack trace to logcat and queues "ERROR [ConfigParser] Error while parsing configuration"
     * followed by e's message.
     */
    void write(int priority, String tag, String msg, Throwable error) {
        String text = "";

        switch (priority) {
            case Log.VERBOSE: {
                text += "VERBOSE ";
                break;
            }
            case Log.DEBUG: {
                text += "DEBUG ";
                break;
            }
            case Log.INFO: {
                text += "INFO ";
                Log.i(tag, msg, error);
                break;
            }
            case Log.WARN: {
                text += "WARN ";
                Log.w(tag, msg, error);
                break;
            }
            case Log.ERROR: {
                text += "ERROR ";
                Log.e(tag, msg, error);
                break;
            }
            // Any other priority gets no prefix and no logcat output.
            default: {
                break;
            }
        }

        text = text + "[" + tag + "] " + msg;
        if (error != null) {
            text = text + " " + error.getLocalizedMessage();
        }

        // Android priorities rise from VERBOSE to ASSERT, so VERBOSE is the only level kept out of
        // the file.
        if (priority >= Log.DEBUG) {
            enqueue(text);
        }
    }

    /**
     * Zips the current log, the backup log and each saved connection's stored configuration into
     * one archive. Returns a FileProvider URI for sharing, or null on I/O error.
     */
    public Uri createLogArchive() {
        final int BUFSIZE = 1024;
        byte[] data = new byte[BUFSIZE];
        List<File> files = new ArrayList<>();
        files.add(currentLogFile);
        files.add(new File(logDirectory, context.getString(R.string.logfile_backup)));

        // The archive path is fixed on first use and reused, so each call overwrites the previous
        // archive.
        if (archiveFile == null){
            archiveFile = new File(logDirectory, context.getString(R.string.logfile_archive));
        }

        ZipOutputStream out = null;

        try {
            FileOutputStream dest = new FileOutputStream(archiveFile);
            out = new ZipOutputStream(dest);

            // A log file that does not exist yet, such as the backup before the first rotation, is
            // left out. The others are copied in 1024-byte chunks.
            for (File file : files) {
                if (!file.exists()) {
                    continue;
                }
                FileInputStream fi = new FileInputStream(file);
                try {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    int count;
                    while((count = fi.read(data)) > 0) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                } finally {
                    fi.close();
                }
            }

            List<Connection> connections = ConnectionStore.getInstance().getConnections();
            /*
             * Write the connections as separate XML files, identifying them by db id and gateway name.
             * Each file in the archive will be named in the following format:
             * $(connection-db-id)-$(gateway-name).xml
             */
            for (Connection c : connections) {
                // For example, id 7 with gateway "Main Office" gives the entry
                // "7-Main_Office.xml". The entry holds the stored configuration as bytes in the
                // platform charset.
                String entryName = c.getId() + "-" + c.getGatewayName().replace(" ", "_") + ".xml";
                ZipEntry entry = new ZipEntry(entryName);
                out.putNextEntry(entry);
                out.write(c.getTargetConfig().getBytes());
                out.closeEntry();
            }

            // The return value is computed first, and then the finally block closes the zip stream
            // and its file stream. The archive is therefore complete before the caller uses the
            // URI. The authority must match the app's FileProvider declaration.
            return FileProvider.getUriForFile(context, "com.zenrivio.sslvpn.fileprovider", archiveFile);
        }
        catch(IOException e) {
            errorWithCause("LogService", "Error while creating log archive: ", e);
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) { }
        }

        return null;
    }
}
