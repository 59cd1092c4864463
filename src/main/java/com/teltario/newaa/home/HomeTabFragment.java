/*
 * Shows a tab's functions as a vertical list, reading them from the "tab_list" parcelable array in
 * its arguments, which the tab builder sets.
 */
package com.teltario.newaa.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;

import java.util.ArrayList;

public class HomeTabFragment extends Fragment {
  private RecyclerView mListView;
  private HomeTabListAdapter mTabListAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_home_tab, container, false);
    mListView = view.findViewById(R.id.listView);
    // Arguments must be set before the view is created; otherwise getArguments returns null and
    // this line throws.
    ArrayList<IchannelFunction> functionList = getArguments()
        .getParcelableArrayList("tab_list");
    mTabListAdapter = new HomeTabListAdapter(functionList);
    mListView.setAdapter(mTabListAdapter);
    mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }


  /**
   * Does nothing before onCreateView has built the adapter.
   */
  public void notifyDataChanged() {
    if (mTabListAdapter != null) {
      mTabListAdapter.notifyDataSetChanged();
    }
  }
}
