package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the stored direct-debit mandates.
 */
public class SepasResponse extends ResultResponse<SepasDto> {
}
