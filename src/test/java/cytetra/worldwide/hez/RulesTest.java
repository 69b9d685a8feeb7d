/*
 * Checks card rules without a network: the deck each game builds in CardManager, how
 * UserCardLayout groups a hand and matches card types, and where FieldCardLayout lays cards out.
 * View tests run inside a bare Robolectric activity.
 */
package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.CardType;
import cytetra.worldwide.hez.views.FieldCardLayout;
import cytetra.worldwide.hez.views.UserCardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Counts the deck's cards that match number, type and effect all at once. The same card held
     * twice counts twice.
     */
    private static int count(CardManager manager, int number, CardType type, int effect) {
        int found = 0;
        for (Card card : manager.deckCards) {
            if (card.cardNumber == number && card.cardType == type && card.effect == effect) {
                found++;
            }
        }
        return found;
    }

    @Test
    public void eachGameHasItsOwnDeck() {
        CardManager hez = new CardManager(CardGame.HEZ2, false);
        assertEquals(40, hez.deckCards.size());
        assertEquals(4, count(hez, 1, CardType.REPOS, 0));
        assertEquals(4, count(hez, 2, CardType.HEZ2, 2));
        assertEquals(4, count(hez, 7, CardType.TALEB, 0));
        assertEquals(4, count(hez, 6, CardType.NORMAL, 0));

        CardManager l3i9i = new CardManager(CardGame.L3I9I, false);
        assertEquals(4, count(l3i9i, 2, CardType.REPOS, 0));
        assertEquals(4, count(l3i9i, 6, CardType.HEZ2, 1));
        assertEquals(4, count(l3i9i, 7, CardType.HEZ2, 2));
        assertEquals(4, count(l3i9i, 11, CardType.TALEB, 0));
        assertEquals(4, count(l3i9i, 1, CardType.NORMAL, 0));

        CardManager ronda = new CardManager(CardGame.RONDA, false);
        assertEquals(40, ronda.deckCards.size());
        // Ronda's 40 cards are ten numbers times four. All are NORMAL with effect 0, so no Ronda
        // card has a special type.
        for (int number : new int[]{1, 2, 3, 4, 5, 6, 7, 10, 11, 12}) {
            assertEquals(4, count(ronda, number, CardType.NORMAL, 0));
        }
    }

    @Test
    public void handCountsPairsAndTriplesAndFindsAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserCardLayout hand = new UserCardLayout(activity);
        hand.addCard(new Card(3, CardType.NORMAL, CardColor.COPAS), null);
        hand.addCard(new Card(5, CardType.NORMAL, CardColor.DHEB), null);
        hand.addCard(new Card(3, CardType.NORMAL, CardColor.SYOUF), null);
        hand.addCard(new Card(3, CardType.NORMAL, CardColor.ZRAWET), null);
        // For a hand of 3, 5, 3, 3, getCards holds one entry, 3 → 3. The single 5 is left out.
        HashMap<Integer, Integer> cards = hand.getCards();
        assertEquals(1, cards.size());
        assertEquals(3, (int) cards.get(3));

        hand.removeAllCards();
        Card hez2 = new Card(6, CardType.HEZ2, CardColor.COPAS);
        hand.addCard(new Card(6, CardType.NORMAL, CardColor.COPAS), null);
        // In this hand, a NORMAL 6 does not answer a HEZ2 6. A HEZ2 6 of DHEB then does, and so
        // does the HEZ2 7 of DHEB, which shares type and colour but not number. The HEZ2 7 of
        // SYOUF does not.
        assertFalse(hand.hasCardType(hez2));
        hand.addCard(new Card(6, CardType.HEZ2, CardColor.DHEB), null);
        assertTrue(hand.hasCardType(hez2));
        assertTrue(hand.hasCardType(new Card(7, CardType.HEZ2, CardColor.DHEB)));
        assertFalse(hand.hasCardType(new Card(7, CardType.HEZ2, CardColor.SYOUF)));
    }

    @Test
    public void fieldPlacesCardsOnTheGridAndFreesTheirPlace() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout screen = new RelativeLayout(activity);
        FieldCardLayout field = new FieldCardLayout(activity);
        // The field needs a real size inside a parent before its cards get positions. Driver.idle
        // runs before any position is read.
        screen.addView(field, new RelativeLayout.LayoutParams(400, 600));
        activity.setContentView(screen);
        Driver.idle(50);
        Card first = new Card(1, CardType.NORMAL, CardColor.COPAS);
        Card second = new Card(2, CardType.NORMAL, CardColor.COPAS);
        Card third = new Card(3, CardType.NORMAL, CardColor.COPAS);
        field.addCard(first, null);
        field.addCard(second, null);
        Driver.idle(50);
        int left = field.getViewByCard(second).getLeft();
        assertTrue(left > field.getViewByCard(first).getLeft());
        assertEquals(field.getViewByCard(first).getTop(), field.getViewByCard(second).getTop());

        // Removing the second card frees its place, so the third card takes the same left edge.
        field.removeCard(second);
        assertNull(field.getViewByCard(second));
        assertFalse(field.hasCardNumber(2));
        field.addCard(third, null);
        Driver.idle(50);
        assertEquals(left, field.getViewByCard(third).getLeft());
        assertTrue(field.getViewByCardNumber(3) == field.getViewByCard(third));

        // a card taken away before it was laid out frees its own place
        Card fourth = new Card(4, CardType.NORMAL, CardColor.COPAS);
        Card fifth = new Card(5, CardType.NORMAL, CardColor.COPAS);
        // The fourth card would take the next place after the first and third. Removing it before
        // layout frees that place, so the fifth lands right of the third.
        field.addCard(fourth, null);
        field.removeCard(fourth);
        field.addCard(fifth, null);
        Driver.idle(50);
        assertTrue(field.getViewByCard(fifth).getLeft() > left);

        // with every place taken a tenth card lies apart, and taking it away frees no place
        for (int number = 6; number <= 11; number++) {
            field.addCard(new Card(number, CardType.NORMAL, CardColor.SYOUF), null);
        }
        Card tenth = new Card(1, CardType.NORMAL, CardColor.DHEB);
        field.addCard(tenth, null);
        field.removeCard(tenth);
        Card last = new Card(2, CardType.NORMAL, CardColor.DHEB);
        field.addCard(last, null);
        Driver.idle(50);
        // The tenth card was never given a place, so removing it freed none. The last card also
        // lies apart, at left 0.
        assertEquals(0, field.getViewByCard(last).getLeft());
    }
}
