/*
 * Order states, each tied to a string resource id for display, with SerializedName giving the
 * lowercase names used in serialized data.
 */
package net.cytenix.alphacomm.network.dto;

import com.google.gson.annotations.SerializedName;

import net.cytenix.alphacomm.R;

public enum OrderStatus {
    @SerializedName("open")
    OPEN(R.string.payment_status_open),
    @SerializedName("paid")
    PAID(R.string.payment_status_paid),
    /**
     * COMPLETE reuses the paid string, so both states show the same label.
     */
    @SerializedName("complete")
    COMPLETE(R.string.payment_status_paid),
    @SerializedName("error")
    ERROR(R.string.error),
    @SerializedName("cancelled")
    CANCELLED(R.string.payment_status_canceled),
    /**
     * UNKNOWN has no serialized name; OrderDto.getStatus substitutes it when no status was set.
     */
    UNKNOWN(R.string.payment_status_unknown);

    private final int mDisplayName;

    OrderStatus(int displayNameId) {
        mDisplayName = displayNameId;
    }

    public int getDisplayName() {
        return mDisplayName;
    }
}
