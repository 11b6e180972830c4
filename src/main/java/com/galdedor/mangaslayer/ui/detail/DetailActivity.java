/*
 * Shows one manga in a toolbar titled from the "mangaTitle" extra above a tabbed ViewPager of
 * detail, chapters and statistics fragments. onCreate checks the layout views and reads the
 * "listType" extra, then calls setupToolbar and then setupTabs, which builds the adapter through
 * setupViewPager. listType must be set before setupTabs runs, since setupViewPager reads it to
 * decide whether the statistics tab exists.
 */
package com.galdedor.mangaslayer.ui.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.galdedor.mangaslayer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import g3.ViewPagerAdapter;

import k4.ThemedActivity;

import l4.ChaptersFragment;
import l4.DetailFragment;
import l4.StatisticsFragment;

import com.galdedor.mangaslayer.databinding.ActivityDetailBinding;

public final class DetailActivity extends ThemedActivity {
    private ActivityDetailBinding binding;

    private String listType;

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;

    /**
     * The adapter is attached before the TabLayout is linked, so setupWithViewPager can take the
     * tab titles from the adapter's pages.
     */
    private void setupTabs() {
        TabLayout tabs = binding.tabs;

        viewPager = binding.pager;
        setupViewPager(viewPager);

        // A limit of 3 keeps every page alive at once, since there are never more than three.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setSaveEnabled(true);

        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        viewPager.setCurrentItem(0);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle extras = getIntent().getExtras();
        getSupportActionBar().setTitle(extras != null ? extras.getString("mangaTitle") : null);
    }

    /**
     * Page order is details (0), chapters (1), then statistics (2); with listType "downloads" only
     * the first two tabs are created.
     */
    private void setupViewPager(ViewPager viewPager) {
        this.viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        this.viewPagerAdapter.addFragment(new DetailFragment(), getResources().getString(R.string.details));
        this.viewPagerAdapter.addFragment(new ChaptersFragment(), getResources().getString(R.string.chapters));
        if (!listType.equals("downloads")) {
            this.viewPagerAdapter.addFragment(new StatisticsFragment(), getResources().getString(R.string.statistics));
        }

        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Here super.onCreate runs before inflation, while the view checks come after it.
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_detail, null, false);
        // Look up the layout's views; the first missing one is reported below
        int missingId = R.id.appbar;
        if ((AppBarLayout) view.findViewById(R.id.appbar) != null) {
            CoordinatorLayout root = (CoordinatorLayout) view;
            missingId = R.id.main_content;
            if ((LinearLayout) view.findViewById(R.id.main_content) != null) {
                missingId = R.id.pager;
                ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
                if (pager != null) {
                    missingId = R.id.tabs;
                    TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
                    if (tabs != null) {
                        missingId = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
                        if (toolbar != null) {
                            binding = new ActivityDetailBinding(root, pager, tabs, toolbar);
                            setContentView(root);

                            Bundle extras = getIntent().getExtras();
                            String type = extras != null ? extras.getString("listType") : null;
                            // A missing extra becomes "", so the equals call in setupViewPager
                            // cannot hit a null.
                            listType = type == null ? "" : type;

                            setupToolbar();
                            setupTabs();
                            return;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes this activity, returning to whatever screen started it.
        finish();
        return true;
    }
}
