/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric 1.4.8). Fabric and Crashlytics are served by
 * no package registry this build can reach, so this class only logs. Only the member the app
 * calls (AbstractApplication) is declared.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    /**
     * Kits are neither started nor kept here, unlike Fabric, which initializes each kit it is
     * given.
     */
    public static Fabric with(Context context, Object... kits) {
        Log.i(TAG, "Fabric stand-in: " + kits.length + " kit(s), nothing is reported");
        return new Fabric();
    }
}
