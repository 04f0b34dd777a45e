package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the stored payment accounts.
 */
public class PaymentListResponse extends ResultResponse<PaymentListDto> {
}
