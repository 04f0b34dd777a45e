package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the auto top-up of one number.
 */
public class AutoTopUpResponse extends ResultResponse<AutoTopUpDto> {
}
