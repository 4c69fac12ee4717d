package com.rentania.gabriel.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentania.gabriel.R;
import com.rentania.gabriel.activities.MainActivity;

/**
 * Shows the backend page at url(). Once the page has loaded, MainActivity hands it the saved
 * token message.
 */
public abstract class WebViewFragment extends Fragment {

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST = 3;

    @BindView(R.id.webview)
    WebView webView;

    protected abstract String url();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((MainActivity) getActivity()).postTokenMessage(WebViewFragment.this);
            }
        });
        webView.loadUrl(url());
        return view;
    }

    /**
     * Runs the script in the page; its result is not used.
     */
    public void evaluate(String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * Asks for the permission when it is missing, and returns whether it was already granted.
     */
    public boolean isWriteExternalStoragePermissionGranted() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST);
        return false;
    }
}
