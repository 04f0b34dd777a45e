/*
 * Shows a URL in a WebView with JavaScript enabled, configured through the nested Builder. The
 * builder's values are copied into fields and saved with the instance state so they survive
 * recreation. Each page start is compared with optional success and failure URL prefixes. A match
 * sends the URL once to the ResultReceiver with RESULT_OK or RESULT_CANCELED and tries to pop the
 * back stack; any other page turns the loading indicator on at start and off at finish. While the
 * fragment is resumed, the window resizes for the keyboard, and it switches back to pan on pause.
 * JavaScript confirm prompts appear as native OK/Cancel dialogs.
 */
package net.cytenix.alphacomm.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.utils.CLogger;

public class WebViewFragment extends BaseFragment {

    /**
     * Bundle keys for the saved fields; DATA is instead the key of the matched URL in the bundle
     * sent to the ResultReceiver.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String SUCCESSFUL_URL = "successful_url";
    private static final String FAILURE_URL = "failure_url";
    private static final String RESULT_RECEIVER = "result_receiver";
    private static final String HAS_MENU = "has_menu";
    private static final String NO_HISTORY = "no_history";
    private static final String DATA = "data";
    /**
     * Analytics screen name used when the builder gave no name or an empty one.
     */
    private static final String SCREEN_WEBVIEWS = "screen_webviews";

    protected WebView mWebView;
    protected String mUrl;

    @Nullable
    protected String mTitle;

    @Nullable
    protected String mSuccessUrl;

    @Nullable
    protected String mFailureUrl;

    /**
     * Set to null after the first success or failure match, so at most one result is sent to a
     * receiver.
     */
    @Nullable
    protected ResultReceiver mResultReceiver;

    /**
     * When false, onCreateOptionsMenu clears the menu.
     */
    private boolean mHasMenu;

    private boolean mIsNoHistory;

    /**
     * Taken from Builder.analyticsName and read by getAnalyticsScreenName.
     */
    @Nullable
    private String mAnalyticsName;

    /**
     * Fields are set directly on the new instance rather than through fragment arguments, which is
     * why onSaveInstanceState and onCreate carry them across recreation.
     */
    static WebViewFragment newInstance(@NonNull Builder builder) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.mUrl = builder.url;
        webViewFragment.mTitle = builder.title;
        webViewFragment.mSuccessUrl = builder.successUrl;
        webViewFragment.mFailureUrl = builder.failureUrl;
        webViewFragment.mHasMenu = builder.hasMenu;
        webViewFragment.mResultReceiver = builder.resultReceiver;
        webViewFragment.mIsNoHistory = builder.isNoHistory;
        webViewFragment.mAnalyticsName = builder.analyticsName;

        return webViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so that onCreateOptionsMenu is called, including when mHasMenu is false and the
        // menu must be cleared.
        setHasOptionsMenu(true);

        // Each key is read only if it is present; an absent key keeps the field's current value,
        // which after recreation is the Java default of null or false.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(URL)) {
                mUrl = savedInstanceState.getString(URL);
            }

            if (savedInstanceState.containsKey(TITLE)) {
                mTitle = savedInstanceState.getString(TITLE);
            }

            if (savedInstanceState.containsKey(SUCCESSFUL_URL)) {
                mSuccessUrl = savedInstanceState.getString(SUCCESSFUL_URL);
            }

            if (savedInstanceState.containsKey(FAILURE_URL)) {
                mFailureUrl = savedInstanceState.getString(FAILURE_URL);
            }

            if (savedInstanceState.containsKey(RESULT_RECEIVER)) {
                mResultReceiver = savedInstanceState.getParcelable(RESULT_RECEIVER);
            }

            if (savedInstanceState.containsKey(HAS_MENU)) {
                mHasMenu = savedInstanceState.getBoolean(HAS_MENU);
            }

            if (savedInstanceState.containsKey(NO_HISTORY)) {
                mIsNoHistory = savedInstanceState.getBoolean(NO_HISTORY);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!mHasMenu) {
            // Remove all the view menu options for a modal WebView
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The URL is always written, while the nullable strings and the receiver are written only
        // when set, matching the containsKey checks in onCreate.
        outState.putString(URL, mUrl);

        if (mTitle != null) {
            outState.putString(TITLE, mTitle);
        }

        if (mSuccessUrl != null) {
            outState.putString(SUCCESSFUL_URL, mSuccessUrl);
        }

        if (mFailureUrl != null) {
            outState.putString(FAILURE_URL, mFailureUrl);
        }

        if (mResultReceiver != null) {
            // ResultReceiver is Parcelable, so it can go into the bundle and be restored in
            // onCreate.
            outState.putParcelable(RESULT_RECEIVER, mResultReceiver);
        }

        outState.putBoolean(HAS_MENU, mHasMenu);

        outState.putBoolean(NO_HISTORY, mIsNoHistory);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resize the window for the keyboard while the webview is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Switch the soft input mode to adjustPan when the fragment is left
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view comes from the base class; when it is null, no WebView is set up and null is
        // returned.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // The view must contain a WebView with id webview, or the calls that follow fail.
            mWebView = (WebView) view.findViewById(R.id.webview);

            // Enable JS. No JS interface is added to the webview
            //noinspection SetJavaScriptEnabled
            mWebView.getSettings().setJavaScriptEnabled(true);

            // The client links page events to the loading indicator and to the success and failure
            // checks.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    CLogger.v(TAG, "onPageFinished: " + url);

                    // Remove the loader
                    stopLoading();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    CLogger.v(TAG, "onPageStarted: " + url);

                    // Failure is tested before success, so a URL that matches both prefixes is
                    // reported as RESULT_CANCELED. Matching is by prefix, so a URL that adds a
                    // path or query to a configured prefix still matches.
                    if (mResultReceiver != null) {
                        if ((mFailureUrl != null) && url.startsWith(mFailureUrl)) {
                            final Bundle result = new Bundle();
                            result.putString(DATA, url);

                            // The matched URL is returned under DATA, and the receiver is then
                            // cleared so that later page starts, including redirects to another
                            // matching URL, send nothing more.
                            mResultReceiver.send(Activity.RESULT_CANCELED, result);
                            popBackStackIfPossible();
                            mResultReceiver = null;
                            // Returning here skips startLoading, so no progress bar is shown for
                            // the matched page.
                            return;
                        } else if ((mSuccessUrl != null) && url.startsWith(mSuccessUrl)) {
                            final Bundle result = new Bundle();
                            result.putString(DATA, url);

                            mResultReceiver.send(Activity.RESULT_OK, result);
                            popBackStackIfPossible();
                            mResultReceiver = null;
                            return;
                        }
                    }

                    // Show the progress bar
                    startLoading();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling the handler stops the load instead of continuing past the
                    // certificate error; a null handler is ignored.
                    if (handler != null) {
                        // Do not load pages with invalid certificates
                        handler.cancel();
                    }
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    };

                    DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    };

                    // The page's message becomes the dialog body under a fixed confirmation title.
                    Dialogs.showOkCancelDialog(getActivity(),
                            getString(R.string.confirmation_is_required),
                            message,
                            onOkClick,
                            onCancelClick);
                    return true;
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts only here, after the view exists, because mWebView is assigned in
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);

        // Load the URL passed to the webview
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_webview;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return mTitle;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        // TextUtils.isEmpty treats null and empty the same way, so both fall back to
        // SCREEN_WEBVIEWS.
        return (!TextUtils.isEmpty(mAnalyticsName)) ? mAnalyticsName : SCREEN_WEBVIEWS;
    }

    @Override
    public boolean isNoHistory() {
        return mIsNoHistory;
    }

    /**
     * Builder for building a new instance of {@link WebViewFragment}
     */
    public static class Builder {
        /**
         * Only the URL is required; it is final and set in the constructor.
         */
        final String url;

        @Nullable
        String title;

        @Nullable
        String successUrl;

        @Nullable
        String failureUrl;

        @Nullable
        ResultReceiver resultReceiver;

        boolean hasMenu;

        boolean isNoHistory;

        @Nullable
        String analyticsName;

        /**
         * Constructor for a {@link Builder}. The fragment is created by {@link Builder#build()}
         *
         * @param url The URL to be loaded
         */
        public Builder(String url) {
            this.url = url;

            // By default the options menu is kept and the fragment has history.
            this.hasMenu = true;
            this.isNoHistory = false;
        }

        /**
         * Set the action bar title
         *
         * @param title The title shown in the action bar
         * @return {@link Builder}
         */
        public Builder title(String title) {
            // A null title makes getActionBarTitle return null.
            this.title = title;
            return this;
        }

        /**
         * Set the success URL. When the WebView is loading this URL, it can be considered success
         *
         * @param url The success URL
         * @return {@link Builder}
         */
        public Builder successfulUrl(String url) {
            this.successUrl = url;
            return this;
        }

        /**
         * Set the result receiver for the WebView. This will be called when the loading URL matches
         * either {@link Builder#successUrl} or {@link Builder#failureUrl}
         *
         * @param resultReceiver A {@link ResultReceiver} object to be notified once the the loading
         *                       URL matches
         * @return {@link Builder}
         */
        public Builder resultReceiver(ResultReceiver resultReceiver) {
            // Without a receiver, success and failure URLs are not checked and load like any other
            // page.
            this.resultReceiver = resultReceiver;
            return this;
        }

        /**
         * Mark the fragment as having no history
         *
         * @return {@link Builder}
         */
        public Builder noHistory() {
            this.isNoHistory = true;
            return this;
        }

        /**
         * Set the screen name used for analytics
         *
         * @param analyticsName the analytics screen name
         * @return {@link Builder}
         */
        public Builder analyticsName(String analyticsName) {
            this.analyticsName = analyticsName;
            return this;
        }

        /**
         * Pages whose URL starts with this value report RESULT_CANCELED to the receiver; null
         * turns the failure check off.
         */
        public Builder failureUrl(@Nullable String failureUrl) {
            this.failureUrl = failureUrl;
            return this;
        }

        /**
         * Build the {@link WebViewFragment}
         *
         * @return {@link WebViewFragment}
         */
        public WebViewFragment build() {
            // Hands this builder to newInstance, which copies its fields into a new fragment.
            return WebViewFragment.newInstance(this);
        }
    }
}
