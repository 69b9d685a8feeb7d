/*
 * Holds one card's number, type and suit, plus the drawable names used to draw it. The face image
 * is kept as a resource name, not an id, and is resolved against a Context on demand, so a card
 * rebuilt from JSON can still find its picture.
 */
package cytetra.worldwide.hez.beans;

import android.content.Context;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardType;

public class Card {

    public int cardNumber;
    public CardType cardType;
    public CardColor cardColor;

    public String frontCardImageStr;
    public int backCardImage = R.drawable.s_back;
    public int effect = 0;

    public Card(int cardNumber, CardType cardType, CardColor cardColor) {
        this.cardNumber = cardNumber;
        this.cardColor = cardColor;
        this.cardType = cardType;

        // Builds the face name from a prefix, a suit part and the number. For example, COPAS with
        // 5 gives "s_copas_5". A null cardColor throws in the switch.
        frontCardImageStr = "s_";
        switch (cardColor){
            case DHEB:
                frontCardImageStr+="oros_";
                break;
            case COPAS:
                frontCardImageStr+="copas_";
                break;
            case SYOUF:
                frontCardImageStr+="espadas_";
                break;
            case ZRAWET:
                frontCardImageStr+="bastos_";
                break;


        }
        frontCardImageStr+=cardNumber;
    }

    public Card(int cardNb, CardType type, CardColor color, String imgStr) {
        cardNumber = cardNb;
        cardColor = color;
        cardType = type;
        frontCardImageStr = imgStr;
    }

    /**
     * Looks the name up among this app package's drawables. Resources.getIdentifier yields 0 when
     * no such drawable exists.
     */
    public int getFrontCardImage(Context ctx){
        return ctx.getResources().getIdentifier(frontCardImageStr, "drawable", ctx.getPackageName());

    }








}
