/*
 * Writes through LogService and polls the log files under the app's logs directory with await. It
 * checks the line format and the INFO level, then that about five megabytes of output move the
 * file to sslvpn.log.1 and that later lines go to a new sslvpn.log.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void linesAreTimestampedAndTheLogRotatesAtFiveMegabytes() throws Exception {
        File logs = new File(app().getFilesDir(), "logs");
        File current = new File(logs, "sslvpn.log");
        File backup = new File(logs, "sslvpn.log.1");
        LogService.info("Tag", "first line");
        LogService.verbose("Tag", "verbose line");
        await(() -> current.length() > 0);
        // matches() must cover the whole file, so this also expects the verbose line not to have
        // been written.
        assertTrue(Files.readString(current.toPath()).matches(
                "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] INFO \\[Tag\\] first line\n"));

        // Five lines of 1024 * 1024 'x' characters add up to 5,242,880 characters plus their
        // prefixes, which is enough for the backup to reach the length checked below.
        char[] block = new char[1024 * 1024];
        Arrays.fill(block, 'x');
        for (int i = 0; i < 5; i++) {
            LogService.debug("Tag", new String(block));
        }
        await(() -> backup.exists() && current.exists());
        assertTrue(backup.length() >= 5 * 1024 * 1024);
        LogService.error("Tag", "after rotation");
        await(() -> current.length() > 0);
        // After rotation the new line must end the current file rather than the backup.
        assertTrue(Files.readString(current.toPath()).endsWith("ERROR [Tag] after rotation\n"));
    }
}
