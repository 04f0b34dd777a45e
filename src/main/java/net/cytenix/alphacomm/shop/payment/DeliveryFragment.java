package net.cytenix.alphacomm.shop.payment;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;

/**
 * Base fragment for all fragments that are used for delivering the order to the user.
 */
public abstract class DeliveryFragment extends BaseFragment {
    
    /**
     * The order that is passed by the fragment, this can be a complete order or not<br>
     */
    protected Order mOrder;
    
    /**
     * This method is called when the payment workflow (shopping cart and delivery fragments) stops.
     * It's called on back pressed and when user doesn't want to select payment methods list,
     * which is shown after failed payment attempt.
     */
    protected void finishPaymentFlow() {
        // The back stack is touched only while the fragment is attached, so a late call from a
        // detached fragment does nothing.
        if (isAdded()) {
            clearBackStackIfPossible();
        }
    }
    
    /**
     * This is called when the back button is pressed; it finishes the payment flow
     *
     * @return {@code true} if the back press was handled
     */
    @Override
    public boolean onBackPressed() {
        // Always consumes the back press, so the default back handling never runs for delivery
        // screens.
        finishPaymentFlow();
        return true;
    }
    
    /**
     * @return The optional title to set to the action bar activity when showing this fragment
     */
    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.delivery);
    }
}
