/*
 * Stand-in for the push SDK's connection settings (the SDK is not part of this build): the base
 * retry timeout and retry count read by the project's PushReceivedHandler. The values are this
 * stand-in's own.
 */
package ie.nordavex.extremepush.config;

/**
 * Retry settings for the SDK's server requests.
 */
public final class ConnectionConfig {

    /**
     * Base delay before a retry, in milliseconds.
     */
    public static final long SERVER_CONNECTION_TIMEOUT = 1000L;

    /**
     * How many times a failed request is retried.
     */
    public static final int SERVER_CONNECTION_RETRIES = 3;

    private ConnectionConfig() {
    }
}
