package net.cytenix.alphacomm.basic;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.data.Order;

/**
 * App-level navigation requests. Fragments forward them to the activity, which routes them to the
 * tab that handles them.
 */
public interface IAppNavigation {

    void navigateToAutoTopUp();

    /**
     * @return true if the payment methods screen was shown for the order
     */
    boolean navigateToPaymentMethods(@NonNull Order order);
}
