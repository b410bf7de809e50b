package com.brilania.easytimecard;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Screen for editing one clock event, identified by the day and position arguments. It shows a
 * time picker, plus either a location field for clock-ins or a long description for clock-outs,
 * depending on the stored settings.
 */
public class Edit_Event_Fragment extends Fragment implements View.OnClickListener{

    private Button buttonLetsGo;
    private TextView textViewTitle; // Title of the location view.
    private EditText editTextTypeLocation; // The user input location UI. Just a textfield
    private List<String> previousLocations; // A group of previous locations in a list.
    private Spinner spinnerPreviousLocation; // Drop down list of previous locations.
    private LayoutInflater inflater; // Needs to be passed to methods in Fragment
    private LinearLayout linearLayoutConatiner; // View that conatains all views can be added to it.
    private View myFragmentView; //This is the main view created by inflater when fragment is created.
    private int day; //Day of the event, passed in the arguments
    private int position; //position of the event, passed in the arguments
    private int mMinuteValue; //Min value edited in Time Picker Reminder
    private int mHourValue; //Hour value edited in Time Picker Reminder
    private int mAMPM; //AMPM value edited in time Picker Reminder
    private int exHour; //Existing hour, loaded from Workhistory
    private int exMinute; //Existing minute, loaded from Workhistory
    private int exAMPM; //Existing AM/PM value, loaded from Workhistory
    private String clock; //clock value populated from Workhistory
    private boolean loadlocation=false;
    private int spinnerCount=0;
    private boolean longdescriptionbool=false;
    private View viewLocation; //The view for entering location
    private View viewReminder; //The view for editing the event time
    private NumberPicker numPickHours; //Number Picker in viewReminder
    private NumberPicker numPickrMinutes; //Same
    private NumberPicker numPickAMPM; //Same
    private String mLocation;
    private EditText editTextldemail;
    private EditText editTextldDescribed;
    private String descriptionToSave;
    Button buttonsave;


    public static final String LOCATION_KEY = "recent";
    public static final String POSITION_KEY = "whatposition";
    public static final String Day_KEY = "whatday";
    public static final String IN_ALARM_KEY = "clockinalarm";
    public static final String OUT_ALARM_KEY = "clockoutalarm";

    Workhistory workhistory; //Access to database to add or remove.

    private String TAG = "EDIT_EVENT_FRAGMENT";

    //Gets inflater and view and saves some variables from args like position and day
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        day = getArguments().getInt(Day_KEY);
        position = getArguments().getInt(POSITION_KEY);
        workhistory = ((MainActivity) getActivity()).getWorkhistory();
        myFragmentView = inflater.inflate(R.layout.clock_in_main, container, false);
        linearLayoutConatiner = myFragmentView.findViewById(R.id.linearLayout_clock_in_container);
        buttonLetsGo = myFragmentView.findViewById(R.id.buttonSaveClockIn); //Same button reused
        this.inflater=inflater;

        return myFragmentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buttonLetsGo.setOnClickListener(this);
        buttonLetsGo.setText(R.string.confirm_edit); //ref same button so this is confirm edit.
        loadChangeables();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.buttonSaveClockIn){
            Log.i(TAG,"onClick: buttontosaveclockin");
            confirmEdit(); //User confirmed edit.
        }
    }

    private void loadChangeables(){ //Creates and inflates all changable fields to be edited by the user

        if (workhistory.isEvenAvailable(day,position)){
            clock = workhistory.getClockofEvent(day, position);
            previousLocations = workhistory.getRecentLocations();
            int[] temps= workhistory.getHourMinuteAMPMofEvent(day,position);
            exHour = temps[0];
            exMinute= temps[1];
            exAMPM = temps[2]; //Gets ref values out from the clock Hour Minutes 0:00 method.
        } else if (position == 0){
            clock = workhistory.CLOCKED_IN;
            previousLocations = workhistory.getRecentLocations();
            exHour = 5;
            exMinute = 0;
            exAMPM = 0;
        }else {
            // If the previous event is missing, the error is reported, back is pressed and nothing
            // more is read.
            if (!workhistory.isEvenAvailable(day, (position - 1))) {
                // The prior event is missing; report it and leave the screen.
                String report_huh = "getClockError " + String.valueOf(day) + "  " + String.valueOf(position) + "  " + workhistory.getRawDay(day);
                Reporting.report_Event(getActivity(), "ERROR", "edit event frag 215", report_huh);
                try {
                        getActivity().onBackPressed();
                } catch (Exception e) {

                        Reporting.report_Event(getActivity(), "ERROR", "Edit Fragment 226","failed back " + e.toString() );
                        return;
                }
                return;
            }

            // A new event takes the opposite clock state of the event before it, and its time
            // defaults to that event's time.
            clock = workhistory.getClockofEvent(day, position -1);
            if (clock.equals(workhistory.CLOCKED_IN)) {
                clock = workhistory.CLOCKED_OUT;
            }else {
                clock = workhistory.CLOCKED_IN;
            }
            previousLocations = workhistory.getRecentLocations();
            int[] temps= workhistory.getHourMinuteAMPMofEvent(day,position -1 );
            exHour = temps[0];
            exMinute= temps[1];
            exAMPM = temps[2]; //Gets ref values out from the clock Hour Minutes 0:00 method.
        }

        // Only one extra view is added: the location view for clock-ins, the long description view
        // for clock-outs. The time picker is always added.
        if (workhistory.getBoolean("locbool") && clock.equals(workhistory.CLOCKED_IN)) {
                loadlocation = true;
                loadLocation(); //User can set a location
        } else if (workhistory.getBoolean("longdesc") && clock.equals(workhistory.CLOCKED_OUT)){
                longdescriptionbool = true;
                loadLongDesc();
        }
            loadReminder(); //User can edit the time of the event.
    }

    private void loadLocation(){
            viewLocation = inflater.inflate(R.layout.clock_in_location, null);
            editTextTypeLocation = viewLocation.findViewById(R.id.editTextLocations);
            editTextTypeLocation.setText(workhistory.getLocationofEvent(day,position)); //Typed location filled with ref
            textViewTitle = viewLocation.findViewById(R.id.textView4);
            textViewTitle.setText(R.string.edit_location);
            // The placeholder is added so the spinner never has only the hint row; index 0 is then
            // taken by the hint, so the real entries start at 1.
            if (previousLocations.size()==0){
                previousLocations.add(getString(R.string.no_recent_locations));
            }
            previousLocations.add(0, getString(R.string.choose_previous_location));
            spinnerPreviousLocation = viewLocation.findViewById(R.id.spinnerLocations); //Shows prior locations
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, previousLocations){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v;
                    // Row 0 is the hint, so it is hidden in the drop-down with a zero-height, GONE
                    // view and cannot be picked again.
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        v = tv;
                    }
                    else {
                        // Pass convertView as null to prevent reuse of special case views
                        v = super.getDropDownView(position, null, parent);
                    }
                    // Hide scroll bar, this does not prevent scrolling
                    parent.setVerticalScrollBarEnabled(false);
                    return v;
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPreviousLocation.setAdapter(adapter);
            spinnerPreviousLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.i(TAG, "onItemSelected: " + String.valueOf(position));
                    // The spinner fires once when it is set up. That first call is skipped so it
                    // does not overwrite the stored location with the hint text. Later picks
                    // replace the typed location.
                    if (spinnerCount < 1) {
                        Log.i(TAG, "spinner select < 1");
                        spinnerCount++;
                    } else {
                        editTextTypeLocation.setText(parent.getItemAtPosition(position).toString());
                        Log.i(TAG, "spinner select > 1");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            linearLayoutConatiner.addView(viewLocation);
    }

    private void loadReminder(){
        viewReminder = inflater.inflate(R.layout.edit_time, null);
        numPickHours = viewReminder.findViewById(R.id.numberPickerHour);
        numPickHours.setMinValue(1);
        numPickHours.setMaxValue(12);
        numPickHours.setValue(exHour);
        // These fields start at the existing values because the listeners only update them when
        // the user moves a picker.
        mHourValue = exHour;
        numPickHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mHourValue = picker.getValue();
            }
        });

        numPickrMinutes = viewReminder.findViewById(R.id.numberPickerMinute);
        numPickrMinutes.setMinValue(0);
        numPickrMinutes.setMaxValue(59);
        numPickrMinutes.setValue(exMinute);
        mMinuteValue= exMinute;
        numPickrMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMinuteValue = picker.getValue();
            }
        });

        numPickAMPM = viewReminder.findViewById(R.id.numberpickerAMPM);
        numPickAMPM.setMinValue(0);
        numPickAMPM.setMaxValue(1);

        //Clear the input filters of the AM/PM picker's internal text field
        try {
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText)f.get(numPickAMPM);
            inputText.setFilters(new InputFilter[0]);
        } catch (NoSuchFieldException nsfe){
            Reporting.report_Event(getActivity(), "ERROR","Edit Fragment 430", "ref");
        } catch (IllegalAccessException iae){
            Reporting.report_Event(getActivity(), "ERROR","Edit Fragment431", "ref");
        }

        numPickAMPM.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String s = "AM";
                if (value==0){s="AM";}else{s="PM";}
                return s;
            }
        });

        // The formatter is set before the value so the first draw already shows AM or PM.
        numPickAMPM.setValue(exAMPM);
        mAMPM = exAMPM;
        numPickAMPM.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mAMPM = picker.getValue();
            }
        });

                linearLayoutConatiner.addView(viewReminder);
    }

    private void loadLongDesc(){
        // This reuses the support-form layout for the description. The email field and send button
        // are hidden, not removed, and the view is stored in viewLocation, the same field the
        // location view uses.
        viewLocation = inflater.inflate(R.layout.contact_support, null);
        editTextldemail = viewLocation.findViewById(R.id.editText_supportemail);
        editTextldDescribed = viewLocation.findViewById(R.id.editText_SupportComment);
        buttonsave = viewLocation.findViewById(R.id.button_SupportSend);
        editTextldemail.setVisibility(View.INVISIBLE);
        buttonsave.setVisibility(View.INVISIBLE);

        // The description index is (position - 1) / 2, so positions 1 and 2 map to 0 and positions
        // 3 and 4 map to 1.
        descriptionToSave= workhistory.getLongDescription(day, (position - 1) / 2);
        if (descriptionToSave.isEmpty() || descriptionToSave.equals("none") || descriptionToSave.equals("") ){
            editTextldDescribed.setHint(R.string.deswkdone);
        }else {
            editTextldDescribed.setText(descriptionToSave);
        }
        linearLayoutConatiner.addView(viewLocation);
    }

    private void confirmEdit(){ //Once editted confirm the event and save it.

        if (loadlocation) {
            mLocation = editTextTypeLocation.getText().toString(); //Records the location to string
        } else {
            mLocation = "";
        }
        // This converts the 12-hour picker to a 24-hour value: 12 AM becomes 0, 12 PM stays 12,
        // and 3 PM becomes 15.
        int temphour = mHourValue;

        if (mAMPM==1){
            if (temphour!=12){temphour=temphour+12;}
        } else if (temphour==12){temphour=0;}

        // A location is required only when the location view was shown. The time must also pass
        // checkBetweenTwo before anything is saved.
        if (loadlocation && mLocation.equals("")){
            Log.i(TAG, "confirmEdit: first");
            Toast.makeText(getActivity(),R.string.must_enter_location,Toast.LENGTH_SHORT).show();
        } else if ( !workhistory.checkBetweenTwo(day,position,temphour,mMinuteValue)){
            Log.i(TAG, "confirmEdit: second");
            Toast.makeText(getActivity(), R.string.cannotsetfut, Toast.LENGTH_SHORT).show();
        } else {
            if (longdescriptionbool){
                descriptionToSave = editTextldDescribed.getText().toString();
                // Here the index is reduced by halving only when position - 1 is greater than 1.
                // Position 2 gives 1 here, but the loader used 0 for the same position.
                int ret = position-1;
                if (ret>1) {ret=ret/2;}
                workhistory.setLongDescription(day,ret,descriptionToSave);
            }
            workhistory.insertMiddleEvent(day, position, clock, temphour, mMinuteValue, mLocation); //Inserts the event.
            // Leaves the screen only after a successful save. When validation fails, the user
            // stays here to correct the input.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }
}
