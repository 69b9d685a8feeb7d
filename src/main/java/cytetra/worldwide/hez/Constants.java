/*
 * Holds one package-visible, mutable static GoogleApiClient reference, shared across the app.
 */
package cytetra.worldwide.hez;

import com.google.android.gms.common.api.GoogleApiClient;

class Constants {

    public static  GoogleApiClient mGoogleApiClient;

}
