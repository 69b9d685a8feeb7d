/*
 * Stand-in for the games service's Invitation (no registry serves it): who invites, to which game
 * variant, and the id that joins the inviter's room.
 */
package com.google.android.gms.games.multiplayer;

public class Invitation {

    public String invitationId;
    public Participant inviter;
    public int variant;

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    public int getVariant() {
        return variant;
    }
}
