/*
 * Covers the first launch before the licence terms are accepted, when MainActivity finishes and
 * hands over to EULAActivity. Rejecting finishes without starting anything and leaves acceptance
 * unset; accepting stores it and starts MainActivity, which then stays open and shows its
 * empty-list text. The launch is built by hand because AppHost.startMain accepts the terms first.
 */
package com.zenrivio.sslvpn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.service.AppHost;
import com.zenrivio.sslvpn.service.StateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    private static EULAActivity launchToEula() {
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage("com.zenrivio.sslvpn");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // MainActivity finishing at once shows that acceptance is checked on every start.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EULAActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EULAActivity.class, next).setup().get();
    }

    /**
     * findViewsWithText matches the visible label and the first match is clicked, so each label
     * must be unique on screen; a missing label makes get(0) throw.
     */
    private static void press(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void rejectStoresNothingAndAcceptOpensTheList() {
        EULAActivity eula = launchToEula();
        assertEquals("file:///android_asset/eula.html",
                shadowOf((WebView) eula.findViewById(R.id.eula_webview)).getLastLoadedUrl());
        press(eula, "Reject");
        assertTrue(eula.isFinishing());
        assertNull(shadowOf(eula).getNextStartedActivity());
        // Acceptance is read back through the StateService singleton, so after Reject it must
        // still be false.
        assertFalse(StateService.getInstance().isEulaAccepted());

        // The second launch runs in the same process state, so reaching the terms again also shows
        // that Reject stored nothing that skips them.
        eula = launchToEula();
        press(eula, "Accept");
        assertTrue(eula.isFinishing());
        assertTrue(StateService.getInstance().isEulaAccepted());
        Intent next = shadowOf(eula).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity now stays open because acceptance is stored; with no saved connections the
        // list shows its empty view.
        assertFalse(main.isFinishing());
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(main.getString(R.string.main_empty_text), ((TextView) list.getEmptyView()).getText().toString());
    }
}
