package com.zendalix.sdk;

/**
 * Settings of the SDK.
 */
public class Config {

    /**
     * Base address of the SDK's server (registration and events); ends with "/". It points at this
     * machine.
     */
    public static final String SERVER = "http://127.0.0.1/sdk/";

    /** Version sent with the registration and the events. */
    public static final String SDK_VERSION = "1.0.0";

    /** How many times a failed token request is retried. */
    public static final int MAX_TOKEN_REQUESTS = 3;

    /** Delay before a failed token request is retried, in milliseconds. */
    public static final long TOKEN_REQUEST_DELAY = 30000L;
}
