// Stand-in for SuperSLiM's GridSLM (not served): its LayoutParams carry a row's section header settings.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class GridSLM {

    public static class LayoutParams extends RecyclerView.LayoutParams {

        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_OVERLAY = 0x08;

        public int headerDisplay = HEADER_INLINE;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;
        private int mSlm = LinearSLM.ID;
        private int mFirstPosition;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source instanceof LayoutParams) {
                return (LayoutParams) source;
            }
            if (source instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) source);
            }
            return new LayoutParams(source);
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        /**
         * This stub stores the section layout and the first position but reads neither, whereas
         * SuperSLiM's layout manager uses them to place each section.
         */
        public void setSlm(int slm) {
            mSlm = slm;
        }

        public void setFirstPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }
    }
}
