package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the available payment methods.
 */
public class PaymentMethodsResponse extends ResultResponse<PaymentMethods> {
}
