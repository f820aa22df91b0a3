/*
 * Runs on LogService's worker. It closes any open log stream and reopens the current log file, so
 * both startup and rotation continue on a fresh stream.
 */
package com.zenrivio.sslvpn.service;

import com.zenrivio.sslvpn.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class LogFileOpener implements Runnable{

    final LogService logService;

    LogFileOpener(LogService logService) {
        this.logService = logService;
    }

    @Override
    public void run() {
        if (logService.logStream != null) {
            try {
                logService.logStream.close();
            }
            catch (IOException e) { }
        }

        logService.currentLogFile = new File(logService.logDirectory, logService.context.getString(R.string.logfile_current));
        try {
            // The true argument appends to an existing log file instead of truncating it.
            logService.logStream = new FileOutputStream(logService.currentLogFile, true);
        }
        catch (FileNotFoundException e) { }
    }
}
