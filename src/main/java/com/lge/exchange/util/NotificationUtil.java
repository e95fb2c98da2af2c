/*
 * Puts a service into the foreground with a short-lived notification on a hidden,
 * minimum-importance channel, then tears the channel down a second later. startForegroundService
 * creates the channel when no id is set, cancels any pending teardown, starts the foreground
 * service and posts the same notification. DeleteChannel then stops EasManagerService when
 * EasAccount.isExisted() is false, deletes the channel and recreates it, so the next call finds a
 * channel ready. The channel id lives in a volatile static, and channel changes run under the
 * class lock.
 */
package com.lge.exchange.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lge.exchange.R;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.service.EasManagerService;

public class NotificationUtil {
    private static final int SERVICE_NOTIFY_ID = 256;
    /**
     * Used only as a number whose decimal string becomes the channel id.
     */
    private static final int NOTIFY_CHANNEL_SERVICE = 50 * 1024 * 1024;
    private static final int TIME_DELAY = 1000;
    /**
     * A Handler built with no Looper binds to the thread that initializes this class, which must
     * have a Looper; delayed teardowns run on that thread.
     */
    private static Handler sHandler = new Handler();
    private static volatile String sChannelId = null;

    private static void createNotifyChannelId() {
        Context context = EasContext.getContext();

        NotificationManager nm = getNotificationManager();
        if (nm == null) {
            EasLog.e(" NotificationManager is null ");
            return;
        }
        CharSequence channelName = context.getString(R.string.noti_channel_services);
        synchronized (NotificationUtil.class) {
            // The id is fixed, so an existing channel is renamed to the current string instead of
            // being duplicated.
            sChannelId = String.valueOf(NOTIFY_CHANNEL_SERVICE);
            NotificationChannel notifyChannel = nm.getNotificationChannel(sChannelId);
            if (notifyChannel == null) {
                notifyChannel = new NotificationChannel(sChannelId, channelName, NotificationManager.IMPORTANCE_MIN);
                EasLog.d("Created Notification channelId : " + sChannelId);
            } else {
                notifyChannel.setName(channelName);
            }
            // setHideChannel exists only on LG's platform, so it is called by reflection.
            try {
                NotificationChannel.class.getMethod("setHideChannel", boolean.class).invoke(notifyChannel, true);
            } catch (ReflectiveOperationException e) {
                EasLog.d("setHideChannel not available: " + e);
            }
            nm.createNotificationChannel(notifyChannel);
        }
    }

    public static void startForegroundService(Service service) {
        if (service == null) {
            EasLog.e("service is null !!");
            return;
        }
        if (TextUtils.isEmpty(sChannelId))
            createNotifyChannelId();

        // Passing null removes every pending DeleteChannel, so repeated starts within a second
        // push the teardown back.
        sHandler.removeCallbacksAndMessages(null);

        Notification notification = getNotification();
        service.startForeground(SERVICE_NOTIFY_ID, notification);

        NotificationManager nm = getNotificationManager();
        if (nm != null) {
            nm.notify(SERVICE_NOTIFY_ID, notification);
            EasLog.d("Notified as foreground Service !!!!");
        }
        // Schedules the teardown TIME_DELAY (1000 ms) after the notification is posted.
        deleteNotificationChannel(service);
    }

    private static void deleteNotificationChannel(Service service){
        sHandler.postDelayed(new DeleteChannel(service), TIME_DELAY);
    }

    private static class DeleteChannel implements Runnable {
        private Service mService;

        DeleteChannel(Service service) {
            mService = service;
        }

        @Override
        public void run() {
            NotificationManager nm = NotificationUtil.getNotificationManager();
            if (nm == null)
                return;
            if (!EasAccount.isExisted()) {
                synchronized (NotificationUtil.class) {
                    if (mService != null) {
                        EasLog.d("No Exchange accounts !!!");
                        mService.stopService(new Intent(mService, EasManagerService.class));
                    }
                }
            }
            // Runs whether or not the service was stopped; recreating the channel right after
            // keeps sChannelId usable by the next startForegroundService call.
            nm.deleteNotificationChannel(sChannelId);
            EasLog.d("DeleteChannel : " + sChannelId);
            createNotifyChannelId();
        }
    }

    private static Notification getNotification() {
        String notiTitle = EasContext.getContext().getResources().getText(R.string.foreground_notification_body_text).toString();

        // The notification auto-cancels on tap and times out after 100 ms, so it disappears almost
        // at once.
        Notification notification = new Notification.Builder(EasContext.getContext(), sChannelId)
               .setContentTitle(notiTitle)
               .setAutoCancel(true)
               .setTimeoutAfter(100)
               .setSmallIcon(R.drawable.stat_notify_email_generic)
               .setWhen(System.currentTimeMillis()).build();
        EasLog.d("Notification for Exchange Service !!!!");

        return notification;
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) EasContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
