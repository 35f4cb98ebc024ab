/*
 * Adds nothing to BaseRemoteConfig; its one constructor passes the string on unchanged.
 */
package com.web.browser.network.models;

/**
 * The app's remote config; lookups fall back to the default config asset.
 */
public class RemoteConfig extends BaseRemoteConfig {
    public RemoteConfig(String literalOrJson) {
        super(literalOrJson);
    }
}
