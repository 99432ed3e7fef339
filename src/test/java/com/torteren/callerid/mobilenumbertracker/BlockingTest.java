/*
 * Robolectric tests of call screening and caller display, driven by phone-state broadcasts sent
 * through ring or endsCall. After each broadcast they check the overlay windows listed by
 * Phone.overlays, the activities the shadow application records as started, and what PrefUtils and
 * Utils have stored. A ring's outcome depends on the stored preferences, so each test writes the
 * block list, search cache or switches first and rings afterwards. The after-call screen is built
 * from the very intent the receiver started, so its extras are what the screen sees. The static
 * helpers here, and those imported from ContactsTest, are shared between the two test classes.
 */
package com.torteren.callerid.mobilenumbertracker;

import static com.torteren.callerid.mobilenumbertracker.ContactsTest.count;
import static com.torteren.callerid.mobilenumbertracker.ContactsTest.pressDialogButton;
import static com.torteren.callerid.mobilenumbertracker.ContactsTest.row;
import static com.torteren.callerid.mobilenumbertracker.ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torteren.callerid.mobilenumbertracker.activity.MainActivity;
import com.torteren.callerid.mobilenumbertracker.activity.SplashActivity;
import com.torteren.callerid.mobilenumbertracker.fragment.BlockFragment;
import com.torteren.callerid.mobilenumbertracker.objects.SearchData;
import com.torteren.callerid.mobilenumbertracker.receiver.DisplayCallDialogueActivity;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;
import com.torteren.callerid.mobilenumbertracker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import phone.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class BlockingTest {
    /**
     * Application returned by Phone.setUp, used as the context for preferences and broadcasts and,
     * through shadowOf, as the record of started activities.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        // Both contacts are stored with spaces. The +91 one is the in-contacts number that rings
        // are checked against, and the +49 one is the contact the block-tab test adds to the block
        // list from contacts.
        PhoneProvider.addContact(app.getContentResolver(), "Asha", "+91 98765 43210", null);
        PhoneProvider.addContact(app.getContentResolver(), "Zoe Quinn", "+49 151 2345 6789", null);
    }

    /**
     * Sends a single phone-state broadcast; the number may be null, as for an idle state that
     * carries none.
     */
    void ring(String state, String number) throws Exception {
        Phone.broadcast(app, PhoneStart.phoneState(state, number));
    }

    /** Rings once; true when the receiver went on to end the call (the host has no endCall). */
    boolean endsCall(String number) throws Exception {
        return endsCall(app, number);
    }

    /**
     * Static so that ContactsTest can reuse it with its own application. Only a NoSuchMethodError
     * naming endCall counts as ending the call; any other one fails the assertion instead of being
     * taken as a block.
     */
    static boolean endsCall(Application app, String number) throws Exception {
        try {
            Phone.broadcast(app, PhoneStart.phoneState(TelephonyManager.EXTRA_STATE_RINGING, number));
            return false;
        } catch (NoSuchMethodError e) {
            assertTrue(e.getMessage().contains("endCall"));
            return true;
        }
    }

    /**
     * Reads back the letter a text drawable paints. It draws onto a Canvas whose drawText records
     * its string, and it returns null if no text was drawn. The one-slot array is needed because
     * the anonymous class can only capture effectively final locals.
     */
    static String letter(ImageView view) {
        String[] drawn = {null};
        view.getDrawable().setBounds(0, 0, 40, 40);
        view.getDrawable().draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        return drawn[0];
    }

    /** Ends the ringing call unanswered and opens the after-call screen that it asks for. */
    DisplayCallDialogueActivity hangUp(String number) throws Exception {
        // An idle state with no offhook before it is treated as an unanswered call. The receiver
        // then starts the after-call screen, and that intent is reused to build and set up the
        // activity.
        ring(TelephonyManager.EXTRA_STATE_IDLE, number);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayCallDialogueActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("calltype").startsWith("No answer"));
        return Robolectric.buildActivity(DisplayCallDialogueActivity.class, intent).setup().get();
    }

    /**
     * Works through the switch combinations. By default the block-list rule is on and the
     * not-in-contacts rule is off, matching the defaults in Utils.getBlockList.
     */
    @Test
    public void switchesDecideWhichCallsAreEnded() throws Exception {
        // The entry is in the block list's stored JSON form, with the number lacking its country
        // code and spaces.
        PrefUtils.setBlockListInfo(app, "[{\"blockNumber\":\"9812345678\",\"name\":\"Spam\"}]");
        // Ringing as +91 98123 45678 still matches the stored 9812345678, so the call is ended.
        // The unknown +44 caller rings through because the not-in-contacts rule is still off.
        assertTrue(endsCall("+91 98123 45678"));
        assertFalse(endsCall("+447700900456"));
        // A contact's number, so neither rule applies.
        assertFalse(endsCall("+919876543210"));

        // With not-in-contacts on, the unknown +44 caller is now ended and the contact still rings
        // through. The blocked number, also not a contact, is ended by either rule.
        Utils.setBlockList(app, Constant.PREF_VALID_NOT_IN_CONTACT, 1);
        assertTrue(endsCall("+447700900456"));
        assertFalse(endsCall("+919876543210"));
        assertTrue(endsCall("+919812345678"));

        // Turning the block list off still leaves the unknown caller ended by the other rule; only
        // with both rules off does the blocked number ring through.
        Utils.setBlockList(app, Constant.PREF_VALID_IN_BLOCKLIST, 0);
        assertTrue(endsCall("+447700900456"));
        Utils.setBlockList(app, Constant.PREF_VALID_NOT_IN_CONTACT, 0);
        assertFalse(endsCall("+919812345678"));
    }

    @Test
    public void cachedCallerShowsOverlayThenAfterCallScreen() throws Exception {
        // Makes Settings.canDrawOverlays report true before the phone rings.
        ShadowSettings.setCanDrawOverlays(true);
        // The cached name begins with a lower-case k, yet the initial drawn on both screens is K,
        // so the initial is upper-cased.
        cache("91", "9812345678", "kiran Cached");

        // Counted before ringing because the list may already hold windows; the new overlay is the
        // one at this index.
        int windows = Phone.overlays(app).size();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+919812345678");
        View overlay = Phone.overlays(app).get(windows);
        assertEquals("kiran Cached", text(overlay, R.id.tvName));
        assertEquals(View.GONE, overlay.findViewById(R.id.tvSimName).getVisibility());
        assertEquals("K", letter(overlay.findViewById(R.id.ivTextDrawable)));
        // Closing the overlay removes its window and brings the count back to where it was.
        overlay.findViewById(R.id.ivClose).performClick();
        assertEquals(windows, Phone.overlays(app).size());

        DisplayCallDialogueActivity screen = hangUp("+919812345678");
        assertEquals("kiran Cached", text(screen.getWindow().getDecorView(), R.id.tvName));
        assertEquals("K", letter(screen.findViewById(R.id.ivTextDrawable)));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.nativeframe)).getChildCount());

        // the after-call screen's jobs
        screen.findViewById(R.id.lout_call).performClick();
        // The call and message intents use the cached national number without the 91 country code.
        assertEquals("tel:9812345678", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.lout_msg).performClick();
        assertEquals("smsto:9812345678", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.lou_email).performClick();
        // Email opens a chooser rather than a fixed app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.lout_add_contact).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
        assertEquals("tel:9812345678", add.getDataString());

        // Blocking from the after-call screen asks for confirmation, stores the number in the
        // block list, and makes the next ring from that number end.
        screen.findViewById(R.id.lout_block).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(PrefUtils.getBlockListInfo(app).contains("9812345678"));
        assertTrue(endsCall("+91 98123 45678"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A freshly set-up main screen's block tab lists the newly blocked number as its row 0.
        View blockTab = blockTab(main).getView();
        assertEquals("9812345678", text(row(blockTab, R.id.listContact, 0).itemView, R.id.textPhone));
        // A second press of the same control, once confirmed, removes the entry again and leaves
        // an empty JSON list.
        screen.findViewById(R.id.lout_block).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[]", PrefUtils.getBlockListInfo(app));
        // The empty list is only asserted after the tab is made visible, which is when it rereads
        // the stored block list.
        blockTab(main).setUserVisibleHint(true);
        assertEquals(0, count(blockTab, R.id.listContact));

        // The display menu item closes the after-call screen.
        shadowOf(screen).clickMenuItem(R.id.menu_display);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uncachedCallerIsLookedUpOnRingAndAfterCall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        int windows = Phone.overlays(app).size();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+447700900456");
        View overlay = Phone.overlays(app).get(windows);
        // The name arrives from a lookup that completes later, so the test polls instead of
        // asserting straight away; the location is filled in by the same result.
        Phone.waitFor(() -> ContactsTest.text(overlay, R.id.tvName).equals("Penny Sample"));
        assertEquals("Leeds", text(overlay, R.id.tvLocation));

        // Emptying the search cache makes the after-call screen look the caller up again. The
        // final assertion shows that the screen writes the result back into the cache.
        PrefUtils.setSearchContactInfo(app, "");
        DisplayCallDialogueActivity screen = hangUp("+447700900456");
        // Hanging up also takes down the overlay that the ring put up.
        assertFalse(Phone.overlays(app).contains(overlay));
        Phone.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tvName).equals("Penny Sample"));
        assertTrue(PrefUtils.getSearchContactInfo(app).contains("Penny Sample"));
    }

    @Test
    public void unknownCallerShowsItsNumberThenUnknown() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        int windows = Phone.overlays(app).size();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+15550100999");
        View overlay = Phone.overlays(app).get(windows);
        // Before the lookup ends, the overlay shows the national number with the +1 stripped. It
        // then changes to Unknown, with the initial U, and the after-call screen ends the same
        // way.
        assertEquals("5550100999", text(overlay, R.id.tvName));
        Phone.waitFor(() -> text(overlay, R.id.tvName).equals("Unknown"));
        assertEquals("U", letter(overlay.findViewById(R.id.ivTextDrawable)));
        DisplayCallDialogueActivity screen = hangUp("+15550100999");
        Phone.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tvName).equals("Unknown"));
        assertEquals("U", letter(screen.findViewById(R.id.ivTextDrawable)));
    }

    @Test
    public void callerCachedWithoutNameOrPictureShowsOverlayAndAfterCallScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // An entry with an empty name still counts as cached. The overlay appears at once, and
        // both screens show the number in tvNumber.
        cache("91", "9812345678", "");
        int windows = Phone.overlays(app).size();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+919812345678");
        assertEquals("9812345678", text(Phone.overlays(app).get(windows), R.id.tvNumber));
        DisplayCallDialogueActivity screen = hangUp("+919812345678");
        assertEquals("9812345678", text(screen.getWindow().getDecorView(), R.id.tvNumber));
    }

    @Test
    public void eachCallIsReportedOnItsOwnTerms() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        cache("44", "7700900456", "Penny Cached");
        // the idle broadcast may come without the number: the after-call screen is for the call that rang
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+447700900456");
        // The idle state carries no number here, yet the after-call intent names the number that
        // rang, split into country code 44 and national number 7700900456.
        ring(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent afterCall = shadowOf(app).getNextStartedActivity();
        assertEquals("7700900456", afterCall.getStringExtra("number"));
        assertEquals("44", afterCall.getStringExtra("cc"));

        // a contact's answered call, then a missed call: the missed one is not reported as answered
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+919876543210");
        ring(TelephonyManager.EXTRA_STATE_OFFHOOK, "+919876543210");
        ring(TelephonyManager.EXTRA_STATE_IDLE, "+919876543210");
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+447700900456");
        ring(TelephonyManager.EXTRA_STATE_IDLE, "+447700900456");
        // The earlier answered call leaves no trace: the unanswered ring that follows it is still
        // reported as No answer.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("calltype").startsWith("No answer"));

        // an outgoing call afterwards is not an incoming one
        ring(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550100111");
        ring(TelephonyManager.EXTRA_STATE_IDLE, "+15550100111");
        // Offhook with no ring before it is an outgoing call, so the idle that follows starts no
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closingAddFromContactsWhileItLoadsStillCachesTheContacts() throws Exception {
        // Background AsyncTask work is queued here instead of running, so the dialog can be
        // dismissed before its load has done anything.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        BlockFragment tab = blockTab(Robolectric.setupActivity(MainActivity.class));
        tab.getView().findViewById(R.id.tvAddFromContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("from_contact")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // An indexed loop rather than an iterator, so any work queued while a task runs is also
        // run in this pass.
        for (int i = 0; i < background.size(); i++) {
            background.get(i).run();
        }
        // Idling delivers the results that the tasks post back; after that the contacts are cached
        // even though the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefUtils.getContactFromBlock(app).contains("Zoe Quinn"));
    }

    /**
     * Replaces the whole search cache with a single JSON entry. A ring of + then cc then number
     * finds it: for example, cc 91 with 9812345678 matches +919812345678.
     */
    void cache(String cc, String number, String name) {
        SearchData cached = new SearchData();
        cached.setCc(cc);
        cached.setPhonenumber(number);
        cached.setName(name);
        PrefUtils.setSearchContactInfo(app, new Gson().toJson(Collections.singletonList(cached)));
    }

    @Test
    public void answeringOrSwipingRemovesTheOverlay() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        cache("44", "7700900456", "Penny Cached");
        int windows = Phone.overlays(app).size();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+447700900456");
        assertEquals(windows + 1, Phone.overlays(app).size());
        // Answering removes the overlay, and the idle that follows reports the call as answered.
        ring(TelephonyManager.EXTRA_STATE_OFFHOOK, "+447700900456");
        assertEquals(windows, Phone.overlays(app).size());
        ring(TelephonyManager.EXTRA_STATE_IDLE, "+447700900456");
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("calltype").startsWith("Incoming call answered at"));

        ring(TelephonyManager.EXTRA_STATE_RINGING, "+447700900456");
        View overlay = Phone.overlays(app).get(windows);
        // A drag of 190 pixels to the right leaves the overlay in place.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 10, 0));
        assertEquals(windows + 1, Phone.overlays(app).size()); // a short swipe springs back
        // A drag of 490 pixels removes it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 500, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 500, 10, 0));
        assertEquals(windows, Phone.overlays(app).size());
        ring(TelephonyManager.EXTRA_STATE_IDLE, "+447700900456");
    }

    @Test
    public void offlineUncachedCallerGetsNoOverlayAndNoAfterCallScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // With no active network info, ConnectionDetector.isConnectingToInternet returns false. An
        // uncached caller then gets neither an overlay nor an after-call screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int windows = Phone.overlays(app).size();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+447700900456");
        assertEquals(windows, Phone.overlays(app).size());
        ring(TelephonyManager.EXTRA_STATE_IDLE, "+447700900456");
        assertNull(shadowOf(app).getNextStartedActivity());
        // opened anyway, the after-call screen closes itself rather than show a bare number
        DisplayCallDialogueActivity screen = Robolectric.buildActivity(DisplayCallDialogueActivity.class,
                new Intent(app, DisplayCallDialogueActivity.class).putExtra("number", "7700900456").putExtra("cc", "44")).setup().get();
        // Started directly with a number and cc 44 that are not cached, and with no network, the
        // screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callerIdOffShowsNoOverlay() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A caller ID value of 0 suppresses both the overlay and the after-call screen for this
        // uncached number.
        Utils.setCallerIdInteger(app, Constant.PREF_CALLER_ID, 0);
        int windows = Phone.overlays(app).size();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "+447700900456");
        assertEquals(windows, Phone.overlays(app).size());
        ring(TelephonyManager.EXTRA_STATE_IDLE, "+447700900456");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Looks the block tab up through Phone.tab; it is static so that other tests can reach the tab
     * of any MainActivity.
     */
    static BlockFragment blockTab(MainActivity main) {
        return Phone.tab(main, BlockFragment.class);
    }

    @Test
    public void blockTabShowsSeededListSwitchesAndAddsFromContacts() throws Exception {
        // Pressing the splash screen's got-it button seeds the block list, which the tab then
        // shows as three rows.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.tvGotit).performClick();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        BlockFragment tab = blockTab(main);
        View view = tab.getView();
        assertEquals(3, count(view, R.id.listContact));
        assertEquals("Example Telemarketer", text(row(view, R.id.listContact, 0).itemView, R.id.tvUsername));

        SwitchCompat blocklist = view.findViewById(R.id.switchBlocklist);
        SwitchCompat notInContact = view.findViewById(R.id.switchNotInContact);
        SwitchCompat callerId = view.findViewById(R.id.switchCallerId);
        // The switch defaults match Utils: block list and caller ID on, not-in-contacts off. Each
        // click flips a switch and stores the new value.
        assertTrue(blocklist.isChecked() && callerId.isChecked() && !notInContact.isChecked());
        notInContact.performClick();
        callerId.performClick();
        assertEquals(1, Utils.getBlockList(app, Constant.PREF_VALID_NOT_IN_CONTACT));
        assertEquals(0, Utils.getCallerIdInteger(app, Constant.PREF_CALLER_ID));

        view.findViewById(R.id.tvAddFromContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("from_contact");
        // The dialog's contact list loads in the background, and loading it also caches the
        // contacts for the block tab.
        Phone.waitFor(() -> count(dialog.getView(), R.id.numberlist) == 2);
        assertTrue(PrefUtils.getContactFromBlock(app).contains("Asha"));
        assertEquals("Zoe Quinn", text(row(dialog.getView(), R.id.numberlist, 1).itemView, R.id.tvUsername));
        // Choosing a row and confirming adds that contact's number to the block list, which grows
        // from three rows to four.
        row(dialog.getView(), R.id.numberlist, 1).itemView.performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The new fourth row shows the number exactly as the contact stores it, spaces included.
        assertEquals(4, count(view, R.id.listContact));
        assertEquals("+49 151 2345 6789", text(row(view, R.id.listContact, 3).itemView, R.id.textPhone));
        // the list holds the number as the contact stores it; the phone rings with the network's form
        assertTrue(endsCall("+4915123456789"));
        // A contact that is not on the list rings through. The last number is ended, and with
        // not-in-contacts switched on above, either rule would end it.
        assertFalse(endsCall("+919876543210"));
        assertTrue(endsCall("+911400000002"));
    }
}
