/*
 * Stand-in for the games service's RealTimeMessage (no registry serves it): the bytes that a
 * player of the room sent, and who sent them.
 */
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {

    private final String senderParticipantId;
    private final byte[] messageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
