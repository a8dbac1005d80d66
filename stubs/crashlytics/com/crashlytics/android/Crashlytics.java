package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-report kit, a service that can't be had here: it reports
 * nothing.
 */
public class Crashlytics {
}
