/*
 * Base class for fragments that show a themed background image. A subclass assigns theme and then
 * calls updateBackground. That method loads the theme's image path, prefixed with the host_url
 * resource, into the bound background view, trying Picasso's local cache first and the network
 * only if that fails.
 */
package com.rentania.gabriel.fragments;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.rentania.gabriel.R;
import com.rentania.gabriel.realm.Theme;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public abstract class GabrielFragment extends Fragment {
    @BindView(R.id.background)
    ImageView backgroundImageView;
    protected Theme theme;

    /**
     * Requires theme to be set and the fragment to be attached, since it reads resources through
     * getActivity. When the theme has no background path, the view is left as it is.
     */
    protected void updateBackground() {
        final String host = getActivity().getResources().getString(R.string.host_url);
        final String backgroundUrl = theme.getBackgroundImage();
        if (null != backgroundUrl) {
            // NetworkPolicy.OFFLINE limits this first load to cached data; onError then repeats
            // the request with the default policy, which can fetch from the network.
            Picasso.get().load(host+ backgroundUrl)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(backgroundImageView, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                    Picasso.get().load(host + backgroundUrl).into(backgroundImageView);
                }
            });
        }
    }
}
