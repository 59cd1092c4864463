/*
 * Keeps a short list of recently viewed products and stores it in shared preferences as one JSON
 * array string. getInstance creates the single instance on first use and loads the stored array
 * into a static list, oldest first. updateHistory moves an item to the end, drops the oldest entry
 * once the list passes ten, and rewrites the whole array. Each entry stores the first four fields
 * of a product, keyed by the tags in the first row of the product field tag table. The context
 * given to getInstance is kept statically and used by every later save.
 */
package com.teltario.newaa.productinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Save the product history in the SharedPreference
 */


public class ViewHistory {

    private static final String PREFERENCE_KEY = "product_history";

    private static ViewHistory mViewHistory;
    private static Context mContext;
    /**
     * Static, so it holds the loaded entries for as long as the class stays loaded; index 0 is the
     * oldest view and the last index is the newest.
     */
    private static ArrayList<ProductItem> mHistoryList = new ArrayList<>();

    private static final String hashed_id_key = ProductItem.fieldTags[0][0];
    private static final String name_key = ProductItem.fieldTags[0][1];
    private static final String img_url_key = ProductItem.fieldTags[0][2];
    private static final String wtb_key = ProductItem.fieldTags[0][3];


    public static ViewHistory getInstance(Context context){
        // The context is replaced on every call, even when the instance already exists, so saves
        // use the most recently passed context.
        mContext = context;
        if(mViewHistory==null) {
            mViewHistory = new ViewHistory();
            mViewHistory.loadHistory();
        }
        return mViewHistory;
    }

    private void loadHistory() {
        String json_all_history = loadHistoryFromPreference();

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json_all_history);
            // A missing key or a non-object entry throws JSONException, which ends the loop;
            // entries added before that point are kept.
            if(jsonArray.length() > 0) {
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject jsonInHistory = jsonArray.getJSONObject(i);
                    ProductItem productItem = new ProductItem();

                    productItem.setField(0, jsonInHistory.getString(hashed_id_key));
                    productItem.setField(1, jsonInHistory.getString(name_key));
                    productItem.setField(2, jsonInHistory.getString(img_url_key));
                    productItem.setField(3, jsonInHistory.getString(wtb_key));

                    mHistoryList.add(productItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String loadHistoryFromPreference() {
        SharedPreferences sp = mContext.getSharedPreferences("preFile", Activity.MODE_PRIVATE);
        // The "[]" default makes a first run parse to an empty array, so nothing is loaded.
        String key_json_string = sp.getString(PREFERENCE_KEY, "[]");
        return key_json_string;
    }

    /**
     * Returns the live list itself, so callers see later updates and any change they make is
     * written out on the next save.
     */
    public ArrayList<ProductItem> getHistoryList() {
        return mHistoryList;
    }


    private void saveHistoryList() {
        JSONArray jsonHistoryList = new JSONArray();
        for(int i=0; i<mHistoryList.size(); i++) {
            JSONObject jsonInHistory = new JSONObject();
            try {
                jsonInHistory.put(hashed_id_key, mHistoryList.get(i).getField(0));
                jsonInHistory.put(name_key, mHistoryList.get(i).getField(1));
                jsonInHistory.put(img_url_key, mHistoryList.get(i).getField(2));
                jsonInHistory.put(wtb_key, mHistoryList.get(i).getField(3));

                jsonHistoryList.put(jsonInHistory);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences sp = mContext.getSharedPreferences("preFile", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREFERENCE_KEY, jsonHistoryList.toString());
        // commit writes synchronously, so the stored array matches the list when this returns.
        editor.commit();
    }

    /**
     * Example: for [A, B, C], updating with B gives [A, C, B]; with ten entries and a new product
     * K, the list reaches eleven and A, the oldest, is removed.
     */
    public void updateHistory(ProductItem productItem) {
        int index = getHistoryIndex(productItem.getField(0));

        if (index >= 0) {
            mHistoryList.remove(index);
        }
        mHistoryList.add(productItem);

        if(mHistoryList.size() > 10) {
            mHistoryList.remove(0);
        }
        saveHistoryList();
    }

    private boolean hasViewedProduct(String hashedId) {
        int index = getHistoryIndex(hashedId);
        return (index >= 0);
    }

    /**
     * Linear search comparing field 0, the hashed id, with equals; returns the first match or -1.
     */
    private int getHistoryIndex(String hashedId) {
        for(int i=0; i< mHistoryList.size(); i++) {
            if(mHistoryList.get(i).getField(0).equals(hashedId)) {
                return i;
            }
        }
        return -1;
    }

}
