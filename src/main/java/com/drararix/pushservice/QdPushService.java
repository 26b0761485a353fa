/*
 * Lets bound clients schedule local notifications by id on the main thread's Handler, then calls
 * the subclass's popNotificationNow when each one comes due. mScheduled maps every pending id to
 * its Runnable, so a later schedule, an unschedule or an unschedule-all can take it off the
 * Handler. A Runnable drops its own entry before posting. Each access to mScheduled holds its
 * lock, because binder calls arrive on binder threads while the Runnables run on the main thread.
 */
package com.drararix.pushservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.drararix.pushservice.aidl.INotificationService;

/**
 * Local notification service. Clients bind it and schedule notifications through
 * INotificationService; when one is due, popNotificationNow posts it.
 */
public abstract class QdPushService extends Service {

    /**
     * Bound to the main looper, so popNotificationNow runs on the main thread whichever binder
     * thread scheduled it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Notifications that are not yet due, by id.
     */
    private final SparseArray<Runnable> mScheduled = new SparseArray<Runnable>();

    private final INotificationService.Stub mBinder = new INotificationService.Stub() {

        /**
         * The delay is in seconds; a later call with the same id replaces the earlier one.
         */
        @Override
        public boolean scheduleNotification(final int notificationId, int delay, final String title, final String message, int type) {
            // The Runnable removes its own map entry before posting, so once it has fired,
            // unscheduleNotification for this id returns false.
            Runnable pop = new Runnable() {
                @Override
                public void run() {
                    synchronized (mScheduled) {
                        mScheduled.remove(notificationId);
                    }
                    popNotificationNow(notificationId, title, message);
                }
            };
            // Cancelling and replacing under one lock keeps at most one Runnable per id queued:
            // scheduling id 7 with a delay of 60 and then 10 leaves only the 10-second one.
            synchronized (mScheduled) {
                Runnable earlier = mScheduled.get(notificationId);
                if (earlier != null) {
                    mHandler.removeCallbacks(earlier);
                }
                mScheduled.put(notificationId, pop);
            }
            // Converts seconds to milliseconds as a long, so a delay of 3 becomes 3000 ms and
            // large delays don't overflow int.
            mHandler.postDelayed(pop, delay * 1000L);
            return true;
        }

        @Override
        public boolean unscheduleNotification(int notificationId) {
            synchronized (mScheduled) {
                Runnable pop = mScheduled.get(notificationId);
                if (pop == null) {
                    return false;
                }
                // Both the Handler callback and the map entry go, so the notification never fires
                // and a second call returns false.
                mHandler.removeCallbacks(pop);
                mScheduled.remove(notificationId);
                return true;
            }
        }

        @Override
        public boolean unscheduleAllNotifications() {
            synchronized (mScheduled) {
                for (int i = 0; i < mScheduled.size(); i++) {
                    mHandler.removeCallbacks(mScheduled.valueAt(i));
                }
                // Cleared only after the loop, because removing entries inside it would shift the
                // indices that valueAt walks.
                mScheduled.clear();
            }
            return true;
        }

        @Override
        public void stopNotificationService() {
            stopSelf();
        }

        @Override
        public boolean setForgroundProcName(String procName) {
            return true;
        }

        @Override
        public boolean setForgroundProcPid(int pid) {
            return true;
        }

        @Override
        public boolean setPushPollRequestUrlString(String url, String data, int first, int second, int third, int fourth) {
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives subclasses the system NotificationManager to post with from popNotificationNow.
     */
    protected NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Posts the notification that has just come due.
     */
    protected abstract void popNotificationNow(int id, String title, String msg);
}
