/*
 * Stand-in for the sample helper BaseGameUtils (no registry serves it): the two calls the app
 * makes. A failed sign-in to the stand-in game server has no resolution, so both show the error in
 * a dialog.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {

    private BaseGameUtils() {
    }

    /**
     * Returns whether a resolution was started; never here, so the error message is shown.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        showAlert(activity, fallbackErrorMessage + " (" + result.getErrorCode() + ")");
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int errorDescription) {
        showAlert(activity, activity.getString(errorDescription));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }
}
