/*
 * A fragment showing one list of courses in a vertical RecyclerView, created with a "category"
 * argument. The list has to be given through setCourseList before the view is created, because
 * onCreateView hands it to the adapter once. A later setCourseList does not reach an existing
 * adapter until the view is built again.
 */
package com.teltario.newaa.university;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.university.adapter.CourseAdapter;
import com.teltario.newaa.webservice.item.asusschool.CourseItem;

import java.util.ArrayList;
import java.util.List;

public class UniversityListFragment extends Fragment {

    /**
     * Starts empty, so a fragment with no list set shows no rows.
     */
    public List<CourseItem> mCourseList = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    private CourseAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public void setCourseList(List<CourseItem> mCourseList) {
        this.mCourseList = mCourseList;
    }

    public static UniversityListFragment newInstance(String category) {

        UniversityListFragment f = new UniversityListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        View view = inflater.inflate(R.layout.fragment_university_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new CourseAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // The adapter receives the same list object, not a copy of its contents.
        mAdapter.setData(mCourseList);
        mAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void updateArguments(String category) {
        // Changes the existing Bundle in place instead of calling setArguments, which is not
        // allowed once the fragment's state has been saved. If there are no arguments, nothing is
        // stored.
        Bundle args = getArguments();
        if (args != null) {
            args.putString("category", category);
        }
    }

}
