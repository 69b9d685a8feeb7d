/*
 * Keeps the player's win count in default shared preferences under "CARTA_SCORE". When the Play
 * Games client is connected, it also reports each win to the leaderboard and achievements.
 * getInstance returns one shared instance and replaces its context on every call, and that context
 * resolves the leaderboard and achievement id strings.
 */
package cytetra.worldwide.hez;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cytetra.worldwide.carta.R;

import com.google.android.gms.games.Games;

public class UserScore {
    private static UserScore instance;
    SharedPreferences prefs;
    private int score = 0;
    private Context context;

    private UserScore(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        score = prefs.getInt("CARTA_SCORE", 0);
    }

    public static UserScore getInstance(Context context) {
        if (instance == null) {
            instance = new UserScore(context);
        }
        // Because the context is replaced on each call, achievement string lookups use the most
        // recent caller's context.
        instance.context = context;
        return instance;
    }

    /**
     * The count is saved before any Play Games step, so a win made while signed out still raises
     * the local score, but this method never submits it later. For example, a third win stores 3
     * and submits 30 to the leaderboard. The first win only unlocks the first-victory achievement;
     * the count achievements are incremented only from the second win onward.
     */
    public void incrementScore() {
        score++;
        prefs.edit().putInt("CARTA_SCORE", score).apply();
        // Skips every Play Games call when Constants.mGoogleApiClient is null or not connected.
        if(Constants.mGoogleApiClient != null && Constants.mGoogleApiClient.isConnected()){
            Games.Leaderboards.submitScore(Constants.mGoogleApiClient, achievement(R.string.leaderboard_classement),
                    (score * 10));
            if (score == 1) {
                Games.Achievements.unlock(Constants.mGoogleApiClient, achievement(R.string.achievement_premiere_victoire));
            } else {
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_10_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_25_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_50_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_75_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_100_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_200_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_300_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_400_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_500_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_600_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_700_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_800_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_900_victoires), 1);
                Games.Achievements.increment(Constants.mGoogleApiClient, achievement(R.string.achievement_1000_victoires), 1);
            }
        }
    }

    private String achievement(int achId){
        return context.getString(achId);
    }
}
