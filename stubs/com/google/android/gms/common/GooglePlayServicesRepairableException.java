package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception for Play services that the user must update or
 * enable (part of the advertising-id client's stand-in).
 */
public class GooglePlayServicesRepairableException extends Exception {
}
