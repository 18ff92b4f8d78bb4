/*
 * Two-tab order configuration screen: a ViewPager with a FragmentStatePagerAdapter shows order
 * level settings on page 0 and time slot settings on page 1. Tabs and pages stay in step both
 * ways: the page change listener moves the tab, and onTabSelected moves the pager. The adapter
 * stores the fragments it creates or restores in fields, and the add button uses them to open an
 * empty editor on the current tab.
 */
package com.evvador.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvador.R;
import com.evvador.fragments.OrderLevelConfigFragment;
import com.evvador.fragments.OrderTimeSlotConfigFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class OrderConfigurationActivity extends MyAppCompatActivity implements TabLayout.OnTabSelectedListener {

    public static final String TAG = "OrderConfiguration";
    Bundle bundle;
    protected Context ctx;
    protected String filter;
    protected Message msg = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OrderLevelConfigFragment orderLevelConfigFragment;
    private OrderTimeSlotConfigFragment orderTimeSlotConfigFragment;
    private PagerAdapter mPagerAdapter;
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_configuration);
        ctx = this;
        /**** Actionbar ****/
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setSubtitle(R.string.configuration);
        floatingActionButton = findViewById(R.id.add);
        floatingActionButton.setOnClickListener(v -> {
            // The fragment fields are set only once the pager has built or restored the page, so
            // this relies on instantiateItem having run for that tab.
            if (tabLayout.getSelectedTabPosition() == 0) {
                orderLevelConfigFragment.editItem(null);
            } else if (tabLayout.getSelectedTabPosition() == 1) {
                orderTimeSlotConfigFragment.editItem(null);
            }
        });

        // Tabs are added before the adapter is set, because getCount returns the tab count; two
        // tabs give two pages.
        tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.order_states)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.time_slots)));

        viewPager = findViewById(R.id.viewpager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        // Swiping a page selects the matching tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab moves the pager to the same index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public String getFilter() {
        return filter;
    }

    /**
     * Global buttons for menu in actionbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and any other item is reported as handled without action.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return true;
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives order levels and position 1 gives time slots; any other position
            // yields null, so the tab count must stay at two.
            if (position == 0) {
                orderLevelConfigFragment = new OrderLevelConfigFragment();
                return orderLevelConfigFragment;
            } else if (position == 1) {
                orderTimeSlotConfigFragment = new OrderTimeSlotConfigFragment();
                return orderTimeSlotConfigFragment;
            } else {
                return null;
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a configuration change, the state adapter can return a restored fragment
            // without calling getItem, so the fields are refreshed here from whichever instance it
            // returns.
            Object item = super.instantiateItem(container, position);
            if (item instanceof OrderLevelConfigFragment) {
                orderLevelConfigFragment = (OrderLevelConfigFragment) item;
            } else if (item instanceof OrderTimeSlotConfigFragment) {
                orderTimeSlotConfigFragment = (OrderTimeSlotConfigFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return tabLayout.getTabCount();
        }
    }
}
