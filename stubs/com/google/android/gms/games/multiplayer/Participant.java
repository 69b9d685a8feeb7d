/*
 * Stand-in for the games service's Participant (no registry serves it): a player's place in a room
 * of the stand-in game server, and whether that player is in the room now.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

public class Participant {

    public String participantId;
    public String playerId;
    public String displayName;
    public String iconImageUri;
    public boolean connected;

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return iconImageUri == null ? null : Uri.parse(iconImageUri);
    }

    public boolean isConnectedToRoom() {
        return connected;
    }
}
