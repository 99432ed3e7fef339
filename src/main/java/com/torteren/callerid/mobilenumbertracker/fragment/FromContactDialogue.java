/*
 * Dialog that shows the device's contacts, with each phone row turned into a Contact, in a list
 * through FromContactListAdapter. onActivityCreated sizes the window. It then either loads the
 * list from JSON cached in PrefUtils or, with no cache, queries the contacts provider sorted by
 * display name. On Android M and later the query waits for READ_CONTACTS: Grant_Permission asks
 * for it, and onRequestPermissionsResult starts the load once it is granted. LoadContact reads the
 * cursor off the main thread, caches the result as JSON for later openings, and attaches the
 * adapter when done.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.FromContactListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FromContactDialogue extends DialogFragment {

    private View view;
    FromContactListAdapter fromContactListAdapter;
    ArrayList<Contact> listContacts;
    AVLoadingIndicatorView img_save_loader;
    Cursor phones;
    RecyclerView contactlist;
    LinearLayoutManager mLayoutManager;
    final Type type = new TypeToken<List<Contact>>() {}.getType();
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to this
     * permission request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 135;

    public FromContactDialogue() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialogue_from_contact, container);
        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(true);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window is sized from the screen; on a 1080 by 1920 pixel display this gives 864 by
        // 1728.
        int width = (int)(metrics.widthPixels * 0.8);
        int height = (int)(metrics.heightPixels * 0.9);
        getDialog().getWindow().setLayout(width, height);

        img_save_loader = (AVLoadingIndicatorView) view.findViewById(R.id.img_save_loader);
        contactlist = (RecyclerView)view.findViewById(R.id.numberlist);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        contactlist.setLayoutManager(mLayoutManager);

        // When a non-empty cached string exists, it is used as is: the provider is not queried and
        // the loader stays hidden.
        if (!PrefUtils.getContactFromBlock(getActivity()).equals("")) {
            img_save_loader.setVisibility(View.GONE);

            listContacts = new Gson().fromJson(PrefUtils.getContactFromBlock(getActivity()), type);
            setDataFromPre();
        } else {
            // Placeholder until LoadContact assigns a new list when it runs.
            listContacts = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If the permission is missing, the request is sent and nothing loads here;
                // loading resumes in onRequestPermissionsResult.
                if (Grant_Permission()) {
                    phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                    LoadContact loadContact = new LoadContact();
                    loadContact.execute();
                }
            } else {
                // Below M, permissions are granted at install time, so the query runs directly.
                phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                LoadContact loadContact = new LoadContact();
                loadContact.execute();
            }
        }
    }

    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise it starts the system
     * request and returns false, so the caller must not load yet.
     */
    public boolean Grant_Permission() {

        boolean Flag = false;

        int READ_CONTACTS = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);

        if (READ_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            // Calling the fragment's requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            Flag = true;
        }

        return Flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:

                // Exactly one permission was requested, so one result is expected. On denial
                // nothing is queried and no adapter is set.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                    LoadContact loadContact = new LoadContact();
                    loadContact.execute();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Background loader. onPreExecute shows the spinner, doInBackground turns cursor rows into
     * Contacts and caches them, and onPostExecute hides the spinner and shows the list on the main
     * thread.
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {
        // the dialog may be dismissed while the contacts load
        final FragmentActivity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            img_save_loader.setVisibility(View.VISIBLE);
            img_save_loader.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Starts a new list, so rows from any earlier run are not mixed in.
            listContacts = new ArrayList<>();

            if (phones != null) {
                Log.e("count", "" + phones.getCount());
                if (phones.getCount() == 0) {
                    // Toasts must be shown from the UI thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Each row is one phone number, so a contact with two numbers yields two rows and
                // two Contact objects.
                while (phones.moveToNext()) {
                    String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phonenum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    Contact SelectUser = new Contact();
                    SelectUser.setName(name);
                    SelectUser.setId(id);
                    SelectUser.setPhone(phonenum);

                    // Skips a Contact equal to one already collected, as judged by Contact's
                    // equals.
                    if (!listContacts.contains(SelectUser)) {
                        listContacts.add(SelectUser);
                    }
                }

                // The cache is written before the cursor closes. Later openings of this dialog
                // read it instead of querying.
                PrefUtils.setContactFromBlock(activity,new Gson().toJson(listContacts));
                phones.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            img_save_loader.hide();
            // Uses the activity captured when the task was created, not getActivity at this point.
            fromContactListAdapter = new FromContactListAdapter(activity, listContacts);
            contactlist.setAdapter(fromContactListAdapter);
        }
    }

    /**
     * Shows the list parsed from the cache; in this class it is called only when that cache was
     * non-empty.
     */
    public void setDataFromPre() {
        fromContactListAdapter = new FromContactListAdapter(getActivity(), listContacts);
        contactlist.setAdapter(fromContactListAdapter);
    }
}
