/*
 * Gives WebViewFragment the relatives-location page address: the host_url resource, "cdo/user/",
 * the current user's id and "/wherearemykindred".
 */
package com.rentania.gabriel.fragments;

import com.rentania.gabriel.R;
import com.rentania.gabriel.realm.Users;

public class LocationProchesFragment extends WebViewFragment {
    @Override
    protected String url() {
        Users user = Users.findUser();
        return getResources().getString(R.string.host_url) + "cdo/user/" + user.getId() + "/wherearemykindred";
    }
}
