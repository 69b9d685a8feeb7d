/*
 * Stand-in for the games service's room listener (no registry serves it).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {

    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
