/*
 * Keeps a per-day time card in SharedPreferences and derives from it everything the app shows or
 * reports. Each day is one string under a month-day-year key, holding events such as
 * clockedIn_8_5_Office- or clockedOut_16_30-. Companion keys with the same prefix hold
 * epoch-millisecond timestamps (utc suffix), location records (locvalues) and per-shift
 * descriptions (longDescrip) in #@#-separated slots. Clock actions append an event first and only
 * then update those lists, the ongoing notification, the Groups row and the widget.
 * checkClockStatus scans back up to 45 days and closes shifts left open beyond twelve hours.
 * getDayLongSummary totals worked and break time from the hour and minute fields, then
 * cross-checks them against the stored timestamps through utcFullRequest.
 */
package com.brilania.easytimecard;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.util.ArrayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.threeten.bp.Instant;

/**
 * Holds the context, the preferences file and the Location helper for the whole app; the
 * constructor is private, so callers reach it only through getInstance.
 */
public class Workhistory {

    String TAG = "WORKERHISTORY";
    /**
     * Name of the private SharedPreferences file; every key this class reads or writes lives
     * there, the day records included.
     */
    public static String MY_PREF = "com.brilania.SimpleTimeKeeper";
    /**
     * Preference key whose string is printed as the first cell of every time card built by
     * getTimeCardList.
     */
    public static String MY_NAME = "NAME";
    public static String MY_EMAIL_ONE = "EMAILONE";
    public static String MY_EMAIL_TWO = "EMAILTWO";
    public static String MY_EMAIL_THREE = "EMAILTHREE";

    /**
     * First field of every stored event; all clock-state checks compare the first
     * underscore-separated token against these two values.
     */
    public static String CLOCKED_IN = "clockedIn";
    public static String CLOCKED_OUT = "clockedOut";

    public final static String AUTOREPORT_BOOL = "autoreport";
    public final static String AUTOTWELVE_BOOL = "autotwelve";
    public final static String REMINDER_BOOL = "rembool";
    public final static String CustomReports_BOOL = "customreports";
    public final static String AUTOREPORT_SCHEDULE = "autoreportschedule";
    public final static String SCHOUTREMIDER = "outrem-sched";
    public final static String SCHINREMINDER = "inrem-sched";
    public final static String INREMINDER_BOOL = "inreminder";
    public final static String LOCATION_BOOL = "locbool";
    public final static String MILITARYMIN_BOOL = "milimin";   //report hours as fractional hours
    public final static String REVIEW_BOOL = "reviewscrn";
    public final static String LONGDESC_BOOL = "longdesc";
    public final static String BREAKREVIEW_BOOL = "breakreview";
    public final static String SPREADTOTAL_BOOL = "spreadsheet";
    public final static String FILTEREDREVIEW_BOOL = "filteredreview";
    public final static String SHOWHINTS_BOOL = "showhints";

    public final static String NOWORK = "No work performed";
    public final static String EMAILER_USED = "emailer";
    public final static String FREE_TRIAL  = "freetrialAlreadyUsed";
    public final static String TRIAL_OVER  = "trial_over";
    public static String PREMIUM_PURCHASED = "com.brilania.easytimecard.premiumpurchased";
    public static final String PAY_KEY = "payfloat";

    /**
     * DELIM_I separates the fields of one event and DELIM_O ends each event, so a day reads like
     * clockedIn_8_5_Office-clockedOut_16_30-; locations have both characters replaced before they
     * are stored, which keeps the split counts fixed.
     */
    public final static String DELIM_I = "_";
    public final static String DELIM_O = "-";
    /**
     * Separators for the companion lists (timestamps, location records, long descriptions): #@#
     * ends each slot and #&# separates the fields inside one location record.
     */
    public static final String NEW_DELIM_I = "#&#";
    public static final String NEW_DELIM_O = "#@#";


    /**
     * Suffixes appended to a day key to reach its timestamp list and its per-shift description
     * list; deleteUnretrievableData removes both together with the day.
     */
    public static final String utcPrefCode = "utc";
    public static final String longDescPrefCode = "longDescrip";
    public static final String RATING_NEEDED = "ratingneeded";
    public static final String RATING_NEXT_PROMPT = "lastprompt";

    /**
     * The three strings that compareLists and utcFullRequest return as their verdict;
     * getDayLongSummary branches on them by string equality.
     */
    private static String ERROR = "error";
    private static String FALSE = "false";
    private static String TRUE = "true";

    /**
     * Set once in the constructor; mLocation can later be swapped through setLocationObj, and
     * requestLocation fetches it again when it is null.
     */
    Context mContext;
    SharedPreferences myPref;
    Location mLocation;


    /**
     * Oldest day offset, counted in days before today, that checkClockStatus, repairOldDates and
     * the recent-location scans read; deleteUnretrievableData clears offsets from here to 134.
     */
    public static final int DAYSTOKEEPDATA = 45;

    /**
     * Process-wide singleton, created by the first getInstance call.
     */
    private static Workhistory instance = null;
    private String version;

    /**
     * Shared id, so cancelOngoingNotification removes exactly the notification that
     * createOngoingNotification posted.
     */
    public final int ONGOINGNOTIFICATION_ID = 23;



    /**
     * Opens the preferences file and obtains the Location helper; if the version-name lookup
     * fails, version stays null and construction still completes.
     */
    private Workhistory(Context context){
        mContext = context;
        myPref = mContext.getSharedPreferences(MY_PREF,Context.MODE_PRIVATE);
        mLocation = Location.getLocationInstance(mContext, this);
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (Exception e){
        }

    }

    /**
     * Returns the shared instance; only the context of the very first call is kept, so later
     * callers get an object bound to that first context.
     */
    public static Workhistory getInstance(Context context) {
        if (instance == null){
            instance = new Workhistory(context);
        }
        return instance;
    }

    public void setLocationObj(Location locationObj){mLocation = locationObj;}

    /**
     * Premium counts as owned when either the premium flag or the flag stored under
     * MainActivity.SKU_TIMECARD is true; both read false when they were never written.
     */
    public boolean checkIfPremium(){

        if (getBoolean(PREMIUM_PURCHASED) || getBoolean(MainActivity.SKU_TIMECARD)){
            Log.d(TAG, "checkIfPremium: true");
            return true;
        } else {
            Log.d(TAG, "checkIfPremium: false");
            return false;
        }

    }

    /**
     * Posts a silent, ongoing status notification showing the app name and the localized
     * clocked-in text; it is called on every clock-in.
     */
    public void createOngoingNotification(){

        // From API 26 a notification is shown only through a registered channel, so a
        // low-importance channel with its sound cleared is created before posting; creating an
        // already existing channel again has no further effect.
        if (Build.VERSION.SDK_INT >= 26) {

            String myID = "My Channel I";
            CharSequence name = mContext.getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;

            final NotificationCompat.Builder notificationBuilder
                    = new NotificationCompat.Builder(
                    mContext);
            notificationBuilder
                    .setOngoing(true)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.clocked_in))
                    .setSmallIcon(R.drawable.ic_action_name)
                    .setChannelId(myID)
                    .setSound(null);
            NotificationManager notificationManager
                    = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(myID, name, importance);

            mChannel.setSound(null, null);
            // Register the channel with the system
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(ONGOINGNOTIFICATION_ID, notificationBuilder.build());

        } else {

            // Before API 26 there are no channels, so the notification is posted directly; the
            // channel id set on the builder has no effect on these versions.
            String channelId = mContext.getResources().getString(R.string.app_name);

            final NotificationCompat.Builder notificationBuilder
                    = new NotificationCompat.Builder(
                    mContext);
            notificationBuilder
                    .setOngoing(true)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.clocked_in))
                    .setSmallIcon(R.drawable.ic_action_name)
                    .setChannelId("My Channel ID")
                    .setSound(null);

            NotificationManager notificationManager
                    = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(ONGOINGNOTIFICATION_ID, notificationBuilder.build());
        }
    };


    /**
     * Removes the ongoing notification by its shared id; clockOutNow calls it.
     */
    public void cancelOngoingNotification(){
        NotificationManager notificationManager
                = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ONGOINGNOTIFICATION_ID);
    };


    //get: all get methods begin with get (this may not be 100%)
    public String getRawDay(int calendarOf) {
        // Returns the whole stored string for the day calendarOf days before today, or "" when
        // nothing is stored.
        return getData(createCalendarDate(calendarOf));
    }

    /**
     * Returns one raw event of a day, such as clockedOut_17_5, by its position; a side value past
     * the last event makes the array access throw.
     */
    public String getRawEvent(int day, int side) {
        String calendarDate = createCalendarDate(day);
        String results = getData(calendarDate);



        String[] brokenD = results.split(Workhistory.DELIM_O);

        Log.i(TAG, "getRawEvent: " + brokenD[side]);

        return brokenD[side];
    }

    /**
     * Takes the last event of the day that lies day days back. When that event is an open
     * clock-in, an automatic clock-out twelve hours later is appended and returned as the new
     * event; when nothing is appended, the input comes back unchanged. The caller reads the clock
     * state from the first field of the result.
     */
    public String performAutoclockChecks(String clock_in_op, int day) throws Exception{
        //clock out of shifts that were forgotten for more than 12 hours

        String[] clockInEvent = clock_in_op.split("_");
        // A day that already ends with a clock-out needs nothing.
        if (clockInEvent[0].equals(CLOCKED_OUT)) {
            return clock_in_op;
        }

        // Automatic closing is opt-in through the AUTOTWELVE_BOOL preference, which reads false
        // when unset.
        if (!getBoolean(AUTOTWELVE_BOOL)) {
            return clock_in_op;
        }
        // Parsing throws on a malformed event; the exception goes up to checkClockStatus, which
        // reports it.
        int hour = Integer.parseInt(clockInEvent[1]);
        int min = Integer.parseInt(clockInEvent[2]);
        String location;
        // The fourth field, when present, is carried over to the midnight clock-in, so a continued
        // shift keeps its location; it was already cleaned of delimiters when first stored.
        if(clockInEvent.length == 4){
            location = clockInEvent[3];
        } else {
            location = "";
        }


        // For today, the clock-out is written only once its time has passed. A clock-in at 8:15
        // with the clock at 20:30 gets clockedOut_20_15; at 19:00 nothing changes. A clock-in at
        // 12:00 or later gives newHour of 24 or more, which never compares as before the current
        // hour, so such a shift stays open today.
        if (day == 0){
            int newHour = hour + 12;
            if (checkBefore(newHour, min, getHour(), getMinute()) ) {
                clock_in_op = insertEndEvent(day, CLOCKED_OUT, newHour, min, "");
            }

        } else if (day == 1){
            // newHour counts from 12 to 35. Values of 24 and above spill into the following day.
            int newHour = hour + 12;
            // Example: a clock-in at 14:00 yesterday gives 26. Yesterday is closed at 23:59, today
            // opens at 0:00 with the same location, and a 2:00 clock-out is added to today only if
            // it is already past 2:00. Otherwise the original clock-in is returned and the caller
            // reports the user as clocked in.
            if (newHour >= 24){
                Log.d(TAG, "performAutoclockChecks: overnight");
                int tdilim = newHour - 24;
                yesterdayClockOut(day);
                autoClockIn(location, day -1 );
                if(checkBefore(tdilim,min,getHour(),getMinute())) {
                    clock_in_op = insertEndEvent(day-1, CLOCKED_OUT, tdilim, min, "");
                }

            } else {
                // A shift that ends before midnight stays on yesterday: a 9:30 clock-in gets a
                // 21:30 clock-out on that same day.
                clock_in_op = insertEndEvent(day, CLOCKED_OUT, newHour, min, "");
            }
        } else {
            // Two or more days back, the twelve hours are over in every case, so no time check is
            // made; an overnight shift is split as for yesterday, with its clock-out written on
            // day - 1, the following day.
            int newHour = hour + 12;
            if (newHour >= 24){
                yesterdayClockOut(day);
                autoClockIn(location, day -1 );
                clock_in_op = insertEndEvent(day-1, CLOCKED_OUT, newHour - 24, min, "");
            } else {
                clock_in_op = insertEndEvent(day, CLOCKED_OUT, newHour, min, "");
            }

        }

        return clock_in_op;

    }

    /**
     * Finds the most recent day that holds any record and runs the twelve-hour check on its last
     * event. Returns {Boolean clocked in, Integer counter}; the counter is one more than that
     * day's offset because it is advanced before the loop ends, and 46 when no day up to 45 has
     * data.
     */
    public Object[] checkClockStatus(){
        //iterates from today back through older data
        //returns an array of Boolean and an Integer
        boolean found=true;
        int day = 0;
        boolean clockIn = false;

        while(found){
            if(day > DAYSTOKEEPDATA){
                break;
            }
            String result = getData(createCalendarDate(day));
            if(!result.equals("")){
                String[] halves = result.split(DELIM_O);
                int z = halves.length-1;
                String replacement = "";

                try {
                    // Only the day's last event matters: an open clock-in there means the user is
                    // still clocked in unless the check closes it.
                    replacement = performAutoclockChecks(halves[z], day);
                } catch (Exception e){
                    // On a parse failure, the error is reported once for each of the three most
                    // recent days that holds data; replacement stays "", so the day reads as
                    // clocked out.
                    for(int z2 = 0; z2 < 3; z2++){
                        if(isDataAvailabe(z2)){
                            Reporting.report_Event(mContext,"ERROR","wkh 389: ",e.toString() + result);
                        }
                    }
                }

                String[] clockInEvent = replacement.split("_");
                if (!clockInEvent[0].equals(CLOCKED_IN)) {
                    clockIn = false;
                } else {
                    clockIn = true;
                }
                found = false; // found what would have continued

            } else if(result.equals("") && day == DAYSTOKEEPDATA){
                found = false; //end the search but it wasnt found
                clockIn = false;
            }
            day++;

        }
        // Older days are closed next; the returned counter is the offset after the day found, so
        // repair starts one day further back.
        repairOldDates(day);
        return new Object[]{clockIn,day};
    }

    /**
     * Walks offsets day through 45 and closes any day whose last event is still a clock-in,
     * without looking at AUTOTWELVE_BOOL. A 9:40 clock-in gets a 21:40 clock-out on the same day;
     * a clock-in at 13:00 or later (sum above 24) gets a 23:59 clock-out instead.
     */
    public void repairOldDates(int day){

        for (int x = day; x<=DAYSTOKEEPDATA; x++) {


            String result = getData(createCalendarDate(x));
            if (!result.equals("") ) {

                String[] halves = result.split(DELIM_O);
                int z = halves.length - 1;

                String[] clockInEvent = halves[z].split("_");
                if (clockInEvent[0].equals(CLOCKED_OUT)) {
                    //all is good and normal
                } else{
                    //the last event is unended
                    int hour = Integer.parseInt(clockInEvent[1]);
                    int min = Integer.parseInt(clockInEvent[2]);
                    String location;
                    if (clockInEvent.length == 4) {
                        location = clockInEvent[3];
                    }
                    int newHour = hour + 12;
                    if (newHour > 24){
                        yesterdayClockOut(x);
                    } else {
                        insertEndEvent(x,CLOCKED_OUT, newHour,min,"");
                    }

                }


            }
        }



    }

    /**
     * True when the day has any stored string; used as a guard before raw day data is reported.
     */
    public boolean isDataAvailabe(int day){
        String result = getData(createCalendarDate(day));
        if (!result.equals("")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when event index even exists on that day and splits into more than one field, that is,
     * it has at least an hour after the clock word.
     */
    public boolean isEvenAvailable(int day, int even){
        String result = getData(createCalendarDate(day));
        boolean give = false;
        if (!result.equals("") ){
            String[] zr = result.split(DELIM_O);
            if(zr.length > even) {
                if (zr[even].split(DELIM_I).length > 1) {
                    give = true;
                }
            }
        }
        return give;
    }

    /**
     * Returns the first field, clockedIn or clockedOut, of event index even; an index past the end
     * throws inside the try, which is reported and turned into null, so callers receive null in
     * that case.
     */
    public String getClockofEvent(int day, int even) {
        String result = getData(createCalendarDate(day));

        try {
            String[] halves = result.split(DELIM_O);
            String[] clock_op = halves[even].split(DELIM_I);
            return clock_op[0];
        } catch (Exception e) {
            String message = "getClockError " + String.valueOf(day) + "  " + String.valueOf(even) + "  " + result;
            Reporting.report_Event(mContext,"ERROR","wks 573 ", message );
            return null;


        }

    }

    /**
     * Looks at today only: true when today's last event is a clock-in. An empty day splits into
     * one empty field and reads false, even while a shift from an earlier day is still open.
     */
    public boolean clockedInNow(){

        String[] twoPieces = getData(createCalendarDate(0)).split(DELIM_O);
        String[] clockInEvent = twoPieces[twoPieces.length-1].split(DELIM_I);
        if(clockInEvent[0].equals(CLOCKED_IN)){
            return true;
        } else {
            return false;
        }
    }
    /**
     * Location of today's last event when it has one, else ""; clockOutNow writes no location, so
     * right after a clock-out this returns "".
     */
    public String currentLocation(){

        String[] twoPieces = getData(createCalendarDate(0)).split(DELIM_O);
        String[] clockInEvent = twoPieces[twoPieces.length-1].split(DELIM_I);

        if (clockInEvent.length == 4){
            return clockInEvent[3];
        } else {
            return "";
        }
    }

    /**
     * Returns {hour, minute} of an event: the day's last event when endOf is true, event index
     * which otherwise.
     */
    public int[] getHourMinuteOfEvent(int day, int which, boolean endOf)  throws Exception{
        Log.d(TAG, "getHourMinuteOfEvent: day " + String.valueOf(day) + "last? " +String.valueOf(endOf));
        int[] hourMin = new int[2];
        String[] twoOrMore;
        if (endOf) {
            String date = createCalendarDate(day);
            String result = getData(date);
            String[] halves = result.split(DELIM_O);
            String[] ends = halves[halves.length - 1].split(DELIM_I);
            twoOrMore = ends;
        } else {
            String date = createCalendarDate(day);
            String result = getData(date);
            String[] halves = result.split(DELIM_O);
            String[] ends = halves[which].split(DELIM_I);
            twoOrMore = ends;
        }

        // An event without an hour field, as on an empty day, triggers a report of the raw strings
        // of the three most recent days that hold data, then an exception.
        if(twoOrMore.length<2) {
            for(int z = 0; z < 3; z++){
                if(isDataAvailabe(z)){
                    Reporting.report_Event(mContext,"ERROR",TAG + ":661",getRawDay(z));
                }
            }
            throw new Exception();
        } else {
            hourMin[1] = Integer.valueOf(twoOrMore[2]);
        }

        hourMin[0] = Integer.valueOf(twoOrMore[1]);

        return hourMin;
    }

    public String[] gethourandMinute(String whole){
        String[] ends = whole.split(DELIM_I);
        return new String[]{ends[1],ends[2]};
    }

    /**
     * Returns {hour 1..12, minute, 0 for am / 1 for pm}: hour 0 is 12 am and hour 12 is 12 pm, as
     * in convert24To12. On failure, {12,0,0} comes back after the report.
     */
    public int[] getHourMinuteAMPMofEvent(int day, int which){
        int[] hourMin = new int[2];
        try {
            hourMin = getHourMinuteOfEvent(day,which,false);
        } catch (Exception e) {
            Reporting.report_Event(mContext,"ERROR",TAG + ":703",e.toString());
        }
        int hour = hourMin[0];
        int min  = hourMin[1];
        int apm;
        // Example: 15 becomes 3 with apm 1, and 9 stays 9 with apm 0; 12 drops to 0 here and the
        // next step turns it back into 12.
        if (hour >= 12) {
            hour = hour - 12;
            apm = 1;
        } else {
            apm = 0;
        }

        if(hour == 0) {
            hour = 12;
        }

        return new int [] {hour,min,apm};
    }

    /**
     * Returns "" for a clock-out, the fourth field for a clock-in that has one, and the literal
     * "unkown" when the index is past the end or the clock-in has no location.
     */
    public String getLocationofEvent(int day, int even){
        String results = getData(createCalendarDate(day));
        String[] parsedResults = results.split(DELIM_O);
        String location = "unkown";
        if(even < parsedResults.length) {
            String[] ev = parsedResults[even].split(DELIM_I);
            if(ev[0].equals(CLOCKED_OUT)){
                location = "";
            } else if (ev[0].equals(CLOCKED_IN) && ev.length == 4) {
                location = ev[ev.length - 1];
            }
        }
        Log.d(TAG, "getlocation" + location);
        return location;
    }

    /**
     * Turns each stored event into one display line: clockedIn_13_5_Office becomes the localized
     * clocked-in text, two spaces, 1:05 pm, then the localized "at" text and Office. A day without
     * data gives a one-element array holding "".
     */
    public String[] getDayEventsFormattted(int day){
        //return only the raw events formatted for display
        String results = getData(createCalendarDate(day));
        String[] dayBreakDown;
        if (!results.equals("")) {
            String[] parsedResults = results.split(DELIM_O);
            dayBreakDown = new String[parsedResults.length];
            int rebuild = 0;
            for (String which : parsedResults) {
                String[] piecesOfEvent = which.split(DELIM_I);
                String[] thing = convert24To12(piecesOfEvent[1]);

                String perPeriod = "";
                if(piecesOfEvent[0].equals("clockedIn")) {
                    perPeriod = mContext.getString(R.string.you_clocked_in_at) + "  " + thing[0] + ":" + singleToDoubleDigit(piecesOfEvent[2]) + " " + thing[1] + " ";
                } else {
                    perPeriod = mContext.getString(R.string.you_clocked_out_at) + "  " + thing[0] + ":" + singleToDoubleDigit(piecesOfEvent[2]) + " " + thing[1] + " ";
                }

                // Any event with a fourth field shows its location, clock-outs included; a
                // clock-in without one gets the localized unknown-location text, and a plain
                // clock-out gets nothing more.
                if(piecesOfEvent.length == 4){
                    perPeriod = perPeriod + mContext.getString(R.string.at) + " " + piecesOfEvent[3];
                } else if (piecesOfEvent[0].equals(CLOCKED_IN)){
                    perPeriod = perPeriod + mContext.getString(R.string.at_unkown);
                }

                dayBreakDown[rebuild] = perPeriod;

                Log.d(TAG, "getDayEventsFormattted: " + String.valueOf(rebuild) + " " + dayBreakDown[rebuild]);


                rebuild++;
            }//end for loop

        } else {
            dayBreakDown = new String[1];
            dayBreakDown[0] = "";
        }
        return dayBreakDown;



    }

    /**
     * Returns {weekday name and date key on two lines, "work" or "No work performed"}. Every
     * branch that has data yields "work", so only whether a string is stored decides the second
     * entry.
     */
    public String[] getDayShortSummary(int day) throws Exception {
        String[] dayShortSummary = new String[2];
        String results = getData(createCalendarDate(day));
        String[] parsedResults;
        String pieceLocation;
        String dayDescription;
        String eventDescription;
        String datef = createCalendarDate(day);
        String dow = getDayofWeek(day);
        dayDescription = dow + "\n" + datef;



        if(!results.equals("")){
            parsedResults = results.split(DELIM_O);
            if (day == 0){
                String[] halves = parsedResults[parsedResults.length-1].split(DELIM_I);
                if(halves[0].equals("clockedIn")){
                    eventDescription = "work";
                    pieceLocation = dayDescription;

                } else {
                    eventDescription = "work";
                    pieceLocation = dayDescription;

                }

            } else {
                eventDescription = "work" ;
                pieceLocation = dayDescription;
            }
        } else {
            eventDescription = "No work performed";
            pieceLocation = dayDescription;
        }
        dayShortSummary[0] = pieceLocation;
        dayShortSummary[1] = eventDescription;
        return dayShortSummary;

    }

    /**
     * Same shape as getDayShortSummary; with a non-empty filterLocation, a day counts as work only
     * when an event carries exactly that location text.
     */
    public String[] getCalendarViewData(int day,String filterLocation) throws Exception {
        String[] dayShortSummary = new String[2];
        String results = getData(createCalendarDate(day));
        String[] parsedResults;
        String pieceLocation;
        String dayDescription;
        String eventDescription;
        String datef = createCalendarDate(day);
        String dow = getDayofWeek(day);
        dayDescription = dow + "\n" + datef;


        if(!results.equals("")){
            if (filterLocation.equals("")){
                eventDescription = "work" ;
                pieceLocation = dayDescription;
            } else {
                parsedResults = results.split(DELIM_O);
                String[] halves;
                // Only the events before the last one are compared with the filter.
                for (int x = 0; x < parsedResults.length-1; x++){
                    halves = parsedResults[x].split(DELIM_I);
                    if (halves.length == 4) {
                        if (halves[3].equals(filterLocation)) {
                            eventDescription = "work" ;
                            pieceLocation = dayDescription;
                            dayShortSummary[0] = pieceLocation;
                            dayShortSummary[1] = eventDescription;
                            return dayShortSummary;
                        }
                    }
                }

                eventDescription = "No work performed";
                pieceLocation = dayDescription;
            }


        } else {
            eventDescription = "No work performed";
            pieceLocation = dayDescription;
        }
        dayShortSummary[0] = pieceLocation;
        dayShortSummary[1] = eventDescription;
        return dayShortSummary;

    }

    /**
     * Collects up to 7 distinct locations from events that carry one, scanning from today back
     * through offset 44, and within a day from earlier to later events. When none is found, the
     * list holds just the localized no-location text.
     */
    public List<String> getRecentLocations(){
        List<String> locationList = new ArrayList<>();

        //returns recent locations used.  Up to 7 most recent
        for(int x = 0; x < DAYSTOKEEPDATA; x++){
            String[] events = getRawDay(x).split(DELIM_O);
            for (String e : events){
                String[] details = e.split(DELIM_I);
                if (details.length >= 4){
                    boolean found = false;

                    for (int y = 0; y < locationList.size(); y++){
                        if(locationList.get(y).equals(details[3])){
                            found = true;
                        }
                    }
                    // Duplicates are skipped by exact string comparison; once 7 are held, the
                    // remaining days are still scanned but add nothing.
                    if(!found && locationList.size() < 7) locationList.add(details[3]);

                }
            }

        }
        if(locationList.size() == 0) {
            locationList.add(mContext.getString(R.string.no_location));
        }
        return locationList;
    }

    /**
     * Same scan as getRecentLocations, but it keeps up to 25 locations instead of 7.
     */
    public List<String> getMoreRecentLocations(){
        List<String> locationList = new ArrayList<>();

        //returns recent locations used.  Up to 25 most recent
        for(int x = 0; x < DAYSTOKEEPDATA; x++){
            String[] events = getRawDay(x).split(DELIM_O);
            for (String e : events){
                String[] details = e.split(DELIM_I);
                if (details.length >= 4){
                    boolean found = false;

                    for (int y = 0; y < locationList.size(); y++){
                        if(locationList.get(y).equals(details[3])){
                            found = true;
                        }
                    }
                    if(!found && locationList.size() < 25) locationList.add(details[3]);

                }
            }

        }
        if(locationList.size() == 0) {
            locationList.add(mContext.getString(R.string.no_location));
        }
        return locationList;
    }

    /**
     * Builds the rows of a one-day time card. Row 0 is {stored name, weekday and MM/dd/yyyy date}.
     * Each clock-in opens a row {location or the localized unknown text, start time}, and the
     * following clock-out appends its end time to that row.
     */
    public ArrayList<ArrayList<String>> getTimeCardList(int day){
        ArrayList<ArrayList<String>> lists = new ArrayList<>();
        String results = getData(createCalendarDate(day));
        String[] parsedResults;
        String[] pieceinfo;
        String[] thingres;
        int rownum = 1;

        try {
            lists.add(new ArrayList<String>());

            lists.get(0).add(getData(MY_NAME));
            lists.get(0).add( getDayofWeek(day) + " " + getFullDate(day));

            if (!results.equals("")) {   //only hours present that day
                parsedResults = results.split(DELIM_O);
                rownum = 1;
                for (String clock_op : parsedResults) {
                    pieceinfo = clock_op.split(DELIM_I);
                    thingres = convert24To12(pieceinfo[1]);
                    // Minutes are padded to two digits before framing, so hour 8 and minute 5 read
                    // 8:05 followed by the localized am.
                    pieceinfo[2] = singleToDoubleDigit(pieceinfo[2]);
                    String framed;

                    if (pieceinfo[0].equals(CLOCKED_IN)) {
                        lists.add(new ArrayList<String>());

                        if (pieceinfo.length == 4) {
                            lists.get(rownum).add(pieceinfo[3]);
                        } else {
                            lists.get(rownum).add(mContext.getString(R.string.unkown));
                        }

                        framed = thingres[0] + ":" + pieceinfo[2] + " " + thingres[1];
                        lists.get(rownum).add(framed);


                        rownum++;

                    } else if (pieceinfo[0].equals(CLOCKED_OUT)) {
                        framed = thingres[0] + ":" + pieceinfo[2] + " " + thingres[1];
                        // rownum already points past the row the clock-in opened, hence rownum -
                        // 1.
                        lists.get(rownum - 1).add(framed);
                    }
                }

            }
        } catch (Exception e) {
            // Any failure while parsing is reported with the raw day string, and the padding below
            // still runs from the last row reached.
            Reporting.report_Event(mContext,"ERROR","wkhis 1297",results);
        }

        //pad the card out with empty rows
        int lastrow = rownum;
        // Rows are padded with three empty cells up to index 12, so the card has 13 rows unless
        // the day has 12 or more shifts; two shifts leave rownum at 3 and add ten blank rows.
        for (int k = lastrow; k < 13; k++) {
            lists.add(new ArrayList<String>());
            for (int pz = 0; pz < 3; pz++) {
                lists.get(lastrow).add("");
            }
            lastrow++;
        }




        return lists;

    }

    /**
     * Formats an event's hour and minute fields as 12-hour time with the localized suffix and no
     * space between them: 15 and 7 give 3:07pm, 0 and 30 give 12:30am, and 12 stays 12 with pm.
     */
    private String formatTime(String[] ev) {
        String abrev;
        String formed;
        String r;
        String rc;
        int thehour = Integer.valueOf(ev[1]);

        if (thehour >= 12){
            abrev = mContext.getString(R.string.pm);
        } else {
            abrev = mContext.getString(R.string.am);
        }
        if (thehour > 12) {
            thehour = thehour - 12;
        }
        r = String.valueOf(thehour);
        if (r.equals("0")) {
            r = "12";

        }
        rc = ev[2];
        if(Integer.valueOf(rc)<10) rc = "0" + rc;
        formed = r + ":" + rc + abrev;

        return formed;

    }

    /**
     * Builds the text summary of one day and returns {String text, Integer minutes worked}. Worked
     * and break time come from the hour and minute fields of consecutive events; utcFullRequest
     * then recomputes them from the stored timestamps, and its verdict decides whether the
     * timestamp version replaces the plain text.
     */
    public Object[] getDayLongSummary(int currentDay, String filter){
        //format is date, start - end, hours worked, break time, then the job breakdown


        Object[] things = new Object[2];
        List<Integer> detailedTime = new ArrayList<>();
        final String local_warning;
        StringBuilder cell_desc = new StringBuilder();

        boolean spread_total = getBoolean(SPREADTOTAL_BOOL);
        boolean longdesc = getBoolean(LONGDESC_BOOL);


        // When the device time zone observes daylight saving, its state at 00:00 and at 23:55 of
        // that day is compared. A difference means the day contains a clock change, so a warning
        // line is added, since wall-clock differences on that day can be off by the shift.
        TimeZone tz = TimeZone.getDefault();

        if (tz.useDaylightTime()) {
            Calendar gc = Calendar.getInstance();

            // start of day
            gc.set(Calendar.DAY_OF_YEAR, gc.get(Calendar.DAY_OF_YEAR) - currentDay);
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);

            Date d = gc.getTime();
            boolean isDaylight1 = tz.inDaylightTime(d);
            // end of day
            gc.set(Calendar.HOUR_OF_DAY, 23);
            gc.set(Calendar.MINUTE, 55);

            d = gc.getTime();
            boolean isDaylight2 = tz.inDaylightTime(d);

            if (isDaylight1 != isDaylight2) {
                local_warning = mContext.getString(R.string.local_warning) + "\n";//for daylight savings time changes
            } else {
                local_warning = "";
            }

        } else {
            //no daylight savings time in present location
            local_warning = "";

        }


        int hours = 0;
        int minutes = 0;
        int breakhours = 0;
        int breakmins = 0;

        String job_breakdown = "";
        String clock_op = getData(createCalendarDate(currentDay));
        String[] parsedResults;
        String[] pieceinfo;
        String[] clockInEvent;
        String endlocation = "";
        String datef = createCalendarDate(currentDay);
        String startTime = "";
        String endTime = "";
        String perdayResults = "";
        String log_createReport_case_latest = null;

        // With a location filter, only the shifts at that location remain in clock_op; the helper
        // keeps their indexes so the timestamp list can be cut down the same way.
        FilterHelper filtWorkingData = new FilterHelper();
        if(!filter.equals("")) {
            filtWorkingData = filterDataByString(clock_op, filter);
            clock_op = filtWorkingData.filtRes;
        }


        //get the data if there is any
        if (!clock_op.equals("")) {
            parsedResults = clock_op.split(DELIM_O);
            int clockInHour = 0;
            int clockInMin = 0;
            int clockOutHour = -1;
            int clockOutMin = 0;
            int earlyMorning = 0;
            int earlyMorningMinutes = 0;
            clockInEvent = null;

            pieceinfo = null;

            // clockInEvent is set to the current event at the end of each pass, so on a clock-out
            // it still holds the preceding clock-in for the spreadsheet line.
            for (int x = 0; x < parsedResults.length; x++) {

                pieceinfo = parsedResults[x].split(DELIM_I);
                if (startTime.equals("")) {
                    startTime = formatTime(pieceinfo);
                }

                if(x == parsedResults.length - 1){
                    endTime = formatTime(pieceinfo);
                }

                if (pieceinfo[0].equals(CLOCKED_IN)) {

                    if (pieceinfo.length == 4) {
                        endlocation = pieceinfo[pieceinfo.length - 1];
                    } else {
                        endlocation = "";
                    }

                    clockInHour = Integer.parseInt(pieceinfo[1]);
                    clockInMin = Integer.parseInt(pieceinfo[2]);


                    // A clock-in after an earlier clock-out closes a break of clock-in minus
                    // clock-out, and a negative minute difference borrows an hour. Example: out at
                    // 12:50 and in at 13:20 give 1 and -30, which become 0 hours and 30 minutes.
                    if (clockOutHour != -1) {
                        earlyMorning = clockInHour - clockOutHour;
                        earlyMorningMinutes = clockInMin - clockOutMin;
                        if (earlyMorningMinutes > 60) {
                            earlyMorning = earlyMorning + (earlyMorningMinutes / 60);
                            earlyMorningMinutes = earlyMorningMinutes % 60;
                        } else if (earlyMorningMinutes < 0) {
                            earlyMorningMinutes = -earlyMorningMinutes;
                            earlyMorning--;
                            earlyMorning = earlyMorning - (earlyMorningMinutes / 60);
                            earlyMorningMinutes = 60 - (earlyMorningMinutes % 60);
                        }
                        breakhours = breakhours + earlyMorning;
                        breakmins = breakmins + earlyMorningMinutes;
                    }


                    // With no clock-out before it, both values are still the 0 they started with,
                    // so no break line is added for the first clock-in.
                    if(earlyMorning != 0 || earlyMorningMinutes != 0){
                        detailedTime.add(earlyMorning*60 + earlyMorningMinutes);
                        job_breakdown = job_breakdown + singleDigitToDoubleDigit(earlyMorning,earlyMorningMinutes) + " " + mContext.getString(R.string.of_break) + "\n";
                    }

                } else {

                    // A clock-out closes a shift measured from the last clock-in, or from 0:00
                    // when no clock-in came earlier that day. Example: in at 9:50 and out at 12:10
                    // give 3 and -40, normalized to 2:20.
                    clockOutHour = Integer.parseInt(pieceinfo[1]);
                    clockOutMin = Integer.parseInt(pieceinfo[2]);


                    earlyMorning = clockOutHour - clockInHour;
                    earlyMorningMinutes = clockOutMin - clockInMin;
                    if (earlyMorningMinutes > 60) {
                        earlyMorning = earlyMorning + (earlyMorningMinutes / 60);
                        earlyMorningMinutes = earlyMorningMinutes % 60;
                    } else if (earlyMorningMinutes < 0) {
                        earlyMorningMinutes = -earlyMorningMinutes;
                        earlyMorning--;
                        earlyMorning = earlyMorning - (earlyMorningMinutes / 60);
                        earlyMorningMinutes = 60 - (earlyMorningMinutes % 60);
                    }


                    // Every shift counts toward the total and toward the comparison list; only
                    // shifts whose clock-in had a location get a job-breakdown line and a
                    // spreadsheet or description line.
                    if(endlocation.equals("")) {
                        hours = hours + earlyMorning;
                        minutes = minutes + earlyMorningMinutes;
                        detailedTime.add(earlyMorning*60 + earlyMorningMinutes);
                    } else {
                        hours = hours + earlyMorning;
                        minutes = minutes + earlyMorningMinutes;
                        detailedTime.add(earlyMorning*60 + earlyMorningMinutes);
                        job_breakdown = job_breakdown + singleDigitToDoubleDigit(earlyMorning,earlyMorningMinutes) + " " + endlocation + "\n";
                        if(spread_total || longdesc) cell_desc.append("\n" + singleDigitToDoubleDigit(earlyMorning,earlyMorningMinutes) + " " + endlocation);
                        if(spread_total) {
                            cell_desc.append("  " + formatTime(clockInEvent) + " - " + formatTime(pieceinfo));
                        }

                        if(longdesc) {
                            // (x - 1) / 2 maps a clock-out index to its shift number when events
                            // alternate starting with a clock-in: index 1 is shift 0, and index 3
                            // is shift 1.
                            cell_desc.append("\n" + "Description: " + getLongDescription(currentDay,(x-1)/2) );
                        }
                        if(spread_total || longdesc) cell_desc.append("\n");
                    }



                }
                clockInEvent = pieceinfo;
            }

                String sminutes;
                String sbreakmins;

                // Each break's minutes are already 0 to 59, so their sum can pass 59 and is
                // carried into hours: 40 and 35 minutes become 1 hour and 15.
                if (breakmins >= 60) {
                    breakhours = breakhours + (breakmins / 60);
                    breakmins = breakmins % 60;
                } else if (breakmins < 0) {
                    breakmins = -breakmins;
                    breakhours = breakhours - 1;
                    breakhours = breakhours - (breakmins / 60);
                    breakmins = 60 - (breakmins % 60);
                }

                // The returned total in minutes is taken before minutes are carried into hours,
                // which does not change its value: 5 hours and 70 minutes give 370 either way.
                int log_total = (hours * 60) + minutes;

                things[1] = log_total;


                if (minutes >= 60) {
                    hours = hours + (minutes / 60);
                    minutes = minutes % 60;
                } else if (minutes < 0) {
                    minutes = -minutes;
                    hours = hours - (minutes / 60);
                    minutes = 60 - (minutes % 60);
                }


                if (minutes < 10) {
                    sminutes = "0" + String.valueOf(minutes);
                } else {
                    sminutes = String.valueOf(minutes);
                }
                if (breakmins < 10) {
                    sbreakmins = "0" + String.valueOf(breakmins);
                } else {
                    sbreakmins = String.valueOf(breakmins);
                }

                // Header lines, in order: date key, the optional daylight-saving warning, start -
                // end, worked h:mm, break h:mm, and the job-breakdown title. The plain text
                // appends the breakdown lines, while the spreadsheet and description version
                // appends cell_desc instead.
                String perdayHeader = datef + "\n" + local_warning + startTime + " - " + endTime + " " + mContext.getString(R.string.startend) + "\n" + String.valueOf(hours) + ":" + sminutes + " " + mContext.getString(R.string.hoursworked) + "\n" + String.valueOf(breakhours) + ":" + sbreakmins + " " + mContext.getString(R.string.breaktime) + "\n" + mContext.getString(R.string.job_breakdown) + "\n";
                perdayResults = perdayHeader + job_breakdown;
                perdayResults = perdayResults + "\n\n";



                log_createReport_case_latest = perdayHeader + cell_desc.toString() + "\n\n";




        } else {

                things[1] = 0;

            perdayResults = datef + "\n" + mContext.getString(R.string.no_work_performed) +
                    "\n" + "\n";
            log_createReport_case_latest = perdayResults;

        } //end else no data for day


        String svrresult;

        try{
            // utcreq[0] is the timestamp-based summary and utcreq[1] its verdict: "true" when some
            // interval differs by more than one minute, "false" when all agree, and "error" when
            // the lists cannot be paired. Reports carry both summaries and both raw records.
            String[] utcreq = utcFullRequest(currentDay,detailedTime,clock_op,filtWorkingData);

            StringBuilder jumble1 = new StringBuilder();
            StringBuilder jumble2 = new StringBuilder();
            if(perdayResults.equals(utcreq[0])){
                svrresult = " UTC Final Match ";
            } else {
                svrresult = " UTC Final MisMatch ";
            }
            jumble1.append(svrresult + "\n");
            String everything = createCalendarDate(currentDay) + Workhistory.utcPrefCode;
            jumble1.append(utcreq[1] + "\n" + "V5 - new:\n" + utcreq[0] + "raw:\n" + getData(everything));

            String day1 = createCalendarDate(currentDay);
            jumble2.append("V5 old:\n" + perdayResults + "raw:\n" + getData(day1));
            // Only a "true" verdict replaces the plain summary. A "false" verdict still reports
            // when the two texts differ, and any other verdict is reported without changing
            // anything.
            if(utcreq[1].equals(TRUE)){
                //the error level is significant enough to use the utc result and report
                perdayResults = utcreq[0];
                Reporting.report_Event(mContext, "MISMATCH", "1691", jumble1.toString() + jumble2.toString());
            } else if(utcreq[1].equals(FALSE)){
                //error level is not significant
                if (svrresult.equals(" UTC Final MisMatch ")){
                    Reporting.report_Event(mContext,"MISMATCH","1698",jumble1.toString() + jumble2.toString());
                }


            }else{
                String eresult = getData(createCalendarDate(currentDay)+"utc");
                Reporting.report_Event(mContext,"MISMATCH","1710 ","\n" + jumble1.toString() + "\n" + jumble2.toString());
            }



        } catch (Exception e){

            String everything = createCalendarDate(currentDay) + Workhistory.utcPrefCode;
            String describe = e.toString();
            String utc = getData(everything);

            Reporting.report_Event(mContext,"ERROR","wks 1582 ","UTC Compare Exception v5\n" + describe + "\n" + utc);
        }


        // The timestamp replacement reaches the result only in this case; with long descriptions
        // or spreadsheet totals on, the cell_desc version built earlier is returned as it stands.
        if (!longdesc && !spread_total) log_createReport_case_latest = perdayResults;
        // With fractional hours on, every h:mm figure becomes decimal hours; if the conversion
        // fails, the failure is reported and the text stays in h:mm.
        if (getBoolean(MILITARYMIN_BOOL)) {
            try {
                log_createReport_case_latest = convertToMilitaryFraction(log_createReport_case_latest);
            } catch (Exception e) {
                Reporting.report_Event(mContext, "ERROR", " workhistory 1519 fract hours ", clock_op);
            }
        }




        things[0] = log_createReport_case_latest;
        return things;
    }

    /**
     * Keeps the timestamp entries at the indexes chosen by filterDataByString, each followed by
     * #@#, so they line up with the filtered events; an index beyond the list is reported, and the
     * whole unfiltered list is returned instead.
     */
    private String filterDatabyPosition(String results, FilterHelper filtWorkingData){

        StringBuilder resultsfiltered = new StringBuilder();

        String[] spltresp = results.split(NEW_DELIM_O);
        try {
            for (Integer pl : filtWorkingData.thechosen) {
                resultsfiltered.append(spltresp[pl] + NEW_DELIM_O);
            }
        } catch (Exception e){
            Reporting.report_Event(mContext,"ERROR","wkhis 3533","filterdatabypositionmismatch");
            return results;
        }
        return resultsfiltered.toString();
    }

    /**
     * Result of filterDataByString: filter holds the location text and stays "" when no filter is
     * applied, which utcFullRequest checks; filtRes holds the filtered event string, and thechosen
     * the kept event indexes.
     */
    public class FilterHelper{
        String filter = "";
        String filtRes;
        List<Integer> thechosen;

    }


    /** Commit Event Functions **/

    public void clockInNow(String locationobtained){

        // Delimiter characters in the location become /, so the stored event still splits into
        // exactly four fields: Site-A_2 is stored as Site/A/2.
        String location = locationobtained.replace(Workhistory.DELIM_O, "/").replace(Workhistory.DELIM_I, "/");
        reportClockToServer("in",location);

        requestLocation(0, 1000);
        createOngoingNotification();
        String date = createCalendarDate(0);
        int hour = getHour();
        // An hour above 23 is only reported; the event is written either way.
        if(hour > 23){
            Reporting.report_Event(mContext,"ERROR",TAG + "1788",String.valueOf(hour));
        }
        int min = getMinute();


        String shour = String.valueOf(hour);
        String smin = String.valueOf(min);
        String ev;
        if(!location.equals("")){
            ev = CLOCKED_IN + DELIM_I + shour + DELIM_I + smin + DELIM_I + location + DELIM_O;
        } else {
            ev = CLOCKED_IN + DELIM_I + shour + DELIM_I + smin + DELIM_O;
        }




        String event = ev;

        // The day string is saved before utcEndInsert runs, because that method counts the day's
        // events, the new one included, to pad missing timestamp slots; apply updates the
        // in-memory values at once, so the next read sees the new event.
        saveData(date, getData(date) + event);
        // Index 1000 lies past any real event count, so the current time is appended to the
        // timestamp list instead of overwriting a slot.
        utcEndInsert(0,1000);
        updateWidget();



    }
    /**
     * Mirrors clockInNow for a clock-out: the event has no location field, the ongoing
     * notification is removed, and the same save-then-timestamp order applies.
     */
    public void clockOutNow(){



        reportClockToServer("out","");
        requestLocation(0, 1000);

        cancelOngoingNotification();


        String date = createCalendarDate(0);
        int hour = getHour();
        int min = getMinute();

        String shour = String.valueOf(hour);
        String smin = String.valueOf(min);

        String event;


        event = CLOCKED_OUT+DELIM_I+shour+DELIM_I+smin+DELIM_O;

        Log.i("Event", event);
        saveData(date, getData(date) + event);
        utcEndInsert(0,1000);
        updateWidget();

    }

    /**
     * Removes the day's last event together with the last entry of its timestamp and location
     * lists. Any other index is refused with false, since utcDelete and locationDelete_End drop
     * only the final slot.
     */
    public boolean deleteEndEvent(int day, int whichEvent){
        String date = createCalendarDate(day);
        String res = getData(date);
        String[] remRes = res.split(DELIM_O);

        //check that the event is acutally the end event
        if(whichEvent != remRes.length-1){
            return false;
        }
        StringBuilder sb = new StringBuilder();

        for (int y = 0; y < remRes.length - 1; y++) {
            sb.append(remRes[y]);
            sb.append(Workhistory.DELIM_O);

        }
        saveData(date,sb.toString());
        utcDelete(day);
        locationDelete_End(day);
        // For a clock-out, which has an odd index, the description of the shift it closed is reset
        // to none.
        deleteLongDescription(day,whichEvent);
        updateWidget();
        return true;

    }



    /**
     * Appends an event with the given time and optional location to day, and returns it without
     * the trailing delimiter, such as clockedOut_21_30. Its timestamp goes in through
     * utcSpecificInsert with index 1000, which appends it; performAutoclockChecks reads the
     * returned text to learn the new state.
     */
    public String insertEndEvent(int day,String whichEvent, int newHour,int newMinute, String location){
        if(newHour > 23){
            Reporting.report_Event(mContext,"ERROR",TAG + "1901",String.valueOf(newHour));
        }
        requestLocation(day, 1000);

        String addition;
        String loc = location.replace(Workhistory.DELIM_O, "/").replace(Workhistory.DELIM_I, "/");
        if(!loc.equals("")){
            addition = whichEvent + DELIM_I + newHour + DELIM_I + newMinute + DELIM_I + loc + DELIM_O;
        } else {
            addition = whichEvent + DELIM_I + newHour + DELIM_I + newMinute + DELIM_O;
        }
        String date = createCalendarDate(day);
        String res = getData(date);


        saveData(date,res+addition);
        utcSpecificInsert(day,1000,newHour,newMinute);

        String[] endResult = addition.split(DELIM_O);

        updateWidget();
        return endResult[0];
    }

    /**
     * Overwrites the event at index hourmin, or appends it when the index is past the end, then
     * rebuilds the day with a delimiter after every event. The same index goes to
     * utcSpecificInsert, so that event's timestamp slot is replaced as well.
     */
    public void insertMiddleEvent(int day, int hourmin, String whichEvent, int newHour,int newMinute, String location) {

        if(newHour > 23){
            Reporting.report_Event(mContext,"ERROR",TAG + " 1953",String.valueOf(newHour));
        }
        requestLocation(day, hourmin);
        String addition;
        String loc = location.replace(Workhistory.DELIM_O, "/").replace(Workhistory.DELIM_I, "/");
        if(!loc.equals("")){
            // No trailing delimiter is added here, because the rebuild below adds one after each
            // event.
            addition = whichEvent + DELIM_I + String.valueOf(newHour) + DELIM_I + String.valueOf(newMinute) + DELIM_I + loc;
        } else {
            addition = whichEvent + DELIM_I + String.valueOf(newHour) + DELIM_I + String.valueOf(newMinute);
        }

        String date = createCalendarDate(day);
        String res = getData(date);

        String[] theEvents = res.split(DELIM_O);
        if (hourmin < theEvents.length) {
            theEvents[hourmin] = addition;
        } else {
            theEvents = ArrayUtils.appendToArray(theEvents, addition);
        }

        StringBuilder buildup = new StringBuilder();
        for (String e : theEvents) {
            buildup.append(e + DELIM_O);
        }

        Log.d(TAG, "insertMiddleEvent: " + buildup.toString());

        saveData(date, buildup.toString());
        utcSpecificInsert(day,hourmin,newHour,newMinute);
        updateWidget();

    }



    /**
     * Appends a 23:59 clock-out and its matching timestamp to the given day, which need not be
     * yesterday, then calls Alarm.cancelAlarm with Alarm.REQ_CODE_CLOCK_OUT. It is used when an
     * open shift runs past midnight.
     */
    public void yesterdayClockOut(int day){
        String date = createCalendarDate(day);
        int hour = 23;
        int min = 59;

        String shour = String.valueOf(hour);
        String smin = String.valueOf(min);

        String event;


        event = CLOCKED_OUT+DELIM_I+shour+DELIM_I+smin+DELIM_O;

        Log.i("Event", event);
        saveData(date, getData(date) + event);
        utcSpecificInsert(day,1000,23,59);

        Alarm alarm = new Alarm();
        alarm.cancelAlarm(mContext, Alarm.REQ_CODE_CLOCK_OUT);

    }
    /**
     * Opens the given day at 0:00 with loc and a matching timestamp. loc comes from an event that
     * is already stored, so it is appended without replacing delimiters; paired with
     * yesterdayClockOut, it carries a shift across midnight.
     */
    public void autoClockIn(String loc, int day){
        String date = createCalendarDate(day);
        int hour = 0;
        int min = 0;

        String shour = String.valueOf(hour);
        String smin = String.valueOf(min);

        String event;
        if(!loc.equals("")){
            event = CLOCKED_IN+DELIM_I+shour+DELIM_I+smin+DELIM_I+loc+DELIM_O;
        } else {
            event = CLOCKED_IN+DELIM_I+shour+DELIM_I+smin+DELIM_O;
        }




        saveData(date, getData(date) + event);
        utcSpecificInsert(day,1000,0,0);


    }


    /**
     * Location Methods
     */

    private void requestLocation(int day, int hourmin) {
        // A null helper is fetched again before the request, so a null passed to setLocationObj
        // does not cause a null dereference here.
        if (mLocation == null) {
            mLocation = Location.getLocationInstance(mContext, this);
        }
        mLocation.requestLocation(day, hourmin);
    }



    /**
     * Drops the last #@#-separated record from the day's location list. The stored string ends
     * with #@#, so splitting yields exactly the records, and the rebuild adds #@# back after each
     * kept one.
     */
    public void locationDelete_End(int day){
        String dateKeyLoc = createCalendarDate(day) + "locvalues";
        String data = getData(dateKeyLoc);
        String[] locresults = data.split("#@#");
        StringBuilder sb = new StringBuilder();

        for (int pz = 0; pz < locresults.length - 1; pz++) {
            sb.append(locresults[pz]);
            sb.append("#@#");

        }
        Log.d(TAG, "locationDelete_End: " + sb.toString());
        saveData(dateKeyLoc,sb.toString());
    }

    /**
     * Stores one location record for day position_toinsert: the address, latitude, longitude and
     * current millis joined by #&#, or a placeholder when the user is not recording location.
     */
    public void locationInsert(int position_toinsert, int events_in_day, Location.MyLocationObject location) {

        String key = createCalendarDate(position_toinsert) + "locvalues";
        String datef = createCalendarDate(position_toinsert);
        String locresults = getData(key);
        String[] piecesloc;
        String calResults = getData(datef);
        int length;
        String[] resultspiecesCal;

        if (locresults == null || locresults.isEmpty()) {
            piecesloc = new String[0];
            length = 0;

        } else {
            piecesloc = locresults.split("#@#");
            length = piecesloc.length;
        }



        resultspiecesCal = calResults.split("-");

        StringBuilder buildup;

        String buildstring = "";

        //this handles users that opt not to share location
        if (resultspiecesCal.length > length + 1) {
            // Events without a record get placeholders, so the new record lands on the last
            // event's slot: a day with 3 events and no records gets two placeholders and then the
            // new record.
            int di = (resultspiecesCal.length - length) - 1;
            for (int dr = 0; dr < di; dr++) {
                buildstring = buildstring + "User did not record 2151" + Workhistory.NEW_DELIM_O;
            }
        }

        String what;

        if(Location.isUserRecordingLocation(mContext)) {
            what = buildstring + location.getAddress() + Workhistory.NEW_DELIM_I + location.getLatitude() + Workhistory.NEW_DELIM_I +
                    location.getLongitutde() + Workhistory.NEW_DELIM_I + String.valueOf(System.currentTimeMillis());
        } else {
            //user is not recording location
            what = buildstring + "User did not record 2164";
        }

        // An events_in_day inside the list overwrites that slot; otherwise the record, padding
        // included, is appended.
        if(events_in_day < piecesloc.length){
            piecesloc[events_in_day] = what;
        } else {
            piecesloc = ArrayUtils.appendToArray(piecesloc, what);
        }

        buildup = new StringBuilder();
        for(String p : piecesloc){
            buildup.append(p +Workhistory.NEW_DELIM_O);
        }
        //save location value

        saveData(key, buildup.toString());

    }

    /**
     * Same logic as locationInsert, for a LocationObjNew, with its own placeholder texts and a
     * debug log.
     */
    public void locationInsertNew(int position_toinsert, int events_in_day, LocationObjNew location) {

        String key = createCalendarDate(position_toinsert) + "locvalues";
        String datef = createCalendarDate(position_toinsert);
        String locresults = getData(key);
        String[] piecesloc;
        String calResults = getData(datef);
        int length;
        String[] resultspiecesCal;

        if (locresults == null || locresults.isEmpty()) {
            piecesloc = new String[0];
            length = 0;

        } else {
            piecesloc = locresults.split("#@#");
            length = piecesloc.length;
        }



        resultspiecesCal = calResults.split("-");

        StringBuilder buildup;

        String buildstring = "";

        //this handles users that opt not to share location
        if (resultspiecesCal.length > length + 1) {
            int di = (resultspiecesCal.length - length) - 1;
            for (int dr = 0; dr < di; dr++) {
                buildstring = buildstring + "User did not record 2221" + Workhistory.NEW_DELIM_O;
            }
        }

        String what;

        if(Location.isUserRecordingLocation(mContext)) {
            what = buildstring + location.getAddress() + Workhistory.NEW_DELIM_I + location.getLatitude() + Workhistory.NEW_DELIM_I +
                    location.getLongitutde() + Workhistory.NEW_DELIM_I + String.valueOf(System.currentTimeMillis());
        } else {
            //user is not recording location
            what = buildstring + "User did not record 2234";
        }

        if(events_in_day < piecesloc.length){
            piecesloc[events_in_day] = what;
        } else {
            piecesloc = ArrayUtils.appendToArray(piecesloc, what);
        }

        buildup = new StringBuilder();
        for(String p : piecesloc){
            buildup.append(p +Workhistory.NEW_DELIM_O);
        }
        //save location value
        Log.d(TAG, "locationInsert: " + what + "\n" + buildup.toString());
        saveData(key, buildup.toString());

    }

    /**
     * Returns the raw #@#-separated location records for the day, or "" when none are stored.
     */
    public String readLocationData(int day){
        String results;
        String key = createCalendarDate(day) + "locvalues";
        results = getData(key);
        return  results;
    }


    public Location getmLocation(){return mLocation;}


    /************************************************
     *                  STORAGE
     * **********************************************/

    public void putLong(String date, long lvalue) {

        SharedPreferences.Editor editor = myPref.edit();
        editor.putLong(date, lvalue);
        editor.apply();
    }

    public long pullLong(String date) {
        // A missing key reads as 0.
        return myPref.getLong(date, 0);
    }

    public void saveData(String date, String result) {

        // apply writes to disk in the background but updates the in-memory values at once, so
        // reads right after a save see the new value.
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(date, result);
        editor.apply();
    }

    public String getData(String date) {
        // A missing key reads as "", which the rest of the class treats as a day with no events.
        return myPref.getString(date, "");
    }

    public void deleteData(String date){
        SharedPreferences.Editor editor = myPref.edit();
        editor.remove(date);
        // commit writes synchronously, unlike the apply used by the other setters.
        editor.commit();
    }

    public boolean getBoolean(String key) {
        // Unset flags read as false, so every option stays off until it is written.
        return myPref.getBoolean(key, false);
    }

    public void setBoolean(String boolName, boolean value) {
            SharedPreferences.Editor editor = myPref.edit();
            editor.putBoolean(boolName, value);
            editor.apply();
    }

    /**
     * Clears the day, location, timestamp and description keys for offsets 45 through 134, which
     * is the oldest scanned day plus the 89 days before it.
     */
    public void deleteUnretrievableData() {
        for (int x = DAYSTOKEEPDATA; x < 135; x++) {
            String dateKey = createCalendarDate(x);
            String dateKeyLoc = dateKey + "locvalues";
            String utcPrefCode_var = dateKey + utcPrefCode;
            String longDescPrefCode_var = dateKey + longDescPrefCode;

            deleteData(dateKey);
            deleteData(dateKeyLoc);
            deleteData(utcPrefCode_var);
            deleteData(longDescPrefCode_var);


        }
    }

    public void putFloat(String id,float value){
        SharedPreferences.Editor editor = myPref.edit();
        editor.putFloat(id, value);
        editor.apply();
    }

    public float getFloat(String id){
        return myPref.getFloat(id,0);
    }


    /**
     * CALENDAR METHODS
     */

    public String createCalendarDate(int calendarOf) {
        // Builds the storage key for the day calendarOf days before today in local time: the month
        // (January as 1), the day of month and the year, joined by - without zero padding.
        Calendar day = new GregorianCalendar();
        day.add(Calendar.DAY_OF_MONTH, -calendarOf);

        int date = day.get(Calendar.DAY_OF_MONTH);
        int month = day.get(Calendar.MONTH);
        int year = day.get(Calendar.YEAR);
        day.add(Calendar.DAY_OF_MONTH, +calendarOf);

        String results;
        results = String.valueOf(month+1)+"-" + String.valueOf(date) + "-"+ String.valueOf(year);
        return  results;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so dow - day - 1 indexes dayNames directly
     * within the current week; further back, the distance is counted from Saturday in ogNames. On
     * a Tuesday (3), day 4 gives -2, r 2 and ogNames[1], Friday; day 9 gives -7, r 0 and Sunday.
     */
    public String getDayofWeek(int day){

        Calendar c = Calendar.getInstance();

        String[] dayNames = {mContext.getString(R.string.sunday),mContext.getString(R.string.monday),mContext.getString(R.string.tuesday),mContext.getString(R.string.wednesday),
                mContext.getString(R.string.thursday),mContext.getString(R.string.friday),mContext.getString(R.string.saturday)};
        String[] ogNames = new String[] {mContext.getString(R.string.saturday),mContext.getString(R.string.friday),mContext.getString(R.string.thursday),mContext.getString(R.string.wednesday),
                mContext.getString(R.string.tuesday),mContext.getString(R.string.monday),mContext.getString(R.string.sunday)};

        int dow = c.get(Calendar.DAY_OF_WEEK);
        int dayt = dow - day -1;  //DAY_OF_WEEK starts at 1

        if(dayt >= 0){
            return dayNames[dayt];
        } else {
            //count backwards from saturday
            int f = Math.abs(dayt);
            int r = f % 7;
            if(r == 0) {
                return ogNames[6];
            } else {
                return ogNames[r-1];
            }
        }

    }

    public String getFullDate(int day){

        // Subtracting from DAY_OF_YEAR relies on the lenient calendar to roll back into the
        // previous year; the result is formatted as MM/dd/yyyy.
        Calendar c = Calendar.getInstance();

        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) -day);
        Date d = c.getTime();

        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");



        return df.format(d);

    }

    public int getHour(){
        // Current local hour, 0 to 23; with the minute and second getters below, this is the "now"
        // used by the twelve-hour checks, checkBetweenTwo and runningTime.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute(){
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MINUTE);
    }

    public int getSeconds(){
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.SECOND);
    }

    private String[] convert24To12(String unfixedHour){

        // Returns {hour, localized am or pm}: 13 gives 1 pm, 12 stays 12 pm, 0 gives 12 am, and 9
        // gives 9 am.
        int anHour = Integer.valueOf(unfixedHour);
        String[] convert;
        if (anHour > 12) {
            anHour = anHour -12;
            convert = new String[]{String.valueOf(anHour), mContext.getString(R.string.pm)};
            return convert;
        } else if (anHour == 12){
            convert = new String[]{String.valueOf(anHour), mContext.getString(R.string.pm)};
            return convert;
        } else if (anHour==0){
            convert = new String[]{"12", mContext.getString(R.string.am)};
            return convert;
        } else {
            convert = new String[]{String.valueOf(anHour), mContext.getString(R.string.am)};
            return convert;
        }

    }

    /**
     * Formats a duration as h:mm, padding only the minutes: 2 and 5 give 2:05.
     */
    public String singleDigitToDoubleDigit(int hours, int minutes) {
        String digitMinutes;
        if (minutes < 10) {
            digitMinutes = "0" + minutes;
        } else {
            digitMinutes = String.valueOf(minutes);
        }
        String digitHours = String.valueOf(hours);
        return digitHours + ":" + digitMinutes;
    }

    /**
     * Pads a one-digit number string with a leading zero, so 5 becomes 05; a non-numeric string
     * makes parseInt throw.
     */
    public String singleToDoubleDigit(String digit){
        String digitFixed = digit;
        int doDig = Integer.parseInt(digit);
        if(doDig < 10){
            digitFixed = "0" + digit;
        }
        return digitFixed;
    }

    /**
     * Replaces the hour and minute fields of an event and rejoins the fields with a trailing _:
     * clockedIn_8_15_Office with 9 and 30 gives clockedIn_9_30_Office_. Because split drops the
     * trailing empty field, the result reads back with the same field count.
     */
    public String swapTimes(String perfectlyGood, int newDigitTime, int newMinute) {
        String[] areWeHere = perfectlyGood.split("_");
        areWeHere[1] = String.valueOf(newDigitTime);
        areWeHere[2] = String.valueOf(newMinute);
        StringBuilder sb = new StringBuilder();
        for (String w : areWeHere) {
            sb.append(w + "_");
        }
        return sb.toString();
    }


    /**
     * Tells whether hour:minute may be given to the event at poistion on day. It must not be
     * before the previous event (0:00 bound at position 0) or after the next one (24:60 bound for
     * the last event), and for today it must not be after the current time. Both bounds are
     * inclusive.
     */
    public boolean checkBetweenTwo(int day, int poistion, int hour, int minute){
        Log.d(TAG, "checkBetweenTwo: "+String.valueOf(day)+ " " + String.valueOf(poistion) + " " + String.valueOf(hour) + " " + String.valueOf(minute));

        if (day == 0 && !checkBefore(hour,minute,getHour(),getMinute())) {
            Log.d(TAG, "checkBetweenTwo: false 1");
            return false;
        }

        String[] events = getData(createCalendarDate(day)).split(DELIM_O);
        int checkIndex = poistion - 1;
        String[] check;

        for (int go = 0; go < 2; go++){

            if (go == 0){
                //check after the previous event
                int b_hour;
                int b_min;
                if(checkIndex == -1){

                    b_hour = 0;
                    b_min = 0;
                } else {
                    check = events[checkIndex].split(DELIM_I);
                    b_hour = Integer.valueOf(check[1]);
                    b_min = Integer.valueOf(check[2]);
                }

                boolean res = checkAfter(hour,minute,b_hour,b_min);
                if(!res){
                    Log.d(TAG, "checkBetweenTwo: false2");
                    return false;
                }
            }
            if (go == 1){
                //check before the next event
                int b_hour;
                int b_min;
                if(poistion >= events.length-1){
                    b_hour = 24;
                    b_min = 60;
                } else {
                    check = events[checkIndex].split(DELIM_I);
                    b_hour = Integer.valueOf(check[1]);
                    b_min = Integer.valueOf(check[2]);
                }

                boolean res = checkBefore(hour,minute,b_hour,b_min);
                if(!res){
                    Log.d(TAG, "checkBetweenTwo: false");
                    return false;
                }

            }
            // The two increments move checkIndex from poistion - 1 to poistion + 1, so the second
            // pass reads the next event. Events at 8:00, 12:00 and 13:00 with 12:30 proposed for
            // index 1 pass both checks.
            checkIndex++;
            checkIndex++;

        }

        Log.d(TAG, "checkBetweenTwo: true");
        return true;
    }

    /**
     * Returns the time elapsed since hour:min:sec as h:mm:ss; a negative hour count gets 24 added,
     * so a start before midnight works for runs shorter than a day. A start at 22:50:40 with the
     * clock at 1:10:20 gives 2:19:40.
     */
    public String runningTime(int hour, int min,int sec) {

        String totalTime;

        int current_hour = getHour();
        int current_min = getMinute();
        int current_sec = getSeconds();

        int diff_hours = current_hour - hour;
        int diff_mins = current_min - min;
        int diff_sec = current_sec - sec;

        // Seconds borrow from minutes and minutes from hours before the hours wrap past midnight.
        if( diff_sec < 0){
            diff_sec = 60 - Math.abs(diff_sec);
            diff_mins--;
        }
        if (diff_mins < 0){
            diff_mins = 60 - Math.abs(diff_mins);
            diff_hours--;
        }
        if (diff_hours < 0){
            diff_hours = 24 - Math.abs(diff_hours);
        }

        String smin;
        String ssec;

        if(diff_mins<10){
            smin = "0" + String.valueOf(diff_mins);
        } else {
            smin = String.valueOf(diff_mins);
        }
        if (diff_sec<10){
            ssec = "0" + String.valueOf(diff_sec);
        } else {
            ssec = String.valueOf(diff_sec);
        }


        totalTime = String.valueOf(diff_hours) + ":" + smin + ":" + ssec;

        return totalTime;
    }

    public String timeClockedAtEvent(String clockin_hr, String clockin_min, String clockout_hr,String clockout_min) {

        String totalTime;

        int clockin_hours = Integer.parseInt(clockin_hr);
        int clockin_mins = Integer.parseInt(clockin_min);
        int clockout_hours = Integer.parseInt(clockout_hr);
        int clockout_mins = Integer.parseInt(clockout_min);

        int diff_hours = clockout_hours - clockin_hours;
        int diff_mins = clockout_mins - clockin_mins;


        // A negative hour difference means the clock-out falls past midnight, so 24 is added
        // before the minute borrow: 23:50 to 0:10 gives 1 hour, then -40 minutes becomes 20 and
        // the hour drops to 0.
        if (diff_hours < 0){
            diff_hours = 24 - Math.abs(diff_hours);
        }
        if (diff_mins < 0){
            diff_mins = 60 - Math.abs(diff_mins);
            diff_hours--;
        }



        String smin;

        if(diff_mins<10){
            smin = "0" + String.valueOf(diff_mins);
        } else {
            smin = String.valueOf(diff_mins);
        }


        totalTime = String.valueOf(diff_hours*60) + smin ;

        return totalTime;
    }

    /**
     * True when clock_hour:clock_minute is at or before current_Hour:current_Minute; hours are
     * compared first, and minutes only when the hours are equal.
     */
    public boolean checkBefore(int clock_hour, int clock_minute, int current_Hour, int current_Minute){

        if (clock_hour > current_Hour){
            return false;
        } else if ( (clock_hour == current_Hour) && (clock_minute > current_Minute) ) {
            return false;
        } else if ( (clock_hour == current_Hour) && (clock_minute <= current_Minute) ) {
            return true;
        } else if (clock_hour < current_Hour){
            return true;
        } else {
            Log.i(TAG, "checkBefore: out of if/else " );
            return false;
        }

    }

    /**
     * True when the first time is at or after the second; equal times pass both this check and
     * checkBefore.
     */
    public boolean checkAfter(int clock_hour, int clock_minute, int current_Hour, int current_Minute){

        if (clock_hour < current_Hour){
            return false;
        } else if ( (clock_hour == current_Hour) && (clock_minute < current_Minute) ) {
            return false;
        } else if ( (clock_hour == current_Hour) && (clock_minute >= current_Minute) ) {
            return true;
        } else if (clock_hour > current_Hour){
            return true;
        } else {
            Log.i(TAG, "checkBefore: out of if/else " );
            return false;
        }

    }


    /**
     * Pushes the new state to Groups.updateMyRow only when sharing is on and premium is owned;
     * otherwise the change is only logged.
     */
    private void reportClockToServer(String this_way, String segment) {
        if(Groups.getSharingStatus(mContext)){
            if(checkIfPremium()){

                Log.d(TAG, "reportClockToServer: approved-> " + this_way + "  " + segment);
                if(this_way.equals("in")){
                    Groups.updateMyRow(mContext,CLOCKED_IN,segment);
                }else {
                    Groups.updateMyRow(mContext,CLOCKED_OUT,segment);
                }
                return;
            }

        }

        Log.d(TAG, "reportClockToServer: halted " + this_way + "  " + segment);

    }

    /**
     * Sends the standard widget-update broadcast to TimeWidget with the ids of every placed
     * instance, so home-screen widgets redraw after each change.
     */
    private void updateWidget(){
        Intent intent = new Intent(mContext, TimeWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(mContext.getApplicationContext()).getAppWidgetIds(new ComponentName(mContext.getApplicationContext(), TimeWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        mContext.sendBroadcast(intent);
    }



    /**
     * Stores data as the description of shift number event in the day's #@# list, overwriting an
     * existing slot or appending a new one. Skipped slots are filled with none: with one stored
     * description and event 3, none#@#none#@#data is appended, giving slots 0 to 3.
     */
    public void setLongDescription(int day,int event, String data) {
        String keyfor = createCalendarDate(day) + Workhistory.longDescPrefCode;
        String locresults = getData(keyfor);
        String[] piecesloc;
        int length;

        if (locresults == null || locresults.isEmpty()) {
            piecesloc = new String[0];
            length = 0;

        } else {
            piecesloc = locresults.split(Workhistory.NEW_DELIM_O);
            length = piecesloc.length;
        }


        if(event < piecesloc.length){
            piecesloc[event] = data;
        } else {
            String buildstring = "";
            //pad missing descriptions of earlier shifts with none
            if(event > length){
                int di = event - length;
                for(int dr = 0; dr < di; dr++){
                    buildstring = buildstring + "none" + Workhistory.NEW_DELIM_O;
                }

            }


            String what = buildstring + data;
            piecesloc = ArrayUtils.appendToArray(piecesloc, what);
        }


        StringBuilder buildup = new StringBuilder();
        for(String p : piecesloc){
            buildup.append(p +Workhistory.NEW_DELIM_O);
        }

        saveData(keyfor, buildup.toString());
    }

    /**
     * Returns the description in slot descriptionLocation, or none when the list is shorter than
     * that.
     */
    public String getLongDescription(int day, int descriptionLocation) {
        String fres;
        String snew = Workhistory.NEW_DELIM_O;
        String key = createCalendarDate(day) + Workhistory.longDescPrefCode;
        String cur = getData(key);
        String[] list = cur.split(snew);
        if(descriptionLocation > list.length-1) return "none";
        fres = list[descriptionLocation];
        return fres;
    }


    /**
     * Only odd event indexes, the clock-outs, map to a shift: index 3 resets slot (3 - 1) / 2 = 1
     * to none, and even indexes return at once. The list keeps its length, so later slots stay
     * aligned.
     */
    public void deleteLongDescription(int day, int whickEvent) {
        if ((whickEvent & 1) == 0) {
            return;
        }
        int loc = (whickEvent - 1) / 2;
        String deleTelThis = Workhistory.NEW_DELIM_O;
        String key = createCalendarDate(day) + Workhistory.longDescPrefCode;
        String cur = getData(key);
        String[] list = cur.split(deleTelThis);
        if(loc < list.length) {
            list[loc] = "none";
            StringBuilder buildup = new StringBuilder();
            for(String p : list){
                buildup.append(p + Workhistory.NEW_DELIM_O);
            }
            saveData(key, buildup.toString());
        }



    }

    /**
     * Rewrites a day summary into decimal hours line by line. A two-line text, such as the no-work
     * summary, comes back unchanged. Otherwise the first line gets Fractional Hours appended, the
     * second is copied, index 4 (the job-breakdown title when there is no daylight-saving line) is
     * copied as is, and every other line has its first space-separated token converted.
     */
    public String convertToMilitaryFraction(String standardtimeandtotal) {
        //this should only be called on day summaries
        StringBuilder np = new StringBuilder();
        String[] sents;
        String old = standardtimeandtotal;
        sents = old.split("\n");
        if(sents.length == 2) return old;
        String[] build;
        String val;

        np.append(sents[0] + " Fractional Hours");
        np.append("\n");
        np.append(sents[1] + "\n");
        int go = 2;
        while (go < sents.length) {

            if (go == 4) {
                np.append(sents[go] + "\n");
            } else {
                build = sents[go].split(" ");
                val = build[0];
                build[0] = convertCoreFunction(val);
                for (String n : build) {
                    np.append(n);
                    np.append(" ");
                }
                np.append("\n");
            }
            go++;

        }
        np.append("\n");

        return np.toString();
    }

    /**
     * Turns h:mm into h.hh, with the minutes given as rounded hundredths of an hour padded to two
     * digits: 7:45 gives 7.75, and 2:05 gives 2.08. Tokens without a colon, or whose parts do not
     * parse, come back as given.
     */
    public String convertCoreFunction(String conver) {
        //this also converts the location minutes
        String go = conver;
        String[] nums;

        if (!conver.contains(":")) return go;

        StringBuilder nc = new StringBuilder();
        nums = conver.split(":");
        nc.append(nums[0]);
        nc.append(".");

        int hours;
        int mins;
        try {
            hours = Integer.valueOf(nums[0]);
            mins = Integer.valueOf(nums[1]);
        } catch (Exception e){
            return go;
        }

        Float a;
        Float b;

        a = Float.valueOf(mins);

        b = a / 60;

        a = b * 100;

        go = String.valueOf(Math.round(a));
        if(go.equals("100")) go = "0";
        if (Integer.valueOf(go) < 10) {
            nc.append("0");
        }

        go = nc.append(go).toString();
        return go;
    }

    /**
     * Keeps each clock-in at the filter location together with the event after it. The pair's
     * indexes are recorded so the UTC list can be filtered the same way. A matching final clock-in
     * is kept alone.
     */
    private FilterHelper filterDataByString(String data, String filter){
        // Example: events in at A, out, in at B, out with filter A keep indexes 0 and 1, so only
        // the first shift is summarized.
        StringBuilder newdata = new StringBuilder();
        List<Integer> thechosen = new ArrayList<>();
        FilterHelper filtRes = new FilterHelper();
        filtRes.filter = filter;
        String[] spl = data.split(DELIM_O);
        for (int x = 0; x < spl.length; x++){
            String[] holdres = spl[x].split(DELIM_I);
            if(holdres.length == 4){
                if(holdres[3].equals(filter) ){
                    newdata.append(spl[x] + DELIM_O);
                    thechosen.add(x);
                    if (x + 1 < spl.length) {
                        newdata.append(spl[x + 1] + DELIM_O);
                        thechosen.add(x+1);
                    }
                }
            }

        }
        filtRes.filtRes = newdata.toString();
        filtRes.thechosen = thechosen;
        return filtRes;
    }

    /**
     * Sums a day's shift durations from its timestamp pairs and returns {total + 2 per shift,
     * total - 2 per shift} in minutes: two shifts totalling 480 minutes give {484, 476}. The first
     * entry is -1 when the list is empty, contains unkown, or has an odd count or a count other
     * than desired.
     */
    public int[] utcRequest(int position_toinsert, int desired){
        int[] betterOrWorse = new int[2];
        String key = createCalendarDate(position_toinsert) + utcPrefCode;
        String results = getData(key);
        String[] pieces;

        if (results == null || results.isEmpty()) {
            betterOrWorse[0] = -1;
            return betterOrWorse;

        } else {
            pieces = results.split(NEW_DELIM_O);
        }
        if(results.contains("unkown")){
            betterOrWorse[0] = -1;
            betterOrWorse[1] = 0;
            return betterOrWorse;
        }

        if(pieces.length != desired || pieces.length%2 != 0){
            betterOrWorse[0] = -1;
            betterOrWorse[1] = 0;
            return betterOrWorse;
        }

        long[] times = new long[pieces.length/2];
        long[] finish = new long[pieces.length/2];
        long[] totals = new long[times.length];
        long totaltime = 0;
        int muchBetter;
        int muchWorse;


        for (int io = 0; io < times.length; io++){
            times[io] = Long.parseLong(pieces[io*2]);
            finish[io] = Long.parseLong(pieces[io*2+1]);

        }
        for (int w = 0; w < totals.length; w++){
            totals[w] = finish[w] - times[w];
            totaltime = totaltime + totals[w];
        }

        int totalMins = (int) ((totaltime / 1000) / 60);

        //allowed variance in minutes per shift
        int variance = 2;
        muchBetter = totalMins+(variance*totals.length);
        muchWorse = totalMins-(variance*totals.length);

        betterOrWorse[0] = muchBetter;
        betterOrWorse[1] = muchWorse;

        return betterOrWorse;

    }

    /**
     * Returns {summary, verdict}. The summary is rebuilt from the stored timestamps: date key,
     * start - end, worked time, break time, and breakdown lines for shifts with a location. The
     * verdict comes from comparing the per-interval minutes with desired through compareLists, or
     * is error when the event and timestamp lists cannot be matched.
     */
    public String[] utcFullRequest(int position_toinsert, List<Integer> desired, String onLoc, FilterHelper filtRes){
        //builds the day summary from the utc record and compares its durations to the old style results


        boolean oldway = false;
        List<Integer> actual = new ArrayList<>();
        StringBuilder fullResponse = new StringBuilder();
        fullResponse.append(createCalendarDate(position_toinsert) + "\n");


        String[] betterOrWorse = new String[2];
        String[] pieces = null;
        // onLoc is the event string, filtered when a filter applies; when it is empty, the
        // timestamp list has to be empty as well.
        if(onLoc.equals("")){
            oldway = true;
        } else {
            pieces = onLoc.split(DELIM_O);
        }

        String key = createCalendarDate(position_toinsert) + utcPrefCode;
        String results = getData(key);
        if(!filtRes.filter.equals("")){
            results = filterDatabyPosition(results,filtRes);
        }
        String[] utc_pieces;

        if (results == null || results.isEmpty()) {
            if(oldway) {
                betterOrWorse[0] = fullResponse.append(mContext.getString(R.string.no_work_performed) + "\n" +
                        "\n").toString();
                betterOrWorse[1] = FALSE;
                return betterOrWorse;
            } else{
                String what = "Error - utc has no data and old style does - will also happen on first day and changeover";
                betterOrWorse[0] = fullResponse.append(what + "\n" +
                        "\n").toString();
                betterOrWorse[1] = ERROR;
                return betterOrWorse;
            }

        } else {
            if(oldway){
                String what = "Error -  utc has data and old style doesn't";
                betterOrWorse[0] = fullResponse.append(what + "\n" +
                        "\n").toString();
                betterOrWorse[1] = ERROR;
                return betterOrWorse;
            }
            utc_pieces = results.split(NEW_DELIM_O);
        }

        // Both lists must hold the same even number of entries, so that entries pair up as
        // clock-in and clock-out.
        if(pieces.length%2 != 0 || utc_pieces.length%2 != 0 || pieces.length != utc_pieces.length){
            String what = "Error - events don't match " + "old: " + onLoc + "new: " + results;
            betterOrWorse[0] = fullResponse.append(what + "\n" +
                    "\n").toString();
            betterOrWorse[1] = ERROR;
            return betterOrWorse;
        }

        int breaktime_V5 = 0;
        int paidtime_V5 = 0;

        String did = getTimeOfMillis(utc_pieces[0]);
        String did2 = getTimeOfMillis(utc_pieces[utc_pieces.length-1]);


        fullResponse.append(did + " - " + did2 + " " + mContext.getString(R.string.startend) + "\n");

        StringBuilder finished = new StringBuilder();
        int clockIN_FINAL=0;
        int clockOUT_FINAL=0;

        finished.append(mContext.getString(R.string.job_breakdown) + "\n");

        // y advances two per pass through the y++ inside the loop, so entry y is a clock-in and y
        // + 1 its clock-out. reconcileMins takes the later time first: in at 23:30 and out at 1:15
        // UTC on the next day give 1440 + 75 - 1410 = 105 minutes.
        for(int y = 0; y < pieces.length; y++){

            //worked minutes of this shift
            clockIN_FINAL = reconcileMins(Long.parseLong(utc_pieces[y+1]), Long.parseLong(utc_pieces[y]));
            actual.add(clockIN_FINAL);
            paidtime_V5 = paidtime_V5 + clockIN_FINAL;

            String[] own = pieces[y].split(DELIM_I);
            if(own.length == 4) finished.append(minToHours(clockIN_FINAL) + " " + own[3] + "\n");

            y++;
            if( (y + 1) < pieces.length) {
                //break minutes until the next clock in
                clockOUT_FINAL = reconcileMins(Long.parseLong(utc_pieces[y + 1]), Long.parseLong(utc_pieces[y]));

                // Only a positive gap counts as a break, just as getDayLongSummary lists a break
                // only when it is non-zero, so agreeing days produce lists of equal length.
                if (clockOUT_FINAL > 0) {
                    actual.add(clockOUT_FINAL);
                    breaktime_V5 = breaktime_V5 + clockOUT_FINAL;

                    finished.append(minToHours(clockOUT_FINAL) + " " + mContext.getString(R.string.ofbrktime) + "\n");
                }
            }
        }

        // desired holds getDayLongSummary's per-interval minutes in the same order, so element i
        // of each list describes the same shift or break.
        String what = compareLists(desired,actual);
        betterOrWorse[0] = fullResponse.append( minToHours(paidtime_V5) + " " + mContext.getString(R.string.hoursworked) + "\n" +
            minToHours(breaktime_V5) + " " + mContext.getString(R.string.breaktime) + "\n" + finished.toString() + "\n" +
            "\n").toString();
        betterOrWorse[1] = what;

        return betterOrWorse;
    }

    /**
     * Records the current time in the day's timestamp list at slot events_in_day, or appends it
     * when that slot is past the end, as with the 1000 the clock methods pass.
     */
    public void utcEndInsert(int position_toinsert, int events_in_day){
        String key = createCalendarDate(position_toinsert) + utcPrefCode;
        String datef = createCalendarDate(position_toinsert);
        String locresults = getData(key);
        String[] piecesloc;
        String calResults = getData(datef);
        int length;
        String[] resultspiecesCal;

        if (locresults == null || locresults.isEmpty()) {
            piecesloc = new String[0];
            length = 0;

        } else {
            piecesloc = locresults.split(NEW_DELIM_O);
            length = piecesloc.length;
        }



        resultspiecesCal = calResults.split(DELIM_O);

        StringBuilder buildup;

        String buildstring = "";

        //pad entries missing for earlier events
        if (resultspiecesCal.length > length + 1) {
            // Example: a day with 3 events and 1 stored entry gives di 1, so one utcend
            // placeholder precedes the new time and the list ends with 3 entries.
            int di = (resultspiecesCal.length - length) - 1;
            for (int dr = 0; dr < di; dr++) {
                buildstring = buildstring + "utcend" + Workhistory.NEW_DELIM_O;
            }
        }

        String what = buildstring + String.valueOf(System.currentTimeMillis());

        if(events_in_day < piecesloc.length){
            piecesloc[events_in_day] = what;
        } else {
            piecesloc = ArrayUtils.appendToArray(piecesloc, what);
        }

        buildup = new StringBuilder();
        for(String p : piecesloc){
            buildup.append(p +Workhistory.NEW_DELIM_O);
        }

        saveData(key, buildup.toString());

    }

    /**
     * Drops the last timestamp entry, matching deleteEndEvent removing the last event; an empty
     * list is saved back as "".
     */
    public void utcDelete(int position_toinsert) {
        String key = createCalendarDate(position_toinsert) + utcPrefCode;
        String locresults = getData(key);
        String[] piecesloc = locresults.split(NEW_DELIM_O);

        StringBuilder buildup = new StringBuilder();
        for(int commit = 0; commit < piecesloc.length-1; commit++){
            buildup.append(piecesloc[commit] +Workhistory.NEW_DELIM_O);
        }

        Log.d(TAG, "utcDelete: " + buildup.toString());
        saveData(key, buildup.toString());
    }

    /**
     * Same slotting and padding as utcEndInsert, but the stored value is the millis of
     * myhour:mymin on that day instead of now, and the placeholders read utcspec.
     */
    public void utcSpecificInsert(int position_toinsert, int whichEvent,int myhour,int mymin){

        long timeobtained = getMillisofTimeInstance(position_toinsert,myhour,mymin);

        String key = createCalendarDate(position_toinsert) + utcPrefCode;
        String datef = createCalendarDate(position_toinsert);
        String locresults = getData(key);
        String[] piecesloc;

        String calResults = getData(datef);
        int length;
        String[] resultspiecesCal;

        if (locresults == null || locresults.isEmpty()) {
            piecesloc = new String[0];
            length = 0;

        } else {
            piecesloc = locresults.split(NEW_DELIM_O);
            length = piecesloc.length;
        }



        resultspiecesCal = calResults.split(DELIM_O);

        StringBuilder buildup;

        String buildstring = "";

        //pad entries missing for earlier events
        if (resultspiecesCal.length > length + 1) {
            int di = (resultspiecesCal.length - length) - 1;
            for (int dr = 0; dr < di; dr++) {
                buildstring = buildstring + "utcspec" + Workhistory.NEW_DELIM_O;
            }
        }

        String what = buildstring + String.valueOf(timeobtained);

        if(whichEvent < piecesloc.length){
            piecesloc[whichEvent] = what;
        } else {
            piecesloc = ArrayUtils.appendToArray(piecesloc, what);
        }

        buildup = new StringBuilder();
        for(String p : piecesloc){
            buildup.append(p +Workhistory.NEW_DELIM_O);
        }

        saveData(key, buildup.toString());


    }

    /**
     * Epoch millis of hour:min local time on the day lying day days back; seconds and milliseconds
     * keep the values of the current moment.
     */
    public long getMillisofTimeInstance(int day, int hour, int min ){


        Calendar c = new GregorianCalendar();
        c.add(Calendar.DAY_OF_MONTH, -day);

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);

        return c.getTimeInMillis();
    }

    /**
     * Splits minutes into h:mm: 125 gives 2:05.
     */
    private String minToHours(int min){
        int hours = min / 60;
        int minres = min - hours * 60 ;
        return String.valueOf(hours) + ":" + filloutminutes(minres);
    }

    private String filloutminutes(int min){
        String ret;
        if(min < 10){
            ret = "0" + String.valueOf(min);
        } else {
            ret = String.valueOf(min);
        }
        return ret;
    }

    /**
     * Takes the Calendar.AM_PM value, where 0 means am.
     */
    private String convertampm(int n){
        if(n == 0){
            return mContext.getString(R.string.am);
        }else {
            return mContext.getString(R.string.pm);
        }
    }

    /**
     * Minutes from tOUT to tIN on the UTC clock, tIN being the later time. UTC minute differences
     * are not moved by a local daylight-saving change; the wall-clock fields of the events are.
     */
    public int reconcileMins(long tIN, long tOUT){
        int[] iN = getUTCMinute(tIN);
        int[] oUT = getUTCMinute(tOUT);
        int z = 0;
        if(oUT[1] != iN[1]){
            //the two times fall on different utc days
            z=1440;
        }
        return (z + iN[0]) - oUT[0];
    }

    /**
     * Local 12-hour time of a millis string, so 14:05 shows as 2:05pm; Calendar.HOUR gives 0 at
     * noon and at midnight, which zeroToTwelve shows as 12.
     */
    public String getTimeOfMillis(String millis){
        long gl = Long.parseLong(millis);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(gl);
        return String.valueOf(zeroToTwelve(calendar.get(Calendar.HOUR))) + ":" +  filloutminutes(calendar.get(Calendar.MINUTE)) + convertampm(calendar.get(Calendar.AM_PM));
    }

    /**
     * Returns error when the lists differ in length, true as soon as an actual value is more than
     * one minute from its desired value (desired 240 accepts 239 to 241), and false otherwise.
     */
    public String compareLists(List<Integer> desiredL, List<Integer> actualL) {
        if(desiredL.size() != actualL.size()) return ERROR;

        for(int s = 0; s < desiredL.size(); s++) {
            int up = desiredL.get(s) + 1;
            int down = desiredL.get(s) - 1;
            int actual = actualL.get(s);

            if(actual > up | actual < down){
                return TRUE;
            }
        }
        return FALSE;
    }

    private int zeroToTwelve(int n){
        int re = n;
        if(n==0)re = 12;
        return re;
    }

    /**
     * Reads Instant's ISO-8601 text: for text ending in T14:07:30Z the minute of the day is 14 *
     * 60 + 7 = 847.
     */
    public int[] getUTCMinute(long dt){

        String ta = Instant.ofEpochMilli(dt).toString();
        int[] res = new int[2];
        String[] long_time;
        String[] fdate;
        String[] ftime;

        long_time = ta.split("T");
        fdate = long_time[0].split("-");
        ftime = long_time[1].split(":");

        //minute of the utc day, then the utc day of month
        res[0] = res[0] + (Integer.parseInt(ftime[0])*60);
        // substring keeps just the two minute digits, even when more characters follow them in
        // that part.
        res[0] = res[0] + (Integer.parseInt(ftime[1].substring(0,2)));
        res[1] = Integer.parseInt(fdate[2]);
        return res;
    }

}
