/*
 * Forwards each view click to one shared Listener together with the fixed sourceId given at
 * construction, so a single listener can serve many views and tell them apart by that id.
 */
package com.lornerex.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View callerView) {
        mListener._internalCallbackOnClick(mSourceId, callerView);
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callerView);
    }
}
