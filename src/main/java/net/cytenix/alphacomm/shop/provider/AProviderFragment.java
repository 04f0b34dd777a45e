/*
 * Base for fragments that show one provider's products. It holds the provider and two display
 * flags. The parent sets them through showProvider, and they are kept across recreation through
 * the saved-state bundle. It builds the action bar title from them and supplies a
 * product-selection listener that opens the mobile-number input step with a new order. mProvider
 * must be set, by showProvider or by restored state, before the title is built outside
 * single-brand mode.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.cytenix.alphacomm.basic.InnerXmlFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.BundleContract;

public abstract class AProviderFragment extends InnerXmlFragment {

    /**
     * Null until showProvider runs or onCreate restores it from saved state.
     */
    protected ProviderDto mProvider;
    protected boolean mWithHeader;
    protected boolean mIsSingleBrand;

    @Nullable
    @Override
    protected String getActionBarTitle() {
        String title;

        // The single-brand flag wins and returns a fixed title without reading mProvider, so only
        // this branch works while mProvider is still null.
        if (mIsSingleBrand) {
            title = "Lycamobile - Aufladung";
        } else {
            title = mProvider.getTitle();
            // The fallback upper-cases only the first character, so a name "abc" gives "Abc". The
            // name needs at least one character, because substring(0, 1) throws on an empty
            // string.
            if (TextUtils.isEmpty(title)) {
                // Set first letter upper case
                title = mProvider.getName().substring(0, 1).toUpperCase() + mProvider.getName().substring(1);
            }
        }
        return title;
    }

    /**
     * Sends product and category names as two separate analytics events. It then builds the Order
     * from the provider passed in by the view rather than from mProvider.
     */
    protected CategoryView.OnProductSelectedListener mOnProductSelectedListener = new CategoryView.OnProductSelectedListener() {
        @Override
        public void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider) {
            trackEvent("select_product", product.getName());
            trackEvent("select_category", category.getName());
            Order order = new Order(product, provider);
            InputMobileNumberFragment inputMobileNumberFragment = InputMobileNumberFragment.getInstance(order);
            showFragmentIfPossible(inputMobileNumberFragment);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores only on recreation. On first creation nothing is read here, so the values come
        // from showProvider.
        if (savedInstanceState != null) {
            mProvider = savedInstanceState.getParcelable(BundleContract.PROVIDER);
            mWithHeader = savedInstanceState.getBoolean(BundleContract.WITH_HEADER);
            mIsSingleBrand = savedInstanceState.getBoolean(BundleContract.IS_SINGLE_BRAND_APP);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(BundleContract.PROVIDER, mProvider);
        outState.putBoolean(BundleContract.WITH_HEADER, mWithHeader);
        outState.putBoolean(BundleContract.IS_SINGLE_BRAND_APP, mIsSingleBrand);
    }

    /**
     * Only stores the values. Subclasses that must rebuild views override this and call super
     * first, so the fields are set before they are read.
     */
    public void showProvider(ProviderDto provider, boolean withHeader, boolean isSingleBrand) {
        mProvider = provider;
        mWithHeader = withHeader;
        mIsSingleBrand = isSingleBrand;
    }
}
