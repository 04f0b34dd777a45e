/*
 * Container screen that carries a provider and two flags as fragment arguments and hands them to
 * the child provider fragment declared in its layout. newInstance packs the arguments, and
 * onViewCreated looks the child up by id and calls showProvider on it.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.BundleContract;

public class ProductChooserFragment extends BaseFragment {

    /**
     * These keys must match the ones read back in onViewCreated.
     */
    public static ProductChooserFragment newInstance(ProviderDto provider, boolean withHeader, boolean isSingleBrandApp) {
        Bundle args = new Bundle();
        args.putParcelable(BundleContract.PROVIDER, provider);
        args.putBoolean(BundleContract.WITH_HEADER, withHeader);
        args.putBoolean(BundleContract.IS_SINGLE_BRAND_APP, isSingleBrandApp);

        ProductChooserFragment fragment = new ProductChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_product_chooser_container;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_product_select";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The child comes from the child fragment manager under R.id.products_fragment. The cast
        // throws at runtime if the layout places a fragment there that does not extend
        // AProviderFragment.
        AProviderFragment fragment = (AProviderFragment) getChildFragmentManager()
                .findFragmentById(R.id.products_fragment);
        ProviderDto providerDto = getArguments().getParcelable(BundleContract.PROVIDER);
        boolean withHeader = getArguments().getBoolean(BundleContract.WITH_HEADER);
        boolean isSingleBrandApp = getArguments().getBoolean(BundleContract.IS_SINGLE_BRAND_APP);
        // Runs on every view creation, including after recreation, so the child is fed again from
        // the arguments. It is called before super.onViewCreated.
        fragment.showProvider(providerDto, withHeader, isSingleBrandApp);

        super.onViewCreated(view, savedInstanceState);
    }
}
