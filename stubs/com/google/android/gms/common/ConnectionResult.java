/*
 * Stand-in for the Play services ConnectionResult (no registry serves it): why a sign-in to the
 * stand-in game server failed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    /** The game server could not be reached, nor started at its address. */
    public static final int NETWORK_ERROR = 7;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
