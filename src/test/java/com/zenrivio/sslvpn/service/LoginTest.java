/*
 * Drives a first login against gateway.test:8443 through MainActivity. It accepts the certificate,
 * then sends a user name with no password. It expects a second auth dialog titled with the error
 * text, then cancels that dialog. The connection must end DISCONNECTED with a failure toast and no
 * row in the list.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.fragment.AuthDialogFragment;
import com.zenrivio.sslvpn.fragment.CertificateDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void refusedLoginIsAskedAgainAndCancelFailsTheNewConnection() throws Exception {
        MainActivity main = startMain(null);
        addConnection(main, "gateway.test", "8443");
        click(awaitDialog(main, CertificateDialogFragment.class), DialogInterface.BUTTON_POSITIVE);

        AuthDialogFragment auth = awaitDialog(main, AuthDialogFragment.class);
        // Only a repeated request carries R.string.auth_error_title; the first auth dialog has an
        // empty title.
        assertEquals("", shadowOf((AlertDialog) auth.getDialog()).getTitle().toString());
        type(auth, R.id.auth_username_input, "bob");
        // No password is typed, and the engine asks again when the password is empty.
        click(auth, DialogInterface.BUTTON_POSITIVE);
        // The wait needs a new fragment instance, not the first one, to tell the repeated request
        // apart from the original dialog.
        await(() -> dialog(main) != auth && dialog(main) instanceof AuthDialogFragment);
        AuthDialogFragment again = (AuthDialogFragment) dialog(main);
        assertEquals(main.getString(R.string.auth_error_title), shadowOf((AlertDialog) again.getDialog()).getTitle().toString());

        again.getDialog().cancel();
        await(() -> StateService.getInstance().getConnectionState() == ConnectionState.DISCONNECTED && dialog(main) == null);
        assertEquals(main.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        // The list stays empty because the engine only saves the tunnel configuration after a
        // completed login.
        assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getCount());
    }
}
