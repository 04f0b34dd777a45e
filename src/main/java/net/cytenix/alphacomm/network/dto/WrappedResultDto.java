package net.cytenix.alphacomm.network.dto;

/**
 * Json representation object {"result": value} for replies that wrap a single value. The value
 * is not read by the app.
 */
public class WrappedResultDto<T> {

    private T mResult;
}
