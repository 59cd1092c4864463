/*
 * A two-column grid of picked photo URIs, with an "add photo" tile after the previews until a
 * limit is reached. Callers supply a list and a limit through setData; PicAdapter shows previews
 * from that list and offers delete buttons, except on the first DELETE_OFF_COUNT items. Tapping
 * the add tile opens a chooser that starts the camera or an image picker on the hosting Activity,
 * so results come back through that Activity's onActivityResult. Deleting removes the item from
 * the shared list and tells an optional listener first.
 */
package com.teltario.newaa.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.PicRcView;
import com.teltario.newaa.view.SpacesItemDecoration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SignUpCompanyImagePicker extends PicRcView {
    Context mContext;
    /**
     * Shared by the outer view and PicAdapter; setData stores the caller's reference without
     * copying, so a delete here also removes the item from the caller's list.
     */
    List<Uri> mPicUriList;
    PicAdapter mAdapter;
    /**
     * The first DELETE_OFF_COUNT previews get no delete button; for example, 2 locks positions 0
     * and 1.
     */
    public int DELETE_OFF_COUNT = 0;
    /**
     * The most items the grid shows; once the list reaches it, the add tile disappears.
     */
    int PHOTO_LIMIT = 5;

    /**
     * Request code for both picker intents; the camera intents use 1 instead.
     */
    public static final int OPEN_GALLERY = 0;
    private OnDeleteItemListener mOnDeleteItemListener = null;

    public SignUpCompanyImagePicker(Context context) {
        this(context, null);
    }

    public SignUpCompanyImagePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignUpCompanyImagePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mAdapter = new PicAdapter();
        // The adapter is attached before setData runs, so the grid first shows only the add tile
        // over an empty list.
        setAdapter(mAdapter);
        addItemDecoration(new SpacesItemDecoration(0, 0));
        setLayoutManager(new GridLayoutManager(context, 2));
    }

    //此處呼叫前要先檢查List長度是否會超過PHOTO_LIMIT
    @Override
    public void setData(List<Uri> uriList, int PhotoLimit) {
        // The caller must keep the list at or below PhotoLimit: getItemCount caps the grid at
        // PhotoLimit, so with 6 URIs and a limit of 5 the sixth is never shown.
        mPicUriList = uriList;
        PHOTO_LIMIT = PhotoLimit;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setDisableDeleteCount(int disableDeleteCount) {
        DELETE_OFF_COUNT = disableDeleteCount;
    }

    /**
     * Positions 0 to size-1 are previews; while under the limit, one extra position at the end is
     * the add tile.
     */
    private class PicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_PIC_PREVIEW = 0;
        static final int TYPE_PIC_ADD = 1;

        PicAdapter() {
            // Replaces any list set earlier; this runs in the outer constructor, before setData
            // can be called.
            mPicUriList = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i){
            Context context = viewGroup.getContext();
            View view;
            if (TYPE_PIC_PREVIEW == i) {
                view = LayoutInflater.from(context).inflate(R.layout.pic_preview_item_sign_up_company, viewGroup, false);
                return new PreviewHolder(view);
            } else if (TYPE_PIC_ADD == i) {
                view = LayoutInflater.from(context).inflate(R.layout.pic_add_item_sign_up_company, viewGroup, false);
                return new AddPicHolder(view);
            }
            // Unreachable in practice, since getItemViewType only returns the two types above.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof PreviewHolder) {
                PreviewHolder previewHolder = (PreviewHolder) holder;
                // Only preview positions reach here, and they are always below the list size.
                Uri picUri = mPicUriList.get(position);
                try {
                    GlideApp.with(getContext())
                            .load(picUri)
                            .error(R.drawable.ic_image_error)
                            .into(previewHolder.mPic);
                } catch (Exception e) {
                    Util.log(e.toString());
                }
                // Chooses visibility on every bind, because recycled holders may carry the other
                // state.
                if (position < DELETE_OFF_COUNT) {
                    previewHolder.mDelete.setVisibility(GONE);
                } else {
                    previewHolder.mDelete.setVisibility(VISIBLE);
                }
                previewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs before the removal, so it can still read the item at
                        // this position.
                        if(mOnDeleteItemListener != null) {
                            mOnDeleteItemListener.onDeleteItem(position);
                        }
                        // The captured position stays correct because notifyDataSetChanged rebinds
                        // every holder with fresh positions after each removal.
                        mPicUriList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else if (holder instanceof AddPicHolder) {
                ((AddPicHolder) holder).mAddPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectImage(mContext);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A null list (from setData(null, ...)) shows only the add tile, matching
            // getItemCount's 1.
            if(mPicUriList == null) {
                return TYPE_PIC_ADD;
            } else if (mPicUriList.size() >= PHOTO_LIMIT) {
                return TYPE_PIC_PREVIEW;
            } else if (position == mPicUriList.size()) {
                return TYPE_PIC_ADD;
            } else {
                return TYPE_PIC_PREVIEW;
            }
        }

        @Override
        public int getItemCount() {
            // With limit 5 and 3 URIs this gives 4 items, the last being the add tile; with 5 URIs
            // it gives 5 previews and no add tile.
            if(mPicUriList == null) {
                return 1;
            } else {
                //PicAdapter會自動將最後一個Item設成加圖的View。
                return mPicUriList.size() >= PHOTO_LIMIT ? PHOTO_LIMIT : mPicUriList.size() + 1;
            }
        }

        /**
         * Looks up the MediaStore DATA column for the URI; returns null for a null URI, a null
         * cursor or an empty result.
         */
        public String getPath(Uri uri) {
            if( uri == null ) {
                return null;
            }
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            String path = null;
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            cursor.close();
            return path;
        }

        public class PreviewHolder extends RecyclerView.ViewHolder {
            ImageView mPic;
            ImageButton mDelete;

            PreviewHolder(View itemView) {
                super(itemView);
                mPic = itemView.findViewById(R.id.pic);
                mDelete = itemView.findViewById(R.id.delete);
            }
        }

        public class AddPicHolder extends RecyclerView.ViewHolder {
            RelativeLayout mAddPic;
            AddPicHolder(View itemView) {
                super(itemView);
                mAddPic = itemView.findViewById(R.id.addPic);
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the image size, and the second decodes at a
     * power-of-two sample size. Each pass opens its own stream because the first decode consumes
     * its stream.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream boundsStream = mContext.getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            closeQuietly(boundsStream);
        }

        // Halves until another halving would push either side below 200. For 1600x1200: 800x600
        // (scale 2), then 400x300 (scale 4), then stop because 150 < 200, so inSampleSize is 4.
        final int REQUIRED_SIZE = 200;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream decodeStream = mContext.getContentResolver().openInputStream(selectedImage);
        try {
            return BitmapFactory.decodeStream(decodeStream, null, o2);
        } finally {
            closeQuietly(decodeStream);
        }
    }

    /**
     * Close failures are ignored so they cannot hide the decode result or an exception from the
     * try block.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens the document picker for local images only. The result arrives with request code
     * OPEN_GALLERY, and the mContext cast requires the view to live in an Activity.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Lets the receiver take persistable read permission on the returned URI, so it stays
        // readable after a restart.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        ((Activity) mContext).startActivityForResult(intent, OPEN_GALLERY);
    }

    /**
     * Inserts an empty JPEG row in MediaStore and asks the camera to write into it. PHOTO_URI
     * holds that row's URI because the capture result carries no data of its own, and the result
     * comes back with request code 1.
     */
    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        PHOTO_URI = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PHOTO_URI);
        ((Activity) mContext).startActivityForResult(intent, 1);
    }

    private void showAlertDialog() {
        // With no camera on the device, skips the dialog and goes straight to the gallery.
        if(Camera.getNumberOfCameras() == 0) {
            openGallery();
        }else {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.pba_upload_source_alert_dialog_title)
                    .setMessage(R.string.pba_upload_source_chose)
                    .setPositiveButton(R.string.pba_upload_chose_from_album, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            openGallery();
                        }
                    })
                    .setNegativeButton(R.string.pba_upload_chose_from_camera, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openCamera();
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows the chooser that the add tile opens. It casts the given context to Activity, so that
     * context must be an Activity.
     */
    private void selectImage(final Context context) {
        final CharSequence[] options = { context.getString(R.string.barcode_alert_take_photo), context.getString(R.string.barcode_alert_gallery), context.getString(R.string.cancel_button) };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.barcode_alert_take_photo_title));
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // Matches the tapped label text instead of its index; the options array is ordered
                // take photo, gallery, cancel.
                if (options[item].equals(context.getString(R.string.barcode_alert_take_photo)))
                {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // Same camera setup as openCamera: PHOTO_URI holds the MediaStore row that the
                    // capture fills.
                    PHOTO_URI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, PHOTO_URI);
                    ((Activity) context).startActivityForResult(intent, 1);
                }
                else if (options[item].equals(context.getString(R.string.barcode_alert_gallery)))
                {
                    Intent intent;
                    // API 33 and up uses the system photo picker; older releases fall back to
                    // ACTION_PICK filtered to images.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    } else {
                        intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                    }
                    ((Activity) context).startActivityForResult(intent, OPEN_GALLERY);
                }
                else if (options[item].equals(context.getString(R.string.cancel_button)))
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Pass null to stop the notifications; deletes still remove the item.
     */
    public void setOnDeleteItemListener(OnDeleteItemListener listener) {
        mOnDeleteItemListener = listener;
    }

    /**
     * Receives the adapter position of a tapped delete button while that item is still in the
     * list.
     */
    public interface OnDeleteItemListener {
        void onDeleteItem(int position);
    }
}
