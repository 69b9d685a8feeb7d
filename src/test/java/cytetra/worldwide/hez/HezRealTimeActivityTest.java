/*
 * Robolectric tests for HezRealTimeActivity's online games. The user plays on the device against
 * Bob, a second connected player inherited from Online, who is driven through the Games real-time
 * multiplayer calls. Each test signs the user in, opens or joins a room, and then exchanges
 * HezTurn messages tagged with a PlayerAction. bob.waitForTurn waits for an action sent from the
 * user's side and returns its turn, and bob.send plays Bob's moves. The room's creator deals:
 * quickMatch and the friends test make the user deal, while joinBobsDeal and the invitation tests
 * let Bob deal.
 */
package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.beans.HezTurn;
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.CardType;
import cytetra.worldwide.hez.enumeration.PlayerAction;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HezRealTimeActivityTest extends Online {


    private HezRealTimeActivity open(String game, String type) {
        // GAME_TYPE picks the kind of match: QUICK leads to auto-matching and FRIENDS starts the
        // opponent picker, as the tests below show.
        Intent intent = new Intent(home, HezRealTimeActivity.class).putExtra("CARD_GAME", game)
                .putExtra("GAME_TYPE", type);
        return Robolectric.buildActivity(HezRealTimeActivity.class, intent).setup().get();
    }

    /** A Hez2 quick match against Bob: the user's side deals, Bob lets the user start. */
    private HezRealTimeActivity quickMatch(String name) throws Exception {
        signIn(name);
        final HezRealTimeActivity activity = open("HEZ2", "QUICK");
        // the user's room comes first, so Bob is matched into it
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Bob creates his room only after mMatch is set, so the user's room is the one he
                // is matched into and the user deals.
                return Driver.get(activity, "mMatch") != null;
            }
        });
        // Auto-match criteria of exactly one other player with no exclusive bitmask, and variant
        // 1, the variant these tests use for HEZ2 (bobInvites gets 1 for HEZ2 and 2 otherwise).
        Games.RealTimeMultiplayer.create(bob.client, bob.config()
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).setVariant(1).build());
        // As dealer, the user's side sends the whole 40-card deck in INIT_GAME.
        assertEquals(40, bob.waitForTurn(PlayerAction.INIT_GAME).deck.size());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both hands and the field card must be in place before GAME_START, so the turn
                // that follows starts on a finished deal.
                return Driver.dealt(activity.userLayout, 5) && Driver.dealt(activity.cpuLayout, 5)
                        && ((CardManager) Driver.get(activity, "cardManager")).upperFieldCard != null;
            }
        });
        bob.send(PlayerAction.GAME_START, new HezTurn());
        return activity;
    }

    @Test
    public void quickMatchPlayDrawAndTheStayerWins() throws Exception {
        final HezRealTimeActivity activity = quickMatch("Quick");
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Driver.get(activity, "userTurn");
            }
        });

        // the user draws: Bob sees it
        activity.deckImage.performClick();
        bob.waitForTurn(PlayerAction.DRAW);
        // Once Bob has seen the DRAW, the user's hand holds the 5 dealt cards plus the drawn one.
        assertEquals(6, activity.userLayout.userCards.size());

        // Bob draws too, then plays what the user sees land on the field
        bob.send(PlayerAction.DRAW, new HezTurn());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.cpuLayout.userCards.size() == 6;
            }
        });
        // cpuLayout holds Bob's hand as the user's side knows it, so the card Bob plays is one the
        // user's side can match.
        Card bobs = activity.cpuLayout.userCards.get(0);
        HezTurn play = new HezTurn();
        play.cardPlayed = bobs;
        play.cardColor = bobs.cardColor;
        bob.send(PlayerAction.PLAY_CARD, play);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.cpuLayout.userCards.size() == 5;
            }
        });
        Card upper = ((CardManager) Driver.get(activity, "cardManager")).upperFieldCard;
        // The new top card must carry the number and colour Bob sent, and Bob's hand shown locally
        // drops back to five.
        assertEquals(bobs.cardNumber, upper.cardNumber);
        assertEquals(bobs.cardColor, upper.cardColor);
        assertEquals(5, activity.cpuLayout.userCards.size());

        // Bob leaves: the user is told and wins
        int wins = PreferenceManager.getDefaultSharedPreferences(home).getInt("CARTA_SCORE", 0);
        Games.RealTimeMultiplayer.leave(bob.client, bob, bob.room.getRoomId());
        bob.waitFor("leftRoom");
        TextView result = (TextView) Driver.waitForDialog(R.id.match_result).findViewById(R.id.match_result);
        assertEquals(home.getString(R.string.win), result.getText().toString());
        assertEquals(wins + 1, PreferenceManager.getDefaultSharedPreferences(home).getInt("CARTA_SCORE", 0));
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent board = Games.Leaderboards.getLeaderboardIntent(Constants.mGoogleApiClient,
                        home.getString(R.string.leaderboard_classement), 2, 0);
                // The leaderboard score must equal ten times the new stored win count; the wait
                // lets the submission arrive after the dialog.
                return board.getLongExtra("score", 0) == 10L * (wins + 1);
            }
        });
    }

    @Test
    public void theLoserSeesItAndARematchDealsAgain() throws Exception {
        final HezRealTimeActivity activity = quickMatch("Rematch");
        // the user only draws or declines; Bob plays his whole hand, a card for each move of the
        // user's once it has come in
        final Dialog[] shown = new Dialog[1];
        Driver.waitFor(new Callable<Boolean>() {
            // answered starts at the number of turns Bob had already received, so Bob plays only
            // in reply to moves made inside this wait.
            private int answered = bob.turns.size();

            @Override
            public Boolean call() throws Exception {
                // The user only declines HEZ2 prompts or draws and never plays a card, so Bob
                // empties his hand first and the user loses.
                if (Driver.shown(R.id.match_result) != null) {
                    shown[0] = Driver.shown(R.id.match_result);
                    return true;
                } else if (Driver.shown(R.id.titleRespondLayout) != null) {
                    Driver.shown(R.id.titleRespondLayout).findViewById(R.id.cancel).performClick();
                } else if ((Boolean) Driver.get(activity, "userTurn")) {
                    activity.deckImage.performClick();
                }
                // Bob plays the first card of his hand once per new message from the user, so the
                // two sides take turns.
                if (bob.turns.size() > answered) {
                    answered = bob.turns.size();
                    HezTurn play = new HezTurn();
                    play.cardPlayed = activity.cpuLayout.userCards.get(0);
                    play.cardColor = play.cardPlayed.cardColor;
                    bob.send(PlayerAction.PLAY_CARD, play);
                }
                return false;
            }
        });
        Dialog result = shown[0];
        assertEquals(home.getString(R.string.lose),
                ((TextView) result.findViewById(R.id.match_result)).getText().toString());

        result.findViewById(R.id.userRematchBtn).performClick();
        // Rematch goes both ways: the user asks, Bob sees REMATCH and sends his own, then Bob
        // deals and waits for the user's GAME_START.
        bob.waitForTurn(PlayerAction.REMATCH);
        bob.send(PlayerAction.REMATCH, new HezTurn());
        HezTurn init = bob.sendDeck(PlayerAction.INIT_GAME, CardGame.HEZ2);
        bob.waitForTurn(PlayerAction.GAME_START);
        // After one loss the score shows "0 - 1", wins first.
        assertEquals("0 - 1", activity.score.getText().toString());
        assertEquals(5, activity.userLayout.userCards.size());
        // The user's first card has the number of the top card of Bob's deck, so the hand was
        // dealt from Bob's deck.
        assertEquals(init.deck.get(0).cardNumber, activity.userLayout.userCards.get(0).cardNumber);
    }

    @Test
    public void withFriendsTheInviteeDeclinesOrJoins() throws Exception {
        signIn("Friends");
        HezRealTimeActivity activity = open("L3I9I", "FRIENDS");
        // FRIENDS starts the opponent picker for a result; handing back a result that holds Bob's
        // player id is how the user picks him here.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Games.ACTION_SELECT_OPPONENTS, picker.getAction());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(Games.Players.getCurrentPlayerId(bob.client));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
        bob.waitFor("invitation");
        // Variant 2 is the one these tests use for L3I9I, and the inviter's display name is the
        // name the user signed in with.
        assertEquals(2, bob.invitation.getVariant());
        assertEquals("Friends", bob.invitation.getInviter().getDisplayName());
        Games.RealTimeMultiplayer.declineInvitation(bob.client, bob.invitation.getInvitationId());
        // The opponent status view sits in the latest dialog; after Bob declines, its text must
        // turn to dont_replay.
        final TextView choice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.oponentFriendChoice);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getString(R.string.dont_replay).contentEquals(choice.getText());
            }
        });

        final HezRealTimeActivity again = open("L3I9I", "FRIENDS");
        Intent picker2 = shadowOf(again).getNextStartedActivityForResult().intent;
        // Bob's recorded events are emptied before the second invitation, so that the wait below
        // needs a new invitation event rather than the declined one.
        bob.events.clear();
        shadowOf(again).receiveResult(picker2, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
        bob.waitFor("invitation");
        Games.RealTimeMultiplayer.join(bob.client,
                bob.config().setInvitationIdToAccept(bob.invitation.getInvitationId()).build());
        bob.waitFor("joinedRoom");
        bob.waitFor("peersConnected");
        // The user created this room, so the user deals and Bob receives INIT_GAME.
        HezTurn init = bob.waitForTurn(PlayerAction.INIT_GAME);
        // typeOf gives the type of the first card numbered 2 in the dealt deck; in an L3I9I deck
        // it must be REPOS.
        assertEquals(CardType.REPOS, typeOf(init, 2));
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Driver.dealt(again.userLayout, 5);
            }
        });
    }

    /** Deck positions when Bob deals to the user: the user's hand, Bob's hand, the field card. */
    private interface Deal {
        boolean suits(List<Card> mine, List<Card> bobs, Card field);
    }

    /** Bob invites the user and, as the room's creator, deals a shuffled deck that suits. */
    private HezRealTimeActivity joinBobsDeal(String game, Deal deal) throws Exception {
        // The user joins not through the banner but by opening the activity with Bob's room id as
        // INVITATION_ID.
        bobInvites(game.equals("HEZ2") ? 1 : 2);
        bob.waitFor("roomCreated");
        Intent intent = new Intent(home, HezRealTimeActivity.class).putExtra("CARD_GAME", game)
                .putExtra("INVITATION_ID", bob.room.getRoomId()).putExtra("INVITOR_NAME", "Bob")
                .putExtra("INVITOR_IMAGE", bob.client.currentPlayer.getIconImageUri().toString());
        HezRealTimeActivity activity = Robolectric.buildActivity(HezRealTimeActivity.class, intent).setup().get();
        bob.waitFor("peersConnected");
        HezTurn init = new HezTurn();
        // Fresh decks are built until suits accepts one, so a test can count on a given card
        // sitting in a given hand.
        while (true) {
            init.deck = new CardManager(CardGame.valueOf(game), false).deckCards;
            Card field = null;
            // The user's hand is deck cards 0 to 4 and Bob's is 5 to 9; field is the first NORMAL
            // card among the 30 that follow.
            for (Card card : init.deck.subList(10, 40)) {
                if (field == null && card.cardType == CardType.NORMAL) {
                    field = card;
                }
            }
            if (deal.suits(init.deck.subList(0, 5), init.deck.subList(5, 10), field)) {
                break;
            }
        }
        // As the room's creator Bob deals; the user's GAME_START tells him the deal was taken.
        bob.send(PlayerAction.INIT_GAME, init);
        bob.waitForTurn(PlayerAction.GAME_START);
        return activity;
    }

    @Test
    public void theUsersTalebAndItsColourReachTheOpponent() throws Exception {
        signIn("Taleb");
        final HezRealTimeActivity activity = joinBobsDeal("L3I9I", new Deal() {
            @Override
            public boolean suits(List<Card> mine, List<Card> bobs, Card field) {
                for (Card card : mine) {
                    // The TALEB must share the field card's colour so that it is legal on the
                    // user's first turn.
                    if (card.cardType == CardType.TALEB && card.cardColor == field.cardColor) {
                        return true;
                    }
                }
                return false;
            }
        });
        bob.send(PlayerAction.DRAW, new HezTurn());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Driver.get(activity, "userTurn");
            }
        });
        for (Card card : activity.userLayout.userCards) {
            if (card.cardType == CardType.TALEB && card.cardColor == (CardColor) Driver.get(activity, "fieldColor")) {
                activity.userLayout.getViewByCard(card).performClick();
                break;
            }
        }
        Driver.waitForDialog(R.id.dheb_color).findViewById(R.id.dheb_color).performClick();
        // Bob's PLAY_CARD must carry both the TALEB and the colour the user chose, DHEB.
        HezTurn seen = bob.waitForTurn(PlayerAction.PLAY_CARD);
        assertEquals(CardType.TALEB, seen.cardPlayed.cardType);
        assertEquals(CardColor.DHEB, seen.cardColor);
    }

    /** Bob deals the user a HEZ2 to answer his with, plays his, and the user means to answer. */
    private HezRealTimeActivity bobsHez2Confirmed(String name) throws Exception {
        signIn(name);
        final HezRealTimeActivity activity = joinBobsDeal("HEZ2", new Deal() {
            @Override
            public boolean suits(List<Card> mine, List<Card> bobs, Card field) {
                for (Card his : bobs) {
                    for (Card card : mine) {
                        // Bob's HEZ2 has the field colour, so he can play it first, and any HEZ2
                        // in the user's hand can answer it.
                        if (his.cardType == CardType.HEZ2 && his.cardColor == field.cardColor
                                && card.cardType == CardType.HEZ2) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        HezTurn play = new HezTurn();
        for (Card his : activity.cpuLayout.userCards) {
            // The last HEZ2 in Bob's hand, as the user's side shows it, whose colour matches
            // fieldColor is the one played.
            if (his.cardType == CardType.HEZ2 && his.cardColor == (CardColor) Driver.get(activity, "fieldColor")) {
                play.cardPlayed = his;
            }
        }
        bob.send(PlayerAction.PLAY_CARD, play);
        // confirm tells the activity the user will answer; what the user then does is left to the
        // calling test.
        Driver.waitForDialog(R.id.titleRespondLayout).findViewById(R.id.confirm).performClick();
        return activity;
    }

    @Test
    public void theUserAnswersBobsHez2AndBobSeesTheAnswer() throws Exception {
        HezRealTimeActivity activity = bobsHez2Confirmed("Answer");
        for (Card card : new ArrayList<>(activity.userLayout.userCards)) {
            if (card.cardType == CardType.HEZ2) {
                activity.userLayout.getViewByCard(card).performClick();
                break;
            }
        }
        // a tap on the deck while the card flies is ignored
        activity.deckImage.performClick();
        HezTurn seen = bob.waitForTurn(PlayerAction.PLAY_CARD);
        assertEquals(CardType.HEZ2, seen.cardPlayed.cardType);
        // Two HEZ2s are now stacked, so the penalty stands at 4, and the user's hand is the 5
        // dealt cards less the one played.
        assertEquals(4, (int) Driver.get(activity, "piocheNum"));
        assertEquals(4, activity.userLayout.userCards.size());
    }

    @Test
    public void anAnswerLeftForTheDeckDrawsBobsPenalty() throws Exception {
        HezRealTimeActivity activity = bobsHez2Confirmed("Unanswered");
        int penalty = Driver.get(activity, "piocheNum");
        activity.deckImage.performClick();
        // Drawing instead of answering sends SKIP to Bob, and by then the whole penalty has
        // landed: 5 + penalty cards, with the count and the type limit reset.
        bob.waitForTurn(PlayerAction.SKIP);
        assertTrue(Driver.dealt(activity.userLayout, 5 + penalty));
        assertEquals(0, (int) Driver.get(activity, "piocheNum"));
        assertEquals(CardType.NORMAL, Driver.get(activity, "userCardTypeToPlay"));
    }

    private static CardType typeOf(HezTurn turn, int number) {
        for (Card card : turn.deck) {
            if (card.cardNumber == number) {
                return card.cardType;
            }
        }
        // null when the deck holds no card of that number.
        return null;
    }

    @Test
    public void anInvitationSlidesInAndAcceptJoinsTheGame() throws Exception {
        signIn("Invited");
        bobInvites(1);
        waitForTheBanner();
        final android.widget.RelativeLayout root = home.rootLayout;
        assertEquals(bob.client.currentPlayer.getDisplayName(),
                ((TextView) root.findViewById(R.id.inviter_name)).getText().toString());
        root.findViewById(R.id.acceptBtn).performClick();
        // The accept button's intent must target HezRealTimeActivity, name HEZ2 (from variant 1)
        // and carry Bob's room id.
        Intent intent = startedFromHome();
        assertEquals(HezRealTimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HEZ2", intent.getStringExtra("CARD_GAME"));
        assertEquals(bob.room.getRoomId(), intent.getStringExtra("INVITATION_ID"));

        final HezRealTimeActivity activity = Robolectric.buildActivity(HezRealTimeActivity.class, intent).setup().get();
        bob.waitFor("peersConnected");
        // Bob created the room, so he deals
        HezTurn init = bob.sendDeck(PlayerAction.INIT_GAME, CardGame.HEZ2);
        bob.waitForTurn(PlayerAction.GAME_START);
        assertEquals(5, activity.userLayout.userCards.size());
        assertEquals(init.deck.get(0).cardNumber, activity.userLayout.userCards.get(0).cardNumber);
    }

    @Test
    public void anInviterWithoutAPictureIsAcceptedToo() throws Exception {
        signIn("NoPicture");
        // Bob's player loses its icon URI while he is disconnected, and the test waits for the
        // reconnect before he invites, so his invitation comes without a picture.
        bob.client.disconnect();
        ((Player) Driver.get(bob.client, "player")).iconImageUri = null;
        bob.client.connect();
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bob.client.isConnected();
            }
        });
        bobInvites(2);
        waitForTheBanner();
        home.rootLayout.findViewById(R.id.acceptBtn).performClick();
        Intent intent = startedFromHome();
        assertEquals("L3I9I", intent.getStringExtra("CARD_GAME"));
        Robolectric.buildActivity(HezRealTimeActivity.class, intent).setup();
        bob.waitFor("peersConnected");
        // Without a picture, Bob's display name must still reach the opponent dialog.
        assertEquals(bob.client.currentPlayer.getDisplayName(), ((TextView) Driver
                .waitForDialog(R.id.oponent_friend_name).findViewById(R.id.oponent_friend_name)).getText().toString());
    }
}
