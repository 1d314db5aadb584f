/*
 * Tests the web screen's activity in Robolectric: start builds it online or with no active
 * network, and web reads the shadow of its WebView for the last loaded URL or data and the clients
 * in place. Fake permission requests and file-chooser parameters go straight to the chrome client,
 * and a proxy WebView provider parses chooser results. The rate-dialog tests count fresh starts,
 * so the static dialog reference and pending upload are reset before each test.
 */
package com.alvalix.saveitwm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.web.clients.OfflineChromeClient;
import app.web.clients.RefreshChromeClient;
import app.web.clients.RefreshWebViewClient;

/** Jobs 9-15: the web client screen and its rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    /**
     * The expected URL ends with the default locale's language code.
     */
    private static final String WEB_APP = "https://web.whatsapp.com/\uD83C\uDF10/" + Locale.getDefault().getLanguage();

    @Before
    public void forgetDialogAndUploadOfEarlierTests() {
        // Static fields can outlive a test; without this reset, a dialog or callback left by an
        // earlier test would change what these tests see.
        ratedialog.RateDialog.dialogRef = null;
        MainActivity.uploadMessage = null;
    }

    private MainActivity start(boolean online) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        if (!online) {
            // The network is removed before setup, so onCreate already finds none.
            shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        return controller.setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    /**
     * Sends a fake request for video capture from the given origin to the current chrome client;
     * grant records true, and deny leaves false.
     */
    private static boolean granted(MainActivity activity, String origin) {
        boolean[] grant = {false};
        web(activity).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { grant[0] = true; }
            public void deny() { }
        });
        return grant[0];
    }

    /**
     * Sends fake image chooser parameters whose createIntent gives a get-content intent, and
     * returns the chrome client's answer.
     */
    private static boolean showFileChooser(MainActivity activity, ValueCallback<Uri[]> callback) {
        return web(activity).getWebChromeClient().onShowFileChooser(activity.webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
    }

    @Test
    public void onlineLoadsTheWebAppWithItsSettings() {
        MainActivity activity = start(true);
        assertEquals(WEB_APP, web(activity).getLastLoadedUrl());
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // Caching is expected to be off, with a user agent that names Firefox 67.
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getUserAgentString().contains("Firefox/67.0"));
    }

    @Test
    public void offlineShowsTheNoticeAndToasts() {
        MainActivity activity = start(false);
        // Offline, no URL is loaded: the notice is loaded as data and a toast is shown.
        assertNull(web(activity).getLastLoadedUrl());
        assertTrue(web(activity).getLastLoadData().data.contains("Please Check Internet Connectivity"));
        assertEquals("Internet Are Required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePermissionsAreGrantedOnlyToTheWebAppOverHttps() {
        MainActivity activity = start(true);
        // The host matches regardless of case, while plain http and any other host are refused.
        assertTrue(granted(activity, "https://WEB.whatsapp.com"));
        assertFalse(granted(activity, "http://web.whatsapp.com"));
        assertFalse(granted(activity, "https://example.com"));
    }

    @Test
    public void progressInjectsTheStylesheet() throws Exception {
        MainActivity activity = start(true);
        web(activity).getWebChromeClient().onProgressChanged(activity.webView, 40);
        byte[] css;
        try (InputStream in = activity.getAssets().open("s.css")) {
            css = in.readAllBytes();
        }
        String url = web(activity).getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:"));
        // The stylesheet asset is Base64-encoded without line breaks into a javascript URL, which
        // decodes it with window.atob.
        assertTrue(url.contains("window.atob('" + Base64.encodeToString(css, Base64.NO_WRAP) + "')"));
    }

    /** Robolectric has no WebView provider: this one parses a chooser's result as the platform does. */
    private static void installWebViewProvider() {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        // Each call on the statics gives the platform's parse: with RESULT_OK and an intent, a
        // one-element array holding its data; otherwise null.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class}, (proxy, method, args) ->
                (int) args[0] == Activity.RESULT_OK && args[1] != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        // Set in the factory's private field so that the activity's result parsing reaches these
        // proxies.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
                Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
    }

    @Test
    public void fileInputOpensAChooserAndGetsItsResultOrNull() {
        installWebViewProvider();
        MainActivity activity = start(true);
        Uri[][] first = {new Uri[0]};
        // The chooser opens with request code 1001 and reports true.
        assertTrue(showFileChooser(activity, value -> first[0] = value));
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Uri[][] second = {new Uri[0]};
        // A second chooser opened while one is pending answers the first callback with null and
        // keeps the new one.
        showFileChooser(activity, value -> second[0] = value);
        assertNull(first[0]);

        Uri picked = Uri.parse("content://media/external/images/1");
        // The picked URI goes to the second callback as a one-element array; a cancelled result
        // with no intent gives null.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, second[0]);

        showFileChooser(activity, value -> second[0] = value);
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertNull(second[0]);
    }

    @Test
    public void refreshOnlineReloadsWithRefreshClients() {
        MainActivity activity = start(true);
        // A blank page is loaded first, so the URL check below shows that the refresh itself loads
        // the web app again.
        activity.webView.loadUrl("about:blank");
        ((Toolbar) activity.findViewById(R.id.toolbar1)).getMenu().performIdentifierAction(R.id.ic_whatsuprefresh, 0);
        assertEquals(WEB_APP, web(activity).getLastLoadedUrl());
        assertTrue(web(activity).getWebViewClient() instanceof RefreshWebViewClient);
        assertTrue(web(activity).getWebChromeClient() instanceof RefreshChromeClient);
        // The refresh chrome client still injects the CSS when progress changes.
        web(activity).getWebChromeClient().onProgressChanged(activity.webView, 80);
        assertTrue(web(activity).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void refreshOfflineShowsNoticeWithOfflineClientAndHomeFinishes() {
        MainActivity activity = start(true);
        // Removing the network after start makes the refresh take its offline path.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((Toolbar) activity.findViewById(R.id.toolbar1)).getMenu().performIdentifierAction(R.id.ic_whatsuprefresh, 0);
        assertTrue(web(activity).getWebChromeClient() instanceof OfflineChromeClient);
        assertTrue(web(activity).getLastLoadData().data.contains("Please Check Internet Connectivity"));
        assertEquals("Internet Are Required", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsEndsTheApp() {
        MainActivity activity = start(true);
        // Keys other than back are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds the earlier warning no longer counts: the next back only warns again,
        // and the one after it kills the process.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static AlertDialog rateDialogOfNewStart() {
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns the dialog only when this start showed a new one; the same dialog, a hidden one
        // or none gives null.
        return latest != before && latest != null && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog thirdStart() {
        assertNull(rateDialogOfNewStart());
        assertNull(rateDialogOfNewStart());
        // The first two starts show no dialog, and the third is expected to show one.
        return rateDialogOfNewStart();
    }

    @Test
    public void rateDialogComesOnTheThirdStartOneAtATimeAndRateStopsIt() {
        AlertDialog dialog = thirdStart();
        assertTrue(dialog != null);
        // While that dialog is showing, a fourth start opens no second one.
        assertNull(rateDialogOfNewStart());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Rate opens the store link, and later starts stop asking.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.alvalix.saveitwm", store.getDataString());
        assertNull(rateDialogOfNewStart());
    }

    @Test
    public void laterRestartsTheWaitAndNoStopsAsking() {
        // Later restarts the count, so three more starts bring the dialog back. No then stops it,
        // as the two starts after show.
        press(thirdStart(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog again = thirdStart();
        assertTrue(again != null);
        press(again, AlertDialog.BUTTON_NEGATIVE);
        assertNull(rateDialogOfNewStart());
        assertNull(rateDialogOfNewStart());
    }
}
