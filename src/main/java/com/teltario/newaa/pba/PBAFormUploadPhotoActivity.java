/*
 * Collects photos for a form, uploads each one as it is added, and then submits the form with the
 * upload results. Gallery picks and camera shots are appended to mList. imageUpload scales the
 * newest of them, writes it to an app-private file and posts it with FileUploader, and each
 * successful reply becomes an ImageItem in mImageLists. The submit button sends the form, with the
 * policy checkbox and those ImageItems, on a worker thread. It then posts a MSG_ code to
 * PBAUploadPhotoActivityHandler, which shows the matching dialog or toast on the main thread.
 */
package com.teltario.newaa.pba;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAFormData;
import com.teltario.newaa.util.ImageUtil;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.PicRcView;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.FileUploader;
import com.teltario.newaa.webservice.api.pba.PBAUploadApi;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class PBAFormUploadPhotoActivity extends AppCompatActivity {

    public static final int PERMISSIONS_REQUEST_CODE = 0;
    /**
     * onActivityResult treats request code 0 as a gallery pick; it handles request code 1
     * separately as a camera shot whose URI is read from PicRcView.PHOTO_URI.
     */
    public static final int OPEN_GALLERY = 0;
    /**
     * Values of Message.what sent from the submit thread; handleMessage picks a dialog, toast or
     * status-code dialog for each.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;

    PicRcView mPicRcView;

    /**
     * URIs of every photo shown in mPicRcView, in the order they were added; a failed upload
     * removes its entry again.
     */
    List<Uri> mList = new LinkedList<>();

    private Handler mHandler;
    private Button mBtnSubmit;
    private CheckBox mCbPolicy;

    private PBAFormData mPbaFormData;

    /**
     * ImageItems parsed from successful upload replies, appended by the FileUploader callback and
     * attached to the form on submit.
     */
    private List<ImageItem> mImageLists = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pba_form_upload_photo);
        // The form arrives as a serializable extra under "PBAFormData"; the submit thread later
        // sets its gallery flag and image list before sending it.
        mPbaFormData = (PBAFormData) getIntent().getSerializableExtra("PBAFormData");
        // Created on the UI thread, so the handler runs messages on the main looper even when the
        // submit thread posts them.
        mHandler = new PBAUploadPhotoActivityHandler(this);
        setupToolbar();
        findViews();
        setupView();
        checkPermission();
    }

    private void findViews() {
        mPicRcView = findViewById(R.id.picView);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mCbPolicy = findViewById(R.id.cb_pba_gallery);
    }

    private void setupView() {

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The API call can throw UnknownHostException, so it is network work and runs on a
                // new thread; every outcome returns through mHandler, because dialogs must be
                // shown on the main thread.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        Resources res = getResources();

                        try {
                            // Checkbox and image list are read when the tap happens, so only
                            // uploads that have already completed are sent with the form.
                            mPbaFormData.setShowGallery(mCbPolicy.isChecked());
                            mPbaFormData.setImageLists(mImageLists);
                            // The API result is cast to Boolean: true posts the success text,
                            // false posts the failure text as MSG_FAILED.
                            if ((Boolean) ApiUtils.getObjectFromApi(new PBAUploadApi(PBAFormUploadPhotoActivity.this, mPbaFormData))) {
                                mHandler.obtainMessage(MSG_SUCCESS, res.getString(R.string.pba_add_success)).sendToTarget();
                            } else { //failed
                                mHandler.obtainMessage(MSG_FAILED, res.getString(R.string.pba_add_fail)).sendToTarget();
                            }
                        } catch (UnknownHostException e) {
                            mHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
                        } catch (ErrorStateCodeException e) {
                            String msg = "";
                            // State codes are compared as strings, so "403" matches here and "400"
                            // matches in the next branch.
                            if (e.getStateCode().equals(String.valueOf(403))) {
                                msg = res.getString(R.string.dlg_connection_expire) + "<br>(Error code: 403)";
                                mHandler.obtainMessage(MSG_ERROR, msg).sendToTarget();
                            } else if (e.getStateCode().equals(String.valueOf(400))) {
                                String errorCode = "";
                                try {
                                    // The 400 response body is read as a JSON object with a
                                    // "msgCode" key; a parse error or a missing key leaves msg
                                    // empty.
                                    JSONObject jsonObject = new JSONObject(e.getResult());
                                    errorCode = jsonObject.getString("msgCode");
                                    msg = PBAFormErrorCode.getErrorMsg(errorCode, PBAFormUploadPhotoActivity.this);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Fallback used when the body gave no code or PBAFormErrorCode
                                // returned an empty message.
                                if (msg.equals("")) {
                                    msg = res.getString(R.string.web_api_state_error_4) + "<br>(Error code: 400)";
                                }
                                mHandler.obtainMessage(MSG_ERROR, msg).sendToTarget();

                            } else {
                                // The raw code string is sent on; handleMessage turns it into an
                                // Integer, so it must be numeric.
                                mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                            }
                        } catch (Exception e) {
                            // Any other exception shows the same add-fail text as a false result,
                            // but through MSG_ERROR.
                            mHandler.obtainMessage(MSG_ERROR, res.getString(R.string.pba_add_fail)).sendToTarget();
                        }

                    }
                };
                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        myToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture leaves mList and the uploads unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == OPEN_GALLERY) {
            // A multi-select returns ClipData, and each item's URI is appended in order; a single
            // pick arrives through getData instead.
            if (data.getClipData() != null) {
                ClipData clipDatas = data.getClipData();
                for (int i = 0; i < clipDatas.getItemCount(); ++i) {
                    ClipData.Item clipData = clipDatas.getItemAt(i);
                    Uri imageUri = clipData.getUri();
                    mList.add(imageUri);
                    imageUpload(mList);
                }
            } else if (data.getData() != null) {
                Uri imageUri;
                imageUri = data.getData() ;
                mList.add(imageUri);
                imageUpload(mList);
            }
            mPicRcView.setData(mList, 10);
        }

        // Camera shots do not return their URI in the intent; it is read from the static
        // PicRcView.PHOTO_URI.
        if (requestCode == 1) {
            if (PicRcView.PHOTO_URI != null) {
                mList.add(PicRcView.PHOTO_URI);
                imageUpload(mList);
            }
            mPicRcView.setData(mList, 10);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the last URI in the list is processed: it is scaled with ImageUtil.thumbImg using 1600f
     * and saved as JPEG at quality 70. The file is then uploaded in the background. A success
     * appends the parsed reply to mImageLists, and a failure removes a URI from mList and
     * refreshes the preview.
     */
    private void imageUpload(List<Uri> imageUri) {

        String url = Util.PORTAL.PORTAL_URL + "pba/image";


        try {
            final Uri uri = imageUri.get(imageUri.size() - 1);
            Bitmap thumbImg = ImageUtil.thumbImg(this, uri, 1600f);

            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("pba", Context.MODE_PRIVATE);

            if (!directory.exists())
                directory.mkdir();

            String fileName = "pba_" + UUID.randomUUID() + ".png";
            // Each call uses a new file name, so an upload still running keeps its own file.
            File file = new File(directory, fileName);

            try (FileOutputStream fos = new FileOutputStream(file)) {
                if (!thumbImg.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
                    throw new IllegalStateException("Bitmap could not be written");
                }
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
                file.delete();
                mList.remove(uri);
                return;
            }

            FileUploader fileUploader = new FileUploader(this, url);
            fileUploader.setTaskStatusListener(new FileUploader.TaskStatus() {
                @Override
                public void onTaskCompleted(int resultCode, String responseBody) {
                    Gson gson = new Gson();
                    ImageItem mData = gson.fromJson(responseBody, ImageItem.class);
                    mImageLists.add(mData);
                    file.delete();
                }

                @Override
                public void onTaskFailed(int resultCode, String responseBody) {
                    Log.d("NewAA_V1.0", "onTaskFailed: " + String.valueOf(resultCode) + ":" + responseBody);
                    // Removes the URI this upload was started for;
                    // List.remove(Object) drops the first equal entry.
                    mList.remove(uri);
                    file.delete();
                    // The dialog and the view refresh need the UI thread, and this callback is not
                    // guaranteed to run on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlertDlg("File Upload Filed!", null);
                            mPicRcView.setData(mList, 10);
                        }
                    });
                }
            }).execute(file);
        } catch (FileNotFoundException e) {
            // The stream's own errors are caught by the inner block, so this catch covers the
            // thumbImg load; when it fires, nothing is uploaded.
            e.printStackTrace();
        }
    }

    /**
     * On API 30 and above only CAMERA is requested; API 23 to 29 also asks for
     * WRITE_EXTERNAL_STORAGE; older versions do not ask at runtime.
     */
    private void checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        0);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //SDK version 23 or higher
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        0);
            }
        }
    }

    /**
     * Static, and it holds the activity only weakly, so queued messages do not keep a finished
     * activity alive; messages that arrive after it is collected are dropped.
     */
    private static class PBAUploadPhotoActivityHandler extends Handler {

        WeakReference<PBAFormUploadPhotoActivity> mActivity;

        public PBAUploadPhotoActivityHandler(PBAFormUploadPhotoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        private boolean isActivityAlive() {
            PBAFormUploadPhotoActivity activity = mActivity.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        mActivity.get().showAlertDlg(msg.obj.toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Pressing OK opens PBAListActivity with CLEAR_TOP, which removes
                                // any activities above an existing instance of it in the task.
                                Intent in = new Intent(mActivity.get(), PBAListActivity.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mActivity.get().startActivity(in);
                            }
                        });
                        break;
                    case MSG_FAILED:
                        mActivity.get().showAlertDlg(msg.obj.toString(), null);
                        break;
                    case MSG_ERROR:
                        mActivity.get().showAlertDlg(msg.obj.toString(), null);
                        break;
                    case MSG_UNKNOWN_HOST:
                        // An unknown host is reported as a server problem when a network is
                        // connected, and otherwise as having no network.
                        if (Util.isNetworkConnected(mActivity.get())) {
                            Toast.makeText(mActivity.get(), mActivity.get().getResources().getString(R.string.cannot_connect_to_server_err), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity.get(), mActivity.get().getResources().getString(R.string.no_network_des), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_STATE_CODE_ERROR:
                        Util.createHttpStatusCodeErrorDialog(mActivity.get(), Integer.valueOf((String) msg.obj));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null listener gives an OK button that only dismisses the dialog.
     */
    private void showAlertDlg(String message, DialogInterface.OnClickListener onclicklistener) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton(getResources().getString(R.string.ok_button), onclicklistener);
        dlgAlert.show();
    }

}
