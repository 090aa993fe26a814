/*
 * Stand-in for the Linno platform SDK's usage tracker (see Linno), handed to GCMIntentService by
 * configure() and set on Linno before a device report. No member of it is called.
 */
package com.cf.linno.android;

public class Tracker {
}
