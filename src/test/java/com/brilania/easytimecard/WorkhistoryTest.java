/*
 * Tests the stored day-string format: each clock event is written as marker_hour_minute with an
 * optional location and a trailing dash. The days are read back through getRawDay and keyed by
 * createCalendarDate day offsets. Other tests cover the running-time arithmetic and how
 * checkClockStatus closes shifts left open, depending on AUTOTWELVE_BOOL.
 */
package com.brilania.easytimecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The rules of the stored day strings that the clock jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WorkhistoryTest {

    private Workhistory workhistory;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        workhistory = Workhistory.getInstance(AppHarness.app());
    }

    @Test
    public void clockEventsAreStoredAsDelimitedDayStrings() {
        workhistory.clockInNow("Main-St_5");
        workhistory.clockOutNow();
        String day = workhistory.getRawDay(0);
        // Dashes and underscores in a location are the format's delimiters, so "Main-St_5" is
        // stored as "Main/St/5".
        assertTrue(day, day.matches("clockedIn_\\d+_\\d+_Main/St/5-clockedOut_\\d+_\\d+-"));
        // The record under the UTC key holds the same two events.
        assertEquals(2, workhistory.getData(workhistory.createCalendarDate(0) + Workhistory.utcPrefCode).split(Workhistory.NEW_DELIM_O).length);
        assertEquals("Main/St/5", workhistory.getLocationofEvent(0, 0));
    }

    @Test
    public void runningTimeBorrowsSecondsBeforeWrappingTheDay() {
        Calendar start = Calendar.getInstance();
        // A start 30 s ahead of now reads as 23:59:30 elapsed, so seconds must borrow; the pattern
        // allows a second or more to pass.
        start.add(Calendar.SECOND, 30);   // as if clocked in 23:59:30 ago
        String running = workhistory.runningTime(start.get(Calendar.HOUR_OF_DAY),
                start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
        assertTrue(running, running.matches("23:59:[23]\\d"));
    }

    @Test
    public void checkClockStatusClosesShiftsForgottenForTwelveHours() {
        workhistory.setBoolean(Workhistory.AUTOTWELVE_BOOL, false);
        workhistory.saveData(workhistory.createCalendarDate(1), "clockedIn_9_0-");
        // With auto-close off, a clock-in from yesterday still counts as clocked in and the stored
        // day is unchanged.
        assertTrue((Boolean) workhistory.checkClockStatus()[0]);
        assertEquals("clockedIn_9_0-", workhistory.getRawDay(1));

        workhistory.setBoolean(Workhistory.AUTOTWELVE_BOOL, true);
        assertFalse((Boolean) workhistory.checkClockStatus()[0]);
        // With auto-close on, the shift is closed 12 hours after clock-in: 9:00 + 12 h = 21:00.
        assertEquals("clockedIn_9_0-clockedOut_21_0-", workhistory.getRawDay(1));

        // An evening shift two days back is closed at midnight and carried into the next day.
        workhistory.saveData(workhistory.createCalendarDate(1), "");
        workhistory.saveData(workhistory.createCalendarDate(2), "clockedIn_20_15_Site-");
        Object[] status = workhistory.checkClockStatus();
        assertFalse((Boolean) status[0]);
        assertEquals(3, status[1]);
        assertEquals("clockedIn_20_15_Site-clockedOut_23_59-", workhistory.getRawDay(2));
        // 20:15 + 12 h = 8:15 next day, so day 2 ends at 23:59 and day 1 restarts at 0:00 with
        // Site.
        assertEquals("clockedIn_0_0_Site-clockedOut_8_15-", workhistory.getRawDay(1));
    }
}
