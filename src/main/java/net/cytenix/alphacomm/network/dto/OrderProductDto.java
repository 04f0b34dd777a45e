/*
 * Describes one line of an order: status, product, delivery, result and price, plus an image and a
 * title that callers may set after creation. getAmount replaces a missing price with zero and
 * writes it back, and getPrice derives its value from that through Utils.amountToPrice. Equality
 * and hashing cover all seven fields as stored, so setting the image or title changes both.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class OrderProductDto implements Serializable {

    private OrderStatus mStatus;
    private String mProduct;
    private String mTitle;
    private String mDelivery;
    private String mResult;
    private BigDecimal mPrice;

    @Nullable
    private String mImage;

    public OrderStatus getStatus() {
        return mStatus;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getDelivery() {
        return mDelivery;
    }

    /**
     * OrderDto treats the first product whose result is non-empty as its core product and uses
     * this value as the order's msisdn.
     */
    public String getResult() {
        return mResult;
    }

    @Nullable
    public String getImage() {
        return mImage;
    }

    public void setImage(@Nullable String image) {
        mImage = image;
    }

    /**
     * Returns the stored price field. A null becomes BigDecimal.ZERO and stays zero in the field,
     * so equals and hashCode see zero afterward.
     */
    @NonNull
    public BigDecimal getAmount() {
        if (mPrice == null) {
            mPrice = BigDecimal.ZERO;
        }
        return mPrice;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Falls back to the product string only while no title is set; an empty title is still
     * returned as it is.
     */
    public String getTitle() {
        return mTitle == null ? mProduct : mTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderProductDto that = (OrderProductDto) o;

        // Status is an enum, so comparing references is enough. The BigDecimal price also compares
        // scale, so 5.0 and 5.00 differ.
        if (mStatus != that.mStatus) return false;
        if (mProduct != null ? !mProduct.equals(that.mProduct) : that.mProduct != null)
            return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null)
            return false;
        if (mDelivery != null ? !mDelivery.equals(that.mDelivery) : that.mDelivery != null)
            return false;
        if (mResult != null ? !mResult.equals(that.mResult) : that.mResult != null)
            return false;
        if (mPrice != null ? !mPrice.equals(that.mPrice) : that.mPrice != null)
            return false;
        return !(mImage != null ? !mImage.equals(that.mImage) : that.mImage != null);

    }

    @Override
    public int hashCode() {
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mProduct != null ? mProduct.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDelivery != null ? mDelivery.hashCode() : 0);
        result = 31 * result + (mResult != null ? mResult.hashCode() : 0);
        result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return OrderProductDto.class.getSimpleName() + "{" +
                "mStatus=" + mStatus +
                ", mProduct='" + mProduct + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDelivery='" + mDelivery + '\'' +
                ", mResult='" + mResult + '\'' +
                ", mPrice=" + mPrice +
                ", mImage='" + mImage + '\'' +
                '}';
    }
}
