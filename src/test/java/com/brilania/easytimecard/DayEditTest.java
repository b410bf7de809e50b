/*
 * Robolectric tests for changing recorded days. A long press on a calendar row, or a tap at the
 * right of today's row, opens the day editor. Tapping its choice rows edits an event's time and
 * location or adds the opposite event after the last, and a long press deletes the last one. Each
 * test then checks the raw day string Workhistory stores. Taps further left on today's row open
 * the location dialog and the shift description screen. The last tests call Workhistory directly
 * for the neighbour-order check, mid-day replacement that keeps the parallel UTC list the same
 * length, and 24- to 12-hour conversion.
 */
package com.brilania.easytimecard;

import static com.brilania.easytimecard.AppHarness.find;
import static com.brilania.easytimecard.AppHarness.idle;
import static com.brilania.easytimecard.AppHarness.launch;
import static com.brilania.easytimecard.AppHarness.longPress;
import static com.brilania.easytimecard.AppHarness.menu;
import static com.brilania.easytimecard.AppHarness.pick;
import static com.brilania.easytimecard.AppHarness.seed;
import static com.brilania.easytimecard.AppHarness.setOption;
import static com.brilania.easytimecard.AppHarness.string;
import static com.brilania.easytimecard.AppHarness.tap;
import static com.brilania.easytimecard.AppHarness.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing a day: the day editor, event edits, locations and shift descriptions. */
@RunWith(RobolectricTestRunner.class)
public class DayEditTest {

    /**
     * A single shift from 7:00 at office to 12:30, so the editor lists a clock-in row, a clock-out
     * row and the add row.
     */
    private static final String DAY = "clockedIn_7_0_office-clockedOut_12_30-";

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
    }

    /** Opens the day editor for yesterday from the calendar, as a long press does. */
    private static MainActivity openYesterday() throws Exception {
        MainActivity activity = launch();
        seed(activity.getWorkhistory(), 1, DAY);
        menu(activity, R.id.action_multi_day);
        // Row 1 of the calendar is yesterday, the day just seeded.
        longPress((RecyclerView) find(activity, R.id.recycleView_InsertListHere), 1);
        return activity;
    }

    private static RecyclerView choices(MainActivity activity) {
        return find(activity, R.id.recycleview_editing_choices);
    }

    @Test
    public void rightOfTodaysRowOpensTheDayEditor() throws Exception {
        MainActivity activity = launch();
        Button clock = find(activity, R.id.clockIn_Out_button);
        clock.performClick();
        idle();
        clock.performClick();
        idle();
        // The last argument sets where the tap lands across the row's width: 0.9 is the right
        // side, which opens the day editor.
        tap((RecyclerView) find(activity, R.id.recycleView_InsertListHere), 1, 0.9f);

        String[] rows = texts(choices(activity)).split("\n");
        // The clock-in and clock-out just made, then the add row.
        assertEquals(3, rows.length);
        assertTrue(rows[0], rows[0].startsWith(string(R.string.you_clocked_in_at)));
        assertTrue(rows[1], rows[1].startsWith(string(R.string.you_clocked_out_at)));
        assertEquals(string(R.string.addevent), rows[2]);
    }

    @Test
    public void calendarLongPressListsAnOlderDay() throws Exception {
        MainActivity activity = openYesterday();
        String[] rows = texts(choices(activity)).split("\n");
        // The time follows two spaces, and the location follows the at text. A clock-out carries
        // no location and ends with a space.
        assertEquals(string(R.string.you_clocked_in_at) + "  7:00 AM " + string(R.string.at) + " office", rows[0]);
        assertEquals(string(R.string.you_clocked_out_at) + "  12:30 PM ", rows[1]);
    }

    @Test
    public void editingAnEventSavesItsTimeAndLocation() throws Exception {
        // With LOCATION_BOOL on, an empty location is refused with must_enter_location and nothing
        // is saved.
        setOption(Workhistory.LOCATION_BOOL);
        MainActivity activity = openYesterday();
        tap(choices(activity), 0, 0.5f);
        EditText location = find(activity, R.id.editTextLocations);
        assertEquals("office", location.getText().toString());
        assertEquals(7, ((NumberPicker) find(activity, R.id.numberPickerHour)).getValue());

        location.setText("");
        ((Button) find(activity, R.id.buttonSaveClockIn)).performClick();
        assertEquals(string(R.string.must_enter_location), ShadowToast.getTextOfLatestToast());

        location.setText("yard");
        pick((NumberPicker) find(activity, R.id.numberPickerHour), 8);
        ((Button) find(activity, R.id.buttonSaveClockIn)).performClick();
        idle();
        // Hour 8 with the existing minute 0 and the new location replaces the first event in
        // place.
        assertEquals("clockedIn_8_0_yard-clockedOut_12_30-", activity.getWorkhistory().getRawDay(1));
        assertTrue(texts(choices(activity)).contains("8:00 AM"));
    }

    @Test
    public void aNoonEventKeepsItsTimeWhenConfirmed() throws Exception {
        MainActivity activity = openYesterday();
        tap(choices(activity), 1, 0.5f);
        // 12:30 opens as hour 12 with the AM/PM picker at 1 (PM). Saving it unchanged keeps 12_30,
        // so noon is not shifted by the conversion.
        assertEquals(12, ((NumberPicker) find(activity, R.id.numberPickerHour)).getValue());
        assertEquals(1, ((NumberPicker) find(activity, R.id.numberpickerAMPM)).getValue());
        ((Button) find(activity, R.id.buttonSaveClockIn)).performClick();
        idle();
        assertEquals(DAY, activity.getWorkhistory().getRawDay(1));
    }

    @Test
    public void anEventOutOfOrderIsRefused() throws Exception {
        MainActivity activity = openYesterday();
        tap(choices(activity), 1, 0.5f);
        // 6:30 AM would put the clock-out before the 7:00 clock-in, so it is refused with
        // cannotsetfut and the stored day is left unchanged.
        pick((NumberPicker) find(activity, R.id.numberpickerAMPM), 0);
        pick((NumberPicker) find(activity, R.id.numberPickerHour), 6);
        ((Button) find(activity, R.id.buttonSaveClockIn)).performClick();
        assertEquals(string(R.string.cannotsetfut), ShadowToast.getTextOfLatestToast());
        assertEquals(DAY, activity.getWorkhistory().getRawDay(1));
    }

    @Test
    public void theAddRowAddsTheOppositeEventAfterTheLast() throws Exception {
        MainActivity activity = openYesterday();
        tap(choices(activity), 2, 0.5f);
        // The pickers start from the last event's 12:30 PM, so changing only the hour to 1 stores
        // a clock-in at 13:30.
        pick((NumberPicker) find(activity, R.id.numberPickerHour), 1);
        ((Button) find(activity, R.id.buttonSaveClockIn)).performClick();
        idle();
        assertEquals(DAY + "clockedIn_13_30-", activity.getWorkhistory().getRawDay(1));
        // Once the day ends on a clock-in, the fourth row offers addeventandclock instead.
        assertEquals(string(R.string.addeventandclock), texts(choices(activity)).split("\n")[3]);
    }

    @Test
    public void longPressDeletesOnlyTheLastEvent() throws Exception {
        MainActivity activity = openYesterday();
        Workhistory workhistory = activity.getWorkhistory();
        workhistory.setLongDescription(1, 0, "painted");

        // Only the day's last event can be deleted. Long-pressing the first event toasts
        // cannot_delete and leaves the day as it was.
        longPress(choices(activity), 0);
        assertEquals(string(R.string.cannot_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(DAY, workhistory.getRawDay(1));

        longPress(choices(activity), 1);
        // Deleting the clock-out also drops its UTC entry and resets shift 0's long description to
        // none. The editor then shows one event row and the add row.
        assertEquals("clockedIn_7_0_office-", workhistory.getRawDay(1));
        assertEquals(1, workhistory.getData(workhistory.createCalendarDate(1) + Workhistory.utcPrefCode).split(Workhistory.NEW_DELIM_O).length);
        assertEquals("none", workhistory.getLongDescription(1, 0));
        assertEquals(2, texts(choices(activity)).split("\n").length);
    }

    @Test
    public void leftOfTodaysRowEditsItsLocation() throws Exception {
        MainActivity activity = launch();
        Button clock = find(activity, R.id.clockIn_Out_button);
        clock.performClick();
        idle();
        // A tap at 0.1 of the width opens an AlertDialog for the location, and its positive button
        // writes the location into today's clock-in.
        tap((RecyclerView) find(activity, R.id.recycleView_InsertListHere), 1, 0.1f);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextLocations)).setText("Depot");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The clock-in time comes from the moment the test runs, so only the location is checked
        // exactly.
        assertTrue(activity.getWorkhistory().getRawDay(0).matches("clockedIn_\\d+_\\d+_Depot-"));
        assertTrue(texts(find(activity, R.id.recycleView_InsertListHere)).contains("Depot"));
    }

    @Test
    public void middleOfTodaysRowEditsTheShiftDescription() throws Exception {
        setOption(Workhistory.LONGDESC_BOOL);
        MainActivity activity = launch();
        Workhistory workhistory = activity.getWorkhistory();
        // Times just after midnight keep the seeded events in today's past for nearly any run
        // time.
        seed(workhistory, 0, "clockedIn_0_0_Shop-clockedOut_0_1-clockedIn_0_2_Shop-clockedOut_0_3-");
        menu(activity, R.id.action_multi_day);
        // Switching views away and back rebuilds the single-day list after the seed.
        menu(activity, R.id.action_single_day);
        // A tap at 0.45 of the width opens the shift description editor for shift 0.
        tap((RecyclerView) find(activity, R.id.recycleView_InsertListHere), 1, 0.45f);

        ((EditText) find(activity, R.id.editText_SupportComment)).setText("Fixed the pump");
        ((Button) find(activity, R.id.button_SupportSend)).performClick();
        idle();
        assertEquals(string(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Fixed the pump", workhistory.getLongDescription(0, 0));
        // The summary shows the stored description after a Description: label.
        assertTrue(((String) workhistory.getDayLongSummary(0, "")[0]).contains("Description: Fixed the pump"));

        // An empty description is stored as "none".
        tap((RecyclerView) find(activity, R.id.recycleView_InsertListHere), 1, 0.45f);
        ((EditText) find(activity, R.id.editText_SupportComment)).setText("");
        ((Button) find(activity, R.id.button_SupportSend)).performClick();
        idle();
        assertEquals("none", workhistory.getLongDescription(0, 0));
    }

    // ---- the rules the editor rests on ----

    @Test
    public void checkBetweenTwoKeepsAnEventBetweenItsNeighbours() {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        seed(workhistory, 1, "clockedIn_7_0-clockedOut_12_30-clockedIn_13_0-clockedOut_17_0-");
        // Event 1 (12:30) may move anywhere from its neighbours at 7:00 to 13:00, both ends
        // included. 6:59 and 13:01 fail.
        assertTrue(workhistory.checkBetweenTwo(1, 1, 7, 0));
        assertTrue(workhistory.checkBetweenTwo(1, 1, 13, 0));
        assertFalse(workhistory.checkBetweenTwo(1, 1, 6, 59));
        assertFalse(workhistory.checkBetweenTwo(1, 1, 13, 1));
        // On a past day the last event has no upper bound and the first has no lower bound.
        assertTrue(workhistory.checkBetweenTwo(1, 3, 23, 59));
        assertTrue(workhistory.checkBetweenTwo(1, 0, 0, 0));
        // Today nothing may lie in the future: 11:59 PM passes only in the day's last minute.
        boolean lastMinute = workhistory.getHour() == 23 && workhistory.getMinute() == 59;
        // On today, 11:59 PM lies in the future except during the day's final minute.
        assertEquals(lastMinute, workhistory.checkBetweenTwo(0, 0, 23, 59));
    }

    @Test
    public void insertMiddleEventKeepsTheUtcListAligned() {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        seed(workhistory, 1, DAY);
        String utcKey = workhistory.createCalendarDate(1) + Workhistory.utcPrefCode;

        // Index 0 is replaced rather than added, so the day still has two events. The dash in x-y
        // is stored as a slash because dashes separate events.
        workhistory.insertMiddleEvent(1, 0, Workhistory.CLOCKED_IN, 8, 15, "x-y");
        assertEquals("clockedIn_8_15_x/y-clockedOut_12_30-", workhistory.getRawDay(1));
        String[] utc = workhistory.getData(utcKey).split(Workhistory.NEW_DELIM_O);
        assertEquals(2, utc.length);
        // UTC entry 0 matches the 8:15 time instant to the minute, staying aligned with event 0.
        assertEquals(workhistory.getMillisofTimeInstance(1, 8, 15) / 60000, Long.parseLong(utc[0]) / 60000);

        workhistory.insertMiddleEvent(1, 2, Workhistory.CLOCKED_IN, 13, 0, "");
        assertEquals(3, workhistory.getData(utcKey).split(Workhistory.NEW_DELIM_O).length);
        // Index 1 is no longer the last event after the third is added, so deleteEndEvent refuses
        // it. Deleting index 2 brings the UTC list back to two entries.
        assertFalse(workhistory.deleteEndEvent(1, 1));
        assertTrue(workhistory.deleteEndEvent(1, 2));
        assertEquals(2, workhistory.getData(utcKey).split(Workhistory.NEW_DELIM_O).length);
    }

    @Test
    public void midnightAndNoonConvertToTwelveHourTime() {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        workhistory.saveData(workhistory.createCalendarDate(1), "clockedIn_0_5-clockedOut_12_40-clockedIn_13_0-");
        // Each result is hour, minute and AM/PM with PM as 1. 0:05 becomes 12:05 AM, 12:40 stays
        // 12 PM and 13:00 becomes 1 PM.
        assertArrayEquals(new int[]{12, 5, 0}, workhistory.getHourMinuteAMPMofEvent(1, 0));
        assertArrayEquals(new int[]{12, 40, 1}, workhistory.getHourMinuteAMPMofEvent(1, 1));
        assertArrayEquals(new int[]{1, 0, 1}, workhistory.getHourMinuteAMPMofEvent(1, 2));
    }
}
