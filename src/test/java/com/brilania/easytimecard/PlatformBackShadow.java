package com.brilania.easytimecard;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity finishes on back; Android first pops the fragment back stack, which the
 * app's screens rely on. This restores the platform's own onBackPressed.
 */
@Implements(Activity.class)
public class PlatformBackShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        // Runs the framework's own Activity.onBackPressed on the real object instead of calling
        // back into this shadow.
        Shadow.directlyOn(activity, Activity.class, "onBackPressed");
    }
}
