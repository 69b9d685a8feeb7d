/*
 * Stand-in for the games service's Room (no registry serves it): a room of the stand-in game
 * server, its variant and its participants in the order they came, the same on every side.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {

    public String roomId;
    public int variant;
    public boolean autoMatch;
    public ArrayList<Participant> participants = new ArrayList<>();

    public String getRoomId() {
        return roomId;
    }

    public String getCreatorId() {
        return participants.get(0).participantId;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant participant : participants) {
            ids.add(participant.participantId);
        }
        return ids;
    }

    public Participant getParticipant(String participantId) {
        for (Participant participant : participants) {
            if (participant.participantId.equals(participantId)) {
                return participant;
            }
        }
        return null;
    }

    public String getParticipantId(String playerId) {
        for (Participant participant : participants) {
            if (participant.playerId.equals(playerId)) {
                return participant.participantId;
            }
        }
        return null;
    }
}
