/*
 * Uploads one stored personal photo record on a background thread and saves its new sending state
 * through the greenDAO PersonalPhotoDao. uploadPersonalPhoto picks a record, either any single one
 * or the one with a given state. It reads the image from the record's content URI, base64-encodes
 * the bitmap and sends it with PhotoApi. The record is then saved as SUCCESS with a sync date, or
 * as FAIL. When runOnService is true, the result goes to onFinish, which tells the hosting
 * UploadService or MainActivity, depending on the context's type. getCount reports how many
 * records are in the FAIL state.
 */
package com.teltario.newaa.webservice.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.greendao.gen.PersonalPhotoDao;
import com.teltario.newaa.greendao.gen.entity.PersonalPhoto;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.service.UploadService;
import com.teltario.newaa.util.ImageUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.account.PhotoApi;

import java.io.InputStream;
import java.util.Date;

public class PersonalPhotoCtrl {
    private final Context mContext;
    private PersonalPhotoDao mPersonalPhotoDao;

    /**
     * These are compared with the Integer that PhotoApi.getData returns, so they must match its
     * codes, 0 and 1.
     */
    protected final int SUCCESS = 0;
    protected final int ERR = 1;

    public PersonalPhotoCtrl(Context context) {
        mContext = context;
        // The application context must be an IChannelApp, or this cast throws ClassCastException.
        mPersonalPhotoDao = ((IChannelApp) context.getApplicationContext()).getDaoSession().getPersonalPhotoDao();
    }

    public int getCount() {
        // greenDAO's count returns a long, which is narrowed to int here.
        return (int) mPersonalPhotoDao.queryBuilder().where(PersonalPhotoDao.Properties.SendingState.eq(PersonalPhoto.SendingStatus.FAIL)).count();
    }

    /**
     * A null status matches any record; unique returns null when nothing matches and throws when
     * more than one record matches.
     */
    public PersonalPhoto getPersonalPhoto(PersonalPhoto.SendingStatus SendingStatus) {
        PersonalPhoto personalPhoto = null;

        if (SendingStatus == null)
            personalPhoto = mPersonalPhotoDao.queryBuilder().unique();
        else
            personalPhoto = mPersonalPhotoDao.queryBuilder().where(PersonalPhotoDao.Properties.SendingState.eq(SendingStatus)).unique();

        return personalPhoto;
    }

    /**
     * runOnService is unboxed inside the thread, so a null value would throw NullPointerException
     * there.
     */
    public void uploadPersonalPhoto(final Boolean runOnService, final PersonalPhoto.SendingStatus sendingStatus) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                PersonalPhoto personalPhoto = getPersonalPhoto(sendingStatus);
                if (personalPhoto == null) {
                    // Having no record to send is reported as success, so the caller can move on.
                    if (runOnService)
                        onFinish(true);
                    return;
                }
                // errorCode starts as ERR so that only a confirmed SUCCESS from PhotoApi marks the
                // record as sent.
                int errorCode = ERR;
                try {
                    Uri uri = Uri.parse(personalPhoto.getPhoto());
                    Bitmap bitmap;
                    // try-with-resources closes the stream right after decoding; decodeStream
                    // returns null for data it cannot decode.
                    try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    String baseImg = ImageUtil.transBase64(bitmap);
                    PhotoApi api = new PhotoApi(mContext, baseImg);
                    api.start();
                    // api.start throws when no response is read, which lands in the catch below
                    // and marks the record FAIL.
                    errorCode = (Integer) api.getData();
                } catch (Exception e) {
                    // Any Exception marks the record FAIL, saves it, reports false and ends the
                    // thread quietly.
                    personalPhoto.setSendingState(PersonalPhoto.SendingStatus.FAIL);
                    mPersonalPhotoDao.save(personalPhoto);
                    if (runOnService)
                        onFinish(false);
                    return;
                } catch (Throwable e) {
                    // Errors that are not Exceptions still mark the record FAIL and report false,
                    // then are rethrown and end the thread.
                    personalPhoto.setSendingState(PersonalPhoto.SendingStatus.FAIL);
                    mPersonalPhotoDao.save(personalPhoto);
                    if (runOnService)
                        onFinish(false);
                    throw e;
                }
                if (errorCode == SUCCESS) {
                    // The sync date changes only on success, so a failed attempt keeps the earlier
                    // date.
                    personalPhoto.setSyncDate(new Date(System.currentTimeMillis()));
                    personalPhoto.setSendingState(PersonalPhoto.SendingStatus.SUCCESS);
                } else {
                    personalPhoto.setSendingState(PersonalPhoto.SendingStatus.FAIL);
                }
                // save inserts the record or updates it by key, so it keeps one row per photo.
                mPersonalPhotoDao.save(personalPhoto);
                if (runOnService)
                    onFinish(errorCode == SUCCESS ? true : false);
            }
        }).start();
    }

    /**
     * Runs on the upload thread, not the main thread. Contexts other than these two get no
     * callback, and MainActivity is also sent finishUpdateTask(1).
     */
    private void onFinish(boolean isSuccess) {
        if (mContext instanceof UploadService) {
            Util.log("upload personal photo:" + isSuccess);
            ((UploadService) mContext).onFinish(isSuccess);
        } else if (mContext instanceof MainActivity) {
            Util.log("upload personal photo:" + isSuccess);
            ((MainActivity) mContext).finishUpdateController(isSuccess);
            ((MainActivity) mContext).finishUpdateTask(1);
        }
    }
}
