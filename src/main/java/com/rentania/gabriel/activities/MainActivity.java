/*
 * Hosts the app's main screen, where a bottom navigation bar swaps fragments in the
 * R.id.mainFragment container. It keeps the session token fresh and hands each new token to web
 * content as a JavaScript postMessage string, stored in savedPostMessage so it can be replayed. It
 * also drives location reporting to LocationBroadcastReceiver. Each onResume cancels the
 * background alarm, refreshes the token and, with permission and a visible user, registers
 * foreground location updates. onDestroy removes those updates and may schedule a repeating alarm
 * instead. Permissions are chained: the call permission is asked in onCreate, and the location one
 * from its result callback.
 */
package com.rentania.gabriel.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rentania.gabriel.R;
import com.rentania.gabriel.broadcast.LocationBroadcastReceiver;
import com.rentania.gabriel.fragments.AccueilFragment;
import com.rentania.gabriel.fragments.ContactsFragment;
import com.rentania.gabriel.fragments.SettingsFragment;
import com.rentania.gabriel.fragments.WebViewFragment;
import com.rentania.gabriel.network.GetUser;
import com.rentania.gabriel.network.GetUserInterface;
import com.rentania.gabriel.network.RefreshToken;
import com.rentania.gabriel.network.RefreshTokenInterface;
import com.rentania.gabriel.realm.Users;
import com.rentania.gabriel.utils.JWTManager;
import com.rentania.gabriel.utils.JWTManagerDelegate;
import com.rentania.gabriel.utils.PreferencesFiles;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements JWTManagerDelegate {

    private FragmentManager manager;
    private FragmentTransaction transaction;
    private Fragment fragment;
    /**
     * Tag of the fragment last chosen; it names the back-stack entry, and onBackPressed reads the
     * current fragment's tag to pick its action.
     */
    private String tag;
    @BindView(R.id.bottomNavigationView) BottomNavigationView bottomNavigationView;
    /**
     * Last postMessage call built for web content; postTokenMessage replays it and
     * savePostTokenMessage overwrites it.
     */
    private String savedPostMessage;
    private String profileType;
    private JWTManager jwtManager;
    /**
     * Replaced in onCreate by Users.findUser(), which can give null when no user is stored.
     */
    private Users users = new Users();
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Request codes that tell the two permission prompts apart in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;

    /**
     * Kept so removeLocationRequest can unregister the same PendingIntent that requestLocation
     * registered.
     */
    private PendingIntent locationPendingIntent;
    private PendingIntent alarmPendingIntent;
    private AlarmManager alarmService;
    private PreferencesFiles prefs;

    public MainActivity() {
        this.tag = "ACCUEIL_FRAGMENT";
        // The activity is handed to JWTManager as its JWTManagerDelegate, whose
        // refreshTokenCallback it can call.
        this.jwtManager = new JWTManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String userId = intent.getStringExtra("userId");
        final String token = intent.getStringExtra("token");
        // A missing token extra becomes the text "null" through String.valueOf, which
        // JSONObject.quote then turns into "null" with its quotes and escaping.
        savedPostMessage = "postMessage({\"token\": " + JSONObject.quote(String.valueOf(token)) + ", \"name\": \"refresh\", \"disconnected\": false}, \"*\")";
        jwtManager.setJWT(token);
        prefs = PreferencesFiles.getInstance(this);

        if (prefs.isPhoneConfirmed()) {
            GetUser getUser = new GetUser(this, new GetUserInterface() {
                @Override
                public void getUser(JSONObject jsonObject) {
                    Users.saveUser(MainActivity.this, jsonObject);
                }
            });
            getUser.getUser(token, userId);
        }
        prefs.setPhoneConfirmed(true);
        prefs.setUpdateMessageShown(false);

        // Only the call permission is asked here; the location permission is requested once this
        // prompt's result comes back.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }

        // The first fragment is added rather than replaced because the container is still empty,
        // and it is pushed on the back stack under its tag.
        fragment = new AccueilFragment();
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.add(R.id.mainFragment, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();

        users = Users.findUser();
        if (users != null) {
            profileType = users.getProfileType();
            // A "KINDRED" profile has the second navigation item (index 1) disabled.
            if (profileType.equals("KINDRED")) {
                Menu nav = bottomNavigationView.getMenu();
                nav.getItem(1).setEnabled(false);
            }
        }

        // Each selection builds a new fragment instance; returning true marks the item as
        // selected. setSelectedItemId in onBackPressed also runs this listener.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_accueil:

                        fragment = new AccueilFragment();
                        tag = "ACCUEIL_FRAGMENT";
                        replaceFragment(fragment, tag);
                        break;

                    case R.id.action_contacts:
                        fragment = new ContactsFragment();
                        tag = "CONTACTS_FRAGMENT";
                        replaceFragment(fragment, tag);
                        break;

                    case R.id.action_parametres:
                        fragment = new SettingsFragment();
                        tag = "SETTINGS_FRAGMENT";
                        replaceFragment(fragment, tag);
                        break;
                }
                return true;
            }
        });
    }

    public void postTokenMessage(WebViewFragment webViewFragment) {
        // After onCreate the field always holds a message, so this replays either the initial
        // token or the latest saved one.
        if (savedPostMessage != null) {
            webViewFragment.evaluate(savedPostMessage);
        }
    }

    /**
     * Saves the message for later replays and pushes it now if the container shows a
     * WebViewFragment (any of its subclasses). Example: ("refresh", "abc", false) gives
     * postMessage({"token": "abc", "name": "refresh", "disconnected": false}, "*").
     */
    public void savePostTokenMessage(String key, String token, Boolean disconnected) {
        savedPostMessage = "postMessage({\"token\": "
                + JSONObject.quote(String.valueOf(token)) + ", \"name\": "
                + JSONObject.quote(String.valueOf(key)) + ", \"disconnected\": "
                + (disconnected ? "true" : "false")
                + "}, \"*\")";

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).evaluate(savedPostMessage);
        }
    }

    @Override
    public void refreshTokenCallback() {
        // On success the new token is stored on the user, sent to web content and given to the
        // JWTManager. On error, web content gets postMessage({"token": "", "name":
        // "expiredSession", "disconnected": true}, "*").
        final RefreshToken refreshToken = new RefreshToken(this, new RefreshTokenInterface() {
            @Override
            public void getToken(String token) {
                users.updateToken(token);
                savePostTokenMessage("refresh", token, false);
                jwtManager.setJWT(token);
            }

            @Override
            public void onError() {
                savePostTokenMessage("expiredSession", "", true);
            }
        });
        // The refresh uses the token stored on the user record, not the one passed in the intent.
        refreshToken.refreshToken(users.getToken());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background alarm is stopped while the app is in front; foreground updates take its
        // place if they are allowed.
        cancelAlarmLocation();
        refreshTokenCallback();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (users.isVisible()) {
                requestLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // After the call permission, ask for the location one, then fall through to start updates
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Permission is checked again, not read from grantResults. In the fall-through
                // case the location prompt has only just been shown, so this passes only if
                // location was already granted, and the prompt's answer comes back as its own
                // callback.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (users.isVisible()) {
                        requestLocation();
                    }
                }
        }
    }

    public void requestLocation() {
        PreferencesFiles prefs = PreferencesFiles.getInstance(this);
        // Nothing is registered when the location-update preference is off.
        if (prefs.getUpdateLocation()) {
            // An earlier resume's request is removed first, so only one stays registered.
            removeLocationRequest();
            fusedLocationProviderClient = new FusedLocationProviderClient(this);
            // Updates come about every 120000 ms (2 minutes), and only after the device has moved
            // at least 200 metres.
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(120000)
                    .setSmallestDisplacement(200);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this receiver with
            // request code 0. FLAG_MUTABLE lets the location service add its LocationResult to the
            // intent.
            locationPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, LocationBroadcastReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationPendingIntent);
        }
    }

    public void removeLocationRequest() {
        // Does nothing before requestLocation has built a client.
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationPendingIntent);
        }
    }

    public void replaceFragment(Fragment fragment, String tag) {
        // Every switch adds a back-stack entry named by its tag.
        transaction = manager.beginTransaction();
        transaction.replace(R.id.mainFragment, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void setAlarmLocation() {
        // Relies on fusedLocationProviderClient having been built by requestLocation in this
        // instance.
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        // The last location arrives once the task completes. Without one no alarm is set.
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location == null) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), LocationBroadcastReceiver.class);
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
                // FLAG_UPDATE_CURRENT writes these coordinates into any existing matching
                // PendingIntent, so only the latest pair is kept.
                alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmService = (AlarmManager) getApplicationContext().getSystemService(Activity.ALARM_SERVICE);
                // The first broadcast fires right away and then repeats about every 15 minutes,
                // waking the device. Each broadcast carries the same coordinates, taken when the
                // alarm was set.
                alarmService.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmPendingIntent);
            }
        });
    }

    /**
     * Without a PendingIntent from setAlarmLocation in this instance, the one an earlier instance
     * set is looked up (made the same way, FLAG_NO_CREATE). Both the PendingIntent and the alarm
     * are cancelled.
     */
    public void cancelAlarmLocation() {
        if (alarmPendingIntent == null) {
            alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), LocationBroadcastReceiver.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmService = (AlarmManager) getApplicationContext().getSystemService(Activity.ALARM_SERVICE);
        }
        // Still null when no alarm was ever set, in which case nothing is cancelled.
        if (alarmPendingIntent != null) {
            alarmPendingIntent.cancel();
            alarmService.cancel(alarmPendingIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The foreground updates stop here; the alarm below takes over the reporting.
        removeLocationRequest();
        Users user = Users.findUser();
        if(user != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // The alarm needs all of these: a stored user, location permission, a visible
                // user, isUserSave and the update-location preference.
                if (user.isVisible() && prefs.isUserSave()) {
                    if (prefs.getUpdateLocation()) {
                        setAlarmLocation();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        // On the home fragment the task moves to the background instead of finishing. Contacts and
        // settings go back to the home tab through the navigation listener, which puts a new
        // AccueilFragment in the container. Any other tag pops the back stack.
        switch (fragment.getTag()) {
            case "ACCUEIL_FRAGMENT":
                this.moveTaskToBack(true);
                break;
            case "CONTACTS_FRAGMENT":
                bottomNavigationView.setSelectedItemId(R.id.action_accueil);
                break;
            case "SETTINGS_FRAGMENT":
                bottomNavigationView.setSelectedItemId(R.id.action_accueil);
                break;
            default:
                getSupportFragmentManager().popBackStack();
        }
    }
}
