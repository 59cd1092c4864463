/*
 * Pager pages are kept as fragments and titles in two parallel lists that addFragment fills, and
 * each position indexes both lists.
 */
package com.teltario.newaa.productinfo.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ProductDetailViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> pageArray = new ArrayList<>();
    private ArrayList<String> titleArray = new ArrayList<>();

    public ProductDetailViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        return pageArray.get(pos);
    }

    @Override
    public int getCount() {
        return pageArray.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleArray.get(position);
    }

    /**
     * Appends to both lists in the same call, so index i always pairs a fragment with its title;
     * no change notification is sent from here.
     */
    public void addFragment(Fragment fragment, String title) {
        pageArray.add(fragment);
        titleArray.add(title);
    }
}
