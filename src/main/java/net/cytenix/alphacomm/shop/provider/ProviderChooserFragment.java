/*
 * First shop screen. It shows the providers passed in as arguments in a grid and, when one is
 * tapped, opens ProductChooserFragment for it. newInstance stores the array in the arguments, and
 * onCreate reads it back into mProviders. onViewCreated builds the grid adapter and the click
 * handler, which both index that same array.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.ItemClickSupport;
import net.cytenix.alphacomm.view.PaddingItemDecoration;

/**
 * Shows the list of providers.
 */

public class ProviderChooserFragment extends BaseFragment {

    /**
     * Set in onCreate, before onViewCreated builds the adapter and the click listener that both
     * read it.
     */
    private ProviderDto[] mProviders;

    public static ProviderChooserFragment newInstance(ProviderDto[] providers) {
        Bundle args = new Bundle();
        args.putParcelableArray(BundleContract.PROVIDERS, providers);

        ProviderChooserFragment fragment = new ProviderChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_provider_chooser;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_provider_select";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the arguments under the same key newInstance wrote.
        mProviders = Utils.readParcelableArray(getArguments(), BundleContract.PROVIDERS, ProviderDto[].class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // LayoutManager and item decoration and adapter
        RecyclerView providersGrid = view.findViewById(R.id.recycler_view);
        // The column count comes from an integer resource, so it can change with the device
        // configuration.
        int columnCount = getResources().getInteger(R.integer.product_columns);
        providersGrid.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        // getDimension returns a float in pixels, and the cast truncates it, so 7.5 becomes 7.
        providersGrid.addItemDecoration(new PaddingItemDecoration((int) getResources().getDimension(R.dimen.space_mini)));
        // The adapter and the click handler get the same array, so an adapter position is a valid
        // index into mProviders.
        ProvidersAdapter adapter = new ProvidersAdapter(getActivity(), mProviders);
        providersGrid.setAdapter(adapter);

        // item click listener
        ItemClickSupport.addTo(providersGrid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Position maps straight to the array index, because the adapter binds
                // mProviders[position].
                ProviderDto provider = mProviders[position];
                trackEvent("select_provider", provider.getName());
                // Passes false for both flags. The product screen then titles itself from the
                // provider's title, or from its capitalised name.
                showFragmentIfPossible(ProductChooserFragment.newInstance(provider, false, false));
            }
        });

        // header
        TextView header = view.findViewById(R.id.initial_page_header);
        // Fixed header text, set the same way whatever providers are shown.
        header.setText("Lycamobile - Aufladung");
    }

    @Override
    protected boolean withAppLogo() {
        return true;
    }
}
