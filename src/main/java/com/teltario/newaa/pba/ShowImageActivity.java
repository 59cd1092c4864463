/*
 * Shows images full screen in a swipeable pager that opens at a given index. The image list comes
 * from the "URL" extra, or from the app-wide list when that extra is missing or empty. The list is
 * stored in static fields so that the static nested adapter can read it. Each page is a PhotoView
 * filled by Glide, either from a URL built from the item's file path and guid, or from Base64 data
 * held in the guid when the path is null.
 */
package com.teltario.newaa.pba;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class ShowImageActivity extends AppCompatActivity {
    /**
     * Static and set in onCreate, so the adapter always sees the values of the most recently
     * created instance.
     */
    private static int mPositionFromRecycleView;
    private static List<ImageItem> mImageLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pba_show_image);

        Intent intent = getIntent();
        mImageLists = (List<ImageItem>) intent.getSerializableExtra("URL");
        // A missing or empty extra falls back to the list held by IChannelApp.
        if (mImageLists == null || mImageLists.size() == 0){
            mImageLists = IChannelApp.getInstance().getImageList();
        }
        // The position defaults to 0, the first image.
        mPositionFromRecycleView = intent.getIntExtra("POSITION",0);

        ViewPagerFixed viewPagerFixed = (ViewPagerFixed)findViewById(R.id.view_pager);
        viewPagerFixed.setAdapter(new SamplePagerAdapter());

        // The current item is set after the adapter, so the requested page already exists in the
        // pager.
        viewPagerFixed.setCurrentItem(mPositionFromRecycleView);
    }

    static class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageLists.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The URL is the base URL, then the path, a slash and the guid, with ".ext" added when
            // an extension exists; for example, path "a", guid "g" and extension "jpg" give base +
            // "a/g.jpg".
            String path = getBigPicUrl(mImageLists.get(position).getFilePath(), mImageLists.get(position).getFileGuid());

            if(mImageLists.get(position).getFileExt() != null)path = path + "." + mImageLists.get(position).getFileExt();

            PhotoView photoView = new PhotoView(container.getContext());
            if(mImageLists.get(position).getFilePath() != null){
                Glide.with(container.getContext()).load(path)
                        .error(R.drawable.img_default_banner)
                        .into(photoView);
            }else{
                // no file path: the guid holds the Base64 encoded image itself
                byte[] decodedString = Base64.decode(mImageLists.get(position).getFileGuid(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                Glide.with(container.getContext())
                        .load(decodedByte)
                        .error(R.drawable.ic_default_company).fitCenter().into(photoView);
            }

            // Each page is added to the container and returned as its own key; isViewFromObject
            // matches keys by identity, and destroyItem removes the same view.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        private String getBigPicUrl(String filePath, String fileGuid){
            return Util.PBA_IMAGE_LIST.URL + filePath + "/" + fileGuid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
