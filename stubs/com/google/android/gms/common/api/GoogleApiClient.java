/*
 * Stand-in for the Play services GoogleApiClient (no registry serves it, and sign-in services are
 * not rebuilt): the client of this machine's stand-in game server (GameServer). Settings, read as
 * Java system properties when the client is built:
 *   carta.player  the player this client signs in as (default: the user's name);
 *   carta.server  host:port of the game server (default: localhost:47321).
 * connect() reaches the server, or starts it in this process when none answers there, and signs
 * in; every callback and event arrives on the main thread, after the call that caused it returned.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GameServer;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored here. In Play services, addApi registers the API the client connects
         * to.
         */
        public Builder addApi(Object api) {
            return this;
        }

        /**
         * The scope is ignored. The public Builder adds it to the scopes requested at sign-in.
         */
        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final int CAUSE_NETWORK_LOST = 2;

    private final Builder builder;
    private final Player player = new Player();
    private final String server;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final LinkedList<RoomConfig> pendingRooms = new LinkedList<>();
    private final Map<String, RoomConfig> rooms = new HashMap<>();
    private volatile boolean connecting = false;
    private Socket socket;
    private PrintWriter out;

    /** The signed-in player, the invitation listener and the player's records, for Games. */
    public Player currentPlayer;
    public OnInvitationReceivedListener invitationListener;
    public Map<String, Integer> achievements = new HashMap<>();
    public Map<String, Long> scores = new HashMap<>();

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
        // The player's id and name come from a system property. The public client signs in with
        // the device's Google account instead.
        String name = System.getProperty("carta.player", System.getProperty("user.name"));
        player.playerId = name;
        player.displayName = name;
        // The player's picture is the app's own icon.
        player.iconImageUri = "android.resource://" + builder.context.getPackageName() + "/"
                + builder.context.getApplicationInfo().icon;
        server = System.getProperty("carta.server", "localhost:47321");
    }

    public void connect() {
        if (connecting || socket != null) {
            return;
        }
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        }, "games-client").start();
    }

    public boolean isConnected() {
        return socket != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void disconnect() {
        Socket closing = socket;
        socket = null;
        currentPlayer = null;
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void signIn() {
        String host = server.substring(0, server.lastIndexOf(':'));
        int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        for (int attempt = 0; attempt < 2; attempt++) {
            Socket opened = new Socket();
            try {
                opened.connect(new InetSocketAddress(host, port), 2000);
                opened.setSoTimeout(2000);
                final PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        opened.getOutputStream(), StandardCharsets.UTF_8), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        opened.getInputStream(), StandardCharsets.UTF_8));
                GameServer.Packet hello = new GameServer.Packet("hello");
                hello.player = player;
                writer.println(gson.toJson(hello));
                GameServer.Packet welcome = gson.fromJson(in.readLine(), GameServer.Packet.class);
                opened.setSoTimeout(0);
                connected(opened, writer, welcome);
                listen(opened, in);
                return;
            } catch (IOException | RuntimeException e) {
                try {
                    opened.close();
                } catch (IOException closing) {
                    // nothing more to close
                }
                if (attempt == 0 && !GameServer.start(host, port)) {
                    break;
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                for (OnConnectionFailedListener listener : builder.failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
                }
            }
        });
    }

    private void connected(final Socket opened, final PrintWriter writer,
            final GameServer.Packet welcome) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                socket = opened;
                out = writer;
                connecting = false;
                currentPlayer = player;
                achievements = welcome.achievements;
                scores = welcome.scores;
                for (ConnectionCallbacks callbacks : builder.callbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    private void listen(final Socket opened, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                final GameServer.Packet packet = gson.fromJson(line, GameServer.Packet.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(packet);
                    }
                });
            }
        } catch (IOException e) {
            // closed
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (socket == opened) {
                    disconnect();
                    for (ConnectionCallbacks callbacks : builder.callbacks) {
                        callbacks.onConnectionSuspended(CAUSE_NETWORK_LOST);
                    }
                }
            }
        });
    }

    /** Sends a request to the game server; a room request's answer goes to config's listeners. */
    public void send(GameServer.Packet packet, RoomConfig config) {
        if (config != null) {
            pendingRooms.add(config);
        }
        if (out == null || socket == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        out.println(gson.toJson(packet));
    }

    /** Forgets a room that this player leaves: its events go nowhere any more. */
    public void forget(String roomId) {
        rooms.remove(roomId);
    }

    private void dispatch(GameServer.Packet packet) {
        RoomConfig config = packet.room == null ? rooms.get(packet.roomId)
                : rooms.get(packet.room.roomId);
        switch (packet.op) {
            case "roomCreated":
            case "joinedRoom":
                config = pendingRooms.poll();
                if (packet.room != null) {
                    rooms.put(packet.room.roomId, config);
                }
                if (packet.op.equals("roomCreated")) {
                    config.roomUpdateListener.onRoomCreated(packet.status, packet.room);
                } else {
                    config.roomUpdateListener.onJoinedRoom(packet.status, packet.room);
                }
                break;
            case "peersConnected":
                if (config != null) {
                    config.roomStatusUpdateListener.onPeersConnected(packet.room, packet.participantIds);
                    config.roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, packet.room);
                }
                break;
            case "peerDeclined":
                if (config != null) {
                    config.roomStatusUpdateListener.onPeerDeclined(packet.room, packet.participantIds);
                }
                break;
            case "peerLeft":
                if (config != null) {
                    config.roomStatusUpdateListener.onPeerLeft(packet.room, packet.participantIds);
                    config.roomStatusUpdateListener.onPeersDisconnected(packet.room, packet.participantIds);
                    config.roomStatusUpdateListener.onDisconnectedFromRoom(packet.room);
                }
                break;
            case "message":
                if (config != null) {
                    config.messageReceivedListener.onRealTimeMessageReceived(new RealTimeMessage(
                            packet.from, Base64.decode(packet.data, Base64.NO_WRAP)));
                }
                break;
            case "invitation":
                if (invitationListener != null) {
                    invitationListener.onInvitationReceived(packet.invitation);
                }
                break;
            case "invitationRemoved":
                if (invitationListener != null) {
                    invitationListener.onInvitationRemoved(packet.invitationId);
                }
                break;
            case "records":
                achievements = packet.achievements;
                scores = packet.scores;
                break;
            default:
                break;
        }
    }
}
