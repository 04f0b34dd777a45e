/*
 * Panel that shows a category's products as price buttons, up to four of them, plus an optional
 * custom-amount input, and reports the chosen product to a listener. setData fills the panel for a
 * category and provider and can be called again to replace the content. Button clicks and custom
 * amounts both go through onProductSelected, which clears the custom-amount error before it
 * notifies. A custom amount becomes a new ProductDto built from its name, amount and title, paired
 * with the category and provider from the latest setData call.
 */
package net.cytenix.alphacomm.shop.product;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class CategoryView extends LinearLayout {

	/**
	 * Caps the product buttons: a category with 6 products shows only the first 4.
	 */
	private static final int MAX_DEFAULT_PRODUCTS = 4;

	private OnProductSelectedListener mOnProductSelectedListener;

	/**
	 * Stored by setData and read later by the custom-amount callback; null until setData runs.
	 */
	private CategoryDto mCategory;
	private ProviderDto mProvider;

	private CustomAmountView mCustomAmountView;
	private LinearLayout mProductsContainer;

	public CategoryView(Context context) {
		super(context);
		init();
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CategoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Shared by all constructors; it inflates the panel layout into this view before looking up
	 * children.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.v_product_panel, this);
		setOrientation(LinearLayout.VERTICAL);

		// The layout must contain a CustomAmountView with this id, or the cast or the listener
		// call fails.
		mCustomAmountView = (CustomAmountView) findViewById(R.id.custom_amount);
		mCustomAmountView.setOnAmountSelectedListener(new CustomAmountView.OnAmountSelectedListener() {
			@Override
			public void onAmountSelected(String name, BigDecimal amount, String title) {
				// The fields are read when the callback fires, so they reflect the most recent
				// setData.
				CategoryView.this.onAmountSelected(name, amount, title, mCategory, mProvider);
			}
		});

		mProductsContainer = (LinearLayout) findViewById(R.id.products);
	}

	protected void onAmountSelected(String name, BigDecimal amount, String title,
									CategoryDto category, ProviderDto provider) {
		// Custom amounts have no product in the category, so one is built from the entered values.
		ProductDto product = new ProductDto(name, amount, title);
		onProductSelected(product, category, provider);
	}

	private View createProductButton(Context context, final ProductDto product,
									 final CategoryDto category, final ProviderDto provider) {
		Button buttonView = (Button) LayoutInflater.from(context)
				.inflate(R.layout.v_product_button, mProductsContainer, false);
		// The button shows only the formatted price; the title is not displayed here.
		buttonView.setText(ValuesFormatter.formatMoney(context, product.getPrice()));
		buttonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onProductSelected(product, category, provider);
			}
		});
		return buttonView;
	}

	protected void onProductSelected(@NonNull ProductDto product, @NonNull CategoryDto category,
									 @NonNull ProviderDto provider) {
		// The error is cleared even when no listener is set.
		mCustomAmountView.hideError();
		if (mOnProductSelectedListener != null) {
			mOnProductSelectedListener.onProductSelected(product, category, provider);
		}
	}

	public void setOnProductSelectedListener(OnProductSelectedListener onProductSelectedListener) {
		mOnProductSelectedListener = onProductSelectedListener;
	}

	public void setData(@NonNull CategoryDto category, @NonNull ProviderDto provider, boolean hasCustomProvider) {
		mCategory = category;
		mProvider = provider;

		// Cleared first so that repeated setData calls replace the buttons instead of appending to
		// them.
		mProductsContainer.removeAllViews();

		// Shown when the category allows custom amounts or a custom provider exists; input is
		// disabled only in the second case. Otherwise it is hidden, so a visible state from an
		// earlier call does not stay.
		if (category.withCustomAmount() || hasCustomProvider) {
			mCustomAmountView.setVisibility(View.VISIBLE);
			if (category.withCustomAmount()) {
				mCustomAmountView.setCategory(category);
			} else {
				mCustomAmountView.disableInput();
			}
		} else {
			mCustomAmountView.setVisibility(View.GONE);
		}

		if (category.getProducts() != null && category.getProducts().length > 0) {
			// Zero width with weight 1 shares the row equally: three buttons each take a third of
			// the width.
			LinearLayout.LayoutParams productLayoutParams = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			ProductDto[] products = category.getProducts();
			for (int i = 0; i < Math.min(products.length, MAX_DEFAULT_PRODUCTS); i++) {
				// Uses the whole-number money format for the title, unlike the full format on the
				// button.
				String amount = ValuesFormatter.formatMoneyInt(getContext(), products[i].getPrice()).toString();
				// Only products with an empty title are given one, built from the category title
				// and the formatted amount; this sets it on the product object from the category's
				// array.
				if (TextUtils.isEmpty(products[i].getTitle())) {
					products[i].setTitle(category.getTitle(amount));
				}
				View productButton = createProductButton(getContext(), products[i], category, provider);
				mProductsContainer.addView(productButton, productLayoutParams);
			}
		} else {
			TextView tv = new TextView(getContext());
			tv.setText(R.string.no_products_found);
			tv.setGravity(Gravity.CENTER);
			mProductsContainer.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// With no products, the custom-amount view is hidden even if the branch above just
			// showed it.
			mCustomAmountView.setVisibility(View.GONE);
		}
		// Asks for a new layout pass because the children of the container changed.
		requestLayout();
	}

	@NonNull
	public CustomAmountView getCustomAmountView() {
		return mCustomAmountView;
	}

	/**
	 * Receives every selection from this panel and from CategoriesPagerAdapter pages.
	 */
	public interface OnProductSelectedListener {
		void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider);
	}
}
