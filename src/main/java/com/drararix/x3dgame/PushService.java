/*
 * Push service that posts each message as a notification which brings up the game activity when
 * tapped.
 */
package com.drararix.x3dgame;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.drararix.pushservice.QdPushService;

public class PushService extends QdPushService {

    public PushService() {
        Log.d("sgkoreasdk_log", "Constructor - PushService()");
    }

    protected void popNotificationNow(int id , String title, String msg) {

        Intent backintent = new Intent(this, X3DGameActivity.class);
        // SINGLE_TOP lets an instance already at the top take the intent through onNewIntent
        // instead of a new one being stacked.
        backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent backactivity = PendingIntent.getActivity(this, 0, backintent, 0);
		Log.d("sgkoreasdk_log", "popNotificationNow : PushService()");
		Notification.Builder builder = new Notification.Builder(this)
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(backactivity);
		// Posting with an id that is already shown replaces that notification.
		this.getNotificationManager().notify(id, builder.build());
    }
}
