package com.alvalix.saveitwm.savewm;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvalix.saveitwm.R;

import app.statussaver.RecentImagesFragment;
import app.statussaver.SavedImagesFragment;

/**
 * The status saver: a page of recent statuses and a page of saved images. Only the page shown is
 * resumed, so only its menu is visible and the saved page reloads each time it is shown.
 */
public class MainActivity_MSD extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_msd);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just set the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // With this behaviour the off-screen page stops at STARTED, so only the shown page's
        // onResume runs; only its menu shows, and the saved page reloads on each visit.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for the position yet; after that the
                // fragment manager reuses the existing one.
                return position == 0 ? new RecentImagesFragment() : new SavedImagesFragment();
            }

            @Override
            public int getCount() {
                // Must match the two branches of getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Recent" : "Saved";
            }
        });
    }
}
