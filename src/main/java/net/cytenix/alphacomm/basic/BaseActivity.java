/*
 * Base activity that inflates the subclass's layout and hands every navigation request to the
 * fragment in its container, provided that fragment is a TabRootFragment. The tab root is looked
 * up again on each call, so switching tabs needs no extra wiring here. When the container holds no
 * tab root, the navigation methods return false or null. The back button first asks the current
 * fragment whether it handles the press, and otherwise asks the user to confirm leaving. Logout is
 * passed to the BaseFragments held directly by the activity's fragment manager.
 */
package net.cytenix.alphacomm.basic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Most basic functionality for activities in this APP
 */
public abstract class BaseActivity extends AppCompatActivity implements IFragmentPresenter {
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Each new instance, including one recreated after a configuration change, is handed to
        // the shared request executor as its UI context. This runs after the layout is set.
        Singletons.getRequestExecutor().setUiContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * The fragment in this view counts as the current one, so every lookup and delegation below
     * depends on this id.
     */
    @IdRes
    protected abstract int getFragmentContainer();

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentBaseFragment();
        // If the fragment returns true it has consumed the press. Otherwise the exit confirmation
        // is shown, and the default back handling runs only when the user confirms.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        Dialogs.showOkCancelDialog(this, R.string.exit, R.string.are_you_sure_want_to_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // A plain super call here would refer to the anonymous listener's
                        // superclass, so the qualified form is needed to reach the activity's
                        // default back behaviour.
                        BaseActivity.super.onBackPressed();
                    }
                });
    }

    @Nullable
    protected BaseFragment getCurrentBaseFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainer());
        if (fragment != null && fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    @Nullable
    protected TabRootFragment getCurrentTabFragment() {
        // Only a TabRootFragment counts here. A plain BaseFragment in the container gives null,
        // which makes every navigation delegate below return false.
        Fragment fragment = getCurrentBaseFragment();
        if (fragment != null && fragment instanceof TabRootFragment) {
            return (TabRootFragment) fragment;
        }
        return null;
    }

    @Override
    public boolean showFragmentWithoutBackStack(final Fragment f) {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            Fragment topFragment = fragment.getTopFragment();
            // If the tab's top fragment is marked no-history, it is popped first so that back
            // never returns to it. popFragment looks up the same tab root again.
            if (topFragment != null && topFragment instanceof BaseFragment
                    && ((BaseFragment) topFragment).isNoHistory()) {
                popFragment();
            }
            return fragment.showFragmentWithoutBackStack(f);
        }
        return false;
    }

    @Override
    public boolean showFragment(final Fragment f) {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            Fragment topFragment = fragment.getTopFragment();
            // Applies the same no-history pop as the back-stack-less variant before adding the new
            // fragment.
            if (topFragment != null && topFragment instanceof BaseFragment
                    && ((BaseFragment) topFragment).isNoHistory()) {
                popFragment();
            }
            return fragment.showFragment(f);
        }
        return false;
    }

    @Override
    public boolean removeFragment(final Fragment f) {
        TabRootFragment tabRoot = getCurrentTabFragment();
        if (tabRoot != null) {
            return tabRoot.removeFragment(f);
        }
        return false;
    }

    @Override
    public boolean popFragment() {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            return fragment.popFragment();
        }
        return false;
    }

    /**
     * This delegate, like the others around it, cannot tell "no tab root" apart from "the tab root
     * refused"; both come back as false.
     */
    @Override
    public boolean clearBackStack() {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            return fragment.clearBackStack();
        }
        return false;
    }

    @Override
    public boolean popBackStackTill(String tillTag) {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            return fragment.popBackStackTill(tillTag);
        }
        return false;
    }

    @Nullable
    @Override
    public Fragment getTopFragment() {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            return fragment.getTopFragment();
        }
        return null;
    }

    @Override
    public boolean executePendingTransactions() {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            return fragment.executePendingTransactions();
        }
        return false;
    }

    /**
     * Notify all fragments about logout
     */
    public void notifyLogout() {
        // Only fragments added directly to the activity's manager receive onLogout here. Nested
        // child fragments are reached only if their parents pass the call on.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onLogout();
            }
        }
    }

    /**
     * Super is not called, so permission results reach fragments only through the current tab
     * root. With no tab root the result is dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // pass on only the lower 8 bits of requestCode
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            // Worked example: a request code of 0x10042 reaches the tab root as 0x42, so any code
            // above 255 arrives altered.
            fragment.onRequestPermissionsResult(requestCode & 0xFF, permissions, grantResults);
        }
    }

    /**
     * Call this before resources are read, for example before a layout is inflated; only then do
     * strings and formats pick up BuildConfig.APP_LOCALE.
     */
    public static void forceLocale(Context ctx) {
        Locale.setDefault(BuildConfig.APP_LOCALE);
        // A fresh Configuration is built that carries only the locale, and it is applied to this
        // context's resources together with the current display metrics.
        final Configuration config = new Configuration();
        config.locale = BuildConfig.APP_LOCALE;
        ctx.getResources().updateConfiguration(config,
                ctx.getResources().getDisplayMetrics());
    }
}
