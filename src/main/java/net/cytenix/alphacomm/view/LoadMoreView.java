/*
 * A list footer that switches between a load-more button, a spinner and an error message. Children
 * are looked up only in onFinishInflate, so the view must be inflated from XML with those ids
 * before any other method is called. A click calls the registered listener and then shows the
 * spinner. The caller ends loading with stopLoading, passing error info to show a message.
 */
package net.cytenix.alphacomm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public class LoadMoreView extends RelativeLayout {

    private View mLoadMore;
    private ProgressBar mSpinner;
    private TextView mErrorMessage;
    @Nullable
    private OnClickListener mOnLoadMoreClickListener;

    public LoadMoreView(Context context) {
        super(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadMore = findViewById(R.id.load_more);
        mSpinner = (ProgressBar) findViewById(R.id.progress_bar);
        mErrorMessage = (TextView) findViewById(R.id.error_message);
        initViews();
    }

    private void initViews() {
        mLoadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing and the spinner stays hidden.
                if (mOnLoadMoreClickListener != null) {
                    mOnLoadMoreClickListener.onClick(v);
                    startLoading();
                }
            }
        });
    }

    public void startLoading() {
        setLoading(true);
    }

    public void stopLoading() {
        setLoading(false);
    }

    public void stopLoading(ErrorInfo errorInfo) {
        // setLoading hides the error, so the message must be shown after it.
        setLoading(false);
        displayError(errorInfo);
    }

    /**
     * Shows the message but leaves the button and spinner as they are.
     */
    public void displayError(ErrorInfo errorInfo) {
        String errorMessage = ErrorCodes.getMessage(getContext(), errorInfo);

        mErrorMessage.setVisibility(VISIBLE);
        mErrorMessage.setText(errorMessage);
    }

    /**
     * Any state change clears an old error. The button and spinner are always opposite; true shows
     * the spinner.
     */
    protected void setLoading(boolean isLoading) {
        mErrorMessage.setVisibility(GONE);
        mLoadMore.setVisibility(isLoading ? GONE : VISIBLE);
        mSpinner.setVisibility(isLoading ? VISIBLE : GONE);
    }

    public void setOnLoadMoreClickListener(@Nullable OnClickListener onClickListener) {
        mOnLoadMoreClickListener = onClickListener;
    }
}
