package cytetra.worldwide.hez;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.views.FieldCardLayout;
import cytetra.worldwide.hez.views.UserCardLayout;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper the way time passes for a user, and finds what a user would tap. */
final class Driver {

    private Driver() {
    }

    /**
     * Robolectric gives each test a new application, but static singletons outlive it: drop them so
     * the app builds them anew, as it does when it starts.
     */
    static void newApp() throws Exception {
        for (String[] singleton : new String[][]{{"SoundManager", "mSoundManager"}, {"UserScore", "instance"}}) {
            java.lang.reflect.Field field = Class.forName("cytetra.worldwide.hez." + singleton[0])
                    .getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static final java.util.List<MainActivity> homeScreens = new java.util.ArrayList<>();

    /** The home screen, started as the launcher starts it. */
    static MainActivity home() {
        MainActivity home = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        homeScreens.add(home);
        return home;
    }

    /**
     * The home screen's card-flip timer runs on after its test; its ticks, posted through the
     * activity's handler, would land in the next test's start. Drop them.
     */
    static void closeHomeScreens() throws Exception {
        java.lang.reflect.Field handler = android.app.Activity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        for (MainActivity home : homeScreens) {
            handler.set(home, new android.os.Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(android.os.Message message, long uptimeMillis) {
                    return false;
                }
            });
        }
        homeScreens.clear();
    }

    /** The app started from its home screen and signed in as name. */
    static MainActivity signIn(String name) throws Exception {
        newApp();
        System.setProperty("carta.player", name);
        MainActivity home = home();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constants.mGoogleApiClient.isConnected();
            }
        });
        return home;
    }

    /** Lets millis of the app's time pass; the game server's answers get a moment to come in. */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(1);
        }
    }

    /**
     * Runs the looper until the condition holds (events from the game server come in on it); the
     * condition may play a move between checks, as a player does. Bounded by real time, generous
     * for a slow or busy machine.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + java.util.concurrent.TimeUnit.MINUTES.toNanos(2);
        while (!condition.call()) {
            if (System.nanoTime() > deadline) {
                fail("condition never held");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(1);
        }
    }

    /** The dialog on screen that holds the view viewId, or null. */
    static Dialog shown(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    /** Waits for the dialog that holds the view viewId, and returns it. */
    static Dialog waitForDialog(final int viewId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(viewId) != null;
            }
        });
        return shown(viewId);
    }

    /** Whether the hand holds count cards, each landed from its flight. */
    static boolean dealt(UserCardLayout hand, int count) {
        if (hand.userCards.size() != count) {
            return false;
        }
        for (Card card : hand.userCards) {
            if (hand.getViewByCard(card).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The Ronda card a player plays: one of number prefer if held, else one that captures, else the first. */
    static Card choose(UserCardLayout hand, FieldCardLayout field, int prefer) {
        Card chosen = hand.userCards.get(0);
        for (Card card : hand.userCards) {
            if (card.cardNumber == prefer) {
                return card;
            } else if (field.hasCardNumber(card.cardNumber) && !field.hasCardNumber(chosen.cardNumber)) {
                chosen = card;
            }
        }
        return chosen;
    }

    /** Reads an activity's private state, as a player reads it off the screen. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
