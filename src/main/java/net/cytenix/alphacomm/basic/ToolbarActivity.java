package net.cytenix.alphacomm.basic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import net.cytenix.alphacomm.R;

public abstract class ToolbarActivity extends XtremePushActivity implements LoadingIndicatorListener {

    private Toolbar mToolbar;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are looked up after super.onCreate. Both lookups may return null, and every use
        // below checks for that.
        super.onCreate(savedInstanceState);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            // Set default title for the activity
            setTitle(R.string.app_name);
        }
    }

    /**
     * Get the toolbar from the view hierarchy
     *
     * @return the toolbar or null if not found
     */
    @Nullable
    protected Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Set a custom title for the activity
     *
     * @param title a custom title for the activity
     */
    @Override
    public void setTitle(@NonNull CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Set a custom title for the activity
     *
     * @param titleId a resource id for the custom title for the activity
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Set the default title for the activity
     */
    public void setDefaultTitle() {
        setTitle(R.string.app_name);
    }

    /**
     * Method to return the title set on the toolbar
     *
     * @return The title set on the toolbar
     */
    @Nullable
    public CharSequence getToolbarTitle() {
        return mToolbar == null ? null : mToolbar.getTitle();
    }

    @Override
    public boolean isLoading() {
        // The loading state is the progress bar's visibility. Without a progress bar the activity
        // always reports not loading.
        return mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void stopLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void startLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
