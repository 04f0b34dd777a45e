package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

/**
 * Json representation object for the stored direct-debit mandates.
 */
public class SepasDto {

    private SepaDto[] mSepaDirectDebits;

    @Nullable
    public SepaDto[] getSepaDirectDebits() {
        return mSepaDirectDebits;
    }
}
