/*
 * Checks clocking in and out from a home-screen widget that Robolectric's shadow AppWidgetManager
 * creates in setUp, after the harness resets app state. Each press clicks the widget button, then
 * runs the harness's idle and runStartedServices so the clock work finishes before assertions.
 * Results are read back from Workhistory's stored day string and from the texts of the widget's
 * views.
 */
package com.brilania.easytimecard;

import static com.brilania.easytimecard.AppHarness.idle;
import static com.brilania.easytimecard.AppHarness.runStartedServices;
import static com.brilania.easytimecard.AppHarness.setOption;
import static com.brilania.easytimecard.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Clocking in and out from the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        widgets = shadowOf(AppWidgetManager.getInstance(AppHarness.app()));
        widgetId = widgets.createWidget(TimeWidget.class, R.layout.time_widget);
    }

    private View widget() {
        // The tests call widget() again after each press instead of keeping one view, so each
        // check reads the views for widgetId at that moment.
        return widgets.getViewFor(widgetId);
    }

    /** Presses the widget's button, then lets the system run the service it starts. */
    private void press() throws Exception {
        widget().findViewById(R.id.widgButton).performClick();
        idle();
        runStartedServices();
    }

    private static Workhistory workhistory() {
        return Workhistory.getInstance(AppHarness.app());
    }

    @Test
    public void widgetClocksInAndOutAndRedraws() throws Exception {
        assertTrue(texts(widget()).startsWith("CLOCK IN\n"));
        press();
        assertTrue(workhistory().clockedInNow());
        assertEquals("CLOCK OUT\n", texts(widget()));
        press();
        // One clock-in followed by one clock-out, each with two numeric fields and a trailing
        // dash.
        assertTrue(workhistory().getRawDay(0).matches("clockedIn_\\d+_\\d+-clockedOut_\\d+_\\d+-"));
        assertTrue(texts(widget()).startsWith("CLOCK IN\n"));
    }

    @Test
    public void withLocationOnTheWidgetAsksForItInClockInWith() throws Exception {
        setOption(Workhistory.LOCATION_BOOL);
        press();
        // With the location option on, a press opens Clock_In_With instead of clocking in
        // directly.
        Intent started = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Clock_In_With.class.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, so the extras the widget put there reach
        // it.
        Clock_In_With screen = Robolectric.buildActivity(Clock_In_With.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.editTextLocations)).setText("Warehouse 7");
        ((Button) screen.findViewById(R.id.buttonSaveClockIn)).performClick();
        idle();
        assertTrue(workhistory().getRawDay(0).matches("clockedIn_\\d+_\\d+_Warehouse 7-"));
        assertTrue(screen.isFinishing());
        assertEquals("CLOCK OUT\nWarehouse 7\n", texts(widget()));
    }

    @Test
    public void aSecondPressInTheSameStateIsIgnored() throws Exception {
        press();
        // This broadcast still asks for clock_in although the first press already clocked in, so
        // it must leave the day string as it is.
        Intent stale = new Intent(AppHarness.app(), TimeWidget.class).setAction(TimeWidget.WIDGET_BUTTON).putExtra("action", "clock_in");
        AppHarness.app().sendBroadcast(stale);
        idle();
        runStartedServices();
        // Splitting on the marker and subtracting one counts how often it occurs; for example,
        // "clockedIn_9_0-" splits into "" and "_9_0-", and 2 − 1 gives 1.
        assertEquals(1, workhistory().getRawDay(0).split("clockedIn").length - 1);
    }
}
