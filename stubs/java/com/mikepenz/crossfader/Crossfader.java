// Stand-in for com.mikepenz:crossfader (not served by Maven Central): puts a panel beside the
// activity's content that shows either its wide first view (the drawer) or its narrow second view
// (the mini drawer), and switches between them.
package com.mikepenz.crossfader;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Crossfader<T> {

    private View content;
    private View first;
    private View second;
    private int firstWidth;
    private int secondWidth;
    private FrameLayout panel;
    private boolean crossFaded = false;

    public Crossfader<T> withContent(View content) {
        this.content = content;
        return this;
    }

    public Crossfader<T> withFirst(View first, int width) {
        this.first = first;
        this.firstWidth = width;
        return this;
    }

    public Crossfader<T> withSecond(View second, int width) {
        this.second = second;
        this.secondWidth = width;
        return this;
    }

    public Crossfader<T> withSavedInstance(Bundle savedInstanceState) {
        return this;
    }

    public Crossfader<T> build() {
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);
        LinearLayout root = new LinearLayout(content.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        // a baseline pass would measure the content (a DrawerLayout) unbounded, which it refuses
        root.setBaselineAligned(false);
        panel = new FrameLayout(content.getContext());
        panel.addView(first, new FrameLayout.LayoutParams(firstWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.addView(second, new FrameLayout.LayoutParams(secondWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        parent.addView(root, index, params);
        show();
        return this;
    }

    public boolean isCrossFaded() {
        return crossFaded;
    }

    public void crossFade() {
        crossFaded = !crossFaded;
        show();
    }

    private void show() {
        first.setVisibility(crossFaded ? View.VISIBLE : View.GONE);
        second.setVisibility(crossFaded ? View.GONE : View.VISIBLE);
    }
}
