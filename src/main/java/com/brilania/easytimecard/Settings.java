/*
 * Builds the options screen at run time from views looked up in onCreateView, which
 * onActivityCreated then fills, so that order is required. One Switch per OPTION_KEYS entry writes
 * straight to a Workhistory boolean. The location switch goes through the permission request, and
 * the name and e-mail fields are saved together by one button. The report chooser cancels and
 * re-arms Alarm, and the reminder switch arms or cancels the clock-in alarm. locationPermResult
 * receives the permission answer from outside the fragment.
 */
package com.brilania.easytimecard;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The options screen: the switches the other screens read, labelled from R.array.settingsarray,
 * location recording, the name and report e-mails, the automatic report and the clock-in reminder.
 */
public class Settings extends Fragment {

    /** The keys of the switches, in the order of R.array.settingsarray; its last entry is location recording. */
    private static final String[] OPTION_KEYS = {Workhistory.LOCATION_BOOL, Workhistory.REMINDER_BOOL,
            Workhistory.INREMINDER_BOOL, Workhistory.LONGDESC_BOOL, Workhistory.CustomReports_BOOL,
            Workhistory.REVIEW_BOOL, Workhistory.MILITARYMIN_BOOL, Workhistory.SPREADTOTAL_BOOL,
            Workhistory.SHOWHINTS_BOOL};
    /** The keys of the name and the three report e-mails, in the order of their fields. */
    private static final String[] TEXT_KEYS = {Workhistory.MY_NAME, Workhistory.MY_EMAIL_ONE,
            Workhistory.MY_EMAIL_TWO, Workhistory.MY_EMAIL_THREE};
    /**
     * Positions in R.array.reportkinds; the spinner's selected position is compared with these
     * directly.
     */
    private static final int REPORT_OFF = 0;
    private static final int REPORT_WEEKLY = 1;
    private static final int REPORT_MONTHLY = 2;

    private View myFragmentView;
    Workhistory workhistory;
    Switch locationSwitch;
    Switch reminderSwitch;
    /**
     * Same order as TEXT_KEYS, since fields and keys are paired by index.
     */
    EditText[] textFields;
    Spinner spinnerReportKind;
    Spinner spinnerReportDay;
    NumberPicker pickerReportHour;
    NumberPicker pickerReminderHour;
    NumberPicker pickerReminderMinute;
    /**
     * One Alarm serves every arming and cancelling on this screen.
     */
    Alarm alarm = new Alarm();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.settings_layout, container, false);
        workhistory = ((MainActivity) getActivity()).getWorkhistory();
        // This order must follow TEXT_KEYS, or values would be saved under the wrong keys.
        textFields = new EditText[]{myFragmentView.findViewById(R.id.settings_name),
                myFragmentView.findViewById(R.id.settings_email_one),
                myFragmentView.findViewById(R.id.settings_email_two),
                myFragmentView.findViewById(R.id.settings_email_three)};
        spinnerReportKind = myFragmentView.findViewById(R.id.settings_report_kind);
        spinnerReportDay = myFragmentView.findViewById(R.id.settings_report_day);
        pickerReportHour = myFragmentView.findViewById(R.id.settings_report_hour);
        pickerReminderHour = myFragmentView.findViewById(R.id.settings_reminder_hour);
        pickerReminderMinute = myFragmentView.findViewById(R.id.settings_reminder_minute);
        reminderSwitch = myFragmentView.findViewById(R.id.settings_reminder);
        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] labels = getResources().getStringArray(R.array.settingsarray);
        LinearLayout switches = myFragmentView.findViewById(R.id.settings_switches);
        // R.array.settingsarray needs at least OPTION_KEYS.length + 1 entries, since the location
        // switch reads the next label.
        for (int i = 0; i < OPTION_KEYS.length; i++) {
            // A final copy per pass, so each switch's listener writes its own key.
            final String key = OPTION_KEYS[i];
            Switch option = new Switch(getActivity());
            option.setText(labels[i]);
            // Set before the listener is attached, so showing the stored value does not write it
            // back.
            option.setChecked(workhistory.getBoolean(key));
            option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved on every toggle; these options need no Save tap.
                    workhistory.setBoolean(key, isChecked);
                }
            });
            switches.addView(option);
        }

        locationSwitch = new Switch(getActivity());
        locationSwitch.setText(labels[OPTION_KEYS.length]);
        // Its state comes from Location, not from a Workhistory boolean.
        locationSwitch.setChecked(Location.isUserRecordingLocation(getActivity()));
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning recording off needs no permission and takes effect at once.
                if (!isChecked) {
                    Location.setUserRecordingLocation(getActivity(), false);
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    locationPermResult(true);
                } else {
                    // The answer comes later, outside this fragment; until locationPermResult
                    // runs, the switch stays on while recording has not been turned on.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, NewConstants.FINE_LOC_REQ_CODE);
                }
            }
        });
        switches.addView(locationSwitch);

        for (int i = 0; i < TEXT_KEYS.length; i++) {
            // Fields start from the stored values, and unsaved edits are lost when the screen
            // closes.
            textFields[i].setText(workhistory.getData(TEXT_KEYS[i]));
        }
        myFragmentView.findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < TEXT_KEYS.length; i++) {
                    // All four are saved at once, trimmed; blank e-mails are stored as empty
                    // strings, which Emailer skips.
                    workhistory.saveData(TEXT_KEYS[i], textFields[i].getText().toString().trim());
                }
                Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
            }
        });

        buildReportChoice();
        buildReminderChoice();
    }

    private void buildReportChoice() {
        spinnerReportKind.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.reportkinds)));
        // Position + 1 is the Calendar day of the week, Sunday being 1.
        String[] dayNames = {getString(R.string.sunday), getString(R.string.monday), getString(R.string.tuesday),
                getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday),
                getString(R.string.saturday)};
        spinnerReportDay.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, dayNames));
        // Whole hours of the day, 0 to 23.
        pickerReportHour.setMinValue(0);
        pickerReportHour.setMaxValue(23);

        // The stored schedule is "day_hour", with day 0 for monthly or a Calendar weekday; "3_9"
        // selects weekly, Tuesday (position 2) and hour 9, and "0_18" selects monthly at 18.
        String[] schedule = workhistory.getData(Workhistory.AUTOREPORT_SCHEDULE).split("_");
        // An empty schedule splits to one part, so the spinners keep their first positions, which
        // is REPORT_OFF for the kind.
        if (workhistory.getBoolean(Workhistory.AUTOREPORT_BOOL) && schedule.length == 2) {
            boolean monthly = schedule[0].equals("0");
            spinnerReportKind.setSelection(monthly ? REPORT_MONTHLY : REPORT_WEEKLY);
            // A non-numeric part makes parseInt throw NumberFormatException here.
            if (!monthly) spinnerReportDay.setSelection(Integer.parseInt(schedule[0]) - 1);
            pickerReportHour.setValue(Integer.parseInt(schedule[1]));
        }

        myFragmentView.findViewById(R.id.settings_report_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 1 turns the spinner position into a Calendar weekday, e.g. position 0
                // gives Sunday, 1.
                applyReportChoice(spinnerReportKind.getSelectedItemPosition(),
                        spinnerReportDay.getSelectedItemPosition() + 1, pickerReportHour.getValue());
            }
        });
    }

    private void applyReportChoice(int kind, int dayOfWeek, int hour) {
        // Both kinds are cancelled first, so changing kinds does not leave the other alarm armed.
        alarm.cancelAlarm(getActivity(), Alarm.REQ_CODE_WEEKLY);
        alarm.cancelAlarm(getActivity(), Alarm.REQ_CODE_MONTHLY);
        if (kind == REPORT_WEEKLY) {
            alarm.setAlarmWeeklyReport(getActivity(), dayOfWeek, hour);
        } else if (kind == REPORT_MONTHLY) {
            // Alarm reads field 1 of the schedule as the hour.
            workhistory.saveData(Workhistory.AUTOREPORT_SCHEDULE, "0_" + hour);
            alarm.setAlarmMonthlyReport(getActivity(), hour);
        } else {
            // Clearing the schedule means the next visit shows no report chosen.
            workhistory.saveData(Workhistory.AUTOREPORT_SCHEDULE, "");
        }
        // Written after the alarm work, true for weekly and monthly alike.
        workhistory.setBoolean(Workhistory.AUTOREPORT_BOOL, kind != REPORT_OFF);
        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
    }

    private void buildReminderChoice() {
        pickerReminderHour.setMinValue(0);
        pickerReminderHour.setMaxValue(23);
        pickerReminderMinute.setMinValue(0);
        pickerReminderMinute.setMaxValue(59);
        // The reminder schedule has three "_" parts, read here as hour (part 1) and minute (part
        // 2); anything else shows the switch off.
        String[] schedule = workhistory.getData(Workhistory.SCHINREMINDER).split("_");
        if (schedule.length == 3) {
            pickerReminderHour.setValue(Integer.parseInt(schedule[1]));
            pickerReminderMinute.setValue(Integer.parseInt(schedule[2]));
        }
        // Checked before the listener exists, so opening the screen does not re-arm the reminder.
        reminderSwitch.setChecked(schedule.length == 3);
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    int hour = pickerReminderHour.getValue();
                    int minute = pickerReminderMinute.getValue();
                    // A time already past today is set for tomorrow.
                    int addDays = workhistory.checkBefore(hour, minute, workhistory.getHour(), workhistory.getMinute()) ? 1 : 0;
                    // The pickers are read only when the switch turns on; moving them later
                    // changes nothing until the switch is turned off and on again.
                    alarm.setAlarmClockIn(getActivity(), addDays, hour, minute);
                } else {
                    alarm.cancelAlarm(getActivity(), Alarm.REQ_CODE_CLOCK_IN);
                    // Clearing the schedule makes the switch show off the next time the screen
                    // opens.
                    workhistory.saveData(Workhistory.SCHINREMINDER, "");
                }
            }
        });
    }

    /**
     * The answer to the location permission request: recording is on only when it was granted.
     */
    public void locationPermResult(boolean granted) {
        // The permission answer goes first to the location object, then to the stored preference,
        // then to the switch.
        workhistory.getmLocation().permissionGranted(granted);
        Location.setUserRecordingLocation(getActivity(), granted);
        // Unchecking here runs the switch's listener, which only repeats
        // setUserRecordingLocation(false); checking an already checked switch runs nothing.
        locationSwitch.setChecked(granted);
    }
}
