/*
 * Holds one static partial wake lock shared by all callers, for at most ten seconds. Acquiring
 * while a lock exists does nothing, and releasing clears it so the next acquire makes a new one.
 */
package com.ixrilin.wishbeen.common.common.notification;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a notification is being posted.
 */
public class LockWaker {
    private static final long MAX_HOLD_MS = 10000;
    private static PowerManager.WakeLock sCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wishbeen:notification");
        sCpuWakeLock.acquire(MAX_HOLD_MS);
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock == null) return;
        // The timed acquire may already have run out, so release is called only while the lock is
        // still held.
        if (sCpuWakeLock.isHeld()) sCpuWakeLock.release();
        sCpuWakeLock = null;
    }
}
