/*
 * Handles alarm broadcasts on a worker thread. onHandleIntent reads the request code that Alarm
 * put in the intent and sends it to one of three kinds of work: a clock-in or clock-out reminder,
 * a report-ready notice with a Send button, or the weekly or monthly report itself. The notice's
 * Send action broadcasts to Alarm with the matching FINAL code, and this service handles that code
 * as weeklyReport or monthlyReport. Each report builds a list of day offsets for Emailer and then
 * cancels the notice. On API 26 and up every path calls startForeground, and the reminder and
 * notice paths also register the shared channel and take a short partial wake lock that release
 * drops.
 */
package com.brilania.easytimecard;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * IntentService runs onHandleIntent for one queued intent at a time on its own worker thread and
 * stops itself once the queue is empty, so nothing here is kept between calls.
 */
public class AutomaticService extends IntentService {

    /**
     * Passed to super in the constructor, where IntentService uses it as the worker thread's name.
     */
    public static final String ACTION = "com.brilania.simpletimekeeper.AutomaticService";
    private final String TAG = "AUTOMATICSERVICE";

    public AutomaticService() {
        super(ACTION);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG," onhandleintent");

        // A missing extra reads as 0; the switch has no default, so a code matching none of the
        // cases is ignored without a log.
        int reqCode = intent.getIntExtra(Alarm.REQCODE, 0);

        // REQ_CODE_* values come from scheduled alarms, while FINAL_REQ_CODE_* values come back
        // from the Send action that reportNotification attaches to its notice.
        switch (reqCode) {
            case Alarm.FINAL_REQ_CODE_MONTHLY:
                Log.d(TAG, "onHandleIntent: month");
                monthlyReport();
                break;

            case Alarm.REQ_CODE_CLOCK_OUT:
                clockOutAlarm();
                break;

            case Alarm.REQ_CODE_CLOCK_IN:
                clockInAlarm();
                break;

            // The weekly and monthly alarm codes share reportNotification, which tells them apart
            // only by comparing against REQ_CODE_WEEKLY.
            case Alarm.REQ_CODE_MONTHLY:
                reportNotification(reqCode);


                break;

            case Alarm.FINAL_REQ_CODE_WEEKLY:
                Log.d(TAG, "onHandleIntent: week");
                weeklyReport();
                break;

            case Alarm.REQ_CODE_WEEKLY:
                reportNotification(reqCode);

                break;
        }
    }

    /**
     * Posts the clock-out reminder under NOTIF_ID_CLOCK_OUT. From API 26 the channel named in the
     * builder is registered before notify, because on those versions a notification on an
     * unregistered channel is not shown.
     */
    private void clockOutAlarm() {

        //notification
        String channelName = getResources().getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // to wake up system to run code
            PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brilania:automatic service110");
            // The timeout is 1 ms, so the lock lapses on its own almost at once; release below may
            // therefore find it no longer held.
            wakeLock.acquire(1);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.brilania.simpletimekeeper");
            // Auto-cancel removes the reminder when it is tapped, and DEFAULT_ALL turns on the
            // default sound, vibration and lights.
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(getString(R.string.appname))
                    .setContentText(getString(R.string.clockoutsoon))
                    .setSmallIcon(R.drawable.ic_launcher_background);

            Notification notification = builder.build();

            NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering a channel whose id already exists creates no second channel, so doing
            // this on every alarm is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("com.brilania.simpletimekeeper", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notImanager.createNotificationChannel(notificationChannel);
            notImanager.notify(Alarm.NOTIF_ID_CLOCK_OUT, notification);

            // As in clockInAlarm: the channel exists first, and the service's own notification has
            // an id of its own, so the reminder under 78 stays when the service stops.
            startForeground(Alarm.REQ_CODE_CLOCK_OUT, notification);
            release(wakeLock);
        } else {
            // Below API 26 there are no channels: the builder's channel id has no effect, and the
            // service is not put in the foreground.
            PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brilania:automatic service136");
            wakeLock.acquire(1);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.brilania.simpletimekeeper");
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(getString(R.string.appname))
                    .setContentText(getString(R.string.clockoutsoon))
                    .setSmallIcon(R.drawable.ic_launcher_background);

            NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notImanager.notify(Alarm.NOTIF_ID_CLOCK_OUT, builder.build());

            release(wakeLock);
        }

    }


    /**
     * Follows the same steps as clockOutAlarm with the clock-in text and icon. It posts under
     * NOTIF_ID_CLOCK_OUT, so it replaces any clock-out reminder still on screen.
     */
    private void clockInAlarm() {

        //notification
        String channelName = getResources().getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // to wake up system to run code
            PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brilania:automatic service170");
            wakeLock.acquire(1);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.brilania.simpletimekeeper");
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(getString(R.string.appname))
                    .setContentText(getString(R.string.clockinsoon))
                    .setSmallIcon(R.drawable.ic_action_name);

            Notification notification = builder.build();

            NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("com.brilania.simpletimekeeper", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notImanager.createNotificationChannel(notificationChannel);
            notImanager.notify(Alarm.NOTIF_ID_CLOCK_OUT, notification);


            // This startForeground call comes after the channel exists. The service's notification
            // takes the request code as its id: it goes when the service stops, the reminder stays.
            startForeground(Alarm.REQ_CODE_CLOCK_IN, notification);
            release(wakeLock);

        } else {
            PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brilania:automatic service195");
            wakeLock.acquire(1);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.brilania.simpletimekeeper");
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(getString(R.string.appname))
                    .setContentText(getString(R.string.clockinsoon))
                    .setSmallIcon(R.drawable.ic_action_name);

            NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notImanager.notify(Alarm.NOTIF_ID_CLOCK_OUT, builder.build());

            release(wakeLock);
        }

    }


    /**
     * Emails the last seven days when the user taps Send on the weekly notice, then removes that
     * notice.
     */
    private void weeklyReport() {

        Log.i(TAG,"weeklyReport: ");
        // Alarm starts this service in the foreground from API 26, so it must call startForeground;
        // the report-ready notice whose Send led here made the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForeground(Alarm.FINAL_REQ_CODE_WEEKLY, new NotificationCompat.Builder(this, Alarm.CHANNEL_ID).setSmallIcon(R.drawable.ic_action_cal).build());


        ArrayList<Integer> calList = new ArrayList<Integer>();
        // Offsets 1 to 7 are yesterday back to seven days ago, using the same days-back numbering
        // as the fragment's grid positions, where 0 is today. Today, which may still be open, is
        // left out.
        for (int i = 1; i < 8; i++) {

            calList.add(i);
        }


        // The false and "" match the fragment's summaryOverride flag and location filter. Here
        // there is no override, and the empty filter means all jobs.
        Emailer emailer = new Emailer(this, calList,false, "");
        emailer.send();
        NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The report-ready notice is posted without auto-cancel, so it is removed here once the
        // report has been sent.
        notImanager.cancel(Alarm.NOTIF_ID_REPORT);
    }

    /**
     * Emails every day of the month that yesterday falls in, counted back from today, then removes
     * the report-ready notice.
     */
    private void monthlyReport() {
        Log.i(TAG,"monthlyReport: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForeground(Alarm.FINAL_REQ_CODE_MONTHLY, new NotificationCompat.Builder(this, Alarm.CHANNEL_ID).setSmallIcon(R.drawable.ic_action_cal).build());

        Calendar cal = new GregorianCalendar();

        // Stepping back a day makes a run on the 1st measure the month just ended. For example, on
        // 1 March in a non-leap year the date lands on 28 February, getActualMaximum gives 28, and
        // offsets 1 to 28 cover all of February. On any other day it gives the length of the
        // current month.
        cal.add(Calendar.DATE, -1);    //step back one day
        int lastDate = cal.getActualMaximum(Calendar.DATE);
        cal.add(Calendar.DATE, 1);  //step forward again

        ArrayList<Integer> calList = new ArrayList<Integer>();
        // i runs from 1 to lastDate inclusive, giving exactly lastDate offsets.
        for (int i = 1; i < (lastDate + 1); i++) {
            calList.add(i);
        }

        Emailer emailer = new Emailer(this, calList,false,"");
        emailer.send();
        NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notImanager.cancel(Alarm.NOTIF_ID_REPORT);
    }


    /**
     * Posts the report-ready notice with a Send action aimed at Alarm. REQ_CODE_WEEKLY selects the
     * weekly text and code, and any other value is treated as monthly.
     */
    public void reportNotification(int responsecode) {
        Log.d(TAG, "reportNotification: called");

        //notification
        String channelName = getResources().getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent myIntent = new Intent(this, Alarm.class);
            PendingIntent pendingIntent;
            int notifId;
            String message;
            if (responsecode == Alarm.REQ_CODE_WEEKLY) {
                myIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_WEEKLY);
                // Both branches use the same PendingIntent request code, so they share one
                // PendingIntent. FLAG_UPDATE_CURRENT makes it carry the extras from the most
                // recent call.
                pendingIntent = PendingIntent.getBroadcast(this,
                        Alarm.FINAL_REQ_CODE_WEEKLY, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                message = getString(R.string.weekly_report_ready);
                // notifId is the id of the foreground copy. The lasting notice is posted under
                // NOTIF_ID_REPORT, the id that weeklyReport and monthlyReport cancel.
                notifId = Alarm.FINAL_REQ_CODE_WEEKLY;

            } else {
                myIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_MONTHLY);
                pendingIntent = PendingIntent.getBroadcast(this,
                        Alarm.FINAL_REQ_CODE_WEEKLY, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                message = getString(R.string.monthly_report_ready);
                notifId = Alarm.FINAL_REQ_CODE_MONTHLY;
            }

            // to wake up system to run code
            PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "simpletimekeeper:obuild wake lock 301");
            wakeLock.acquire(1);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.brilania.simpletimekeeper");
            // Unlike the reminders there is no auto-cancel here, so the notice stays after its
            // action is tapped until a report run cancels it.
            builder.setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(getString(R.string.appname))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_action_cal)
                    .addAction(R.drawable.ic_action_cal, getString(R.string.send), pendingIntent);


            Notification notification = builder.build();

            NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("com.brilania.simpletimekeeper", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notImanager.createNotificationChannel(notificationChannel);
            // The channel must exist before startForeground.
            startForeground(notifId, notification);
            notImanager.notify(Alarm.NOTIF_ID_REPORT, notification);

            release(wakeLock);
        } else {
            // Builds the same notice and action as the branch above, but without a channel or
            // startForeground, which do not apply below API 26.
            PowerManager.WakeLock wakeLock;

            Intent myIntent = new Intent(this, Alarm.class);
            PendingIntent pendingIntent;
            String message;
            if (responsecode == Alarm.REQ_CODE_WEEKLY) {
                myIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_WEEKLY);
                pendingIntent = PendingIntent.getBroadcast(this,
                        Alarm.FINAL_REQ_CODE_WEEKLY, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                message = getString(R.string.weekly_report_ready);

            } else {
                myIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_MONTHLY);
                pendingIntent = PendingIntent.getBroadcast(this,
                        Alarm.FINAL_REQ_CODE_WEEKLY, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                message = getString(R.string.monthly_report_ready);
            }
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "simpletimekeeper: autoservice 347");
            wakeLock.acquire(1);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.brilania.simpletimekeeper");
            builder.setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(getString(R.string.appname))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_action_cal)
                    .addAction(R.drawable.ic_action_cal, getString(R.string.send), pendingIntent);

            NotificationManager notImanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notImanager.notify(Alarm.NOTIF_ID_REPORT, builder.build());
            release(wakeLock);
        }


    }



    /**
     * isHeld is checked first because the 1 ms timeout may already have released the lock, and
     * releasing a lock that is not held throws. Any exception is reported instead of ending the
     * service's work.
     */
    private void release(PowerManager.WakeLock wakeLock) {
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                Reporting.report_Event(this, "ERROR", "autoservice", "release");
            }
        }
    }
}
