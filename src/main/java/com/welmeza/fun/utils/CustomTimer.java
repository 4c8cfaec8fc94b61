/*
 * Runs a callback after a fixed delay on an android Handler, once or repeatedly. isScheduling
 * records whether a run is posted, so startTimer skips a second post while one is pending.
 */
package com.welmeza.fun.utils;

import android.os.Handler;

public class CustomTimer {
    public CustomTimerCallBack callBack;
    /**
     * Delay in milliseconds, passed to postDelayed.
     */
    private int mInterval;
    private boolean mIsRepeart;
    public boolean isScheduling;
    /**
     * new Handler() binds to the constructing thread's Looper, so callbacks run on that thread.
     */
    private final Handler mHandler = new Handler();
    Runnable mRunnable;

    public CustomTimer(int duration, boolean isRepeart) {
        this.mInterval = duration;
        this.mIsRepeart = isRepeart;
        initHandler();
    }

    private void initHandler() {
        CustomTimer weakSelf = this;
        mRunnable = new Runnable() {
            public void run() {
                // A one-shot run clears the flag, so startTimer can post it again.
                weakSelf.isScheduling = false;
                // A repeating run reposts itself before the callback, so the next run is pending
                // and scheduled while the callback runs: startTimer then keeps it and stopTimer
                // removes it.
                if (weakSelf.mIsRepeart) {
                    mHandler.postDelayed(this, mInterval);
                    weakSelf.isScheduling = true;
                }
                if (callBack != null) {
                    callBack.timerCallback(weakSelf);
                }
            }
        };
    }

    public void startTimer(boolean isRestart) {
        if (isRestart) {
            // Removing the pending run first makes the delay count from now.
            stopTimer();
        }
        if (!isScheduling) {
            mHandler.postDelayed(mRunnable, mInterval);
            isScheduling = true;
        }
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mRunnable);
        isScheduling = false;
    }

    public interface CustomTimerCallBack {
        void timerCallback(CustomTimer timer);
    }
}
