/*
 * Boots the app under Robolectric the way the launcher would, following each activity that
 * finishes and hands over, then prints the visible text of the last screen and renders it to a
 * PNG. Nothing is asserted, so the run fails only when a step throws, such as a missing asset or
 * an unwritable output path.
 */
package com.zenrivio.sslvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Starts the app as Android does (SslVpnApplication, then the launcher activity, following the
 * activity it hands over to), prints the texts the screen shows and writes target/screen.png.
 * Run by the README's start command; surefire does not pick it up by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, so it names whichever activity the
        // manifest marks as launcher; activityClass turns its component into a class.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Idling the main looper runs work posted during setup, such as a startActivity queued
        // from onCreate, before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The chain stops at the first activity that stays open or that finishes without starting
        // another; that last activity is still the one printed and drawn.
        while (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        // The decor view holds the whole window, including the action bar title, so print walks
        // all the text the user would see.
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // Measuring and laying out at exactly 720 by 1280 gives the tree a fixed size; without
        // these calls the views would have no size to draw into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }

    /**
     * Depth-first walk; an invisible or gone view returns at once, so its whole subtree is
     * skipped.
     */
    private static void print(View view) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The instanceof check also covers subclasses such as Button and EditText; empty text
        // prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            try (InputStream in = view.getContext().getAssets().open(url.replace("file:///android_asset/", ""))) {
                String html = new String(in.readAllBytes(), "UTF-8");
                // The first regex drops the head section, with (?s) letting it span lines; the
                // second removes every tag, leaving only the page text.
                System.out.println(html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]+>", "").trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Class.forName returns Class<?>, so the cast is unchecked; the intent must carry an
        // explicit component naming an activity class.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
