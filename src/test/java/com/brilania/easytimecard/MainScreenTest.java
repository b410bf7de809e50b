/*
 * Checks the single-day main screen and the screens reached from its menu, each from a fresh
 * launch(). It covers the day's card, clocking in and out with its ongoing notification, the
 * location and confirmation dialogs, the name dialog, the how-to pages, and the share, rating,
 * support and purchase flows. Each test starts with AppHarness.reset and sets options or seeds day
 * records before launching, so the activity reads them at start. Clicks are followed by idle()
 * before checking, and results that arrive in the background are polled with waitFor. A day's raw
 * record is a chain of "clockedIn_n_n[_location]-" and "clockedOut_n_n-" entries, which several
 * assertions match by regex.
 */
package com.brilania.easytimecard;

import static com.brilania.easytimecard.AppHarness.find;
import static com.brilania.easytimecard.AppHarness.idle;
import static com.brilania.easytimecard.AppHarness.launch;
import static com.brilania.easytimecard.AppHarness.menu;
import static com.brilania.easytimecard.AppHarness.setOption;
import static com.brilania.easytimecard.AppHarness.string;
import static com.brilania.easytimecard.AppHarness.tap;
import static com.brilania.easytimecard.AppHarness.texts;
import static com.brilania.easytimecard.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The main screen's jobs, each run from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
    }

    /**
     * The RecyclerView holding the day's card rows, used both for item counts and for reading the
     * text shown.
     */
    private static RecyclerView card(MainActivity activity) {
        return find(activity, R.id.recycleView_InsertListHere);
    }

    @Test
    public void mainScreenShowsTodaysCard() throws Exception {
        MainActivity activity = launch();
        Workhistory workhistory = activity.getWorkhistory();
        String screen = texts(activity.getWindow().getDecorView());
        // Index 0 of Workhistory is the day the screen opens on, and the header shows its weekday
        // and full date separated by a space.
        assertTrue(screen.contains(workhistory.getDayofWeek(0) + " " + workhistory.getFullDate(0)));
        assertEquals(string(R.string.clock_in), ((Button) find(activity, R.id.clockIn_Out_button)).getText().toString());
        assertEquals("Clocked Out", activity.getSupportActionBar().getTitle().toString());
        assertEquals(13, card(activity).getAdapter().getItemCount());
    }

    @Test
    public void clockInAndOutUpdatesCardButtonAndNotification() throws Exception {
        MainActivity activity = launch();
        Button button = find(activity, R.id.clockIn_Out_button);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Clocking in starts an entry in today's record, turns the button into Clock Out, shows
        // the unkown project string on the card, and posts a notification flagged as ongoing.
        button.performClick();
        idle();
        Workhistory workhistory = activity.getWorkhistory();
        assertTrue(workhistory.getRawDay(0).startsWith("clockedIn_"));
        assertEquals(string(R.string.clock_out), button.getText().toString());
        assertTrue(texts(card(activity)).contains(string(R.string.unkown)));
        Notification ongoing = shadowOf(notifications).getNotification(workhistory.ONGOINGNOTIFICATION_ID);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        button.performClick();
        idle();
        // After clocking out, the record holds exactly one in/out pair, each entry ending in "-".
        assertTrue(workhistory.getRawDay(0).matches("clockedIn_\\d+_\\d+-clockedOut_\\d+_\\d+-"));
        assertEquals(string(R.string.clock_in), button.getText().toString());
        // Clocking out removes the ongoing notification, leaving none.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void anOpenShiftShowsNoClockOutAfterScrolling() throws Exception {
        StringBuilder day = new StringBuilder();
        // Twelve closed shifts, each entered at hour n with location "a" and left at n:30, are
        // seeded into day 0; with the open shift at 13 appended, launching shows them before any
        // click.
        for (int hour = 1; hour <= 12; hour++) day.append("clockedIn_").append(hour).append("_0_a-clockedOut_").append(hour).append("_30-");
        AppHarness.seed(Workhistory.getInstance(AppHarness.app()), 0, day.append("clockedIn_13_0_b-").toString());
        RecyclerView list = card(launch());
        // Rows scrolled off the top are reused for the rows coming in, the open shift's last of all.
        for (int step = 0; step < 40; step++) {
            // 40 steps of 20 pixels scroll 800 pixels in all, with idle after each step so layout
            // and view reuse run as they would on a device.
            list.scrollBy(0, 20);
            idle();
        }
        // Position 13 is checked after scrolling; its clock-out field must be empty, so a reused
        // row must not carry over an earlier shift's clock-out time.
        TextView out = list.getLayoutManager().findViewByPosition(13).findViewById(R.id.textView_ClockOut_TimeCardField);
        assertEquals("", out.getText().toString());
    }

    @Test
    public void clockInAsksForLocationAndRefusesAnEmptyOne() throws Exception {
        // Set before launch so that clock-in opens the location entry instead of recording at
        // once.
        setOption(Workhistory.LOCATION_BOOL);
        MainActivity activity = launch();
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        idle();

        Button save = find(activity, R.id.buttonSaveClockIn);
        // Saving with an empty location is refused with a toast, and nothing is written to today's
        // record.
        save.performClick();
        assertEquals(string(R.string.must_location), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.getWorkhistory().getRawDay(0));

        ((EditText) find(activity, R.id.editTextLocations)).setText("Office");
        save.performClick();
        idle();
        // The location becomes the third field of the entry, as in "clockedIn_n_n_Office-", and is
        // shown on the card.
        assertTrue(activity.getWorkhistory().getRawDay(0).matches("clockedIn_\\d+_\\d+_Office-"));
        assertEquals(string(R.string.clock_out), ((Button) find(activity, R.id.clockIn_Out_button)).getText().toString());
        assertTrue(texts(card(activity)).contains("Office"));
    }

    @Test
    public void clockOutConfirmsFirstWhenAsked() throws Exception {
        // With this option on, the second press does not clock out at once; the record changes
        // only when the dialog's save button is pressed.
        setOption(Workhistory.INREMINDER_BOOL);
        MainActivity activity = launch();
        Button button = find(activity, R.id.clockIn_Out_button);
        button.performClick();
        idle();
        button.performClick();
        idle();
        assertTrue(activity.getWorkhistory().clockedInNow());

        ((Button) find(activity, R.id.buttonSaveClockIn)).performClick();
        idle();
        assertFalse(activity.getWorkhistory().clockedInNow());
        assertEquals(string(R.string.clock_in), ((Button) find(activity, R.id.clockIn_Out_button)).getText().toString());
    }

    @Test
    public void runningTimeTicksInTheActionBar() throws Exception {
        final MainActivity activity = launch();
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While clocked in, the action bar title becomes a running time such as "0:00:01".
                return activity.getSupportActionBar().getTitle().toString().matches("\\d+:\\d\\d:\\d\\d");
            }
        });
    }

    @Test
    public void doubleClockGuardIgnoresAStaleButton() throws Exception {
        MainActivity activity = launch();
        Workhistory workhistory = activity.getWorkhistory();
        Button button = find(activity, R.id.clockIn_Out_button);

        workhistory.clockInNow("");          // clocked in elsewhere, e.g. by the widget
        button.performClick();               // the button still offers Clock In
        idle();
        // Counts entries by splitting: "clockedIn_1_2-" split on "clockedIn" gives two parts, so
        // one entry yields 1 and a second clock-in would yield 2.
        assertEquals(1, workhistory.getRawDay(0).split("clockedIn").length - 1);

        // Switching to the multi-day screen and back rebuilds the single-day screen, so the button
        // is looked up again and now reads Clock Out.
        menu(activity, R.id.action_multi_day);
        menu(activity, R.id.action_single_day);
        button = find(activity, R.id.clockIn_Out_button);
        assertEquals(string(R.string.clock_out), button.getText().toString());
        workhistory.clockOutNow();           // clocked out elsewhere
        button.performClick();
        idle();
        // The stale Clock Out press must not add a second clockedOut entry.
        assertEquals(1, workhistory.getRawDay(0).split("clockedOut").length - 1);
    }

    @Test
    public void tappingTheHeaderEditsTheName() throws Exception {
        MainActivity activity = launch();
        // Taps the header row at position 0, which opens the name dialog.
        tap(card(activity), 0, 0.5f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_editName_alert)).setText("Dana Doe");
        // The positive button saves the name under MY_NAME, and the card header then shows it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Dana Doe", activity.getWorkhistory().getData(Workhistory.MY_NAME));
        assertTrue(texts(card(activity)).contains("Dana Doe"));
    }

    @Test
    public void howToListOpensEveryPage() throws Exception {
        MainActivity activity = launch();
        menu(activity, R.id.action_howto);
        String[] items = activity.getResources().getStringArray(R.array.howtoarray);
        String[] settings = activity.getResources().getStringArray(R.array.settingsarray);
        for (int page = 0; page < items.length; page++) {
            // Looked up again on every pass, because back navigation returns to a newly shown list
            // screen.
            RecyclerView list = find(activity, R.id.recycleview_how_to);
            assertEquals(items.length, list.getAdapter().getItemCount());
            tap(list, page, 0.5f);
            ImageView image = find(activity, R.id.gif_imageview);
            TextView text = find(activity, R.id.gif_textView);
            // The first seven pages show an image and hide the text; later pages hide the image
            // and show text that starts with the first two settings labels separated by a blank
            // line.
            if (page < 7) {
                assertEquals(View.VISIBLE, image.getVisibility());
                assertNotNull(image.getDrawable());
                assertEquals(View.GONE, text.getVisibility());
            } else {
                assertEquals(View.GONE, image.getVisibility());
                assertTrue(text.getText().toString().startsWith(settings[0] + "\n\n" + settings[1]));
            }
            // Back must pop the fragment back stack to return to the list, not finish the
            // activity.
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void shareInviteOffersTheAppLink() throws Exception {
        MainActivity activity = launch();
        menu(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the app's store link with its package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.brilania.easytimecard"));
    }

    /**
     * The one-element array hands the launched activity back to the caller next to the list it
     * returns.
     */
    private static RecyclerView launchWithRatingRow(MainActivity[] holder) throws Exception {
        // Both flags are on and the next prompt time is one second in the past, so the rating row
        // is due at launch and sits at position 0. commit writes synchronously, so the value is
        // stored before launch reads it.
        setOption(Workhistory.RATING_NEEDED);
        setOption(Workhistory.EMAILER_USED);
        AppHarness.app().getSharedPreferences(Workhistory.MY_PREF, Context.MODE_PRIVATE).edit()
                .putLong(Workhistory.RATING_NEXT_PROMPT, System.currentTimeMillis() - 1000).commit();
        holder[0] = launch();
        return card(holder[0]);
    }

    @Test
    public void ratingRowYesThenYesOpensTheStore() throws Exception {
        MainActivity[] holder = new MainActivity[1];
        RecyclerView list = launchWithRatingRow(holder);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView message = row.findViewById(R.id.textView_FeedBack);
        assertEquals(string(R.string.enjoy_app), message.getText().toString());

        // The first Yes changes the question; the second opens the store page, clears
        // RATING_NEEDED and removes the row from the card.
        row.findViewById(R.id.button_Yes).performClick();
        assertEquals(string(R.string.willing_rate_store), message.getText().toString());
        row.findViewById(R.id.button_Yes).performClick();
        idle();
        Intent store = shadowOf(holder[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brilania.easytimecard", store.getDataString());
        assertFalse(holder[0].getWorkhistory().getBoolean(Workhistory.RATING_NEEDED));
        assertFalse(texts(list).contains(string(R.string.enjoy_app)));
    }

    @Test
    public void ratingRowNoThenYesAsksForFeedbackByEmail() throws Exception {
        MainActivity[] holder = new MainActivity[1];
        RecyclerView list = launchWithRatingRow(holder);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView message = row.findViewById(R.id.textView_FeedBack);

        // No then Yes leads to an email chooser whose intent type is message/rfc822.
        row.findViewById(R.id.button_Nope).performClick();
        assertEquals(string(R.string.provide_feedback), message.getText().toString());
        row.findViewById(R.id.button_Yes).performClick();
        idle();
        Intent chooser = shadowOf(holder[0]).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
    }

    @Test
    public void contactSupportReachesTheServerAndRefusesABadEmail() throws Exception {
        MainActivity activity = launch();
        menu(activity, R.id.action_support);
        EditText email = find(activity, R.id.editText_supportemail);
        ((EditText) find(activity, R.id.editText_SupportComment)).setText("The widget is great");
        Button send = find(activity, R.id.button_SupportSend);

        // An address without "@", such as "nobody", is refused with the plsenteremail toast.
        email.setText("nobody");
        send.performClick();
        assertEquals(string(R.string.plsenteremail), ShadowToast.getTextOfLatestToast());

        email.setText("me@example.com");
        send.performClick();
        // The messsent toast shows at once, but the report reaches AppHarness.server in the
        // background, so it is polled for both the contact line and the comment.
        assertEquals(string(R.string.messsent), ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String report : AppHarness.server.reports()) {
                    if (report.contains("contact: me@example.com") && report.contains("The widget is great")) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void purchaseScreenShowsTheUnpaidState() throws Exception {
        MainActivity activity = launch();
        menu(activity, R.id.action_purchase);
        // Without premium, the message is the three premium strings joined together, and the price
        // field shows the seegoogle text.
        assertEquals(string(R.string.premium_1) + string(R.string.premium_2) + string(R.string.premium_3),
                ((TextView) find(activity, R.id.textView_Message)).getText().toString());
        assertEquals(string(R.string.seegoogle), ((TextView) find(activity, R.id.textView_PricingThree)).getText().toString());

        ((Button) find(activity, R.id.button_PurchaseThree)).performClick();
        // Without a billing grant, the purchase ends with the failedconnect toast and the app
        // stays non-premium.
        assertEquals(string(R.string.failedconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getWorkhistory().checkIfPremium());
    }
}
