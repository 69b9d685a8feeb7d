/*
 * Stand-in for the games service's entry points (no registry serves it): players, achievements,
 * leaderboards, invitations and real-time rooms, all served by this machine's stand-in game server
 * through the GoogleApiClient. The Play Games screens (achievements, leaderboard, player picker)
 * are the host's own: their intents are returned, carrying what the screen would show. The
 * picker's result carries the picked player ids under EXTRA_PLAYER_IDS.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.HashMap;

public final class Games {

    public static final Object API = "games";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final String EXTRA_PLAYER_IDS = "players";

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final InvitationsApi Invitations = new InvitationsApi();
    public static final RealTimeMultiplayerApi RealTimeMultiplayer = new RealTimeMultiplayerApi();

    private Games() {
    }

    private static GameServer.Packet packet(String op, String id, long value) {
        GameServer.Packet packet = new GameServer.Packet(op);
        packet.id = id;
        packet.value = value;
        return packet;
    }

    public static final class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.currentPlayer;
        }

        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.currentPlayer.getPlayerId();
        }
    }

    public static final class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS)
                    .putExtra("achievements", new HashMap<>(client.achievements));
        }

        public void unlock(GoogleApiClient client, String id) {
            client.send(packet("unlock", id, 1), null);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            client.send(packet("increment", id, numSteps), null);
        }
    }

    public static final class LeaderboardsApi {
        /**
         * timeSpan and collection are ignored here; the intent carries only the leaderboard id and
         * this player's best known score.
         */
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId,
                int timeSpan, int collection) {
            Long score = client.scores.get(leaderboardId);
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboard", leaderboardId)
                    .putExtra("score", score == null ? 0 : score);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            client.send(packet("score", leaderboardId, score), null);
        }
    }

    public static final class InvitationsApi {
        public void registerInvitationListener(GoogleApiClient client,
                OnInvitationReceivedListener listener) {
            client.invitationListener = listener;
        }

        public void unregisterInvitationListener(GoogleApiClient client) {
            client.invitationListener = null;
        }
    }

    public static final class RealTimeMultiplayerApi {
        /**
         * allowAutomatch is ignored; only the two player counts go into the intent.
         */
        public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers,
                int maxPlayers, boolean allowAutomatch) {
            return new Intent(ACTION_SELECT_OPPONENTS)
                    .putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers)
                    .putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
        }

        public void create(GoogleApiClient client, RoomConfig config) {
            GameServer.Packet packet = new GameServer.Packet("create");
            packet.variant = config.variant;
            packet.autoMatch = config.autoMatchCriteria != null;
            packet.invitees = config.invitees;
            client.send(packet, config);
        }

        public void join(GoogleApiClient client, RoomConfig config) {
            GameServer.Packet packet = new GameServer.Packet("join");
            packet.roomId = config.invitationId;
            client.send(packet, config);
        }

        public void declineInvitation(GoogleApiClient client, String invitationId) {
            GameServer.Packet packet = new GameServer.Packet("decline");
            packet.roomId = invitationId;
            client.send(packet, null);
        }

        public void leave(GoogleApiClient client, final RoomUpdateListener listener,
                final String roomId) {
            GameServer.Packet packet = new GameServer.Packet("leave");
            packet.roomId = roomId;
            client.forget(roomId);
            client.send(packet, null);
            // onLeftRoom is posted with STATUS_OK at once, before the server has handled the
            // leave, unlike the service, which reports the outcome once the leave is done.
            if (listener != null) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
                    }
                });
            }
        }

        /**
         * The callback argument is ignored and 0 comes back for every message, whereas the service
         * returns a token id for each reliable message (or an error code) and reports delivery to
         * that callback.
         */
        public int sendReliableMessage(GoogleApiClient client, Object callback, byte[] messageData,
                String roomId, String recipientParticipantId) {
            GameServer.Packet packet = new GameServer.Packet("send");
            packet.roomId = roomId;
            packet.to = recipientParticipantId;
            packet.data = Base64.encodeToString(messageData, Base64.NO_WRAP);
            client.send(packet, null);
            return 0;
        }
    }
}
