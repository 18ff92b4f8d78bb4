package com.evvador.utility;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;

/**
 * Click and long click on the rows of a RecyclerView, which has no item listener of its own. One
 * instance per list, kept as the list's tag.
 */
public class ItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position is NO_POSITION while the adapter is changing or the row is being
                // removed; such clicks are dropped.
                int position = mRecyclerView.getChildViewHolder(v).getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener == null)
                return false;
            int position = mRecyclerView.getChildViewHolder(v).getAdapterPosition();
            // False lets the long click go on to the view's default handling.
            return position != RecyclerView.NO_POSITION && mOnItemLongClickListener.onItemLongClicked(mRecyclerView, position, v);
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // Rows get the listeners as they attach, so rows created later are covered. This holds
            // only for listeners already set at that moment.
            if (mOnItemClickListener != null)
                view.setOnClickListener(mOnClickListener);
            if (mOnItemLongClickListener != null)
                view.setOnLongClickListener(mOnLongClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag is how addTo finds this instance, so a second addTo returns it instead of adding
        // another attach listener.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null)
            support = new ItemClickSupport(view);
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Rows already on screen won't attach again, so they get the listener now. With a null
        // listener the rows keep the shared listener, which then ignores clicks.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++)
            mRecyclerView.getChildAt(i).setOnClickListener(mOnClickListener);
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++)
            mRecyclerView.getChildAt(i).setOnLongClickListener(mOnLongClickListener);
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
