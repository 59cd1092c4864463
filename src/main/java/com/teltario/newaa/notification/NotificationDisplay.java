/*
 * Shows and updates an upload progress notification under an id given by the caller. newBuilder
 * returns a builder tied to the upload channel where the platform needs one. create must run
 * before updateStatus, because it sets the manager and builder that updateStatus uses.
 * updateStatus then cancels the notification, reposts it with new progress, or, once progress
 * equals max, cancels it and posts ErrNotification instead.
 */
package com.teltario.newaa.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;

public class NotificationDisplay {
    private Context mContext;

    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;

    private int mId;
    /**
     * Used only in the starting text.
     */
    private int mTotal;

    private static final String CHANNEL_ID = "upload";

    /**
     * A builder on the upload channel, which Android 8 and later need before they show a
     * notification; creating an existing channel again changes nothing.
     */
    static Notification.Builder newBuilder(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.upload_channel_name), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public NotificationDisplay(Context context, int id, int total) {
        mContext = context;
        mId = id;
        mTotal = total;
        Util.log("notification id :" + id);
    }

    /**
     * Starts the text as "( 0/total )", so a total of 5 gives "( 0/5 )", with a bar out of 100 at
     * 0; later updates change the bar's max.
     */
    public void create(){
        //LargeIcon
        Resources res = mContext.getResources();
        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //set Notification style
        mBuilder = newBuilder(mContext)
                .setContentTitle(mContext.getResources().getString(R.string.upload_title))
                .setContentText(mContext.getResources().getString(R.string.upload_progress) + "( 0/" + mTotal + " )")
                .setSmallIcon(R.drawable.upload_icon)
                .setLargeIcon(largeIcon)
                .setProgress(100, 0, false);

        //Display the notification
        mNotifyManager.notify(mId, mBuilder.build());
    }

    /**
     * A true result cancels the notification at once, without touching its text. Otherwise the
     * title and content are set. For example, progress 3 and max 5 reposts with a bar at 3 of 5,
     * while progress 5 and max 5 removes this notification and posts the ErrNotification message
     * in its place.
     */
    public void updateStatus(String title, String content, int progress, int max, boolean result) {
        if (result) {
            mNotifyManager.cancel(mId);
            return;
        }

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);

        if (progress == max) {
            Util.log("upload success, cancel notification");
            mNotifyManager.cancel(mId);
            ErrNotification.getInstance(mContext).create();
        } else {
            mBuilder.setProgress(max, progress, false);
            // Reposting under the same id updates the visible notification in place.
            mNotifyManager.notify(mId, mBuilder.build());
        }
    }
}
