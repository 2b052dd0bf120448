package com.obsatro.mydrive.distributedsocksserver.tcp;

import java.util.LinkedList;
import java.util.List;

/**
 * Timers of the "TCP Selector" thread, kept in order of expiry. The selector waits at most until
 * the first one expires, then runs the expired ones (TcpServiceImpl.checkTimers). Used from that
 * thread only.
 */
class TimerList {
    private final List<TimerTask> mTimers = new LinkedList<>();

    /** Adds a timer that runs runnable after delayInSeconds. */
    TimerTask createTimer(int delayInSeconds, Runnable runnable) {
        TimerTask task = new TimerTask(System.currentTimeMillis() + delayInSeconds * 1000L, runnable);
        int index = 0;
        while (index < mTimers.size() && mTimers.get(index).mExpiresAtMS <= task.mExpiresAtMS) {
            index++;
        }
        mTimers.add(index, task);
        return task;
    }

    boolean hasActiveTimers() {
        return !mTimers.isEmpty();
    }

    TimerTask getFirst() {
        return mTimers.get(0);
    }

    /** At least 1, because Selector.select(0) would wait without end. */
    long getDelayFirstTimerInMS() {
        return Math.max(1, getFirst().mExpiresAtMS - System.currentTimeMillis());
    }

    void clear() {
        mTimers.clear();
    }

    class TimerTask {
        private final long mExpiresAtMS;
        private final Runnable mRunnable;

        private TimerTask(long expiresAtMS, Runnable runnable) {
            mExpiresAtMS = expiresAtMS;
            mRunnable = runnable;
        }

        boolean isExpired(long currentTimeInMS) {
            return currentTimeInMS >= mExpiresAtMS;
        }

        /** Leaves the list, then runs. */
        void executeRunnable() {
            cancel();
            mRunnable.run();
        }

        void cancel() {
            mTimers.remove(this);
        }
    }
}
