/*
 * Connects a saved gateway.test connection with a 1.5-second engine session lifetime. When the
 * session ends, the gateway asks for a new login, and the app must post notification 100 with the
 * relogin title while 101 is absent. Opening MainActivity with that notification's content intent
 * shows the auth dialog, and answering it clears notification 100.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.fragment.AuthDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

    @Test
    public void gatewayAskingAgainNotifiesAndTheNextStartAsksForLogin() throws Exception {
        saveConnection("Office", "ann", 443, "gateway.test");
        MainActivity main = startMain(null);
        tapRow(main, 0);
        grantConsent(main);
        // Set before the prompts are answered, so the engine reads it once the session is up: 1.5
        // becomes 1500 ms.
        System.setProperty("sslvpnstub.sessionLifetime", "1.5");
        answerPrompts(main, "secret");

        AppHost.main.pause().stop();
        await(() -> notifications().getNotification(100) != null);
        // Cleared once the notice appears, so the session restored by the next login has no
        // lifetime and does not end again.
        System.clearProperty("sslvpnstub.sessionLifetime");
        Notification relogin = notifications().getNotification(100);
        assertEquals(main.getString(R.string.auth_notification_title, "gateway.test"),
                shadowOf(relogin).getContentTitle().toString());
        assertNull(notifications().getNotification(101));

        Intent content = shadowOf(relogin.contentIntent).getSavedIntent();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, content).setup().get();
        AuthDialogFragment auth = awaitDialog(again, AuthDialogFragment.class);
        // Only the password is typed; the engine also needs a non-empty user name, which must come
        // from the saved "ann".
        type(auth, R.id.auth_password_input, "secret");
        click(auth, DialogInterface.BUTTON_POSITIVE);
        await(() -> notifications().getNotification(100) == null);
    }
}
