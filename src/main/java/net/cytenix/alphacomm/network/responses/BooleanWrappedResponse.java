package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is a wrapped boolean.
 */
public class BooleanWrappedResponse extends ResultResponse<WrappedResultDto<Boolean>> {
}
