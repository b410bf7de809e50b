/*
 * Runs clock-in and clock-out requests in the background. Each intent carries an "action" extra of
 * "clock_in" or "clock_out". A request that repeats the current clock status is dropped; otherwise
 * the service clocks out, clocks in with an empty location, or opens Clock_In_With when location
 * or reminder input is wanted. In onCreate it promotes itself to the foreground, through a
 * notification channel on Oreo and later.
 */
package com.brilania.easytimecard;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Clock_Service extends IntentService {

    private final String TAG = "CLock_Service";
    /**
     * Names the IntentService worker thread through super(ACTION) and prefixes the notification
     * channel id.
     */
    public static final String ACTION = "com.brilania.simpletimekeeper.Clock_Service";
    Workhistory workhistory;

    public Clock_Service(){
        super(ACTION);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Foreground is entered in onCreate, before any intent is handled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//oreo requires.
            startCustomForeGround();
        }else{
            //run as a foreground service on older versions.
            startForeground(1, new Notification());
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: ");
        workhistory = Workhistory.getInstance(Clock_Service.this);
        // Expects an "action" extra on every intent; autoClockProtection compares it before any
        // branch runs.
        String action = intent.getStringExtra("action");
        if(autoClockProtection(action)){return;}//cancels out the clocking of the app if we are double clocking.

        if(action.equals("clock_out")){Log.d(TAG, "onHandleIntent: out");clock_Out();
        }else if(action.equals("clock_in")){Log.d(TAG, "onHandleIntent: in"); if(!workhistory.getBoolean("locbool") && !workhistory.getBoolean("rembool")) {
            Log.d(TAG, "onHandleIntent: basic");clock_In_Basic();}else{Log.d(TAG, "onHandleIntent: adv"); clock_In_Advanced(); }
        }else{Log.d(TAG, "onHandleIntent: error");}
    }

    private boolean autoClockProtection(String action){

        // The first element of checkClockStatus is cast to Boolean and read as "currently clocked
        // in" by the two checks below.
        boolean clockStatus = (Boolean) workhistory.checkClockStatus()[0];
        /* protect from ourselves */
        if(clockStatus && action.equals("clock_in")){createWarningToast("widget double in");return true;}
        if(!clockStatus && action.equals("clock_out")){createWarningToast("widget double out");return true;}

        return false;

    }

    private void createWarningToast(String warning){

        // Only logs; nothing is shown to the user.
        Log.d(TAG, "createWarningToast: " + warning);

    }

    private void clock_Out(){
        Log.d(TAG, "clock_Out: ");
        workhistory.clockOutNow();
    }

    private void clock_In_Basic(){//simple clock in
        Log.d(TAG, "clock_In_Basic: ");
        workhistory.clockInNow("");
    }

    private void clock_In_Advanced(){//more advanced clockin

        Log.d(TAG, "clock_In_Advanced: ");

        Intent i = new Intent(Clock_Service.this, Clock_In_With.class);
        // NEW_TASK is required to start an activity from a service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startCustomForeGround(){
        String channelId = ACTION + ".Custom";
        String channelName = " My clock service";

        // A channel with no importance, and an ongoing minimum-priority notification, give a
        // foreground notification that stays as unobtrusive as possible.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId );
        Notification notification = notificationBuilder.setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);

    }

}
