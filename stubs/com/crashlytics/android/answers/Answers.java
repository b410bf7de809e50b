// Stand-in for Fabric's Answers analytics (not served by any registry): events go to the device log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.i("Answers", event.toString());
    }
}
