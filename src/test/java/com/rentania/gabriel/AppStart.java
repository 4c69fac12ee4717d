package com.rentania.gabriel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host, not a test: with the backend stand-in running, Robolectric starts the
 * app from its manifest (its Application, then the launcher intent) and this prints the first
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends Harness {
    @Test
    public void start() throws Exception {
        Activity first = launch(null).get();
        WebView page = first.findViewById(R.id.connection_web_view);
        System.out.println("First screen: " + first.getClass().getSimpleName() + " loads " + shadowOf(page).getLastLoadedUrl());
    }
}
