package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is a session and token pair.
 */
public class LoginResponse extends ResultResponse<LoginResult> {
}
