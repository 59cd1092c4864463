/*
 * Opens a full-screen pager over the image URLs passed in the launching intent, with one zoomable
 * PhotoView per page that Glide loads, showing an error drawable when loading fails. The adapter
 * creates each page view when the pager asks for it and removes it when the pager lets the page
 * go. The view itself serves as the page's key object.
 */
package com.teltario.newaa.util.photoPreviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.teltario.newaa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows image URLs full screen in a swipeable, zoomable pager. Extras: "URL" the list of image
 * URLs, "POSITION" the page to open at (default 0).
 */
public class ShowImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_previewer);

        Intent intent = getIntent();
        ArrayList<String> urls = intent.getStringArrayListExtra("URL");
        // A missing "URL" extra becomes an empty list, so getCount returns 0 and the pager shows
        // no pages instead of failing on null.
        final List<String> images = urls == null ? new ArrayList<>() : urls;

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is built on each call because the pager creates and drops pages as
                // the user swipes.
                PhotoView photoView = new PhotoView(container.getContext());
                Glide.with(container.getContext()).load(images.get(position))
                        .error(R.drawable.ic_image_error)
                        .into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added and returned for this page.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key.
                return view == object;
            }
        });
        // Called after setAdapter so the pager has pages to move to; without the extra it opens on
        // the first page.
        viewPager.setCurrentItem(intent.getIntExtra("POSITION", 0));
    }
}
