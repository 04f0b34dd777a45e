package net.cytenix.alphacomm.network.responses.basic;

/**
 * Reply whose result is a plain boolean.
 */
public class BooleanResponse extends ResultResponse<Boolean> {
}
