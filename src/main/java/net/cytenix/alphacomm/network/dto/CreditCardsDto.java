package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

/**
 * Json representation object for the stored credit cards.
 */
public class CreditCardsDto {

    private CreditCardDto[] mCards;

    @Nullable
    public CreditCardDto[] getCards() {
        return mCards;
    }
}
