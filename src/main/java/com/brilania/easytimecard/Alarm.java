/*
 * Schedules and receives the app's alarms through AlarmManager, and routes each alarm by the
 * integer stored under the "reqcode" extra. Each setter saves its schedule in Workhistory, builds
 * the fire time with Calendar, and registers a broadcast PendingIntent back to this receiver,
 * using the same code as both the request code and the extra. When an alarm fires, onReceive posts
 * a notification through AlarmHelper, starts AutomaticService, or does both. The weekly and
 * monthly branches then reschedule themselves from the stored "autoreportschedule" value when the
 * premium check passes.
 */
package com.brilania.easytimecard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class Alarm extends BroadcastReceiver {
    private final String TAG = "ALARM";
    /**
     * Each of these codes does two jobs: it is the PendingIntent request code and the extra read
     * in onReceive. Setting the same schedule again therefore replaces that one alarm and leaves
     * the others alone.
     */
    public static final int REQ_CODE_WEEKLY = 32;
    /**
     * The FINAL_ codes come from the "send" action in AlarmHelper.reportNotification. No branch in
     * onReceive matches them, so they reach the default path and are passed to AutomaticService.
     */
    public static final int FINAL_REQ_CODE_WEEKLY = 35;
    public static final int REQ_CODE_MONTHLY = 41;
    public static final int FINAL_REQ_CODE_MONTHLY = 24;
    public static final String REQCODE = "reqcode";
    public static final int REQ_CODE_CLOCK_IN = 54;
    public static final int REQ_CODE_CLOCK_OUT = 87;
    AlarmHelper alarmHelper;

    /**
     * This is the single notification channel used by every notification in AlarmHelper.
     */
    public static final String CHANNEL_ID = "com.example.simpletimekeeper";

    /**
     * reportNotification posts under this id, and weeklyReport and monthlyReport cancel the
     * notification by the same id.
     */
    public static final int NOTIF_ID_REPORT = 23;
    public static final int NOTIF_ID_CLOCK_OUT = 78;
    public static final int NOTIF_ID_CLOCK_IN = 45;

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.i(TAG, "onReceive: ");
        // An intent with no extra reads as 0, matches no branch, and goes to AutomaticService with
        // code 0.
        final int reqCode = intent.getIntExtra(REQCODE, 0);
        alarmHelper = new AlarmHelper(context);
        final Workhistory workhistory = Workhistory.getInstance(context);

         if (reqCode == REQ_CODE_WEEKLY){
             Log.i(TAG, "onReceive: alarm on recieve weekly");
             alarmHelper.reportNotification(REQ_CODE_WEEKLY);

             // The stored value is expected to be "day_hour", as written by setAlarmWeeklyReport.
             // Fewer than two fields, or a field that is not an integer, makes this line throw.
             String[] sched = workhistory.getData("autoreportschedule").split("_");
             final int[] weekly = new int[]{Integer.parseInt(sched[0]), Integer.parseInt(sched[1])};

             // There is no return here, so after rescheduling, control falls through to the
             // default path and AutomaticService also receives REQ_CODE_WEEKLY.
             if (workhistory.checkIfPremium()) setAlarmWeeklyReport(context, weekly[0], weekly[1]); //Call for next week

        } else if (reqCode == REQ_CODE_MONTHLY) {
             //Monthly alarm
             Log.i(TAG, "onReceive: alarm on recieve monthly");
             alarmHelper.reportNotification(REQ_CODE_MONTHLY);
             // Only the second field of the shared "day_hour" value is used, as the hour for the
             // next monthly alarm.
             int schedule =  Integer.parseInt(workhistory.getData("autoreportschedule").split("_")[1]);
             if (workhistory.checkIfPremium()) setAlarmMonthlyReport(context, schedule);
             return;

         }else if (reqCode == REQ_CODE_CLOCK_IN){
             //Alarm for clock in
             Log.i(TAG, "onReceive: alarm on recieve clockin");
             Intent i = new Intent(context, AutomaticService.class);
             i.putExtra(REQCODE, REQ_CODE_CLOCK_IN);

             startService(context, i);
            // Clears the schedule that setAlarmClockIn stored, now that this alarm has fired.
            workhistory.saveData("inrem-sched", "");
             return;

         }else if (reqCode == REQ_CODE_CLOCK_OUT) {
             //alarm for clockout, only do a notification here
             Log.i(TAG, "onReceive: alarm on recieve clockout");
             alarmHelper.clockOutAlarm();
             workhistory.saveData("outrem-sched", "");
             return;

         }

        //weekly and any other request code are passed on to the service
        Log.i(TAG, "onReceive: alarm on recieve default");
         Intent i = new Intent(context, AutomaticService.class);
         i.putExtra(REQCODE, reqCode);

         startService(context, i);




    }

    /**
     * From API 26, a service started with startForegroundService must call startForeground soon
     * after it starts, or the system stops it.
     */
    public void startService(Context context, Intent i){

        // start your service here
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * The alarm is set for today at the given hour and minute. If that time has already passed,
     * AlarmManager delivers the alarm at once.
     */
    public void setTest(Context context, int[] hourMin){
        //Test arguments; List of conditions to check and a time to re call this method in milliseconds
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourMin[0]);
        calendar.set(Calendar.MINUTE, hourMin[1]);
        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, com.brilania.easytimecard.Alarm.class);
        intent.putExtra(REQCODE, 2);
        // Request code 2 and extra 2 match none of the named codes, so this alarm takes the
        // default path in onReceive.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.i(TAG, "setTest: ");
    }

    private void checkAlarms(Context context) {
    }

    public void setAlarmClockOut(Context context, int addDays, int hour, int minute){
        // Saved as "addDays_hour_minute", for example "1_17_30". onReceive clears it when the
        // alarm fires.
        String schedule = addDays + "_" + hour + "_" + minute;
        Workhistory workhistory = Workhistory.getInstance(context);
        workhistory.saveData("outrem-sched", schedule);
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so a day past the end of the month rolls forward. For
        // example, January 30 plus 3 gives day 33, which becomes February 2.
        int daytoset = calendar.get(Calendar.DAY_OF_MONTH) + addDays;
        calendar.set(Calendar.DAY_OF_MONTH, daytoset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra(REQCODE, REQ_CODE_CLOCK_OUT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_CODE_CLOCK_OUT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setExact is used here, unlike the clock-in setter. The plain set on newer APIs may be
        // delayed or batched by the system.
        alarmService.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.d(TAG, "setAlarmClockOut: ");
        checkAlarms(context);
    }


    public void setAlarmClockIn(Context context, int addDays, int hour, int minute){
        // Uses the same "addDays_hour_minute" format as the clock-out schedule, stored under its
        // own key.
        String schedule = addDays + "_" + hour + "_" + minute;
        Workhistory workhistory = Workhistory.getInstance(context);
        workhistory.saveData("inrem-sched", schedule);
        Calendar calendar = Calendar.getInstance();
        int daytoset = calendar.get(Calendar.DAY_OF_MONTH) + addDays;
        calendar.set(Calendar.DAY_OF_MONTH, daytoset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra(REQCODE, REQ_CODE_CLOCK_IN);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_CODE_CLOCK_IN, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    /**
     * dayOfWeek uses Calendar's numbering, from SUNDAY=1 to SATURDAY=7. The pair is saved as
     * "day_hour" so that onReceive can reschedule the next week.
     */
    public void setAlarmWeeklyReport(Context context, int dayOfWeek, int hour){
        String schedule = dayOfWeek + "_" + hour;
        Workhistory workhistory = Workhistory.getInstance(context);
        workhistory.saveData("autoreportschedule", schedule);
        Calendar calendar = Calendar.getInstance();
        long timenow = calendar.getTimeInMillis();
        int dayNow = calendar.get(Calendar.DAY_OF_WEEK);
        int hoursNow = calendar.get(Calendar.HOUR_OF_DAY);

        // Example: today is Friday (6) and the target is Monday (2). Then daytillNextWeek is
        // 7-6=1, alarmDay is 2+1=3, and Friday plus 3 days is Monday. If the target day is today
        // but the hour has passed, for example Monday(2) on Monday, the sum is 5+2=7, which is a
        // week ahead.
        if (dayNow > dayOfWeek || (dayNow == dayOfWeek && hoursNow >= hour)) { //already passed this week, move to next week
            int daytillNextWeek = 7 - calendar.get(Calendar.DAY_OF_WEEK);
            int alarmDay = dayOfWeek + daytillNextWeek;
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + alarmDay);
        }else {
            // The target is still ahead within the current week, so the day field is moved to it.
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }


        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // The minute is fixed at 12. Seconds and milliseconds keep their current values.
        calendar.set(Calendar.MINUTE, 12);

        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra(REQCODE, REQ_CODE_WEEKLY);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_CODE_WEEKLY, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    public void setAlarmMonthlyReport(Context context, int hour){
        Calendar calendar = Calendar.getInstance();
        // Setting the day to the month length plus one rolls over to the 1st of next month. For
        // example, in April (30 days) day 31 becomes May 1.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // The minute is fixed at 22. Only the hour comes from the caller.
        calendar.set(Calendar.MINUTE, 22);

        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra(REQCODE, REQ_CODE_MONTHLY);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_CODE_MONTHLY, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    public void cancelAlarm(Context context, int reqCode) {
        Intent intent = new Intent(context, Alarm.class);
        intent.setClass(context, Alarm.class);
        // Extras play no part in PendingIntent matching, so a bare intent for this receiver with
        // the same request code identifies the alarm created by the matching setter.
        PendingIntent sender = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        Log.i(TAG, "cancelAlarm: ");
    }

}
