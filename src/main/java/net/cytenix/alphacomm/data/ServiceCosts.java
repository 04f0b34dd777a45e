/*
 * Immutable title and whole-number price of a service-charge line, built by Order.fillWith from a
 * non-core order line whose amount has been truncated to an int.
 */
package net.cytenix.alphacomm.data;

import java.io.Serializable;

public class ServiceCosts implements Serializable {

    private final String mTitle;
    private final int mPrice;

    public ServiceCosts(String title, int price) {
        mTitle = title;
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mTitle='" + mTitle + '\'' +
                ", mPrice=" + mPrice +
                '}';
    }
}
