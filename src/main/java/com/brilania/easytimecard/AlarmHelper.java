/*
 * Builds and posts the app's notifications and runs the scheduled weekly and monthly reports.
 * Alarm creates one instance for each broadcast with the receiving Context. The notification
 * methods take a wake lock with a 1 ms timeout, post a notification on Alarm.CHANNEL_ID, and then
 * hand the lock to release. On API 26 and above they first create the channel. The report methods
 * build a list of day numbers for Emailer and then cancel the report notification that
 * reportNotification posted.
 */
package com.brilania.easytimecard;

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

public class AlarmHelper {

    /**
     * Supplied by the caller. It is used for string resources, the PowerManager, and the
     * NotificationManager.
     */
    Context context;
    private String TAG = "AlarmHelper";

    public AlarmHelper(Context context) {
        this.context = context;
    }

    /**
     * Posts the "clock out soon" notification under Alarm.NOTIF_ID_CLOCK_OUT. setAutoCancel lets a
     * tap dismiss it.
     */
    public void clockOutAlarm(){
        CharSequence name = context.getResources().getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "easytimecard:alarmhelp40");
            // The 1 ms timeout lets the lock end by itself even if release is never reached. This
            // is why release checks isHeld before releasing.
            wl.acquire(1L);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Alarm.CHANNEL_ID);
            mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(context.getResources().getString(R.string.appname))
                    .setContentText(context.getResources().getString(R.string.clockoutsoon))
                    .setSmallIcon(R.drawable.ic_launcher_background)
                  ;
            Notification notif = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // A channel must exist before a notification is posted on API 26 and above. Creating
            // one with an existing id does not add a second channel.
            NotificationChannel mChannel = new NotificationChannel(Alarm.CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(Alarm.NOTIF_ID_CLOCK_OUT, notif);
            release(wl);
        }else {

            // Below API 26, channels do not exist, so none is created and NotificationCompat
            // ignores the channel id.
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "easytimecard:alarmhelper66");
            wl.acquire(1L);

          NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Alarm.CHANNEL_ID);
          mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(context.getResources().getString(R.string.appname))
                    .setContentText(context.getResources().getString(R.string.clockoutsoon))
                    .setSmallIcon(R.drawable.ic_launcher_background)
                  ;
            Notification notif = mBuilder.build();
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(Alarm.NOTIF_ID_CLOCK_OUT, notif);
            release(wl);
        }
    }

    /**
     * Same steps as clockOutAlarm, but with the "clock in soon" text and a different icon. It
     * posts under the same id as clockOutAlarm, so a newer one of these two notifications replaces
     * an older one still showing.
     */
    public void clockInAlarm(){
        CharSequence name = context.getResources().getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "easytimecard:alarmhelper100");
            wl.acquire(1L);


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Alarm.CHANNEL_ID);
            mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(context.getResources().getString(R.string.appname))
                    .setContentText(context.getResources().getString(R.string.clockinsoon))
                    .setSmallIcon(R.drawable.ic_action_name)
                  ;
            Notification notif = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(Alarm.CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(Alarm.NOTIF_ID_CLOCK_OUT, notif);
            release(wl);
        }else {

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "easytimecard:alarmhelper125");
            wl.acquire(1L);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Alarm.CHANNEL_ID);
            mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(context.getResources().getString(R.string.appname))
                    .setContentText(context.getResources().getString(R.string.clockinsoon))
                    .setSmallIcon(R.drawable.ic_action_name)
                 ;
            Notification notif = mBuilder.build();
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(Alarm.NOTIF_ID_CLOCK_OUT, notif);
            release(wl);
        }
    }


    /**
     * Sends a report covering every day of the week through Emailer, then removes the "report
     * ready" notification.
     */
    public void weeklyReport(){
        Log.i(TAG, "weeklyReport: ");
        ArrayList<Integer> days = new ArrayList<>();
        // Adds 1 to 7, which are the values of Calendar.SUNDAY through Calendar.SATURDAY.
        for (int i = 1; i < 8; i++) {
            days.add(i);//adds all days of week
        }

        Emailer sendReport = new Emailer(context, days, false, "");
        sendReport.send();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // This removes the persistent notification from reportNotification, which does not use
        // setAutoCancel.
        mNotificationManager.cancel(Alarm.NOTIF_ID_REPORT);
    }

    /**
     * Sends a report with every day number of the previous month. The list relies on this running
     * on the 1st of a month, as set by Alarm.setAlarmMonthlyReport.
     */
    public void monthlyReport(){
        Log.i(TAG, "monthlyReport: ");
        Calendar calendar = new GregorianCalendar();
        // Stepping back one day lands in the previous month when run on the 1st. For example, on
        // March 1 of a non-leap year this gives February 28, so maxInMonth is 28 and the list
        // holds 1 to 28.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int maxInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//all days in the month before
        calendar.add(Calendar.DAY_OF_MONTH, 1);//go back to current month
        ArrayList<Integer> daysWorked = new ArrayList<>();

        for (int i = 1; i < maxInMonth + 1; i++) {
            daysWorked.add(i);//add all days in month before since this alarm is set of first of current month
        }

        Emailer sendReport = new Emailer(context, daysWorked, false, "");
        sendReport.send();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Alarm.NOTIF_ID_REPORT);
    }

    /**
     * Posts a "report ready" notification with a "send" action that broadcasts a FINAL_ code back
     * to Alarm. Alarm passes that code on to AutomaticService. REQ_CODE_WEEKLY selects the weekly
     * text, and any other code selects the monthly text.
     */
    public void reportNotification(int requestCode) {
        Log.d(TAG, "reportNotification: called");
        CharSequence name = context.getResources().getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= 26) {
            PendingIntent pI;
            String title;
            Intent notifyIntent = new Intent(context, Alarm.class);

            if (requestCode == Alarm.REQ_CODE_WEEKLY) {
                // The action carries a FINAL_ code rather than the scheduling code, so tapping
                // "send" does not re-enter the weekly branch of Alarm.onReceive.
                notifyIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_WEEKLY);
                notifyIntent.setClass(context, Alarm.class);
                pI = PendingIntent.getBroadcast(context, Alarm.FINAL_REQ_CODE_WEEKLY, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                title = context.getResources().getString(R.string.weekly_report_ready);
            } else {
                notifyIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_MONTHLY);
                notifyIntent.setClass(context, Alarm.class);
                pI = PendingIntent.getBroadcast(context, Alarm.FINAL_REQ_CODE_WEEKLY, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                title = context.getResources().getString(R.string.monthly_report_ready);
            }

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "easytimecard:alarmhelper235");
            wl.acquire(1L);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Alarm.CHANNEL_ID);
            // There is no setAutoCancel here, so the notification stays until weeklyReport or
            // monthlyReport cancels NOTIF_ID_REPORT.
            mBuilder.setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(context.getResources().getString(R.string.appname))
                    .setContentText(title)
                    .setSmallIcon(R.drawable.ic_action_cal)
                    .addAction(R.drawable.ic_action_cal, context.getResources().getString(R.string.send), pI)
            ;

            Notification notif = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(Alarm.CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(Alarm.NOTIF_ID_REPORT, notif);
            release(wl);
        } else {
            // Builds the same notification as the branch above, without creating a channel.
            PendingIntent pI;
            String title;
            Intent notifyIntent = new Intent(context, Alarm.class);

            if (requestCode == Alarm.REQ_CODE_WEEKLY) {
                notifyIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_WEEKLY);
                pI = PendingIntent.getBroadcast(context, Alarm.FINAL_REQ_CODE_WEEKLY, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                title = context.getResources().getString(R.string.weekly_report_ready);
            } else {
                notifyIntent.putExtra(Alarm.REQCODE, Alarm.FINAL_REQ_CODE_MONTHLY);
                pI = PendingIntent.getBroadcast(context, Alarm.FINAL_REQ_CODE_WEEKLY, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                title = context.getResources().getString(R.string.monthly_report_ready);
            }

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "easytimecard:alarmhelp281");
            wl.acquire(1L);


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Alarm.CHANNEL_ID);
            mBuilder.setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(context.getResources().getString(R.string.appname))
                    .setContentText(title)
                    .setSmallIcon(R.drawable.ic_action_cal)
                    .addAction(R.drawable.ic_action_cal, context.getResources().getString(R.string.send), pI)
            ;

            Notification notif = mBuilder.build();
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(Alarm.NOTIF_ID_REPORT, notif);
            release(wl);

        }
    }

    /**
     * Releases the lock only while it is still held. With the 1 ms acquire timeout, it has usually
     * lapsed already, and releasing an unheld lock throws.
     */
    public void release(PowerManager.WakeLock wakeLock) {
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                // A failure here is logged through Reporting instead of being rethrown, so posting
                // the notification is not undone.
                Reporting.report_Event(context, "ERROR", "AlarmHelper 317", "release");
            }
        }
    }
}
