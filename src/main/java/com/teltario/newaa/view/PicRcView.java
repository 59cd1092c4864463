package com.teltario.newaa.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A grid of picked photos with an add tile, used by the screens that upload photos. The
 * implementation (tiles, camera and gallery pickers) is account/SignUpCompanyImagePicker; this
 * base holds what the screens read.
 */
public abstract class PicRcView extends RecyclerView {
    /**
     * Where the camera writes the photo being taken. The camera returns no URI, so the screen's
     * onActivityResult (request code 1) reads it here.
     */
    public static Uri PHOTO_URI;

    public PicRcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the list (kept, not copied) with at most photoLimit photos.
     */
    public abstract void setData(List<Uri> uriList, int photoLimit);

    /**
     * The first count photos get no delete button.
     */
    public abstract void setDisableDeleteCount(int count);
}
