/*
 * Stand-in for the games service's status codes (no registry serves it): the one the app reads.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;

    private GamesStatusCodes() {
    }
}
