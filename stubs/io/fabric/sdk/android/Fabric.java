// Stand-in for Fabric (not served by any registry): starting the kits only logs their names.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getIdentifier());
        }
    }
}
