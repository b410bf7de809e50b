/*
 * Exercises the group screen through its views and then checks both the list and the group state
 * that Groups reads back from the activity. It covers creating, joining, invite links, sharing the
 * clock status, renaming and an unreachable server. openGroups launches the activity once per test
 * and switches to the group screen by menu, so helpers can call it repeatedly and keep the same
 * group state. Server answers arrive asynchronously, so each result is polled with waitFor on the
 * list text or the latest toast. createGroup is the common first step and leaves the activity
 * grouped under `group` with the given display name.
 */
package com.brilania.easytimecard;

import static com.brilania.easytimecard.AppHarness.find;
import static com.brilania.easytimecard.AppHarness.idle;
import static com.brilania.easytimecard.AppHarness.launch;
import static com.brilania.easytimecard.AppHarness.menu;
import static com.brilania.easytimecard.AppHarness.string;
import static com.brilania.easytimecard.AppHarness.texts;
import static com.brilania.easytimecard.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** The group screen against the group server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Stays null until openGroups launches it; anInviteLinkJoinsTheGroup replaces it with a second
     * activity launched from the link.
     */
    private MainActivity activity;
    /**
     * The group name used by every create and join in the test, also the prefix expected in
     * getOldGroupData.
     */
    private String group;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // The nanoTime suffix gives each test its own group name, so a create never meets the
        // taken-name refusal meant only for createAGroupAndRefuseATakenName.
        group = "Crew " + System.nanoTime();   // the server outlives a test
    }

    private void openGroups() throws Exception {
        // Launches only on the first call, so later calls return to the group screen of the same
        // activity.
        if (activity == null) activity = launch();
        menu(activity, R.id.action_group_screen);
    }

    private void type(int id, String text) {
        ((EditText) find(activity, id)).setText(text);
    }

    private void click(int id) {
        ((Button) find(activity, id)).performClick();
    }

    /**
     * Polls until the text gathered from the list contains the row, for example "Dana is clocked
     * out".
     */
    private void waitForList(final String row) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(find(activity, R.id.groups_list)).contains(row);
            }
        });
    }

    /**
     * Matches only when the latest toast has this resource's text, so an earlier toast with
     * different text keeps it waiting.
     */
    private void waitForToast(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return string(id).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void createGroup(String name) throws Exception {
        openGroups();
        type(R.id.groups_group_name, group);
        type(R.id.groups_display_name, name);
        click(R.id.groups_create);
        // The creator's own row appearing shows that the server accepted the group.
        waitForList(name + " is clocked out");
    }

    @Test
    public void createAGroupAndRefuseATakenName() throws Exception {
        createGroup("Dana");
        // A successful create stores the group name, the display name and a generated password of
        // 8 characters.
        assertEquals(group, Groups.getGroupName(activity));
        assertEquals("Dana", Groups.getName(activity));
        assertEquals(8, Groups.getPassword(activity).length());

        // After leaving, a second create with the same group name must be refused as taken, and
        // the activity must stay ungrouped.
        click(R.id.groups_leave);
        click(R.id.groups_create);
        waitForToast(R.string.group_name_taken);
        assertFalse(Groups.currentlyGrouped(activity));
    }

    @Test
    public void joinByNameAndPasswordAndRefuseAWrongOne() throws Exception {
        createGroup("Dana");
        String password = Groups.getPassword(activity);
        click(R.id.groups_leave);
        // After leaving, the old group data starts with the group name and password joined by
        // "#@#", for example "Crew 42#@#" followed by the password.
        assertTrue(Groups.getOldGroupData(activity).startsWith(group + "#@#" + password));

        // The group name field still holds `group` from createGroup, so only the password decides
        // this join, and a wrong one is refused.
        type(R.id.groups_password, "wrong");
        type(R.id.groups_display_name, "Sam");
        click(R.id.groups_join);
        waitForToast(R.string.group_refused);
        assertFalse(Groups.currentlyGrouped(activity));

        type(R.id.groups_password, password);
        click(R.id.groups_join);
        waitForList("Sam is clocked out");
        // After the join with the right password, the list holds both Sam's row and Dana's.
        assertTrue(texts(find(activity, R.id.groups_list)).contains("Dana is clocked out"));
    }

    @Test
    public void anInviteLinkJoinsTheGroup() throws Exception {
        createGroup("Dana");
        click(R.id.groups_invite);
        // The invite click starts a chooser whose EXTRA_INTENT holds the share intent with the
        // invite text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Cuts the text from the start of the server address to its end, dropping any wording in
        // front of the link.
        String link = text.substring(text.indexOf(Groups.SERVERADD));
        // The space in the group name is encoded as %20, so "Crew 42" appears as "Crew%2042",
        // followed by the password as the last segment.
        assertEquals(Groups.SERVERADD + "invite/" + group.replace(" ", "%20") + "/" + Groups.getPassword(activity), link);
        click(R.id.groups_leave);

        // A new activity is launched with the link; joining finishes asynchronously, so the test
        // polls currentlyGrouped before checking the name.
        activity = launch(link);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Groups.currentlyGrouped(activity);
            }
        });
        assertEquals(group, Groups.getGroupName(activity));
    }

    /** Joins a new group with sharing on, clocks in on the main screen and comes back. */
    private void clockInWhileSharing() throws Exception {
        createGroup("Dana");
        ((Switch) find(activity, R.id.groups_share)).performClick();
        menu(activity, R.id.action_single_day);
        ((Button) find(activity, R.id.clockIn_Out_button)).performClick();
        idle();
        openGroups();
    }

    @Test
    public void sharingPremiumClockChangesShowInTheList() throws Exception {
        // The timecard SKU is granted before clockInWhileSharing launches the activity, so the
        // launch already sees premium.
        BillingClient.grantForTest(MainActivity.SKU_TIMECARD);
        clockInWhileSharing();
        // With premium and sharing on, the clock-in reaches the list as a clocked-in row with no
        // project named.
        waitForList("Dana is clocked in at unkown project");
    }

    @Test
    public void withoutPremiumTheClockStatusIsNotShared() throws Exception {
        clockInWhileSharing();
        // The sleep and the extra idle give a late update time to arrive, so the missing "clocked
        // in" row is not just the result of checking too early.
        waitForList("Dana is clocked out");
        Thread.sleep(300);
        idle();
        assertFalse(texts(find(activity, R.id.groups_list)).contains("clocked in"));
    }

    @Test
    public void changeTheShownName() throws Exception {
        createGroup("Dana");
        // Renaming must update both the list row and the name that Groups stores.
        type(R.id.groups_display_name, "Dee");
        click(R.id.groups_change_name);
        waitForList("Dee is clocked out");
        assertEquals("Dee", Groups.getName(activity));
    }

    @Test
    public void anUnreachableServerShowsAMessage() throws Exception {
        // Binding port 0 gets a free port from the system, and closing it at the end of the try
        // leaves nothing listening there; https.proxyPort is then pointed at that port before the
        // create request.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        openGroups();
        type(R.id.groups_group_name, group);
        click(R.id.groups_create);
        waitForToast(R.string.group_server_error);
        // After the failure the group fragment is still the one in fragment_container, so the
        // screen does not navigate away.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof Groups_Fragment);
    }
}
