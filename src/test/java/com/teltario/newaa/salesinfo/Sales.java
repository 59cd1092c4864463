package com.teltario.newaa.salesinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.ScanRoutes;
import standin.State;

/** What the sales-information tests do on the screen and set up on the server. */
final class Sales {
    private Sales() {
    }

    static ViewPager pager(SaleInfoActivity a) {
        return a.findViewById(R.id.viewpage);
    }

    /** The texts of the rows a RecyclerView shows, each row's TextViews joined by "|". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The hit-rate page's own no-data text (the sales-record page has one with the same id). */
    static View noData(ListView charts) {
        return ((View) charts.getParent().getParent()).findViewById(R.id.noData);
    }

    /** The pull-to-refresh gesture's end: the layout calls its listener. */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A registration the server already holds for dealer01 (made earlier on another device),
     * accepted and under verification.
     */
    static ScanRoutes.SnRecord registered(String sn, String checkNo, String product, String model, int point) {
        State state = State.get();
        synchronized (state) {
            ScanRoutes.SnRecord r = new ScanRoutes.SnRecord();
            r.loginId = "dealer01";
            r.companyNo = state.account("dealer01").companyNo;
            r.txId = java.util.UUID.randomUUID().toString();
            r.brand = ScanRoutes.OWN_BRAND;
            r.sn = sn;
            r.checkNo = checkNo;
            r.registerDate = State.now();
            r.localRegisterDate = r.registerDate;
            r.product = product;
            r.modelName = model;
            r.point = point;
            r.statusCode = ScanRoutes.UNDER_VERIFICATION;
            r.status = "Q";
            state.snRecords.add(r);
            return r;
        }
    }
}
