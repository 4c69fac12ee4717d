/*
 * A country code and number pair stored in Realm and keyed by country code. It can be built from a
 * JSON object, and it is Serializable so it can travel inside a Bundle.
 */
package com.rentania.gabriel.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumber extends RealmObject implements Serializable {

    @PrimaryKey
    private String countryCode;
    private String phoneNumber;

    public PhoneNumber() {super();
        setCountryCode(null);
        setPhoneNumber(null);
    }

    public PhoneNumber(JSONObject phoneNumber) {
        // Starts from nulls, so each field that is missing from the JSON or cannot be read as a
        // string stays null; the two keys are parsed independently.
        this();
        try {setCountryCode(phoneNumber.getString("countryCode"));} catch (JSONException e) {e.printStackTrace();}
        try {setPhoneNumber(phoneNumber.getString("phoneNumber"));} catch (JSONException e) {e.printStackTrace();}
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
