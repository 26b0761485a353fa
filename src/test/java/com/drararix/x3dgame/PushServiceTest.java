/*
 * Uses the push service through its AIDL interface the way a remote caller would. The main
 * looper's clock is advanced to check two cases. A scheduled notification posts only after its
 * delay, with the given title and text and a content intent that opens the game activity.
 * Unscheduled ones never post.
 */
package com.drararix.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drararix.pushservice.aidl.INotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a freshly created service.
     */
    private final ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
    private final IBinder binder = service.get().onBind(new Intent());

    /** The service as another process sees it: its calls go through the Proxy and onTransact. */
    private final INotificationService remote = INotificationService.Stub.asInterface(new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handing the raw transaction to the service's binder makes every call pass through
            // parceling on both sides.
            return binder.transact(code, data, reply, flags);
        }
    });

    /**
     * Returns the notification the shadow manager holds for the id, or null if none was posted.
     */
    private static Notification posted(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static void pass(int seconds) {
        shadowMainLooper().idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void dueNotificationIsPostedAndOpensTheGame() throws Exception {
        // Here 2 works as a delay in seconds. Nothing is posted after 1 second, and the
        // notification is there after 2.
        assertTrue(remote.scheduleNotification(7, 2, "보상", "접속 보상이 도착했습니다", 0));
        pass(1);
        assertNull(posted(7));
        pass(1);
        Notification notification = posted(7);
        assertEquals("보상", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("접속 보상이 도착했습니다", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(X3DGameActivity.class.getName(), open.getComponent().getClassName());
        // Comparing with equals means SINGLE_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
    }

    @Test
    public void unscheduledNotificationsNeverCome() throws Exception {
        remote.scheduleNotification(1, 5, "one", "1", 0);
        remote.scheduleNotification(2, 5, "two", "2", 0);
        remote.scheduleNotification(3, 5, "three", "3", 0);
        // The first unschedule removes id 1 and returns true. Repeating it finds nothing and
        // returns false.
        assertTrue(remote.unscheduleNotification(1));
        assertFalse(remote.unscheduleNotification(1));
        // This still returns true because ids 2 and 3 were pending.
        assertTrue(remote.unscheduleAllNotifications());
        // Six seconds passes the 5-second delay, so any notification that survived would have
        // posted.
        pass(6);
        assertNull(posted(1));
        assertNull(posted(2));
        assertNull(posted(3));
    }
}
