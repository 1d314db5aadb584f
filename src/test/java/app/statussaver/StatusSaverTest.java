/*
 * Runs the status saver activity in Robolectric on real files: setup writes six files into the
 * statuses folder and four into the saved folder under mounted external storage, then builds the
 * activity and lets its looper run. Helpers find a page fragment among the activity's fragments,
 * switch the pager, pick toolbar menu items, tap grid cells by file name and press dialog buttons,
 * most of them idling the main looper so posted work finishes before the asserts. The tests check
 * both grids' contents, selection mode, download, share, delete, the rating links and finishing.
 */
package app.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alvalix.saveitwm.R;
import com.alvalix.saveitwm.savewm.MainActivity_MSD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 17-26: the status saver's two pages, on files written under mounted external storage. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    private File statuses;
    private File saved;
    private MainActivity_MSD activity;

    @Before
    public void writeFilesAndOpenTheSaver() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These folders are the ones the pages read from, as assertSharedUri later confirms
        // through the relative path of each shared URI.
        statuses = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        saved = new File(Environment.getExternalStorageDirectory(), "statussaver/Images");
        // Mixed types and cases: the recent page is expected to show only the four lower-case
        // image names, leaving out the video and the upper-case JPG.
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.png", "d.gif", "e.mp4", "F.JPG"}) {
            write(new File(statuses, name));
        }
        // The saved page is expected to list the jpg, png and gif files but not the jpeg.
        for (String name : new String[]{"s.jpg", "t.png", "u.gif", "v.jpeg"}) {
            write(new File(saved, name));
        }
        // setup runs create, start, resume and visible, so the first page is resumed and its menu
        // is built before any test starts.
        activity = Robolectric.buildActivity(MainActivity_MSD.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("bytes of " + file.getName()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the first fragment of the given type that the activity's manager holds, or null; the
     * pager adds its pages to that manager.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Smooth scrolling is off, so the switch happens at once; idling then lets the pager resume
     * the saved page and rebuild the menu.
     */
    private SavedImagesFragment showSavedPage() {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        return page(SavedImagesFragment.class);
    }

    private Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void choose(int itemId) {
        toolbarMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    private static Set<String> names(List<ImageItem> images) {
        Set<String> names = new HashSet<>();
        for (ImageItem image : images) {
            names.add(image.name);
        }
        return names;
    }

    /**
     * Clicks the laid-out cell of each item with that name; the list index serves as the adapter
     * position because the adapter shows this same list.
     */
    private static void tap(ArrayList<ImageItem> images, androidx.recyclerview.widget.RecyclerView grid, String name) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).name.equals(name)) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    private static void press(int button) {
        // Acts on the alert dialog shown most recently, so it must follow the choose call that
        // opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTwoPagesEachWithOnlyItsOwnMenu() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Saved", pager.getAdapter().getPageTitle(1));
        assertTrue(page(RecentImagesFragment.class).isResumed());
        // Only the recent page adds the download item. The delete item appears once the saved page
        // is current, because only the current page is resumed.
        assertNotNull(toolbarMenu().findItem(R.id.action_download));
        assertNull(toolbarMenu().findItem(R.id.action_delete));

        showSavedPage();
        assertNotNull(toolbarMenu().findItem(R.id.action_delete));
        assertNull(toolbarMenu().findItem(R.id.action_download));
    }

    @Test
    public void recentGridShowsThreeColumnsOfImageFilesOnly() {
        RecentImagesFragment recent = page(RecentImagesFragment.class);
        assertEquals(3, ((GridLayoutManager) recent.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(Set.of("a.jpg", "b.jpeg", "c.png", "d.gif"), names(recent.images));
        assertEquals(4, recent.recyclerView.getAdapter().getItemCount());

        // Detaching and then attaching re-creates the page's view. The list still holds four items
        // afterwards, so the files are not added a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(recent).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(recent).commitNow();
        assertEquals(4, recent.images.size());
    }

    @Test
    public void withoutMountedStorageBothPagesOpenEmptyAndSayNoSdcard() {
        // Storage is unmounted before a fresh activity is built, so both of its pages load with no
        // folder to read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity = Robolectric.buildActivity(MainActivity_MSD.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, page(RecentImagesFragment.class).images.size());
        assertEquals(0, showSavedPage().images.size());
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingSelectsAndSwitchesMenuSelectAllAndCloseClear() {
        RecentImagesFragment recent = page(RecentImagesFragment.class);
        // The selection items stay hidden until the first tap starts selection mode through the
        // adapter's listener; the rate item is then hidden in their place.
        assertFalse(recent.menu.findItem(R.id.action_select_all).isVisible());
        tap(recent.images, recent.recyclerView, "c.png");
        assertTrue(recent.menu.findItem(R.id.action_select_all).isVisible());
        assertFalse(recent.menu.findItem(R.id.action_rate_us).isVisible());

        choose(R.id.action_select_all);
        for (ImageItem image : recent.images) {
            assertTrue(image.selected);
        }
        // Closing clears every flag and brings back the normal menu, in which download is hidden
        // again.
        choose(R.id.action_close);
        for (ImageItem image : recent.images) {
            assertFalse(image.selected);
        }
        assertTrue(recent.menu.findItem(R.id.action_rate_us).isVisible());
        assertFalse(recent.menu.findItem(R.id.action_download).isVisible());
    }

    @Test
    public void downloadCopiesTheSelectedFilesOnYesAndTheSavedPageShowsThem() throws IOException {
        RecentImagesFragment recent = page(RecentImagesFragment.class);
        tap(recent.images, recent.recyclerView, "a.jpg");
        tap(recent.images, recent.recyclerView, "d.gif");
        choose(R.id.action_download);
        // The message counts the selected files: two taps give 2.
        assertEquals("Are you sure to save 2 Images ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No leaves the files where they are; the second download, answered with yes, then copies
        // them byte for byte.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(new File(saved, "a.jpg").exists());

        choose(R.id.action_download);
        press(AlertDialog.BUTTON_POSITIVE);
        for (String name : new String[]{"a.jpg", "d.gif"}) {
            assertArrayEquals(Files.readAllBytes(new File(statuses, name).toPath()), Files.readAllBytes(new File(saved, name).toPath()));
        }
        assertFalse(new File(saved, "c.png").exists());
        assertEquals("Selected Images has been downloaded.", ShadowToast.getTextOfLatestToast());
        // The copy clears the selection; the first two rows are checked for it.
        assertFalse(recent.images.get(0).selected || recent.images.get(1).selected);

        // Opening the saved page reloads its folder, so the copy shows there.
        assertTrue(names(showSavedPage().images).contains("a.jpg"));
    }

    @Test
    public void shareSendsContentUrisOfTheSelectedImagesOnBothPages() {
        tap(page(RecentImagesFragment.class).images, page(RecentImagesFragment.class).recyclerView, "b.jpeg");
        choose(R.id.action_share);
        assertSharedUri("Whatsapp/Media/.Statuses/b.jpeg");

        SavedImagesFragment savedPage = showSavedPage();
        tap(savedPage.images, savedPage.recyclerView, "t.png");
        choose(R.id.action_share);
        assertSharedUri("statussaver/Images/t.png");
    }

    private void assertSharedUri(String path) {
        // The share goes out as a chooser that wraps a send-multiple intent. That intent carries
        // one content URI from the app's file provider authority, with a path ending in the file's
        // place under external storage.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals("com.example.statussaver.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith(path));
    }

    @Test
    public void rateUsOpensTheMarketOrFallsBackToTheHttpStorePage() {
        showSavedPage();
        // Activity checks are off here, so the market link is recorded as started.
        choose(R.id.action_rate_us);
        assertEquals("market://details?id=com.alvalix.saveitwm", shadowOf(activity).getNextStartedActivity().getDataString());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alvalix.saveitwm"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, new android.content.pm.ResolveInfo());
        // With checks on, starting an intent that no activity resolves throws. The market link
        // therefore fails, and the page falls back to the store page registered just above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(R.id.action_rate_us);
        assertEquals(store.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareThisAppLabelsAnIntentPerTextShareTarget() throws Exception {
        // Registers one activity that accepts text sends. The chooser's initial intents should
        // hold exactly one labelled intent for it, from either page.
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
        for (int page = 0; page < 2; page++) {
            ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            choose(R.id.action_share_this_app);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            LabeledIntent[] initial = (LabeledIntent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            assertEquals(1, initial.length);
            assertEquals(target, initial[0].getComponent());
            assertTrue(initial[0].getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.alvalix.saveitwm"));
        }
    }

    @Test
    public void savedGridShowsJpgPngGifAndReloadsOnResume() throws IOException {
        SavedImagesFragment savedPage = showSavedPage();
        assertEquals(3, ((GridLayoutManager) savedPage.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(Set.of("s.jpg", "t.png", "u.gif"), names(savedPage.images));
        write(new File(saved, "w.png"));
        // Calling pause and then resume by hand acts as leaving the page and coming back; the new
        // file w.png then shows in the list.
        savedPage.onPause();
        savedPage.onResume();
        assertTrue(names(savedPage.images).contains("w.png"));
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndRowsOnYes() {
        SavedImagesFragment savedPage = showSavedPage();
        tap(savedPage.images, savedPage.recyclerView, "s.jpg");
        tap(savedPage.images, savedPage.recyclerView, "u.gif");
        choose(R.id.action_delete);
        assertEquals("Are you sure to delete 2 Images ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Yes deletes only the two selected files and their rows, leaving t.png in the folder, in
        // the list and in the adapter's count.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(saved, "s.jpg").exists() || new File(saved, "u.gif").exists());
        assertTrue(new File(saved, "t.png").exists());
        assertEquals(Set.of("t.png"), names(savedPage.images));
        assertEquals(1, savedPage.recyclerView.getAdapter().getItemCount());
        assertEquals("Sucessfully deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeOnTheSavedPageFinishes() {
        showSavedPage();
        // Home on the saved page finishes the whole activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
