/*
 * Shows a phone keypad that builds a number string one key at a time. It narrows the contacts
 * stored as JSON in PrefUtils to those whose numbers contain that string, and it can call the
 * typed number. init runs from onCreateView: it binds the views, fills the list with every stored
 * contact, then wires the buttons through buttonClick. Each key appends to Number and calls
 * setEditText, which copies Number into the text box and rebuilds the filtered list. The cancel
 * icon drops the last character through removeEdittext, and the call button reads the box, so the
 * box and Number must stay in step.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.SearchListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DialerFragment extends Fragment {

    View view;
    EditText etNumber;
    LinearLayout num_0, num_1, num_2, num_3, num_4, num_5, num_6, num_7, num_8, num_9, num_star, num_hash, call;
    ImageView ivCancel;
    /**
     * Digits typed so far. Keypad listeners append to it, removeEdittext trims it, and setEditText
     * copies it into etNumber.
     */
    String Number = "";
    RecyclerView contactlist;
    LinearLayoutManager mLayoutManager;
    SearchListAdapter searchListAdapter;
    /**
     * List handed to the adapter. setEditText builds a fresh one on each keypress.
     */
    ArrayList<Contact> searchContactDatas;
    /**
     * Full contact list parsed from preferences on each refresh. It keeps its last value when the
     * stored string is empty.
     */
    ArrayList<Contact> contactDatas;
    /**
     * Gson needs this reflected List<Contact> type to rebuild the generic list with Contact
     * elements. A plain List.class would lose the element type.
     */
    final Type type = new TypeToken<List<Contact>>() {}.getType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_dialer, container, false);
        init();
        return view;
    }

    public void init()
    {
        // Required so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);

        num_1 = (LinearLayout) view.findViewById(R.id.num_1);
        num_2 = (LinearLayout) view.findViewById(R.id.num_2);
        num_3 = (LinearLayout) view.findViewById(R.id.num_3);
        num_4 = (LinearLayout) view.findViewById(R.id.num_4);
        num_5 = (LinearLayout) view.findViewById(R.id.num_5);
        num_6 = (LinearLayout) view.findViewById(R.id.num_6);
        num_7 = (LinearLayout) view.findViewById(R.id.num_7);
        num_8 = (LinearLayout) view.findViewById(R.id.num_8);
        num_9 = (LinearLayout) view.findViewById(R.id.num_9);
        num_0 = (LinearLayout) view.findViewById(R.id.num_0);
        num_star = (LinearLayout) view.findViewById(R.id.num_star);
        num_hash = (LinearLayout) view.findViewById(R.id.num_hash);
        call = (LinearLayout) view.findViewById(R.id.call);

        etNumber = (EditText)view.findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard from opening, so text enters only through the keypad
        // listeners and stays equal to Number.
        etNumber.setInputType(InputType.TYPE_NULL);
        ivCancel = (ImageView)view.findViewById(R.id.ivCancel);

        // Before any key is pressed, the list shows every stored contact; with no stored string it
        // starts empty.
        if (!PrefUtils.getContact(getActivity()).equals("")) {
            searchContactDatas = new Gson().fromJson(PrefUtils.getContact(getActivity()), type);
        } else {
            searchContactDatas = new ArrayList<>();
        }

        contactlist = (RecyclerView) view.findViewById(R.id.listContact);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        contactlist.setLayoutManager(mLayoutManager);
        searchListAdapter = new SearchListAdapter(getActivity(),searchContactDatas);
        contactlist.setAdapter(searchListAdapter);

        // Must run after every view above is found, because it attaches a listener to each of
        // them.
        buttonClick();
    }

    public void buttonClick()
    {
        num_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"0";
                setEditText();
            }
        });

        num_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"1";
                setEditText();
            }
        });

        num_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"2";
                setEditText();
            }
        });

        num_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"3";
                setEditText();
            }
        });

        num_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"4";
                setEditText();
            }
        });

        num_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"5";
                setEditText();
            }
        });

        num_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"6";
                setEditText();
            }
        });

        num_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"7";
                setEditText();
            }
        });

        num_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"8";
                setEditText();
            }
        });

        num_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"9";
                setEditText();
            }
        });

        num_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"*";
                setEditText();
            }
        });

        num_hash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Number = Number+"#";
                setEditText();
            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeEdittext();
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the text box rather than Number. Both hold the same value because only
                // setEditText writes to the box.
                String num = etNumber.getText().toString();
                if (num!=null && !num.equals("")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // Uri.fromParts encodes the number, so characters such as # and * reach the
                    // dialer instead of being read as URI syntax.
                    callIntent.setData(Uri.fromParts("tel", num, null));
                    // The call starts only when CALL_PHONE is already granted; this listener does
                    // not request it.
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                }
            }
        });

    }

    public void setEditText()
    {
        etNumber.setText(Number);
        // A fresh list is built on each refresh, so matches from the previous query never carry
        // over.
        searchContactDatas = new ArrayList<>();

        // Preferences are parsed again on every keypress, so changes to the stored JSON show up on
        // the next key.
        if (!PrefUtils.getContact(getActivity()).equals("")) {
            contactDatas = new Gson().fromJson(PrefUtils.getContact(getActivity()), type);
        }

        if (contactDatas != null) {
            // When the stored list is null or empty, the adapter is left as it was and the
            // previous results stay on screen.
            if (contactDatas.size() > 0) {
                for (int i = 0; i< contactDatas.size(); i++) {
                    if (contactDatas.get(i).getContactNumberDatas().size() > 0) {
                        for (int j = 0; j < contactDatas.get(i).getContactNumberDatas().size(); j++) {
                            // Spaces are stripped from the stored number before the substring
                            // test. Typing 98 matches a stored 98 765 43210, because 9876543210
                            // contains 98. An empty Number matches any number, so clearing the box
                            // lists every contact with at least one number.
                            if (contactDatas.get(i).getContactNumberDatas().get(j).getNumber().replace(" ","").contains(Number)) {
                                searchContactDatas.add(contactDatas.get(i));
                                // Stops at the first matching number, so a contact with several
                                // matches is added only once.
                                break;
                            }
                        }
                    }
                }
                // A new adapter is attached rather than the old one updated, because
                // searchContactDatas now points to a new list.
                searchListAdapter = new SearchListAdapter(getActivity(),searchContactDatas);
                contactlist.setAdapter(searchListAdapter);
            }
        }
    }

    public void removeEdittext()
    {
        // On an empty Number nothing changes and the list is not refreshed. Otherwise one
        // character is dropped: 123 becomes 12, and the list is filtered by 12.
        if ( Number.length() != 0)
        {
            Number = Number.substring(0, Number.length() - 1);
            setEditText();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // find MenuItem you want to change
        MenuItem item = menu.findItem(R.id.action_search);
        // set visible property
        item.setVisible(false);
    }
}
