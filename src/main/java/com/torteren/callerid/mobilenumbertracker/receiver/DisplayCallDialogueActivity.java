/*
 * Shows a pop-up screen about one phone number passed in the launching intent, with buttons to
 * call, text, email, add to contacts and block or unblock it. init reads the number, country code
 * and call-type label. It then fills in the name, address and photo from a locally cached JSON
 * list of earlier lookups, or, when that list lacks the number and the device is online, from a
 * remote lookup through GetContactHistoryDetail, whose callback caches what it finds. The block
 * list and the lookup cache are JSON arrays kept in PrefUtils. They are decoded with Gson through
 * the two TypeToken fields, changed in memory and written back whole. A native ad is added to a
 * frame at the end of init.
 */
package com.torteren.callerid.mobilenumbertracker.receiver;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.activity.ToastAdListener;
import com.torteren.callerid.mobilenumbertracker.objects.BlockData;
import com.torteren.callerid.mobilenumbertracker.objects.SearchContactInfo;
import com.torteren.callerid.mobilenumbertracker.objects.SearchData;
import com.torteren.callerid.mobilenumbertracker.utils.ConnectionDetector;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DisplayCallDialogueActivity extends AppCompatActivity {
    private InterstitialAd interstitialAds;
    TextView tvName, tvLocation, tvNumber, tvCallTime;
    GetContactHistoryDetail getContactHistoryDetail;
    SearchContactInfo searchContactInfo;
    int count = 0;
    /**
     * name starts as "Unknown" and is reassigned only by the flat-JSON response branch; its first
     * letter drives the round letter avatar of the unknown-caller paths, which show 'U'.
     */
    String name = "Unknown", Address, location = "Unknown", simname = "not found", number, photoid = "", profile, carrier;
    String cc, calltype;
    LinearLayout lout_call, lout_add_contact, lout_block, lout_msg, lout_location, loutBg, lou_email;
    Toolbar toolbar;
    ImageView ivProfile, ivBlock;
    /**
     * Gson needs the full generic Type from a TypeToken because a List<SearchData> class literal
     * cannot exist; decoding with a raw List type would give maps instead of SearchData objects.
     */
    final Type type = new TypeToken<List<SearchData>>() {
    }.getType();
    final Type type1 = new TypeToken<List<BlockData>>() {
    }.getType();
    /**
     * Both lists are reloaded from preferences right before each use, so they are snapshots that
     * are replaced, not merged, when written back.
     */
    ArrayList<SearchData> searchDatas;
    ArrayList<BlockData> blockDatas;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    ImageView ivTextDrawable;
    private TextDrawable.IBuilder mDrawableBuilder;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    public FrameLayout frameLayout;
    NativeExpressAdView nativeExpressAdView;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findViewById in init depends on it.
        setContentView(R.layout.lout_popup_dialogue);
        init();
    }

    public void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.toolbar_icon);
        setSupportActionBar(toolbar);

        cd = new ConnectionDetector(getApplicationContext());

        // A failure while reading extras is swallowed, so the fields stay null and the check below
        // closes the screen.
        if (getIntent().getExtras() != null) {
            try {
                number = getIntent().getStringExtra("number");
                cc = getIntent().getStringExtra("cc");
                calltype = getIntent().getStringExtra("calltype");
            } catch (Exception e) {
            }
        }
        // Both number and cc must be non-empty. Otherwise finishAffinity closes this activity and
        // those below it in the task, and return skips all view setup, listeners and the ad.
        if (number == null || number.equals("") || cc == null || cc.equals("")) {
            finishAffinity();
            return;
        }
        // The round builder draws the coloured circle with one letter, used whenever no photo URL
        // is available.
        mDrawableBuilder = TextDrawable.builder().round();
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        ivBlock = (ImageView) findViewById(R.id.ivBlock);
        tvName = (TextView) findViewById(R.id.tvName);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvCallTime = (TextView) findViewById(R.id.tvCallTime);
        tvCallTime.setText(calltype);
        lout_call = (LinearLayout) findViewById(R.id.lout_call);
        lout_add_contact = (LinearLayout) findViewById(R.id.lout_add_contact);
        lout_block = (LinearLayout) findViewById(R.id.lout_block);
        lout_msg = (LinearLayout) findViewById(R.id.lout_msg);
        loutBg = (LinearLayout) findViewById(R.id.loutBg);
        lout_location = (LinearLayout) findViewById(R.id.lout_location);
        lou_email = (LinearLayout) findViewById(R.id.lou_email);
        ivTextDrawable = (ImageView) findViewById(R.id.ivTextDrawable);

        // The raw number is shown at once so it stays visible during or without a lookup; the
        // cache and response branches may overwrite it.
        tvNumber.setText(number);

        // The block icon is set only when a stored list exists. When nothing is stored, ivBlock
        // keeps its layout background. If the stored list holds this number, the unblock icon
        // appears, meaning a tap will unblock.
        if (!PrefUtils.getBlockListInfo(getApplicationContext()).equals("")) {
            blockDatas = new Gson().fromJson(PrefUtils.getBlockListInfo(getApplicationContext()), type1);

            BlockData blockData = new BlockData();
            blockData.setBlockNumber(number);
            // contains relies on BlockData.equals, and the probe object carries only the block
            // number, so only the fields that equals compares decide the match.
            if (blockDatas.contains(blockData)) {
                ivBlock.setBackgroundResource(R.drawable.iv_dialogue_unblock);
            } else {
                ivBlock.setBackgroundResource(R.drawable.iv_dialogue_block);
            }
        }

        // The cache is probed by cc and number. A hit is shown with no network call. A miss or an
        // empty cache triggers the remote lookup when online and closes the pop-up when offline.
        if (!PrefUtils.getSearchContactInfo(getApplicationContext()).equals("")) {
            searchDatas = new Gson().fromJson(PrefUtils.getSearchContactInfo(getApplicationContext()), type);
            SearchData searchData = new SearchData();
            searchData.setCc(cc);
            searchData.setPhonenumber(number);
            if (searchDatas.contains(searchData)) {
                // indexOf repeats the search that contains already did; pos is the first matching
                // entry, whose stored fields replace the displayed ones.
                if (searchDatas.indexOf(searchData) != -1) {
                    int pos = searchDatas.indexOf(searchData);
                    tvName.setText(searchDatas.get(pos).getName());
                    tvNumber.setText(searchDatas.get(pos).getPhonenumber());
                    tvLocation.setText(searchDatas.get(pos).getAddress());
                    // A null or empty cached image falls back to the letter avatar, or to the plain
                    // profile picture when the cached name is empty too. Otherwise
                    // Glide loads the URL into ivProfile, caching on disk and requesting immediate
                    // priority.
                    if (searchDatas.get(pos).getImage() == null || searchDatas.get(pos).getImage().equals("")) {
                        if (searchDatas.get(pos).getName().equals("")) {
                            ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                        } else {
                            ivProfile.setVisibility(View.GONE);
                            ivTextDrawable.setVisibility(View.VISIBLE);
                            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(searchDatas.get(pos).getName().toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                            ivTextDrawable.setImageDrawable(drawable);
                        }
                    } else {
                        ivProfile.setVisibility(View.VISIBLE);
                        ivTextDrawable.setVisibility(View.GONE);
                        Glide.with(getApplicationContext()).load(searchDatas.get(pos).getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE).into(ivProfile);
                    }
                }
            } else {
                // The number is not in the cache, so the screen needs fresh data. Without a
                // connection it closes instead of showing a bare number.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    setDialogueData();
                } else {
                    finishAffinity();
                }
            }
        } else {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                setDialogueData();
            } else {
                finishAffinity();
            }
        }

        lout_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is created from the number alone; addContact receives an empty name.
                addContact("", number);
            }
        });
        lou_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message/rfc822 type limits the chooser to email apps. Only the subject is
                // filled, and a missing email app produces a toast instead of a crash.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(DisplayCallDialogueActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        lout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials at once, without opening the dialer first. It is started only
                // if CALL_PHONE is already granted, so without the permission the tap does nothing
                // and no request is shown.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                // NEW_TASK lets the started app run in its own task, apart from this pop-up.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });
        lout_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlockNumber();
            }
        });
        lout_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The smsto: URI opens a messaging app with this number as recipient and an
                    // empty body. Any failure is only logged.
                    Uri uri = Uri.parse("smsto:" + number);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("sms_body", "");
                    startActivity(it);
                } catch (Exception ex) {
                    Log.d("MessageError", "Error ;- " + ex.getMessage());
                }
            }
        });
        // The native ad is sized full width by 250 dp and attached to the frame before its request
        // is made.
        frameLayout = (FrameLayout) findViewById(R.id.nativeframe);
        nativeExpressAdView = new NativeExpressAdView(getApplicationContext());
        nativeExpressAdView.setAdUnitId(getResources().getString(R.string.nativeid));
        nativeExpressAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));
        frameLayout.addView(nativeExpressAdView);
        // The request marks the emulator as a test device.
        AdRequest request_native_native = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("")
                .build();
        nativeExpressAdView.loadAd(request_native_native);
    }

    /**
     * Reloads the block list from preferences, or starts an empty one, then shows the unblock or
     * the block confirmation depending on membership. Yes swaps the icon, edits the list and saves
     * it whole. No cancels and leaves both list and icon unchanged. The dialog listeners read the
     * blockDatas field only when clicked, so they act on the list loaded here.
     */
    public void BlockNumber() {

        if (!PrefUtils.getBlockListInfo(getApplicationContext()).equals("")) {
            blockDatas = new Gson().fromJson(PrefUtils.getBlockListInfo(getApplicationContext()), type1);
        } else {
            blockDatas = new ArrayList<>();
        }

        final BlockData blockData = new BlockData();
        blockData.setBlockNumber(number);
        // The name is left empty; membership is decided by BlockData.equals on this probe.
        blockData.setName("");

        if (blockDatas.contains(blockData)) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getApplicationContext(), R.style.DialogTheme);
            builder1.setMessage("Are you sure you want to Unblock this number?");
            builder1.setCancelable(true);

            builder1.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ivBlock.setBackgroundResource(R.drawable.iv_dialogue_block);
                            BlockData blockData = new BlockData();
                            blockData.setBlockNumber(number);
                            blockData.setName("");

                            // Only the first matching entry is removed. Blocking adds a number
                            // only when it is absent, so normally only one entry exists.
                            if (blockDatas.contains(blockData)) {
                                if (blockDatas.indexOf(blockData) != -1) {
                                    int i = blockDatas.indexOf(blockData);
                                    blockDatas.remove(i);
                                }
                            }
                            // The whole list is saved again. After the last number is unblocked,
                            // Gson writes "[]", which is not an empty string, so init still parses
                            // it and shows the block icon.
                            PrefUtils.setBlockListInfo(getApplicationContext(), new Gson().toJson(blockDatas));
                            dialog.dismiss();
                        }
                    });

            builder1.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            // Shown as a system alert window, since it is built from the application context
            alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert11.show();
            // getButton gives the dialog's buttons only after show, so the colouring must follow
            // show.
            alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getApplicationContext(), R.style.DialogTheme);
            builder1.setMessage("Are you sure you want to block this number?");
            builder1.setCancelable(true);

            builder1.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ivBlock.setBackgroundResource(R.drawable.iv_dialogue_unblock);
                            BlockData blockData = new BlockData();
                            blockData.setBlockNumber(number);
                            blockData.setName("");

                            // This guard keeps at most one entry per number even if the list
                            // changed since the dialog opened.
                            if (!blockDatas.contains(blockData)) {
                                blockDatas.add(blockData);
                            }
                            PrefUtils.setBlockListInfo(getApplicationContext(), new Gson().toJson(blockDatas));
                            dialog.dismiss();
                        }
                    });

            builder1.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            // As in the unblock branch, the dialog is raised as a system alert window before it is
            // shown.
            alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert11.show();
            alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Starts the remote lookup for cc and number with a count of 0 and registers the callback that
     * fills the views. onFinish and onFailure do nothing, so on failure the pop-up keeps only the
     * number and call type shown by init.
     */
    public void setDialogueData() {
        getContactHistoryDetail = new GetContactHistoryDetail();
        getContactHistoryDetail.GetData(cc, number, 0);
        getContactHistoryDetail.setInterface(new GetContactHistoryDetail.ResponceInterface() {
            @Override
            public void onFinish(int cnt) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String mobileNumber, int cnt, String responce_from) {
                // Two response shapes are handled. One is a flat JSON object with name, image,
                // address and carrier keys. The other is a wrapper parsed into SearchContactInfo,
                // holding status_code and info.
                if (responce_from.equalsIgnoreCase(getContactHistoryDetail.SHOW_CALLER_API_RESPONCE)) {
                    String response = new String(responseBody);
                    Log.d("Responce", "Truecalled Api Responce :- " + responseBody);
                    try {
                        // getString throws when any of the four keys is missing, which jumps to
                        // the catch below. Fields assigned before the missing key keep their new
                        // values, but the views show "Unknown".
                        JSONObject json = new JSONObject(response);
                        name = json.getString("name");
                        profile = json.getString("image");
                        Address = json.getString("address");
                        carrier = json.getString("carrier");

                        tvName.setText(name);
                        tvNumber.setText(number);
                        tvLocation.setText(Address);
                        // This branch always loads the image into ivProfile and never switches
                        // between ivProfile and the letter avatar.
                        Glide.with(getApplicationContext()).load(profile).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE).into(ivProfile);

                        // The cache is reloaded fresh and saved only when this result is new by
                        // SearchData.equals, so repeated lookups of the same number do not grow
                        // it.
                        if (!PrefUtils.getSearchContactInfo(getApplicationContext()).equals("")) {
                            searchDatas = new Gson().fromJson(PrefUtils.getSearchContactInfo(getApplicationContext()), type);
                        } else {
                            searchDatas = new ArrayList<>();
                        }

                        SearchData searchData = new SearchData();
                        searchData.setName(name);
                        searchData.setAddress(Address);
                        searchData.setCc(cc);
                        searchData.setPhonenumber(number);
                        searchData.setImage(profile);
                        searchData.setCarrier(carrier);
                        if (!searchDatas.contains(searchData)) {
                            searchDatas.add(searchData);
                            PrefUtils.setSearchContactInfo(getApplicationContext(), new Gson().toJson(searchDatas));
                        }

                    } catch (Exception e) {
                        tvName.setText("Unknown");
                        tvNumber.setText(number);
                        lout_location.setVisibility(View.GONE);
                        ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                    }
                } else {
                    String response = new String(responseBody);
                    // The body is parsed as a wrapper only if it contains the text "info". Any
                    // other body shows the "Unknown" layout.
                    if (response.contains("info")) {
                        Log.d("Responce", "Truecalled Api Responce :- " + response);
                        try {
                            // Any exception from here down is swallowed by the empty catch,
                            // leaving the views as init set them.
                            searchContactInfo = new Gson().fromJson(response, SearchContactInfo.class);
                            if (!PrefUtils.getSearchContactInfo(getApplicationContext()).equals("")) {
                                searchDatas = new Gson().fromJson(PrefUtils.getSearchContactInfo(getApplicationContext()), type);
                            } else {
                                searchDatas = new ArrayList<>();
                            }

                            // Only status_code 1 is treated as a usable result; any other code
                            // shows "Unknown" with the letter avatar.
                            if (searchContactInfo.status_code == 1) {
                                SearchData searchData = new SearchData();
                                searchData.setName(searchContactInfo.info.name);
                                searchData.setAddress(searchContactInfo.info.address);
                                searchData.setImage(searchContactInfo.info.image);
                                searchData.setCarrier(searchContactInfo.info.carrier);
                                searchData.setCc(cc);
                                searchData.setPhonenumber(number);
                                // Only results with a non-empty name are cached, but the list is
                                // written back below even when nothing was added.
                                if (!searchContactInfo.info.name.equals("")) {
                                    if (!searchDatas.contains(searchData)) {
                                        searchDatas.add(searchData);
                                    }
                                }
                                PrefUtils.setSearchContactInfo(getApplicationContext(), new Gson().toJson(searchDatas));


                                if (!searchContactInfo.info.name.equals("")) {
                                    tvName.setText(searchContactInfo.info.name);
                                    tvNumber.setText(number);
                                    tvLocation.setText(searchContactInfo.info.address);

                                    // With no image URL only ivProfile's background changes; the
                                    // visibility of both image views stays as it was.
                                    if (!searchContactInfo.info.image.equals("")) {
                                        ivProfile.setVisibility(View.VISIBLE);
                                        ivTextDrawable.setVisibility(View.GONE);
                                        Glide.with(getApplicationContext()).load(searchContactInfo.info.image).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE).into(ivProfile);
                                    } else {
                                        ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                                    }

                                } else {
                                    tvName.setText("Unknown");
                                    tvNumber.setText(number);
                                    lout_location.setVisibility(View.GONE);
                                    ivProfile.setVisibility(View.GONE);
                                    ivTextDrawable.setVisibility(View.VISIBLE);
                                    // The letter comes from the name field, not from the response.
                                    // Here that field is still "Unknown", so the avatar shows 'U'.
                                    TextDrawable drawable = mDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                                    ivTextDrawable.setImageDrawable(drawable);
                                }
                            } else {
                                tvName.setText("Unknown");
                                tvNumber.setText(number);
                                lout_location.setVisibility(View.GONE);
                                ivProfile.setVisibility(View.GONE);
                                ivTextDrawable.setVisibility(View.VISIBLE);
                                TextDrawable drawable = mDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                                ivTextDrawable.setImageDrawable(drawable);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        tvName.setText("Unknown");
                        tvNumber.setText(number);
                        lout_location.setVisibility(View.GONE);
                        ivProfile.setVisibility(View.GONE);
                        ivTextDrawable.setVisibility(View.VISIBLE);
                        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                        ivTextDrawable.setImageDrawable(drawable);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int cnt) {
            }
        });
    }

    /**
     * Looks up the number through PhoneLookup's filter URI, which matches numbers by the
     * platform's phone-matching rules. It returns the _ID of the first matching contact, or null
     * for an empty number, no match or a null cursor. The cursor is closed on both outcomes.
     */
    private String getContactIdFromPhoneNumber(String phone) {
        String contactID = null;
        if (!TextUtils.isEmpty(phone)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            ContentResolver contentResolver = getContentResolver();
            Cursor phoneQueryCursor = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID},
                    null, null, null);
            if (phoneQueryCursor != null) {
                if (phoneQueryCursor.moveToFirst()) {
                    contactID = phoneQueryCursor.getString(phoneQueryCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    phoneQueryCursor.close();
                } else {
                    phoneQueryCursor.close();
                }
            }
        }
        return contactID;
    }

    /**
     * Returns true when PhoneLookup finds at least one contact for the number, and false for a
     * null number or no match. The finally block closes the cursor whichever branch returns.
     */
    private boolean isContactNumberExisted(String number) {
        if (number != null) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (!cur.moveToFirst()) {
                    return false;
                } else {
                    return true;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true when the phone table has at least one row whose CONTACT_ID equals the given id,
     * meaning that contact has a stored number.
     */
    private boolean isContactIDExisted(String contactID) {
        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactID},
                null);
        try {
            if (!cur.moveToFirst()) {
                return false;
            } else {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    private void addContact(String name, String phone) {
        // SHOW_OR_CREATE_CONTACT opens an existing contact for the tel: number. FORCE_CREATE goes
        // straight to the create screen, with no confirmation prompt, when no contact matches.
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.parse("tel:" + phone));
        // NEW_TASK lets the contacts app run in its own task, apart from this pop-up.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dialogue, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu_display item closes only this activity; the call then still passes to the
            // superclass.
            case R.id.menu_display:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates and requests an interstitial and shows it as soon as it loads. The listener
     * subclasses ToastAdListener and calls super in both overrides, so that class's handling also
     * runs. The isLoaded check keeps show from running on an ad that is not ready.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        interstitialAds.loadAd(adRequest1);
        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

}
