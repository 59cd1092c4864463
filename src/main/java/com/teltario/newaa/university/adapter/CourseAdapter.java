/*
 * Binds a list of CourseItem objects to RecyclerView rows, each showing a preview image, a colored
 * status badge, the title, an update date and the level, point and credit numbers. Tapping a row
 * turns its course into JSON with Gson and opens UniversityDetailActivity with it. setData
 * replaces the whole list at once.
 */
package com.teltario.newaa.university.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.university.UniversityDetailActivity;
import com.teltario.newaa.webservice.item.asusschool.CourseItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until data is set.
     */
    private List<CourseItem> mCourseList = new ArrayList<>();
    private Context mContext;

    public CourseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the given list reference as is; no copy is made and no observers are notified here.
     */
    public void setData(List<CourseItem> list) {
        mCourseList = list;
    }

    @Override
    public CourseAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseAdapter.ViewHolder viewHolder, int index) {
        CourseItem course = mCourseList.get(index);

        // Images bypass both Glide's disk and memory caches, so every bind loads the URL again; a
        // failed load shows ic_image_error.
        GlideApp.with(mContext).load(course.getImageUrl()).error(R.drawable.ic_image_error)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(viewHolder.mPreview);

        // Maps the four known status strings to a label and a badge background; any other value
        // clears mStatus.
        switch (course.getStatus()) {
            case "failed":
                viewHolder.mStatus.setText(mContext.getResources().getString(R.string.failed));
                viewHolder.mStatus.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_border_failed));
                break;

            case "not-started":
                viewHolder.mStatus.setText(mContext.getResources().getString(R.string.not_started));
                viewHolder.mStatus.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_border_not_started));
                break;

            case "passed":
                viewHolder.mStatus.setText(mContext.getResources().getString(R.string.pass));
                viewHolder.mStatus.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_border_pass));
                break;

            case "review":
                viewHolder.mStatus.setText(mContext.getResources().getString(R.string.review));
                viewHolder.mStatus.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_border_reviewed));
                break;

            default:
                viewHolder.mStatus.setText("");
                viewHolder.mStatus.setBackground(null);
                break;
        }

        // The title is parsed as HTML, so any markup in it renders as styled text.
        viewHolder.mTitle.setText(Html.fromHtml(course.getTitle()));
        // Shows the update label, a space, then the raw cdt value.
        viewHolder.mRefreshDate.setText(mContext.getResources().getString(R.string.KEY_university_update_title) + ' ' + course.getCdt());
        // Numbers are turned into strings first because setText with an int would be read as a
        // string resource id.
        viewHolder.mLevel.setText(Integer.toString(course.getLevel()));
        viewHolder.mPoint.setText(Integer.toString(course.getPoint()));
        viewHolder.mCredits.setText(Integer.toString(course.getCredits()));
    }

    @Override
    public int getItemCount() {
        return mCourseList.size();
    }

    /**
     * An inner class, so its click handler can reach the adapter's current list and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LottieAnimationView mPreview;
        TextView mStatus;
        TextView mTitle;
        TextView mRefreshDate;
        TextView mLevel;
        TextView mPoint;
        TextView mCredits;

        ViewHolder(View view) {
            super(view);

            mPreview = view.findViewById(R.id.iv_preview);
            mStatus = view.findViewById(R.id.tv_course_status);
            mTitle = view.findViewById(R.id.tv_course_title);
            mRefreshDate = view.findViewById(R.id.tv_course_date);
            mLevel = view.findViewById(R.id.tv_course_level);
            mPoint = view.findViewById(R.id.tv_course_point);
            mCredits = view.findViewById(R.id.tv_course_credits);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the item by adapter position at click time, so the click follows
                    // the list as it is now rather than as it was at bind time.
                    CourseItem courseItem = mCourseList.get(getAdapterPosition());
                    Intent intent = new Intent(mContext, UniversityDetailActivity.class);
                    intent.putExtra("course", new Gson().toJson(courseItem));
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
