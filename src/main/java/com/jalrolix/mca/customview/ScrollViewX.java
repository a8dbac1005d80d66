/*
 * Forwards each scroll-position change of a ScrollView to one optional listener, passing itself
 * with the new and old offsets.
 */
package com.jalrolix.mca.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener of each scroll.
 */
public class ScrollViewX extends ScrollView {
    /**
     * Only one listener is held; a later setOnScrollViewListener replaces it, and null stops the
     * calls.
     */
    private OnScrollViewListener mOnScrollViewListener;

    public ScrollViewX(Context context) {
        super(context);
    }

    public ScrollViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollViewListener {
        void onScrollChanged(ScrollViewX scrollView, int x, int y, int oldx, int oldy);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        mOnScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class handles the change before the listener is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mOnScrollViewListener != null) {
            mOnScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
