/*
 * A fake contacts provider that answers queries from a static in-memory list filled by add. Phone
 * and e-mail URIs return the number or address of the contact whose id equals the first selection
 * argument; any other URI lists every contact's id and display name. The write methods change
 * nothing.
 */
package com.garnozo.berwaledeen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/** The device's address book for tests: contacts with a phone number and an e-mail, read through the content resolver. */
public class TestContacts extends ContentProvider {
    /**
     * Static, so add and every provider instance share the same rows.
     */
    static final List<String[]> rows = new ArrayList<>(); // id, name, phone, e-mail

    static void add(String name, String phone, String email) {
        // The id is the row's place from 1, as a string (for example "1" for the first contact),
        // so query can compare it with args[0].
        rows.add(new String[]{String.valueOf(rows.size() + 1), name, phone, email});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean phones = uri.equals(Phone.CONTENT_URI), emails = uri.equals(Email.CONTENT_URI);
        MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER} : emails ? new String[]{Email.DATA} : new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
        for (String[] r : rows) {
            // Phone and e-mail queries read args[0], so they need a selection argument whenever
            // any row exists.
            if (!phones && !emails)
                c.addRow(new Object[]{r[0], r[1]});
            else if (r[0].equals(args[0]))
                c.addRow(new Object[]{phones ? r[2] : r[3]});
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
