/*
 * A single test drives the start. It prepares the phone, launches the app and captures screens.
 * phoneState builds the phone-state broadcasts that Phone.broadcast hands to the manifest's
 * receivers. save renders any view, whether activity or overlay window, to a PNG under SCREENS.
 * The overlay count taken before ringing is the index at which the call's new overlay is found.
 */
package com.torteren.callerid.mobilenumbertracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import phone.PhoneProvider;

/**
 * The README's start: does the phone's part (providers filled from stubs/phone/phone-data.tsv, lookup
 * server, overlay permission), launches the manifest's LAUNCHER activity and saves the screen as a PNG.
 * Given -Dnumber=+CCNUMBER it then rings and hangs up one incoming call from that number and saves each
 * screen that the call shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    /**
     * The path is relative to the working directory of the test run.
     */
    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        Application app = Phone.setUp();
        PhoneProvider.fill(app.getContentResolver(), "stubs/phone/phone-data.tsv");
        ShadowSettings.setCanDrawOverlays(true);
        SCREENS.mkdirs();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent, so the manifest decides which screen is
        // captured. Setup runs it through to resumed.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        save(launcher.getWindow().getDecorView(), "launcher.png");

        // With no -Dnumber given, the run ends after the launcher screen.
        String number = System.getProperty("number", "");
        if (number.isEmpty()) {
            return;
        }
        // Windows already present are counted, so the overlay added by the call is the one at
        // index windows.
        int windows = Phone.overlays(app).size();
        try {
            Phone.broadcast(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING, number));
        } catch (NoSuchMethodError e) {
            System.out.println("blocked call: the app asked the phone to end it (" + e.getMessage() + ")");
        }
        Phone.waitFor(() -> Phone.overlays(app).size() > windows);
        // The pause lets background work such as the HTTP lookup answer. The following waitFor
        // then idles the main looper once, so the posted results are in the view before it is
        // saved.
        Thread.sleep(1000);
        Phone.waitFor(() -> true);
        save(Phone.overlays(app).get(windows), "ringing.png");

        Phone.broadcast(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE, number));
        // Robolectric only records activities that are started, so the after-call screen is built
        // from this intent.
        Intent afterCall = shadowOf(app).getNextStartedActivity();
        if (afterCall == null) {
            System.out.println("no after-call screen");
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(afterCall.getComponent().getClassName()).asSubclass(Activity.class), afterCall).setup().get();
        Thread.sleep(1000);
        Phone.waitFor(() -> true);
        save(screen.getWindow().getDecorView(), "after-call.png");
    }

    static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    static void save(View view, String name) throws Exception {
        // A window that was never laid out has width 0. It is measured 1080 pixels wide with an
        // unlimited height, so it takes the height of its content.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is transparent, so white is painted first as the backdrop.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
