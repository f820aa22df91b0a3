/*
 * Checks validation in the Add dialog and the warning shown when adding while a tunnel is up. Port
 * and address errors appear together and keep the dialog open; editing a field clears its error,
 * and an address that cannot be resolved is reported after the positive button. With a connection
 * active, Add first shows the warning with no arguments, and continuing disconnects and then opens
 * the Add dialog.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.fragment.AddConnectionDialogFragment;
import com.zenrivio.sslvpn.fragment.ConnectionActionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDialogTest {

    @Test
    public void badEntriesShowTheirErrorsAndActiveConnectionIsDisconnectedFirst() throws Exception {
        saveConnection("Far", "ann", 443, "far.test");
        MainActivity main = startMain(null);
        shadowOf(main).clickMenuItem(R.id.action_menu_add);
        AddConnectionDialogFragment add = awaitDialog(main, AddConnectionDialogFragment.class);
        EditText address = add.getDialog().findViewById(R.id.add_address_input);
        EditText port = add.getDialog().findViewById(R.id.add_port_input);
        // 0 and 65536 lie on either side of the accepted range, whose top 65535 passes below, and
        // "abc" is not a number; the address stays empty, so both fields get errors each time.
        for (String bad : new String[] {"0", "65536", "abc"}) {
            port.setText(bad);
            click(add, DialogInterface.BUTTON_POSITIVE);
            assertEquals(main.getString(R.string.add_port_error), port.getError().toString());
            assertEquals(main.getString(R.string.add_address_error), address.getError().toString());
        }
        // The same fragment is still under the tag "dialog", so the positive button did not
        // dismiss it.
        assertSame(add, dialog(main));
        port.setText("65535");
        // The errors clear as soon as the text changes, before any button press, so the fields are
        // revalidated on each edit.
        assertNull(port.getError());
        address.setText("nowhere.test");
        assertNull(address.getError());
        click(add, DialogInterface.BUTTON_POSITIVE);
        // The resolve error is set after the click returns, so await polls until it appears.
        await(() -> address.getError() != null);
        assertEquals(main.getString(R.string.add_address_resolve_error), address.getError().toString());
        assertSame(add, dialog(main));
        add.dismiss();

        tapRow(main, 0);
        grantConsent(main);
        await(() -> StateService.getInstance().isConnected());
        shadowOf(main).clickMenuItem(R.id.action_menu_add);
        ConnectionActionFragment warning = awaitDialog(main, ConnectionActionFragment.class);
        // Null arguments mark the warning as coming from Add; newInstance always puts a connection
        // id, which would send Continue to that connection instead.
        assertNull(warning.getArguments());
        click(warning, DialogInterface.BUTTON_POSITIVE);
        awaitDialog(main, AddConnectionDialogFragment.class);
        // The Add dialog opening and the tunnel ending are awaited separately.
        await(() -> !StateService.getInstance().isConnected());
    }
}
