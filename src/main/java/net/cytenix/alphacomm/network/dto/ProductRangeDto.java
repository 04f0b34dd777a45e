/*
 * Exposes a product range's id prefix and its min and max bounds, with each bound converted by
 * Utils.amountToPrice when read. The class has no constructor or setter, so the fields stay null
 * unless they are set from outside the class. The getters then substitute zero for a missing
 * bound.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

/**
 * Json representation object for a product range.
 */
public class ProductRangeDto implements Serializable {

    private @Nullable String mId_prefix;
    private @Nullable BigDecimal mMin;
    private @Nullable BigDecimal mMax;


    /*************
     * Accessors *
     *************/

    // Getters

    public @Nullable String getIdPrefix() {
        return mId_prefix;
    }

    public @NonNull BigDecimal getMin() {
        // A missing bound is stored as zero in the field, so Utils.amountToPrice never receives
        // null; getMax below does the same.
        if (mMin == null) {
            mMin = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mMin);
    }

    public @NonNull BigDecimal getMax() {
        if (mMax == null) {
            mMax = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mMax);
    }

}
