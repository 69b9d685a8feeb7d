/*
 * Tests RondaRealTimeActivity end to end under Robolectric against a second signed-in player, bob,
 * who trades turns with the activity over the real-time multiplayer API and records what he
 * receives. The tests cover quick matching, invitations from the home screen's banner, a withdrawn
 * invitation, the friends picker, playing out a whole deck, and a rematch. The activity field is
 * shared state: quickMatch or the test itself sets it, and bobPlays and play read the screen's
 * layouts and the activity's private fields through it, so they must run only after it is set.
 * Each test signs in before it opens the activity or sends an invitation.
 */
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RondaRealTimeActivityTest extends Online {

    /**
     * Set by quickMatch or directly by a test. bobPlays and play read it, so they must not be
     * called before it is set.
     */
    private RondaRealTimeActivity activity;

    /**
     * The GAME_TYPE extra picks how the match is found; this class passes "QUICK" or "FRIENDS".
     * setup() runs the activity through create, start and resume, so its layouts exist when this
     * returns.
     */
    private RondaRealTimeActivity open(String type) {
        Intent intent = new Intent(home, RondaRealTimeActivity.class).putExtra("GAME_TYPE", type);
        return Robolectric.buildActivity(RondaRealTimeActivity.class, intent).setup().get();
    }

    /** Quick match against Bob on Ronda's variant: the user's side deals, Bob moves first. */
    private void quickMatch(String name) throws Exception {
        signIn(name);
        activity = open("QUICK");
        // the user's room comes first, so Bob is matched into it
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Driver.get(activity, "mMatch") != null;
            }
        });
        // The criteria ask for exactly one auto-matched opponent with no exclusive bit mask, and
        // the variant is RONDA's ordinal.
        Games.RealTimeMultiplayer.create(bob.client, bob.config()
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0))
                .setVariant(CardGame.RONDA.ordinal()).build());
        // The user's side deals, so Bob first gets a full 40-card deck in INIT_GAME and then
        // GAME_START; only after both may Bob move.
        assertEquals(40, bob.waitForTurn(PlayerAction.INIT_GAME).deck.size());
        bob.waitForTurn(PlayerAction.GAME_START);
    }

    /**
     * Bob's move, from his hand as the user's screen holds it: the number of the card just laid if
     * he has it (as he must in a chain), else a capture if he has one. Returns the cards he keeps.
     */
    private int bobPlays() throws Exception {
        CardManager manager = Driver.get(activity, "cardManager");
        HezTurn turn = new HezTurn();
        turn.cardPlayed = Driver.choose(activity.cpuLayout, activity.fieldLayout,
                manager.upperFieldCard == null ? 0 : manager.upperFieldCard.cardNumber);
        bob.send(PlayerAction.PLAY_CARD, turn);
        // The screen still shows the card Bob has just played, so one is taken off. For example,
        // with 4 cards shown, Bob keeps 3.
        return activity.cpuLayout.userCards.size() - 1;
    }

    @Test
    public void quickMatchPlaysAlikeAndTheStayerWins() throws Exception {
        quickMatch("RondaQuick");
        // After the deal, the user holds 4 cards.
        assertEquals(4, activity.userLayout.userCards.size());
        bobPlays();
        // The user may click only when both userTurn and canPlay are true. Waiting on just one
        // could click before Bob's card has been handled.
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Boolean) Driver.get(activity, "userTurn") && (Boolean) Driver.get(activity, "canPlay");
            }
        });
        // Bob's hand on the user's screen has dropped from 4 to 3, so his move has come in.
        assertEquals(3, activity.cpuLayout.userCards.size());
        Card mine = activity.userLayout.userCards.get(0);
        // Bob's earlier turns are cleared before the click, so the PLAY_CARD awaited next comes
        // from this click.
        bob.turns.clear();
        activity.userLayout.getViewByCard(mine).performClick();
        HezTurn seen = bob.waitForTurn(PlayerAction.PLAY_CARD);
        assertEquals(mine.cardNumber, seen.cardPlayed.cardNumber);
        assertEquals(mine.cardColor, seen.cardPlayed.cardColor);

        // Bob leaves in mid-match. The user's side, which stays, must show the result dialog with
        // the win text.
        Games.RealTimeMultiplayer.leave(bob.client, bob, bob.room.getRoomId());
        android.widget.TextView result = (android.widget.TextView) Driver.waitForDialog(R.id.match_result)
                .findViewById(R.id.match_result);
        assertEquals(home.getString(R.string.win), result.getText().toString());
    }

    @Test
    public void aRondaInvitationIsDeclinedOrAcceptedFromTheBanner() throws Exception {
        signIn("RondaBanner");
        final android.widget.RelativeLayout root = home.rootLayout;
        bobInvites(CardGame.RONDA.ordinal());
        waitForTheBanner();
        // The first invitation is declined. Bob must see peerDeclined, and the banner's accept
        // button must leave the layout, before the second invitation is sent.
        root.findViewById(R.id.declineBtn).performClick();
        bob.waitFor("peerDeclined");
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.acceptBtn) == null;
            }
        });

        bobInvites(CardGame.RONDA.ordinal());
        waitForTheBanner();
        root.findViewById(R.id.acceptBtn).performClick();
        // Accepting has to start RondaRealTimeActivity from home. The test then builds that
        // activity from the very intent the home screen started.
        Intent intent = startedFromHome();
        assertEquals(RondaRealTimeActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(RondaRealTimeActivity.class, intent).setup().get();
        bob.waitFor("peersConnected");
        // Here Bob's side sends the deck, because the user joined Bob's room.
        HezTurn init = bob.sendDeck(PlayerAction.INIT_GAME, CardGame.RONDA);
        // the user's side is dealt first, from Bob's deck, and waits for Bob to move
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is on Bob's hand reaching 4, because the user's cards are dealt first.
                return activity.cpuLayout.userCards.size() == 4;
            }
        });
        // The user's first card is the deck's first card, so the deck was dealt in order from
        // Bob's INIT_GAME.
        assertEquals(init.deck.get(0).cardNumber, activity.userLayout.userCards.get(0).cardNumber);
        assertEquals(4, activity.userLayout.userCards.size());
    }

    @Test
    public void aWithdrawnInvitationIsToldOnTheHomeScreen() throws Exception {
        signIn("RondaWithdrawn");
        bobInvites(CardGame.RONDA.ordinal());
        waitForTheBanner();
        // Waiting for roomCreated ensures bob.room is set before the leave call below reads its
        // id.
        bob.waitFor("roomCreated");
        Games.RealTimeMultiplayer.leave(bob.client, bob, bob.room.getRoomId());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "An invitation was removed.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void withFriendsTheInvitationIsForRonda() throws Exception {
        signIn("RondaFriends");
        activity = open("FRIENDS");
        // Opening with FRIENDS starts the player picker for a result. The test answers it with
        // Bob's id under EXTRA_PLAYER_IDS, as the picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(Games.Players.getCurrentPlayerId(bob.client));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
        bob.waitFor("invitation");
        // The invitation must carry RONDA's ordinal as its variant. Once Bob joins, the user's
        // side deals the 40-card deck.
        assertEquals(CardGame.RONDA.ordinal(), bob.invitation.getVariant());
        Games.RealTimeMultiplayer.join(bob.client,
                bob.config().setInvitationIdToAccept(bob.invitation.getInvitationId()).build());
        assertEquals(40, bob.waitForTurn(PlayerAction.INIT_GAME).deck.size());
        bob.waitForTurn(PlayerAction.GAME_START);
    }

    /**
     * Both play a capture when they hold one, Bob answering each move of the user's once it has come
     * in, until the match ends (returns the result dialog) or the deck is played out (returns null).
     * Bob leads every deal, as the user's side deals: the user's fourth card ends it, and Bob moves
     * again on the user's GAME_START.
     */
    private Dialog play() throws Exception {
        // A one-element array lets the anonymous Callable hand the dialog back, since it can only
        // use effectively final locals.
        final Dialog[] result = new Dialog[1];
        Driver.waitFor(new Callable<Boolean>() {
            // Index into bob.turns, kept across polls, so that each recorded turn is looked at
            // once.
            private int seen = 0;
            // Starts at 4, the size of a fresh hand. After each of Bob's moves it is reset to what
            // bobPlays returns.
            private int bobKeeps = 4;
            // Set when a PLAY_CARD comes in while Bob holds nothing, which means it was the user's
            // fourth card of the deal.
            private boolean dealOver = false;

            @Override
            public Boolean call() throws Exception {
                result[0] = Driver.shown(R.id.userRematchBtn);
                if (result[0] != null) {
                    return true;
                }
                // The deck being played out is known only when the deal is over and the deck and
                // both hands are empty. An empty deck alone can still leave cards in hand.
                if (dealOver && ((CardManager) Driver.get(activity, "cardManager")).deckCards.isEmpty()
                        && activity.userLayout.userCards.isEmpty() && activity.cpuLayout.userCards.isEmpty()) {
                    return true;
                }
                boolean bobsTurn = false;
                // Every new turn is read, but dealOver and bobsTurn keep only the last one's
                // values. Trace: Bob plays his fourth card (bobKeeps 0), then the user's PLAY_CARD
                // gives dealOver true and bobsTurn false. The user's next GAME_START gives
                // bobsTurn true again.
                for (; seen < bob.turns.size(); seen++) {
                    PlayerAction action = bob.turns.get(seen).action;
                    dealOver = action == PlayerAction.PLAY_CARD && bobKeeps == 0;
                    bobsTurn = action == PlayerAction.GAME_START || action == PlayerAction.PLAY_CARD && !dealOver;
                }
                if (bobsTurn) {
                    bobKeeps = bobPlays();
                }
                // The user clicks only when allowed and holding cards. Driver.choose picks from
                // the hand given the activity's userCardNumberToPlay, the number the user is bound
                // to follow.
                if ((Boolean) Driver.get(activity, "userTurn") && (Boolean) Driver.get(activity, "canPlay")
                        && !activity.userLayout.userCards.isEmpty()) {
                    activity.userLayout.getViewByCard(Driver.choose(activity.userLayout, activity.fieldLayout,
                            (Integer) Driver.get(activity, "userCardNumberToPlay"))).performClick();
                }
                return false;
            }
        });
        return result[0];
    }

    @Test
    public void aWholeDeckIsPlayedAndBobsNextDeckIsDealt() throws Exception {
        quickMatch("RondaDeck");
        // Null means the deck ran out before either side won.
        assertEquals(null, play());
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
        // A new deal takes 4 cards for each side from 40, so 40 - 8 = 32 stay in the deck.
        assertEquals(32, ((CardManager) Driver.get(activity, "cardManager")).deckCards.size());
    }

    @Test
    public void aRematchStartsFromZeroAndClearsTheVotes() throws Exception {
        quickMatch("RondaRematch");
        // scoreUser is private, so it is set through reflection before any capture is made.
        java.lang.reflect.Field score = RondaRealTimeActivity.class.getDeclaredField("scoreUser");
        score.setAccessible(true);
        // above 40, the match ends at the next capture
        score.set(activity, 41);
        Dialog result = play();
        // Bob's vote is sent first, so the user's click completes the pair of votes.
        bob.send(PlayerAction.REMATCH, new HezTurn());
        result.findViewById(R.id.userRematchBtn).performClick();
        // both asked: Bob's side, which did not deal the last match, deals the new one
        bob.waitForTurn(PlayerAction.REMATCH);
        bob.sendDeck(PlayerAction.INIT_GAME, CardGame.RONDA);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The score text reading "0 - 0" shows the new match has started. Both rematch
                // flags must then be false, so a later result needs fresh votes.
                return "0 - 0".equals(activity.score.getText().toString());
            }
        });
        assertFalse((Boolean) Driver.get(activity, "iWantRematch"));
        assertFalse((Boolean) Driver.get(activity, "uWantRematch"));
    }
}
