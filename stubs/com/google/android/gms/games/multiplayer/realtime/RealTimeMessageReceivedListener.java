/*
 * Stand-in for the games service's message listener (no registry serves it).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {

    void onRealTimeMessageReceived(RealTimeMessage message);
}
