/*
 * Stand-in for the Facebook Android SDK 3.x session state (com.facebook.SessionState), which is
 * not used from a registry here: the sign-in service is not rebuilt.
 */
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED
}
