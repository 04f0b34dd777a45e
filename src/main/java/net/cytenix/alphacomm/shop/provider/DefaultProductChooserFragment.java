package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.shop.product.CategoriesPagerAdapter;

/**
 * Shows the list of categories and its products
 */

public class DefaultProductChooserFragment extends AProviderFragment {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private boolean mIsInitialised;

    @Override
    protected int getLayoutId() {
        return R.layout.f_product_chooser;
    }

    @Override
    protected boolean withAppLogo() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = view.findViewById(R.id.categories);
        mViewPager = view.findViewById(R.id.products_pager);
        // init needs both the views and the provider. Whichever of this method and showProvider
        // runs second triggers it, and the flag keeps it to once per view.
        if (!mIsInitialised) {
            if (mProvider != null) {
                init();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsInitialised = false;
    }

    @Override
    public void showProvider(ProviderDto provider, boolean withHeader, boolean isSingleBrandApp) {
        super.showProvider(provider, withHeader, isSingleBrandApp);

        if (!mIsInitialised) {
            // The views exist only after onViewCreated.
            if (mTabLayout != null && mViewPager != null) {
                init();
            }
        }
    }

    private void init() {
        mIsInitialised = true;

        mViewPager.setAdapter(new CategoriesPagerAdapter(mProvider, mOnProductSelectedListener, mWithHeader));
        // The adapter must be set before this call, because the tabs are built from its pages.
        mTabLayout.setupWithViewPager(mViewPager);

        // If provider has only one category, then hide the tab layout
        if (mViewPager.getAdapter().getCount() <= 1) {
            // A count of zero also hides the tabs.
            mTabLayout.setVisibility(View.GONE);
        }
    }
}
