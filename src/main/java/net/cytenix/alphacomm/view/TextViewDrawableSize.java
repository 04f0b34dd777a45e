package net.cytenix.alphacomm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose compound drawables are all drawn at one fixed size, whatever their intrinsic
 * size. The size is DRAWABLE_SIZE_DP in both directions.
 */
public class TextViewDrawableSize extends TextView {

    /**
     * Width and height of every compound drawable, in dp.
     */
    private static final int DRAWABLE_SIZE_DP = 40;

    private int mDrawableWidth;
    private int mDrawableHeight;

    public TextViewDrawableSize(Context context) {
        super(context);
        init();
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DRAWABLE_SIZE_DP, getResources().getDisplayMetrics()));
        mDrawableWidth = size;
        mDrawableHeight = size;
        // Drawables from XML were set by the superclass constructor, before the size was known,
        // so they are sized again here.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Also reached through setCompoundDrawablesWithIntrinsicBounds, which calls this method after
     * applying the intrinsic bounds.
     */
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
                                     @Nullable Drawable right, @Nullable Drawable bottom) {
        // The sizes are still 0 while the superclass constructor runs.
        if (mDrawableWidth > 0 && mDrawableHeight > 0) {
            setSize(left);
            setSize(top);
            setSize(right);
            setSize(bottom);
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private void setSize(@Nullable Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
        }
    }

    public int getDrawableWidth() {
        return mDrawableWidth;
    }

    public int getDrawableHeight() {
        return mDrawableHeight;
    }
}
