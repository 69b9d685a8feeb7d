package cytetra.worldwide.hez;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cytetra.worldwide.carta.R;

import com.google.android.gms.games.Games;

import org.junit.After;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** An online test: the user's app signed in from its home screen, and Bob signed in beside it. */
abstract class Online {

    MainActivity home;
    Opponent bob;

    void signIn(String name) throws Exception {
        home = Driver.signIn(name);
        bob = new Opponent(home, "Bob-" + name);
    }

    /** Bob creates a room of that variant and invites the user to it. */
    void bobInvites(int variant) {
        ArrayList<String> invitees = new ArrayList<>();
        invitees.add(Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient));
        Games.RealTimeMultiplayer.create(bob.client, bob.config().addPlayersToInvite(invitees)
                .setVariant(variant).build());
    }

    /** Waits for the invitation banner on the home screen. */
    void waitForTheBanner() throws Exception {
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.rootLayout.findViewById(R.id.acceptBtn) != null;
            }
        });
    }

    /** Waits for the screen that the home screen starts, and returns its intent. */
    Intent startedFromHome() throws Exception {
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(home).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        Driver.closeHomeScreens();
        Constants.mGoogleApiClient.disconnect();
        bob.client.disconnect();
    }
}
