/*
 * Tests the launcher menu in Robolectric: each test starts it fresh through launch and checks the
 * intent or permission request that a button makes. The back tests expect the first back press to
 * show a tap-target prompt over the share action, and later presses to show the exit dialog. touch
 * sends one down event to the prompt, the decor view's last child, at the share action's centre or
 * near a corner. The last test drives the direct-chat screen.
 */
package com.alvalix.saveitwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.alvalix.saveitwm.savewm.MainActivity_MSD;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** Jobs 1-8 and 16: the launcher menu, its exit dialog and the direct-chat screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The https store link is expected in the share text, the rate menu item and the exit dialog's
     * rate button.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.alvalix.saveitwm";

    private MainFirstMenu launch() {
        MainFirstMenu menu = Robolectric.buildActivity(MainFirstMenu.class).setup().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /**
     * Clicks a button and returns the next recorded started intent, or null when none was started.
     */
    private Intent clickAndGetStarted(MainFirstMenu menu, int buttonId) {
        menu.findViewById(buttonId).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void opensWithToolbarBannerAndFourButtons() {
        MainFirstMenu menu = launch();
        assertTrue(menu.getSupportActionBar() != null);
        LinearLayout banner = menu.findViewById(R.id.adView);
        // The banner holder's first child is expected to be the ad view that was added at start.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        for (View button : new View[]{menu.whatsWebButton, menu.directChatButton, menu.statusSaverButton, menu.shareAppButton}) {
            assertTrue(button.isShown());
        }
    }

    @Test
    public void webAndDirectChatButtonsOpenTheirScreens() {
        MainFirstMenu menu = launch();
        assertEquals(MainActivity.class.getName(), clickAndGetStarted(menu, R.id.bt_whatsweb).getComponent().getClassName());
        // After the click, an interstitial ad object exists but has not loaded.
        assertNotNull(menu.interstitialAd);
        assertFalse(menu.interstitialAd.isAdLoaded());
        assertEquals(OPINW_MainActivity.class.getName(), clickAndGetStarted(menu, R.id.btdirectchat).getComponent().getClassName());
    }

    @Test
    public void statusSaverAsksForStoragePermissionThenOpensOnGrant() {
        MainFirstMenu menu = launch();
        menu.statusSaverButton.performClick();
        // Without the storage permission, the click requests it with code 0 instead of opening the
        // saver.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Cleared so that the null check below sees only what the denied result starts.
        shadowOf(menu).clearNextStartedActivities();

        // Results are fed in by hand: a denied result starts nothing and shows a toast, and a
        // granted one opens the saver with a success toast.
        menu.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Storage permission required"));

        menu.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity_MSD.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Storage Permission Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusSaverOpensDirectlyWithPermission() {
        // The permission is granted before launch, so the click opens the saver without any
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFirstMenu menu = launch();
        assertEquals(MainActivity_MSD.class.getName(), clickAndGetStarted(menu, R.id.btstatussaver).getComponent().getClassName());
    }

    @Test
    public void shareButtonAndRateMenuUseTheStoreLink() {
        MainFirstMenu menu = launch();
        Intent share = clickAndGetStarted(menu, R.id.btshareapp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        Toolbar toolbar = menu.findViewById(R.id.toolbar1);
        toolbar.getMenu().performIdentifierAction(R.id.ratelike, 0);
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
    }

    private void touch(MainFirstMenu menu, float x, float y) {
        ViewGroup decor = (ViewGroup) menu.getWindow().getDecorView();
        // The prompt is added to the decor view last, so its last child is the view that gets
        // touched.
        View prompt = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(prompt.getClass().getName().startsWith(MaterialTapTargetPrompt.class.getName()));
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, and the prompt is expected to act on it alone.
        prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private float[] centreOfShareAction(MainFirstMenu menu) {
        View target = menu.findViewById(R.id.action_share);
        int[] at = new int[2];
        // The position in the window plus half the width and height gives the centre of the share
        // action.
        target.getLocationInWindow(at);
        return new float[]{at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f};
    }

    @Test
    public void firstBackShowsSharePromptWhoseTargetShares() {
        MainFirstMenu menu = launch();
        menu.onBackPressed();
        ShadowLooper.idleMainLooper();
        float[] centre = centreOfShareAction(menu);
        // Touching the target shares the app and opens no dialog.
        touch(menu, centre[0], centre[1]);
        assertEquals(Intent.ACTION_SEND, shadowOf(menu).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapOutsideSharePromptOpensExitDialogAndLaterBacksGoStraightThere() {
        MainFirstMenu menu = launch();
        menu.onBackPressed();
        ShadowLooper.idleMainLooper();
        // A point 5 pixels from the bottom-left corner is expected to miss the prompt's target,
        // which leads to the exit dialog instead.
        touch(menu, 5, menu.getWindow().getDecorView().getHeight() - 5);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        exit.dismiss();

        // Once the prompt has been shown, the next back press goes straight to a new exit dialog.
        menu.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() != exit && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitDialogRatesCancelsAndExits() {
        MainFirstMenu menu = launch();
        // Setting the step field to 0 makes this back press show the exit dialog at once, which
        // the test then reads.
        menu.shaaretutorialstep = 0;
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The rate button opens the store link, and the dialog stays in place for the cancel click
        // that follows.
        exit.findViewById(R.id.btnrateus).performClick();
        assertEquals(STORE, shadowOf(menu).getNextStartedActivity().getDataString());

        // Every second cancel brings the rate prompt and resets the counter.
        exit.findViewById(R.id.batal).performClick();
        assertFalse(exit.isShowing());
        assertEquals(1, menu.rateuslike);
        menu.showExitDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.batal).performClick();
        assertEquals(0, menu.rateuslike);

        menu.showExitDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.keluar).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void openRateAppFallsBackFromMarketToHttpsToToast() {
        MainFirstMenu menu = launch();
        // With activity checks on and nothing registered, both the market and https intents fail,
        // so openRateApp ends with the browser toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.openRateApp();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directChatOpensTheNumberAndRefusesAnEmptyOne() {
        OPINW_MainActivity chat = Robolectric.buildActivity(OPINW_MainActivity.class).setup().get();
        // An empty field starts nothing and shows a toast.
        chat.findViewById(R.id.openChat).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());

        ((EditText) chat.findViewById(R.id.phoneNumber)).setText("491701234567");
        chat.findViewById(R.id.openChat).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The digits are placed unchanged in the phone parameter of the send link.
        assertEquals("https://api.whatsapp.com/send?phone=491701234567", open.getDataString());
    }
}
