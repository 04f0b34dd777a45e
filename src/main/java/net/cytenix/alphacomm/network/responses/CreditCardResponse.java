package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the stored credit cards.
 */
public class CreditCardResponse extends ResultResponse<CreditCardsDto> {
}
