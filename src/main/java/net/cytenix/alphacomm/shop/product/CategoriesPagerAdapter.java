/*
 * Pager adapter that shows one product list page per category of a provider. Each page inflates a
 * ListView backed by a ProductsAdapter, with an optional fixed header. Clicks are forwarded to the
 * listener along with the clicked product, its category and the provider. Page count and titles
 * come straight from the provider's category array.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;

public class CategoriesPagerAdapter extends PagerAdapter {

	private final ProviderDto mProvider;
	private final View[] mViews;
	private final CategoryView.OnProductSelectedListener mOnProductSelectedListener;
	private final boolean mWithHeader;

	public CategoriesPagerAdapter(@NonNull ProviderDto provider,
								  CategoryView.OnProductSelectedListener onProductSelectedListener,
								  boolean withHeader) {
		mProvider = provider;
		// mProvider must be assigned before this line because getCount reads it; the array length
		// is fixed here from the category count.
		mViews = new View[getCount()];
		mOnProductSelectedListener = onProductSelectedListener;
		mWithHeader = withHeader;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = mViews[position];
		CategoryDto category = mProvider.getCategories()[position];
		if (itemView == null) {
			itemView = instantiateItem(container.getContext(), container, category);
		}
		// The page view itself is returned as the page key, which isViewFromObject later matches
		// by identity.
		container.addView(itemView);
		return itemView;
	}

	protected View instantiateItem(Context context, ViewGroup container, final CategoryDto category) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.i_category_list, container, false);
		final IProductAdapter adapter = new ProductsAdapter(context, category, mProvider);
		ListView listView = (ListView) itemView.findViewById(android.R.id.list);
		if (mWithHeader) {
			View header = LayoutInflater.from(context).inflate(R.layout.v_shop_header, listView, false);
			((TextView) header.findViewById(R.id.initial_page_header)).setText("Lycamobile - Aufladung");
			listView.addHeaderView(header);
		}
		listView.setAdapter(adapter);
		// The click listener is set on the product adapter rather than on the ListView.
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener, clicks are ignored.
				if (mOnProductSelectedListener != null) {
					mOnProductSelectedListener.onProductSelected(category.getProducts()[position], category, mProvider);
				}
			}
		});
		return itemView;
	}

	@Override
	public int getCount() {
		// A provider with null categories gives zero pages instead of throwing.
		return mProvider.getCategories() != null ? mProvider.getCategories().length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mProvider.getCategories()[position].getTitle();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		// The key object is the page view returned by instantiateItem, so it can be removed
		// directly.
		container.removeView((View) view);
	}

}
