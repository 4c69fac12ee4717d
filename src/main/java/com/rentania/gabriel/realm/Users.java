/*
 * Holds the signed-in user's profile in Realm: a token, ids, names, a profile type, a list of
 * right names, a visibility flag and emergency numbers. saveUser maps a JSON object onto a Users
 * object and upserts it by id. It then rereads the first stored user and sends it as a local
 * "updateUser" broadcast. findUser, deleteUser and updateToken read, clear and change the stored
 * row, and phoneNumberForCountryCode picks an emergency number from it.
 */
package com.rentania.gabriel.realm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Users extends RealmObject implements Serializable {

    public static final String TRIP_RIGHT = "I_AM_GOING_ON_A_TRIP";
    public static final String KINDREDS_RIGHT = "WHERE_ARE_MY_KINDREDS";
    public static final String ASSISTANCE_RIGHT = "MY_ASSISTANCE";
    public static final String EYE_RIGHT = "AN_EYE_ON_ME";
    public static final String SOS_RIGHT = "EMERGENCY_CALL";
    public static final String GEOLOC_RIGHT = "GEOLOCATE_MYSELF";

    /**
     * This is the primary key that copyToRealmOrUpdate uses in saveUser, so saving the same id
     * again overwrites the earlier row.
     */
    @PrimaryKey
    private String id;
    private String token;
    private String contractId;
    private String firstName;
    private String lastName;
    private String profileType;
    private RealmList<String> fonctionnalityRights;
    private boolean visible;
    private RealmList<PhoneNumber> emergencyNumbers;

    /**
     * Both lists start empty, so their getters do not return null on a freshly built object.
     */
    public Users() {
        super();
        setFonctionnalityRights(new RealmList<String>());
        setEmergencyNumbers(new RealmList<PhoneNumber>());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public RealmList<String> getFonctionnalityRights() {
        return fonctionnalityRights;
    }

    public void setFonctionnalityRights(RealmList<String> fonctionnalityRights) {
        this.fonctionnalityRights = fonctionnalityRights;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public RealmList<PhoneNumber> getEmergencyNumbers() {
        return emergencyNumbers;
    }

    public void setEmergencyNumbers(RealmList<PhoneNumber> emergencyNumbers) {
        this.emergencyNumbers = emergencyNumbers;
    }

    public static Users findUser() {
        // The instance is left open because closing it would invalidate the managed Users
        // returned. The result is null when no user is stored; when several are stored, it is
        // whichever comes first.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Users> query = realm.where(Users.class);
        return query.findFirst();
    }

    public static void saveUser(Context context, JSONObject user) {
        // Unlike in Theme, text fields missing from the JSON stay null here, and visible defaults
        // to true when the key is absent.
        String token = null; String id = null; String contractId = null; String firstName = null; String lastName = null; String profileType = null;
        RealmList<String> fonctionnalityRights = new RealmList<>(); RealmList<PhoneNumber> emergencyNumbers = new RealmList<>();
        boolean visible = true;
        try {token = user.getString("token");} catch (JSONException e) {e.printStackTrace();}
        try {id = user.getString("id");} catch (JSONException e) {e.printStackTrace();}
        try {contractId = user.getString("contractId");} catch (JSONException e) {e.printStackTrace();}
        try {firstName = user.getString("firstName");} catch (JSONException e) {e.printStackTrace();}
        try {lastName = user.getString("lastName");} catch (JSONException e) {e.printStackTrace();}
        try {profileType = user.getString("profileType");} catch (JSONException e) {e.printStackTrace();}
        try {
            JSONArray fonctionnalityRightsArray = user.getJSONArray("fonctionnalityRights");
            // If an element cannot be read as a string, the exception ends the loop, and the
            // rights added before it are kept.
            for (int i = 0; i < fonctionnalityRightsArray.length(); i++)
                fonctionnalityRights.add(fonctionnalityRightsArray.getString(i));
        } catch (JSONException e) {e.printStackTrace();}
        try {
            JSONArray emergencyNumbersArray = user.getJSONArray("emergencyNumbers");
            for (int i = 0; i < emergencyNumbersArray.length(); i++) {
                JSONObject emergencyNumber = emergencyNumbersArray.getJSONObject(i);
                PhoneNumber phoneNumber = new PhoneNumber(emergencyNumber);
                // Entries without a readable countryCode are dropped, so numbers saved here never
                // give phoneNumberForCountryCode a null code. An entry that is not an object ends
                // the loop, and earlier entries are kept.
                if (phoneNumber.getCountryCode() != null) emergencyNumbers.add(phoneNumber);
            }
        } catch (JSONException e) {e.printStackTrace();}
        try {visible = user.getBoolean("visible");} catch (JSONException e) {e.printStackTrace();}

        Users newUser = new Users();
        newUser.setToken(token);
        newUser.setId(id);
        newUser.setContractId(contractId);
        newUser.setFirstName(firstName);
        newUser.setLastName(lastName);
        newUser.setProfileType(profileType);
        newUser.setFonctionnalityRights(fonctionnalityRights);
        newUser.setEmergencyNumbers(emergencyNumbers);
        newUser.setVisible(visible);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Upserts by id. The emergency numbers are copied too, and because they are keyed by
        // country code, each one overwrites any stored PhoneNumber with the same code.
        realm.copyToRealmOrUpdate(newUser);
        realm.commitTransaction();
        realm.close();

        // Rereads from Realm so the broadcast carries the stored managed object instead of
        // newUser; this is the row just saved when only one user is stored.
        Users currentUser = Users.findUser();

        sendNewUser(context, currentUser);

    }

    private static void sendNewUser(Context context, Users user) {
        Intent intent = new Intent("updateUser");
        Bundle bundle = new Bundle();
        // Listeners read the user under key "user" inside the Bundle stored under the extra
        // "user".
        bundle.putSerializable("user", user);
        intent.putExtra("user", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void deleteUser() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes every Users row, not only the current one; the linked PhoneNumber rows are not
        // deleted by this call.
        RealmResults<Users> user = realm.where(Users.class).findAll();
        user.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public void updateToken(String token) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
            // On a managed object, a field write needs an open write transaction, which is why the
            // setter sits between begin and commit; on an unmanaged Users the change is not
            // persisted.
            this.setToken(token);
        realm.commitTransaction();
        realm.close();
    }

    // Returns the number for the given country code, falling back to the "DEFAULT" entry.
    public String phoneNumberForCountryCode(String countryCodeStr) {
        // For example, with numbers [DEFAULT→111, FR→222], a lookup of "FR" notes 111 and then
        // returns 222 on the exact match, a lookup of "DE" returns 111, and with no match and no
        // DEFAULT entry the result is null. Matching is exact and case-sensitive, and if there are
        // several DEFAULT entries, the last one seen wins.
        String defaultCountry = null;
        for (PhoneNumber phoneNumber : this.getEmergencyNumbers()) {
            if (phoneNumber.getCountryCode().equals(countryCodeStr)) {
                return phoneNumber.getPhoneNumber();
            } else if (phoneNumber.getCountryCode().equals("DEFAULT")) {
                defaultCountry = phoneNumber.getPhoneNumber();
            }
        }
        return defaultCountry;
    }

}
