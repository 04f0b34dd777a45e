package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the stored billing agreements.
 */
public class PayPalResponse extends ResultResponse<PayPalAgreementsDto> {
}
