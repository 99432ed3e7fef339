// Stand-in for the phone's contacts and call-log providers, which Robolectric (the host that plays
// the phone here) does not have. It answers the authorities com.android.contacts and call_log over
// SQLite, holding only what the app queries, updates and deletes: contacts (_id, display_name,
// starred, lookup), their data rows (phones, e-mails, other MIME types with an account type),
// number lookup, the lookup-URI delete, and call-log rows. A contact has no photo here. Its data
// comes from inserts: fill() reads the small data file beside it for the start.
package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PhoneProvider extends ContentProvider {
    public static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    public static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 1, PHOTO = 2, LOOKUP = 3, DATA = 4, PHONES = 5, EMAILS = 6,
            PHONE_LOOKUP = 7, CALLS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }

    // the digits of a number: spaces, dashes, brackets and '+' do not count
    private static String digits(String column) {
        return "replace(replace(replace(replace(replace(" + column + ", ' ', ''), '-', ''), '(', ''), ')', ''), '+', '')";
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER NOT NULL DEFAULT 0, lookup TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, account_type TEXT)");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, contacts.display_name AS display_name FROM data JOIN contacts ON contacts._id = data.contact_id");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String and(String where, String selection) {
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] prepend(String first, String[] args) {
        String[] all = new String[(args == null ? 0 : args.length) + 1];
        all[0] = first;
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case PHOTO:
                // Always an empty cursor here, unlike the phone's provider, which gives the
                // contact's photo row when there is one.
                return new MatrixCursor(projection == null ? new String[]{ContactsContract.Contacts.Photo.PHOTO} : projection);
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("data_view", projection, and("mimetype = ?", selection), prepend(PHONE, selectionArgs), null, null, sortOrder);
            case EMAILS:
                return db.query("data_view", projection, and("mimetype = ?", selection), prepend(EMAIL, selectionArgs), null, null, sortOrder);
            case PHONE_LOOKUP: {
                // as the phone matches numbers: the digits of one end with the digits of the other
                String number = uri.getLastPathSegment();
                // A single shared trailing digit is enough for a match here (a lookup of "1"
                // matches every number ending in 1), unlike the phone's provider, which needs a
                // longer run of matching digits.
                return db.query("(SELECT contact_id AS _id, data1 AS number, display_name, " + digits("data1")
                                + " AS stored, " + digits("?") + " AS asked FROM data_view WHERE mimetype = ?)",
                        projection, "asked != '' AND stored != '' AND (stored LIKE '%' || asked OR asked LIKE '%' || stored)",
                        new String[]{number, PHONE}, null, null, sortOrder);
            }
            case CALLS:
                return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                // An unknown URI gives null here, where the phone's provider throws
                // IllegalArgumentException.
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS: {
                // The phone's provider refuses inserts into contacts, which it builds itself from
                // raw contacts; here the insert makes the row directly and gives it the lookup key
                // "key" plus its _id.
                long id = db.insert("contacts", null, values);
                db.execSQL("UPDATE contacts SET lookup = 'key' || _id WHERE _id = ? AND lookup IS NULL", new Object[]{id});
                return ContentUris.withAppendedId(uri, id);
            }
            case DATA:
                return ContentUris.withAppendedId(uri, db.insert("data", null, values));
            case CALLS:
                return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only contact rows can be updated here, and other URIs change nothing; the phone's
        // provider also updates data and call-log rows.
        return MATCHER.match(uri) == CONTACTS
                ? helper.getWritableDatabase().update("contacts", values, selection, selectionArgs) : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the lookup URI deletes here, and other URIs delete nothing; the phone's provider
        // also deletes by contact id, data row or call.
        if (MATCHER.match(uri) != LOOKUP) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete("contacts", and("lookup = ?", selection), prepend(uri.getLastPathSegment(), selectionArgs));
        db.execSQL("DELETE FROM data WHERE contact_id NOT IN (SELECT _id FROM contacts)");
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the phone's provider, which gives a MIME type for each of its
        // URIs.
        return null;
    }

    /**
     * Inserts one contact with a phone number (type Mobile), and an e-mail when one is given, as
     * the phone's contacts app would; returns the contact's id.
     */
    public static long addContact(ContentResolver resolver, String name, String number, String email) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        resolver.insert(ContactsContract.Data.CONTENT_URI, data(id, PHONE, number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null));
        if (email != null && !email.isEmpty()) {
            resolver.insert(ContactsContract.Data.CONTENT_URI, data(id, EMAIL, email, ContactsContract.CommonDataKinds.Email.TYPE_HOME, null));
        }
        return id;
    }

    public static ContentValues data(long contactId, String mimetype, String data1, int data2, String accountType) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, data2);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        return values;
    }

    public static void addCall(ContentResolver resolver, String number, int type, long date, long durationSeconds) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Fills the providers from a tab-separated file: "contact name number e-mail" and
     * "call number type minutes-ago duration-seconds" lines; '#' starts a comment.
     */
    public static void fill(ContentResolver resolver, String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f[0].equals("contact")) {
                    addContact(resolver, f[1], f[2], f.length > 3 ? f[3] : null);
                } else if (f[0].equals("call")) {
                    addCall(resolver, f[1], Integer.parseInt(f[2]),
                            System.currentTimeMillis() - Long.parseLong(f[3]) * 60000L, Long.parseLong(f[4]));
                }
            }
        } finally {
            reader.close();
        }
    }
}
