/*
 * Lets the user type a whole-number amount for a category and hands a checked amount to a
 * listener, keeping the input to digits that fit the category's maximum. The view stays hidden
 * until setCategory, which installs a formatting watcher and enables the apply button only while
 * the text parses into the category's min–max range. Each text change runs two watchers. The one
 * added in init toggles the apply button, notifies the data listener and clears the field error,
 * while the category watcher strips, truncates and pads for the currency symbol. Pressing apply or
 * the keyboard's done action validates with an error dialog and, on success, passes an id, the
 * amount times 100 and a title to the listener.
 */
package net.cytenix.alphacomm.shop.product;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;
import net.cytenix.alphacomm.view.AdditionalTextSpan;

public class CustomAmountView extends LinearLayout {

    private EditText mCustomAmountText;
    private TextView mLeftCurrencySymbol;
    private TextView mRightCurrencySymbol;
    private Button mApply;

    /**
     * Once set by hideDoneButton, every later text change hides the apply button whatever the
     * input is; nothing clears the flag again.
     */
    private boolean mIsDoneHidden;

    @Nullable private OnAmountSelectedListener mOnAmountSelectedListener;
    @Nullable private CategoryDto mCategory;
    private OnDataChangedListener mOnDataChangeListener;
    /**
     * The category watcher now attached, kept so setCategory can remove it before adding its
     * replacement.
     */
    private TextWatcherStub mCurrencySymbolTextWatcher;
    /**
     * Original EditText paddings in left, top, right, bottom order, null until the category
     * watcher first runs.
     */
    private int[] mPaddings;

    public CustomAmountView(Context context) {
        super(context);
        init();
    }

    public CustomAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomAmountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomAmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared by all constructors: inflates the layout into this view, starts hidden until
     * setCategory, fills both symbol views with the same currency symbol and wires the text,
     * editor and click listeners.
     */
    private void init() {
        inflate(getContext(), R.layout.v_custom_product_amount, this);
        setVisibility(GONE);

        mCustomAmountText = (EditText) findViewById(R.id.amount_text);
        mLeftCurrencySymbol = (TextView) findViewById(R.id.left_currency_symbol);
        mRightCurrencySymbol = (TextView) findViewById(R.id.right_currency_symbol);
        mLeftCurrencySymbol.setText(Utils.getCurrencySymbol(getContext()));
        mRightCurrencySymbol.setText(Utils.getCurrencySymbol(getContext()));
        mApply = (Button) findViewById(R.id.apply_amount_button);

        mCustomAmountText.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Reads as (empty and visible) or done-hidden: an empty field hides a shown
                // button, and after hideDoneButton any change hides it; otherwise a non-empty
                // field shows a hidden button.
                if (TextUtils.isEmpty(editable) && isApplyVisible() || mIsDoneHidden) {
                    mApply.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(editable) && !isApplyVisible()) {
                    mApply.setVisibility(View.VISIBLE);
                }

                onDataChanged();

                // Any edit clears the error indicator on the field.
                mCustomAmountText.setError(null);
            }

            private boolean isApplyVisible() {
                return mApply.getVisibility() == View.VISIBLE;
            }
        });
        mCustomAmountText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action is consumed; other IME actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onCustomAmountButtonPressed();
                    handled = true;
                }
                return handled;
            }
        });
        mApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCustomAmountButtonPressed();
            }
        });
    }

    public void setCategory(@NonNull CategoryDto category) {
        mCategory = category;
        setVisibility(VISIBLE);

        // Each call replaces the previous call's watcher with one that reads the range of the
        // category passed here.
        setCurrencySymbolTextWatcher(category);
        updateSubmitButton();
    }

    private void setCurrencySymbolTextWatcher(@NonNull CategoryDto category) {
        // number of integer digits allowed by the category maximum
        final int maxDigits =
                category.getProductsRange().getMax().precision() -
                        category.getProductsRange().getMax().scale();
        // For a maximum of 150.00, precision 5 minus scale 2 gives maxDigits 3 above; the symbol
        // position from Utils then picks which symbol view is measured and shown.
        final AdditionalTextSpan.Position position = Utils.getCurrencySymbolPosition(getContext());
        final TextView currencySymbolView = (position == AdditionalTextSpan.Position.LEFT) ?
                mLeftCurrencySymbol : mRightCurrencySymbol;
        // Reserved width is the measured symbol text rounded to whole pixels plus that view's
        // horizontal padding, e.g. a 20.4px symbol with 8px padding on each side gives 36.
        final int currencySymbolSize =
                Math.round(
                        currencySymbolView.getPaint().measureText(Utils.getCurrencySymbol(getContext())))
                        + currencySymbolView.getPaddingLeft() + currencySymbolView.getPaddingRight();

        // Text aligns toward the symbol's side so the digits sit next to it.
        mCustomAmountText.setGravity(position == AdditionalTextSpan.Position.LEFT ?
                Gravity.START : Gravity.END);
        // Removing first keeps a single category watcher attached across repeated setCategory
        // calls; on the first call the field is still null.
        mCustomAmountText.removeTextChangedListener(mCurrencySymbolTextWatcher);
        mCustomAmountText.addTextChangedListener(mCurrencySymbolTextWatcher = new TextWatcherStub() {

            @Override
            public void afterTextChanged(Editable input) {
                // The base paddings are captured once for the view, on the first change, so the
                // symbol width is always added to the original values and never accumulates.
                if (mPaddings == null) {
                    mPaddings = new int[]{
                            mCustomAmountText.getPaddingLeft(), mCustomAmountText.getPaddingTop(),
                            mCustomAmountText.getPaddingRight(), mCustomAmountText.getPaddingBottom(),
                    };
                }

                // Strips every non-digit, e.g. "1,5a0" becomes "150"; when anything was removed
                // the text is reset with this watcher detached so the reset does not re-enter it,
                // and the cursor is clamped to the shorter text.
                String cleared = Utils.replaceAllNonDigit(input);
                if (cleared.length() != input.length()) {
                    mCustomAmountText.removeTextChangedListener(this);
                    int startPos = mCustomAmountText.getSelectionStart();
                    mCustomAmountText.setText(cleared);
                    int newPos = Math.min(startPos, mCustomAmountText.length());
                    mCustomAmountText.setSelection(newPos);
                    mCustomAmountText.addTextChangedListener(this);
                }

                // Then cuts to maxDigits, e.g. with maxDigits 3 the digits "1234" become "123",
                // again with this watcher detached and the cursor clamped.
                if (cleared.length() > maxDigits) {
                    mCustomAmountText.removeTextChangedListener(this);
                    int startPos = mCustomAmountText.getSelectionStart();
                    mCustomAmountText.setText(cleared.substring(0, maxDigits));
                    int newPos = Math.min(startPos, mCustomAmountText.length());
                    mCustomAmountText.setSelection(newPos);
                    mCustomAmountText.addTextChangedListener(this);
                }

                // A non-empty field shows only the symbol on the configured side and widens that
                // side's padding by currencySymbolSize over the saved originals; an empty field
                // hides both symbols and restores the original padding.
                if (input.length() > 0) {
                    switch (position) {
                        case LEFT:
                            mLeftCurrencySymbol.setVisibility(View.VISIBLE);
                            mRightCurrencySymbol.setVisibility(View.GONE);
                            mCustomAmountText.setPadding(
                                    mPaddings[0] + currencySymbolSize, mPaddings[1],
                                    mPaddings[2], mPaddings[3]);
                            break;
                        case RIGHT:
                            mLeftCurrencySymbol.setVisibility(View.GONE);
                            mRightCurrencySymbol.setVisibility(View.VISIBLE);
                            mCustomAmountText.setPadding(
                                    mPaddings[0], mPaddings[1],
                                    mPaddings[2] + currencySymbolSize, mPaddings[3]);
                            break;
                    }
                } else {
                    mLeftCurrencySymbol.setVisibility(View.GONE);
                    mRightCurrencySymbol.setVisibility(View.GONE);
                    mCustomAmountText.setPadding(mPaddings[0], mPaddings[1], mPaddings[2], mPaddings[3]);
                }
            }
        });

        // Setting the current text again runs the new watcher at once, so existing input is
        // filtered and padded for this category, and the init watcher re-checks the apply button.
        mCustomAmountText.setText(mCustomAmountText.getText());
    }

    public void setOnAmountSelectedListener(@Nullable OnAmountSelectedListener onAmountSelectedListener) {
        mOnAmountSelectedListener = onAmountSelectedListener;
    }

    /**
     * intValue drops any fraction, so 12.75 shows as "12"; the text change runs the watchers, and
     * onDataChanged is then called once more directly.
     */
    public void setAmount(BigDecimal amount) {
        mCustomAmountText.setText(Integer.toString(amount.intValue()));
        onDataChanged();
    }

    /**
     * Only sets the flag; the button is hidden from the next text change on.
     */
    public void hideDoneButton() {
        mIsDoneHidden = true;
    }

    /**
     * validate shows its own error dialog; a null result, a missing category or a missing listener
     * ends here without notice. The id is the range's id prefix followed by the price, and the
     * title comes from the category with the price formatted as money.
     */
    protected void onCustomAmountButtonPressed() {
        BigDecimal amount = validate();
        if (amount == null || mCategory == null || mOnAmountSelectedListener == null) return;

        BigDecimal price = Utils.amountToPrice(amount);
        String proposedId = mCategory.getProductsRange().getIdPrefix() + price;
        String proposedTitle = mCategory.getTitle(ValuesFormatter.formatMoneyInt(getContext(), price).toString());

        mOnAmountSelectedListener.onAmountSelected(proposedId, amount, proposedTitle);
    }

    /**
     * Returns the typed amount times 100, or null after showing an error dialog.
     */
    @Nullable
    public BigDecimal validate() {
        return validate(true);
    }

    /**
     * Without a category any parseable number is accepted with no range check, e.g. "25" gives
     * 2500. With one, the bounds are min and max truncated to int and inclusive: with min 5 and
     * max 150, "150" gives 15000 and "200" gives null. Empty or unparseable text throws
     * NumberFormatException and gives null.
     */
    @Nullable
    private BigDecimal validate(boolean withError) {
        if (mCategory == null) {
            try {
                Long amount = Long.parseLong(mCustomAmountText.getText().toString());
                return new BigDecimal(amount * 100);
            } catch (NumberFormatException ignored) {
                return null;
            }
        } else {
            int maxAmount = mCategory.getProductsRange().getMax().intValue();
            int minAmount = mCategory.getProductsRange().getMin().intValue();

            Long amount;
            // Stays empty when withError is false; otherwise it holds either the range message or
            // the parse message for the dialog.
            String errorMessage = "";
            try {
                amount = Long.parseLong(mCustomAmountText.getText().toString());
                if (amount >= minAmount && amount <= maxAmount) {
                    return new BigDecimal(amount * 100);
                }
                if (withError) {
                    String amountFormatted = ValuesFormatter.formatMoneyInt(getContext(), amount).toString();
                    String minAmountFormatted = ValuesFormatter.formatMoneyInt(getContext(), minAmount).toString();
                    String maxAmountFormatted = ValuesFormatter.formatMoneyInt(getContext(), maxAmount).toString();
                    String minStepFormatted = ValuesFormatter.formatMoneyInt(getContext(), BigDecimal.ONE).toString();

                    // The message names the entered value, both bounds and a step of one, each
                    // formatted as money.
                    errorMessage = getString(R.string.frm_incorrect_amount_value,
                            amountFormatted, minAmountFormatted,
                            maxAmountFormatted, minStepFormatted);
                }
            } catch (NumberFormatException ignored) {
                if (withError) {
                    errorMessage = getString(R.string.incorrect_amount);
                }
            }

            if (withError) {
                Dialogs.showOkDialog(getContext(), getString(R.string.error), errorMessage);
            }

            return null;
        }
    }

    /**
     * Only checks that the text parses to a number above zero; the category range is not applied
     * here.
     */
    public boolean isAmountCorrect() {
        try {
            if (Long.parseLong(mCustomAmountText.getText().toString()) > 0L) {
                return true;
            }
        } catch (NumberFormatException ignored) {
        }

        return false;
    }

    /**
     * Passes args through to Context.getString as format arguments for the resource string.
     */
    protected String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public void hideError() {
        mCustomAmountText.setError(null);
    }

    public void setOnDataChangeListener(OnDataChangedListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    /**
     * Runs on each text change through the init watcher and from setAmount: refreshes the apply
     * button, then notifies the data listener.
     */
    protected void onDataChanged() {
        updateSubmitButton();
        notifyDataChanged();
    }

    private void updateSubmitButton() {
        // Validates with no dialog, so the button is enabled exactly when the text is an in-range
        // amount, or any parseable number before a category is set.
        mApply.setEnabled(validate(false) != null);
    }

    protected void notifyDataChanged() {
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onDataChanged();
        }
    }

    public void disableInput() {
        mCustomAmountText.setEnabled(false);
    }

    /**
     * Receives the built product id, the amount times 100 and the title.
     */
    public interface OnAmountSelectedListener {
        void onAmountSelected(String id, BigDecimal amount, String title);
    }
}
