/*
 * Gives WebViewFragment the medical-advice list address: the host_url resource followed by
 * "user/", the current user's id and "/medical-advice/list".
 */
package com.rentania.gabriel.fragments;

import com.rentania.gabriel.R;
import com.rentania.gabriel.realm.Users;

public class ConseilMedicalFragment extends WebViewFragment {
    @Override
    protected String url() {
        Users user = Users.findUser();
        return  getResources().getString(R.string.host_url) + "user/" + user.getId() + "/medical-advice/list";
    }
}
