/*
 * Shows archive entries in a grid. On opening it records an NF525 fiscal-audit event, then loads
 * the entries with GetArchivesTask and attaches an ArchiveRecyclerAdapter when they arrive. The
 * home button goes back.
 */
package com.evvador.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.ArchiveRecyclerAdapter;
import com.evvador.asynctask.GetArchivesTask;
import com.evvador.database.ArchiveHelper;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ArchivesActivity extends MyAppCompatActivity {

    public static final String TAG = "ArchivesActivity";

    private ArchivesActivity ctx;

    private RecyclerView archiveListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        this.ctx = this;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.archives);
        this.getSupportActionBar().setSubtitle(R.string.history);

        archiveListView = findViewById(R.id.archiveListView);
        // The column count comes from GridSizeSettings.getTPEColumns and is read once, when the
        // screen is created.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this));
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        archiveListView.setLayoutManager(gridLayoutManager);

        // Each opening of the screen logs an AUDIT_FISCAL_CONTROL operation whose JSON line is
        // built with an empty data map.
        MyApplication.getInstance().getTracing()
                .addNF525Operation(this.ctx, NF525_Events.AUDIT_FISCAL_CONTROL,
                TracingDatabaseManager.getJsonLine(this.ctx, NF525_Events.AUDIT_FISCAL_CONTROL, new HashMap<>()).toString());

        // The adapter is set only when the task reports success, so the grid stays empty until
        // then.
        GetArchivesTask getArchivesTask = new GetArchivesTask(this.ctx){
            @Override

            public void onSuccess(ArrayList<ArchiveHelper.ArchiveCursor> entries) {

                ArchiveRecyclerAdapter adapter = new ArchiveRecyclerAdapter(ArchivesActivity.this.ctx, entries);

                ArchivesActivity.this.archiveListView.setAdapter(adapter);
            }
        };
        getArchivesTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // When a navigation Bouton is selected
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
