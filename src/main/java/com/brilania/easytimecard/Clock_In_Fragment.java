/*
 * Builds a clock-in screen that adds an optional location section and an optional clock-out
 * reminder section, depending on the stored "locbool" and "rembool" flags. When the save button is
 * pressed, the reminder is checked and its alarm is scheduled first. Then the fragment either
 * clocks in through Workhistory and finishes the task, or passes the location back to its target
 * fragment and pops the back stack. The picker listeners keep the m-prefixed fields in step, and
 * actualHour/actualMinute hold the time read when the reminder section loads; saveReminder and
 * compareTime read both.
 */
package com.brilania.easytimecard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;

public class Clock_In_Fragment extends Fragment implements View.OnClickListener {

    private View myFragmentView;
    private LinearLayout linearLayoutConatiner;
    private Button buttonLetsGo;
    private View viewLocation;
    private Spinner spinnerPreviousLocation;
    private EditText editTextTypeLocation;
    private View viewReminder;
    private CheckBox skipAlarm;
    private NumberPicker numPickHours;
    private NumberPicker numPickrMinutes;
    private NumberPicker numPickAMPM;
    private NumberPicker numPickAlert;
    /**
     * Mirrors of the pickers, kept current by their value-change listeners. mHourValue is in 1–12
     * form and mAMPM is 0 for AM and 1 for PM; pickedHour24 combines the two.
     */
    private int mHourValue;
    private int mMinuteValue;
    private int mAMPM;
    private int mReminderAlarmValue;
    private String mLocation;
    private LayoutInflater inflater;


    private String TAG = "CLOCK_IN_FRAGMENT";//debugging
    /**
     * Current time taken from workhistory when the reminder section loads. compareTime uses it as
     * "now", and it is not refreshed afterwards.
     */
    int actualHour;
    int actualMinute;
    /**
     * Compared with Clock_In_With.REQ_CODE in saveAndClock to choose between clocking in directly
     * and returning a result to the target fragment.
     */
    int reqCode = 0;
    /**
     * Also guards every use of editTextTypeLocation; that view exists only after loadLocation has
     * run.
     */
    boolean location = false;//whether or not to get location.
    /**
     * Lets the spinner's first selection callback, which fires when the adapter is set, pass
     * without overwriting the typed location.
     */
    private int spinnerCount = 0;
    /**
     * Also guards every use of skipAlarm and the pickers; they exist only after loadReminder has
     * run.
     */
    boolean reminder = false;//whether to get reminder for clockout.
    private List<String> previousLocations;
    Alarm alarm = new Alarm();
    Workhistory workhistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // A missing "reqCode" argument gives Bundle's default of 0.
        reqCode = getArguments().getInt("reqCode");

        workhistory = Workhistory.getInstance(getActivity());
        myFragmentView = inflater.inflate(R.layout.clock_in_main, container, false);

        linearLayoutConatiner = myFragmentView.findViewById(R.id.linearLayout_clock_in_container);

        buttonLetsGo = myFragmentView.findViewById(R.id.buttonSaveClockIn);
        buttonLetsGo.setOnClickListener(this);

        this.inflater = inflater;//kept for inflating the optional location and reminder sections.

        // Runs after linearLayoutConatiner is found, because the loaders add their sections to it;
        // with both flags set, location comes above reminder.
        checkRequirments();



        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onClick(View v) {//handle button click;

        if(v.getId() == R.id.buttonSaveClockIn){
            Log.i(TAG, "onClick: buttontosaveclockin");
            saveAndClock();
        }

    }

    private void checkRequirments(){//deteremine what the user wants to fill out.

        // Fetched even when no location is asked for; loadLocation inserts a prompt at index 0, so
        // the returned list must accept additions.
        previousLocations = workhistory.getRecentLocations();


        if (workhistory.getBoolean("locbool")){
            loadLocation();
            location = true;

        }



        if (workhistory.getBoolean("rembool")){
            actualHour = workhistory.getHour();
            actualMinute = workhistory.getMinute();
            loadReminder();

            reminder = true;
        }





    }

    private void loadLocation(){
        // Inflated without a parent and attached to the container at the end of this method.
        viewLocation = inflater.inflate(R.layout.clock_in_location, null);
        editTextTypeLocation = viewLocation.findViewById(R.id.editTextLocations);



        // The prompt at position 0 is what the closed spinner first shows; the dropdown override
        // below hides it, so it cannot be picked from the list.
        previousLocations.add(0, getString(R.string.chose_previous));



        spinnerPreviousLocation = viewLocation.findViewById(R.id.spinnerLocations);
        ArrayAdapter<String> adapter = new ArrayAdapter<String> (getActivity(),R.layout.support_simple_spinner_dropdown_item, previousLocations){
          @Override
            public View getDropDownView(int position, View view, ViewGroup parent){

              View v = null;
              // Row 0 becomes a zero-height, GONE TextView. Real rows pass null instead of the
              // recycled view, so that blank view is never reused for a location.
              if(position == 0) {
                  TextView clearView = new TextView(getContext());
                  clearView.setHeight(0);
                  clearView.setVisibility(View.GONE);
                  v = clearView;
              }else{
                  v = super.getDropDownView(position, null, parent);
              }

              parent.setVerticalScrollBarEnabled(false);
              return v;

          }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPreviousLocation.setAdapter(adapter);
        spinnerPreviousLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The load-time callback only bumps the counter; every later pick goes through the
                // checks below.
                if(spinnerCount < 1){
                    //skip the selection fired when the spinner loads
                    spinnerCount++;
                } else if(parent.getItemAtPosition(position).toString().equals(getString(R.string.no_location))){
                    //do nothing when the placeholder entry is selected.
                }else{
                    // Copies the chosen past location into the text field, where it can still be
                    // edited before saving.
                    editTextTypeLocation.setText(parent.getItemAtPosition(position).toString());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        linearLayoutConatiner.addView(viewLocation);
    }

    private void loadReminder(){
        viewReminder = inflater.inflate(R.layout.clock_in_alarm, null);

        skipAlarm = viewReminder.findViewById(R.id.checkBoxSkipAlarm);

        numPickHours = viewReminder.findViewById(R.id.numberPickerHour);
        numPickHours.setMinValue(1);
        numPickHours.setMaxValue(12);
        // Default reminder hour is one after the current hour, in 12-hour form: actualHour 14
        // gives 15, then 3; 23 gives 24, then 12; 0 gives 1.
        mHourValue = (actualHour + 1);
        if(mHourValue > 12){mHourValue = (mHourValue -12);}
        numPickHours.setValue(mHourValue);
        numPickHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mHourValue = picker.getValue();
            }
        });

        numPickrMinutes = viewReminder.findViewById(R.id.numberPickerMinute);
        numPickrMinutes.setMinValue(0);
        numPickrMinutes.setMaxValue(59);
        mMinuteValue = actualMinute;
        numPickrMinutes.setValue(mMinuteValue);
        numPickrMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMinuteValue = picker.getValue();
            }
        });

        numPickAMPM = viewReminder.findViewById(R.id.numberpickerAMPM);
        numPickAMPM.setMinValue(0);
        numPickAMPM.setMaxValue(1);
        // AM/PM follows the +1 hour default, so at 11:xx the picker shows 12 PM and at 23:xx 12 AM.
        if(actualHour >= 11 && actualHour < 23) {
            mAMPM = 1;
            numPickAMPM.setValue(1);
        }else{
            mAMPM = 0;
            numPickAMPM.setValue(0);
        }

         // Shows picker value 0 as the AM string and 1 as the PM string.
         NumberPicker.Formatter f = new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                if(value == 0) {
                    return getString(R.string.am);
                }else {

                    return getString(R.string.pm);
                }
            }
        };
        numPickAMPM.setFormatter(f);

        numPickAMPM.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mAMPM = picker.getValue();
            }
        });
        //prevent editing numpickamapm
        try {
            // Reads NumberPicker's private "mInputText" field by reflection and sets its input
            // filters to an empty array. If the field is missing or inaccessible, an ERROR event
            // goes to Reporting and the section is still added.
            Field f2 = NumberPicker.class.getDeclaredField("mInputText");
            f2.setAccessible(true);
            EditText inputText = (EditText)f2.get(numPickAMPM);
            InputFilter[] filter = new InputFilter[0];
            inputText.setFilters(filter);
        } catch (NoSuchFieldException e) {
            Reporting.report_Event(getActivity(),"ERROR", "clock_in:356", "ref");
        } catch (IllegalAccessException e) {
            Reporting.report_Event(getActivity(),"ERROR", "clock_in:359", "somedata");
        }

        // Lead time in minutes between the alarm and the picked clock-out time, from 1 to 30,
        // defaulting to 5.
        numPickAlert = viewReminder.findViewById(R.id.numberpickerReminderAlarm);
        numPickAlert.setMinValue(1);
        numPickAlert.setMaxValue(30);
        mReminderAlarmValue = 5;
        numPickAlert.setValue(5);
        numPickAlert.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mReminderAlarmValue = picker.getValue();
            }
        });

        linearLayoutConatiner.addView(viewReminder);
    }

    /**
     * Returns false with a toast when the alarm would not fall far enough ahead and skipping is
     * unchecked. Otherwise it returns true, first scheduling the alarm unless skipping is checked.
     */
    private boolean saveReminder(){
        // The empty branch means that either condition lets the save go on.
        if(compareTime() || skipAlarm.isChecked()){

        }else{
            Log.i(TAG, "saveAndClock: second");
            android.widget.Toast.makeText(getActivity(), R.string.not_set_correct, Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.i(TAG, "saveAndClock: third");
        if(!skipAlarm.isChecked()){

            //work on copies so a repeated save starts from the picker values again
            int hourValue = pickedHour24();
            int minuteValue = mMinuteValue;

            int[] alarmTime = {hourValue,minuteValue,mReminderAlarmValue};
            // Re-reads the current hour, shadowing the field. If now is later than the picked
            // hour, the alarm goes to the next day: picking 1 AM at 22:00 gives dayModifier 1.
            int actualHour = workhistory.getHour();//get the actual hour;
            int dayModifier = 0;
            if(actualHour > hourValue){dayModifier = 1;}
            // Subtracts the lead time and borrows an hour when the minutes go negative: 15:02 with
            // 5 minutes gives -3, then 57 and hour 14.
            minuteValue = (minuteValue - mReminderAlarmValue);

            if(minuteValue < 0){
                minuteValue = 60 - Math.abs(minuteValue);
                hourValue--;
            }
            Log.d(TAG, "saveReminder: seting the alarm");
            // The alarm is set for the picked time minus the lead, shifted by dayModifier days.
            alarm.setAlarmClockOut(getActivity(), dayModifier, hourValue, minuteValue);
        }
        return true;
    }

    private void saveAndClock(){//gathers and saves data then returns to previous intent.

        // Saving the reminder comes first, unless an asked-for location is empty; if it fails,
        // nothing is clocked in or returned.
        if((reminder && !(location && editTextTypeLocation.getText().toString().equals("")) && !saveReminder())) {

            return;

        }

        // An empty required location shows a toast and stays on the screen. Without a location
        // section, the same two exits are taken with an empty location.
        if(location){//if get location
            mLocation = editTextTypeLocation.getText().toString();
            if(mLocation.equals("")){
                android.widget.Toast.makeText(getActivity(), R.string.must_location, Toast.LENGTH_SHORT).show();
            }else{

                // The REQ_CODE path clocks in and closes the whole task. Otherwise the caller must
                // have set a target fragment, which receives RESULT_OK with a "location" extra
                // before this fragment is popped.
                if(reqCode == Clock_In_With.REQ_CODE){
                    workhistory.clockInNow(mLocation);
                    getActivity().finishAndRemoveTask();
                }else {

                    Intent i = new Intent().putExtra("location", mLocation);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);

                    this.getFragmentManager().popBackStackImmediate();


                }
            }
        }else{
            if(reqCode == Clock_In_With.REQ_CODE){
                workhistory.clockInNow("");
                getActivity().finishAndRemoveTask();
            }else {
                Intent i = new Intent().putExtra("location", "");
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                this.getFragmentManager().popBackStackImmediate();
            }
        }



    }

    // Converts the picked hour to 24-hour form: 3 PM becomes 15, 12 PM stays 12 and 12 AM gives 24.
    private int pickedHour24(){
        // Adds 12 when exactly one of "PM" and "hour is 12" holds: 3 AM stays 3 and 12 AM becomes
        // 24.
        if((mAMPM == 1) != (mHourValue == 12)){return mHourValue + 12;}
        return mHourValue;
    }

    /**
     * Finds the alarm time (picked time minus lead) in 24-hour form and requires it to be in a
     * later hour than now, or in the same hour with more than 3 minutes to spare.
     */
    private boolean compareTime(){//return true if alarm is before clock out time. returns false if not.

        int hrValue = pickedHour24();
        // An hour earlier than now is tomorrow's, as saveReminder books it: 1 AM at 22:00 is hour 25.
        if(hrValue < actualHour){hrValue = hrValue + 24;}
        // Alarm minute before any borrow: 3:00 PM with a 5-minute lead gives -5.
        int minValue = mMinuteValue - mReminderAlarmValue;//finds alarm time


        if(minValue < 0) {
            minValue = (60 - Math.abs(minValue));
            // Borrows an hour in 24-hour form, so 12:02 PM with 5 minutes gives 11:57.
            hrValue = hrValue - 1;
        }

        Log.i(TAG, "compareTime: checking for values" + String.valueOf(hrValue) +" " + String.valueOf(minValue));

        // Example: at 14:50, picking 3:00 PM with 5 minutes gives hour 14 and minute 55; 55-3=52
        // beats 50, so it passes. At 14:53 it fails, and hour 14 is not later, so false.
        if(hrValue == actualHour) {
            // The -= changes minValue, but nothing reads it after this test.
            if ((minValue -= 3) > actualMinute){//see if 3 minutes is early enough
            return true;
            }
        }
        // Any later hour passes no matter the minutes, tomorrow's hours included.
        if(hrValue > actualHour){return true;}
        // Reached when the alarm hour is earlier than now, or is the same hour with 3 minutes or
        // less to spare.
        return false;

    }


    @Override
    public void onResume(){
        super.onResume();
    }




}
