/*
 * Checks contact-read permission, launches the system contact picker, and turns the picked contact
 * into a first name, last name and phone number that can be posted to a web page as a JavaScript
 * postMessage call. A caller first checks canOpenPhonebook, then calls openPhoneBook, which sends
 * a pick intent through the caller's own startActivityForResult. When the result Intent comes
 * back, the caller hands it to parseContact, which queries the contacts provider and builds a
 * Contact.
 */
package com.rentania.gabriel.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class ContactManager {

    public static  final int PICK_CONTACT_CODE = 10;
    public static final int READ_CONTACT_REQUEST = 11;

    /**
     * Lets any host that can start activities launch the picker, so this class needs no reference
     * to an activity; the result arrives with request code PICK_CONTACT_CODE.
     */
    public interface ContactPickerInterface{
        void startActivityForResult(Intent intent, int pickContactCode);
    }

    public static class Contact{
        public String firstName;
        public String lastName;
        public String phoneNumber;

        public Contact(String firstName, String lastName, String phoneNumber) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.phoneNumber = phoneNumber;
        }

        /**
         * JSONObject.quote wraps each value in double quotes and escapes characters such as quotes
         * and backslashes, so a name containing a quote cannot break the script; the "*" target
         * posts to any origin.
         */
        public String toJavascriptScript() {
            return "postMessage({\"lastName\": "+JSONObject.quote(lastName)+", \"firstName\": "+JSONObject.quote(firstName)+", \"phoneNumber\": "+JSONObject.quote(phoneNumber)+"}, \"*\")";
        }
    }

    public static Boolean canOpenPhonebook(Context context){
        // Before API 23 (M), permissions are granted at install time, so this returns true; from M
        // on, it checks the runtime READ_CONTACTS grant.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    public static void openPhoneBook(ContactPickerInterface c){
        // ACTION_PICK on Contacts.CONTENT_URI makes the result Intent's data the URI of the chosen
        // contact, which parseContact reads.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        c.startActivityForResult(intent, PICK_CONTACT_CODE);
    }

    /**
     * Expects the picker's result Intent with a contact URI. Any field that is not found stays an
     * empty string, so a Contact is returned even when nothing matched.
     */
    public static Contact parseContact(Context context, Intent data){
        // This means we received a contact
        String lastName = "";
        String firstName = "";
        String phoneNumber = "";
        Uri uri = data.getData();
        Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, null);
        // Only the first row is used; an empty cursor leaves all three fields empty.
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor
                    .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is compared as the string "1", so the phone table is queried only
            // when the contact has at least one number.
            if ("1".equalsIgnoreCase(hasPhone)) {
                // Selects the phone rows for this contact id through a bound argument and reads
                // only the first row, so a contact with several numbers yields just one.
                Cursor phones = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = ?", new String[]{id}, null);
                if (phones != null) {
                    phones.moveToFirst();
                    phoneNumber = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phones.close();
                }
            }
            // Filters the Data table by contact id and the structured-name MIME type, so the row
            // read holds the given and family names.
            Cursor cursorName = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID
                            + " = ? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",
                    new String[]{id},
                    null);
            if (cursorName != null) {
                // A contact without a structured-name row keeps both names empty.
                if (cursorName.moveToFirst()) {
                    firstName = cursorName.getString(cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    lastName = cursorName.getString(cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                }
                cursorName.close();
            }
        }
        // Closed after the nested phone and name cursors, which were each closed in their own
        // branch.
        cursor.close();

        return new Contact(firstName, lastName, phoneNumber);
    }

}
