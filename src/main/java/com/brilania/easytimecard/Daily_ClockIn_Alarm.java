/*
 * Declares a Fragment subclass with no views or behaviour.
 */
package com.brilania.easytimecard;

import android.app.Fragment;

public class Daily_ClockIn_Alarm extends Fragment {

}
