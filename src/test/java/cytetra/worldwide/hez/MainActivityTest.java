/*
 * Drives the signed-in home screen under Robolectric: each test starts from the activity that
 * Driver.signIn returns and ends with Driver.closeHomeScreens. Most tests click a view found by
 * its text through click, then read the intent the activity started, or the one it started for
 * result, and check its target class, action, extras or request code. Several tests share the
 * static Constants.mGoogleApiClient and disconnect it to reach the signed-out paths. Others check
 * the suit-card flip, the sound toggle and its stored preference, a failed sign-in dialog, the
 * flip timer after destroy and the leave dialog on back.
 */
package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.views.CardLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Driver.signIn("Home");
    }

    @After
    public void tearDown() throws Exception {
        Driver.closeHomeScreens();
    }

    /**
     * Clicks the view that Driver.findText returns for that text, then returns the next intent the
     * activity started, or null when the click started none, which the signed-out online case
     * relies on.
     */
    private Intent click(String text) {
        Driver.findText(activity.getWindow().getDecorView(), text).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithTheGamesAndFlipsTheSuitCards() throws Exception {
        // Items 0 to 2 are Ronda, Hez2 and L3I9I, and the other tests pick a game by these
        // positions.
        Spinner spinner = (Spinner) activity.findViewById(R.id.game_spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Ronda", spinner.getAdapter().getItem(0).toString());
        assertEquals("Hez2", spinner.getAdapter().getItem(1).toString());
        assertEquals("L3I9I", spinner.getAdapter().getItem(2).toString());

        CardLayout card1 = (CardLayout) activity.findViewById(R.id.card1);
        CardLayout card2 = (CardLayout) activity.findViewById(R.id.card2);
        // Child 1 of each CardLayout is the front face: it starts opaque, and the test waits until
        // its alpha is exactly 0.
        final View front1 = card1.getChildAt(1);
        final View front2 = card2.getChildAt(1);
        assertEquals(1f, front1.getAlpha(), 0.01f);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return front1.getAlpha() == 0f;
            }
        });
        // Child 0 stays at alpha 1 while the front fades out.
        assertEquals(1f, card1.getChildAt(0).getAlpha(), 0.01f);
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return front2.getAlpha() == 0f;
            }
        });
    }

    @Test
    public void playOfflineStartsTheSelectedGame() throws Exception {
        Spinner spinner = (Spinner) activity.findViewById(R.id.game_spinner);
        // With no selection made, position 0 (Ronda) starts RondaActivity.
        Intent ronda = click("Play offline");
        assertEquals(RondaActivity.class.getName(), ronda.getComponent().getClassName());

        spinner.setSelection(1);
        // Idles after each setSelection before the next click reads the chosen game.
        Driver.idle(50);
        Intent hez = click("Play offline");
        assertEquals(HezActivity.class.getName(), hez.getComponent().getClassName());
        // The extra is HEZ2 in upper case while the spinner shows Hez2, so the two strings differ.
        assertEquals("HEZ2", hez.getStringExtra("CARD_GAME"));

        spinner.setSelection(2);
        Driver.idle(50);
        assertEquals("L3I9I", click("Play offline").getStringExtra("CARD_GAME"));
    }

    @Test
    public void playOnlineAndWithFriendsWhenSignedInElseConnect() throws Exception {
        // While signed in, Play online starts RondaRealTimeActivity for the default game with
        // GAME_TYPE QUICK.
        Intent quick = click("Play online");
        assertEquals(RondaRealTimeActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals("QUICK", quick.getStringExtra("GAME_TYPE"));

        ((Spinner) activity.findViewById(R.id.game_spinner)).setSelection(2);
        Driver.idle(50);
        // With position 2 picked, Play with friends starts HezRealTimeActivity with GAME_TYPE
        // FRIENDS and CARD_GAME L3I9I.
        Intent friends = click("Play with friends");
        assertEquals(HezRealTimeActivity.class.getName(), friends.getComponent().getClassName());
        assertEquals("FRIENDS", friends.getStringExtra("GAME_TYPE"));
        assertEquals("L3I9I", friends.getStringExtra("CARD_GAME"));

        // While signed out, Play online starts no activity and instead begins connecting the
        // shared client, and the test waits until that connection completes.
        Constants.mGoogleApiClient.disconnect();
        assertNull(click("Play online"));
        assertTrue(Constants.mGoogleApiClient.isConnecting());
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constants.mGoogleApiClient.isConnected();
            }
        });
    }

    @Test
    public void shareRateSoundAchievementsAndLeaderboard() {
        Intent share = click("Share");
        // Share wraps an ACTION_SEND intent in a chooser, and its text must end with the package
        // name.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));

        Intent rate = click("Rate");
        // Rate's chooser wraps an intent whose data URI uses the market scheme.
        Intent market = rate.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market", market.getData().getScheme());

        Button sound = (Button) Driver.findText(activity.getWindow().getDecorView(), "Sound");
        // Reads the SoundManager status before and after one click: it must change, be stored
        // under PLAY_SOUND in the default preferences, and set sound_on as the button background
        // for status 1 or sound_off otherwise.
        int before = SoundManager.getInstance(activity).getSoundStatus();
        sound.performClick();
        int after = SoundManager.getInstance(activity).getSoundStatus();
        assertNotEquals(before, after);
        assertEquals(after, PreferenceManager.getDefaultSharedPreferences(activity).getInt("PLAY_SOUND", -1));
        assertEquals(after == 1 ? R.drawable.sound_on : R.drawable.sound_off,
                shadowOf(sound.getBackground()).getCreatedFromResId());
        // Clicks again to toggle the status back.
        sound.performClick();

        click("Achievements");
        // Achievements and Leaderboard start activities for result with request codes 1000 and
        // 8000, and the leaderboard intent also carries the leaderboard_classement string.
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, achievements.requestCode);
        click("Leaderboard");
        ShadowActivity.IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8000, leaderboard.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_classement),
                leaderboard.intent.getStringExtra("leaderboard"));
    }

    @Test
    public void aFailedSignInGoesThroughBaseGameUtils() throws Exception {
        Constants.mGoogleApiClient.disconnect();
        // a port that takes connections and never answers, so no server is there nor can start
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 50,
                java.net.InetAddress.getLoopbackAddress())) {
            // Port 0 lets the system pick a free port, and carta.server points the new home
            // screen's sign-in at it; the finally block clears the property so that later tests
            // are not pointed there.
            System.setProperty("carta.server", "localhost:" + silent.getLocalPort());
            final MainActivity other = Driver.home();
            // Waits for an AlertDialog to be showing; its message must start with
            // signin_other_error, and the client must still be disconnected.
            Driver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog instanceof android.app.AlertDialog && dialog.isShowing();
                }
            });
            assertFalse(Constants.mGoogleApiClient.isConnected());
            assertTrue(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()
                    .toString().startsWith(other.getString(R.string.signin_other_error)));
        } finally {
            System.clearProperty("carta.server");
        }
    }

    @Test
    public void aClosedHomeScreenStopsItsFlipTimer() throws Exception {
        // Takes the activity through setup, pause, stop and destroy, then reads its private
        // mFlipTimer field by name and waits until that executor has terminated.
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        final ExecutorService timer = Driver.get(closed, "mFlipTimer");
        Driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timer.isTerminated();
            }
        });
    }

    @Test
    public void backPressAsksBeforeLeaving() {
        // The first back press is answered with cancel: the dialog closes and the activity keeps
        // running.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second back press is confirmed: the activity finishes and the shared client ends up
        // disconnected.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(Constants.mGoogleApiClient.isConnected());
    }
}
