/*
 * Robolectric tests of the contacts tab, the contact detail screen, call history, the phone and
 * email pages, and the dialer. Each test starts from three provider contacts whose names differ in
 * case and opens screens with Robolectric. It then checks the laid-out rows through row, count and
 * text, the intents recorded by the shadow activities, and what PrefUtils has cached. Contacts
 * load in the background, so tests poll with Phone.waitFor for an expected row count before
 * acting. The static helpers here are also used by BlockingTest.
 */
package com.torteren.callerid.mobilenumbertracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.activity.CallHistoryActivity;
import com.torteren.callerid.mobilenumbertracker.activity.ContactDetailActivity;
import com.torteren.callerid.mobilenumbertracker.activity.DialerActivity;
import com.torteren.callerid.mobilenumbertracker.activity.MainActivity;
import com.torteren.callerid.mobilenumbertracker.fragment.DialerFragment;
import com.torteren.callerid.mobilenumbertracker.fragment.DialogueEmailFragment;
import com.torteren.callerid.mobilenumbertracker.fragment.DialoguePhoneFragment;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import phone.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Mimetype of the voice-call data row that the lout_whatsapp button looks up for the contact.
     */
    static final String WHATSAPP_CALL = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    Application app;
    /**
     * Provider id of the first contact, compared with the cached id, the edit URI and the STARRED
     * query.
     */
    long bob;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        bob = PhoneProvider.addContact(app.getContentResolver(), "bob", "+91 98765 43210", "bob@example.com");
        // Sorted without regard to case, these are Alice, amy, bob: Alice and amy share the A
        // header, and bob starts B.
        PhoneProvider.addContact(app.getContentResolver(), "Alice", "555 0101", null);
        PhoneProvider.addContact(app.getContentResolver(), "amy", "555 0102", null);
    }

    /**
     * Measures the list and lays it out at 1000 by 2000 so that RecyclerView creates view holders;
     * without a layout pass, findViewHolderForAdapterPosition finds none. A position outside the
     * laid-out area gives null.
     */
    static RecyclerView.ViewHolder row(View list, int id, int position) {
        RecyclerView recyclerView = list.findViewById(id);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 2000);
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    static int count(View list, int id) {
        RecyclerView.Adapter adapter = ((RecyclerView) list.findViewById(id)).getAdapter();
        // Returns -1 when no adapter is set yet, so a wait for zero rows cannot pass before the
        // list exists.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog on screen; the dialog hands the press on through the main looper. */
    static void pressDialogButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MenuItem menuItem(Activity activity, int id) {
        // Idles first so that work already posted to the main looper has run before the toolbar's
        // menu is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    List<Contact> cachedContacts() {
        // The anonymous TypeToken subclass keeps the generic List<Contact> type for Gson.
        return new Gson().fromJson(PrefUtils.getContact(app), new TypeToken<List<Contact>>() {
        }.getType());
    }

    MainActivity mainWithContacts(int expected) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Contacts load in the background, so the screen is returned only once the list shows the
        // expected number of rows.
        Phone.waitFor(() -> count(main.getWindow().getDecorView(), R.id.listContact) == expected);
        return main;
    }

    @Test
    public void contactsTabLoadsSortsCachesAndFilters() throws Exception {
        MainActivity main = mainWithContacts(3);
        View screen = main.getWindow().getDecorView();
        assertEquals("Alice", text(row(screen, R.id.listContact, 0).itemView, R.id.tvUsername));
        // Row 0 shows header A. Row 1, amy, hides its header because the letter repeats despite
        // the lower case, and row 2 starts B.
        assertEquals("A", text(row(screen, R.id.listContact, 0).itemView, R.id.tvHeader));
        assertEquals(View.GONE, row(screen, R.id.listContact, 1).itemView.findViewById(R.id.tvHeader).getVisibility());
        assertEquals("B", text(row(screen, R.id.listContact, 2).itemView, R.id.tvHeader));
        // The number keeps its stored spacing and is prefixed with its type label.
        assertEquals("Mobile : +91 98765 43210", text(row(screen, R.id.listContact, 2).itemView, R.id.textPhone));

        // the dialer and the detail screen read this cache
        Contact cached = cachedContacts().get(2);
        // The cache holds contacts in the same order as the list, so index 2 is bob, with his
        // provider id and email.
        assertEquals(String.valueOf(bob), cached.getId());
        assertEquals("bob@example.com", cached.getContactEmailDatas().get(0).getEmail());

        SearchView search = (SearchView) menuItem(main, R.id.action_search).getActionView();
        // Filtering: zz matches nothing, and BO matches bob whatever the case.
        search.setQuery("zz", false);
        assertEquals(0, count(screen, R.id.listContact));
        search.setQuery("BO", false);
        assertEquals(1, count(screen, R.id.listContact));
        assertEquals("bob", text(row(screen, R.id.listContact, 0).itemView, R.id.tvUsername));

        row(screen, R.id.listContact, 0).itemView.findViewById(R.id.lout_main).performClick();
        // The detail screen is started for a result and gets the Contact as a Serializable under
        // the key contact inside the extra bundle.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bob", ((Contact) detail.getBundleExtra("extra").getSerializable("contact")).getName());

        row(screen, R.id.listContact, 0).itemView.findViewById(R.id.ivCall).performClick();
        // Calling straight from the row uses ACTION_CALL with the number in its stored form,
        // spaces included.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 98765 43210", call.getDataString());
    }

    @Test
    public void mainScreenAsksForPermissionsAndOverlay() {
        // With the call-log permission denied, the main screen requests it and also opens the
        // overlay permission settings; it shows four tabs.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CALL_LOG);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(android.Manifest.permission.READ_CALL_LOG, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(4, ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void homePagesComeBackAfterTheHomeScreenIsReplaced() throws Exception {
        MainActivity main = mainWithContacts(3);
        // Replacing the home fragment and popping it back must rebuild the contacts list and
        // reload all three rows.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().popBackStack();
        Phone.waitFor(() -> main.findViewById(R.id.listContact) != null && count(main.getWindow().getDecorView(), R.id.listContact) == 3);
    }

    @Test
    public void contactDetailJobs() throws Exception {
        MainActivity main = mainWithContacts(3);
        row(main.getWindow().getDecorView(), R.id.listContact, 2).itemView.findViewById(R.id.lout_main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("bob", text(screen, R.id.tvName));
        // The first number is listed with the type label Mobile.
        assertEquals("Mobile", text(row(screen, R.id.numberlist, 0).itemView, R.id.texttype));

        // star toggles STARRED in the provider
        detail.findViewById(R.id.lout_fav).performClick();
        assertEquals("1", starred());
        detail.findViewById(R.id.lout_fav).performClick();
        assertEquals("0", starred());

        detail.findViewById(R.id.lout_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Editing opens the provider's own contact URI, built from the contact id.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + bob, edit.getDataString());

        detail.findViewById(R.id.lout_callHistory).performClick();
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(CallHistoryActivity.class.getName(), history.getComponent().getClassName());
        // Call history is opened for the first number in its stored form.
        assertEquals("+91 98765 43210", history.getStringExtra("number"));

        // WhatsApp: no voice-call row yet, then a row whose own _id is not the contact's id
        detail.findViewById(R.id.lout_whatsapp).performClick();
        // While no matching data row exists, the button only shows a toast.
        assertEquals("cannot find this contact on whatsapp", ShadowToast.getTextOfLatestToast());
        String dataId = app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                PhoneProvider.data(bob, WHATSAPP_CALL, "+919876543210", 0, "com.whatsapp")).getLastPathSegment();
        // The new data row's id differs from the contact id, so the started intent's data URI
        // proves it uses the row's own id.
        assertFalse(dataId.equals(String.valueOf(bob)));
        detail.findViewById(R.id.lout_whatsapp).performClick();
        Intent whatsapp = shadowOf(detail).getNextStartedActivity();
        assertEquals("content://com.android.contacts/data/" + dataId, whatsapp.getDataString());
        assertEquals("com.whatsapp", whatsapp.getPackage());

        // block, then unblock, the first number; the list marks it
        detail.findViewById(R.id.lout_block).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(PrefUtils.getBlockListInfo(app).contains("+91 98765 43210"));
        // While blocked, the number's label gains a :Blocked suffix; unblocking restores plain
        // Mobile.
        assertEquals("Mobile:Blocked", text(row(screen, R.id.numberlist, 0).itemView, R.id.texttype));
        // The stored number with spaces matches the compact ringing form, while a number one digit
        // different still rings through.
        assertTrue(BlockingTest.endsCall(app, "+919876543210"));
        assertFalse(BlockingTest.endsCall(app, "+919876543211"));
        detail.findViewById(R.id.lout_block).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(PrefUtils.getBlockListInfo(app).contains("+91 98765 43210"));
        assertEquals("Mobile", text(row(screen, R.id.numberlist, 0).itemView, R.id.texttype));

        // its interstitial goes through the ad stand-in, which never has an ad
        detail.firsttimeloadad();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad failed to load: 3", ShadowToast.getTextOfLatestToast());

        shadowOf(detail).clickMenuItem(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the first number, in its stored form, on the clipboard.
        assertEquals("+91 98765 43210", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // delete: gone from the provider and the cache, and the contacts tab reloads
        shadowOf(detail).clickMenuItem(R.id.menu_delete);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // After confirmation the contact is gone from the provider, so starred finds no row, and
        // the cache drops to two entries.
        assertNull(starred());
        assertEquals(2, cachedContacts().size());
        assertTrue(detail.isFinishing());
        // The result carries delete set to 1; handing it back to the main screen makes the
        // contacts tab reload with two rows.
        assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("delete"));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        Phone.waitFor(() -> count(main.getWindow().getDecorView(), R.id.listContact) == 2);
    }

    /**
     * Reads the STARRED column for bob, or null once no row has that id; try-with-resources closes
     * the cursor either way.
     */
    String starred() {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(bob)}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(ContactsContract.Contacts.STARRED)) : null;
        }
    }

    @Test
    public void callHistoryListsTheNumbersCalls() {
        String number = "+91 98765 43210";
        // Five calls are added, four for this number: three in the spaced form and one in compact
        // form, which still counts. The 555 0101 call does not count.
        PhoneProvider.addCall(app.getContentResolver(), number, CallLog.Calls.INCOMING_TYPE, 1000, 125);
        PhoneProvider.addCall(app.getContentResolver(), number, CallLog.Calls.OUTGOING_TYPE, 2000, 40);
        PhoneProvider.addCall(app.getContentResolver(), "+919876543210", CallLog.Calls.MISSED_TYPE, 3000, 0);
        PhoneProvider.addCall(app.getContentResolver(), number, CallLog.Calls.BLOCKED_TYPE, 4000, 0);
        PhoneProvider.addCall(app.getContentResolver(), "555 0101", CallLog.Calls.INCOMING_TYPE, 5000, 9);
        CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class,
                new Intent(app, CallHistoryActivity.class).putExtra("number", number)).setup().get();
        // Newest first by date: blocked at 4000, missed at 3000, outgoing at 2000, incoming at
        // 1000, with the type strings spelled as in CallHistoryData.
        assertEquals(4, history.getCallHistory(number).size());
        assertEquals("Blocked", history.getCallHistory(number).get(0).getCalltype());
        assertEquals("MISSED", history.getCallHistory(number).get(1).getCalltype());
        assertEquals("OUTGOING", history.getCallHistory(number).get(2).getCalltype());
        assertEquals("INCOMING", history.getCallHistory(number).get(3).getCalltype());
        View screen = history.getWindow().getDecorView();
        // The incoming call of 125 seconds is shown as 02:05, two minutes and five seconds.
        assertEquals("02:05", text(row(screen, R.id.numberlist, 3).itemView, R.id.textDuration));
        row(screen, R.id.numberlist, 3).itemView.performClick();
        // Tapping a row dials the history's number.
        assertEquals("tel:" + number, shadowOf(history).getNextStartedActivity().getDataString());
    }

    @Test
    public void phoneAndEmailDialoguesShowTheContactsNumbersAndEmails() throws Exception {
        mainWithContacts(3);
        Contact contact = cachedContacts().get(2);
        // nothing in the app hosts these pages: this activity does the host's part
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        Fragment phones = DialoguePhoneFragment.newInstance(contact);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, phones).commitNow();
        row(phones.getView(), R.id.numberlist, 0).itemView.performClick();
        // The tel URI keeps the number raw, while the smsto URI percent-encodes it: + becomes %2B
        // and each space becomes %20.
        assertEquals("tel:+91 98765 43210", shadowOf(host).getNextStartedActivity().getDataString());
        row(phones.getView(), R.id.numberlist, 0).itemView.findViewById(R.id.ivSms).performClick();
        assertEquals("smsto:%2B91%2098765%2043210", shadowOf(host).getNextStartedActivity().getDataString());

        Fragment emails = DialogueEmailFragment.newInstance(contact);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, emails).commitNow();
        assertEquals("bob@example.com", text(row(emails.getView(), R.id.numberlist, 0).itemView, R.id.tvnumber));
        row(emails.getView(), R.id.numberlist, 0).itemView.performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The email goes through a chooser whose wrapped intent carries the mailto URI, with @
        // encoded as %40.
        assertEquals("mailto:bob%40example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void dialerTabAndDialerActivityBuildFilterAndCall() throws Exception {
        MainActivity main = mainWithContacts(3);
        DialerFragment dialer = Phone.tab(main, DialerFragment.class);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 is the dialer, where the search action is hidden once the menu is rebuilt.
        main.invalidateOptionsMenu();
        Phone.waitFor(() -> !menuItem(main, R.id.action_search).isVisible());
        View keys = dialer.getView();
        keys.findViewById(R.id.num_5).performClick();
        keys.findViewById(R.id.num_0).performClick();
        keys.findViewById(R.id.num_1).performClick();
        keys.findViewById(R.id.num_9).performClick();
        // Each key appends its digit to the number field.
        assertEquals("5019", text(keys, R.id.etNumber));
        // Numbers are matched on their digits without spaces: 5019 appears in none, while 501
        // appears in 5550101 and 5550102 but not in bob's number.
        assertEquals(0, count(keys, R.id.listContact));
        keys.findViewById(R.id.ivCancel).performClick();
        assertEquals("501", text(keys, R.id.etNumber));
        assertEquals(2, count(keys, R.id.listContact));
        // a row bound again to a contact without a photo shows none of the one before
        RecyclerView.ViewHolder recycled = row(keys, R.id.listContact, 0);
        ((ImageView) recycled.itemView.findViewById(R.id.ivProfile)).setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ((RecyclerView.Adapter) ((RecyclerView) keys.findViewById(R.id.listContact)).getAdapter()).bindViewHolder(recycled, 1);
        assertNull(((ImageView) recycled.itemView.findViewById(R.id.ivProfile)).getDrawable());
        keys.findViewById(R.id.call).performClick();
        // Calling uses the typed digits as the tel number.
        assertEquals("tel:501", shadowOf(main).getNextStartedActivity().getDataString());
        // a service code: the hash key is part of the number, not the start of a URI fragment
        keys.findViewById(R.id.num_hash).performClick();
        keys.findViewById(R.id.call).performClick();
        assertEquals("501#", shadowOf(main).getNextStartedActivity().getData().getSchemeSpecificPart());

        // the phone starts DialerActivity for the DIAL action
        Intent dial = new Intent(Intent.ACTION_DIAL);
        // The manifest maps ACTION_DIAL to DialerActivity.
        assertEquals(DialerActivity.class.getName(), app.getPackageManager().resolveActivity(dial, 0).activityInfo.name);
        // Built from that DIAL intent, the activity filters and calls the same way as the dialer
        // tab.
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class, dial).setup().get();
        activity.findViewById(R.id.num_9).performClick();
        activity.findViewById(R.id.num_8).performClick();
        // 98 matches only bob's +91 98765 number.
        assertEquals(1, count(activity.getWindow().getDecorView(), R.id.listContact));
        activity.findViewById(R.id.ivCancel).performClick();
        activity.findViewById(R.id.num_hash).performClick();
        activity.findViewById(R.id.call).performClick();
        // Backspace leaves 9 and the hash key makes 9#, with # kept inside the number.
        assertEquals("9#", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        activity.firsttimeloadad();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad failed to load: 3", ShadowToast.getTextOfLatestToast());
    }
}
