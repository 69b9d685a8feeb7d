/*
 * Stand-in for the games service's RoomConfig (no registry serves it): what a room is created or
 * joined with, and the listeners that its callbacks go to.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

public final class RoomConfig {

    public RoomUpdateListener roomUpdateListener;
    public RoomStatusUpdateListener roomStatusUpdateListener;
    public RealTimeMessageReceivedListener messageReceivedListener;
    public int variant;
    public Bundle autoMatchCriteria;
    public ArrayList<String> invitees = new ArrayList<>();
    public String invitationId;

    private RoomConfig() {
    }

    public static Builder builder(RoomUpdateListener listener) {
        Builder builder = new Builder();
        builder.config.roomUpdateListener = listener;
        return builder;
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
            long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {
        private final RoomConfig config = new RoomConfig();

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            config.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder setVariant(int variant) {
            config.variant = variant;
            return this;
        }

        public Builder addPlayersToInvite(List<String> playerIds) {
            config.invitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        /**
         * Every call hands back this builder's one RoomConfig, so setters called after build still
         * change it, unlike the service, which builds a new config each time.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
