package com.brilania.easytimecard;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls onTick once a second from a background timer, from begin until stop. onTick runs off the
 * UI thread, so it must hop to the UI thread itself before touching views.
 */
public abstract class StopWatch {

    private Timer timer;

    public void begin() {
        // A second call to begin cancels the running timer first, so only one timer ever ticks.
        stop();
        timer = new Timer(true);
        // A daemon timer does not keep the process alive. The first tick is immediate, and at
        // fixed rate, ticks missed after a stall are run to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onTick();
            }
        }, 0, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    abstract void onTick();
}
