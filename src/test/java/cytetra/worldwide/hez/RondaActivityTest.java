/*
 * Plays RondaActivity against its CPU side under Robolectric, from a fresh app state each time.
 * Deals are random, so the tests play on as a user would until the case they need turns up,
 * tapping cards through play and answering the result dialog with a rematch. State is read from
 * private fields by name through Driver.get (userTurn, canPlay, cardManager, userCardNumberToPlay,
 * scoreUser, scoreCpu). Renaming one of those fields breaks these tests at run time, not at
 * compile time. run works out which field numbers a card would take.
 */
package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RondaActivityTest {

    private RondaActivity activity;

    @Before
    public void setUp() throws Exception {
        Driver.newApp();
        activity = Robolectric.buildActivity(RondaActivity.class).setup().get();
    }

    private boolean myTurn() throws Exception {
        // Both the private userTurn and canPlay flags must be true.
        return (Boolean) Driver.get(activity, "userTurn") && (Boolean) Driver.get(activity, "canPlay");
    }

    /**
     * The numbers of the field cards in the card manager's order, with duplicates kept.
     */
    private List<Integer> fieldNumbers() throws Exception {
        List<Integer> numbers = new ArrayList<>();
        for (Card card : ((CardManager) Driver.get(activity, "cardManager")).fieldCards) {
            numbers.add(card.cardNumber);
        }
        return numbers;
    }

    /** Whether the user may play now: the user's turn, input open and a card in hand. */
    private boolean canPlay() throws Exception {
        return myTurn() && !activity.userLayout.userCards.isEmpty();
    }

    /** The card a user would play: the forced one, else one that captures if any, else the first. */
    private Card choose() throws Exception {
        return Driver.choose(activity.userLayout, activity.fieldLayout,
                (Integer) Driver.get(activity, "userCardNumberToPlay"));
    }

    /** The result dialog while it waits for the user's answer. */
    private Dialog resultDialog() {
        Dialog dialog = Driver.shown(R.id.match_result);
        // A dialog with match_result counts only while its rematch button is visible; otherwise
        // this returns null.
        return dialog != null && dialog.findViewById(R.id.userRematchBtn).getVisibility() == View.VISIBLE
                ? dialog : null;
    }

    /** Waits until the user's four cards of the deal have landed. */
    private void waitForTheDeal() throws Exception {
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Driver.dealt(activity.userLayout, 4);
            }
        });
    }

    @Test
    public void dealsFourAndFourAndTheCpuLeads() throws Exception {
        waitForTheDeal();
        assertEquals(4, activity.cpuLayout.userCards.size());
        // A 40-card deck less four cards each for the user and the CPU leaves 32.
        assertEquals(40 - 8, ((CardManager) Driver.get(activity, "cardManager")).deckCards.size());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return myTurn();
            }
        });
        // The CPU leads, so by the user's first turn it has laid one of its four cards.
        assertEquals(3, activity.cpuLayout.userCards.size());
    }

    @Test
    public void aRondaOrTringaInTheDealScoresForItsHolder() throws Exception {
        // Tries up to 60 random deals, and each miss builds a new activity for a fresh deal.
        for (int tries = 0; tries < 60; tries++) {
            waitForTheDeal();
            java.util.HashMap<Integer, Integer> mine = activity.userLayout.getCards();
            if (mine.size() == 1 && activity.cpuLayout.getCards().isEmpty()) {
                int points = mine.containsValue(2) ? 1 : 5;
                assertEquals(points + " - 0", activity.score.getText().toString());
                return;
            }
            activity = Robolectric.buildActivity(RondaActivity.class).setup().get();
        }
        throw new AssertionError("no deal gave the user alone a ronda or tringa");
    }

    @Test
    public void backPressLeavesOrKeepsPlaying() {
        activity.onBackPressed();
        // In this activity, confirm keeps the game running and cancel finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The numbers that card takes from the field: its own and the run above it. */
    private List<Integer> run(Card card) throws Exception {
        List<Integer> field = fieldNumbers();
        List<Integer> taken = new ArrayList<>();
        // After 7 the walk jumps to 10. With card 6 and a field of 6, 7, 10 and 2, it takes 6, 7
        // and 10 and stops at 11; a card whose number is not on the field takes nothing.
        for (int next = card.cardNumber; field.contains(next); next = next == 7 ? 10 : next + 1) {
            taken.add(next);
        }
        return taken;
    }

    /**
     * Plays as a user would until the user holds a plain capture (not an answer to the card just
     * laid, nor the last card of the deal, whose end scores too) that takes whole, or does not take
     * whole, the field; returns that card, unplayed.
     */
    private Card playUntilCapture(final boolean takesAll) throws Exception {
        // A one-slot array carries the chosen card out of the anonymous callable.
        final Card[] capture = new Card[1];
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (canPlay()) {
                    Card card = choose();
                    Card laid = ((CardManager) Driver.get(activity, "cardManager")).upperFieldCard;
                    // Accepts only a card that meets all of these: no forced number binds it, it
                    // captures, its number differs from the card just laid, and it is not the last
                    // in hand. Its run must also cover the whole field exactly when takesAll is
                    // true.
                    if ((Integer) Driver.get(activity, "userCardNumberToPlay") == 0 && !run(card).isEmpty()
                            && (laid == null || laid.cardNumber != card.cardNumber)
                            && activity.userLayout.userCards.size() > 1
                            && (run(card).size() == fieldNumbers().size()) == takesAll) {
                        capture[0] = card;
                        return true;
                    }
                    // Any other choice is played so the game moves on.
                    play(card);
                }
                if (resultDialog() != null) {
                    // A match that ends during the search is answered with a rematch so play
                    // continues.
                    resultDialog().findViewById(R.id.userRematchBtn).performClick();
                }
                return false;
            }
        });
        return capture[0];
    }

    /** Taps the card and waits until it has landed on the field. */
    private void play(final Card card) throws Exception {
        // The card counts as played once it has left the user's hand.
        activity.userLayout.getViewByCard(card).performClick();
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.userLayout.userCards.contains(card);
            }
        });
    }

    @Test
    public void aCaptureTakesTheRunAboveIt() throws Exception {
        Card card = playUntilCapture(false);
        List<Integer> taken = run(card);
        // Field size before the capture. Afterwards it must be smaller by exactly the run's
        // length, and none of the taken numbers may remain.
        int before = fieldNumbers().size();
        play(card);
        List<Integer> after = fieldNumbers();
        for (int number : taken) {
            assertFalse(after.contains(number));
        }
        assertEquals(before - taken.size(), after.size());
    }

    @Test
    public void aCaptureThatEmptiesTheFieldScoresMissa() throws Exception {
        Card card = playUntilCapture(true);
        // The user's score just before the capture that clears the field.
        int before = Driver.get(activity, "scoreUser");
        play(card);
        assertTrue(fieldNumbers().isEmpty());
        // a plain capture scores nothing by itself: the point is the missa's
        assertEquals(before + 1, (int) Driver.get(activity, "scoreUser"));
    }

    @Test
    public void aMatchEndsAbove40AndARematchStartsFromZero() throws Exception {
        // Plays every user turn until the result dialog asks for an answer.
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (canPlay()) {
                    play(choose());
                }
                return resultDialog() != null;
            }
        });
        int user = Driver.get(activity, "scoreUser");
        int cpu = Driver.get(activity, "scoreCpu");
        // One side must have passed 40.
        assertTrue(user > 40 || cpu > 40);
        // The rematch resets the score line to 0 - 0, and a new deal of four cards must land.
        resultDialog().findViewById(R.id.userRematchBtn).performClick();
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0 - 0".equals(activity.score.getText().toString());
            }
        });
        waitForTheDeal();
    }
}
