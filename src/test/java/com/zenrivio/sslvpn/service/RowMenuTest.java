/*
 * Saves fourteen connections and exercises the long-press row menu. An idle row offers Details,
 * Add shortcut, Connect and Delete, and Details lists every peer. The active row offers Details,
 * Disconnect and Delete instead. Deleting the active connection disconnects it, broadcasts
 * UNINSTALL_SHORTCUT with its name and removes it from ConnectionStore. A row scrolled past the
 * last visible position can be deleted as well.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.fragment.ConnectionDetailsDialogFragment;
import com.zenrivio.sslvpn.fragment.RemoveConnectionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RowMenuTest {

    /**
     * Reads a TextView inside an alert dialog by view id.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsDetailsAndDeletesTheActiveConnection() throws Exception {
        // far's id is kept to check activation and deletion. The list sorts by name, so Far is row
        // 0, Office row 1 and the Zone rows follow.
        long far = saveConnection("Far", "ann", 443, "far.test");
        saveConnection("Office", "bob", 8443, "gateway.test", "localhost");
        for (int i = 0; i < 12; i++) {
            saveConnection("Zone " + i, "ann", 443, "gateway.test");
        }
        MainActivity main = startMain(null);
        AlertDialog menu = openRowMenu(main, 1);
        assertEquals("[Details, Add shortcut, Connect, Delete]", Arrays.toString(shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(0);
        AlertDialog details = (AlertDialog) awaitDialog(main, ConnectionDetailsDialogFragment.class).getDialog();
        assertEquals("Office", text(details, R.id.details_gateway_name));
        // Each peer of Office gets its own "host:port" line using the connection's single port,
        // with a newline after the last.
        assertEquals("gateway.test:8443\nlocalhost:8443\n", text(details, R.id.details_peers));

        tapRow(main, 0);
        grantConsent(main);
        await(() -> StateService.getInstance().isConfigurationActive(far));
        menu = openRowMenu(main, 0);
        assertEquals("[Details, Disconnect, Delete]", Arrays.toString(shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(2);
        AlertDialog remove = (AlertDialog) awaitDialog(main, RemoveConnectionDialogFragment.class).getDialog();
        assertEquals("Remove Far?", shadowOf(remove).getTitle().toString());
        assertEquals("far.test:443\n", text(remove, R.id.delete_peers));
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = main.findViewById(android.R.id.list);
        // Fourteen saved connections minus Far leaves 13 rows.
        await(() -> list.getCount() == 13 && !StateService.getInstance().isConnected());
        // Index 0 assumes the uninstall broadcast is the first one sent in this test.
        Intent uninstall = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
        assertEquals("Far", uninstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNull(ConnectionStore.getInstance().findById(far));

        // A row that is scrolled off screen goes too.
        int last = list.getCount() - 1;
        // Confirms the last row really is off screen before its menu is opened.
        assertTrue(last > list.getLastVisiblePosition());
        // Item 3 is Delete in the idle-row menu.
        shadowOf(openRowMenu(main, last)).clickOnItem(3);
        remove = (AlertDialog) awaitDialog(main, RemoveConnectionDialogFragment.class).getDialog();
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count falls from last + 1 to last.
        await(() -> list.getCount() == last);
    }
}
