package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the bank map (id to name).
 */
public class BanksResponse extends ResultResponse<BanksDto> {
}
