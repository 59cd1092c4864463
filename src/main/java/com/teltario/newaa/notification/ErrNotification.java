/*
 * Posts a fixed upload-failure notification that reopens MainActivity when tapped. One instance is
 * kept per process, created lazily with double-checked locking. Its builder is static, so each
 * create call reuses and resets the same builder and posts under the same id, replacing any
 * earlier post.
 */
package com.teltario.newaa.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

public class ErrNotification {

    /**
     * A fixed id means each new post replaces the previous one instead of adding another.
     */
    static final int ID = -1;
    Context mContext;
    private NotificationManager mNotifyManager;
    private static Notification.Builder mBuilder;
    /**
     * volatile ensures that a thread seeing a non-null value in the unlocked check also sees a
     * fully constructed object.
     */
    private static volatile ErrNotification instance = null;

    /**
     * Only the first call's context is used; contexts passed in later calls are ignored.
     */
    public static ErrNotification getInstance(Context context) {
        if (instance==null) {
            synchronized (ErrNotification.class){
                if (instance==null) {
                    mBuilder = NotificationDisplay.newBuilder(context);
                    instance = new ErrNotification(context);
                }
            }
        }
        return instance;
    }

    /**
     * create needs the static builder, which only getInstance sets.
     */
    public ErrNotification(Context context) {
        mContext = context;
    }

    public void create(){
        //LargeIcon
        Resources res = mContext.getResources();
        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //set Notification style
        mBuilder.setContentTitle(mContext.getResources().getString(R.string.upload_offline_title))
                .setContentText(mContext.getResources().getString(R.string.upload_fail_content))
                .setSmallIcon(R.drawable.upload_error)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true);

        //set open Activity
        setIntent();

        //Display the notification
        mNotifyManager.notify(ID, mBuilder.build());
    }

    void setIntent(){
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it, instead of stacking another one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("isFromNotification", true);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(intent);
    }
}
