package com.zenrivio.sslvpn.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.fragment.AddConnectionDialogFragment;
import com.zenrivio.sslvpn.fragment.AuthDialogFragment;
import com.zenrivio.sslvpn.fragment.CertificateDialogFragment;
import com.zenrivio.sslvpn.fragment.ChallengeDialogFragment;
import com.zenrivio.sslvpn.fragment.ConnectionMenuDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

/**
 * Android's part for the tests: starts the app from its launcher intent, creates the services it
 * starts, answers the VPN consent screen, and waits while the app's threads work.
 */
public final class AppHost {
    private static ServiceController<SslVpnService> service;
    /** The controller of the last MainActivity startMain started. */
    public static ActivityController<MainActivity> main;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a saved connection in connection.db, with one ssl-peer per host. */
    public static long saveConnection(String name, String user, int port, String... hosts) {
        StringBuilder xml = new StringBuilder("<ssl-tunnel name=\"" + name + "\">");
        for (String host : hosts) {
            xml.append("<ssl-peer id=\"127.0.0.1\" id-type=\"ipv4\" port=\"" + port + "\">" + host + "</ssl-peer>");
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", hosts[0]);
        values.put("port", port);
        values.put("config_xml", xml + "</ssl-tunnel>");
        values.put("last_connected", 1700049600000L);
        values.put("username", user);
        try (ConnectionDatabaseHelper helper = new ConnectionDatabaseHelper(app())) {
            return helper.getWritableDatabase().insert("connection_tbl", null, values);
        }
    }

    /** Starts MainActivity as the launcher does, with the EULA accepted. */
    public static MainActivity startMain(Intent intent) {
        StateService.getInstance().acceptEula();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (intent == null) {
            intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    /** The SslVpnService the host created, or null. */
    public static SslVpnService service() {
        return (service == null) ? null : service.get();
    }

    /** The notifications the app has posted. */
    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The view the list shows for the row at that position. */
    public static View row(MainActivity main, int position) {
        ListView list = main.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs the main looper, and creates or starts the services the app started meanwhile. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(SslVpnService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** Answers the VPN consent screen as the user does. */
    public static void grantConsent(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        idle();
    }

    /** Taps the row at that position, as the user does. */
    public static void tapRow(MainActivity main, int position) {
        ListView list = main.findViewById(android.R.id.list);
        list.performItemClick(row(main, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Adds a connection through the menu's Add dialog and gives VPN consent. */
    public static void addConnection(MainActivity main, String host, String port) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.action_menu_add);
        AddConnectionDialogFragment add = awaitDialog(main, AddConnectionDialogFragment.class);
        type(add, R.id.add_address_input, host);
        type(add, R.id.add_port_input, port);
        click(add, DialogInterface.BUTTON_POSITIVE);
        grantConsent(main);
    }

    /** Opens the row's menu through its menu button. */
    public static AlertDialog openRowMenu(MainActivity main, int position) throws InterruptedException {
        row(main, position).findViewById(R.id.list_menu_button).performClick();
        return (AlertDialog) awaitDialog(main, ConnectionMenuDialog.class).getDialog();
    }

    /** Accepts the certificate, logs in and answers the challenge, until the tunnel is up. */
    public static void answerPrompts(MainActivity main, String password) throws InterruptedException {
        click(awaitDialog(main, CertificateDialogFragment.class), DialogInterface.BUTTON_POSITIVE);
        AuthDialogFragment auth = awaitDialog(main, AuthDialogFragment.class);
        type(auth, R.id.auth_password_input, password);
        click(auth, DialogInterface.BUTTON_POSITIVE);
        ChallengeDialogFragment challenge = awaitDialog(main, ChallengeDialogFragment.class);
        type(challenge, R.id.challenge_input, "4711");
        click(challenge, DialogInterface.BUTTON_POSITIVE);
        await(() -> StateService.getInstance().getConnectionState() == ConnectionState.CONFIGURED
                && notifications().getNotification(101) != null);
    }

    public static DialogFragment dialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    /** Waits for the dialog of that class under the tag "dialog". */
    public static <T extends DialogFragment> T awaitDialog(Activity activity, Class<T> type) throws InterruptedException {
        await(() -> type.isInstance(dialog(activity)));
        return type.cast(dialog(activity));
    }

    public static void type(DialogFragment fragment, int id, String text) {
        EditText input = fragment.getDialog().findViewById(id);
        assertNotNull(input);
        input.setText(text);
    }

    public static void click(DialogFragment fragment, int button) {
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        idle();
    }
}
