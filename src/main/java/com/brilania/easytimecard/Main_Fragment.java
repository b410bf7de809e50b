/*
 * Shows today's time card as a list, with one button that clocks the user in or out. The
 * Workhistory object comes from MainActivity and is the single store that every step reads and
 * writes. Clock actions either run at once or first open Clock_In_Fragment, whose result comes
 * back through onActivityResult. setButton then re-reads the clock status, sets CURRENT_STATUS,
 * starts or stops the StopWatch that writes the running time into the action bar title, and
 * reloads the list. Taps on list rows open the name or location dialogs, or other screens, and the
 * dialogs call back into this fragment to save. setButton first runs from onResume, so a click is
 * only handled correctly after that.
 */
package com.brilania.easytimecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class Main_Fragment extends Fragment implements View.OnClickListener {

    Button button_clock;
    Button button_report;
    /**
     * Holds CLOCKED_IN or CLOCKED_OUT and is assigned only in setButton; onClick calls equals on
     * it, so setButton must have run before any click.
     */
    private String CURRENT_STATUS;
    private View myFragmentView;
    private Alarm alarm;
    boolean requestJobLocation;

    ActionBar actionBar;

    String TAG = "MAIN_FRAGMENT";

    RecyclerView recyclerView;
    RecyclerView.LayoutManager rLayoutManager;
    TimeAdapter rAdapter;

    public static final String DELIM_I = "_";
    public static final String DELIM_O = "-";
    /**
     * These two values are the only ones stored in CURRENT_STATUS.
     */
    public static final String CLOCKED_IN = "clockedIn";
    public static final String CLOCKED_OUT = "clockedOut";


    /**
     * Each code is passed to popupBuilder as both the target request code and the "reqCode"
     * argument, and onActivityResult switches on it.
     */
    public static final int REQUESTCODE_CLOCKIN = 65;
    public static final int REQUESTCODE_CLOCKOUT = 19;

    Workhistory workhistory;

    /**
     * Rows for day offset 0. The same list reference is handed to TimeAdapter, and
     * updateTimeCardList can insert the rating row at index 0.
     */
    ArrayList<ArrayList<String>> eachDaysData;
    List<String> recentLocations = new ArrayList<>();
    /**
     * Location returned by the clock-in popup; an empty string means clock in with no location.
     */
    String locPopReturn = "";
    /**
     * Extra seconds added to the running time on each tick. setButton sets it to 0, and the
     * clock-in methods then set it from workhistory.getSeconds().
     */
    int phonySeconds = 0;
    StopWatch stopWatch;
    /**
     * When true, an extra rating row sits at list position 0, which pushes every other tapped
     * position down by one.
     */
    boolean loadratingView = false;
    /**
     * Event index chosen in checkEditEvent; saveNewLocation doubles it in place.
     */
    int positionToEdit = 0;

    /**
     * Read on the UI thread before each title update, so a tick posted after clock-out cannot
     * overwrite the clocked-out title.
     */
    boolean clockedInStatus = false;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
                // The cast means this fragment only works when MainActivity hosts it.
                workhistory = ((MainActivity)getActivity()).getWorkhistory();
        View rootView = inflater.inflate(
                R.layout.weekly_hours, container, false);

        myFragmentView = rootView;
        button_clock = rootView.findViewById(R.id.clockIn_Out_button);
        button_report = rootView.findViewById(R.id.report_button);
        // The report button and the custom report spinner are hidden on this screen.
        button_report.setVisibility(View.GONE);
        rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.timeGreen));


        Spinner spin = rootView.findViewById(R.id.spinner_customReportType);
        spin.setVisibility(View.GONE);

        requestJobLocation = workhistory.getBoolean("locbool");
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(),R.color.timeGreen)));
        // This is only the starting title; setButton and the stopwatch ticks replace it.
        actionBar.setTitle("Clocked Out");


        Log.i(TAG, "onCreateView: ");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        button_clock.setOnClickListener(this);
        button_report.setOnClickListener(this);

        button_report.setText(R.string.report_string);

        // Built here rather than in onCreateView because it needs getActivity() for display
        // metrics and the layout manager.
        buildRecycleView();

    }



    @Override
    public void onClick(View v) {
        // The report button is also registered, but only the clock button id is acted on.
        if(v.getId() == R.id.clockIn_Out_button) {
            if (CURRENT_STATUS.equals(CLOCKED_IN)) {
                clockOut();

            } else {

                clockInFromClick(v);

            }
        }
    }

    /**
     * offset picks which event's start hour and minute seed the running time. If that lookup
     * throws, the start stays {0,0} and an error event is reported.
     */
    public void showTicking(int offset) {

        int[] startHourMinute = {0,0};
        try {
            startHourMinute = workhistory.getHourMinuteOfEvent(offset, 0, true);
        } catch (Exception e) {
            Reporting.report_Event(getActivity(), "ERROR", "mainFrag 202", "");
        }

        // The anonymous StopWatch can only capture a final local, so the array is copied into one
        // here.
        final int[] finalStartHM = startHourMinute;


        stopWatch = new StopWatch() {

            @Override
            void onTick() {


                // phonySeconds is read from the field on every tick rather than captured, so a
                // value set after clock-in still takes effect on the next tick.
                final String todisplay = workhistory.runningTime(finalStartHM[0], finalStartHM[1], phonySeconds);

                // Skips the update once the fragment is detached, when getActivity() would no
                // longer return the host.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (clockedInStatus)
                            actionBar.setTitle(todisplay);
                        }
                    });
                }

            }
        };


        stopWatch.begin();

    }

    /**
     * setButton calls this (twice on the clocked-out path) and so does onPause; the null check
     * covers calls made before showTicking has ever run.
     */
    public void stopTicking() {

        Log.i(TAG, "stopTicking: called");
        if (stopWatch != null) stopWatch.stop();
        actionBar.setTitle(R.string.clocked_out);


    }

    private void buildRecycleView() {
        createSingleDayList();

        // dpi goes to TimeAdapter. The tap column width below is computed as wd / 20 in integer
        // arithmetic and only then made a float. For example, widths of 1080 and 1085 both give
        // 54.0.
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int ht = metrics.heightPixels;
        final int wd = metrics.widthPixels;
        int dpi = metrics.densityDpi;

        // screen width split into 20 columns for hit testing
        final float increment = wd / 20;

        recyclerView = myFragmentView.findViewById(R.id.recycleView_InsertListHere);

        rLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(rLayoutManager);

        // The adapter keeps the eachDaysData reference it was given; a later rebuilt list only
        // reaches it through freshData or freshDataWithRating.
        rAdapter = new TimeAdapter(
                eachDaysData,
                (Main_Fragment) this,
                dpi,
                workhistory
        );

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(rAdapter);


        // Routes row taps by list position. Without the rating row, position 0 is the name row.
        // With it, the name row is position 1, and position 0 matches no branch, so tapping the
        // rating row does nothing here.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {




            @Override
            public void onClick(View view, int position, float x, float y) {

                //TODO need to make account for back row x=0 y random
                if ((position == 0) && (!loadratingView)) {
                    //this would be the name row
                    //Open name edit
                    NameEditDialog dialog_editName = new NameEditDialog();
                    dialog_editName.show(getChildFragmentManager(), "Edit Name Dialog");

                } else if ((position == 1) && (loadratingView)) {
                    //this would be the name row
                    //Open name edit
                    NameEditDialog dialog_editName = new NameEditDialog();
                    dialog_editName.show(getChildFragmentManager(), "Edit Name Dialog");

                } else if (position > 0)  {
                    checkEditEvent(position, x, y, increment);
                }

            }

            @Override
            public void onLongClick(View view, int position, float x, float y) {

            }
        }));


    }

    /**
     * Swaps Clock_In_Fragment into fragment_container and adds it to the back stack, with this
     * fragment as its target so the result can be delivered to onActivityResult with the same
     * reqCode.
     */
    public void popupBuilder(int reqCode) {

        Clock_In_Fragment clock_in_fragment = new Clock_In_Fragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        clock_in_fragment.setTargetFragment(this, reqCode);
        Bundle bundle = new Bundle();
        bundle.putInt("reqCode", reqCode);
        clock_in_fragment.setArguments(bundle);

            transaction.replace(R.id.fragment_container, clock_in_fragment);
            transaction.addToBackStack(null);
            transaction.commit();



    }


    /**
     * Replaces eachDaysData with a new list for day 0, then refreshes recentLocations.
     */
    public void createSingleDayList() {


        eachDaysData = workhistory.getTimeCardList(0);
        generateRecentLocations();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult: called");

        switch (requestCode) {
            case REQUESTCODE_CLOCKIN:
                Log.d(TAG, "onActivityResult: clocking");
                if (resultCode == Activity.RESULT_OK) {

                    // On RESULT_OK the extras are expected to hold a "location" string, which may
                    // be empty.
                    Bundle resultbundle = data.getExtras();
                    setLocationFromPop(resultbundle.getString("location"));

                    Log.i(TAG, "onActivityResult: worked");

                    // An empty location takes the no-location path, and both paths store the
                    // event.
                    if (locPopReturn.equals("")) {
                        clockInWithoutValue();
                    } else {
                        clockInWithValue(locPopReturn);
                    }

                }
                break;
            case REQUESTCODE_CLOCKOUT:
                if (resultCode == Activity.RESULT_OK) {

                    // clockOutNow still applies autoClockProtection, so a confirmation that
                    // arrives after the user is already clocked out does nothing.
                    clockOutNow();
                }
                break;
        }
    }

    /**
     * Opens a chooser for an e-mail intent. If no app handles it, a toast is posted to the main
     * looper instead.
     */
    public void feedBack()  {

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{"feedback@mail.example"});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Easy Time Card FeedBack");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        try {
            startActivity(Intent.createChooser(i, getString(R.string.sendemail)));
        } catch (android.content.ActivityNotFoundException ex) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.no_email_client), Toast.LENGTH_LONG).show();
                }
            });
            }

    }

    /**
     * After the store page opens, "ratingneeded" is cleared, so requestRating no longer turns on
     * the rating row.
     */
    public void rateApp() {
        Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_uri) + getActivity().getPackageName()));
        startActivity(openBrowser);
        workhistory.setBoolean("ratingneeded", false);
    }

    /**
     * Returns true when the request matches the current state, so the caller ignores it. For
     * example, "clock_in" while checkClockStatus()[0] is true returns true. Any other string, or a
     * request that changes state, returns false.
     */
    private boolean autoClockProtection(String desired) {
        Object[] object = workhistory.checkClockStatus();
        boolean clockedIn = (boolean) object[0];
        if ((clockedIn) && (desired.equals("clock_in"))) {
            //ignore the press

            return true;
        } else if ((!clockedIn) && (desired.equals("clock_out"))) {
            //ignore the press

            return true;
        } else {
            return false;
        }

    }

    //this could come from main activity as well
    public void clockInFromClick(View v) {

        if (autoClockProtection("clock_in")) return;

        // The popup is needed when either the "locbool" or the "rembool" preference is set;
        // otherwise clocking in stores an empty location.
        if ((workhistory.getBoolean("locbool")) || (workhistory.getBoolean("rembool"))) {
            popupBuilder(REQUESTCODE_CLOCKIN);

        } else {
            //else just clock in
            clockInWithoutValue();

        }
    }

    public void clockInWithoutValue() {

        workhistory.clockInNow("");
        Answers.getInstance().logCustom(new CustomEvent(" clock in"));
        setButton();

        // This must come after setButton, because setButton resets phonySeconds to 0.
        phonySeconds = workhistory.getSeconds(); //keeps the track of seconds straight in java

    }

    public void clockInWithValue(String location) {
        Log.d(TAG, "clockInWithValue: ");
        workhistory.clockInNow(location);
        Answers.getInstance().logCustom(new CustomEvent(" clock in"));
        setButton();

        phonySeconds = workhistory.getSeconds(); //keeps the track of seconds straight in java

    }


    public void clockOut() {

        alarm = new Alarm();
        // Any scheduled clock-out alarm is cancelled first, on both the popup path and the direct
        // path.
        alarm.cancelAlarm(getActivity(), Alarm.REQ_CODE_CLOCK_OUT);

        // With "inreminder" set, clock-out waits for confirmation from the popup.
        if (workhistory.getBoolean("inreminder")) {
            popupBuilder(REQUESTCODE_CLOCKOUT);
        } else {
            //else just clock out
            clockOutNow();

        }

    }

    private void clockOutNow() {

        if (autoClockProtection("clock_out")) return;

        Answers.getInstance().logCustom(new CustomEvent(" clock out"));
        workhistory.clockOutNow();
        setButton();

    }

    /**
     * Rebuilds the day list and pushes it to the adapter. When the rating row is on, each refresh
     * prepends it and calls resetRatingDelay.
     */
    public void updateTimeCardList() {

        createSingleDayList();
        if (loadratingView) {
            ArrayList<String> enjoy = new ArrayList<>();
            enjoy.add(getString(R.string.enjoy_app));
            eachDaysData.add(0, enjoy); //this should be first row...
            rAdapter.freshDataWithRating(eachDaysData);
            resetRatingDelay();
        } else {
            rAdapter.freshData(eachDaysData);
        }

    }

    private void resetRatingDelay() {
        workhistory.setBoolean("emailer", false);
        // 86400000 ms is 24 hours, so the next prompt is due one day from now.
        long newtime = System.currentTimeMillis() + 86400000L;
        workhistory.putLong("lastprompt", newtime);
    }

    /**
     * Decides whether the rating row shows. It needs "ratingneeded", "emailer" and a "lastprompt"
     * time already in the past. On first run lastprompt is 0, so it is first set to a day ahead,
     * and the row cannot appear on that resume.
     */
    private void requestRating() {

        loadratingView = false;
        if (workhistory.pullLong("lastprompt") == 0) resetRatingDelay();
        if ((workhistory.getBoolean("ratingneeded")) && (workhistory.getBoolean("emailer")) &&
                (workhistory.pullLong("lastprompt") < System.currentTimeMillis())) {

            loadratingView = true;
        }

    }


    /**
     * Ignores taps past the last event row, then picks an action by the tap's x column. totalR
     * counts rows whose first cell is non-empty, minus one when row 0 is non-empty. For example,
     * rows "Name", "a", "", "b" give -1+3 = 2, so position 3 is ignored.
     */
    private void checkEditEvent(final int position, final float x, final float y, final float increment) {


        int totalR = 0;


        if (!eachDaysData.get(0).get(0).equals("")) totalR--;

        for (ArrayList x_Row : eachDaysData) {
            if (x_Row.get(0).equals("")) continue;
            totalR++;
        }


        if (position > totalR) return;


        //If it is the dollar sign field
        if (x > increment * 12) {
            ((MainActivity) getActivity()).loadEditFrag(0);

            //If it is the shift desciption
        } else if ((x > increment * 7) && (workhistory.getBoolean("longdesc"))) {


            if (loadratingView) {
                openLongDesc(0, position - 2); //TODO make sure offsets account for clocked in status and the total hours row
            } else {
                openLongDesc(0, position - 1); //TODO make sure offsets account for clocked in status and the total hours row
            }

            //If it is the location field
        } else {

            if (loadratingView) {
                positionToEdit =  position - 2; //TODO make sure offsets account for clocked in status and the total hours row
            } else {
                positionToEdit =  position - 1; //TODO make sure offsets account for clocked in status and the total hours row
            }
            LocationEditDialog dialog_editName = new LocationEditDialog();
            dialog_editName.show(getChildFragmentManager(), "LocationEditDialog");

        }
    }

    /**
     * Has to be shown as a child of Main_Fragment, because the parent is cast to that type. It
     * prefills the saved name, and OK passes the text to saveName, which refreshes the list.
     */
    public static class NameEditDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Fragment parent = getParentFragment();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("Please Enter Your Name");

            View dialogView = inflater.inflate(R.layout.editname_alertdialog_layout, null);

            AlertDialog.Builder toReturn = alertDialog.setView(dialogView);

            final Main_Fragment mf = (Main_Fragment) parent;
            final EditText name = dialogView.findViewById(R.id.editText_editName_alert);
            name.setText(mf.workhistory.getData(Workhistory.MY_NAME));

            toReturn.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    mf.saveName(name.getText().toString()); //TODO this has a pitfall in it. What happens if the activity is stopped during this intepreter load? I think it may mess things up since mf should hold onto mainAct. could test this in debugging...

                }
            });
            toReturn.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Cancel just dismisses the dialog, and nothing is saved.
                    NameEditDialog.this.getDialog().cancel();

                }
            });

            return toReturn.create();
        }
    }


    /**
     * Offers recent locations in a spinner above a text box. Choosing an entry copies it into the
     * box, and OK sends the box text to the parent's saveNewLocation.
     */
    public static class LocationEditDialog extends DialogFragment {


        Workhistory workhistory = Workhistory.getInstance(getActivity());
        private List<String> previousLocations;
        private int spinnerCount = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            previousLocations = workhistory.getRecentLocations();

            final Fragment parent = getParentFragment();


            LayoutInflater inflater = getActivity().getLayoutInflater();


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            View dialogView = inflater.inflate(R.layout.clock_in_location, null);

            AlertDialog.Builder toReturn = alertDialog.setView(dialogView);

            final Main_Fragment mf = (Main_Fragment) parent;

            final EditText editTextTypeLocation = dialogView.findViewById(R.id.editTextLocations);

            // With no recent locations, a placeholder entry is added so the dropdown is not empty.
            // A prompt entry is then inserted at index 0.
            if (previousLocations.size() == 0) {

                previousLocations.add(getString(R.string.no_recent));

            }
            previousLocations.add(0, getString(R.string.chose_previous));
            Spinner spn = dialogView.findViewById(R.id.spinnerLocations);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, previousLocations) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View mView;
                    // Position 0 is the prompt. In the dropdown it is drawn as a hidden,
                    // zero-height view, so it shows only as the initial selection and cannot be
                    // picked.
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        mView = tv;
                    } else {

                        mView = super.getDropDownView(position, null, parent);
                    }
                    parent.setVerticalScrollBarEnabled(false);
                    return mView;
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(adapter);
            spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                    //A bit of counter hackery here -- onItemSelected() get's called when spinners are initialized
                    //This prevents this subclass from work on that initial call
                    if (spinnerCount < 1) {

                        // The first callback, fired when the adapter is set, only bumps the
                        // counter. Every later selection, including the prompt, replaces the text
                        // box contents.
                        spinnerCount++;

                    } else {

                        editTextTypeLocation.setText(parent.getItemAtPosition(position).toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            toReturn.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Main_Fragment) parent).saveNewLocation(editTextTypeLocation.getText().toString()); //TODO this has a pitfall in it. What happens if the activity is stopped during this intepreter load? I think it may mess things up since mf should hold onto mainAct. could test this in debugging...
                }
            });
            toReturn.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    LocationEditDialog.this.getDialog().cancel();

                }
            });

            return toReturn.create();
        }
    }


    /**
     * Saves the name, then rebuilds the list so the name row shows it.
     */
    public void saveName(String name) {
        workhistory.saveData(workhistory.MY_NAME, name);
        updateTimeCardList();
    }

    /**
     * Rewrites the tapped event with a new location and turns on the "locbool" location
     * preference.
     */
    public void saveNewLocation(String newLocation) {

        Log.d(TAG, "saveNewLocation: " + newLocation );

        workhistory.setBoolean("locbool", true);
        // For example, a tapped event index of 3 becomes position 6. Because the field itself is
        // overwritten, checkEditEvent must set it again before the next save.
        positionToEdit = positionToEdit * 2; //needed to double because tap is based on layout of events and one event can be made of 2 positions

        String clockOfEvent = workhistory.getClockofEvent(0, positionToEdit);
        int[] hourMinute = {0,0};
        try {
            hourMinute = workhistory.getHourMinuteOfEvent(0, positionToEdit, false);
        } catch (Exception e) {
            Reporting.report_Event(getActivity(), "ERROR", "mainact 882 ", newLocation);
        }
        String takenDay = workhistory.getRawDay(0);

        // Re-inserts the event at the same position, with its original clock type and time but the
        // new location, then refreshes the list.
        workhistory.insertMiddleEvent(0, positionToEdit, clockOfEvent, hourMinute[0], hourMinute[1], newLocation);
        updateTimeCardList();

    }

    public void setLocationFromPop(final String output) {

        // The previous location is used as the log tag, and only then is the field replaced.
        Log.i(locPopReturn, output);
        locPopReturn = output;
    }

    public void generateRecentLocations() {
        recentLocations = workhistory.getRecentLocations();


    }
    public void setLoadratingView(boolean bool) {loadratingView = bool;}

    /**
     * Brings the UI in line with Workhistory. checkClockStatus() returns the clocked-in flag at
     * index 0 and the count of unpaired clock-ins at index 1. Ticking is always stopped first,
     * restarted only when clocked in, and the list is refreshed last.
     */
    private void setButton() {

        boolean isclockedIn;
        int unpairedClockInEvents;


        Object[] object = workhistory.checkClockStatus();
        isclockedIn = (boolean) object[0];
        unpairedClockInEvents = (int) object[1];

        //need to stop seconds to stay even... this causes a problem on main layout of clocking out to see the seconds are a bit off when it sums together hours and minutes
        phonySeconds = 0;
        stopTicking();

        if (isclockedIn) {

            CURRENT_STATUS = CLOCKED_IN;

            clockedInStatus = true;

            // MULTIPLY tints the existing button background rather than replacing it.
            button_clock.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.attractiveRed), PorterDuff.Mode.MULTIPLY);
            button_clock.setText(R.string.clock_out);
            // For example, 3 unpaired clock-ins give offset 2, so the timer counts from the latest
            // one.
            showTicking(unpairedClockInEvents - 1); //goto array so that the clock is on latest event, not zeroeth..
            // The ongoing notification follows the clock state: created when clocked in, cancelled
            // when clocked out.
            workhistory.createOngoingNotification();
        } else {

            CURRENT_STATUS = CLOCKED_OUT;
            clockedInStatus = false;

            button_clock.getBackground().setColorFilter(getResources().getColor(R.color.attractiveGreen), PorterDuff.Mode.MULTIPLY);
            button_clock.setText(R.string.clock_in);
            stopTicking();
            workhistory.cancelOngoingNotification();

        }
        updateTimeCardList();
        Log.i(TAG, "setButton: 2");

    }

    public void openLongDesc(int posday, int posEvent) {

        ((MainActivity)getActivity()).loadLongDesciptionFrag(posday, posEvent);

    }


    private void showHint() {
        // Only shown when the "showhints" preference is set.
        if (workhistory.getBoolean("showhints")) {
            Snackbar.make(myFragmentView, "click to edit",
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    public Workhistory getWk() {return workhistory;}


    @Override
    public void onResume() {
        super.onResume();
        // Runs before setButton so that the updateTimeCardList call at the end of setButton
        // already knows whether to add the rating row.
        requestRating();
        setButton();

        showHint();
    }

    @Override
    public void onPause() {
        // Stops ticks, so no title updates are posted while the fragment is paused.
        stopTicking();
        super.onPause();
    }

}
