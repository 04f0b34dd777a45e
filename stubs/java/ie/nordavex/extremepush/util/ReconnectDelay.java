/*
 * Stand-in for the push SDK's retry-delay strategy (the SDK is not part of this build).
 */
package ie.nordavex.extremepush.util;

/**
 * Gives the wait before a retry.
 */
public interface ReconnectDelay {

    /**
     * @param timeout   the base delay, in milliseconds
     * @param iteration the retry number, counted from 0
     * @return the delay before this retry, in milliseconds
     */
    long getDelay(Long timeout, int iteration);
}
