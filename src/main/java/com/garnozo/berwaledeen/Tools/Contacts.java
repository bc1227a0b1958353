/*
 * Reads the device address book through the contacts provider and copies each contact that has an
 * email into the local friend-contact table. It then returns that table read back from the
 * database. Each contact's phones are queried, and each phone's emails are queried in turn. A
 * contact whose email matches the Key_Email preference is not added or refreshed in the first two
 * sync cases. A separate pair of methods loads a contact's full-size display photo as a bitmap.
 */
package com.garnozo.berwaledeen.Tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendsContacts;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Contacts {
    /**
     * Both fields are assigned on each call of readAllContacts, not in a constructor, so they stay
     * null until it runs.
     */
    DatabaseHandler DB;
    SharedPrefs Prefs;

    public List<FriendsContacts> readAllContacts(Context context)
    {
        List <Contact> Result = new ArrayList<Contact>();
        DB = new DatabaseHandler(context);
        Prefs = new SharedPrefs(context);
        ContentResolver cr = context.getContentResolver();
        Cursor contactCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (contactCursor.getCount() > 0) {
            while (contactCursor.moveToNext()) {
                String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                // The email lookup and the database sync below run once per phone number, so a
                // contact with two numbers is processed twice.
                while (phoneCursor.moveToNext())
                {
                    String phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    Cursor EmailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    String Email = "";

                    // Each row overwrites Email, so when there are several addresses only the last
                    // one in cursor order is kept.
                    while (EmailCursor.moveToNext())
                        Email = EmailCursor.getString(EmailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    EmailCursor.close();

                    // A contact without any email is skipped, including the database sync.
                    if(!Email.equals("")) {
                        Contact C = new Contact();
                        C.ID = id;
                        C.NAME = name;
                        C.NUMBER = phoneNo;
                        C.EMAIL = Email.toLowerCase();
                        C.IMAGE = id;

                        Result.add(C);

                        FriendsContacts friendContact = DB.getFriendContact(Integer.parseInt(id));

                        // With no local row, one is inserted with user id 0 and an empty
                        // social-login id. A row without a social-login id is refreshed and keeps
                        // its user id. A row with one is deleted and replaced by a fresh unlinked
                        // row under the contact id, and its linked data is re-added through the
                        // four-argument constructor, which takes no contact id.
                        if (friendContact == null) {
                            // Both sides are lowercased, so the match ignores case.
                            if (!Prefs.getPreferences(R.string.Key_Email, "").toLowerCase().equals(Email.toLowerCase())) {
                                DB.addFriendContact(new FriendsContacts(Integer.parseInt(id), name, Email.toLowerCase(), 0, ""));
                            }
                        } else if (friendContact.getSocialLoginID() == null || friendContact.getSocialLoginID().equals("")) {
                            if(!Prefs.getPreferences(R.string.Key_Email, "").toLowerCase().equals(Email.toLowerCase())) {
                                DB.updateFriendContact(new FriendsContacts(Integer.parseInt(id), name, Email.toLowerCase(), friendContact.getUserID(), friendContact.getSocialLoginID()));
                            }
                        } else {
                            DB.deleteFriendsContact(friendContact);
                            DB.addFriendContact(new FriendsContacts(Integer.parseInt(id), name, Email.toLowerCase(), 0, ""));
                            DB.addFriendContact(new FriendsContacts(friendContact.getName(), friendContact.getEmail(), friendContact.getUserID(), friendContact.getSocialLoginID()));
                        }
                    }
                }
                phoneCursor.close();
            }
        }

        contactCursor.close();
        // The result comes from the database after the sync, not from the contacts built during
        // the scan.
        return DB.getAllFriendContact();
    }

    public class Contact {
        public String ID, NAME, NUMBER, EMAIL, IMAGE;
    }

    /**
     * ID must parse as a long. If no display photo can be opened the stream is null, and
     * decodeStream then returns null.
     */
    public Bitmap contectImageToBitMap(Context context, String ID){
        InputStream input = openDisplayPhoto(context , Long.parseLong(ID));
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        // Closing the stream closes the photo's file descriptor too.
        try {
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private InputStream openDisplayPhoto(Context context , long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        FileInputStream photoDataStream = null;
        try {
            // openAssetFileDescriptor throws FileNotFoundException, an IOException, when no
            // display photo exists. It is caught here and null is returned.
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            photoDataStream = fd.createInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  photoDataStream;
    }
}
