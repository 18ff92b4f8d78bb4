package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.Product;

import java.util.List;

/**
 * Paged list of products. When the user scrolls to within visibleThreshold rows of the end, the
 * listener is asked once for the next page; setLoaded() allows the next request.
 */
public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ViewHolder> {

    private final Activity ctx;
    private final List<Product> mItems;
    private int visibleThreshold = 10;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Registers its own scroll listener on the RecyclerView passed in, so that view must be the
     * one this adapter is set on.
     */
    public ProductRecyclerAdapter(Activity ctx, List<Product> items, RecyclerView recyclerView) {
        this.ctx = ctx;
        this.mItems = items;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Assumes a LinearLayoutManager or a subclass such as GridLayoutManager. Any other
                // manager throws ClassCastException on the first scroll.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null)
                    return;
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Three gates: no request pending, at least visibleThreshold items, and the last
                // visible row within visibleThreshold of the end. Example: 40 items with a
                // threshold of 10 fire once position 30 is visible. A list shorter than the
                // threshold never asks for more.
                if (!loading && totalItemCount >= visibleThreshold && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    // The flag is set even when no listener is set, so after this no request fires
                    // until setLoaded() is called.
                    loading = true;
                    if (onLoadMoreListener != null)
                        onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Returns the live list backing the adapter. Rows appended to it need a notify call to be
     * shown.
     */
    public List<Product> getmItems() {
        return mItems;
    }

    /**
     * Also the minimum item count before any page is requested.
     */
    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Call once a page request ends, whether it succeeded or failed. Until then scrolling requests
     * nothing more.
     */
    public void setLoaded() {
        loading = false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.adapter_product_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = mItems.get(position);
        holder.name.setText(product.getName());
        holder.shortName.setText(product.getShortName());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, shortName;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout must use the platform ids text1 and text2.
            name = itemView.findViewById(android.R.id.text1);
            shortName = itemView.findViewById(android.R.id.text2);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
