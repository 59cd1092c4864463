/*
 * Turns an ordered map into list rows by copying its keys and labels into two parallel lists in
 * the constructor, so index i of each list describes row i. getItem returns the label and
 * getItemId returns the key. A list click listener can therefore read the chosen number from its
 * id argument. Changes made to the map later do not show.
 */
package com.teltario.newaa.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One-line rows for a pick-one dialog: the map's labels in its order; a row's id is its key (a
 * state/province, city or customer type number).
 */
public class DialogListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Integer> mKeys = new ArrayList<>();
    private final List<String> mLabels = new ArrayList<>();

    public DialogListAdapter(Context context, LinkedHashMap<Integer, String> items) {
        mContext = context;
        // The map's iteration order, which for a LinkedHashMap is insertion order, sets the row
        // order.
        for (Map.Entry<Integer, String> entry : items.entrySet()) {
            mKeys.add(entry.getKey());
            mLabels.add(entry.getValue());
        }
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return mLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Integer key widens to long; for example, key 12 gives id 12.
        return mKeys.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mLabels.get(position));
        return convertView;
    }
}
