package com.teltario.newaa;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.teltario.newaa.greendao.gen.DaoMaster;
import com.teltario.newaa.greendao.gen.DaoSession;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.List;

/**
 * The application: sets up the preferences, the greenDAO session of the signed-in account, the
 * connectivity broadcast and, when none is configured, a default Firebase app. It also hands an
 * image list from one screen to the next.
 */
public class IChannelApp extends Application {
    private static final String TAG = "IChannelApp";

    private static IChannelApp mInstance;

    private DaoMaster.DevOpenHelper mHelper;
    private DaoSession mDaoSession;
    private List<ImageItem> mImageList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preference's static getters only work after its constructor has run once.
        new Preference(this);
        mInstance = this;
        initFirebase();
        openDaoSession();
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static IChannelApp getInstance() {
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Reopens the greenDAO database for the account now stored in the preferences; called after
     * sign-in.
     */
    public void changeDB() {
        if (mHelper != null) {
            mHelper.close();
        }
        openDaoSession();
    }

    public void setConnectionListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public List<ImageItem> getImageList() {
        return mImageList;
    }

    public void setImageList(List<ImageItem> imageList) {
        mImageList = imageList;
    }

    /**
     * One database file per account, named from the login id.
     */
    private void openDaoSession() {
        mHelper = new DaoMaster.DevOpenHelper(this, Util.getDefaultTableName(this) + "_greendao.db");
        mDaoSession = new DaoMaster(mHelper.getWritableDb()).newSession();
    }

    /**
     * Messaging and Remote Config need a default Firebase app. Without a configured one, an app
     * with placeholder values (no real project) is created; a failure is only logged.
     */
    private void initFirebase() {
        try {
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId("1:000000000000:android:0000000000000000")
                        .setProjectId("newaa-placeholder")
                        .setApiKey("AIzaPLACEHOLDER-NOT-A-REAL-KEY-00000000")
                        .setGcmSenderId("000000000000")
                        .build();
                FirebaseApp.initializeApp(this, options);
            }
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "Firebase initialisation failed", e);
        }
    }
}
