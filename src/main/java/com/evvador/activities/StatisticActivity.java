package com.evvador.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.evvador.R;
import com.evvador.dialogs.FilterDialog;
import com.evvador.fragments.RepartitionFragment;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Statistics: the sale method and rubric repartition charts of RepartitionFragment over the
 * period kept in STATISTIC_FROM / STATISTIC_TO, which FilterDialog sets.
 */
public class StatisticActivity extends MyAppCompatActivity {

    public static final String TAG = "StatisticActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.statistics);

        // Only on a fresh start. After a recreation the fragment manager restores
        // RepartitionFragment by itself, so replacing it here would build the charts twice.
        if (savedInstanceState == null) load();
    }

    private void load() {
        LocalPreferenceManager preferences = LocalPreferenceManager.getInstance(this);
        // If no period is stored yet, the subtitle falls back to Tools.beginningMonth() and
        // Tools.today().
        getSupportActionBar().setSubtitle(preferences.getString(LocalPreferenceConstant.STATISTIC_FROM, Tools.beginningMonth())
                + " - " + preferences.getString(LocalPreferenceConstant.STATISTIC_TO, Tools.today()));
        // A new fragment replaces the old one, so after a filter change the charts are rebuilt for
        // the newly stored period.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new RepartitionFragment(), RepartitionFragment.TAG).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.statistic_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // The menu item is added without an id, so it is recognised by its title.
        if (getString(R.string.statistic_filter).contentEquals(item.getTitle())) {
            new FilterDialog(this) {
                @Override
                public void onValid() {
                    load();
                }
            }.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
