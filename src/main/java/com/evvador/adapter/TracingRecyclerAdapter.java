/*
 * Shows a list of tracing events, one row per Event, and asks a registered listener for more rows
 * when the user scrolls to the very end. The constructor attaches a scroll listener that reads the
 * LinearLayoutManager and calls OnLoadMoreListener once. The loading flag then blocks further
 * requests until setLoading() clears it. Rows are filled by ViewHolder.bindItem from the list
 * passed to the constructor, which the adapter keeps by reference.
 */
package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.tracing.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TracingRecyclerAdapter extends RecyclerView.Adapter<TracingRecyclerAdapter.ViewHolder> {
    public static String TAG = "TracingRecyclerAdapter";
    private ArrayList<Event> audits;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    private LinearLayoutManager linearLayoutManager;

    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;


    public TracingRecyclerAdapter(ArrayList<Event> auditsFromList, RecyclerView recyclerView) {
        audits = auditsFromList;
        loading = false;

        // The RecyclerView must already have a LinearLayoutManager or subclass set; any other
        // manager makes this cast fail, and a null manager fails later in onScrolled.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Fires only when the last item is visible and the list holds at least
                // visibleThreshold items. With 25 items and last visible position 24, 25 == 25 and
                // 25 >= 10, so a load starts; a list of 8 items never asks for more.
                if (!loading && (lastVisibleItem + 1) == totalItemCount && (lastVisibleItem + 1) >= visibleThreshold) {
                    Debug.e("2", "OnScrolled");
                    if (onLoadMoreListener != null) {
                        Debug.e("3", "onLoadMoreListener.onLoadMore()");
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set after the callback returns, and even when no listener is registered, so
                    // no further request fires until setLoading() is called.
                    loading = true;
                }
            }
        });

    }

    /**
     * Clears the loading flag so the next scroll to the end can request another batch.
     */
    public void setLoading() {
        loading = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tracing_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return audits.size();

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Event orderListItem = audits.get(position);
        viewHolder.bindItem(orderListItem);
        viewHolder.itemView.setTag(orderListItem);
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView auditLog;
        TextView auditOperation;
        TextView auditDescription;
        TextView auditDate;
        TextView auditId;

        public ViewHolder(View itemView) {
            super(itemView);
            auditOperation = (TextView) itemView.findViewById(R.id.AuditOperation);
            auditDescription = (TextView) itemView.findViewById(R.id.AuditDescription);
            auditId = (TextView) itemView.findViewById(R.id.AuditId);
            auditDate = (TextView) itemView.findViewById(R.id.AuditDate);
            auditLog = (TextView) itemView.findViewById(R.id.AuditLog);
        }

        void bindItem(Event audit) {
            auditOperation.setText(audit.getCode() + " / " + audit.getTitle());
            // An empty subtitle hides the description view; otherwise the view is made visible
            // again, because a recycled holder may still have it hidden.
            if (audit.getSubtitle().isEmpty()) {
                auditDescription.setVisibility(View.GONE);
            } else {
                auditDescription.setVisibility(View.VISIBLE);
                auditDescription.setText(audit.getSubtitle());
            }
            // Events without an operator show "N/A".
            auditLog.setText(audit.getOperateur() != null ? audit.getOperateur() : "N/A");

            String auditNumber;
            if (audit.isSync()) {
                auditNumber = "s";
            } else {
                auditNumber = "";
            }
            // The id is zero-padded to eight digits, with an "s" prefix for synced events: id 42
            // gives "#00000042", or "s#00000042" when isSync() is true. Ids longer than eight
            // digits are shown unpadded.
            auditNumber += "#" + StringUtils.leftPad(String.valueOf(audit.getAuditId()), 8, '0');
            auditId.setText(auditNumber);

            // Formats the timestamp with the shared default pattern in the device locale; a new
            // formatter is created on each bind.
            SimpleDateFormat sdf = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());

            auditDate.setText(sdf.format(audit.getHorodatage()));

        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
