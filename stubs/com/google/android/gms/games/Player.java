/*
 * Stand-in for the games service's Player (no registry serves it): a player of this machine's
 * stand-in game server, named by the carta.player setting. A player without a picture has no icon
 * Uri (null), as in the service.
 */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

    public String playerId;
    public String displayName;
    public String iconImageUri;

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return iconImageUri == null ? null : Uri.parse(iconImageUri);
    }
}
