/*
 * Service that listens for the close broadcast from onCreate to onDestroy and stops itself when
 * the broadcast arrives. applyNotiKeepMech puts it in the foreground under a low-importance
 * notification channel, and unApplyNotiKeepMech takes it out again, removing the notification. It
 * supports no binding.
 */
package com.jalnetia.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import uni.dcloud.io.uniplugin_stepcounter.R;

/**
 * A service that can keep itself in the foreground with a notification, and that stops itself on
 * the close broadcast (Utils.getCloseBrodecastIntent()).
 */
public class NotiService extends Service {
    private static final int NOTI_ID = 1001;
    private static final String CHANNEL_ID = "location";

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Utils.CLOSE_BRODECAST_INTENT_ACTION_NAME);
        // The flag form of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 前台通知保活
     */
    public void applyNotiKeepMech() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists adds no second channel, so this can run on
        // every call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.title_notification_bar))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build();
        // The fixed id means a repeated call replaces the same notification.
        startForeground(NOTI_ID, notification);
    }

    public void unApplyNotiKeepMech() {
        // The service keeps running after leaving the foreground.
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
