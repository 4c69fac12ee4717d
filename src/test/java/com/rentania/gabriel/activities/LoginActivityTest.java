/*
 * Drives LoginActivity through Robolectric against the backend that Harness starts: the first page
 * and its loader, the offline retry dialog, sign-in links that store the user and open
 * MainActivity, links that leave the app, the contact picker and its permission, deep links that
 * choose the start page, phone confirmation, and the back key. Links are handed to the WebView's
 * client as the page would navigate to them, and waitFor runs the main looper until Volley's
 * answers arrive.
 */
package com.rentania.gabriel.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.rentania.gabriel.Harness;
import com.rentania.gabriel.R;
import com.rentania.gabriel.realm.CDO;
import com.rentania.gabriel.realm.Users;
import com.rentania.gabriel.utils.PreferencesFiles;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Harness {

    /**
     * The base URL from host_url; every expected page address in these tests is this value
     * followed by a relative path.
     */
    private String host() {
        return app.getString(R.string.host_url);
    }

    @Test
    public void firstScreenLoadsTheFirstConnectionPageAndHidesTheLoaderOnceLoaded() throws Exception {
        LoginActivity activity = (LoginActivity) launch(null).get();
        String url = host() + "cdo/firstConnection";
        assertEquals(url, shadowOf(activity.connectionWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loader.getVisibility());
        // The Robolectric WebView loads nothing, so the test calls onPageFinished itself;
        // otherwise the loader would never hide.
        shadowOf(activity.connectionWebView).getWebViewClient().onPageFinished(activity.connectionWebView, url);
        assertEquals(View.GONE, activity.loader.getVisibility());
    }

    @Test
    public void offlineStartOffersRetryThatReopensUntilOnlineThenLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored before the second retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the activity shows the internet error instead of loading the
        // page, so no URL is recorded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity activity = (LoginActivity) launch(null).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.erreur_internet_message), message(dialog));
        assertNull(shadowOf(activity.connectionWebView).getLastLoadedUrl());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Retrying while still offline must show a new dialog, not leave the old one up.
        assertTrue(again != dialog && again.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals(host() + "cdo/firstConnection", shadowOf(activity.connectionWebView).getLastLoadedUrl());

        // An error reported by the WebView after a successful load must raise another internet
        // error dialog.
        shadowOf(activity.connectionWebView).getWebViewClient().onReceivedError(activity.connectionWebView, -2,
                "net::ERR_INTERNET_DISCONNECTED", host());
        assertTrue(ShadowDialog.getLatestDialog() != again);
        assertEquals(app.getString(R.string.erreur_internet_message), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void signInStoresTheFetchedUserInPlaceOfTheStoredOneAndOpensHome() throws Exception {
        LoginActivity activity = (LoginActivity) launch(null).get();
        // Replacing gotohome with saveUser makes paul's sign-in only store him, so a stored user
        // already exists when marie signs in.
        navigate(activity.connectionWebView, signInLink("paul", "paul-pass").replace("gotohome", "saveUser"));
        waitFor(() -> Users.findUser() != null);

        String link = signInLink("marie", "marie-pass");
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(navigate(activity.connectionWebView, link));
        // Started activities stay queued, and paul's saveUser may also have opened home, so the
        // wait checks for the token extra and marie's id.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().hasExtra("token")
                && "u-marie".equals(shadowOf(activity).peekNextStartedActivity().getStringExtra("userId")));
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Skips paul's intent when it sits first in the queue.
        if (home.getStringExtra("userId").equals("u-paul")) home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Uri.parse(link).getQueryParameter("token"), home.getStringExtra("token"));
        assertEquals("Marie", Users.findUser().getFirstName());
        // One stored user only: the fetched user replaced the stored one instead of being added
        // next to it.
        assertEquals(1, Realm.getDefaultInstance().where(Users.class).findAll().size());
        assertTrue(PreferencesFiles.getInstance(app).isUserSave());
        assertEquals("cdo-lyon", CDO.getCDO(activity));
    }

    @Test
    public void saveUserOpensHomeOnlyForAKindredProfile() throws Exception {
        LoginActivity activity = (LoginActivity) launch(null).get();
        // Marie's saveUser stores her without opening home, while paul's opens it, since only
        // paul's data holds a kindred profile.
        navigate(activity.connectionWebView, signInLink("marie", "marie-pass").replace("gotohome", "saveUser"));
        waitFor(() -> Users.findUser() != null);
        assertEquals("u-marie", Users.findUser().getId());
        assertNull(shadowOf(activity).getNextStartedActivity());

        navigate(activity.connectionWebView, signInLink("paul", "paul-pass").replace("gotohome", "saveUser"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("u-paul", shadowOf(activity).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void externalAndMailLinksLeaveTheApp() throws Exception {
        LoginActivity activity = (LoginActivity) launch(null).get();
        // An extern link opens its URL-decoded url parameter in another app.
        assertTrue(navigate(activity.connectionWebView, "gabriel://extern?url=https%3A%2F%2Fexample.org%2Fnotice"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/notice", view.getDataString());

        // A mailto link goes through a chooser wrapping a send intent addressed to that recipient.
        assertTrue(navigate(activity.connectionWebView, "mailto:aide@example.org"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"aide@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A host page outside the handled paths is left to the WebView, so the client returns
        // false.
        assertFalse(navigate(activity.connectionWebView, host() + "cdo/other"));
    }

    /** Plays the device's contacts: Jeanne Dupont (7) and a contact with no name row, each with 0612345678. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            // Phone rows are queried under a path starting with /data/phones, so that prefix is
            // checked before the wider /data one.
            if (path.startsWith("/data/phones")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                cursor.addRow(new Object[]{"0612345678"});
                return cursor;
            }
            if (path.startsWith("/data")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME});
                // The name row is given only for contact 7 and only when the selection filters on
                // the structured-name type, so contact 8 yields an empty cursor.
                if ("7".equals(args[0]) && selection.contains(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    cursor.addRow(new Object[]{"Jeanne", "Dupont"});
                }
                return cursor;
            }
            // Any other query, the picked contact itself, answers with the contact's own id and
            // HAS_PHONE_NUMBER 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "1"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void phoneBookAsksPermissionThenHandsThePickedContactToThePage() throws Exception {
        // Registers Contacts under the contacts authority, so the activity's lookups reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        LoginActivity activity = (LoginActivity) launch(null).get();
        assertTrue(navigate(activity.connectionWebView, host() + "cdo/openPhoneBook"));
        // Without READ_CONTACTS, the phone book link requests it with request code 11.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission shows the contact permission toast.
        assertEquals(app.getString(R.string.erreur_permission_contact), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the permission result itself opens the picker.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        navigate(activity.connectionWebView, host() + "cdo/openPhoneBook");
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // With the permission already held, the link opens the picker directly with request code
        // 10.
        assertEquals(10, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The picked contact goes back to the page as a postMessage carrying last name, first name
        // and phone number.
        assertEquals("postMessage({\"lastName\": \"Dupont\", \"firstName\": \"Jeanne\", \"phoneNumber\": \"0612345678\"}, \"*\")",
                shadowOf(activity.connectionWebView).getLastEvaluatedJavascript());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        // Contact 8 has no name row, so both names are sent empty instead of the call failing.
        assertEquals("postMessage({\"lastName\": \"\", \"firstName\": \"\", \"phoneNumber\": \"0612345678\"}, \"*\")",
                shadowOf(activity.connectionWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void resetPasswordAndJoinNetworkLinksPickTheStartPage() throws Exception {
        LoginActivity reset = (LoginActivity) launch(Uri.parse("gabriel://resetPassword/T0K3N")).get();
        // A resetPassword link opens the reset page for the token in its path.
        assertEquals(host() + "cdo/resetPassword/T0K3N", shadowOf(reset.connectionWebView).getLastLoadedUrl());

        String onHost = host() + "cdo/network/join/42";
        LoginActivity join = (LoginActivity) launch(Uri.parse("gabriel://joinNetwork?url=" + onHost)).get();
        // A joinNetwork url on the backend host is loaded as given.
        assertEquals(onHost, shadowOf(join.connectionWebView).getLastLoadedUrl());

        // A different host, scheme or port each falls back to the first connection page, and so
        // does a joinNetwork link with no url.
        for (String other : new String[]{"http://example.org/cdo/x", "https://localhost:8780/x", "http://localhost:9999/x"}) {
            LoginActivity elsewhere = (LoginActivity) launch(Uri.parse("gabriel://joinNetwork?url=" + other)).get();
            assertEquals(host() + "cdo/firstConnection", shadowOf(elsewhere.connectionWebView).getLastLoadedUrl());
        }
        LoginActivity bare = (LoginActivity) launch(Uri.parse("gabriel://joinNetwork")).get();
        assertEquals(host() + "cdo/firstConnection", shadowOf(bare.connectionWebView).getLastLoadedUrl());
    }

    @Test
    public void phoneConfirmationLinkOpensHomeOnlyForTheSentMessage() throws Exception {
        LoginActivity login = (LoginActivity) launch(null).get();
        // Stores marie without opening home, so the confirmation link has a stored user to check.
        navigate(login.connectionWebView, signInLink("marie", "marie-pass").replace("gotohome", "saveUser"));
        waitFor(() -> Users.findUser() != null);

        // A messageId matching the message the backend sent opens home for the stored user and
        // records the link's cdo id.
        LoginActivity right = (LoginActivity) launch(Uri.parse("gabriel://phoneConfirmation?messageId=sms-4711&cdoId=cdo-lyon")).get();
        waitFor(() -> shadowOf(right).peekNextStartedActivity() != null);
        assertEquals("u-marie", shadowOf(right).getNextStartedActivity().getStringExtra("userId"));
        assertEquals("cdo-lyon", CDO.getCDO(right));

        // An unmatched messageId shows the not-confirmed dialog and starts nothing.
        LoginActivity wrong = (LoginActivity) launch(Uri.parse("gabriel://phoneConfirmation?messageId=sms-0000&cdoId=cdo-lyon")).get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.message_phone_not_confirmed), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void backClosesTheSubmittedPhonePageElseGoesBackElseMovesTheTaskBack() throws Exception {
        LoginActivity activity = (LoginActivity) launch(null).get();
        // With no history and no phone page, back moves the task back and does not finish the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        shadowOf(activity.connectionWebView).pushEntryToHistory(host() + "cdo/firstConnection");
        shadowOf(activity.connectionWebView).pushEntryToHistory(host() + "cdo/register");
        activity.onBackPressed();
        // With two history entries, back calls goBack once and still does not finish.
        assertEquals(1, shadowOf(activity.connectionWebView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Signs marie in so that a stored user and token exist to build the phone page address.
        navigate(activity.connectionWebView, signInLink("marie", "marie-pass"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Users user = Users.findUser();
        // Loading the inquirePhone page with submited=true makes back finish the activity.
        activity.connectionWebView.loadUrl(host() + "cdo/user/" + user.getId() + "/inquirePhone?token=" + user.getToken() + "&submited=true");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
