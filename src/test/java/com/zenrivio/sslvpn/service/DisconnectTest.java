/*
 * Brings a tunnel up twice and closes it in two ways, through the row menu's Disconnect item and
 * through the system revoking the VPN, checking each time that the state returns to DISCONNECTED,
 * no notification remains and the row reads Not connected.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {

    private static void assertDisconnected(MainActivity main) throws InterruptedException {
        StateService state = StateService.getInstance();
        // answerPrompts waits for notification 101, so a count of zero here shows the service
        // removed it on disconnect.
        await(() -> state.getConnectionState() == ConnectionState.DISCONNECTED && notifications().size() == 0);
        assertEquals("Not connected", ((TextView) row(main, 0).findViewById(R.id.list_header_bottom)).getText().toString());
    }

    @Test
    public void menuDisconnectAndRevokeCloseTheTunnel() throws Exception {
        saveConnection("Office", "ann", 443, "gateway.test");
        MainActivity main = startMain(null);
        tapRow(main, 0);
        grantConsent(main);
        answerPrompts(main, "secret");
        AlertDialog menu = openRowMenu(main, 0);
        // With a tunnel up, item 1 of the row menu is Disconnect.
        assertEquals("Disconnect", shadowOf(menu).getItems()[1].toString());
        shadowOf(menu).clickOnItem(1);
        assertDisconnected(main);

        tapRow(main, 0);
        grantConsent(main);
        answerPrompts(main, "secret");
        // onRevoke is what Android calls when the VPN permission is withdrawn; calling it on the
        // service AppHost created simulates that.
        service().onRevoke();
        assertDisconnected(main);
    }
}
