/*
 * Tests the settings screen, the alarms and the notifications they post, and location tagging.
 * Settings tests drive the views reached by the main_screen menu item and read the results back
 * from Workhistory. Alarm tests find a scheduled PendingIntent by its Alarm.REQCODE extra and fire
 * it through ShadowAlarmManager; where the work goes through services they run those, then check
 * the notification, send its first action and inspect the email chooser that results. Location
 * tests swap TestProvider into the app's Location object by reflection, hand it fixes directly,
 * and run the address jobs kept by HostJobScheduler through Location.AddressMaker. The last tests
 * call Alarm and Workhistory directly to pin the scheduling and record rules.
 */
package com.brilania.easytimecard;

import static com.brilania.easytimecard.AppHarness.find;
import static com.brilania.easytimecard.AppHarness.idle;
import static com.brilania.easytimecard.AppHarness.launch;
import static com.brilania.easytimecard.AppHarness.menu;
import static com.brilania.easytimecard.AppHarness.pick;
import static com.brilania.easytimecard.AppHarness.runStartedServices;
import static com.brilania.easytimecard.AppHarness.seed;
import static com.brilania.easytimecard.AppHarness.setOption;
import static com.brilania.easytimecard.AppHarness.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Settings, alarms with their notifications, and location tagging. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
    }

    /**
     * The settings screen is reached through the R.id.main_screen menu item.
     */
    private static MainActivity openSettings() throws Exception {
        MainActivity activity = launch();
        menu(activity, R.id.main_screen);
        return activity;
    }

    /**
     * The switch at index i is the i-th child of settings_switches, in the same order as the
     * settingsarray labels and the `keys` array.
     */
    private static Switch option(MainActivity activity, int index) {
        LinearLayout switches = find(activity, R.id.settings_switches);
        return (Switch) switches.getChildAt(index);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppHarness.app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries the code; a missing extra reads
     * as 0. If none is found it throws, so a call with the result ignored, as after the weekly
     * fire, still asserts that the alarm exists.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(int reqCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(Alarm.REQCODE, 0) == reqCode) return alarm;
        }
        throw new AssertionError("no alarm " + reqCode);
    }

    private static Notification notification(int id) {
        return shadowOf((NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void settingsShowEveryOptionAndClockInFollowsThem() throws Exception {
        MainActivity activity = openSettings();
        String[] labels = activity.getResources().getStringArray(R.array.settingsarray);
        LinearLayout switches = find(activity, R.id.settings_switches);
        assertEquals(labels.length, switches.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Switch) switches.getChildAt(i)).getText().toString());
        }
        // Option keys in switch order; each click must flip exactly its own key. The tenth switch,
        // location recording at index 9, is left out and tested separately.
        String[] keys = {"locbool", "rembool", "inreminder", "longdesc", "customreports", "reviewscrn", "milimin", "spreadsheet", "showhints"};
        Workhistory workhistory = activity.getWorkhistory();
        for (int i = 0; i < keys.length; i++) {
            boolean before = workhistory.getBoolean(keys[i]);
            option(activity, i).performClick();
            assertEquals(keys[i], !before, workhistory.getBoolean(keys[i]));
        }
        option(activity, 0).performClick();
        option(activity, 1).performClick();
        option(activity, 0).performClick();   // only "locbool" stays on

        // The clock-in that follows must open the location entry, because locbool is on.
        menu(activity, R.id.action_single_day);
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        idle();
        assertNotNull(find(activity, R.id.editTextLocations));
    }

    @Test
    public void nameAndReportEmailsAreSaved() throws Exception {
        MainActivity activity = openSettings();
        ((EditText) find(activity, R.id.settings_name)).setText("Dana");
        ((EditText) find(activity, R.id.settings_email_one)).setText(" boss@example.com ");
        ((EditText) find(activity, R.id.settings_email_three)).setText("me@example.com");
        ((Button) find(activity, R.id.settings_save)).performClick();
        Workhistory workhistory = activity.getWorkhistory();
        assertEquals("Dana", workhistory.getData(Workhistory.MY_NAME));
        assertEquals("boss@example.com", workhistory.getData(Workhistory.MY_EMAIL_ONE));
        assertEquals("", workhistory.getData(Workhistory.MY_EMAIL_TWO));
        assertEquals("me@example.com", workhistory.getData(Workhistory.MY_EMAIL_THREE));
    }

    @Test
    public void locationRecordingAsksForPermissionAndFollowsTheAnswer() throws Exception {
        MainActivity activity = openSettings();
        // Index 9 is the location-recording switch. Turning it on requests ACCESS_FINE_LOCATION
        // under FINE_LOC_REQ_CODE rather than switching on at once.
        Switch recording = option(activity, 9);
        recording.performClick();
        assertEquals(NewConstants.FINE_LOC_REQ_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A denied answer keeps recording off and unchecks the switch.
        activity.onRequestPermissionsResult(NewConstants.FINE_LOC_REQ_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Location.isUserRecordingLocation(activity));
        assertFalse(recording.isChecked());

        recording.performClick();
        // The permission is granted to the app before the result is delivered, as the system would
        // have done, so the app's own check agrees with the answer.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(NewConstants.FINE_LOC_REQ_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Location.isUserRecordingLocation(activity));
        assertTrue(recording.isChecked());
    }

    @Test
    public void weeklyReportAlarmOffersTheReportAndSendsIt() throws Exception {
        // With premium, firing the weekly alarm books the next one as well.
        BillingClient.grantForTest(MainActivity.SKU_TIMECARD);
        MainActivity activity = openSettings();
        activity.getWorkhistory().saveData(Workhistory.MY_EMAIL_ONE, "boss@example.com");
        // A two-hour shift from 8 to 10 is seeded at day index 3, which gives the "2:00" total
        // expected in the email.
        seed(activity.getWorkhistory(), 3, "clockedIn_8_0_a-clockedOut_10_0-");
        ((Spinner) find(activity, R.id.settings_report_kind)).setSelection(1);
        ((Spinner) find(activity, R.id.settings_report_day)).setSelection(2);
        pick((NumberPicker) find(activity, R.id.settings_report_hour), 17);
        ((Button) find(activity, R.id.settings_report_set)).performClick();
        // The schedule is stored as "<day>_<hour>"; day spinner position 2 with hour 17 gives
        // "3_17".
        assertEquals("3_17", activity.getWorkhistory().getData(Workhistory.AUTOREPORT_SCHEDULE));
        assertTrue(activity.getWorkhistory().getBoolean(Workhistory.AUTOREPORT_BOOL));

        // Fires the weekly alarm, and idle lets its receiver post the report-ready notification.
        alarms().fireAlarm(alarmFor(Alarm.REQ_CODE_WEEKLY));
        idle();
        Notification ready = notification(Alarm.NOTIF_ID_REPORT);
        assertEquals(string(R.string.weekly_report_ready), ready.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        alarmFor(Alarm.REQ_CODE_WEEKLY);   // premium books next week's alarm

        // Sending the notification's first action and running the started services builds the
        // report; the chooser's email holds the hours text and two attachments.
        ready.actions[0].actionIntent.send();
        idle();
        runStartedServices();
        Intent chooser = shadowOf(AppHarness.app()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("2:00 " + string(R.string.hoursworked)));
        assertEquals(2, email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void monthlyReportAlarmOffersTheMonthsReport() throws Exception {
        MainActivity activity = openSettings();
        ((Spinner) find(activity, R.id.settings_report_kind)).setSelection(2);
        pick((NumberPicker) find(activity, R.id.settings_report_hour), 6);
        ((Button) find(activity, R.id.settings_report_set)).performClick();
        // Report kind 2 is monthly: the day part is stored as 0 and the hour as 6, whatever the
        // day spinner shows.
        assertEquals("0_6", activity.getWorkhistory().getData(Workhistory.AUTOREPORT_SCHEDULE));

        ShadowAlarmManager.ScheduledAlarm monthly = alarmFor(Alarm.REQ_CODE_MONTHLY);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(monthly.triggerAtTime);
        // The monthly alarm is set for the first of a month at 6:00.
        assertEquals(1, when.get(Calendar.DAY_OF_MONTH));
        assertEquals(6, when.get(Calendar.HOUR_OF_DAY));

        alarms().fireAlarm(monthly);
        idle();
        Notification ready = notification(Alarm.NOTIF_ID_REPORT);
        assertEquals(string(R.string.monthly_report_ready), ready.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ready.actions[0].actionIntent.send();
        idle();
        runStartedServices();
        Intent email = shadowOf(AppHarness.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The monthly report email uses ACTION_SEND_MULTIPLE, the action that carries several
        // attachments.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
    }

    @Test
    public void clockInReminderAlarmPostsItsNotice() throws Exception {
        MainActivity activity = openSettings();
        pick((NumberPicker) find(activity, R.id.settings_reminder_hour), 7);
        pick((NumberPicker) find(activity, R.id.settings_reminder_minute), 30);
        ((Switch) find(activity, R.id.settings_reminder)).performClick();
        // Turning on the reminder switch saves the picked time at the end of SCHINREMINDER, as
        // "_7_30".
        assertTrue(activity.getWorkhistory().getData(Workhistory.SCHINREMINDER).endsWith("_7_30"));

        // This reminder runs through a started service, so services are run before its
        // notification is checked; it is posted under the NOTIF_ID_CLOCK_OUT id, and SCHINREMINDER
        // is cleared once it fires.
        alarms().fireAlarm(alarmFor(Alarm.REQ_CODE_CLOCK_IN));
        idle();
        runStartedServices();
        assertEquals(string(R.string.clockinsoon),
                notification(Alarm.NOTIF_ID_CLOCK_OUT).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("", activity.getWorkhistory().getData(Workhistory.SCHINREMINDER));
    }

    /** Clocks in on the main screen with a clock-out reminder picked at hour:minute, AM or PM. */
    private static MainActivity clockInWithReminder(int hour, int minute, boolean pm) throws Exception {
        // With REMINDER_BOOL on, clock-in shows the hour, minute and AM/PM pickers before saving.
        setOption(Workhistory.REMINDER_BOOL);
        MainActivity activity = launch();
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        idle();
        pick((NumberPicker) find(activity, R.id.numberPickerHour), hour);
        pick((NumberPicker) find(activity, R.id.numberPickerMinute), minute);
        // The AM/PM picker takes 0 for AM and 1 for PM.
        pick((NumberPicker) find(activity, R.id.numberpickerAMPM), pm ? 1 : 0);
        ((Button) find(activity, R.id.buttonSaveClockIn)).performClick();
        idle();
        return activity;
    }

    @Test
    public void clockOutReminderSetAtClockInPostsItsNotice() throws Exception {
        // 12:40 at whichever half of the day still has it ahead; 5 minutes' lead gives 12:35 PM or 00:35.
        boolean pm = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        MainActivity activity = clockInWithReminder(12, 40, pm);
        assertTrue(activity.getWorkhistory().clockedInNow());
        assertFalse(activity.getWorkhistory().getData(Workhistory.SCHOUTREMIDER).isEmpty());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarmFor(Alarm.REQ_CODE_CLOCK_OUT).triggerAtTime);
        Calendar day = Calendar.getInstance();
        // The reminder falls today when PM was picked and tomorrow when AM was, since 00:35 today
        // has already passed.
        day.add(Calendar.DAY_OF_MONTH, pm ? 0 : 1);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(pm ? 12 : 0, when.get(Calendar.HOUR_OF_DAY));
        // The alarm is set 5 minutes ahead of the picked time, so 40 becomes 35.
        assertEquals(35, when.get(Calendar.MINUTE));

        alarms().fireAlarm(alarmFor(Alarm.REQ_CODE_CLOCK_OUT));
        idle();
        assertEquals(string(R.string.clockoutsoon),
                notification(Alarm.NOTIF_ID_CLOCK_OUT).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the clock-out reminder clears SCHOUTREMIDER.
        assertEquals("", activity.getWorkhistory().getData(Workhistory.SCHOUTREMIDER));
    }

    @Test
    public void aReminderHourEarlierThanNowIsSetForTomorrow() throws Exception {
        // An hour before now, as 1:30 AM picked at 2 in the morning or 9:30 PM at 22:xx, is 23 hours ahead.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 23) % 24;
        // Converts to the picker's 12-hour form: hour 0 is 12 AM, 12 is 12 PM and 13 is 1 PM. At
        // 14:10, for example, hour is 13 and the pickers get 1:30 PM.
        MainActivity activity = clockInWithReminder(hour % 12 == 0 ? 12 : hour % 12, 30, hour >= 12);
        assertTrue(activity.getWorkhistory().clockedInNow());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarmFor(Alarm.REQ_CODE_CLOCK_OUT).triggerAtTime);
        long ahead = when.getTimeInMillis() - System.currentTimeMillis();
        // With the 5-minute lead the alarm is set for hour:25 tomorrow, between 22 and 24 hours
        // away; at 14:10, for example, 13:25 tomorrow is 23 h 15 min ahead.
        assertTrue(ahead > 22 * 3600 * 1000L && ahead < 24 * 3600 * 1000L);
        assertEquals(hour, when.get(Calendar.HOUR_OF_DAY));
        // 30 minus the 5-minute lead gives 25.
        assertEquals(25, when.get(Calendar.MINUTE));
    }

    /** Plays Play services' fused location provider: it hands fixes to the callback it was given. */
    static class TestProvider extends FusedLocationProviderClient {
        /**
         * The one callback currently receiving fixes, or null once updates have been removed.
         */
        LocationCallback active;

        TestProvider(Context context) {
            super(context);
        }

        @Override
        public Task<android.location.Location> getLastLocation() {
            // Reports no last known location, so the app has to request updates to get a fix.
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            active = callback;
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            // Clears the callback only when it is the one registered, so removing a different
            // callback leaves updates running.
            if (active == callback) active = null;
            return Tasks.forResult(null);
        }

        void deliverFix(double latitude, double longitude) {
            // A fix delivered with no registered callback is dropped, which is how the second fix
            // in aFixIsGeocodedStoredPerEventAndShownInTheCsv shows that updates were stopped.
            if (active == null) return;
            android.location.Location fix = new android.location.Location("fused");
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(10);
            // Stamped with the current time, so the fix is still recent when it is reused at
            // clock-out.
            fix.setTime(System.currentTimeMillis());
            active.onLocationResult(LocationResult.create(Arrays.asList(fix)));
        }
    }

    private static TestProvider useTestProvider(Workhistory workhistory) throws Exception {
        TestProvider provider = new TestProvider(AppHarness.app());
        // Replaces the private provider field of the Location object that the app's Workhistory
        // holds, so the app requests updates from this provider.
        Field client = Location.class.getDeclaredField("mFusedLocationProviderClient");
        client.setAccessible(true);
        client.set(workhistory.getmLocation(), provider);
        return provider;
    }

    /** Runs the address jobs the app enqueued, as the system would. */
    private static void runAddressJobs() {
        // Iterates over a copy and clears afterwards; any job enqueued while the loop runs is
        // cleared too, without being run.
        for (android.app.job.JobWorkItem work : new ArrayList<>(HostJobScheduler.enqueued)) {
            // A new service is created through Robolectric for each job, and the job's intent is
            // handed to it directly.
            Location.AddressMaker maker = org.robolectric.Robolectric.buildService(Location.AddressMaker.class).create().get();
            maker.onHandleWork(work.getIntent());
        }
        HostJobScheduler.enqueued.clear();
    }

    @Test
    public void aFixIsGeocodedStoredPerEventAndShownInTheCsv() throws Exception {
        BillingClient.grantForTest(MainActivity.SKU_TIMECARD);
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location.setUserRecordingLocation(AppHarness.app(), true);
        MainActivity activity = launch();
        Workhistory workhistory = activity.getWorkhistory();
        TestProvider provider = useTestProvider(workhistory);
        Button clock = find(activity, R.id.clockIn_Out_button);

        clock.performClick();
        idle();
        provider.deliverFix(37.42, -122.08);
        provider.deliverFix(37.43, -122.09);   // updates were stopped: no second record
        runAddressJobs();
        clock.performClick();                  // the fix is still fresh, so it is used again
        idle();
        runAddressJobs();

        // Clock-in and clock-out each get one record, and both carry the first fix's latitude and
        // longitude joined by NEW_DELIM_I.
        String[] records = workhistory.readLocationData(0).split(Workhistory.NEW_DELIM_O);
        assertEquals(2, records.length);
        for (String record : records) {
            assertTrue(record, record.contains("37.42" + Workhistory.NEW_DELIM_I + "-122.08"));
        }

        // makeReport for day 0 returns files, of which index 1 is the CSV.
        File csv = new ReportGenerator(activity).makeReport(new int[]{0})[1];
        List<String> rows = Files.readAllLines(csv.toPath());
        assertTrue(rows.get(0).contains("IN-Location"));
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts every
        // match, including one at the end of the row; the IN and OUT entries give 2.
        assertEquals(rows.get(1), 2, rows.get(1).split("Lat/Long: 37.42 -122.08", -1).length - 1);
    }

    @Test
    public void withoutPremiumThePlaceholderIsStored() throws Exception {
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location.setUserRecordingLocation(AppHarness.app(), true);
        MainActivity activity = launch();
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        idle();
        String record = activity.getWorkhistory().readLocationData(0);
        // Without premium the record holds zero coordinates and a number, and no address job is
        // enqueued.
        assertTrue(record, record.matches("#&#0\\.0#&#0\\.0#&#\\d+#@#"));
        assertTrue(HostJobScheduler.enqueued.isEmpty());
    }

    // ---- the rules the alarms and records rest on ----

    @Test
    public void weeklyAlarmFallsOnTheChosenDayWithinAWeek() {
        Alarm alarm = new Alarm();
        // For each weekday from Sunday to Saturday with hour 0, the alarm must fall on that
        // weekday within the next seven days, at 0 hours and 12 minutes.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            alarm.setAlarmWeeklyReport(AppHarness.app(), day, 0);
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(alarmFor(Alarm.REQ_CODE_WEEKLY).triggerAtTime);
            long ahead = when.getTimeInMillis() - System.currentTimeMillis();
            assertTrue(ahead > 0 && ahead <= 7L * 24 * 3600 * 1000);
            assertEquals(day, when.get(Calendar.DAY_OF_WEEK));
            assertEquals(0, when.get(Calendar.HOUR_OF_DAY));
            assertEquals(12, when.get(Calendar.MINUTE));
        }
    }

    @Test
    public void alarmRoutesEachRequestCode() throws Exception {
        Context app = AppHarness.app();
        Workhistory workhistory = Workhistory.getInstance(app);
        // The clock-out code posts its notice directly, clears SCHOUTREMIDER and starts no
        // service; the clock-in and final weekly codes instead start a service carrying the same
        // code.
        workhistory.saveData(Workhistory.SCHOUTREMIDER, "0_9_0");
        new Alarm().onReceive(app, new Intent(app, Alarm.class).putExtra(Alarm.REQCODE, Alarm.REQ_CODE_CLOCK_OUT));
        assertNotNull(notification(Alarm.NOTIF_ID_CLOCK_OUT));
        assertEquals("", workhistory.getData(Workhistory.SCHOUTREMIDER));
        assertEquals(null, shadowOf(AppHarness.app()).getNextStartedService());

        new Alarm().onReceive(app, new Intent(app, Alarm.class).putExtra(Alarm.REQCODE, Alarm.REQ_CODE_CLOCK_IN));
        assertEquals(Alarm.REQ_CODE_CLOCK_IN, shadowOf(AppHarness.app()).getNextStartedService().getIntExtra(Alarm.REQCODE, 0));

        new Alarm().onReceive(app, new Intent(app, Alarm.class).putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_WEEKLY));
        assertEquals(Alarm.FINAL_REQ_CODE_WEEKLY, shadowOf(AppHarness.app()).getNextStartedService().getIntExtra(Alarm.REQCODE, 0));
        assertEquals(null, shadowOf(AppHarness.app()).getNextStartedService());   // started once, with its code
    }

    @Test
    public void locationInsertPadsRecordsUpToTheEvent() {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        // Day 1 holds three events. Inserting at event index 2 pads the two earlier events that
        // have no record, so the new record lands third, as the expected array lists.
        workhistory.saveData(workhistory.createCalendarDate(1), "clockedIn_7_0-clockedOut_8_0-clockedIn_9_0-");
        workhistory.locationInsert(1, 2, workhistory.getmLocation().new MyLocationObject(0, 0, ""));
        String[] records = workhistory.readLocationData(1).split(Workhistory.NEW_DELIM_O);
        assertArrayEquals(new String[]{"User did not record 2151", "User did not record 2151", "User did not record 2164"}, records);
    }
}
