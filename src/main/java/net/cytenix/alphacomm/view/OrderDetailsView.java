/*
 * Shows an order's summary in a scroll view: product and image, payment method, phone number,
 * optional discount and service costs, and a computed total, with a terms checkbox that gates the
 * submit button. Callers fill it with setOrderFromOverview, which shows the country and privacy
 * rows, or with setOrderFromHistory, which hides them and adds id, status, date and receipt. The
 * order is kept in mOrder, and every price refresh goes through recalculateValues.
 * showDiscountField must run before any discount is validated: it stores the listener that
 * setDiscount notifies and attaches the watcher that sends each typed code for validation and
 * drives the discount icon states.
 */
package net.cytenix.alphacomm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.UUID;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class OrderDetailsView extends ScrollView {

    private Button mNext;
    private ImageView mDiscountIcon;
    private ProgressBar mDiscountProgressBar;
    private TextView mOrderId;
    private TextView mStatus;
    private TextView mDate;
    private View mPrivacyContainer;
    private TextView mTitle;
    /**
     * Its getDrawableWidth and getDrawableHeight give the target size for the loaded product
     * image.
     */
    private TextViewDrawableSize mProductTitleText;
    private TextView mProductPriceText;
    private TextView mPhoneNumberLabel;
    private TextView mPaymentMethodName;
    private TextView mPaymentMethodPrice;
    private TextView mPhoneNumberText;
    private TextView mSumText;
    private CheckBox mTermsAgree;
    private EditText mDiscountCode;
    private TextView mDiscountLabel;
    private View mDiscountNameContainer;
    private View mServiceCostsContainer;
    private TextView mDiscountName;
    private TextView mServiceCostsLabel;
    private TextView mDiscountPrice;
    private TextView mCountryName;
    private TextView mServiceCostsPrice;

    /**
     * mAdditionalInfoContainer is hidden in init and shown only by setOrderFromHistory.
     */
    private View mEditProduct, mEditPhoneNumber, mAdditionalInfoContainer, mCountryContainer, mGetReceipt, mDiscountCodeContainer;
    /**
     * Set by showDiscountField; setDiscount calls it on every discount change, including clears
     * with null.
     */
    private OnDiscountSelected mOnDiscountSelectedListener;
    /**
     * Order currently shown; setOrder stores it before recalculateValues runs, and
     * recalculateValues and setDiscount read the discount and service costs from it.
     */
    private Order mOrder;

    /**
     * Defines types of states of the discount field. This is equivalent to int, but compile-time constant is used to
     * highlight the fact that only certain values are allowed
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EMPTY, LOADING, VALID, ERROR,})
    public @interface DiscountState {
    }

    /**
     * Empty discount field state
     */
    private static final int EMPTY = 0;

    /**
     * Discount field state when validating a discount
     */
    private static final int LOADING = 1;

    /**
     * Discount field state when discount is valid
     */
    private static final int VALID = 2;

    /**
     * Discount field state when discount is invalid
     */
    private static final int ERROR = 3;

    public interface OnDiscountSelected {
        void onSelected(@Nullable DiscountValidationResultDto discount);
    }

    /**
     * Receives the result of each discount code validation started by the text watcher in
     * showDiscountField. Success applies the returned discount and shows the done icon; failure
     * clears the discount and shows the failed icon, whose tap empties the field.
     */
    ResultListener<DiscountValidationResultDto> mDiscountValidationListener = new ResultListener<DiscountValidationResultDto>() {
        @Override
        public void onExecutionFinished() {

        }

        @Override
        public void onSuccess(@NonNull DiscountValidationResultDto discountValidationResultDto) {
            setDiscount(discountValidationResultDto);
            setDiscountLoadingState(VALID);
        }

        @Override
        public void onFailure(@NonNull ErrorInfo errorInfo) {
            setDiscount(null);
            setDiscountLoadingState(ERROR);
        }
    };

    public OrderDetailsView(Context context) {
        super(context);
        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Inflates the layout into this view and caches its children, then sets the starting state:
     * additional info hidden, discount icons in the EMPTY state, and submit enabled according to
     * isValid.
     */
    private void init() {
        View.inflate(getContext(), R.layout.v_order_details, this);
        mProductTitleText = (TextViewDrawableSize) findViewById(R.id.product_title_text);
        mProductPriceText = (TextView) findViewById(R.id.product_price);
        mPaymentMethodName = (TextView) findViewById(R.id.payment_method_name);
        mPaymentMethodPrice = (TextView) findViewById(R.id.payment_method_price);
        mPhoneNumberText = (TextView) findViewById(R.id.phone_number);
        mSumText = (TextView) findViewById(R.id.sum);
        mEditProduct = findViewById(R.id.edit_product);
        mEditPhoneNumber = findViewById(R.id.edit_phone_number);
        mNext = (Button) findViewById(R.id.next);
        mTitle = (TextView) findViewById(R.id.your_products_label);
        mPrivacyContainer = findViewById(R.id.privacy_container);
        mCountryContainer = findViewById(R.id.country_container);
        mCountryName = (TextView) findViewById(R.id.country);
        mAdditionalInfoContainer = findViewById(R.id.additional_info_container);
        mOrderId = (TextView) findViewById(R.id.order_id);
        mStatus = (TextView) findViewById(R.id.status);
        mDate = (TextView) findViewById(R.id.date);
        mGetReceipt = findViewById(R.id.get_receipt);
        mTermsAgree = (CheckBox) findViewById(R.id.terms_of_use);
        mDiscountCode = (EditText) findViewById(R.id.discount_code);
        mDiscountCodeContainer = findViewById(R.id.discount_code_container);
        mDiscountProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mDiscountIcon = (ImageView) findViewById(R.id.result_icon);
        mPhoneNumberLabel = (TextView) findViewById(R.id.phone_number_label);
        mDiscountNameContainer = findViewById(R.id.discount_label_container);
        mDiscountLabel = (TextView) findViewById(R.id.discount_label);
        mDiscountName = (TextView) findViewById(R.id.discount_name);
        mDiscountPrice = (TextView) findViewById(R.id.discount_price);
        mServiceCostsContainer = findViewById(R.id.service_costs_container);
        mServiceCostsLabel = (TextView) findViewById(R.id.service_costs_label);
        mServiceCostsPrice = (TextView) findViewById(R.id.service_costs_price);

        mAdditionalInfoContainer.setVisibility(GONE);
        mPhoneNumberText.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneNumberText));
        // Toggling the terms checkbox re-evaluates isValid, so submit follows the checkbox while
        // the privacy row is visible.
        mTermsAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitButton();
            }
        });
        setDiscountLoadingState(EMPTY);
        updateSubmitButton();
    }

    /**
     * Must be rerun whenever the checkbox or the privacy row visibility changes, as setOrder and
     * the checkbox listener do.
     */
    protected void updateSubmitButton() {
        mNext.setEnabled(isValid());
    }

    public void hideSubmit() {
        mNext.setVisibility(View.GONE);
    }

    /**
     * Shows an order being placed with the country and privacy rows visible, so submit stays
     * disabled until the terms box is checked.
     */
    public void setOrderFromOverview(Order order) {
        setOrder(order, true);
    }

    public void setCountryClickListener(OnClickListener listener) {
        mCountryContainer.setOnClickListener(listener);
    }

    public void setPrivacyClickListener(OnClickListener listener) {
        mPrivacyContainer.setOnClickListener(listener);
    }

    public void setCountryName(String name) {
        mCountryName.setText(getContext().getString(R.string.frm_confirm_my_residence, name));
    }

    /**
     * mOrder must be set before recalculateValues, which reads the image, discount and service
     * costs from the field rather than the argument. The privacy row visibility is set before
     * updateSubmitButton because isValid depends on it.
     */
    private void setOrder(@NonNull Order order, boolean withChooseCountryContainer) {
        mOrder = order;
        recalculateValues(order);
        int visibility = withChooseCountryContainer ? View.VISIBLE : View.GONE;
        mPrivacyContainer.setVisibility(visibility);
        mCountryContainer.setVisibility(visibility);
        updateSubmitButton();
    }

    /**
     * Refills every price view and computes the total as product price plus payment method cost,
     * minus discount, plus service costs, clamping at zero after each adjustment. Example: price
     * 10, payment cost 1, discount value 250 and service costs price 100 give 11 − 2.5 = 8.5, then
     * 8.5 + 1 = 9.5. With a discount value of 1500, 11 − 15 clamps to 0 and the service costs then
     * give 1.
     */
    private void recalculateValues(@NonNull Order order) {

        mProductTitleText.setText(order.getProduct().getTitle());

        // Without an image the logo is used. With one, Glide loads it asynchronously at the size
        // reported by mProductTitleText and sets it as the left compound drawable when ready;
        // until then the previous drawable stays.
        String productImage = mOrder.getProduct().getImage();
        if (!TextUtils.isEmpty(productImage)) {
            Glide
                    .with(getContext())
                    .load(productImage)
                    .into(new SimpleTarget<GlideDrawable>(
                            mProductTitleText.getDrawableWidth(),
                            mProductTitleText.getDrawableHeight()) {

                        @Override
                        public void onResourceReady(
                                GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> glideAnimation
                        ) {
                            mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }
                    });
        } else {
            mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo, 0, 0, 0);
        }

        mProductPriceText.setText(formatMoney(order.getProduct().getPrice()));
        mPaymentMethodName.setText(
                PaymentMethodUtils.getPaymentMethodTitle(
                        getContext(),
                        order.getPaymentMethod()
                )
        );

        BigDecimal paymentMethodCost = order.getPaymentMethod().getCost();
        // BigDecimal.equals also compares scale, so only a zero with scale 0 leaves the price
        // blank; a cost such as 0.00 is formatted.
        mPaymentMethodPrice.setText(paymentMethodCost.equals(BigDecimal.ZERO) ? "" : formatMoney(paymentMethodCost));

        mPhoneNumberText.setText(order.getPhoneNumber());

        BigDecimal orderPrice = order.getProduct().getPrice();
        BigDecimal sum = order.getPaymentMethod().getCost().add(orderPrice);

        DiscountValidationResultDto discount = mOrder.getDiscount();
        if (discount != null) {
            // The discount value is divided by 100 before conversion, so 250 becomes 2.5.
            BigDecimal discountDecimal = new BigDecimal(discount.getDiscountValue() / 100f);
            String discountString = "-" + ValuesFormatter.formatMoney(getContext(), discountDecimal);

            mDiscountNameContainer.setVisibility(VISIBLE);

            // A non-empty discount code is shown beside the label; otherwise a non-empty title
            // replaces the label text and the code view is hidden. With neither, both views keep
            // what they showed before.
            if (!TextUtils.isEmpty(discount.getDiscountCode())) {
                mDiscountName.setVisibility(View.VISIBLE);
                mDiscountName.setText(discount.getDiscountCode());
            } else {
                if (!TextUtils.isEmpty(discount.getTitle())) {
                    mDiscountName.setVisibility(View.GONE);
                    mDiscountLabel.setText(discount.getTitle());
                }
            }

            mDiscountPrice.setText(discountString);
            sum = sum.subtract(discountDecimal);
            sum = sum.max(BigDecimal.ZERO);
        } else {
            mDiscountNameContainer.setVisibility(GONE);
        }

        ServiceCosts costs = mOrder.getServiceCosts();
        if (costs != null) {
            // Scaled the same way as the discount, so a price of 100 becomes 1.
            BigDecimal servicesCostsDecimal = new BigDecimal(costs.getPrice() / 100f);
            CharSequence servicesCosts = ValuesFormatter.formatMoney(getContext(), servicesCostsDecimal);

            mServiceCostsContainer.setVisibility(VISIBLE);
            mServiceCostsLabel.setText(costs.getTitle());
            mServiceCostsPrice.setText(servicesCosts);

            sum = sum.add(servicesCostsDecimal);
            sum = sum.max(BigDecimal.ZERO);
        } else {
            mServiceCostsContainer.setVisibility(GONE);
        }

        mSumText.setText(formatMoney(sum));
    }

    /**
     * Shows a past order: rebuilds an Order from the DTO and hides the country and privacy rows,
     * so isValid is always true here. A null receipt listener hides the receipt button; otherwise
     * only its click listener is set and its visibility is left as the layout has it.
     */
    public void setOrderFromHistory(@NonNull OrderDto orderDto, @Nullable View.OnClickListener onGetReceiptListener) {
        Order order = new Order(orderDto);
        setOrder(order, false);
        mAdditionalInfoContainer.setVisibility(VISIBLE);
        mOrderId.setText(Long.toString(orderDto.getOrderId()));
        mStatus.setText(orderDto.getStatus().getDisplayName());
        mDate.setText(ValuesFormatter.formatDateTime(getContext(), orderDto.getDate()));

        if (onGetReceiptListener == null) {
            mGetReceipt.setVisibility(GONE);
        } else {
            mGetReceipt.setOnClickListener(onGetReceiptListener);
        }

        // The label and value set here replace what recalculateValues put in the phone row, so
        // they must run after setOrder. Direct orders are labelled as a phone number, others as a
        // voucher.
        int labelResId = Utils.isDirectOrder(order) ? R.string.phone_number : R.string.voucher;
        mPhoneNumberLabel.setText(labelResId);

        String paymentResult = Utils.getPaymentResult(getContext(), order);
        mPhoneNumberText.setText(paymentResult);
    }

    /**
     * Shows the discount code input and stores the listener that setDiscount notifies. Must be
     * called before a discount can be validated, since setDiscount calls the stored listener
     * directly.
     */
    public void showDiscountField(@NonNull final IRestApi restApi, @NonNull OnDiscountSelected onDiscountSelected) {
        mOnDiscountSelectedListener = onDiscountSelected;
        mDiscountCodeContainer.setVisibility(View.VISIBLE);

        mDiscountCode.addTextChangedListener(new TextWatcherStub() {
            // Id of the last validation request sent, kept so the next edit can cancel it before
            // sending a new one.
            private UUID previousRequestUuid;

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit cancels the pending request and clears the discount first, which
                // notifies the listener with null and recalculates the totals; a non-empty code
                // then starts a new validation in the LOADING state, an empty one returns to
                // EMPTY.
                if (previousRequestUuid != null) {
                    restApi.cancel(previousRequestUuid);
                }
                setDiscount(null);
                if (!TextUtils.isEmpty(s)) {
                    setDiscountLoadingState(LOADING);
                    previousRequestUuid = Singletons.getRestApi().discountValidate(
                            s.toString(),
                            mDiscountValidationListener
                    );
                } else {
                    setDiscountLoadingState(EMPTY);
                }
            }
        });
    }

    /**
     * Sets the submit button's text and click action; its enabled state stays with
     * updateSubmitButton and setUiControlsEnabled.
     */
    public void setSubmit(@StringRes int resId, @NonNull OnClickListener onClickListener) {
        mNext.setText(resId);
        mNext.setOnClickListener(onClickListener);
    }

    /**
     * Enables or disables the edit product, edit phone number and submit controls together; a
     * later updateSubmitButton call can re-enable submit.
     */
    public void setUiControlsEnabled(boolean isEnabled) {
        UiUtils.setEnabled(isEnabled, mEditProduct, mEditPhoneNumber, mNext);
    }

    private CharSequence formatMoney(Object valueToFormat) {
        return ValuesFormatter.formatMoney(getContext(), valueToFormat);
    }

    public void setTitle(@NonNull String title) {
        mTitle.setText(title);
    }

    /**
     * True when the privacy row is hidden, as for history orders, or when the terms box is
     * checked.
     */
    public boolean isValid() {
        return mPrivacyContainer.getVisibility() != View.VISIBLE || mTermsAgree.isChecked();
    }

    /**
     * Only the four DiscountState values do anything; any other value leaves the views unchanged.
     */
    protected void setDiscountLoadingState(@DiscountState int state) {
        switch (state) {
            case LOADING:
                mDiscountProgressBar.setVisibility(View.VISIBLE);
                mDiscountIcon.setVisibility(View.GONE);
                break;
            case VALID:
                mDiscountProgressBar.setVisibility(View.GONE);
                mDiscountIcon.setVisibility(View.VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_done);
                // Removes the clearing handler an earlier ERROR state set, so the done icon does
                // nothing on tap.
                mDiscountIcon.setOnClickListener(null);
                break;
            case ERROR:
                mDiscountProgressBar.setVisibility(View.GONE);
                mDiscountIcon.setVisibility(View.VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_failed);
                // Tapping the failed icon empties the code field; the text watcher then clears the
                // discount and sets EMPTY, and the keyboard is hidden.
                mDiscountIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDiscountCode.setText("");
                        UiUtils.hideKeyboard(mDiscountCode);
                    }
                });
                break;
            case EMPTY:
                mDiscountProgressBar.setVisibility(View.GONE);
                mDiscountIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Notifies the discount listener, then recalculates from mOrder. The totals use mOrder's own
     * discount, not the argument, so a new discount shows up there only once it is reflected in
     * mOrder.
     */
    protected void setDiscount(@Nullable DiscountValidationResultDto discountValidationResultDto) {
        mOnDiscountSelectedListener.onSelected(discountValidationResultDto);
        recalculateValues(mOrder);
    }
}
