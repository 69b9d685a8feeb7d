/*
 * Stand-in for the games service's server (a game's server is not rebuilt): a small server for the
 * players of this machine. The first app instance that finds no server at the carta.server address
 * starts it inside its own process; every instance's GoogleApiClient talks to it over a socket, one
 * JSON packet a line. It keeps the rooms (auto-match by variant, invitations, join, decline,
 * leave), tells invitees who have not answered when the room they were invited to is left, passes
 * reliable messages between the players of a room, and records each player's achievements and
 * leaderboard scores.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {

    /** One line between a client and the server: a request (op) or an event for the client. */
    public static final class Packet {
        public String op;
        public int status;
        public Player player;
        public Room room;
        public Invitation invitation;
        public String roomId;
        public String invitationId;
        public int variant;
        public boolean autoMatch;
        public List<String> invitees;
        public List<String> participantIds;
        public String from;
        public String to;
        public String data;
        public String id;
        public long value;
        public Map<String, Integer> achievements;
        public Map<String, Long> scores;

        public Packet(String op) {
            this.op = op;
        }
    }

    private static GameServer running;

    private final Gson gson = new Gson();
    private final Map<String, Peer> peers = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> achievements = new HashMap<>();
    private final Map<String, Map<String, Long>> scores = new HashMap<>();
    /** For each room, the invitees who have neither joined nor declined yet. */
    private final Map<String, List<String>> unanswered = new HashMap<>();
    private int roomCount = 0;

    private GameServer() {
    }

    /**
     * Starts the server in this process at host:port. Returns false when one already runs here or
     * the address can't be bound (taken, or not this machine's).
     */
    public static synchronized boolean start(String host, int port) {
        if (running != null) {
            return false;
        }
        final ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            return false;
        }
        running = new GameServer();
        daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        running.new Peer(serverSocket.accept()).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return true;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "game-server");
        thread.setDaemon(true);
        thread.start();
    }

    private final class Peer implements Runnable {
        private final Socket socket;
        private final PrintWriter out;
        private Player player;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(),
                    StandardCharsets.UTF_8), true);
        }

        void start() {
            daemon(this);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    handle(this, gson.fromJson(line, Packet.class));
                }
            } catch (IOException e) {
                // the client went away
            }
            dropped(this);
        }

        void send(Packet packet) {
            out.println(gson.toJson(packet));
        }
    }

    private synchronized void handle(Peer peer, Packet packet) {
        if (packet.op.equals("hello")) {
            peer.player = packet.player;
            peers.put(peer.player.playerId, peer);
            peer.send(records(peer, "welcome"));
            return;
        }
        Player player = peer.player;
        Room room = rooms.get(packet.op.equals("create") ? "" : packet.roomId);
        switch (packet.op) {
            case "create":
                room = findAutoMatchRoom(packet, player);
                if (room == null) {
                    room = new Room();
                    room.roomId = "room" + (++roomCount);
                    room.variant = packet.variant;
                    room.autoMatch = packet.autoMatch;
                    rooms.put(room.roomId, room);
                    unanswered.put(room.roomId, new ArrayList<>(packet.invitees));
                    addParticipant(room, player, true);
                    for (String invitee : packet.invitees) {
                        Peer invited = peers.get(invitee);
                        addParticipant(room, invited != null ? invited.player : named(invitee, player), false);
                    }
                    answer(peer, "roomCreated", room);
                    invite(room);
                } else {
                    addParticipant(room, player, true);
                    answer(peer, "roomCreated", room);
                    connectAll(room);
                }
                break;
            case "join":
                Participant joining = room == null ? null : participant(room, player);
                if (joining == null) {
                    Packet refused = new Packet("joinedRoom");
                    refused.status = 1;
                    peer.send(refused);
                    break;
                }
                joining.connected = true;
                answered(room, player);
                answer(peer, "joinedRoom", room);
                connectAll(room);
                break;
            case "decline":
                if (room != null && participant(room, player) != null) {
                    participant(room, player).connected = false;
                    answered(room, player);
                    tellOthers(room, player, "peerDeclined");
                }
                break;
            case "leave":
                if (room != null) {
                    leave(room, player);
                }
                break;
            case "send":
                Participant to = room == null ? null : room.getParticipant(packet.to);
                if (to != null && to.connected && peers.containsKey(to.playerId)) {
                    Packet message = new Packet("message");
                    message.roomId = room.roomId;
                    message.from = room.getParticipantId(player.playerId);
                    message.data = packet.data;
                    peers.get(to.playerId).send(message);
                }
                break;
            case "unlock":
            case "increment":
                Map<String, Integer> steps = records(achievements, player);
                Integer done = steps.get(packet.id);
                // Unlocking here sets the stored value to 1, and incrementing adds packet.value to
                // the stored steps with no upper bound; in this stub the count can pass an
                // achievement's total, unlike the games service, where incremental steps stop at
                // the achievement's total.
                steps.put(packet.id, packet.op.equals("unlock") ? 1 : (done == null ? 0 : done) + (int) packet.value);
                peer.send(records(peer, "records"));
                break;
            case "score":
                Map<String, Long> best = records(scores, player);
                // Only a higher value replaces the stored one, so each leaderboard here keeps the
                // largest score; in this stub no leaderboard ranks smaller scores as better,
                // unlike the games service, where a leaderboard can be set to do so.
                if (!best.containsKey(packet.id) || best.get(packet.id) < packet.value) {
                    best.put(packet.id, packet.value);
                }
                peer.send(records(peer, "records"));
                break;
            default:
                break;
        }
    }

    private Room findAutoMatchRoom(Packet packet, Player player) {
        if (!packet.autoMatch) {
            return null;
        }
        for (Room room : rooms.values()) {
            if (room.autoMatch && room.variant == packet.variant && room.participants.size() == 1
                    && room.participants.get(0).connected
                    && !room.participants.get(0).playerId.equals(player.playerId)) {
                return room;
            }
        }
        return null;
    }

    private static Player named(String playerId, Player like) {
        Player player = new Player();
        player.playerId = playerId;
        player.displayName = playerId;
        player.iconImageUri = like.iconImageUri;
        return player;
    }

    private static void addParticipant(Room room, Player player, boolean connected) {
        Participant participant = new Participant();
        participant.participantId = "p_" + player.playerId;
        participant.playerId = player.playerId;
        participant.displayName = player.displayName;
        participant.iconImageUri = player.iconImageUri;
        participant.connected = connected;
        room.participants.add(participant);
    }

    private static Participant participant(Room room, Player player) {
        return room.getParticipant("p_" + player.playerId);
    }

    private void answer(Peer peer, String op, Room room) {
        Packet packet = new Packet(op);
        packet.room = room;
        peer.send(packet);
    }

    private void invite(Room room) {
        for (Participant participant : room.participants) {
            Peer invited = peers.get(participant.playerId);
            if (!participant.connected && invited != null) {
                Packet packet = new Packet("invitation");
                packet.invitation = new Invitation();
                packet.invitation.invitationId = room.roomId;
                packet.invitation.inviter = room.participants.get(0);
                packet.invitation.variant = room.variant;
                invited.send(packet);
            }
        }
    }

    /** Once every participant is in, each is told that the others are connected. */
    private void connectAll(Room room) {
        for (Participant participant : room.participants) {
            if (!participant.connected) {
                return;
            }
        }
        for (Participant participant : room.participants) {
            Peer peer = peers.get(participant.playerId);
            if (peer != null) {
                Packet packet = new Packet("peersConnected");
                packet.room = room;
                packet.participantIds = room.getParticipantIds();
                packet.participantIds.remove(participant.participantId);
                peer.send(packet);
            }
        }
    }

    /** Sends op to every connected participant but player, naming player's participant. */
    private void tellOthers(Room room, Player player, String op) {
        for (Participant other : room.participants) {
            Peer peer = peers.get(other.playerId);
            if (other.connected && !other.playerId.equals(player.playerId) && peer != null) {
                Packet packet = new Packet(op);
                packet.room = room;
                packet.participantIds = Collections.singletonList(participant(room, player).participantId);
                peer.send(packet);
            }
        }
    }

    private void leave(Room room, Player player) {
        Participant leaving = participant(room, player);
        if (leaving != null && leaving.connected) {
            leaving.connected = false;
            tellOthers(room, player, "peerLeft");
            withdrawInvitations(room);
        }
        for (Participant participant : room.participants) {
            if (participant.connected) {
                return;
            }
        }
        rooms.remove(room.roomId);
    }

    private void answered(Room room, Player player) {
        List<String> waiting = unanswered.get(room.roomId);
        if (waiting != null) {
            waiting.remove(player.playerId);
        }
    }

    /** The room was left: each invitee who has not answered and is signed in is told, once. */
    private void withdrawInvitations(Room room) {
        List<String> waiting = unanswered.remove(room.roomId);
        if (waiting == null) {
            return;
        }
        for (String invitee : waiting) {
            Peer peer = peers.get(invitee);
            if (peer != null) {
                Packet packet = new Packet("invitationRemoved");
                packet.invitationId = room.roomId;
                peer.send(packet);
            }
        }
    }

    private synchronized void dropped(Peer peer) {
        if (peer.player == null || peers.get(peer.player.playerId) != peer) {
            return;
        }
        peers.remove(peer.player.playerId);
        for (Room room : new ArrayList<>(rooms.values())) {
            leave(room, peer.player);
        }
    }

    private static <T> Map<String, T> records(Map<String, Map<String, T>> all, Player player) {
        Map<String, T> mine = all.get(player.playerId);
        if (mine == null) {
            mine = new HashMap<>();
            all.put(player.playerId, mine);
        }
        return mine;
    }

    private Packet records(Peer peer, String op) {
        Packet packet = new Packet(op);
        packet.achievements = records(achievements, peer.player);
        packet.scores = records(scores, peer.player);
        return packet;
    }
}
