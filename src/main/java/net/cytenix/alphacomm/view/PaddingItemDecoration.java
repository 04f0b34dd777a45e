package net.cytenix.alphacomm.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same padding on all four sides of every item, so neighbouring grid cells are two
 * paddings apart and the outer cells one padding from the edge.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mPadding;

    public PaddingItemDecoration(int paddingPx) {
        mPadding = paddingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mPadding, mPadding, mPadding, mPadding);
    }
}
