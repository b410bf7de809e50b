/*
 * Robolectric tests that drive MainActivity through AppHarness helpers. Each test seeds day
 * records into Workhistory as dash-separated event strings and opens the multi-day calendar from
 * the menu. It then taps grid rows and buttons and checks row drawables, toasts, the started
 * e-mail chooser and the review chart. The later tests call Workhistory and ReportGenerator
 * directly to pin down the summary arithmetic, location filtering, fractional hours and the CSV
 * and PDF files a report attaches. The shared fixture gives day 1 four hours and day 2 one and a
 * half, totals that many assertions reuse.
 */
package com.brilania.easytimecard;

import static com.brilania.easytimecard.AppHarness.find;
import static com.brilania.easytimecard.AppHarness.idle;
import static com.brilania.easytimecard.AppHarness.launch;
import static com.brilania.easytimecard.AppHarness.longTouch;
import static com.brilania.easytimecard.AppHarness.menu;
import static com.brilania.easytimecard.AppHarness.row;
import static com.brilania.easytimecard.AppHarness.seed;
import static com.brilania.easytimecard.AppHarness.setOption;
import static com.brilania.easytimecard.AppHarness.string;
import static com.brilania.easytimecard.AppHarness.tap;
import static com.brilania.easytimecard.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The calendar, the e-mailed reports and the review chart. */
@RunWith(RobolectricTestRunner.class)
public class CalendarReportTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from AppHarness's reset state and seeds only
        // the days it needs.
        AppHarness.reset();
    }

    private static RecyclerView grid(MainActivity activity) {
        return find(activity, R.id.recycleView_InsertListHere);
    }

    /**
     * Reads, through the Robolectric shadow, the drawable resource a row's indicator image was
     * built from. The tests compare it with timecardimage for a worked day, palmtree for a day
     * without work, locks for a locked day and mails for a day chosen for the report.
     */
    private static int imageOf(RecyclerView grid, int position) {
        ImageView image = row(grid, position).findViewById(R.id.imageView_IfData);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Day 1 gets 7:00 to 9:00 at office and 10:00 to 12:00 at yard, 4:00 in all, and day 2 gets
     * 7:00 to 8:30 at yard, 1:30. A recipient is saved so a report has an address. Grid position n
     * shows day offset n back from today, so the tests tap row n for day n.
     */
    private static MainActivity openCalendar() throws Exception {
        MainActivity activity = launch();
        Workhistory workhistory = activity.getWorkhistory();
        workhistory.saveData(Workhistory.MY_EMAIL_ONE, "boss@example.com");
        seed(workhistory, 1, "clockedIn_7_0_office-clockedOut_9_0-clockedIn_10_0_yard-clockedOut_12_0-");
        seed(workhistory, 2, "clockedIn_7_0_yard-clockedOut_8_30-");
        menu(activity, R.id.action_multi_day);
        return activity;
    }

    /**
     * E-mail goes out through a chooser, so the real send intent is unwrapped from its
     * EXTRA_INTENT. getNextStartedActivity removes the intent from the queue, so a second call
     * returns null when only one activity was started.
     */
    private static Intent sentEmail(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void gridShowsFortyFiveDaysWithWorkRestAndLocks() throws Exception {
        MainActivity activity = launch();
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        // Lets queued main-thread work from the clock-in click run before the day is seeded and
        // the calendar opens.
        idle();
        seed(activity.getWorkhistory(), 1, "clockedIn_7_0-clockedOut_9_0-");
        menu(activity, R.id.action_multi_day);
        RecyclerView grid = grid(activity);
        assertEquals(45, grid.getAdapter().getItemCount());
        // Row 0 is today, labelled with the same calendar date string Workhistory builds for
        // offset 0.
        assertTrue(texts(row(grid, 0)).contains(activity.getWorkhistory().createCalendarDate(0)));
        assertEquals(R.drawable.timecardimage, imageOf(grid, 1));
        assertEquals(R.drawable.palmtree, imageOf(grid, 2));
        // Without the timecard purchase granted, a day five back already shows the lock, and
        // tapping it only toasts the basic-history message.
        assertEquals(R.drawable.locks, imageOf(grid, 5));
        assertFalse(row(grid, 0).getBackground() instanceof ColorDrawable);

        tap(grid, 5, 0.5f);
        assertEquals(string(R.string.basic_app_history), ShadowToast.getTextOfLatestToast());
        // Today is still clocked in from the click above, so it cannot be chosen for a report.
        tap(grid, 0, 0.5f);
        assertEquals(string(R.string.cant_report_until_clock), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportMailsTheChosenDaysWithPdfAndCsv() throws Exception {
        MainActivity activity = openCalendar();
        RecyclerView grid = grid(activity);
        // A mid-row tap toggles a day's choice. Day 3 has no work, shows mails while chosen and
        // palmtree again after a second tap, so only days 1 and 2 are reported.
        tap(grid, 1, 0.5f);
        tap(grid, 2, 0.5f);
        tap(grid, 3, 0.5f);
        assertEquals(R.drawable.mails, imageOf(grid, 3));
        tap(grid, 3, 0.5f);
        assertEquals(R.drawable.palmtree, imageOf(grid, 3));

        ((Button) find(activity, R.id.report_button)).performClick();
        Intent email = sentEmail(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals(Arrays.asList("boss@example.com"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // Each chosen day has its own worked-time line, and the body ends with the total 4:00 +
        // 1:30 = 5:30.
        assertTrue(body, body.contains("4:00 " + string(R.string.hoursworked)));
        assertTrue(body, body.contains("1:30 " + string(R.string.hoursworked)));
        assertTrue(body, body.endsWith(string(R.string.total_worked) + " 5:30"));
        ArrayList<Uri> attachments = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly two attachments, the PDF first and the CSV second, both as content URIs under
        // Emailer.AUTHORITY.
        assertEquals(2, attachments.size());
        assertTrue(attachments.get(0).toString().startsWith("content://" + Emailer.AUTHORITY + "/"));
        assertTrue(attachments.get(0).getPath().endsWith(".pdf"));
        assertTrue(attachments.get(1).getPath().endsWith(".csv"));
        // Once the report is sent the choice marks are cleared, and day 1 shows its work image
        // again.
        assertEquals(R.drawable.timecardimage, imageOf(grid, 1));
    }

    @Test
    public void longPressOnReportMailsTheSummaryAlone() throws Exception {
        MainActivity activity = openCalendar();
        tap(grid(activity), 1, 0.5f);
        // A long press sends the text summary with no attachment stream. It starts exactly one
        // activity and shows no toast.
        longTouch(find(activity, R.id.report_button));
        Intent email = sentEmail(activity);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("4:00 " + string(R.string.hoursworked)));
        assertNull(email.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void pausingDropsTheChosenDaysAndTheirMarks() throws Exception {
        MainActivity activity = openCalendar();
        RecyclerView grid = grid(activity);
        tap(grid, 1, 0.5f);
        // Pausing and resuming through the activity controller drops day 1's choice, so its mails
        // mark reverts to the work image.
        AppHarness.screen.pause().resume();
        idle();
        assertEquals(R.drawable.timecardimage, imageOf(grid, 1));
    }

    @Test
    public void reportWithoutDaysSendsNothing() throws Exception {
        MainActivity activity = openCalendar();
        ((Button) find(activity, R.id.report_button)).performClick();
        // With no day chosen, the report only toasts youmustselect and starts nothing.
        assertEquals(string(R.string.youmustselect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ratingRowAppearsAfterAReport() throws Exception {
        MainActivity activity = openCalendar();
        tap(grid(activity), 1, 0.5f);
        ((Button) find(activity, R.id.report_button)).performClick();
        // Sending a report records EMAILER_USED, which the rating prompt depends on.
        assertTrue(activity.getWorkhistory().getBoolean(Workhistory.EMAILER_USED));

        // Backdating the next-prompt time by a second makes the prompt due, so the single-day list
        // opens with the enjoy_app row.
        activity.getWorkhistory().putLong(Workhistory.RATING_NEXT_PROMPT, System.currentTimeMillis() - 1000);
        menu(activity, R.id.action_single_day);
        assertTrue(texts(grid(activity)).startsWith(string(R.string.enjoy_app)));
    }

    @Test
    public void viewChartDrawsOneBarPerDayAndTheTotal() throws Exception {
        MainActivity activity = openCalendar();
        // In the calendar the clock button serves as the chart button, and with nothing chosen it
        // only toasts youmustselect.
        Button chart = find(activity, R.id.clockIn_Out_button);
        chart.performClick();
        assertEquals(string(R.string.youmustselect), ShadowToast.getTextOfLatestToast());

        tap(grid(activity), 1, 0.5f);
        tap(grid(activity), 2, 0.5f);
        chart.performClick();
        idle();
        String screen = texts(find(activity, R.id.review_rows));
        // Each chart label is the full date, three spaces, then the hours worked that day.
        assertTrue(screen, screen.contains(activity.getWorkhistory().getFullDate(1) + "   4:00"));
        assertTrue(screen, screen.contains(activity.getWorkhistory().getFullDate(2) + "   1:30"));
        assertEquals(string(R.string.total_worked) + " 5:30", texts(find(activity, R.id.review_total)).trim());
        android.view.ViewGroup rows = find(activity, R.id.review_rows);
        // Bar widths scale at 16 per hour: 4:00 gives 64 and 1:30 gives 3 * 16 / 2 = 24. Children
        // 1 and 3 are the bars for days 1 and 2.
        assertEquals(4 * 16, rows.getChildAt(1).getWidth());
        assertEquals(3 * 16 / 2, rows.getChildAt(3).getWidth());
    }

    @Test
    public void viewChartRefusesMoreThanSevenDays() throws Exception {
        // Granting the timecard purchase unlocks older days so that eight can be chosen. The chart
        // then refuses the span with maxspan.
        BillingClient.grantForTest(MainActivity.SKU_TIMECARD);
        MainActivity activity = openCalendar();
        for (int day = 1; day <= 8; day++) tap(grid(activity), day, 0.5f);
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        assertEquals(string(R.string.maxspan), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jobSpinnerFiltersTheGridAndTheReport() throws Exception {
        // CustomReports_BOOL shows the job spinner, whose entries come from the locations in the
        // seeded days.
        setOption(Workhistory.CustomReports_BOOL);
        MainActivity activity = openCalendar();
        Spinner jobs = find(activity, R.id.spinner_customReportType);
        assertEquals("office", jobs.getItemAtPosition(2));
        jobs.setSelection(2);
        idle();
        RecyclerView grid = grid(activity);
        // With office chosen, day 1 still counts as work, but day 2, which has only a yard shift,
        // shows palmtree.
        assertEquals(R.drawable.timecardimage, imageOf(grid, 1));
        assertEquals(R.drawable.palmtree, imageOf(grid, 2));

        tap(grid, 1, 0.5f);
        ((Button) find(activity, R.id.report_button)).performClick();
        String body = sentEmail(activity).getStringExtra(Intent.EXTRA_TEXT);
        // The filtered report counts only the 7:00 to 9:00 office shift, 2:00, and never mentions
        // yard.
        assertTrue(body, body.contains("2:00 " + string(R.string.hoursworked)));
        assertTrue(body, !body.contains("yard"));

        // Position 1 drops the office filter, so day 2's yard shift shows as work again.
        jobs.setSelection(1);
        idle();
        assertEquals(R.drawable.timecardimage, imageOf(grid, 2));
    }

    @Test
    public void thePlaceholderJobMeansNoFilter() throws Exception {
        setOption(Workhistory.CustomReports_BOOL);
        MainActivity activity = launch();
        seed(activity.getWorkhistory(), 1, "clockedIn_7_0-clockedOut_9_0-");
        menu(activity, R.id.action_multi_day);
        Spinner jobs = find(activity, R.id.spinner_customReportType);
        jobs.setSelection(1);
        idle();
        // A day whose shift has no location makes the third spinner entry the no_location text.
        // Choosing it still shows day 1 as work instead of filtering it out.
        assertEquals(string(R.string.no_location), jobs.getItemAtPosition(2));
        jobs.setSelection(2);
        idle();
        assertEquals(R.drawable.timecardimage, imageOf(grid(activity), 1));
    }

    // ---- the rules the reports rest on ----

    @Test
    public void daySummaryTotalsWorkAndBreaks() {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        seed(workhistory, 1, "clockedIn_9_10_a-clockedOut_12_5-clockedIn_12_50_b-clockedOut_17_0-");
        Object[] summary = workhistory.getDayLongSummary(1, "");
        String text = (String) summary[0];
        // Element 1 is minutes worked: 9:10 to 12:05 is 2:55 and 12:50 to 17:00 is 4:10, 425
        // minutes or 7:05. The gap from 12:05 to 12:50 gives the 0:45 break.
        assertEquals(2 * 60 + 55 + 4 * 60 + 10, summary[1]);
        assertTrue(text, text.contains("9:10AM - 5:00PM " + string(R.string.startend)));
        assertTrue(text, text.contains("7:05 " + string(R.string.hoursworked)));
        assertTrue(text, text.contains("0:45 " + string(R.string.breaktime)));
        // Each location gets its own subtotal line, here 2:55 for a.
        assertTrue(text, text.contains("2:55 a\n"));

        // Filtering by b counts only the afternoon shift, 250 minutes.
        assertEquals(4 * 60 + 10, workhistory.getDayLongSummary(1, "b")[1]);
        // A day left on an open clock-in at the job, as deleting its last clock-out leaves it.
        seed(workhistory, 3, "clockedIn_9_10_a-clockedOut_12_5-clockedIn_12_50_a-");
        // When the last clock-in at a has no clock-out, filtering by a still yields the same
        // minutes as no filter at all.
        assertEquals(workhistory.getDayLongSummary(3, "")[1], workhistory.getDayLongSummary(3, "a")[1]);
        // A day with no record sums to zero minutes.
        assertEquals(0, workhistory.getDayLongSummary(2, "")[1]);
    }

    @Test
    public void fractionalHoursConvertMinutesToHundredths() {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        // Minutes become hundredths of an hour to two places: 45/60 is .75 and 5/60 rounds to .08.
        // A string that is not a time comes back unchanged.
        assertEquals("7.75", workhistory.convertCoreFunction("7:45"));
        assertEquals("3.08", workhistory.convertCoreFunction("3:05"));
        assertEquals("office", workhistory.convertCoreFunction("office"));

        seed(workhistory, 1, "clockedIn_8_0_a-clockedOut_9_30-");
        // MILITARYMIN_BOOL switches the summary to fractional hours, so 8:00 to 9:30 reads 1.50.
        workhistory.setBoolean(Workhistory.MILITARYMIN_BOOL, true);
        String text = (String) workhistory.getDayLongSummary(1, "")[0];
        assertTrue(text, text.contains("Fractional Hours"));
        assertTrue(text, text.contains("1.50 " + string(R.string.hoursworked)));
    }

    @Test
    public void calendarFilterCountsOnlyShiftsAtTheLocation() throws Exception {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        seed(workhistory, 1, "clockedIn_7_0_office-clockedOut_9_0-clockedIn_10_0_yard-clockedOut_12_0-");
        // Element 1 is work when any shift matches the location, and an empty filter matches every
        // shift. An unknown location, or a day with no record, gives NOWORK.
        assertEquals("work", workhistory.getCalendarViewData(1, "office")[1]);
        assertEquals("work", workhistory.getCalendarViewData(1, "")[1]);
        assertEquals(Workhistory.NOWORK, workhistory.getCalendarViewData(1, "depot")[1]);
        assertEquals(Workhistory.NOWORK, workhistory.getCalendarViewData(2, "")[1]);
    }

    @Test
    public void reportGeneratorWritesCsvRowsAndTwoCardsPerPdfPage() throws Exception {
        Workhistory workhistory = Workhistory.getInstance(AppHarness.app());
        seed(workhistory, 1, "clockedIn_7_0_office-clockedOut_9_0-clockedIn_10_0_yard-clockedOut_12_0-");
        // A location holding a comma and quotes exercises CSV quoting.
        seed(workhistory, 2, "clockedIn_7_0_yard, \"north\"-clockedOut_8_30-");
        // Days 1 to 3 are requested. files[0] is the PDF and files[1] the CSV, and day 3, which
        // has no events, adds no CSV row.
        File[] files = new ReportGenerator(AppHarness.app()).makeReport(new int[]{1, 2, 3});

        List<String> csv = Files.readAllLines(files[1].toPath(), StandardCharsets.UTF_8);
        String day1 = workhistory.getDayofWeek(1) + " " + workhistory.getFullDate(1);
        // One row per shift with a trailing empty column. The quoted location has its inner quotes
        // doubled, as CSV requires.
        assertEquals(Arrays.asList(string(R.string.csv_header),
                day1 + ",7:00 AM,9:00 AM,office,",
                day1 + ",10:00 AM,12:00 PM,yard,",
                workhistory.getDayofWeek(2) + " " + workhistory.getFullDate(2) + ",7:00 AM,8:30 AM,\"yard, \"\"north\"\"\","), csv);

        String pdf = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
        // The regex matches /Type /Page only when a character other than s follows, so the /Pages
        // node is not counted. Split with limit -1 gives one piece more than there are matches.
        // Three day cards at two per page need two pages.
        assertEquals(2, pdf.split("/Type\\s*/Page[^s]", -1).length - 1);
    }
}
