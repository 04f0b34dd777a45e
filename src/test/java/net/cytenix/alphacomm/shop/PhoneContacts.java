package net.cytenix.alphacomm.shop;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's contacts: the contacts provider (the phone rows of a contact, as
 * ContactsContract serves them), the system's permission answer and the contact picker that
 * answers the app's ACTION_PICK.
 */
public class PhoneContacts extends ContentProvider {

    private static final Map<String, List<String>> sNumbers = new HashMap<>();

    /** Registers the provider for the contacts authority with the given contacts' numbers. */
    static void install() {
        sNumbers.clear();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    static void add(String contactId, String... numbers) {
        sNumbers.put(contactId, Arrays.asList(numbers));
    }

    /** The system's answer when the person allows the app's request to read the contacts. */
    static void allowReading(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** The person picks the contact in the picker the app started. */
    static void pick(Activity activity, String contactId) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        Intent result = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Phone rows: selection "contact_id=?" with the contact's id. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.DATA});
        if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=?").equals(selection)
                && sNumbers.containsKey(selectionArgs[0])) {
            for (String number : sNumbers.get(selectionArgs[0])) {
                cursor.addRow(new Object[] {selectionArgs[0], number});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
