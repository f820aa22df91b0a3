/*
 * Appends one timestamped line to the current log file. Once the file reaches 5 MiB, it renames
 * the file to the backup name and reopens the current file through LogService.openLogFile.
 */
package com.zenrivio.sslvpn.service;

import android.util.Log;

import com.zenrivio.sslvpn.R;

import java.io.File;
import java.util.Date;

class LogWriteTask implements Runnable {

    final LogService logService;
    final String message;

    LogWriteTask(LogService logService, String message) {
        this.logService = logService;
        this.message = message;
    }

    @Override
    public void run() {
        // Holding the LogService lock stops two tasks from using the shared date format or stream
        // at the same time.
        synchronized (logService) {
            String date = logService.dateFormat.format(new Date());
            String text = date + " ";
            // Removing line feeds keeps each message on a single line of the file.
            text += message.replace("\n", ""); // Remove existing line feed
            text = text + "\n"; // Add system independant line feed
            try {
                logService.logStream.write(text.getBytes());
            }
            catch (Exception e) {
                Log.e("LogService", "Error while writing log", e);
            }
            // 5 * 1024 * 1024 is 5,242,880 bytes. The reopen is posted to the worker as a new task
            // rather than done inside this one.
            if (logService.currentLogFile.length() >= 5 * 1024 * 1024) {
                File archivedLog = new File(logService.logDirectory, logService.context.getString(R.string.logfile_backup));
                logService.currentLogFile.renameTo(archivedLog);
                logService.openLogFile();
            }
        }
    }
}
