/*
 * Lays cards out on a fixed 3 by 3 grid of medium-sized slots and keeps the cards on the field in
 * a list. On first use, addCard sizes the grid from this view's current width and height, takes
 * the lowest free slot and positions a new CardLayout by its top and left margins. removeCard
 * recovers the slot from those margins and frees it. fieldCards backs the number lookup, while the
 * child views, each tagged with its Card, back the view lookups.
 */
package cytetra.worldwide.hez.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.listeners.ViewAttachedListener;

import java.util.ArrayList;

public class FieldCardLayout extends RelativeLayout {
    /**
     * A maxColumns of 0 means there is no grid yet. addCard builds one, and removeAllCards resets
     * it to 0.
     */
    private int maxColumns = 0, maxRows = 0;
    private int marginTop = 0, marginLeft = 0;
    /**
     * One flag per slot, row by row: slot i is column i % 3 and row i / 3.
     */
    private boolean[] positions;
    private ArrayList<Card> fieldCards;
    private Context context;

    public FieldCardLayout(Context context) {
        super(context);
        this.context = context;
        fieldCards = new ArrayList<>();
    }

    public FieldCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fieldCards = new ArrayList<>();
    }

    public void addCard(Card card, ViewAttachedListener viewListener) {

        fieldCards.add(card);
        CardLayout userCard = new CardLayout(context, card, false);
        userCard.setListener(viewListener);
        userCard.setVisibility(View.INVISIBLE);

        // first card: set up the grid
        if (maxColumns == 0) {
            maxColumns = 3;
            maxRows = 3;
            // Needs this view already measured. The margins split the leftover space into
            // maxColumns+1 equal gaps: width 825 and card width 200 give (825-600)/4 = 56 after
            // integer division. A width of 0 makes the margins negative.
            marginLeft = (this.getWidth() - (maxColumns * ((int) getResources().getDimension(R.dimen.card_width_medium)))) / (maxColumns + 1);
            marginTop = (this.getHeight() - (maxRows * ((int) getResources().getDimension(R.dimen.card_height_medium)))) / (maxRows + 1);
            positions = new boolean[maxColumns * maxRows];
            for (int i = 0; i < maxColumns * maxRows; i++) {
                positions[i] = false;
            }
        }

        // find the good empty position for your card
        int column = 0, row = 0, index = 0, left = 0, top = 0;
        // Takes the first free slot. If all nine slots are taken, none is marked and the card
        // keeps left and top at 0.
        for (int i = 0; i < maxColumns * maxRows; i++) {
            if (!positions[i]) {
                index = i;
                column = index % (maxColumns);
                row = (i / maxColumns);

                // For column 2 with the numbers above: 2*200 + 56*3 = 568.
                left = column * (int) getResources().getDimension(R.dimen.card_width_medium) + marginLeft * (column + 1);
                top = row * (int) getResources().getDimension(R.dimen.card_height_medium) + marginTop * (row + 1);
                positions[i] = true;
                break;
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width_medium),
                (int) getResources().getDimension(R.dimen.card_height_medium));
        params.setMargins(left, top, 0, 0);
        userCard.setLayoutParams(params);
        this.addView(userCard);
    }

    public void removeCard(Card card) {
        Card c;
        for (int i = 0; i < this.getChildCount(); i++) {
            c = (Card) (this.getChildAt(i).getTag());
            // Matches by reference. Card has no equals override here, so fieldCards.remove below
            // also goes by identity.
            if (c == card) {
                // Inverts the placement: (350-75)/(200+75) = 1. It reads the margins addCard set,
                // so it also holds before layout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getChildAt(i).getLayoutParams();
                int column = ((params.leftMargin - marginLeft) / (((int) getResources().getDimension(R.dimen.card_width_medium) + marginLeft)));
                int row = ((params.topMargin - marginTop) / (((int) getResources().getDimension(R.dimen.card_height_medium) + marginTop)));
                this.removeView(this.getChildAt(i));
                int index = ((maxColumns) * (row) + column);
                // A card laid at 0,0 because every cell was taken holds no cell, so it frees none.
                if (params.leftMargin != 0 || params.topMargin != 0) {
                    positions[index] = false;
                }
                break;
            }
        }

        fieldCards.remove(card);

    }

    public void removeAllCards() {

        fieldCards.clear();
        positions = null;
        // With maxColumns at 0, the next addCard rebuilds the grid and recomputes the margins from
        // the view's size at that time.
        maxColumns = 0;
        this.removeAllViews();
    }

    /**
     * Searches fieldCards, not the views, and stops at the first card with that number.
     */
    public boolean hasCardNumber(int cardNumber) {
        boolean retVal = false;

        for (int i = 0; i < fieldCards.size(); i++) {
            if (fieldCards.get(i).cardNumber == cardNumber) {
                retVal = true;
                break;
            }
        }

        return retVal;

    }

    public CardLayout getViewByCard(Card card) {

        for (int i = 0; i < this.getChildCount(); i++) {
            // Compares the tag by reference. Returns null when no child carries this card.
            if (this.getChildAt(i).getTag() == card) {
                return (CardLayout) this.getChildAt(i);
            }
        }

        return null;
    }

    public CardLayout getViewByCardNumber(int cardNumber) {
        for (int i = 0; i < this.getChildCount(); i++) {
            // Returns the first child whose card has this number; each child's tag must be a Card.
            if (((Card) (this.getChildAt(i).getTag())).cardNumber == cardNumber) {
                return (CardLayout) this.getChildAt(i);
            }
        }

        return null;
    }

}
