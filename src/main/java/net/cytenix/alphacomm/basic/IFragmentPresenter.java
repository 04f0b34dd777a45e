package net.cytenix.alphacomm.basic;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Shows and removes child screens on a fragment back stack. The tab root is the real presenter;
 * the activity forwards to the current tab root.
 */
public interface IFragmentPresenter {

    boolean showFragment(Fragment fragment);

    boolean showFragmentWithoutBackStack(Fragment fragment);

    boolean removeFragment(Fragment fragment);

    boolean popFragment();

    boolean clearBackStack();

    boolean popBackStackTill(String tillTag);

    @Nullable
    Fragment getTopFragment();

    boolean executePendingTransactions();
}
