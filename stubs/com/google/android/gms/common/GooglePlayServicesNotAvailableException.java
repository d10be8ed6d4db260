package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception for a device without Play services (part of the
 * advertising-id client's stand-in).
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
