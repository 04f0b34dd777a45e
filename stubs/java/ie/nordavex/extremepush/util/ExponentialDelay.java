/*
 * Stand-in for the push SDK's exponential retry delay (the SDK is not part of this build).
 */
package ie.nordavex.extremepush.util;

/**
 * Doubles the wait with each retry: {@code timeout * 2^iteration} milliseconds.
 */
public class ExponentialDelay implements ReconnectDelay {

    @Override
    public long getDelay(Long timeout, int iteration) {
        return timeout * (1L << iteration);
    }
}
