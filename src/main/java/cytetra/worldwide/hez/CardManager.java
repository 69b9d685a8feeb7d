/*
 * Builds and holds a 40-card deck for one of three card games, along with a field pile and the top
 * field card. The first constructor builds the base deck of four colors with ranks 1–7 and 10–12.
 * It then retags certain ranks with a game-specific card type and effect, and shuffles. The second
 * constructor fills the deck from a given card list instead. The deck, the field pile and the top
 * card are package-visible fields that other code in the package can read and change directly.
 */
package cytetra.worldwide.hez;

import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.CardType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CardManager {

    /**
     * Starts empty in both constructors, and no method in this class adds to it.
     */
    ArrayList<Card> fieldCards;
    // card deck includes card to be used.
    ArrayList<Card> deckCards;

    //upper card of the field.
    Card upperFieldCard;


    /**
     * The switch picks the deck variant. A null cardGame throws NullPointerException when switched
     * on, and any CardGame value not listed here leaves the deck empty.
     */
    public CardManager(CardGame cardGame , boolean isTest){

        fieldCards = new ArrayList<>();
        deckCards = new ArrayList<>();
        // Stays null until other code places a card on the field.
        upperFieldCard = null;

        switch (cardGame){
            case HEZ2:
                this.fillHezDeckCards();
                // Each shuffle reorders the same list in place, using the default random source of
                // Collections.
                Collections.shuffle(deckCards);
                Collections.shuffle(deckCards);
                break;
            case L3I9I:
                this.fillLaikiDeckCards();
                Collections.shuffle(deckCards);
                Collections.shuffle(deckCards);
                break;
            case RONDA:
                this.fillDeckCards();
                Collections.shuffle(deckCards);
                Collections.shuffle(deckCards);
                break;
        }



    }

    /**
     * Fills the deck in the caller's order, with no shuffling or retagging. addAll copies
     * references, so the Card objects are shared with the caller's list, and a change to one is
     * seen through both. upperFieldCard keeps its default of null.
     */
    public CardManager(List<Card> cards){
        this.deckCards = new ArrayList<>();
        fieldCards = new ArrayList<>();
        deckCards.addAll(cards);
    }


    /**
     * Every rank 1 becomes REPOS, every rank 2 becomes HEZ2 with effect 2, and every rank 7
     * becomes TALEB, while other ranks stay NORMAL. With four colors that is four cards per tagged
     * rank, 12 of 40 in total.
     */
    private void fillHezDeckCards(){
        this.fillDeckCards();
        for (int i = 0; i <deckCards.size() ; i++) {
            // The ranks tested are distinct, so at most one branch changes a given card.
            if(deckCards.get(i).cardNumber == 1){
                deckCards.get(i).cardType = CardType.REPOS;
            }else if(deckCards.get(i).cardNumber == 2){
                deckCards.get(i).cardType = CardType.HEZ2;
                deckCards.get(i).effect = 2;
            }else if(deckCards.get(i).cardNumber == 7){
                deckCards.get(i).cardType = CardType.TALEB;
            }
        }
    }

    /**
     * Rank 2 becomes REPOS, rank 11 becomes TALEB, and ranks 6 and 7 both become HEZ2, so 16 of
     * the 40 cards are retagged.
     */
    private void fillLaikiDeckCards(){
        this.fillDeckCards();
        for (int i = 0; i <deckCards.size() ; i++) {
                if(deckCards.get(i).cardNumber == 2){
                    deckCards.get(i).cardType = CardType.REPOS;
                }else if(deckCards.get(i).cardNumber == 6){
                    deckCards.get(i).cardType = CardType.HEZ2;
                    // The two HEZ2 ranks differ only in effect: a rank-6 card gets 1, and a rank-7
                    // card gets 2.
                    deckCards.get(i).effect = 1;
                }else if(deckCards.get(i).cardNumber == 7){
                    deckCards.get(i).cardType = CardType.HEZ2;
                    deckCards.get(i).effect = 2;
                }else if(deckCards.get(i).cardNumber == 11){
                    deckCards.get(i).cardType = CardType.TALEB;
                }
            }
        }

    /**
     * Appends ten cards per color in rank order 1–7 then 10–12, skipping 8 and 9, for 40 cards all
     * typed NORMAL. It appends without clearing, so it relies on deckCards being empty, as it is
     * when the constructor calls it.
     */
    private void fillDeckCards(){
        //copas cards
        deckCards.add(new Card(1, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(2, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(3, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(4, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(5, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(6, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(7, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(10, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(11, CardType.NORMAL, CardColor.COPAS ));
        deckCards.add(new Card(12, CardType.NORMAL, CardColor.COPAS ));
        //deheb cards
        deckCards.add(new Card(1, CardType.NORMAL, CardColor.DHEB ));
        // Each color block repeats the same ten ranks, so before shuffling index 10 holds the DHEB
        // 1 and index 39 holds the ZRAWET 12.
        deckCards.add(new Card(2, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(3, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(4, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(5, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(6, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(7, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(10, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(11, CardType.NORMAL, CardColor.DHEB ));
        deckCards.add(new Card(12, CardType.NORMAL, CardColor.DHEB ));
        //syouf cards
        deckCards.add(new Card(1, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(2, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(3, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(4, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(5, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(6, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(7, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(10, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(11, CardType.NORMAL, CardColor.SYOUF ));
        deckCards.add(new Card(12, CardType.NORMAL, CardColor.SYOUF ));
        //zrawet cards
        deckCards.add(new Card(1, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(2, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(3, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(4, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(5, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(6, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(7, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(10, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(11, CardType.NORMAL, CardColor.ZRAWET ));
        deckCards.add(new Card(12, CardType.NORMAL, CardColor.ZRAWET ));
    }



}
