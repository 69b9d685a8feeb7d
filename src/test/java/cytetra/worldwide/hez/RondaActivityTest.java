package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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

@RunWith(RobolectricTestRunner.class)
public class RondaActivityTest {

    private RondaActivity activity;

    @Before
    public void setUp() throws Exception {
        Driver.newApp();
        activity = Robolectric.buildActivity(RondaActivity.class).setup().get();
    }

    private boolean myTurn() throws Exception {
        return (Boolean) Driver.get(activity, "userTurn") && (Boolean) Driver.get(activity, "canPlay");
    }

    private List<Integer> fieldNumbers() throws Exception {
        List<Integer> numbers = new ArrayList<>();
        for (Card card : ((CardManager) Driver.get(activity, "cardManager")).fieldCards) {
            numbers.add(card.cardNumber);
        }
        return numbers;
    }

    /** The card a user would play: one that captures if any, else the first (or the forced one). */
    private Card choose() throws Exception {
        int forced = Driver.get(activity, "userCardNumberToPlay");
        List<Integer> field = fieldNumbers();
        for (Card card : activity.userLayout.userCards) {
            if (forced == 0 ? field.contains(card.cardNumber) : card.cardNumber == forced) {
                return card;
            }
        }
        return activity.userLayout.userCards.get(0);
    }

    private Dialog resultDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.match_result) != null
                ? dialog : null;
    }

    @Test
    public void dealsFourAndFourAndTheCpuLeads() throws Exception {
        for (int t = 0; t < 100 && activity.userLayout.userCards.size() < 4; t++) {
            Driver.idle(50);
        }
        assertEquals(4, activity.cpuLayout.userCards.size());
        assertEquals(4, activity.userLayout.userCards.size());
        assertEquals(40 - 8, ((CardManager) Driver.get(activity, "cardManager")).deckCards.size());
        Driver.idle(2000);
        assertTrue(myTurn());
        assertEquals(3, activity.cpuLayout.userCards.size());
    }

    @Test
    public void aRondaOrTringaInTheDealScoresForItsHolder() throws Exception {
        for (int tries = 0; tries < 60; tries++) {
            for (int t = 0; t < 100 && activity.userLayout.userCards.size() < 4; t++) {
                Driver.idle(50);
            }
            Driver.idle(400);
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
        for (int next = card.cardNumber; field.contains(next); next = next == 7 ? 10 : next + 1) {
            taken.add(next);
        }
        return taken;
    }

    /**
     * Plays as a user would until the user holds a plain capture (not an answer to the card just
     * laid) that takes whole, or does not take whole, the field; returns that card, unplayed.
     */
    private Card playUntilCapture(boolean takesAll) throws Exception {
        for (int step = 0; step < 4000; step++) {
            if (myTurn()) {
                Card card = choose();
                Card laid = ((CardManager) Driver.get(activity, "cardManager")).upperFieldCard;
                if ((Integer) Driver.get(activity, "userCardNumberToPlay") == 0 && !run(card).isEmpty()
                        && (laid == null || laid.cardNumber != card.cardNumber)
                        && (run(card).size() == fieldNumbers().size()) == takesAll) {
                    return card;
                }
                activity.userLayout.getViewByCard(card).performClick();
            }
            if (resultDialog() != null) {
                resultDialog().findViewById(R.id.userRematchBtn).performClick();
            }
            Driver.idle(200);
        }
        throw new AssertionError("the user never held such a capture");
    }

    @Test
    public void aCaptureTakesTheRunAboveIt() throws Exception {
        Card card = playUntilCapture(false);
        List<Integer> taken = run(card);
        int before = fieldNumbers().size();
        activity.userLayout.getViewByCard(card).performClick();
        Driver.idle(350);
        List<Integer> after = fieldNumbers();
        for (int number : taken) {
            assertFalse(after.contains(number));
        }
        assertEquals(before - taken.size(), after.size());
    }

    @Test
    public void aCaptureThatEmptiesTheFieldScoresMissa() throws Exception {
        Card card = playUntilCapture(true);
        int before = Driver.get(activity, "scoreUser");
        activity.userLayout.getViewByCard(card).performClick();
        Driver.idle(350);
        assertTrue(fieldNumbers().isEmpty());
        // a plain capture scores nothing by itself: the point is the missa's
        assertTrue((int) Driver.get(activity, "scoreUser") >= before + 1);
    }

    @Test
    public void aMatchEndsAbove40AndARematchStartsFromZero() throws Exception {
        Dialog result = null;
        for (int step = 0; step < 20000 && result == null; step++) {
            if (myTurn()) {
                activity.userLayout.getViewByCard(choose()).performClick();
            }
            Driver.idle(200);
            result = resultDialog();
        }
        int user = Driver.get(activity, "scoreUser");
        int cpu = Driver.get(activity, "scoreCpu");
        assertTrue(user > 40 || cpu > 40);
        result.findViewById(R.id.userRematchBtn).performClick();
        Driver.idle(1500);
        assertEquals("0 - 0", activity.score.getText().toString());
        Driver.idle(4000);
        assertEquals(4, activity.userLayout.userCards.size());
    }
}
