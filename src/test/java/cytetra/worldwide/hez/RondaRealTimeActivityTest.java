package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.beans.HezTurn;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.PlayerAction;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RondaRealTimeActivityTest extends Online {

    private RondaRealTimeActivity activity;

    private RondaRealTimeActivity open(String type) {
        Intent intent = new Intent(home, RondaRealTimeActivity.class).putExtra("GAME_TYPE", type);
        return Robolectric.buildActivity(RondaRealTimeActivity.class, intent).setup().get();
    }

    /** Quick match against Bob on Ronda's variant: the user's side deals, Bob moves first. */
    private void quickMatch(String name) throws Exception {
        signIn(name);
        activity = open("QUICK");
        Driver.idle(200);
        Games.RealTimeMultiplayer.create(bob.client, bob.config()
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0))
                .setVariant(CardGame.RONDA.ordinal()).build());
        assertEquals(40, bob.waitForTurn(PlayerAction.INIT_GAME).deck.size());
        bob.waitForTurn(PlayerAction.GAME_START);
    }

    /** Bob's move, from his hand as the user's screen holds it: a capture if he has one. */
    private void bobPlays() throws Exception {
        CardManager manager = Driver.get(activity, "cardManager");
        Card chosen = activity.cpuLayout.userCards.get(0);
        for (Card card : activity.cpuLayout.userCards) {
            if ((manager.upperFieldCard != null && card.cardNumber == manager.upperFieldCard.cardNumber)
                    || activity.fieldLayout.hasCardNumber(card.cardNumber)) {
                chosen = card;
            }
        }
        HezTurn turn = new HezTurn();
        turn.cardPlayed = chosen;
        bob.send(PlayerAction.PLAY_CARD, turn);
    }

    @Test
    public void quickMatchPlaysAlikeAndTheStayerWins() throws Exception {
        quickMatch("RondaQuick");
        Driver.idle(300);
        assertEquals(4, activity.userLayout.userCards.size());
        bobPlays();
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Boolean) Driver.get(activity, "userTurn") && (Boolean) Driver.get(activity, "canPlay");
            }
        });
        assertEquals(3, activity.cpuLayout.userCards.size());
        Card mine = activity.userLayout.userCards.get(0);
        bob.turns.clear();
        activity.userLayout.getViewByCard(mine).performClick();
        HezTurn seen = bob.waitForTurn(PlayerAction.PLAY_CARD);
        assertEquals(mine.cardNumber, seen.cardPlayed.cardNumber);
        assertEquals(mine.cardColor, seen.cardPlayed.cardColor);

        Games.RealTimeMultiplayer.leave(bob.client, bob, bob.room.getRoomId());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.match_result) != null
                        && home.getString(R.string.win).contentEquals(
                        ((android.widget.TextView) dialog.findViewById(R.id.match_result)).getText());
            }
        });
    }

    @Test
    public void aRondaInvitationIsDeclinedOrAcceptedFromTheBanner() throws Exception {
        signIn("RondaBanner");
        ArrayList<String> invitees = new ArrayList<>();
        invitees.add(Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient));
        final android.widget.RelativeLayout root = home.rootLayout;
        Callable<Boolean> banner = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.acceptBtn) != null;
            }
        };
        Games.RealTimeMultiplayer.create(bob.client, bob.config().addPlayersToInvite(invitees)
                .setVariant(CardGame.RONDA.ordinal()).build());
        Driver.waitFor(banner);
        root.findViewById(R.id.declineBtn).performClick();
        bob.waitFor("peerDeclined");
        Driver.idle(600);

        Games.RealTimeMultiplayer.create(bob.client, bob.config().addPlayersToInvite(invitees)
                .setVariant(CardGame.RONDA.ordinal()).build());
        Driver.waitFor(banner);
        root.findViewById(R.id.acceptBtn).performClick();
        Driver.idle(600);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RondaRealTimeActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(RondaRealTimeActivity.class, intent).setup().get();
        bob.waitFor("peersConnected");
        HezTurn init = bob.sendDeck(PlayerAction.INIT_GAME, CardGame.RONDA);
        // the user's side is dealt first, from Bob's deck, and waits for Bob to move
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.cpuLayout.userCards.size() == 4;
            }
        });
        assertEquals(init.deck.get(0).cardNumber, activity.userLayout.userCards.get(0).cardNumber);
        assertEquals(4, activity.userLayout.userCards.size());
    }

    @Test
    public void withFriendsTheInvitationIsForRonda() throws Exception {
        signIn("RondaFriends");
        activity = open("FRIENDS");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(Games.Players.getCurrentPlayerId(bob.client));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYERS, picked));
        bob.waitFor("invitation");
        assertEquals(CardGame.RONDA.ordinal(), bob.invitation.getVariant());
        Games.RealTimeMultiplayer.join(bob.client,
                bob.config().setInvitationIdToAccept(bob.invitation.getInvitationId()).build());
        assertEquals(40, bob.waitForTurn(PlayerAction.INIT_GAME).deck.size());
        bob.waitForTurn(PlayerAction.GAME_START);
    }

    /**
     * Both play, the user a capture when there is one and Bob the same from his hand, until done
     * holds or the match ends; returns the result dialog, if it shows.
     */
    private Dialog play(Callable<Boolean> done) throws Exception {
        int answered = 0;
        Dialog result = null;
        for (int step = 0; step < 5000 && result == null && !done.call(); step++) {
            if (bob.turns.size() > answered && !(Boolean) Driver.get(activity, "userTurn")
                    && bob.turns.get(bob.turns.size() - 1).action != PlayerAction.INIT_GAME
                    && bob.turns.get(bob.turns.size() - 1).action != PlayerAction.NEXT_DRAW) {
                answered = bob.turns.size();
                Driver.idle(1500);
                if (!activity.cpuLayout.userCards.isEmpty()) {
                    bobPlays();
                }
            }
            if ((Boolean) Driver.get(activity, "userTurn") && (Boolean) Driver.get(activity, "canPlay")) {
                Card chosen = activity.userLayout.userCards.get(0);
                for (Card card : activity.userLayout.userCards) {
                    if (activity.fieldLayout.hasCardNumber(card.cardNumber)) {
                        chosen = card;
                    }
                }
                activity.userLayout.getViewByCard(chosen).performClick();
            }
            Driver.idle(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.userRematchBtn) != null) {
                result = dialog;
            }
        }
        return result;
    }

    @Test
    public void aWholeDeckIsPlayedAndBobsNextDeckIsDealt() throws Exception {
        quickMatch("RondaDeck");
        Dialog result = play(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((CardManager) Driver.get(activity, "cardManager")).deckCards.isEmpty()
                        && activity.userLayout.userCards.isEmpty() && activity.cpuLayout.userCards.isEmpty();
            }
        });
        assertEquals(null, result);
        // the last card was the user's, so Bob's side deals next
        HezTurn next = bob.sendDeck(PlayerAction.NEXT_DRAW, CardGame.RONDA);
        Card first = next.deck.get(0);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.cpuLayout.userCards.size() == 4;
            }
        });
        assertEquals(4, activity.userLayout.userCards.size());
        assertEquals(first.cardNumber, activity.userLayout.userCards.get(0).cardNumber);
        assertEquals(32, ((CardManager) Driver.get(activity, "cardManager")).deckCards.size());
    }

    @Test
    public void aRematchStartsFromZeroAndClearsTheVotes() throws Exception {
        quickMatch("RondaRematch");
        java.lang.reflect.Field score = RondaRealTimeActivity.class.getDeclaredField("scoreUser");
        score.setAccessible(true);
        score.set(activity, 40);
        Dialog result = play(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
        bob.send(PlayerAction.REMATCH, new HezTurn());
        result.findViewById(R.id.userRematchBtn).performClick();
        Driver.idle(500);
        bob.sendDeck(PlayerAction.INIT_GAME, CardGame.RONDA);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0 - 0".equals(activity.score.getText().toString());
            }
        });
        assertFalse((Boolean) Driver.get(activity, "iWantRematch"));
        assertFalse((Boolean) Driver.get(activity, "uWantRematch"));
    }
}
