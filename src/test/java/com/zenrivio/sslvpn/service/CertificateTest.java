/*
 * Runs a saved connection up to the server certificate prompt and checks what it shows. Rejecting
 * it ends the attempt in DISCONNECTED with no toast and the CA error in the row; a second attempt
 * that accepts the certificate, gives the password and answers the challenge reaches CONFIGURED,
 * and the row reads Connected.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.fragment.AuthDialogFragment;
import com.zenrivio.sslvpn.fragment.CertificateDialogFragment;
import com.zenrivio.sslvpn.fragment.ChallengeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    /**
     * The row is rebuilt from the adapter on each call, so it reflects the current state.
     */
    private static String rowStatus(MainActivity main) {
        return ((TextView) row(main, 0).findViewById(R.id.list_header_bottom)).getText().toString();
    }

    @Test
    public void rejectedCertificateShowsItsErrorUntilAcceptedAndConnected() throws Exception {
        saveConnection("Office", "ann", 443, "gateway.test");
        MainActivity main = startMain(null);
        tapRow(main, 0);
        grantConsent(main);
        CertificateDialogFragment cert = awaitDialog(main, CertificateDialogFragment.class);
        assertEquals("CN=gateway.test", ((TextView) cert.getDialog().findViewById(R.id.cert_subject_field)).getText().toString());
        // The fingerprint is 20 upper-case hex pairs, the length of a SHA-1 digest, joined by a
        // colon and a zero-width space; the zero-width space lets the long line wrap between
        // pairs.
        assertTrue(((TextView) cert.getDialog().findViewById(R.id.cert_sha1_field)).getText().toString()
                .matches("([0-9A-F]{2}:\u200B){19}[0-9A-F]{2}"));
        click(cert, DialogInterface.BUTTON_NEGATIVE);
        // The dialog closing and DISCONNECTED are awaited together, so the row is read only after
        // the failure is recorded.
        await(() -> dialog(main) == null && StateService.getInstance().getConnectionState() == ConnectionState.DISCONNECTED);
        // The rejection is shown in the row, not as a toast.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(main.getString(R.string.certificate_error_ca), rowStatus(main));

        tapRow(main, 0);
        grantConsent(main);
        click(awaitDialog(main, CertificateDialogFragment.class), DialogInterface.BUTTON_POSITIVE);
        AuthDialogFragment auth = awaitDialog(main, AuthDialogFragment.class);
        // The username field is prefilled from the saved connection.
        assertEquals("ann", ((EditText) auth.getDialog().findViewById(R.id.auth_username_input)).getText().toString());
        type(auth, R.id.auth_password_input, "secret");
        click(auth, DialogInterface.BUTTON_POSITIVE);
        ChallengeDialogFragment challenge = awaitDialog(main, ChallengeDialogFragment.class);
        type(challenge, R.id.challenge_input, "4711");
        click(challenge, DialogInterface.BUTTON_POSITIVE);
        // CONFIGURED is reached only after the challenge is answered; the row then reads
        // Connected.
        await(() -> StateService.getInstance().getConnectionState() == ConnectionState.CONFIGURED);
        assertEquals("Connected", rowStatus(main));
    }
}
