/*
 * Connects to far.test, which the engine never reaches, so the state stays CONNECTING. The test
 * advances Robolectric's main looper by hand. It expects the state unchanged after 20 seconds and
 * DISCONNECTED after 35, once the 30-second check has run.
 */
package com.zenrivio.sslvpn.service;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.zenrivio.sslvpn.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {

    @Test
    public void connectionStillConnectingAfterTheCheckDelayIsDisconnected() throws Exception {
        saveConnection("Far", "ann", 443, "far.test");
        MainActivity main = startMain(null);
        tapRow(main, 0);
        grantConsent(main);
        StateService state = StateService.getInstance();
        // The state is set just before the 30-second check is posted: wait for both.
        await(() -> state.getConnectionState() == ConnectionState.CONNECTING
                && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 20000);
        // 20 seconds falls short of the posted check, so nothing may change yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(ConnectionState.CONNECTING, state.getConnectionState());
        // Another 15 seconds brings the total to 35, past the 30-second check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        await(() -> state.getConnectionState() == ConnectionState.DISCONNECTED);
        assertFalse(state.isConnected());
    }
}
