/*
 * Activity that only inflates the activity_test_lab layout; nothing else runs in onCreate, and its
 * two fields stay unassigned.
 */
package com.teltario.newaa;

import android.app.Activity;
import android.os.Bundle;

import com.teltario.newaa.greendao.gen.BuyingProfileDao;
import com.teltario.newaa.greendao.gen.DaoSession;

public class TestLabActivity extends Activity {

    private BuyingProfileDao mBuyingProfileDao;
    private DaoSession mDaoSession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_lab);


    }
}
