// Stand-in for the SuperSLiM grid section layout (com.tonicartos:superslim, served by no registry): only the
// layout parameters that the product-option grid sets on its rows. The grid itself is laid out by the
// RecyclerView's GridLayoutManager, which takes these parameters as plain RecyclerView ones.
package com.tonicartos.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GridSLM {
    public static final String ID = "grid";

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int headerDisplay;
        private String slm;
        private int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source == null)
                return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (source instanceof LayoutParams)
                return (LayoutParams) source;
            return new LayoutParams(source);
        }

        public void setSlm(String slm) {
            this.slm = slm;
        }

        public String getSlm() {
            return slm;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public int getFirstPosition() {
            return firstPosition;
        }
    }
}
