/*
 * Shows the chosen product with its price and image, takes the target phone number through an
 * embedded inner fragment together with a send-as-gift choice, and forwards the completed order.
 * The inner fragment reports edits and its own next action back here; edits drive the Next button,
 * and both next paths run the same validation. A valid number and the gift flag are written into
 * the order. The order then goes to payment methods when a session exists, or to the e-mail login
 * step otherwise. It survives recreation through the saved bundle, and the views are refreshed
 * from it on every resume.
 */
package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.view.TextViewDrawableSize;

public class InputMobileNumberFragment extends BaseFragment {

    private TextView             mProductPriceText;
    private TextViewDrawableSize mProductTitleText;
    private TextView             mSendAsGiftLabel;
    private CheckBox             mSendAsGift;
    private InputNumberInnerFragment mInputNumberFragment;
    private View      mNextButton;
    private Order     mOrder;

    public static InputMobileNumberFragment getInstance(Order order) {
        // The product is required because updateViews reads its title, price and image without
        // null checks.
        if (order.getProduct() == null) {
            throw new IllegalArgumentException("Product should be non null");
        }
        InputMobileNumberFragment fragment = new InputMobileNumberFragment();
        fragment.mOrder = order;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.f_input_mobile_number;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.input_phone_number);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_enter_mobile_number";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("order")) {
            mOrder = (Order) savedInstanceState.getSerializable("order");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProductPriceText = (TextView) view.findViewById(R.id.product_price);
        mProductTitleText = (TextViewDrawableSize) view.findViewById(R.id.product_title_text);
        mSendAsGiftLabel = (TextView) view.findViewById(R.id.send_gift_label);
        mSendAsGift = (CheckBox) view.findViewById(R.id.send_gift_checkbox);
        mNextButton = view.findViewById(R.id.next);
        // The inner number fragment is declared in the layout and lives in the child fragment
        // manager, so it is looked up there by id rather than created.
        mInputNumberFragment = (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    private void initViews() {
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });

        mSendAsGiftLabel.setOnClickListener(new MimicsClickListener(mSendAsGift));

        mInputNumberFragment.setOnDataChangeListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                updateNextButtonState();
            }
        });

        mInputNumberFragment.setOnNextPressedListener(new InputNumberInnerFragment.OnNextPressedListener() {
            @Override
            public void onNextPressed() {
                onNext();
            }
        });

        mSendAsGift.setVisibility(View.VISIBLE);
        mSendAsGiftLabel.setVisibility(View.VISIBLE);
    }

    protected void onNext() {
        String phoneNumberValidationResult = mInputNumberFragment.validatePhoneNumber();
        // A null result means the number did not pass validation; the order stays unchanged and
        // the screen stays open.
        if (phoneNumberValidationResult == null) return;

        mOrder.setPhoneNumber(phoneNumberValidationResult);
        mOrder.setAsGift(mSendAsGift.isChecked());
        // A logged-in user skips the e-mail step; otherwise InputEmailFragment receives an order
        // whose phone number and product are now both set, as it requires.
        if (Singletons.getAuthManager().hasSession()) {

            Fragment fragment = PaymentMethodsFragment.newInstance(mOrder);
            showFragmentIfPossible(fragment);

        } else {

            Fragment fragment = InputEmailFragment.newInstance(mOrder);
            showFragmentIfPossible(fragment);
        }
    }

    private void updateViews() {
        mProductTitleText.setText(mOrder.getProduct().getTitle());
        mProductPriceText.setText(formatMoney(mOrder.getProduct().getPrice()));

        // The saved number is restored only when the inner field is empty, so a number the user is
        // typing is not overwritten on resume.
        if (!TextUtils.isEmpty(mOrder.getPhoneNumber()) && TextUtils.isEmpty(mInputNumberFragment.getPhoneNumber())) {
            mInputNumberFragment.setValidNumber(mOrder.getPhoneNumber());
        }

        String productImage = mOrder.getProduct().getImage();
        if (!TextUtils.isEmpty(productImage)) {
            // The image is loaded at the compound drawable's size and set as the title's left
            // drawable; a product without an image gets the app logo there instead.
            Glide.with(getContext())
                    .load(productImage)
                    .into(new SimpleTarget<GlideDrawable>(mProductTitleText.getDrawableWidth(),
                            mProductTitleText.getDrawableHeight()) {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The load can finish after the fragment was detached, so the drawable
                            // is set only while the fragment is added.
                            if (isAdded()) {
                                mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                            }
                        }
                    });
        } else {
            mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo, 0, 0, 0);
        }
        updateNextButtonState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
    }

    protected void updateNextButtonState() {
        boolean isEnabledBefore = mNextButton.isEnabled();
        boolean isEnabled = mInputNumberFragment.isPhoneNumberValid();

        mNextButton.setEnabled(isEnabled);
        // The keyboard is hidden only on the change from disabled to enabled, as when the last
        // digit makes the number valid, not on every later edit while it stays valid.
        if (isEnabled && !isEnabledBefore) {
            UiUtils.hideKeyboard(getActivity());
        }
    }
}
