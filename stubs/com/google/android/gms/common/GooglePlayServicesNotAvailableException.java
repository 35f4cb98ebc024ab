/*
 * Stand-in for Google Play services (not served): thrown when the services are missing.
 */
package com.google.android.gms.common;

/**
 * Carries no error code, unlike the Play services class.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
