package app.web.clients;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alvalix.saveitwm.MainActivity;

/**
 * The chrome client set when the page is refreshed online: the same handling as the one in
 * MainActivity.onCreate, through the activity's own methods.
 */
public class RefreshChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public RefreshChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        // Granted only for an https page on the web app's host; any other origin is denied.
        if (MainActivity.isWebAppOrigin(permissionRequest.getOrigin())) {
            permissionRequest.grant(permissionRequest.getResources());
        } else {
            permissionRequest.deny();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        // Runs at every progress step, so the stylesheet is injected again at each step of a load,
        // not once.
        activity.injectCss();
    }

    /**
     * FileChooserParams and this callback exist only from API 21, so this is never called on older
     * systems.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // The activity keeps the callback and answers it from the chooser's result; the returned
        // value tells WebView whether a chooser was opened.
        return activity.openFileChooser(valueCallback, fileChooserParams.createIntent());
    }
}
