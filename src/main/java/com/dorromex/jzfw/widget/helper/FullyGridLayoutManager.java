package com.dorromex.jzfw.widget.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid layout of the picture pickers. Grid layout managers measure all their rows when the
 * RecyclerView wraps its content, so the whole grid shows inside a scrolling screen.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Adds nothing to GridLayoutManager. With a vertical orientation, spanCount is the number of
     * columns.
     */
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
