/*
 * Debounces events. Each push schedules a job on the Handler after the delay, and when a job fires
 * it calls its listener only if it is still the most recently pushed one. A burst of pushes within
 * the delay therefore yields one call with the last object, and stop() suppresses pending jobs
 * until the next push.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Handler;

public class PrevEventFilter {
    private boolean               isStopped = false;
    private ScheduledJob          lastJob;
    /**
     * new Handler() binds to the Looper of the thread that constructs the filter, so jobs run on
     * that thread.
     */
    public Handler                handler   = new Handler();
    private int                   mDely;

    public PrevEventFilter(int dely) {
        mDely = dely;
    }

    public void push(EventListener listener, Object obj) {
        // A new push clears the stop flag, so the job it schedules can fire again.
        isStopped = false;
        ScheduledJob job = new ScheduledJob(listener, obj);
        lastJob = job;
        handler.postDelayed(job, mDely);

    }

    public void stop() {
        isStopped = true;
    }

    public void push(EventListener listener) {
        push(listener, null);
    }

    public interface EventListener<T> {
        public void onEvent(T t);
    }

    public class ScheduledJob implements Runnable {

        private EventListener mListener;
        private Object        mObj;

        public ScheduledJob(EventListener listener, Object obj) {
            mListener = listener;
            mObj = obj;
        }

        @Override
        public synchronized void run() {
            if (isStopped) {
                return;
            }
            // A job replaced by a later push does nothing when its delay expires.
            if (lastJob == this) {
                mListener.onEvent(mObj);
                return;
            }
        }

    }
}
