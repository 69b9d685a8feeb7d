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
import cytetra.worldwide.hez.enumeration.CardType;
import cytetra.worldwide.hez.enumeration.PlayerAction;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HezRealTimeActivityTest {

    private MainActivity home;
    private Opponent bob;

    /** The user's app, signed in as name, and the opponent Bob signed in beside it. */
    private void signIn(String name) throws Exception {
        home = Driver.signIn(name);
        bob = new Opponent(home, "Bob-" + name);
    }

    @After
    public void tearDown() {
        Constants.mGoogleApiClient.disconnect();
        bob.client.disconnect();
    }

    private HezRealTimeActivity open(String game, String type) {
        Intent intent = new Intent(home, HezRealTimeActivity.class).putExtra("CARD_GAME", game)
                .putExtra("GAME_TYPE", type);
        return Robolectric.buildActivity(HezRealTimeActivity.class, intent).setup().get();
    }

    @Test
    public void quickMatchPlayDrawAndTheStayerWins() throws Exception {
        signIn("Quick");
        final HezRealTimeActivity activity = open("HEZ2", "QUICK");
        Driver.idle(200);
        Games.RealTimeMultiplayer.create(bob.client, bob.config()
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).setVariant(1).build());
        HezTurn init = bob.waitForTurn(PlayerAction.INIT_GAME);
        assertEquals(40, init.deck.size());
        Driver.idle(5000);
        assertEquals(5, activity.userLayout.userCards.size());
        assertEquals(5, activity.cpuLayout.userCards.size());
        bob.send(PlayerAction.GAME_START, new HezTurn());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Driver.get(activity, "userTurn");
            }
        });

        // the user draws: Bob sees it
        activity.deckImage.performClick();
        Driver.idle(500);
        assertEquals(6, activity.userLayout.userCards.size());
        bob.waitForTurn(PlayerAction.DRAW);

        // Bob draws too, then plays what the user sees land on the field
        bob.send(PlayerAction.DRAW, new HezTurn());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.cpuLayout.userCards.size() == 6;
            }
        });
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
        assertEquals(bobs.cardNumber, upper.cardNumber);
        assertEquals(bobs.cardColor, upper.cardColor);
        assertEquals(5, activity.cpuLayout.userCards.size());

        // Bob leaves: the user is told and wins
        int wins = PreferenceManager.getDefaultSharedPreferences(home).getInt("CARTA_SCORE", 0);
        Games.RealTimeMultiplayer.leave(bob.client, bob, bob.room.getRoomId());
        bob.waitFor("leftRoom");
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.match_result) != null;
            }
        });
        TextView result = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.match_result);
        assertEquals(home.getString(R.string.win), result.getText().toString());
        assertEquals(wins + 1, PreferenceManager.getDefaultSharedPreferences(home).getInt("CARTA_SCORE", 0));
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent board = Games.Leaderboards.getLeaderboardIntent(Constants.mGoogleApiClient,
                        home.getString(R.string.leaderboard_classement), 2, 0);
                return board.getLongExtra("score", 0) == 10L * (wins + 1);
            }
        });
    }

    @Test
    public void withFriendsTheInviteeDeclinesOrJoins() throws Exception {
        signIn("Friends");
        HezRealTimeActivity activity = open("L3I9I", "FRIENDS");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Games.ACTION_SELECT_OPPONENTS, picker.getAction());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(Games.Players.getCurrentPlayerId(bob.client));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
        bob.waitFor("invitation");
        assertEquals(2, bob.invitation.getVariant());
        assertEquals("Friends", bob.invitation.getInviter().getDisplayName());
        Games.RealTimeMultiplayer.declineInvitation(bob.client, bob.invitation.getInvitationId());
        final TextView choice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.oponentFriendChoice);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getString(R.string.dont_replay).contentEquals(choice.getText());
            }
        });

        HezRealTimeActivity again = open("L3I9I", "FRIENDS");
        Intent picker2 = shadowOf(again).getNextStartedActivityForResult().intent;
        bob.events.clear();
        shadowOf(again).receiveResult(picker2, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
        bob.waitFor("invitation");
        Games.RealTimeMultiplayer.join(bob.client,
                bob.config().setInvitationIdToAccept(bob.invitation.getInvitationId()).build());
        bob.waitFor("joinedRoom");
        bob.waitFor("peersConnected");
        HezTurn init = bob.waitForTurn(PlayerAction.INIT_GAME);
        assertEquals(CardType.REPOS, typeOf(init, 2));
        Driver.idle(5000);
        assertEquals(5, again.userLayout.userCards.size());
    }

    private static CardType typeOf(HezTurn turn, int number) {
        for (Card card : turn.deck) {
            if (card.cardNumber == number) {
                return card.cardType;
            }
        }
        return null;
    }

    @Test
    public void anInvitationSlidesInAndAcceptJoinsTheGame() throws Exception {
        signIn("Invited");
        ArrayList<String> invitees = new ArrayList<>();
        invitees.add(Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient));
        Games.RealTimeMultiplayer.create(bob.client, bob.config().addPlayersToInvite(invitees)
                .setVariant(1).build());
        final android.widget.RelativeLayout root = home.rootLayout;
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.acceptBtn) != null;
            }
        });
        assertEquals(bob.client.currentPlayer.getDisplayName(),
                ((TextView) root.findViewById(R.id.inviter_name)).getText().toString());
        root.findViewById(R.id.acceptBtn).performClick();
        Driver.idle(600);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HezRealTimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HEZ2", intent.getStringExtra("CARD_GAME"));
        assertEquals(bob.room.getRoomId(), intent.getStringExtra("INVITATION_ID"));

        final HezRealTimeActivity activity = Robolectric.buildActivity(HezRealTimeActivity.class, intent).setup().get();
        bob.waitFor("peersConnected");
        // Bob created the room, so he deals
        HezTurn init = new HezTurn();
        init.deck = new CardManager(cytetra.worldwide.hez.enumeration.CardGame.HEZ2, false).deckCards;
        bob.send(PlayerAction.INIT_GAME, init);
        bob.waitForTurn(PlayerAction.GAME_START);
        assertEquals(5, activity.userLayout.userCards.size());
        assertEquals(init.deck.get(0).cardNumber, activity.userLayout.userCards.get(0).cardNumber);
    }
}
