/*
 * A tab host that turns a tap on the already-selected tab into a re-click callback instead of a
 * tab switch, and reports attachment to the window through a flag and an optional callback.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * {@link FragmentTabHost} subclass that supports re-click for the current tab
 */
public class ReClickableFragmentTabHost extends FragmentTabHost {

    public interface OnReClickListener {
        void onReClick(int tabId);
    }

    public interface OnAttachListener {
        void onAttach();
    }

    @Nullable
    private OnReClickListener mOnReClickListener;

    @Nullable
    private OnAttachListener mOnAttachListener;

    private boolean mIsAttached;

    public ReClickableFragmentTabHost(Context context) {
        super(context);
    }

    public ReClickableFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index) {
        // Selecting the current index never reaches super.setCurrentTab; the re-click listener
        // runs only when the host is shown and a listener is set, otherwise the call does nothing.
        if (index == getCurrentTab()) {
            if (isShown() && mOnReClickListener != null) {
                mOnReClickListener.onReClick(index);
            }
        } else {
            super.setCurrentTab(index);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before the callback so the listener already sees isAttached() as true. A
        // listener registered after attaching is not called for that attach.
        mIsAttached = true;

        if (mOnAttachListener != null) {
            mOnAttachListener.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
    }

    public boolean isAttached() {
        return mIsAttached;
    }

    public void setOnReClickListener(@Nullable OnReClickListener onReClickListener) {
        mOnReClickListener = onReClickListener;
    }

    public void setOnAttachListener(@Nullable OnAttachListener onAttachListener) {
        mOnAttachListener = onAttachListener;
    }
}
