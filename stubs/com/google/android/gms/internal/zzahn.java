/*
 * Stand-in for the Play services internal helper com.google.android.gms.internal.zzahn, which no
 * served library holds: only the runOnUiThread that HolidaysCallback calls.
 */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzahn {

    private zzahn() {
    }

    /** Posts the runnable to the main thread's queue; it runs later even when called there. */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
