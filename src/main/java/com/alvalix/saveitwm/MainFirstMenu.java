/*
 * Start menu that opens the WebView screen, a direct-chat screen or a status saver, and can share
 * or rate the app. Each navigation button also loads a new interstitial, which shows itself once
 * loaded. Back presses follow shaaretutorialstep: after onCreate sets it to 1, the first press
 * shows a tap-target prompt on the share action and later presses open the exit dialog. In that
 * dialog, rateuslike makes Cancel alternate between simply closing and also showing a rate prompt.
 * The status saver needs storage permission, and a request with code 0 finishes in
 * onRequestPermissionsResult.
 */
package com.alvalix.saveitwm;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.alvalix.saveitwm.savewm.MainActivity_MSD;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainFirstMenu extends AppCompatActivity {

    public Button whatsWebButton, directChatButton, statusSaverButton, shareAppButton;

    public InterstitialAd interstitialAd;

    public AdView adView;


    /**
     * 1 means the share prompt is still due on the next back press; onBackPressed resets it to 0
     * once the prompt is shown.
     */
    public int shaaretutorialstep = 0;

    /**
     * Counts Cancel presses in the exit dialog: at 0 it only rises to 1, and at 1 the rate prompt
     * shows and it drops back to 0, so every second Cancel shows the prompt.
     */
    public int rateuslike = 0;

    @Override
    public void onBackPressed() {

        if (shaaretutorialstep == 1) {

            MaterialTapTargetPrompt.Builder prompt = new MaterialTapTargetPrompt.Builder(this, R.style.MaterialTapTargetPromptTheme);
            prompt.setTarget(findViewById(R.id.action_share));
            prompt.setPrimaryText(prompt.getResourceFinder().getString(R.string.shareprimary));
            prompt.setSecondaryText(prompt.getResourceFinder().getString(R.string.sharesecondary));
            prompt.setBackButtonDismissEnabled(true);
            prompt.setAnimationInterpolator(new FastOutSlowInInterpolator());
            // Tapping the target shares the app and tapping outside it opens the exit dialog;
            // dismissing with back does neither.
            prompt.setPromptStateChangeListener((shownPrompt, state) -> {
                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                    shareApp(MainFirstMenu.this);
                }
                else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {

                    showExitDialog();

                }
            });
            prompt.show();
            shaaretutorialstep = 0;

        }
        else {

            showExitDialog();

        }
    }

    /**
     * Static and taking a Context so it can be called from a lambda or another class; it sends the
     * store link as plain text with ACTION_SEND.
     */
    public static void shareApp(Context context) {
        String app_package_name = context.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,"Check out the App at: "+"https://play.google.com/store/apps/details?id=" + app_package_name);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    /**
     * Without storage permission this only sends a request with code 0, and
     * onRequestPermissionsResult opens the status saver if it is granted. The interstitial loads
     * in either case.
     */
    public void onStatusSaverClick(View view) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                Toast.makeText(this, "Permission needed to save status images and videos", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }else {

            startActivity(new Intent(this, MainActivity_MSD.class));
        }

        loadInterstitial();
    }

    /**
     * Tries the store app's market: URI first and falls back to the web listing when no app
     * handles it. A toast shows only when both launches throw ActivityNotFoundException.
     */
    public final void openRateApp() {
        Toast.makeText(this, getString(R.string.rate), Toast.LENGTH_LONG).show();
        Intent startMarket = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        startMarket.setData(uri);
        boolean deviceNotFound1 = false;
        try {
            startActivity(startMarket);
        } catch (ActivityNotFoundException e1) {
            deviceNotFound1 = true;
        }
        boolean deviceNotFound2 = false;
        if (deviceNotFound1) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            intent2.setData(uri);
            try {
                startActivity(intent2);
            } catch (ActivityNotFoundException e2) {
                deviceNotFound2 = true;
            }
        }
        if (deviceNotFound2) {
            Toast rate = Toast.makeText(this, getString(R.string.browser), Toast.LENGTH_SHORT);
            rate.show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainfirstmenu);

        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.addView(adView);
        adView.loadAd();

        // Find buttons
        whatsWebButton = findViewById(R.id.bt_whatsweb);
        directChatButton = findViewById(R.id.btdirectchat);
        statusSaverButton = findViewById(R.id.btstatussaver);
        shareAppButton = findViewById(R.id.btshareapp);
        // Add Click Listener
        whatsWebButton.setOnClickListener(v -> {

            startActivity(new Intent(MainFirstMenu.this, MainActivity.class));
            loadInterstitial();

        });
        directChatButton.setOnClickListener(view -> {

            startActivity(new Intent(MainFirstMenu.this, OPINW_MainActivity.class));
            loadInterstitial();
        });
        statusSaverButton.setOnClickListener(this::onStatusSaverClick);
        shareAppButton.setOnClickListener(view -> shareApp(MainFirstMenu.this));
        // The first back press shows the share prompt, later ones the exit dialog.
        shaaretutorialstep = 1;




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the web store listing. Every item is reported as handled, whatever its id.
        if (item.getItemId() == R.id.ratelike) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }

        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start_main_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases both ads with the activity; either can still be null if it was never created.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    public final void loadInterstitial() {
        // The previous interstitial is released before a new one replaces it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new AbstractAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Checks the field rather than the ad argument. If loadInterstitial has since
                // replaced the ad, only the newer instance is shown, and only once it is loaded.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

        };
        // CacheFlag.ALL asks the ad library to cache every asset type before the loaded callback
        // fires.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Request code 0 asks for one permission, so one granted result is the only case that
            // opens the status saver; any other code goes to the superclass.
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MainActivity_MSD.class));
            } else {
                Toast.makeText(this, "Storage permission required\nto save status images & videos", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void showExitDialog() {

        // A new dialog is built on each call, so buttons and listeners never carry over between
        // showings.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_exit_dialog);

        Button batal = dialog.findViewById(R.id.batal);
        Button keluar = dialog.findViewById(R.id.keluar);
        Button rateluangan = dialog.findViewById(R.id.btnrateus);

        // The rate button opens the web store listing without closing the dialog.
        rateluangan.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));

        batal.setOnClickListener(v -> {
            dialog.dismiss();
            if (rateuslike == 1) {

                new MaterialTapTargetPrompt.Builder(MainFirstMenu.this, R.style.MaterialTapTargetPromptTheme)
                        .setPrimaryText(R.string.rateprimary)
                        .setSecondaryText(R.string.ratesecondary)
                        .setBackButtonDismissEnabled(true)
                        .setAnimationInterpolator(new FastOutSlowInInterpolator())
                        .setPromptStateChangeListener((prompt, state) -> {
                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                                openRateApp();
                            }
                        })
                        .show();

                rateuslike = 0;

            } else {
                rateuslike++;
            }
        });

        // Exit dismisses the dialog, then finishes this activity.
        keluar.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }
}
