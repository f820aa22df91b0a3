package com.zenrivio.sslvpn.activity;

import static com.zenrivio.sslvpn.service.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.fragment.AboutDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionAndOpensTheLicences() throws Exception {
        MainActivity main = startMain(null);
        // The menu click goes through the activity's item handling; awaitDialog then waits until
        // the fragment under the tag "dialog" is the About dialog.
        shadowOf(main).clickMenuItem(R.id.action_menu_about);
        Dialog about = awaitDialog(main, AboutDialogFragment.class).getDialog();
        assertEquals("Version 1.0.1.1009", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals(main.getString(R.string.about_copyright, "2015"),
                ((TextView) about.findViewById(R.id.about_copyright)).getText().toString());
        about.findViewById(R.id.about_license_title).performClick();

        // The shadow only records the started intent, so the test builds LicenseActivity from it
        // itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
        assertEquals("file:///android_asset/licenses.html",
                shadowOf((WebView) license.findViewById(R.id.license_webview)).getLastLoadedUrl());
        // DISPLAY_HOME_AS_UP set in the display options means the up arrow is shown.
        assertTrue((license.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The parent intent comes from the parent activity declared for LicenseActivity, so up
        // navigation returns to MainActivity.
        assertEquals(MainActivity.class.getName(), license.getParentActivityIntent().getComponent().getClassName());
    }
}
