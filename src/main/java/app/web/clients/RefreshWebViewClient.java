package app.web.clients;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvalix.saveitwm.MainActivity;

/**
 * The web client set when the page is refreshed: like the one in MainActivity.onCreate, it ignores
 * load errors, so a failed load shows no error page from the app.
 */
public class RefreshWebViewClient extends WebViewClient {

    public RefreshWebViewClient(MainActivity activity) {
    }

    /**
     * An empty override, so a load error brings no notice, retry or finish from the app.
     */
    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
    }
}
