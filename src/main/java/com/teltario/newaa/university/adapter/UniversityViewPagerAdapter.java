/*
 * Pager adapter that creates one course-list page per tab title and takes each page's courses from
 * the prepared fragment at the same index. The prepared fragments only carry data; the shown pages
 * are created fresh in getItem or reused by the fragment manager.
 */
package com.teltario.newaa.university.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.teltario.newaa.university.UniversityListFragment;

import java.util.List;

public class UniversityViewPagerAdapter extends FragmentPagerAdapter {
    private Activity mActivity;
    private List<String> mTabs;
    private List<UniversityListFragment> mFragments;

    public UniversityViewPagerAdapter(Activity activity, FragmentManager fragmentManager, List<String> tabs, List<UniversityListFragment> fragments) {
        super(fragmentManager);

        this.mActivity = activity;
        this.mTabs = tabs;
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new page rather than returning the prepared one, copying its title and course
        // list.
        final UniversityListFragment fragment = UniversityListFragment.newInstance(mTabs.get(position));
        fragment.setCourseList(mFragments.get(position).mCourseList);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment already held by the fragment manager, so its course
        // list and title are applied again to match this adapter.
        final UniversityListFragment newFragment = (UniversityListFragment) super.instantiateItem(container, position);
        newFragment.setCourseList(mFragments.get(position).mCourseList);
        newFragment.updateArguments(mTabs.get(position));
        return newFragment;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on each refresh, so the pages
        // are instantiated again.
        return PagerAdapter.POSITION_NONE;
    }
}
