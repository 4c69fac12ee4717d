/*
 * Runs the sign-in and onboarding flow inside a WebView. onCreate picks a start page from an
 * incoming deep link, or the first-connection page, and loads it once a network is present. The
 * page talks back through special links that the WebViewClient hands to detectUrl. These save the
 * CDO id, fetch the user through GetUser and store it in Realm, then open MainActivity with the id
 * and token as extras. Other links open an external viewer, a mail chooser or the phone book. A
 * picked contact comes back through onActivityResult and is injected into the page as JavaScript.
 */
package com.rentania.gabriel.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentania.gabriel.R;
import com.rentania.gabriel.network.GetUser;
import com.rentania.gabriel.network.GetUserInterface;
import com.rentania.gabriel.network.PutPhoneConfirm;
import com.rentania.gabriel.network.PutPhoneConfirmeInterface;
import com.rentania.gabriel.realm.CDO;
import com.rentania.gabriel.realm.Users;
import com.rentania.gabriel.utils.ContactManager;
import com.rentania.gabriel.utils.PreferencesFiles;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ContactManager.ContactPickerInterface {

    @BindView(R.id.connection_web_view)
    WebView connectionWebView;
    @BindView(R.id.loaderProgressBar)
    ProgressBar loader;

    /**
     * userId and token start from the stored user and are used by phone confirmation and back
     * navigation; url is the start page that the retry dialog loads again.
     */
    private String userId;
    private String token;
    private Users users = new Users();
    private String url;
    private String profileType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        loader.setVisibility(View.GONE);

        PreferencesFiles.getInstance(this).isUserSave();
        PreferencesFiles.getInstance(this).isPhoneConfirmed();
        users = Users.findUser();
        if(users != null) {
            token = users.getToken();
            userId = users.getId();
        }


        // A deep link picks the first page. resetPassword uses the token in the last path segment,
        // joinNetwork uses a checked network URL, and phoneConfirmation confirms the SMS message
        // for the stored user.
        Uri data = this.getIntent().getData();

        if(data != null) {
            if(data.getHost().equals("resetPassword")){
                String resetToken = data.getLastPathSegment();
                url = getResources().getString(R.string.host_url)+"cdo/resetPassword/"+resetToken;
            } else if (data.getHost().equals("joinNetwork")) {
                String[] ray = (data.getQuery() != null ? data.getQuery() : "").split("url=");
                String networkUrl = ray[ray.length - 1];
                // Only a URL with host_url's scheme, host and port is loaded. Anything else, or a
                // link without a query, falls back to the first-connection page.
                if (isHostUrl(networkUrl)) {
                    url = networkUrl;
                } else {
                    url = getResources().getString(R.string.host_url)+"cdo/firstConnection";
                }
            }else if(data.getHost().equals("phoneConfirmation")){
                // The confirmation is asynchronous: on a match its callback opens the home screen
                // with the stored id and token, otherwise it shows a dismiss-only dialog. The
                // cdoId is saved whatever the outcome.
                final String messageId = data.getQueryParameter("messageId");
                PutPhoneConfirmeInterface putPhoneConfirmInterface = new PutPhoneConfirmeInterface() {
                    @Override
                    public void isPhoneConfirmed(boolean isEqual) {
                        if(isEqual) {
                            launchMainActivity(userId, token);
                        } else {
                            showPopUp(getString(R.string.title_phone_not_confirmed), getString(R.string.message_phone_not_confirmed), false);
                        }
                    }
                };
                new PutPhoneConfirm(LoginActivity.this, putPhoneConfirmInterface).putPhoneConfirm(messageId, userId);
                String cdoId = data.getQueryParameter("cdoId");
                CDO.saveCDO(LoginActivity.this, cdoId);
            }
        } else {
            url = getResources().getString(R.string.host_url)+"cdo/firstConnection";
        }
        // The loader stays visible until onPageFinished hides it.
        if(checkConnection()) {
            loader.setVisibility(View.VISIBLE);
            setWebView(url);
        } else {
            showPopUp(getString(R.string.erreur_titre), getString(R.string.erreur_internet_message), true);
        }
    }

    private boolean isHostUrl(String candidate) {
        Uri base = Uri.parse(getResources().getString(R.string.host_url));
        Uri target = Uri.parse(candidate);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * A network that is still connecting counts as available, so a load can still fail and reach
     * onReceivedError.
     */
    public boolean checkConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;
        return false;
    }

    /**
     * Every call installs a fresh WebViewClient, so when the retry dialog calls this again it
     * replaces the earlier handlers.
     */
    public void setWebView(String url) {
        //On active le javascript
        WebSettings webSettings = connectionWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //Débogage de la webview uniquement pour les builds debuggables
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //On charge l'url souhaité
        connectionWebView.loadUrl(url);

        connectionWebView.setWebViewClient(new WebViewClient() {
            // Both error callbacks, the legacy one and the WebResourceRequest one, react only to
            // the disconnected error, by offering a retry; other load errors are not handled here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(description.equals("net::ERR_INTERNET_DISCONNECTED")) {
                    showPopUp(getString(R.string.erreur_titre), getString(R.string.erreur_internet_message), true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if(error.getDescription().toString().equals("net::ERR_INTERNET_DISCONNECTED")) {
                    showPopUp(getString(R.string.erreur_titre), getString(R.string.erreur_internet_message), true);
                }
            }

            // When detectUrl returns true, the WebView does not load the link itself; false lets
            // it navigate normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return detectUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                     WebResourceRequest request) {
                String url = request.getUrl().toString();
                return detectUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loader.setVisibility(View.GONE);
            }
        });
    }

    public boolean detectUrl(String url) {
        //Enregistre l'utilisateur puis ouvre l'accueil
        if(url.toLowerCase().startsWith("gabriel://gotohome")) {
            Uri data = Uri.parse(url);
            String token = data.getQueryParameter("token");
            String userId = data.getQueryParameter("userId");

            String cdoId = data.getQueryParameter("cdoId");
            CDO.saveCDO(LoginActivity.this, cdoId);

            getUser(userId, token, true);
            return true;
        }
        //Enregistre l'utilisateur sans ouvrir l'accueil (sauf profil KINDRED)
        else if(url.startsWith("gabriel://saveUser")) {
            Uri data = Uri.parse(url);
            String token = data.getQueryParameter("token");
            String userId = data.getQueryParameter("userId");

            String cdoId = data.getQueryParameter("cdoId");
            CDO.saveCDO(LoginActivity.this, cdoId);

            getUser(userId, token, false);
            return true;
        }

        else if(url.startsWith("gabriel://extern")) {
            Uri data = Uri.parse(url);
            String urlExtern = data.getQueryParameter("url");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlExtern)));
            return true;
        }
        else if(url.startsWith("mailto:")) {
            String to[] = {url.replaceFirst("mailto:","")};
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setType("message/rfc822");
            mailIntent.putExtra(Intent.EXTRA_EMAIL , to);
            startActivity(Intent.createChooser(mailIntent, "Send Email"));
            return true;
        }
        //Lien permettant d'ouvrir le répertoire
        else if(url.toLowerCase().contains("openphonebook")) {
            if(ContactManager.canOpenPhonebook(LoginActivity.this)) {
                ContactManager.openPhoneBook(LoginActivity.this);
            } else {
                // READ_CONTACT_REQUEST is handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, ContactManager.READ_CONTACT_REQUEST);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //11 : demande de permission d'accès aux contacts
        if(requestCode == ContactManager.READ_CONTACT_REQUEST){
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactManager.openPhoneBook(LoginActivity.this);
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.erreur_permission_contact), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //10 : retour de la sélection d'un contact
        if (requestCode == ContactManager.PICK_CONTACT_CODE && resultCode == RESULT_OK && data != null) {
            ContactManager.Contact contact = ContactManager.parseContact(LoginActivity.this, data);
            sendContact(contact);
        }
    }

    private void sendContact(ContactManager.Contact contact) {
        // The contact goes into the current page as a script, and its return value is dropped by
        // the null callback.
        connectionWebView.evaluateJavascript(contact.toJavascriptScript(), null);
    }

    /**
     * The fetch is asynchronous, so nothing is stored and MainActivity is not opened until the
     * callback runs.
     */
    public void getUser(final String userId, final String token, final boolean goToHome) {
        GetUserInterface getUserInterface = new GetUserInterface() {
            @Override
            public void getUser(JSONObject getUser) {
                // The previously stored user is replaced, and users is reloaded so that
                // onBackPressed sees the new token and id.
                if (Users.findUser() != null) {
                    Users.deleteUser();
                }
                Users.saveUser(LoginActivity.this, getUser);
                PreferencesFiles.getInstance(LoginActivity.this).setUserSave(true);
                users = Users.findUser();
                profileType = users.getProfileType();
                //Un profil KINDRED ouvre toujours l'accueil
                if(goToHome || profileType.equals("KINDRED")){
                    launchMainActivity(userId, token);
                }
            }
        };
        new GetUser(this, getUserInterface).getUser(token, userId);
    }

    public void launchMainActivity(String userId, String token){
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    public void showPopUp(String title, String body, final boolean retry) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(body);
        // Retry checks the network again. It reloads the page if one was ever loaded, or else
        // starts over with url. If still offline, it opens another retry dialog, so the user can
        // keep retrying until connected.
        if(retry){
            alertDialog.setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(checkConnection()) {
                        loader.setVisibility(View.VISIBLE);
                        if(connectionWebView.getUrl()!=null) {
                            connectionWebView.reload();
                        } else {
                            setWebView(url);
                        }
                    } else {
                        showPopUp(getString(R.string.erreur_titre), getString(R.string.erreur_internet_message), true);
                    }
                }
            });
        } else {
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        alertDialog.create().show();
    }

    @Override
    public void onBackPressed() {
        // An exact string match, for example host_url +
        // cdo/user/42/inquirePhone?token=abc&submited=true, closes the screen. Any other page
        // walks WebView history; at the start of history the task goes to the background instead
        // of being finished.
        String url = connectionWebView.getUrl();
        // Refreshing from users picks up a token that getUser saved after onCreate ran.
        if(users!= null) {
            token = users.getToken();
            userId = users.getId();
        }
        if(url != null) {
            String urlToreach = getResources().getString(R.string.host_url)+"cdo/user/"+userId+"/inquirePhone?token="+token+"&submited=true";
            if (url.equals(urlToreach)) {
                this.finish();
            }  else if (connectionWebView.canGoBack()) {
                connectionWebView.goBack();
            } else {
                this.moveTaskToBack(true);
            }
        } else {
            this.finish();
        }

    }
}
