/*
 * Tests the launcher's intro. The policies link opens WebViewActivity on the bundled
 * privacy_policy.html asset. "Got it" starts MainActivity and finishes the intro. A second
 * SplashActivity created later in the same test goes straight on to MainActivity without any
 * click.
 */
package com.torteren.callerid.mobilenumbertracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torteren.callerid.mobilenumbertracker.activity.MainActivity;
import com.torteren.callerid.mobilenumbertracker.activity.SplashActivity;
import com.torteren.callerid.mobilenumbertracker.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void launcherShowsIntroThenMainScreen() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TextView gotIt = splash.findViewById(R.id.tvGotit);
        assertNotNull(gotIt);

        splash.findViewById(R.id.tvPolicies).performClick();
        Intent policies = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policies.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, policies).setup().get();
        // The WebView is taken as the first child of the content frame, so the cast fails if
        // WebViewActivity wraps it in a layout.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's shadow records the last URL the WebView loaded, here the asset page.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        // The asset itself is read to check that the page exists in the app and holds the policy
        // text.
        try (InputStream in = page.getAssets().open("privacy_policy.html")) {
            assertTrue(new String(in.readAllBytes()).contains("Privacy policy"));
        }

        gotIt.performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After "Got it" the intro is finishing, so it is no longer kept behind the main screen.
        assertTrue(splash.isFinishing());

        // the second start goes straight to the main screen
        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
