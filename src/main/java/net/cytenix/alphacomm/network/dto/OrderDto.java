/*
 * Describes one order with its product lines, status, date, payment method and amount. The first
 * product whose result string is non-empty is treated as the core product: getMsisdn prefers its
 * result, getCoreProduct returns it and getNonCoreProducts returns the rest. getStatus and
 * getAmount replace missing values with UNKNOWN and zero and write them back to the fields.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import net.cytenix.alphacomm.utils.Utils;

public class OrderDto implements Serializable {

    private long mOrderId;
    private OrderProductDto[] mProducts;
    private OrderStatus mStatus;
    private Date mDate;
    private String mMsisdn;
    private OrderPaymentMethod mPaymentMethod;
    private boolean mIsGift;
    private BigDecimal mAmount;

    public boolean isGift() {
        return mIsGift;
    }

    /**
     * Falls back to the stored msisdn field only when no product has a non-empty result.
     */
    public String getMsisdn() {
        OrderProductDto coreProduct = getCoreProduct();
        return coreProduct != null ? coreProduct.getResult() : mMsisdn;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Storing UNKNOWN into the field means that equals and hashCode, which read the field
     * directly, see UNKNOWN rather than null after the first call.
     */
    @NonNull
    public OrderStatus getStatus() {
        if (mStatus == null) {
            mStatus = OrderStatus.UNKNOWN;
        }
        return mStatus;
    }

    @Nullable
    public OrderProductDto[] getProducts() {
        return mProducts;
    }

    public long getOrderId() {
        return mOrderId;
    }

    public OrderPaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    @NonNull
    public BigDecimal getAmount() {
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }
        return mAmount;
    }

    /**
     * Passes getAmount rather than the raw field, so a missing amount reaches Utils.amountToPrice
     * as zero.
     */
    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    @Nullable
    public OrderProductDto getCoreProduct() {
        final int coreIndex = getCoreIndex();
        return coreIndex >= 0 ? mProducts[coreIndex] : null;
    }

    /**
     * Copies every product except the core one and keeps their order. With products [A, B, C]
     * where only B has a result, the core index is 1, so A goes to slot 0 and C, shifted down by
     * one, goes to slot 1. With no core product the stored array itself is returned, or null when
     * there are no products.
     */
    @Nullable
    public OrderProductDto[] getNonCoreProducts() {
        final OrderProductDto[] dtos;
        final int coreIndex = getCoreIndex();
        if (coreIndex >= 0) {
            dtos = new OrderProductDto[mProducts.length - 1];
            boolean isIndexAfterCore = false;
            for (int i = 0; i < mProducts.length; i++) {
                if (i == coreIndex) {
                    isIndexAfterCore = true;
                    continue;
                }
                dtos[isIndexAfterCore ? i - 1 : i] = mProducts[i];
            }
        } else {
            dtos = mProducts;
        }
        return dtos;
    }

    /**
     * Returns the index of the first product with a non-empty result, or -1 when the array is null
     * or empty or has no such product.
     */
    private int getCoreIndex() {
        int coreInd = -1;
        if (mProducts != null) {
            for (int i = 0; i < mProducts.length; i++) {
                if (!TextUtils.isEmpty(mProducts[i].getResult())) {
                    coreInd = i;
                    break;
                }
            }
        }
        return coreInd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderDto orderDto = (OrderDto) o;

        if (mOrderId != orderDto.mOrderId) return false;
        if (mIsGift != orderDto.mIsGift) return false;
        // Arrays.equals compares the products element by element with OrderProductDto.equals. The
        // amount uses BigDecimal.equals, so 10.0 and 10.00 count as different.
        if (!Arrays.equals(mProducts, orderDto.mProducts)) return false;
        if (mStatus != orderDto.mStatus) return false;
        if (mDate != null ? !mDate.equals(orderDto.mDate) : orderDto.mDate != null) return false;
        if (mMsisdn != null ? !mMsisdn.equals(orderDto.mMsisdn) : orderDto.mMsisdn != null)
            return false;
        if (mPaymentMethod != null ? !mPaymentMethod.equals(orderDto.mPaymentMethod) : orderDto.mPaymentMethod != null)
            return false;
        return !(mAmount != null ? !mAmount.equals(orderDto.mAmount) : orderDto.mAmount != null);

    }

    @Override
    public int hashCode() {
        int result = (int) (mOrderId ^ (mOrderId >>> 32));
        result = 31 * result + (mProducts != null ? Arrays.hashCode(mProducts) : 0);
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
        result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
        result = 31 * result + (mPaymentMethod != null ? mPaymentMethod.hashCode() : 0);
        result = 31 * result + (mIsGift ? 1 : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return OrderDto.class.getSimpleName() + "{" +
                "mOrderId=" + mOrderId +
                ", mProducts=" + Arrays.toString(mProducts) +
                ", mStatus=" + mStatus +
                ", mDate=" + mDate +
                ", mMsisdn='" + mMsisdn + '\'' +
                ", mPaymentMethod=" + mPaymentMethod +
                ", mIsGift=" + mIsGift +
                ", mAmount=" + mAmount +
                '}';
    }
}
