/*
 * Hosts the web app in a full-screen WebView under a toolbar and a banner ad, and adds a
 * rate-the-app dialog and a double-press exit. onCreate configures the WebView and checks
 * connectivity. When online it loads the web app with a chrome client that grants page permission
 * requests only to the web app's origin and re-injects CSS on each progress step; when offline it
 * shows an inline notice page. Page file pickers go through openFileChooser, which parks the
 * page's callback in uploadMessage until onActivityResult with request code 1001 answers it. The
 * refresh menu item repeats the connectivity branch with other client classes.
 */
package com.alvalix.saveitwm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import ratedialog.CancelListener;
import ratedialog.DefaultStrings;
import ratedialog.DismissListener;
import ratedialog.LaterListener;
import ratedialog.NoListener;
import ratedialog.RateDialog;
import ratedialog.RateListener;
import app.web.clients.OfflineChromeClient;
import app.web.clients.RefreshWebViewClient;
import app.web.clients.RefreshChromeClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    public WebView webView;
    public ValueCallback<Integer> integerCallback = null;

    public Toolbar toolbar;
    /**
     * Holds the page's pending file-chooser callback from openFileChooser until onActivityResult
     * answers it; being static, it is shared by every instance of this activity.
     */
    public static ValueCallback<Uri[]> uploadMessage;

    @Override
    public void onBackPressed() {

        // A second back press within the window ends the app by killing its process instead of
        // toasting again.
        if (backPressedOnce) {
            Process.killProcess(Process.myPid());
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler binds to the main looper that onBackPressed runs on, and after 2000 ms it
        // clears the flag, so both presses must land within two seconds to exit.
        new Handler().postDelayed(() -> backPressedOnce = false, 2000);

    }

    /**
     * Set by the first back press and cleared by the delayed runnable in onBackPressed.
     */
    public boolean backPressedOnce = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        AdView adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.addView(adView);
        adView.loadAd();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 123 gets no handling, because onRequestPermissionsResult in this class
            // has an empty body.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        }

        // The arguments 3 and 5 end up read as config.launchTimes and config.installDays in
        // onStart: the launch count and the day count that trigger the rate dialog.
        RateDialog.Config rta_dialog_config =
                new RateDialog.Config(3 ,5);

        String packageName = getPackageName();
        rta_dialog_config.url = ("https://play.google.com/store/apps/details?id=" + packageName);

        // onStart reads this static config, so it has to be assigned here before onStart, which
        // the activity lifecycle runs after onCreate.
        RateDialog.config = rta_dialog_config;

        webView = findViewById(R.id.webView);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient keeps link navigation inside the WebView instead of handing it
        // to an external browser; the online branch below replaces it.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch resources from the network instead of its HTTP
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Reports a desktop browser user agent; the refresh path in onOptionsItemSelected sets the
        // same string again.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0");

        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        assert connec != null;
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come before isConnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            // The URL is the host, a fixed path segment and the device's language code, for
            // example "en" under an English locale.
            String webAppUrl = "https://web.whatsapp.com" + "/\uD83C\uDF10/" + Locale.getDefault().getLanguage();
            webView.loadUrl(webAppUrl);
            // Replaces the client set above; with an empty onReceivedError, load errors cause no
            // action here.
            webView.setWebViewClient(new WebViewClient() {
                public void onReceivedError(WebView webView, final int i, final String str, final String str2) {
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                public void onPermissionRequest(PermissionRequest permissionRequest) {
                    // Grants every requested resource only when scheme and host match the web
                    // app's home URL; a request from any other origin is denied.
                    if (isWebAppOrigin(permissionRequest.getOrigin())) {
                        permissionRequest.grant(permissionRequest.getResources());
                    } else {
                        permissionRequest.deny();
                    }
                }

                public void onProgressChanged(WebView webView, int i) {
                    // Runs on every progress update, not only at 100, so one page load can append
                    // the stylesheet several times.
                    injectCss();
                }

                @SuppressLint("NewApi")
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                    // createIntent builds the picker intent from the page's accept settings; the
                    // returned boolean tells the WebView whether the callback will be answered.
                    return MainActivity.this.openFileChooser(valueCallback, fileChooserParams.createIntent());
                }
            });


        } else {


            webView.loadData("<html><body><br><br><br>" + "<b>" + "<center>" + "Please Check Internet Connectivity" + "</b>" + "</center>" + "</body</html>", "text/html", "UTF-8");
            // Uses the same permission, CSS and file-chooser handling as the online branch, so the
            // notice page behaves the same.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onPermissionRequest(PermissionRequest permissionRequest) {
                    if (isWebAppOrigin(permissionRequest.getOrigin())) {
                        permissionRequest.grant(permissionRequest.getResources());
                    } else {
                        permissionRequest.deny();
                    }
                }

                public void onProgressChanged(WebView webView, int i) {
                    injectCss();
                }

                @SuppressLint("NewApi")
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                    return MainActivity.this.openFileChooser(valueCallback, fileChooserParams.createIntent());
                }
            });

            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            rootView.setDrawingCacheEnabled(false);
            CharSequence text = "Internet Are Required";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this activity, which returns to whatever activity started it.
            finish();
        }

        if (item.getItemId() == R.id.ic_whatsuprefresh) {

            ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            assert connec != null;
            NetworkInfo networkInfo = connec.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {

                webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0");
                String webAppUrl = "https://web.whatsapp.com" + "/\uD83C\uDF10/" + Locale.getDefault().getLanguage();
                webView.loadUrl(webAppUrl);
                // After a refresh, loading and page events are handled by these two client classes
                // in place of the anonymous clients from onCreate.
                webView.setWebViewClient(new RefreshWebViewClient(MainActivity.this));
                webView.setWebChromeClient(new RefreshChromeClient(MainActivity.this));

            } else {

                webView.loadData("<html><body><br><br><br>" + "<b>" + "<center>" + "Please Check Internet Connectivity" +
                        "</b>" + "</center>" + "</body</html>", "text/html", "UTF-8");
                // Only the chrome client is replaced here; the WebViewClient set earlier stays in
                // place.
                webView.setWebChromeClient(new OfflineChromeClient(MainActivity.this));

                View rootView = getWindow().getDecorView().getRootView();
                rootView.setDrawingCacheEnabled(true);
                rootView.setDrawingCacheEnabled(false);
                CharSequence text = "Internet Are Required";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(MainActivity.this, text, duration);
                toast.show();
            }

        }
        // Reports every item as handled, including ids that match neither branch.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so counting and the check below run
        // on every return to the foreground. With the config from onCreate, a launchTimes of 3 or
        // more is enough. Otherwise 5 days must have passed since both installDate and
        // askLaterDate, because installDays sets both waits.
        RateDialog.countLaunch(this);
        // Show the rate dialog unless opted out, or when the launch count is reached or both waiting periods have passed
        if (!RateDialog.optOut && ((RateDialog.launchTimes >= RateDialog.config.launchTimes) || (((new Date().getTime() - RateDialog.installDate.getTime()) >= TimeUnit.DAYS.toMillis(RateDialog.config.installDays)) && ((new Date().getTime() - RateDialog.askLaterDate.getTime()) >= TimeUnit.DAYS.toMillis(RateDialog.config.installDays))))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle2);
            WeakReference<AlertDialog> shownDialog = RateDialog.dialogRef;
            // A dialog that is still referenced blocks a second one. Because the reference is
            // weak, the static field does not keep a dismissed dialog alive.
            if (shownDialog == null || shownDialog.get() == null) {
                // A resource id of 0 in the config means unset, so the matching DefaultStrings id
                // is used instead.
                int titleId = RateDialog.config.titleId == 0 ? DefaultStrings.rta_dialog_title : RateDialog.config.titleId;
                int messageId = RateDialog.config.messageId == 0 ? DefaultStrings.rta_dialog_message : RateDialog.config.messageId;
                int cancelId = RateDialog.config.cancelId == 0 ? DefaultStrings.rta_dialog_cancel : RateDialog.config.cancelId;
                int noId = RateDialog.config.noId == 0 ? DefaultStrings.rta_dialog_no : RateDialog.config.noId;
                int okId = RateDialog.config.okId == 0 ? DefaultStrings.rta_dialog_ok : RateDialog.config.okId;
                builder.setTitle(titleId);
                builder.setMessage(messageId);
                builder.setCancelable(RateDialog.config.cancelable);
                builder.setPositiveButton(okId, new RateListener(this));
                builder.setNeutralButton(cancelId, new LaterListener(this));
                builder.setNegativeButton(noId, new NoListener(this));
                builder.setOnCancelListener(new CancelListener(this));
                builder.setOnDismissListener(new DismissListener());
                AlertDialog dialog = builder.create();
                dialog.show();
                // The reference is stored after show so that later onStart calls see this dialog
                // as live.
                RateDialog.dialogRef = new WeakReference<>(dialog);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys return false without calling super.onKeyDown. The back key goes straight to
        // onBackPressed, so the WebView's own history is never walked back.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        onBackPressed();
        return true;
    }

    /**
     * Matches on scheme and host only, ignoring case, port and path. String.valueOf turns a null
     * scheme or host into "null", which never matches. An origin with scheme "HTTPS" and the same
     * host passes; one with "http" fails.
     */
    public static boolean isWebAppOrigin(Uri origin) {
        Uri home = Uri.parse("https://web.whatsapp.com");
        return origin != null
                && home.getScheme().equalsIgnoreCase(String.valueOf(origin.getScheme()))
                && home.getHost().equalsIgnoreCase(String.valueOf(origin.getHost()));
    }

    @SuppressLint({"NewApi", "RestrictedApi"})
    public boolean openFileChooser(ValueCallback<Uri[]> valueCallback, Intent intent) {
        // A still-pending callback is answered with null, meaning cancelled, before the new one
        // replaces it, so every callback gets exactly one answer.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        uploadMessage = valueCallback;
        try {
            // Request code 1001 is the code onActivityResult matches to deliver the picked files.
            startActivityForResult(intent, 1001, new Bundle());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            // A failed launch reports that no chooser is shown.
            return false;
        }
    }

    @Override
    @SuppressLint({"NewApi", "Deprecated"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (Integer.parseInt(String.valueOf(integerCallback)) != 0) {
                if (!(data == null || resultCode != RESULT_OK)) {
                    integerCallback.onReceiveValue(Integer.parseInt(String.valueOf(data.getData())));
                    integerCallback = null;
                }
                integerCallback.onReceiveValue(0);
                integerCallback = null;
            }
        } else if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && uploadMessage != null) {
            // parseResult turns the result code and intent into the selected URIs, or null when
            // the picker was cancelled. Clearing the field afterwards keeps the callback from
            // being answered twice.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }
    }

    /**
     * Reads the asset s.css into memory and Base64-encodes it, so its quotes and newlines cannot
     * break the JavaScript string literal. It then runs a javascript: URL that decodes the text
     * with atob and appends it as a style element to the page head.
     */
    public void injectCss() {

        try {
            InputStream css = getAssets().open("s.css");
            byte[] buffer = new byte[css.available()];
            css.read(buffer);
            css.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.loadUrl("javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.innerHTML = window.atob('" + encoded + "');parent.appendChild(style)})();", null);
        } catch (Exception e) {
            // On failure, for example a missing asset, the error is logged and the page is left
            // unstyled.
            e.printStackTrace();
        }
    }
}
