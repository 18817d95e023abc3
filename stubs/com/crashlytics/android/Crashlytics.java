/*
 * Stand-in for the Crashlytics kit, which no registry serves: a kit to hand to Fabric.with, with
 * no crash reporting behind it.
 */
package com.crashlytics.android;

public class Crashlytics {
}
