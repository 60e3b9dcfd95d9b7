/*
 * Debounces clicks for each listener instance, using the uptime clock, which doesn't jump when the
 * wall time changes.
 */
package com.meta.android.mpg.mix.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that comes less than MIN_CLICK_INTERVAL ms after the last one it let through.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A value of 0 means no click yet. Dropped clicks don't move lastClickTime, so of clicks
        // at 5000, 5600 and 6000 ms, the first and third run.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);

}
