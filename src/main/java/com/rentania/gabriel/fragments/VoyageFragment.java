/*
 * Gives WebViewFragment the trip page address, built from the host_url resource, "cdo/user/", the
 * user's id and "/imGoingOnATrip". When the view is created, it also runs the storage-permission
 * check after the base view is built.
 */
package com.rentania.gabriel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentania.gabriel.R;
import com.rentania.gabriel.realm.Users;

public class VoyageFragment extends WebViewFragment {
    @Override
    protected String url() {
        Users user = Users.findUser();
        return getResources().getString(R.string.host_url) + "cdo/user/" + user.getId() + "/imGoingOnATrip";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base view exists; its result is not used, and the view is returned either
        // way.
        isWriteExternalStoragePermissionGranted();
        return view;
    }

}
