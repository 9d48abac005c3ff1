// Stand-in for Fabric: with() only hands back a Fabric; the kits work on their own.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Kits are ignored here; Fabric.with starts each kit given.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
