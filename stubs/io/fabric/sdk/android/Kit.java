/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), a library that is not served: the base of
 * what Fabric.with starts. Only what the app calls.
 */
package io.fabric.sdk.android;

/**
 * Empty here, while Fabric's Kit declares abstract methods such as getVersion.
 */
public abstract class Kit {
}
