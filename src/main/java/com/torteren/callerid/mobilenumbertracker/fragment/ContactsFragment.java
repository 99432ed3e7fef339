/*
 * Loads the device's contacts with their phone numbers and email addresses on a background
 * AsyncTask and shows them sorted by name with letter headers. It also caches the result as JSON
 * through PrefUtils. refreshData cancels any running load and starts a new one only when
 * READ_CONTACTS is granted, so without it the list stays empty. The toolbar search box filters by
 * name: it reads listContacts, the full list from the last load, and hands the matches to the
 * adapter. The adapter stays null until the first load completes.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.ContactListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.objects.ContactEmailData;
import com.torteren.callerid.mobilenumbertracker.objects.ContactNumberData;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactsFragment extends Fragment implements SearchView.OnQueryTextListener {

    View view;
    RecyclerView contactlist;
    ContactListAdapter contactListAdapter;
    /**
     * This is the full, unfiltered list, replaced on each finished load; filtering always starts
     * from it and not from the adapter's current rows.
     */
    ArrayList<Contact> listContacts = new ArrayList<>();
    LoadContact loadContact;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the search box is
        // never wired to the filter.
        setHasOptionsMenu(true);
        contactlist = (RecyclerView) view.findViewById(R.id.listContact);
        contactlist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        refreshData();
        return view;
    }

    public void refreshData() {
        // Cancelling first keeps an older load from finishing after a newer one and replacing its
        // adapter.
        cancelTask();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContact = new LoadContact(getActivity().getContentResolver(), getResources());
            loadContact.execute();
        }
    }

    public void cancelTask() {
        if (loadContact != null) {
            // cancel(true) interrupts the worker and makes isCancelled true; a cancelled AsyncTask
            // never runs onPostExecute, so its result is dropped.
            loadContact.cancel(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The listener is set again each time the menu is prepared, so it follows a recreated
        // search view.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<Contact> filtered = new ArrayList<>();
        for (Contact contact : listContacts) {
            // This is a case-insensitive substring match, so "an" keeps "Anna" and "Dan", and
            // empty text keeps every contact.
            if (contact.getName().toLowerCase().contains(newText.toLowerCase())) {
                filtered.add(contact);
            }
        }
        // Text typed before the first load has finished is ignored because there is no adapter
        // yet.
        if (contactListAdapter != null) {
            contactListAdapter.setFilter(filtered);
        }
        return true;
    }

    class LoadContact extends AsyncTask<Void, Void, ArrayList<Contact>> {
        /**
         * The resolver and resources are taken on the main thread, so the background work never
         * calls into the fragment.
         */
        final ContentResolver resolver;
        final Resources resources;

        LoadContact(ContentResolver resolver, Resources resources) {
            this.resolver = resolver;
            this.resources = resources;
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            ArrayList<Contact> contacts = new ArrayList<>();
            // The projection holds only the id and name, in that order, which is what getString(0)
            // and getString(1) read below.
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor == null) {
                return contacts;
            }
            // Cancellation is checked between contacts, so a cancelled load stops after the
            // contact it is working on.
            while (cursor.moveToNext() && !isCancelled()) {
                Contact contact = new Contact();
                contact.setId(cursor.getString(0));
                // Null names become empty strings, so sorting, header building and filtering can
                // call string methods on every name.
                contact.setName(cursor.getString(1) == null ? "" : cursor.getString(1));
                String[] args = new String[]{contact.getId()};
                // Each contact costs one phone query and one email query, so N contacts make 2N +
                // 1 queries in all.
                Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", args, null);
                while (phones != null && phones.moveToNext()) {
                    ContactNumberData numberData = new ContactNumberData();
                    numberData.setNumber(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    // getTypeLabel turns the type code into a readable label, and for a custom
                    // type it uses the LABEL column.
                    numberData.setType(ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources,
                            phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                            phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL))).toString());
                    contact.getContactNumberDatas().add(numberData);
                }
                if (phones != null) {
                    phones.close();
                }
                Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", args, null);
                while (emails != null && emails.moveToNext()) {
                    ContactEmailData emailData = new ContactEmailData();
                    emailData.setEmail(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                    emailData.setType(ContactsContract.CommonDataKinds.Email.getTypeLabel(resources,
                            emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)),
                            emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL))).toString());
                    contact.getContactEmailDatas().add(emailData);
                }
                if (emails != null) {
                    emails.close();
                }
                contacts.add(contact);
            }
            cursor.close();
            // Sorting ignores case, and contacts with empty names sort first.
            Collections.sort(contacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact a, Contact b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            // The list shows a letter header above the first contact of each letter
            String previous = "";
            for (Contact contact : contacts) {
                // Sorted names "Adam", "alice", "Bob" get headers "A", "", "B", because "alice"
                // also upper-cases to "A"; an empty name gets "#".
                String letter = contact.getName().isEmpty() ? "#" : contact.getName().substring(0, 1).toUpperCase();
                contact.setAlphabet(letter.equals(previous) ? "" : letter);
                previous = letter;
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> contacts) {
            // This runs on the main thread, so the fields and views are updated there.
            listContacts = contacts;
            // The whole loaded list is cached as JSON on each successful load.
            PrefUtils.setContact(getActivity(), new Gson().toJson(contacts));
            contactListAdapter = new ContactListAdapter(getActivity(), contacts);
            contactlist.setAdapter(contactListAdapter);
        }
    }
}
