/*
 * Stand-in for Google Play services (not served): thrown when the services need an update.
 */
package com.google.android.gms.common;

/**
 * Extends Exception directly; the Play services class extends UserRecoverableException.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
