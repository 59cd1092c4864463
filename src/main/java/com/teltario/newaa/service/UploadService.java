/*
 * Bound service that hands its own instance to clients through LocalBinder, so they can register
 * ServiceCallbacks on it. A start intent with type UPLOAD_DB triggers startUpdateController, and
 * onFinish reports completion through finishUpdateController. Callbacks must be registered before
 * either call, because serviceCallbacks is used without a null check.
 */
package com.teltario.newaa.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.List;

public class UploadService extends Service {

    public static final int UPLOAD_TASK = 0;
    public static final int UPLOAD_DB = 1;
    public int type;
    /**
     * Every client gets the same binder, and getService returns the running instance directly,
     * which works only for clients in the same process.
     */
    private final IBinder mBinder = new LocalBinder();
    private ServiceCallbacks serviceCallbacks;
    String mDesc ;
    String mTaskNo;
    List<Uri> mPhotoList;

    int mIndex1 ;
    int mIndex2 ;
    int mIndex3 ;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public void onCreate() {
    }

    public void setCallbacks(ServiceCallbacks callbacks) {
        serviceCallbacks = callbacks;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra yields -1, which matches neither type, so nothing is started.
        type = intent != null ? intent.getIntExtra("type", -1) : -1;
        if(type == UPLOAD_TASK){
        }else if(type == UPLOAD_DB){
            serviceCallbacks.startUpdateController();
        }

        // The start mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onFinish(boolean isDone){
        serviceCallbacks.finishUpdateController(isDone);
    }

    public interface ServiceCallbacks {
        void startUpdateController();
        void finishUpdateController(boolean isDone);
    }
}
