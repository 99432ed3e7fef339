package com.torteren.callerid.mobilenumbertracker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torteren.callerid.mobilenumbertracker.receiver.PhonecallReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.LookupServer;
import phone.PhoneProvider;

/** Does the phone's part for the tests and the start: providers, permissions, lookup server, waiting. */
public final class Phone {
    private Phone() {
    }

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // a new process: the line is idle again (the test runner keeps the receiver's static state)
        Field lastState = PhonecallReceiver.class.getDeclaredField("lastState");
        lastState.setAccessible(true);
        lastState.setInt(null, TelephonyManager.CALL_STATE_IDLE);
        // one lookup server for the whole run: Constant reads its address once
        if (System.getProperty("lookup.server") == null) {
            int port = new LookupServer(0, LookupServer.DIRECTORY).start();
            System.setProperty("lookup.server", "http://127.0.0.1:" + port);
        }
        return app;
    }

    /** The home screen's tab of that type: a page of HomeFragment's pager. */
    public static <T> T tab(FragmentActivity main, Class<T> type) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        return null;
    }

    /** The windows that the app added through the WindowManager, such as the caller ID overlay. */
    public static List<View> overlays(Context context) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Delivers a broadcast as the phone does: to a new object of each receiver that the manifest
     * registers for it, then runs what the receivers posted.
     */
    public static void broadcast(Context context, Intent intent) throws Exception {
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background tasks and HTTP answers post there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
