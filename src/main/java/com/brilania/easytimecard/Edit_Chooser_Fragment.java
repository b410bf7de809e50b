/*
 * Lists one day's events, with the day index taken from the "daytoedit" argument, in a
 * RecyclerView. A tap opens Edit_Event_Fragment for that row, with this fragment as its target. A
 * long press asks Workhistory to delete the entry and refreshes the list on success. Each onResume
 * re-reads the formatted events, appends an "add" row and redraws the list, so returning from an
 * edit shows current data.
 */
package com.brilania.easytimecard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.snackbar.Snackbar;

public class Edit_Chooser_Fragment extends Fragment {

    private View myFragmentView;
    /**
     * Passed to setTargetFragment in editSingleDialouge and matched in onActivityResult.
     */
    public static final int EDIT_REQUEST_CODE = 43;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager rLayoutManager;
    MyAdapter rAdapter;//recycler adpater
    Workhistory workhistory;//workhistory instance
    String values[];
    int valuePassedTOFrag;
    String TAG = "EDIT_FRAGMENT";
    private ListView listview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a MainActivity, which supplies the shared Workhistory.
        workhistory = ((MainActivity) getActivity()).getWorkhistory();
        valuePassedTOFrag = getArguments().getInt("daytoedit");

        myFragmentView = inflater.inflate(R.layout.edit_selection, container, false);


        recyclerView = myFragmentView.findViewById(R.id.recycleview_editing_choices);

        rLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(rLayoutManager);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(TAG));//crash analytics view

        // values has not been filled yet; listUpdated, called from onResume, provides the real
        // rows through rAdapter.update.
        rAdapter = new MyAdapter(this.values);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(rAdapter);

        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The touched position is used directly as the event index within the day, both for
        // editing and for deletion.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position, float x, float y) {//tap edits the entry

                editSingleDialouge(position);
            }

            @Override
            public void onLongClick(View view, int position, float x, float y) {
                deleteEntry(position);
            }
        }));



    }

    private void editSingleDialouge(int position){//create a single edit event for the selected entry.

        Edit_Event_Fragment replacementFrag = new Edit_Event_Fragment();
        FragmentTransaction ftm = getFragmentManager().beginTransaction();
        replacementFrag.setTargetFragment(this, EDIT_REQUEST_CODE); // Required
        Bundle b = new Bundle();
        // The edit screen receives the day and row index. Adding it to the back stack returns here
        // on back, where onResume refreshes the list.
        b.putInt("whatday", valuePassedTOFrag);
        b.putInt("whatposition", position);
        replacementFrag.setArguments(b);
        ftm.replace(R.id.fragment_container, replacementFrag);
        ftm.addToBackStack(null);
        ftm.commit();




    }

    private void deleteEntry(int position) {//delete the selected entry

        // Refreshes only when deleteEndEvent reports success; otherwise the list is left as it was
        // and a toast explains why.
        if (workhistory.deleteEndEvent(valuePassedTOFrag, position)) {
            listUpdated();
        } else {
            Toast.makeText(getActivity(), R.string.cannot_delete, Toast.LENGTH_SHORT).show();
        }

    }

    private void showHint(){

        // Shown on every resume while "showhints" is on.
        if(workhistory.getBoolean("showhints")){
            Snackbar.make(myFragmentView, "fast click edit, long click delete", Snackbar.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: called");
        if (requestCode == EDIT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "onActivityResult: worked");
            }
        }
    }



    private void listUpdated() {//refresh the list of the day's events.
        this.values = workhistory.getDayEventsFormattted(valuePassedTOFrag);
        // An empty first entry means the day has no events, so that single row becomes the add
        // prompt.
        if (this.values[0].equals("")) {
            this.values[0] = "- Add new event -";
        } else {

            // The last formatted event must have at least three space-separated words. A third
            // word of "in" means the day ends clocked in, and the extra row is labelled
            // addeventandclock instead of addevent.
            String dummy[] = values[values.length-1].split(" ");

            if (dummy[2].equals("in")){

                values = ArrayUtils.appendToArray(values, getString(R.string.addeventandclock));

            }else {

                values = ArrayUtils.appendToArray(values, getString(R.string.addevent));
            }

        }

        for(String s : values) {
            Log.d(TAG, "listUpdated: " + s);
        }
        rAdapter.update(values);


    }

    @Override
    public void onResume() {//update the values of this fragment on resume.
        super.onResume();
        listUpdated();
        showHint();
    }


}
