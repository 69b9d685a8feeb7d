/*
 * Stand-in for the ads library's MobileAds (no registry serves it): initialising needs nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
