/*
 * Adds a connection to localhost:443 and walks the certificate, login and challenge dialogs. A
 * binder service registered under vpn_management captures the VpnConfig the app passes to
 * establishVpn. After the challenge, the test checks several results: the row stored in
 * connection_tbl, the tunnel addresses, routes and DNS, the list row text, notification 101, and
 * the log line written once the session is up. Each step waits with await until the expected
 * dialog or state appears.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.IVpnManager;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.net.VpnConfig;
import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.fragment.AuthDialogFragment;
import com.zenrivio.sslvpn.fragment.CertificateDialogFragment;
import com.zenrivio.sslvpn.fragment.ChallengeDialogFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class NewConnectionTest {

    @Test
    public void newConnectionIsStoredListedAndActivated() throws Exception {
        // A one-element array lets the anonymous IVpnManager hand the captured config back to the
        // test body.
        VpnConfig[] tunnel = new VpnConfig[1];
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, new IVpnManager.Default() {
            @Override
            public ParcelFileDescriptor establishVpn(VpnConfig config) {
                tunnel[0] = config;
                try {
                    // Closing the write end of a new pipe lets establishVpn return a real
                    // descriptor with no tunnel behind it.
                    ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                    pipe[1].close();
                    return pipe[0];
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        MainActivity main = startMain(null);
        addConnection(main, "localhost", "443");

        CertificateDialogFragment cert = awaitDialog(main, CertificateDialogFragment.class);
        assertEquals("CN=127.0.0.1", ((TextView) cert.getDialog().findViewById(R.id.cert_subject_field)).getText().toString());
        click(cert, DialogInterface.BUTTON_POSITIVE);

        AuthDialogFragment auth = awaitDialog(main, AuthDialogFragment.class);
        type(auth, R.id.auth_username_input, "alice");
        type(auth, R.id.auth_password_input, "secret");
        click(auth, DialogInterface.BUTTON_POSITIVE);

        ChallengeDialogFragment challenge = awaitDialog(main, ChallengeDialogFragment.class);
        // The challenge text embeds the user name, so this shows that "alice" reached the engine.
        assertEquals("Enter the code sent to alice",
                ((TextView) challenge.getDialog().findViewById(R.id.challenge_field)).getText().toString());
        type(challenge, R.id.challenge_input, "4711");
        click(challenge, DialogInterface.BUTTON_POSITIVE);

        ListView list = main.findViewById(android.R.id.list);
        // Both conditions are needed: the row appears when the configuration is saved, which
        // happens before the state reaches CONFIGURED.
        await(() -> list.getCount() == 1 && StateService.getInstance().getConnectionState() == ConnectionState.CONFIGURED);
        try (ConnectionDatabaseHelper helper = new ConnectionDatabaseHelper(app());
             Cursor row = helper.getReadableDatabase().rawQuery("SELECT name, username, port FROM connection_tbl", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("127.0.0.1", row.getString(0));
            assertEquals("alice", row.getString(1));
            assertEquals(443, row.getInt(2));
        }

        assertEquals("127.0.0.1", tunnel[0].session);
        assertEquals("[10.8.0.2/24]", tunnel[0].addresses.toString());
        assertEquals("[10.8.0.1]", tunnel[0].dnsServers.toString());
        assertTrue(tunnel[0].routes.toString().contains("10.8.0.0/24"));

        View view = row(main, 0);
        assertEquals("127.0.0.1", ((TextView) view.findViewById(R.id.list_header_top)).getText().toString());
        assertEquals("Connected", ((TextView) view.findViewById(R.id.list_header_bottom)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) view.findViewById(R.id.list_endpoint)).getText().toString());
        await(() -> notifications().getNotification(101) != null);
        File log = new File(app().getFilesDir(), "logs/sslvpn.log");
        await(() -> contains(log, "INFO [sslvpn] Session with 127.0.0.1:443 up for alice"));
    }

    /**
     * Returns false while the log file is missing or unreadable, so await keeps polling instead of
     * failing on an IOException.
     */
    private static boolean contains(File file, String text) {
        try {
            return Files.readString(file.toPath()).contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
