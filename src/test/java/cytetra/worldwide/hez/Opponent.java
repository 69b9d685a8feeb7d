/*
 * Acts as a second signed-in player for the online tests, with its own GoogleApiClient built on
 * the given context. The constructor names the player, connects, waits for the connection and only
 * then listens for invitations. The callbacks that record anything append a fixed event name to
 * events, and several keep the latest Room or Invitation; send needs that Room to address the
 * other participants. Incoming real-time messages are decoded into turns, which waitForTurn
 * searches newest first, while waitFor blocks until a named callback has run.
 */
package cytetra.worldwide.hez;

import android.content.Context;
import android.os.Bundle;

import cytetra.worldwide.hez.beans.HezTurn;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.PlayerAction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The second player of an online test: signed in through the stand-in with its own client. */
class Opponent implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener,
        OnInvitationReceivedListener {

    final GoogleApiClient client;
    /**
     * Event names in arrival order. waitFor only checks membership, so a name recorded once stays
     * matched for the rest of the test.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Decoded messages in arrival order; the list is never cleared, so latest also sees every
     * earlier turn.
     */
    final List<HezTurn> turns = new ArrayList<>();
    /**
     * Set by the created, joined, connected, disconnected-from-room and peers-connected callbacks,
     * and null until one of them runs.
     */
    Room room;
    Invitation invitation;

    Opponent(Context context, String name) throws Exception {
        // The property is process-wide and is set before the client is built, so the last Opponent
        // constructed leaves its name there.
        System.setProperty("carta.player", name);
        client = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        client.connect();
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.isConnected();
            }
        });
        // Registered only after the wait, once the client is connected.
        Games.Invitations.registerInvitationListener(client, this);
    }

    RoomConfig.Builder config() {
        // This object serves as the room, message and status listener, and the caller adds
        // invitees and a variant before build().
        return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
    }

    void send(PlayerAction action, HezTurn turn) {
        // Overwrites the turn's action, then sends the encoded turn reliably to each participant
        // except this player's own id. The room must already be set, or the lookup fails.
        turn.action = action;
        String me = room.getParticipantId(Games.Players.getCurrentPlayerId(client));
        for (String participant : room.getParticipantIds()) {
            if (!participant.equals(me)) {
                Games.RealTimeMultiplayer.sendReliableMessage(client, null, turn.persist(),
                        room.getRoomId(), participant);
            }
        }
    }

    /** Bob's side deals: a freshly shuffled deck of that game, sent with action. */
    HezTurn sendDeck(PlayerAction action, CardGame game) {
        HezTurn turn = new HezTurn();
        // Returns the sent turn so that the caller knows which deck went out.
        turn.deck = new CardManager(game, false).deckCards;
        send(action, turn);
        return turn;
    }

    void waitFor(final String event) throws Exception {
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches the exact names that the callbacks below add, such as roomConnected or
                // invitation.
                return events.contains(event);
            }
        });
    }

    /** Waits for a message of that action from the user's side; returns the latest one. */
    HezTurn waitForTurn(final PlayerAction action) throws Exception {
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latest(action) != null;
            }
        });
        // Searches again after the wait because the condition's result is not kept.
        return latest(action);
    }

    private HezTurn latest(PlayerAction action) {
        // Walks from the end, so of two messages with the same action the later one wins; returns
        // null when none matches.
        for (int i = turns.size() - 1; i >= 0; i--) {
            if (turns.get(i).action == action) {
                return turns.get(i);
            }
        }
        return null;
    }

    /**
     * Only the callbacks that add a name can be waited for, and the empty ones leave no trace.
     */
    @Override public void onConnected(Bundle hint) { events.add("connected"); }
    @Override public void onConnectionSuspended(int cause) { events.add("suspended"); }
    @Override public void onConnectionFailed(ConnectionResult result) { events.add("failed"); }
    @Override public void onRoomCreated(int status, Room room) { this.room = room; events.add("roomCreated"); }
    @Override public void onJoinedRoom(int status, Room room) { this.room = room; events.add("joinedRoom"); }
    @Override public void onLeftRoom(int status, String roomId) { events.add("leftRoom"); }
    @Override public void onRoomConnected(int status, Room room) { this.room = room; events.add("roomConnected"); }
    @Override public void onRoomConnecting(Room room) { }
    @Override public void onRoomAutoMatching(Room room) { }
    @Override public void onPeerInvitedToRoom(Room room, List<String> ids) { }
    @Override public void onPeerDeclined(Room room, List<String> ids) { events.add("peerDeclined"); }
    @Override public void onPeerJoined(Room room, List<String> ids) { }
    @Override public void onPeerLeft(Room room, List<String> ids) { events.add("peerLeft"); }
    @Override public void onConnectedToRoom(Room room) { }
    @Override public void onDisconnectedFromRoom(Room room) { this.room = room; events.add("disconnectedFromRoom"); }
    @Override public void onPeersConnected(Room room, List<String> ids) { this.room = room; events.add("peersConnected"); }
    @Override public void onPeersDisconnected(Room room, List<String> ids) { events.add("peersDisconnected"); }
    @Override public void onP2PConnected(String id) { }
    @Override public void onP2PDisconnected(String id) { }
    /**
     * Each message's bytes are decoded with HezTurn.unpersist, the counterpart of the persist call
     * in send.
     */
    @Override public void onRealTimeMessageReceived(RealTimeMessage message) { turns.add(HezTurn.unpersist(message.getMessageData())); }
    @Override public void onInvitationReceived(Invitation invitation) { this.invitation = invitation; events.add("invitation"); }
    @Override public void onInvitationRemoved(String id) { }
}
