/*
 * A ViewPager for banners that sizes itself to its tallest page, capped at a dimension, and
 * advances pages on a timer. One runnable reposts itself: each run moves to the next page and
 * reschedules while the flag is set. A touch restarts the countdown. Stopping only clears the
 * flag, so the pending run fires once and ends the chain.
 */
package net.cytenix.alphacomm.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.Constants;

public class MeasuredAutoScrolledViewPager extends ViewPager {

    private boolean mIsScrolling;

    public MeasuredAutoScrolledViewPager(Context context) {
        super(context);
    }

    public MeasuredAutoScrolledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Measures pages with unspecified height to get their natural size. Pages of 180 and
            // 240 px with a 200 px cap give 200.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }
        int bannerMaxHeight = getResources().
                getDimensionPixelSize(R.dimen.banner_max_height);
        if (height > bannerMaxHeight) {
            height = bannerMaxHeight;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Handler handler = getHandler();
        // The next switch comes a full interval after the last touch. This reposts even while
        // stopped, but the runnable then does nothing.
        handler.removeCallbacks(mShowLaterRunnable);

        switchBannerAfterDelay();

        return super.onTouchEvent(ev);
    }

    public void startAutoScrolling() {
        mIsScrolling = true;
        // A switch still pending from before a stop is dropped, so only one chain runs.
        removeCallbacks(mShowLaterRunnable);
        switchBannerAfterDelay();
    }

    public void stopAutoScrolling() {
        mIsScrolling = false;
    }

    protected void switchBannerAfterDelay() {
        showWithDelay(Constants.BANNER_AUTO_SWITCH_TIME);
    }

    private void showWithDelay(long millis) {
        postDelayed(mShowLaterRunnable, millis);
    }

    private final Runnable mShowLaterRunnable = new Runnable() {
        @Override
        public void run() {
            Context context = getContext();

            if (mIsScrolling && context instanceof Activity && !((Activity) context).isFinishing()) {
                if (getAdapter() != null && getAdapter().getCount() > 0) {
                    // Wraps around: with 3 pages, index 2 goes to (2 + 1) % 3 = 0. An empty
                    // adapter still reschedules.
                    setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
                }

                switchBannerAfterDelay();
            }
        }
    };
}
