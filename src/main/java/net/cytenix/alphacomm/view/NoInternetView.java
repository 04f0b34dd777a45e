package net.cytenix.alphacomm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Error state of a screen whose data failed to load: the error message and a "try again" button.
 * The children are built in code, so a layout only declares the tag. The view starts hidden
 * (this overrides any visibility set in XML), is shown by onDataLoadingFailed and hidden again by
 * onDataLoadingStarted.
 */
public class NoInternetView extends LinearLayout {

    private TextView mErrorMessage;
    private Button mTryAgain;
    @Nullable
    private OnClickListener mOnTryAgainClickListener;

    public NoInternetView(Context context) {
        super(context);
        init();
    }

    public NoInternetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoInternetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoInternetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mErrorMessage = new TextView(getContext());
        mErrorMessage.setGravity(Gravity.CENTER);
        addView(mErrorMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTryAgain = new Button(getContext());
        mTryAgain.setText(R.string.try_again);
        mTryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a click does nothing. The screen's reload is expected to call
                // onDataLoadingStarted, which hides this view.
                if (mOnTryAgainClickListener != null) {
                    mOnTryAgainClickListener.onClick(v);
                }
            }
        });
        addView(mTryAgain, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    public void setOnTryAgainClickListener(@Nullable OnClickListener onClickListener) {
        mOnTryAgainClickListener = onClickListener;
    }

    /**
     * Hides the error state. The loading spinner belongs to the activity, not to this view.
     */
    public void onDataLoadingStarted() {
        setVisibility(GONE);
    }

    public void onDataLoadingFailed(ErrorInfo errorInfo) {
        mErrorMessage.setText(ErrorCodes.getMessage(getContext(), errorInfo));
        setVisibility(VISIBLE);
    }
}
