/*
 * Shows one contact passed in through the intent and lets the user star it, edit it, start a VoIP
 * call to it, open its call history, block or unblock its first number, copy that number, or
 * delete it. init reads the Contact, fills the views and wires the click handlers in clickEvent.
 * The star state is read live from the contacts provider through getFav. The block list and two
 * cached contact lists are kept as JSON strings in PrefUtils and decoded with the Gson types held
 * in the type fields. Most actions first roll a one-in-three chance of loading an interstitial ad,
 * and deletion ends the screen with a "delete" result extra.
 */
package com.torteren.callerid.mobilenumbertracker.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.NumberListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.BlockData;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.objects.ContactNumberData;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContactDetailActivity extends AppCompatActivity {
    /**
     * The Contact received from the caller; it is a single Contact, and every handler reads its id
     * and its first number from it.
     */
    Contact contact;
    TextView tvName;
    ImageView ivProfile;
    LinearLayoutManager mLayoutManager;
    RecyclerView numRecyclerView;
    Toolbar toolbar;
    LinearLayout lout_edit, lout_whatsapp, lout_fav, lout_block, lout_callHistory;
    ImageView ivFavourite;
    /**
     * Scratch list decoded from PrefUtils during deletion and reused for both stored contact
     * lists.
     */
    ArrayList<Contact> listContacts;
    /**
     * Block list decoded from PrefUtils on each block click; the dialog callbacks later mutate
     * this same field before writing it back, so its value when a button is pressed is what gets
     * saved.
     */
    ArrayList<BlockData> blockDatas;
    /**
     * Gson needs a TypeToken to keep the generic element type; decoding with a plain List class
     * would yield map elements, so equality lookups against BlockData objects would not match.
     */
    final Type type = new TypeToken<List<BlockData>>() {
    }.getType();
    final Type type1 = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Holds the most recently created interstitial so the listener set in firsttimeloadad can
     * check and show it; every new successful roll replaces it.
     */
    private InterstitialAd interstitialAds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contaact_detail);
        init();
    }

    public void init() {
        // The caller must put a Serializable Contact under "contact" inside a bundle extra named
        // "extra"; if that bundle is absent, getBundleExtra returns null and init fails here.
        contact = (Contact) getIntent().getBundleExtra("extra").getSerializable("contact");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        // Up navigation returns RESULT_OK with no data, whereas deletion adds a "delete" extra, so
        // the caller can tell the two outcomes apart.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        tvName = (TextView) findViewById(R.id.tvName);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        lout_edit = (LinearLayout) findViewById(R.id.lout_edit);
        lout_whatsapp = (LinearLayout) findViewById(R.id.lout_whatsapp);
        lout_fav = (LinearLayout) findViewById(R.id.lout_fav);
        lout_block = (LinearLayout) findViewById(R.id.lout_block);
        lout_callHistory = (LinearLayout) findViewById(R.id.lout_callHistory);
        ivFavourite = (ImageView) findViewById(R.id.ivFavourite);
        tvName.setText(contact.getName());
        try {
            // The string id is parsed into a long to build the contact URI; a non-numeric id
            // throws NumberFormatException, which is not an IOException and so is not caught by
            // this block.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contact.getId())));
            if (inputStream != null) {
                Bitmap photo = BitmapFactory.decodeStream(inputStream);
                ivProfile.setImageBitmap(photo);
            } else {
                // With no stored photo the placeholder is applied as the background, leaving the
                // image source unset.
                ivProfile.setBackgroundResource(R.drawable.iv_contact_detail_profile);
            }
            // The stream is closed only after decodeStream has read it; closing it earlier would
            // leave nothing to decode.
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        numRecyclerView = (RecyclerView) findViewById(R.id.numberlist);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        numRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the activity as context plus the contact's number list; it is rebuilt
        // from the same list after block changes so the rows redraw.
        numRecyclerView.setAdapter(new NumberListAdapter(this, contact.getContactNumberDatas()));
        clickEvent();
        // STARRED comes back as text with "1" meaning starred; null means no matching provider
        // row, and both null and any other value show the unselected icon.
        String favourite = getFav(contact.getId());
        if (favourite != null) {
            if (favourite.equals("1")) {
                ivFavourite.setBackgroundResource(R.drawable.iv_favourite_selected);
            } else {
                ivFavourite.setBackgroundResource(R.drawable.iv_favourite);
            }
        } else {
            ivFavourite.setBackgroundResource(R.drawable.iv_favourite);
        }
    }

    /**
     * Queries the contacts provider for this screen's contact and returns its STARRED column as
     * text, or null when no row matches. The selection always uses contact's id rather
     * than the id argument, so the result always concerns the displayed contact.
     */
    public String getFav(String id) {
        String fav = null;
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?", new String[]{contact.getId()}, null);
        // moveToFirst is false for an empty result, leaving fav null.
        if (cursor.moveToFirst()) {
            fav = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
        }
        cursor.close();
        return fav;
    }

    public void clickEvent() {
        lout_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nextInt(3) returns 0, 1 or 2, so only a roll of 1 loads an ad, roughly one click
                // in three; the same roll precedes the edit, call, history and block actions.
                int l = new Random().nextInt(3);
                Log.e("newactvitiy", "newactivity" + l);
                if (l == 1) {
                    firsttimeloadad();
                }
                // The star state is read again from the provider instead of from the icon, so the
                // toggle flips the stored value even if it changed elsewhere while this screen was
                // open.
                String favourite = getFav(contact.getId());
                if (favourite != null) {
                    if (favourite.equals("1")) {
                        ContentValues values = new ContentValues();
                        String[] fv = new String[]{contact.getId()};
                        values.put(ContactsContract.Contacts.STARRED, 0);
                        // Writes STARRED on the aggregate contact row selected by _ID; the icon
                        // that follows is set whatever row count the update reports.
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "= ?", fv);
                        ivFavourite.setBackgroundResource(R.drawable.iv_favourite);
                    } else {
                        ContentValues values = new ContentValues();
                        String[] fv = new String[]{contact.getId()};
                        values.put(ContactsContract.Contacts.STARRED, 1);
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "= ?", fv);
                        ivFavourite.setBackgroundResource(R.drawable.iv_favourite_selected);
                    }
                } else {
                    // A contact with no provider row cannot be toggled, so the click only resets
                    // the icon.
                    ivFavourite.setBackgroundResource(R.drawable.iv_favourite);
                }
            }
        });
        lout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int l = new Random().nextInt(3);
                Log.e("newactvitiy", "newactivity" + l);
                if (l == 1) {
                    firsttimeloadad();
                }
                // The EDIT intent on the contact URI opens an external editor; no result is
                // awaited, so changes made there do not update the name or numbers shown here.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getId()));
                intent.setData(contactUri);
                startActivity(intent);
            }
        });
        lout_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int l = new Random().nextInt(3);
                Log.e("newactvitiy", "newactivity" + l);
                if (l == 1) {
                    firsttimeloadad();
                }
                // Only the first number is used; with an empty number list get(0) throws
                // IndexOutOfBoundsException, as it does in the history, block, delete and copy
                // actions.
                openWhatsApp(contact.getContactNumberDatas().get(0).getNumber());
            }
        });
        lout_callHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int l = new Random().nextInt(3);
                Log.e("newactvitiy", "newactivity" + l);
                if (l == 1) {
                    firsttimeloadad();
                }
                Intent intent = new Intent(ContactDetailActivity.this, CallHistoryActivity.class);
                // The number is handed to CallHistoryActivity under the "number" extra.
                intent.putExtra("number", contact.getContactNumberDatas().get(0).getNumber());
                startActivity(intent);
            }
        });
        lout_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BlockData blockData;
                int l = new Random().nextInt(3);
                Log.e("newactvitiy", "newactivity" + l);
                if (l == 1) {
                    firsttimeloadad();
                }
                // An empty stored string means no block list has been saved yet, so a fresh list
                // is started instead of parsing.
                if (!PrefUtils.getBlockListInfo(getApplicationContext()).equals("")) {
                    blockDatas = new Gson().fromJson(PrefUtils.getBlockListInfo(getApplicationContext()), type);
                } else {
                    blockDatas = new ArrayList<>();
                }
                // Built as a probe: contains and indexOf compare it with stored entries through
                // BlockData's equals, and this same object is what gets stored if the user
                // confirms blocking.
                blockData = new BlockData();
                blockData.setBlockNumber(contact.getContactNumberDatas().get(0).getNumber());
                blockData.setName("");
                // Whether the number is already listed picks the dialog: absent offers BLOCK,
                // present offers UNBLOCK, though both show the same "Block <number>" message.
                if (!blockDatas.contains(blockData)) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ContactDetailActivity.this);
                    builder1.setMessage("Block " + contact.getContactNumberDatas().get(0).getNumber());
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            "BLOCK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Appends the entry and saves the whole list back as JSON
                                    // before rebuilding the adapter.
                                    blockDatas.add(blockData);
                                    PrefUtils.setBlockListInfo(getApplicationContext(), new Gson().toJson(blockDatas));
                                    numRecyclerView.setAdapter(new NumberListAdapter(ContactDetailActivity.this, contact.getContactNumberDatas()));
                                    dialog.cancel();
                                }
                            });

                    builder1.setNegativeButton(
                            "CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                    // AlertDialog only creates its buttons once shown, so getButton must follow
                    // show() or it would return null and the recolouring would fail.
                    Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);

                    nbutton.setTextColor(getApplicationContext().getResources().getColor(R.color.circle_indicator_bg));


                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ContactDetailActivity.this);
                    builder1.setMessage("Block " + contact.getContactNumberDatas().get(0).getNumber());

                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "UNBLOCK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The entry is looked up again at press time in the shared
                                    // field; if it is no longer present nothing is saved and the
                                    // dialog just closes.
                                    if (blockDatas.indexOf(blockData) != -1) {
                                        int pos = blockDatas.indexOf(blockData);
                                        blockDatas.remove(pos);
                                        PrefUtils.setBlockListInfo(getApplicationContext(), new Gson().toJson(blockDatas));
                                        numRecyclerView.setAdapter(new NumberListAdapter(ContactDetailActivity.this, contact.getContactNumberDatas()));

                                    }
                                    dialog.cancel();
                                }
                            });

                    builder1.setNegativeButton(
                            "CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                    Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setTextColor(getApplicationContext().getResources().getColor(R.color.circle_indicator_bg));
                }
            }
        });
    }

    private void openWhatsApp(String smsNumber) {
        String id = fetchWhatsAppContacts(contact.getId());
        if (id != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + id), "vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries the Data table for rows with the VoIP call MIME type and the com.whatsapp account
     * type whose CONTACT_ID equals the passed contact id, and returns the _ID of the last row read, or null
     * when nothing matches or any exception is thrown.
     */
    private String fetchWhatsAppContacts(String contactid) {
        String id1 = null;
        try {
            String[] projection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3};
            String[] selectionArgs = new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.voip.call", "com.whatsapp", "" + contactid};
            ContentResolver cr = getContentResolver();
            Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?", selectionArgs, null);
            // With zero rows the loop is skipped and id1 stays null.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    // Overwritten on every row, so when several rows match the last one wins.
                    id1 = c.getString(c.getColumnIndex(ContactsContract.Data._ID));
                    c.getString(c.getColumnIndex(ContactsContract.Data.DATA3));
                    Cursor mCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " =?", new String[]{id}, null);

                    while (mCursor.moveToNext()) {
                    }
                    mCursor.close();
                }
            }
            c.close();
        } catch (Exception e) {
        }
        // Any failure, a null cursor included, ends with null here, which openWhatsApp reports as
        // not found.
        return id1;
    }

    /**
     * Reports whether a package with the given name is installed: getPackageInfo throws
     * NameNotFoundException for an unknown package, which maps to false.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both cases break and then fall through to the superclass call, so the returned value
        // always comes from super.
        switch (item.getItemId()) {

            case R.id.menu_delete:
                // Deletion is confirmed first; only the DELETE button calls deleteContactById,
                // which also finishes the activity.
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(ContactDetailActivity.this);
                builder1.setMessage("Do you want to delete " + contact.getContactNumberDatas().get(0).getNumber() + " ?");
                builder1.setCancelable(true);
                builder1.setPositiveButton(
                        "DELETE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteContactById(Long.parseLong(contact.getId()));
                                dialog.cancel();
                            }
                        });

                builder1.setNegativeButton(
                        "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
                Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getApplicationContext().getResources().getColor(R.color.circle_indicator_bg));


                break;

            case R.id.menu_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies only the first number, as plain text under the clip label "label".
                ClipData clip = ClipData.newPlainText("label", contact.getContactNumberDatas().get(0).getNumber());
                clipboard.setPrimaryClip(clip);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the contact from the provider, removes it from the two Contact lists cached as JSON
     * in PrefUtils, then returns RESULT_OK with "delete" set to "1" and finishes. Cached entries
     * are found with a probe Contact holding only the id, so matching depends on Contact's equals
     * for such an object.
     */
    private void deleteContactById(long id) {
        Cursor cur = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts._ID + "=" + id,
                null,
                null);
        // startManagingCursor ties the cursor to the activity lifecycle, so the activity closes it
        // rather than this method.
        startManagingCursor(cur);

        while (cur.moveToNext()) {
            try {

                // LOOKUP_KEY gives a stable key for the aggregate contact; the lookup URI built
                // from it addresses that contact, and the _ID clause restricts the delete to this
                // id.
                String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

                getContentResolver().delete(uri, ContactsContract.Contacts._ID + "=" + id, null);

            } catch (Exception e) {
                System.out.println(e.getStackTrace());
            }
        }


        // Each cache step reads, decodes, edits and rewrites the whole JSON list; an empty stored
        // string means nothing is cached and the step is skipped.
        if (!PrefUtils.getContact(getApplicationContext()).equals("")) {
            listContacts = new Gson().fromJson(PrefUtils.getContact(getApplicationContext()), type1);
            Contact deleted = new Contact();
            deleted.setId(String.valueOf(id));
            if (listContacts.contains(deleted)) {
                if (listContacts.indexOf(deleted) != -1) {
                    int pos = listContacts.indexOf(deleted);
                    listContacts.remove(pos);
                    PrefUtils.setContact(getApplicationContext(), new Gson().toJson(listContacts));
                }
            }
        }


        // The same removal is applied to the list stored through setContactFromBlock.
        if (!PrefUtils.getContactFromBlock(getApplicationContext()).equals("")) {
            listContacts = new Gson().fromJson(PrefUtils.getContactFromBlock(getApplicationContext()), type1);
            Contact deleted = new Contact();
            deleted.setId(String.valueOf(id));
            if (listContacts.contains(deleted)) {
                if (listContacts.indexOf(deleted) != -1) {
                    int pos = listContacts.indexOf(deleted);
                    listContacts.remove(pos);
                    PrefUtils.setContactFromBlock(getApplicationContext(), new Gson().toJson(listContacts));
                }
            }
        }
        // The "delete" extra tells the caller the contact no longer exists, unlike the plain
        // result from the Up button.
        Intent intent = new Intent();
        intent.putExtra("delete", "1");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Creates a new interstitial on every call, starts loading it and shows it from onAdLoaded, so
     * the ad appears asynchronously over whatever screen is current. A failed load only forwards
     * to the parent listener, and nothing is shown.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequest);
        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The listener reads the field, not a local, so a later call that has already
                // replaced interstitialAds with an unloaded ad is caught by this isLoaded check.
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
