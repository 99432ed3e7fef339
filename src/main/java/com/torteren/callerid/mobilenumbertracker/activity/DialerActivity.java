/*
 * Drives an in-app dial pad that builds a number one key at a time and filters stored contacts as
 * it grows. The Number string is the single record of what was typed: every keypad or delete press
 * changes it, then setEditText copies it to the field and rebuilds the matching contact list from
 * the contacts JSON in preferences. The call button dials whatever the field shows. On each
 * creation the activity may also load and show an interstitial ad.
 */
package com.torteren.callerid.mobilenumbertracker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.SearchListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DialerActivity extends AppCompatActivity {

    /**
     * Keypad keys plus the call button; all are looked up in init and must exist before
     * buttonClick attaches listeners.
     */
    LinearLayout num_1, num_2, num_3, num_4, num_5, num_6, num_7, num_8, num_9, num_0, num_star, num_hash, call;
    /**
     * Digits typed so far; etNumber only mirrors this value, so edits must go through Number and
     * then setEditText.
     */
    String Number = "";
    EditText etNumber;
    ImageView ivCancel;
    RecyclerView contactlist;
    /**
     * contactDatas persists between keystrokes, while searchContactDatas is replaced with a new
     * list on every refresh.
     */
    ArrayList<Contact> contactDatas, searchContactDatas;
    LinearLayoutManager mLayoutManager;
    SearchListAdapter searchListAdapter;
    private InterstitialAd interstitialAds;
    /**
     * The anonymous TypeToken subclass keeps the List<Contact> element type past erasure so Gson
     * builds Contact objects; Gson's default List instance is an ArrayList, which lets the result
     * fit the ArrayList field.
     */
    final Type type = new TypeToken<List<Contact>>() {
    }.getType();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);

        // Views must be bound before buttonClick runs, since it dereferences them.
        init();
    }

    public void init() {
        num_1 = (LinearLayout) findViewById(R.id.num_1);
        num_2 = (LinearLayout) findViewById(R.id.num_2);
        num_3 = (LinearLayout) findViewById(R.id.num_3);
        num_4 = (LinearLayout) findViewById(R.id.num_4);
        num_5 = (LinearLayout) findViewById(R.id.num_5);
        num_6 = (LinearLayout) findViewById(R.id.num_6);
        num_7 = (LinearLayout) findViewById(R.id.num_7);
        num_8 = (LinearLayout) findViewById(R.id.num_8);
        num_9 = (LinearLayout) findViewById(R.id.num_9);
        num_0 = (LinearLayout) findViewById(R.id.num_0);
        num_star = (LinearLayout) findViewById(R.id.num_star);
        num_hash = (LinearLayout) findViewById(R.id.num_hash);
        call = (LinearLayout) findViewById(R.id.call);
        etNumber = (EditText) findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard away, so the text changes only through the keypad
        // handlers.
        etNumber.setInputType(InputType.TYPE_NULL);

        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        contactlist = (RecyclerView) findViewById(R.id.listContact);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        contactlist.setLayoutManager(mLayoutManager);

        buttonClick();


    }

    public void buttonClick() {

        // show an interstitial on roughly one in thirty openings
        int i = new Random().nextInt(30);
        Log.e("newactvitiy", "newactivity" + i);
        // nextInt(30) returns 0 to 29, so only the single value 1 triggers the ad.
        if (i == 1) {
            firsttimeloadad();
        }
        num_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "0";
                setEditText();

            }
        });
        num_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "1";

                setEditText();
            }
        });
        num_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "2";
                setEditText();
            }
        });
        num_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "3";
                setEditText();
            }
        });
        num_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "4";
                setEditText();
            }
        });
        num_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "5";
                setEditText();
            }
        });
        num_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "6";
                setEditText();
            }
        });
        num_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "7";

                setEditText();
            }
        });
        num_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "8";

                setEditText();
            }
        });
        num_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "9";

                setEditText();
            }
        });
        num_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "*";

                setEditText();
            }
        });
        num_hash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Number += "#";

                setEditText();
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeEdittext();

            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = etNumber.getText().toString();
                // The field text is read here rather than Number; both hold the same string
                // because setEditText writes one into the other.
                if (num != null && !num.equals("")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.fromParts("tel", num, null));
                    // ACTION_CALL dials directly and needs CALL_PHONE; without that grant the
                    // click returns and nothing happens.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);
                }
            }
        });

    }


    public void setEditText() {
        etNumber.setText(Number);
        searchContactDatas = new ArrayList<>();
        // The preference is parsed again on every keystroke; when it is empty, contactDatas keeps
        // whatever it held before, possibly null.
        if (!PrefUtils.getContact(getApplicationContext()).equals("")){
            contactDatas = new Gson().fromJson(PrefUtils.getContact(getApplicationContext()), type);
        }
        if (contactDatas != null&&contactDatas.size()>0) {
            for (int i = 0; i < contactDatas.size(); i++) {
                if (contactDatas.get(i).getContactNumberDatas().size() > 0) {
                    for (int j = 0; j < contactDatas.get(i).getContactNumberDatas().size(); j++) {
                        // Spaces are stripped before a substring test. For example, Number "98"
                        // matches a stored "+91 98765", because it becomes "+9198765". An empty
                        // Number matches every number, so clearing the field lists all contacts.
                        if (contactDatas.get(i).getContactNumberDatas().get(j).getNumber().replace(" ", "")
                                .contains(Number)) {
                            // A contact is added once, for its first number that matches.
                            searchContactDatas.add(contactDatas.get(i));
                            break;
                        }

                    }

                }

            }
            // A new adapter is set on each refresh. When there are no stored contacts this block
            // is skipped and the list keeps its previous adapter.
            searchListAdapter = new SearchListAdapter(DialerActivity.this, searchContactDatas);
            contactlist.setAdapter(searchListAdapter);

        }



    }
    public void removeEdittext(){
        // Deleting from an empty number does nothing. Otherwise the last character goes, for
        // example "123" becomes "12", and the list is refiltered.
        if(Number.length()!=0){
            Number = Number.substring(0,Number.length()-1);
            setEditText();
        }
    }
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(interstitialRequest);
        // The listener is attached after loadAd is called. Showing happens in onAdLoaded, so the
        // ad appears as soon as it arrives rather than on a later user action.
        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The isLoaded check guards show() against an ad that is not ready.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is passed on to ToastAdListener and nothing is shown.
                super.onAdFailedToLoad(errorCode);

            }
        });

    }
}
