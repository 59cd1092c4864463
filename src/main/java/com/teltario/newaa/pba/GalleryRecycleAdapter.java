/*
 * Feeds one group's photos into a horizontal RecyclerView. The adapter is given a group index when
 * it is built, then the full group list through setData. Each item loads its image with Glide from
 * a URL built from the image's file path and GUID. Tapping an image opens ShowImageActivity with
 * the group's whole image list and the tapped index.
 */
package com.teltario.newaa.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAListViewModel;
import com.teltario.newaa.util.Util;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryRecycleAdapter extends RecyclerView.Adapter<GalleryRecycleAdapter.ViewHolderGallery> {
    private List<PBAListViewModel> mPbaLists = new ArrayList<>();
    Context mContext;
    /**
     * Index into mPbaLists. Every bind and count reads only this group's image list.
     */
    private int mGroupPosition;

    public GalleryRecycleAdapter(Context context, int groupPosition) {
        this.mContext = context;
        this.mGroupPosition = groupPosition;
    }

    @NonNull
    @Override
    public ViewHolderGallery onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_pba_mainpage_recycleview_item, parent, false);
        return new ViewHolderGallery(view);
    }

    /**
     * This must be called before the adapter is attached. With the default empty list,
     * getItemCount's get(mGroupPosition) would throw IndexOutOfBoundsException.
     */
    public void setData(List<PBAListViewModel> PbaListFromModel) {
        mPbaLists = PbaListFromModel;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderGallery holder, final int position) {
        // The position indexes this group's image list, and its path and GUID are joined into a
        // URL by getPicUrl.
        String Url = getPicUrl(mPbaLists.get(mGroupPosition).getImageLists().get(position).getFilePath(),
                mPbaLists.get(mGroupPosition).getImageLists().get(position).getFileGuid());
        Glide.with(holder.itemView.getContext())
                .load(Url)
                .into(holder.mImageView);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.itemView.getContext(), ShowImageActivity.class);
                final Bundle bundle = new Bundle();

                // The whole image list is sent, cast to Serializable, along with the tapped
                // position. This lets the viewer start at the tapped image and still reach the
                // others.
                bundle.putSerializable("URL", (Serializable) mPbaLists.get(mGroupPosition).getImageLists());
                intent.putExtras(bundle);
                intent.putExtra("POSITION", position);
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Base URL, then file path, then a slash, then the GUID. For example, path "a/b" and GUID "g1"
     * give the base followed by "a/b/g1".
     */
    private String getPicUrl(String filePath, String fileGuid) {
        return Util.PBA_IMAGE_LIST.URL + filePath + "/" + fileGuid;
    }
    @Override
    public int getItemCount() {
        return mPbaLists.get(mGroupPosition).getImageLists().size();// number of pictures in this group
    }

    public class ViewHolderGallery extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        public ViewHolderGallery(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.gallery_pics_item);
        }
    }
}
