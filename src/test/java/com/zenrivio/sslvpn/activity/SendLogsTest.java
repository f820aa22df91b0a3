/*
 * Checks the Send logs menu action end to end: once a log line is on disk, the action starts a
 * chooser wrapping an ACTION_SEND for a zip served by the app's FileProvider, and the zip holds
 * the log file and one XML file per saved connection.
 */
package com.zenrivio.sslvpn.activity;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.service.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

    @Test
    public void logsAndConfigurationsAreSharedAsAZipThroughTheFileProvider() throws Exception {
        long id = saveConnection("Main Office", "ann", 443, "gateway.test");
        MainActivity main = startMain(null);
        LogService.info("SendLogsTest", "a line");
        // Polling until the log file is non-empty makes sure the line written through LogService
        // is on disk before the zip is built.
        await(() -> new File(main.getFilesDir(), "logs/sslvpn.log").length() > 0);
        shadowOf(main).clickMenuItem(R.id.action_menu_send_logs);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.diagnostics_chooser_header), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the content URI without the provider being
        // exported.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority and the logs path come from the FileProvider setup; the zip name is fixed.
        assertEquals("content://com.zenrivio.sslvpn.fileprovider/logs/sslvpn-logs.zip", uri.toString());
        assertEquals("application/zip", send.getType());

        List<String> names = new ArrayList<>();
        // Reading through the content resolver goes through the provider, so this proves the URI
        // maps to a real file.
        try (ZipInputStream zip = new ZipInputStream(main.getContentResolver().openInputStream(uri))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
                // Only the XML entries are checked for content: each must start with the
                // config_xml that saveConnection stored.
                if (entry.getName().endsWith(".xml")) {
                    assertTrue(new String(zip.readAllBytes(), "UTF-8").startsWith("<ssl-tunnel name=\"Main Office\">"));
                }
            }
        }
        // Order matters: the log comes first, then each configuration as id-name with spaces
        // replaced by underscores, for example id 1 and "Main Office" give "1-Main_Office.xml".
        assertEquals(List.of("sslvpn.log", id + "-Main_Office.xml"), names);
    }
}
