/*
 * Drives a home-screen widget whose one button mirrors the clocked-in state kept by Workhistory.
 * onUpdate redraws each widget through updateAppWidget, which shows either a red CLOCK OUT button
 * with the current location or a green CLOCK IN button, and attaches a broadcast back to this
 * provider. onReceive catches that broadcast and passes its clock_in or clock_out extra to
 * Clock_Service.
 */
package com.brilania.easytimecard;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class TimeWidget extends AppWidgetProvider {

    private static final String TAG = "TimeWidget";
    private static int REQCODE = 1345;
    /**
     * Action of the button broadcast; onReceive matches it to tell button clicks from the standard
     * widget broadcasts.
     */
    public static String WIDGET_BUTTON = "com.brilania.easytimecard.WIDGET_BUTTON";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        Log.d(TAG, "updateAppWidget: ---------------");

        // Construct the RemoteViews object
        Workhistory workhistory = Workhistory.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.time_widget);

        if (workhistory.clockedInNow()) {
            // Looks up the drawable by name at runtime; getIdentifier returns 0 if no drawable has
            // that name.
            views.setInt(R.id.widgButton, "setBackgroundResource",
                    context.getResources().getIdentifier("attractiveredsmall", "drawable",
                            context.getPackageName()));
            views.setTextViewText(R.id.widgButton, "CLOCK OUT");
            String currentLocation = workhistory.currentLocation();
            // Cut to 14 characters to fit the widget label.
            if (currentLocation.length() > 14)
                currentLocation = currentLocation.substring(0, 14);
            views.setTextViewText(R.id.widgetTextView, currentLocation);
            views.setOnClickPendingIntent(R.id.widgButton, getPendingIntent(context,
                    appWidgetId, "clock_out"));
        }  else {
            views.setInt(R.id.widgButton, "setBackgroundResource",
                    context.getResources().getIdentifier("attractivegreensmall", "drawable",
                            context.getPackageName()));
            views.setTextViewText(R.id.widgButton, "CLOCK IN");
            views.setTextViewText(R.id.widgetTextView, "Easy Time Card");
            views.setOnClickPendingIntent(R.id.widgButton, getPendingIntent(context,
                    appWidgetId, "clock_in"));
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static PendingIntent getPendingIntent(Context context, int appWidgetId, String pAction) {
        Log.d(TAG, "getPendingIntent: " + pAction);
        Intent btnIntent = new Intent(context, TimeWidget.class);
        btnIntent.setAction(WIDGET_BUTTON);
        btnIntent.putExtra("action", pAction);

        // The intent differs only in its extra, which PendingIntent matching ignores, and the
        // request code is fixed. All widgets therefore share one PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its action extra with the value built most recently.
        return PendingIntent.getBroadcast(context, REQCODE, btnIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call passes the standard widget broadcasts, such as updates, on to
        // onUpdate.
        super.onReceive(context, intent);
        if (WIDGET_BUTTON.equals(intent.getAction())) {

            Log.d(TAG, "onReceive: working---------------------------------" +
                    intent.getStringExtra("action"));
            Intent intent2 = new Intent();
            intent2.setClass(context, Clock_Service.class);
            intent2.putExtra("action", intent.getStringExtra("action"));

            // From Android 8.0 a service started from the background must be started as a
            // foreground service, which must then call startForeground soon after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent2);
            else context.startService(intent2);

        }
    }


}
