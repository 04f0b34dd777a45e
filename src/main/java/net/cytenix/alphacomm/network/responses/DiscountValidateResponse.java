package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the checked discount.
 */
public class DiscountValidateResponse extends ResultResponse<DiscountValidationResultDto> {
}
