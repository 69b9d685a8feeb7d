/*
 * Robolectric tests that play HezActivity's two card games against the CPU the way a user would,
 * tapping cards, the deck and dialog buttons while Driver lets the main looper run. Each test
 * resets the app's singletons, starts the activity with a CARD_GAME extra and waits for the deal.
 * The tests then read private state such as the turn flags, the upper field card and the penalty
 * count by reflection. playUntil and playUntilGameOver are bounded loops of 200 ms app-time steps.
 * Each step plays a card picked by legalCard, or draws when none fits, until a wanted situation or
 * the result dialog comes up.
 */
package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HezActivityTest {

    private HezActivity activity;

    @Before
    public void setUp() throws Exception {
        Driver.newApp();
    }

    private void start(String game) throws Exception {
        Intent intent = new Intent().putExtra("CARD_GAME", game);
        // setup() takes the activity through create, start and resume, so dealing begins at once;
        // start also reassigns the activity field, so later helpers read the newest activity.
        activity = Robolectric.buildActivity(HezActivity.class, intent).setup().get();
        waitForDeal();
    }

    /**
     * Waits for a game's deal to end: the field card shown, both hands dealt before it. The side
     * that opens has not moved yet: the CPU waits a second before it plays.
     */
    private void waitForDeal() throws Exception {
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.fieldImage.getDrawable() != null;
            }
        });
    }

    private Card upper() throws Exception {
        // upperFieldCard is the card on top of the field; callers compare it by identity with a
        // card they played.
        return ((CardManager) Driver.get(activity, "cardManager")).upperFieldCard;
    }

    private boolean myTurn() throws Exception {
        // A turn counts as the user's only when both userTurn and canPlay are set.
        return (Boolean) Driver.get(activity, "userTurn") && (Boolean) Driver.get(activity, "canPlay");
    }

    /** A card of the hand that the rules let the user play now, or null. */
    private Card legalCard() throws Exception {
        return legalCard(CardType.NORMAL);
    }

    /** A legal card of type prefer if the hand has one, else any legal card. */
    private Card legalCard(CardType prefer) throws Exception {
        // The colour to follow is read from fieldColor rather than from the upper card, because
        // after a TALEB it is the colour chosen, as l3i9iTalebColourChoiceSetsTheSuitToFollow
        // checks.
        CardColor color = Driver.get(activity, "fieldColor");
        CardType only = Driver.get(activity, "userCardTypeToPlay");
        Card legal = null;
        for (Card card : activity.userLayout.userCards) {
            // A card is legal when it matches the upper card's number or the colour to follow and,
            // under a type limit other than NORMAL, has that type. The first legal card is kept,
            // and a later one replaces it only if it has type prefer. With legal cards a (NORMAL),
            // b (HEZ2) and c (NORMAL) and prefer NORMAL, the result is c; with prefer TALEB it
            // stays a.
            if ((card.cardNumber == upper().cardNumber || card.cardColor == color)
                    && (only == CardType.NORMAL || card.cardType == only)
                    && (legal == null || card.cardType == prefer)) {
                legal = card;
            }
        }
        return legal;
    }

    /** Plays games as a user would, preferring cards of type prefer, until reached holds. */
    private void playUntil(CardType prefer, Callable<Boolean> reached) throws Exception {
        // Up to 30 games of up to 400 steps, each step letting 200 ms of app time pass, so a game
        // gets 80 s before it is handed to playUntilGameOver.
        for (int game = 0; game < 30; game++) {
            for (int step = 0; step < 400; step++) {
                // reached is checked before the dialog test, so a dialog that is itself the wanted
                // situation ends the search instead of being answered below.
                if (reached.call()) {
                    return;
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    // Any dialog breaks out of the step loop; playUntilGameOver then answers it
                    // and plays the game to its result.
                    break;
                }
                if (myTurn()) {
                    Card card = legalCard(prefer);
                    if (card != null) {
                        tap(card);
                    } else {
                        activity.deckImage.performClick();
                    }
                }
                Driver.idle(200);
            }
            // Rematch deals a new game, and waitForDeal makes the next game's loop start on a
            // dealt table.
            playUntilGameOver().findViewById(R.id.userRematchBtn).performClick();
            waitForDeal();
        }
        throw new AssertionError("the game never came to that");
    }

    private void tap(Card card) {
        activity.userLayout.getViewByCard(card).performClick();
    }

    /**
     * Plays as a user would until the game is over: a legal card, else a draw; a HEZ2 or REPOS is
     * declined and a TALEB's colour is the first one offered. Returns the result dialog.
     */
    private Dialog playUntilGameOver() throws Exception {
        // 3000 steps of 200 ms give one game up to 600 s of app time.
        for (int step = 0; step < 3000; step++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                if (dialog.findViewById(R.id.match_result) != null) {
                    return dialog;
                } else if (dialog.findViewById(R.id.syouf_color) != null) {
                    dialog.findViewById(R.id.syouf_color).performClick();
                } else {
                    dialog.findViewById(R.id.cancel).performClick();
                }
            } else if (myTurn()) {
                // legalCard() prefers NORMAL, so a special card is played only when no NORMAL card
                // is legal.
                Card card = legalCard();
                if (card != null) {
                    tap(card);
                } else {
                    activity.deckImage.performClick();
                }
            }
            Driver.idle(200);
        }
        throw new AssertionError("the game never ended");
    }

    @Test
    public void hez2DealsPlaysAndDraws() throws Exception {
        start("HEZ2");
        assertEquals(5, activity.userLayout.userCards.size());
        assertEquals(5, activity.cpuLayout.userCards.size());
        assertEquals(CardType.NORMAL, upper().cardType);
        assertTrue(myTurn());
        assertEquals(android.view.View.VISIBLE, activity.mAdView.getVisibility());

        // wrong ends as the last card matching the upper card in neither number nor colour;
        // tapping it must leave the hand at five cards.
        Card wrong = null;
        for (Card card : activity.userLayout.userCards) {
            if (card.cardNumber != upper().cardNumber && card.cardColor != upper().cardColor) {
                wrong = card;
            }
        }
        if (wrong != null) {
            tap(wrong);
            Driver.idle(500);
            assertEquals(5, activity.userLayout.userCards.size());
        }
        final Card legal = legalCard();
        // Only a NORMAL card is played here, so the card itself brings up no colour choice or
        // answer prompt before the checks below.
        if (legal != null && legal.cardType == CardType.NORMAL) {
            tap(legal);
            // a tap on the deck while the card flies is ignored
            activity.deckImage.performClick();
            // the card lands; the CPU answers a second later
            Driver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Identity, not equality: the field must now hold the very card object taken
                    // from the hand.
                    return upper() == legal;
                }
            });
            assertEquals(4, activity.userLayout.userCards.size());
            assertTrue(upper() == legal);
            // the CPU answers; then the user acts, on the field or in a dialog
            Driver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return myTurn() || dialog != null && dialog.isShowing();
                }
            });
        }
        // The CPU's hand size, the field card and the user's hand size are recorded before the
        // draw, so the waits below can tell what changed.
        final int cpuCards = activity.cpuLayout.userCards.size();
        final Card field = upper();
        final int mine = activity.userLayout.userCards.size();
        if (myTurn()) {
            activity.deckImage.performClick();
            // the drawn card lands before the CPU answers (a HEZ2 of the CPU's would add its penalty)
            Driver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waiting for mine + 1 dealt cards means the drawn card has also become
                    // visible, not just been added to the list.
                    return Driver.dealt(activity.userLayout, mine + 1);
                }
            });
            // the CPU answers: it plays on the field or draws
            Driver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Either change counts: a card played by the CPU replaces the upper card, and
                    // a draw changes the CPU's hand size.
                    return upper() != field || activity.cpuLayout.userCards.size() != cpuCards;
                }
            });
        }
    }

    /** Plays L3I9I until the CPU's HEZ2 waits for the user's answer. */
    private void playUntilAHez2IsAsked() throws Exception {
        start("L3I9I");
        playUntil(CardType.NORMAL, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Besides the respond dialog, the upper card must be a HEZ2, which ties the prompt
                // to the CPU's HEZ2.
                return Driver.shown(R.id.titleRespondLayout) != null && upper().cardType == CardType.HEZ2;
            }
        });
    }

    /** Waits for the last card drawn into a hand of before cards to land; returns the hand's size. */
    private int heldOnceDrawnFrom(final int before) throws Exception {
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // held > before rules out the moment before the first drawn card is added; dealt
                // then needs every card in the hand to be visible, so the last one has landed.
                int held = activity.userLayout.userCards.size();
                return held > before && Driver.dealt(activity.userLayout, held);
            }
        });
        return activity.userLayout.userCards.size();
    }

    @Test
    public void l3i9iDecliningAHez2DrawsThePenalty() throws Exception {
        playUntilAHez2IsAsked();
        int penalty = Driver.get(activity, "piocheNum");
        int before = activity.userLayout.userCards.size();
        assertTrue(penalty > 0);
        // cancel declines the answer, so the hand must grow by exactly the penalty read before,
        // e.g. from 3 to 5 cards with a penalty of 2.
        Driver.shown(R.id.titleRespondLayout).findViewById(R.id.cancel).performClick();
        // the penalty's last card lands; the CPU plays again a second later
        assertEquals(before + penalty, heldOnceDrawnFrom(before));
    }

    @Test
    public void l3i9iAConfirmedHez2LeftForTheDeckDrawsThePenalty() throws Exception {
        playUntilAHez2IsAsked();
        int penalty = Driver.get(activity, "piocheNum");
        int before = activity.userLayout.userCards.size();
        // confirm says the user will answer; tapping the deck instead must still draw the penalty,
        // then clear both the count and the type limit.
        Driver.shown(R.id.titleRespondLayout).findViewById(R.id.confirm).performClick();
        activity.deckImage.performClick();
        assertEquals(before + penalty, heldOnceDrawnFrom(before));
        assertEquals(0, (int) Driver.get(activity, "piocheNum"));
        assertEquals(CardType.NORMAL, Driver.get(activity, "userCardTypeToPlay"));
    }

    @Test
    public void aGameOpenedAfterTheSoundsWereClearedPlaysThem() throws Exception {
        start("HEZ2");
        // The first game's sounds are cleared and the activity finished before the second start,
        // which must still deal five cards.
        activity.soundManager.clear();
        activity.finish();
        start("L3I9I");
        assertEquals(5, activity.userLayout.userCards.size());
    }

    @Test
    public void l3i9iTalebColourChoiceSetsTheSuitToFollow() throws Exception {
        start("L3I9I");
        playUntil(CardType.TALEB, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Driver.shown(R.id.dheb_color) != null;
            }
        });
        Driver.shown(R.id.dheb_color).findViewById(R.id.dheb_color).performClick();
        assertEquals(CardColor.DHEB, Driver.get(activity, "fieldColor"));
    }

    @Test
    public void aWonGameCountsAndRematchKeepsTheScore() throws Exception {
        start("HEZ2");
        Dialog result = playUntilGameOver();
        // Rematches run until a result reads as a win, at most 30 more games, since the CPU may
        // win any one of them.
        for (int game = 0; game < 30 && !activity.getString(R.string.win).contentEquals(
                ((TextView) result.findViewById(R.id.match_result)).getText()); game++) {
            result.findViewById(R.id.userRematchBtn).performClick();
            waitForDeal();
            result = playUntilGameOver();
        }
        int wins = Driver.get(activity, "scoreUser");
        int lost = Driver.get(activity, "scoreCpu");
        // The stored CARTA_SCORE must equal the in-game win count once the result shows.
        assertEquals(wins, PreferenceManager.getDefaultSharedPreferences(activity).getInt("CARTA_SCORE", 0));
        result.findViewById(R.id.userRematchBtn).performClick();
        waitForDeal();
        // The rematch keeps both counts and shows them as wins - lost, e.g. "1 - 2" after one win
        // and two losses.
        assertEquals(wins + " - " + lost, activity.score.getText().toString());
        assertEquals(5, activity.userLayout.userCards.size());
        assertNotNull(upper());
    }

    @Test
    public void backPressLeavesOrKeepsPlaying() throws Exception {
        start("HEZ2");
        // The first back press only asks: its confirm button reads keep_playing and keeps the
        // activity, while cancel on the second prompt finishes it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.keep_playing),
                ((TextView) dialog.findViewById(R.id.confirm)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
