/*
 * Creates a home-screen shortcut for a saved connection from its row menu, then starts
 * MainActivity with that shortcut intent and checks that it connects that connection. It also
 * switches from the active connection to another row through the warning dialog, and delivers the
 * shortcut again to the running activity through a new intent. The second test pins which intents
 * yield a connection id.
 */
package com.zenrivio.sslvpn.activity;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.fragment.CertificateDialogFragment;
import com.zenrivio.sslvpn.fragment.ConnectionActionFragment;
import com.zenrivio.sslvpn.service.AppHost;
import com.zenrivio.sslvpn.service.StateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void shortcutConnectsItsConnectionAndARowTapSwitchesConnections() throws Exception {
        long far = saveConnection("Far", "ann", 443, "far.test");
        long office = saveConnection("Office", "bob", 443, "gateway.test");
        MainActivity main = startMain(null);
        // Item 1 of this row menu is the shortcut entry; the install request goes out as a
        // broadcast, read back from the application shadow.
        shadowOf(openRowMenu(main, 0)).clickOnItem(1);
        Intent install = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Far", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Only the action prefix is checked, so a suffix after it is allowed; the connection is
        // identified by the long extra.
        assertTrue(shortcut.getAction().startsWith("com.zenrivio.sslvpn.action.SHORTCUT"));
        assertEquals(far, shortcut.getLongExtra("com.zenrivio.sslvpn.connectionId", -1));

        main = startMain(shortcut);
        grantConsent(main);
        StateService state = StateService.getInstance();
        // No prompts are answered here; await polls until the far connection is the active
        // configuration.
        await(() -> state.isConfigurationActive(far));

        // Tapping another row while a connection is active raises the warning carrying the tapped
        // row's id, instead of connecting at once.
        tapRow(main, 1);
        ConnectionActionFragment warning = awaitDialog(main, ConnectionActionFragment.class);
        assertEquals(office, warning.getArguments().getLong("connection_id"));
        // Continue disconnects and then opens the office connection, so consent is asked again and
        // its certificate prompt follows.
        click(warning, DialogInterface.BUTTON_POSITIVE);
        grantConsent(main);
        CertificateDialogFragment cert = awaitDialog(main, CertificateDialogFragment.class);
        assertEquals("CN=gateway.test", ((TextView) cert.getDialog().findViewById(R.id.cert_subject_field)).getText().toString());
        // Rejecting the certificate ends the attempt, and await waits until nothing is connected.
        click(cert, DialogInterface.BUTTON_NEGATIVE);
        await(() -> !state.isConnected());

        // Driving the same controller through stop, newIntent and restart hands the shortcut to
        // the existing activity instance, covering the new-intent path rather than a fresh start.
        AppHost.main.pause().stop();
        AppHost.main.newIntent(shortcut).restart().start().resume();
        grantConsent(main);
        await(() -> state.isConfigurationActive(far));
    }

    @Test
    public void connectionIdIsReadOnlyFromShortcutIntents() {
        // Both the SHORTCUT action and the long extra are needed; otherwise the result is -1.
        // setAction returns the same intent, so its extra stays while the action changes.
        Intent intent = new Intent("com.zenrivio.sslvpn.action.SHORTCUT.7").putExtra("com.zenrivio.sslvpn.connectionId", 7L);
        assertEquals(7, MainActivity.getConnectionIdFromIntent(intent));
        assertEquals(-1, MainActivity.getConnectionIdFromIntent(new Intent("com.zenrivio.sslvpn.action.SHORTCUT.7")));
        assertEquals(-1, MainActivity.getConnectionIdFromIntent(intent.setAction(Intent.ACTION_MAIN)));
        assertEquals(-1, MainActivity.getConnectionIdFromIntent(intent.setAction(null)));
    }
}
