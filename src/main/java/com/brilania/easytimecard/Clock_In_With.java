package com.brilania.easytimecard;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows Clock_In_Fragment on its own, for a clock-in started outside the app (the widget). With
 * request code 95672 the fragment clocks in and finishes this task itself.
 */
public class Clock_In_With extends Activity {

    public static final int REQ_CODE = 95672;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_in_with);

        // Only on a fresh start; after a restore the fragment manager brings the fragment back
        // itself, and adding it again would show two copies.
        if (savedInstanceState == null) {
            Clock_In_Fragment fragment = new Clock_In_Fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("reqCode", REQ_CODE);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
