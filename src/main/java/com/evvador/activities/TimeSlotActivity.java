/*
 * Shows a toolbar and a time-slot recycler view whose only action is going back through the home
 * button.
 */
package com.evvador.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.google.android.material.appbar.MaterialToolbar;

public class TimeSlotActivity extends MyAppCompatActivity {
    protected static String TAG = "TimeSlotActivity";
    private Context mContext;
    private RecyclerView listViewtimeSlots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_slot);
        mContext = this;

        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar_top));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listViewtimeSlots = (RecyclerView) findViewById(R.id.listViewtimeSlots);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the orders menu layout for this screen.
        getMenuInflater().inflate(R.menu.activity_orders, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    /**
     * Only the home id does anything, calling onBackPressed(); every id, handled or not, returns
     * true.
     */
    public boolean onOptionsItemSelected(int itemId) {
        switch (itemId) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }
}
