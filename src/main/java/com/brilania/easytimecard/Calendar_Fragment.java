/*
 * Shows Workhistory.DAYSTOKEEPDATA days as a four-column grid. Tapping a day picks it for a
 * report, and a long press opens that day for editing. The report button emails the picked days,
 * and the chart button sends them to the review screen. toReport holds the picked positions (0 is
 * today), and CalendarAdapter keeps its own list of them to draw mail icons. onCreateView inflates
 * the views, and onActivityCreated then wires the buttons and builds the grid. An optional spinner
 * of recent locations sets filterChosen, which reloads the grid and is passed to Emailer and the
 * review screen.
 */
package com.brilania.easytimecard;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class Calendar_Fragment extends Fragment {

    Button button_report;
    Button buttonClocToHide;
    Spinner spinnerCustomReportSelect;
    Workhistory workhistory;
    CalendarAdapter rAdapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager rLayoutManager;
    ArrayList<Integer> toReport = new ArrayList<>();
    String[][] calendarList;
    String TAG = "CALENDAR_FRAGMENT";
    private View myFragmentView;
    /**
     * Counts spinner callbacks so that the first onItemSelected, which Spinner fires by itself
     * once the adapter is set, is not taken as a user choice.
     */
    private int spinnerCount = 0;
    /**
     * Only checkSubscription sets this, to true, from onResume. Until then taps on positions 5 and
     * above are refused.
     */
    private boolean premium = false;
    /**
     * An empty string means no location filter.
     */
    String filterChosen = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        workhistory = ((MainActivity) getActivity()).getWorkhistory();
        myFragmentView = inflater.inflate(R.layout.weekly_hours, container, false);
        button_report = myFragmentView.findViewById(R.id.report_button);
        buttonClocToHide = myFragmentView.findViewById(R.id.clockIn_Out_button);
        spinnerCustomReportSelect = myFragmentView.findViewById(R.id.spinner_customReportType);

        // The customreports setting decides whether the location spinner is built or hidden.
        if (workhistory.getBoolean("customreports")) {
            buildSpinner();
        } else {
            spinnerCustomReportSelect.setVisibility(View.GONE);
        }

        // With reviewscrn on, the chart button sits beside the report button. Otherwise it is
        // hidden and the report button is widened to the full row.
        if (workhistory.getBoolean("reviewscrn")) {
            buttonClocToHide.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.easyblue));
            button_report.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.Bisque));
            buttonClocToHide.setText("View Chart");
        } else {
            //report button fills the row on its own
            buttonClocToHide.setVisibility(View.GONE);
            LinearLayout.LayoutParams linParamsEmail = (LinearLayout.LayoutParams) button_report.getLayoutParams();
            linParamsEmail.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(TAG));
        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A plain tap emails without the summary override, and a long press emails with it.
        button_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newemailmethod(false);
            }
        });

        button_report.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                newemailmethod(true);

                // Consumes the long click, so the plain click does not follow with another report.
                return true;
            }
        });

        button_report.setText(R.string.report_string);

        buttonClocToHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviewFragAction();
            }
        });
        // This needs myFragmentView and workhistory, which onCreateView sets, so it cannot run
        // earlier.
        buildRecycleView();
    }

    private void buildRecycleView() {
        createListForRecycle();
        recyclerView = myFragmentView.findViewById(R.id.recycleView_InsertListHere);

        int height = myFragmentView.getMeasuredHeight();
        int width = myFragmentView.getMeasuredWidth();

        // With 4 spans, position n sits at row n / 4 and column n % 4. So today, position 0, is
        // top left and position 5 is row 1, column 1.
        rLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(rLayoutManager);
        // The adapter reads premium here, once. The fragment's own premium field is set separately
        // in onResume.
        rAdapter = new CalendarAdapter(calendarList, workhistory.checkIfPremium());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(rAdapter);

        //all this to add a listener :-/
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position, float x, float y) {

                // Today cannot be picked while the user is still clocked in.
                if (position == 0 && workhistory.clockedInNow()) {
                    Toast.makeText(getActivity(), R.string.cant_report_until_clock, Toast.LENGTH_SHORT).show();

                } else if (! premium && position >= 5)
                {
                    Toast.makeText(getActivity(), R.string.basic_app_history, Toast.LENGTH_SHORT).show();
                } else {

                    // A tap on a day already picked unpicks it: every copy is removed from
                    // toReport, and the adapter is told once using the first match. Otherwise the
                    // day is added to both lists. For example, tapping 3 twice adds 3 and then
                    // removes it.
                    ArrayList<Integer> similars = new ArrayList<>();
                    boolean remove = false;
                    for (Integer i : toReport) { //used to check if selected before adding something
                        if (i.equals(position)) {//if same option previously selected
                            remove = true;
                            similars.add(i);
                        }
                    }
                    if (remove) {
                        toReport.removeAll(similars);
                        rAdapter.removeFromReport(similars.get(0));
                    }

                    if (!remove) {

                        toReport.add(position);
                        rAdapter.selectForReport(position);

                    }
                }
            }

            // A long press opens the editor for that day and leaves the selection as it is.
            @Override
            public void onLongClick(View view, int position, float x, float y) {

                ((MainActivity) getActivity()).loadEditFrag(position);


            }
        }));
    }

    /**
     * index also counts days back, so calendarList[0] is today and each row takes the two strings
     * getCalendarViewData returns for the current filter.
     */
    private void createListForRecycle() {
//grab 0 , 1, 2, 3, 4,5,..43, 44 days back
        calendarList = new String[Workhistory.DAYSTOKEEPDATA][2];
        for (int index = 0; index < Workhistory.DAYSTOKEEPDATA ; index ++
                ) {
            // The row starts as "Error" and "Error", so a day whose lookup throws shows that text
            // and the rest of the grid still loads. The failure is reported.
            String[] calSelection = {"Error", "Error"};
            try {
                calSelection = workhistory.getCalendarViewData(index,filterChosen);
            } catch (Exception e) {
                Reporting.report_Event(getActivity(), "ERROR", "calendarfrag:239", "");
            }

            calendarList[index][0]= calSelection[0];
            calendarList[index][1]= calSelection[1];

        }

    }


    /**
     * toReport is copied into a new list for Emailer because it is cleared as soon as send
     * returns. An empty selection is still passed on.
     */
    private void newemailmethod(boolean summaryOverride) {
        workhistory.checkClockStatus();

       //toReport is global array list of requested report days; position 0 being today
        Answers.getInstance().logCustom(new CustomEvent( " Report Emailed ")
                .putCustomAttribute("Length", toReport.size()));


        ArrayList<Integer> calList = new ArrayList<Integer>();
        calList.addAll(toReport);

        Emailer emailer = new Emailer(getActivity(), calList,summaryOverride,filterChosen);
        emailer.send();

        // Both selections are cleared after sending, so the next report starts empty.
        toReport.clear();
        rAdapter.clearReportList();

    }


    private void reviewFragAction() {

        // Review needs 1 to 7 picked days. With 8 picks the maxspan toast shows and the selection
        // is kept.
        if (toReport.size() < 1) {
            Toast.makeText(getActivity(), R.string.youmustselect, Toast.LENGTH_SHORT).show();
        } else if (toReport.size() > 7) {
            Toast.makeText(getActivity(), R.string.maxspan, Toast.LENGTH_SHORT).show();
        } else {
            workhistory.checkClockStatus();

            // Picks are copied into the int array in tap order, not sorted.
            int[] list = new int[toReport.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = toReport.get(i);
            }
            toReport.clear();

            ((MainActivity) getActivity()).loadReviewFragment(list,filterChosen);
        }
    }


    private void buildSpinner() {

        // Positions 0 and 1 both hold alljobs. The closed spinner shows item 0 first,
        // getDropDownView hides it from the open list, and item 1 is the visible all-jobs choice.
        // With no recent locations the list is alljobs, alljobs, no_recent.
        List<String> list = workhistory.getMoreRecentLocations();
        if (list.size() == 0) {
            list.add(getString(R.string.no_recent));
        }
        list.add(0,getString(R.string.alljobs));
        list.add(1,getString(R.string.alljobs));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.support_simple_spinner_dropdown_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // hide the first item in the dropdown list
                View mView;
                // The zero-height, GONE TextView takes the place of item 0 in the open dropdown,
                // so it cannot be chosen again.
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
        //Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCustomReportSelect.setAdapter(adapter);
        spinnerCustomReportSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first call is the automatic one made when the adapter is set, so it only
                // bumps the counter.
                if (spinnerCount < 1) {
                    spinnerCount = spinnerCount + 1;
                } else {
                    filterChosen = adapterView.getItemAtPosition(i).toString();
                    // no_location and alljobs both become the empty filter, which means all
                    // locations.
                    if (filterChosen.equals(getString(R.string.no_location)) || filterChosen.equals(getString(R.string.alljobs))) {
                        filterChosen = "";
                    }

                    performfiltering();
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * A new filter changes what each day shows, so the picks are dropped here and in the adapter
     * through updateDataset.
     */
    private void performfiltering() {
        toReport.clear();
        createListForRecycle();
        rAdapter.updateDataset(calendarList);

    }

    /**
     * This only ever sets premium to true and never back to false.
     */
    private void checkSubscription() {
        Log.d(TAG, "checkSubscription: trying...");
        if (workhistory.checkIfPremium()) {
            Log.d(TAG, "checkSubscription: premium true");
            premium = true;
        }

    }


    private void showHint() {

        if (workhistory.getBoolean("showhints")) {
            Snackbar.make(myFragmentView, R.string.clckedit, Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        checkSubscription();
        showHint();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Selections are dropped on pause, and the adapter's marks with them.
        toReport.clear();
        rAdapter.clearReportList();
    }


}
