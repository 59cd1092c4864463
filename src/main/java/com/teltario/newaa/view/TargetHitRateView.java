/*
 * Loads target hit-rate records for the signed-in account on a worker thread and shows them as a
 * scrolling list of grouped bar charts. The worker hands results to a Handler on the constructing
 * thread, which sorts them by product number and then by month number, highest first, rebuilds the
 * product filter list, and tells the adapter to redraw. Rows come only from ProductSelect, which
 * adds a quantity row and a point row per product, so the list stays empty until it is called.
 * Each row's chart draws target, registered and valid series, plus hit-rate text, from the records
 * whose product matches the row label. Pulling down waits three seconds and then fetches again.
 */
package com.teltario.newaa.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.salserecords.TargetHitRateApi;
import com.teltario.newaa.webservice.item.salserecords.TargetHitRateItem;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the root view that getView returns; the records and the data type are written on different
 * threads, the fetch thread and the handler's thread, and read by the adapter and ProductSelect.
 */
public class TargetHitRateView extends MutiProductView implements
        SwipeRefreshLayout.OnRefreshListener{
    private Activity mActivity;
    private View mTargetHitRateView;
    private Handler mHandler;
    private SwipeRefreshLayout mSwipeLayout;
    private ChartDataAdapter mAdapter;
    /**
     * Assigned only in the MSG_SUCCESS branch, so it stays null until the first fetch returns
     * records; the adapter and ProductSelect check for null or empty before using it.
     */
    private ArrayList<TargetHitRateItem> mHitRateSummaries;
    /**
     * Holds "All" followed by each product in sorted order; getProductCategoryArray returns this
     * same list object, so callers see it change on each rebuild.
     */
    private ArrayList<String> mProductList;
    private TextView mNoData;
    /**
     * Written by the fetch thread from the API's data type and read by the handler to decide
     * whether the product list is rebuilt.
     */
    private int mDataType = 0;

    /**
     * Message codes for mHandler: success carries the record list, the state-code error carries
     * the code string, and the others carry the exception or nothing.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_SESSION_TIMEOUT = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_STATE_CODE_ERROR = 3;

    /**
     * The handler and views are set up before the fetch starts because the worker thread posts to
     * mHandler and touches mNoData, and the product list must exist before MSG_SUCCESS reads its
     * size.
     */
    public TargetHitRateView(Activity activity) {
        this.mActivity = activity;
        setHandler();
        setupComponent();
        mProductList = new ArrayList<String>();
        fetchTargetHitRateData();
    }

    private void setHandler() {
        // Created with no looper argument, so it binds to the looper of the thread running the
        // constructor and every handleMessage call runs there; the constructor must therefore run
        // on a thread with a looper, normally the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        // The unchecked cast matches the ArrayList that the fetch thread attaches
                        // to MSG_SUCCESS.
                        mHitRateSummaries = (ArrayList<TargetHitRateItem>)msg.obj;
                        Collections.sort(mHitRateSummaries, new Comparator<TargetHitRateItem>() {

                            @Override
                            public int compare(TargetHitRateItem lhs, TargetHitRateItem rhs) {
                                // Orders by product number ascending, and within one product by
                                // month number descending; for example months 2, 5, 3 of one
                                // product end up 5, 3, 2, which generateData later reads backwards
                                // as 2, 3, 5.
                                if (lhs.getProductToInteger() > rhs.getProductToInteger())
                                    return 1;
                                else if (lhs.getProductToInteger() < rhs.getProductToInteger())
                                    return -1;
                                else
                                    return rhs.getMonthByNumber().compareTo(lhs.getMonthByNumber());

                            }
                        });
                        // The product list is only rebuilt when the data type is 0 or no list
                        // exists yet. mDataType is set before this message is sent, so it matches
                        // this fetch.
                        if (mDataType == 0 || mProductList.size() == 0) {
                            setProductCategoryArray(mHitRateSummaries);
                        }
                        //Refresh data
                        mAdapter.notifyDataSetChanged();
                        break;
                    case MSG_SESSION_TIMEOUT:
                        Util.createLogoutDlg(mActivity);
                        break;
                    // The handler shows nothing for this code; when the fetch found no records,
                    // the no-data label posted just before this message is the only visible
                    // result.
                    case MSG_ERROR:
                        break;
                    case MSG_STATE_CODE_ERROR:
                        Util.createErrorStateDlg(mActivity, (String) msg.obj);
                        break;
                }
            }
        };
    }


    private void setupComponent() {
        // Inflated without a parent and not attached here; whoever calls getView places this root
        // view.
        mTargetHitRateView = mActivity.getLayoutInflater().inflate(R.layout.listview_chart,null);
        mSwipeLayout = (SwipeRefreshLayout) mTargetHitRateView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mNoData = (TextView) mTargetHitRateView.findViewById(R.id.noData);
        ListView lv = (ListView) mTargetHitRateView.findViewById(R.id.listView);
        // The adapter starts with an empty label list, and ProductSelect replaces its contents.
        ArrayList<String> chartName = new ArrayList<String>();
        mAdapter = new ChartDataAdapter(mActivity, chartName);
        lv.setAdapter(mAdapter);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A list with no children counts as being at the top.
                int topRowVerticalPosition =
                        (view == null || view.getChildCount() == 0) ?
                                0 : view.getChildAt(0).getTop();
                // Swipe refresh is allowed only while the first visible row's top is at or below
                // the list's top, so a downward drag in a scrolled list scrolls it instead; a top
                // of -40 disables refresh, 0 enables it.
                mSwipeLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Runs the network call off the UI thread; every outcome, failures included, goes back through
     * mHandler so that views and dialogs are touched only on the handler's thread.
     */
    private void fetchTargetHitRateData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String mAccount = Util.getUserAccount(mActivity);
                try {
                    TargetHitRateApi targetHitRateApi = new TargetHitRateApi(mActivity, mAccount);
                    ArrayList<TargetHitRateItem> TargetHitRateData = (ArrayList<TargetHitRateItem>) ApiUtils.getArrayListFromApi(targetHitRateApi);
                    // A null or empty result counts as no data: the label is shown and MSG_ERROR
                    // is sent instead of MSG_SUCCESS, so the previous records and charts stay as
                    // they were.
                    if (TargetHitRateData != null && TargetHitRateData.size() > 0) {
                        // Views may only change on the UI thread, so the handler does it.
                        mHandler.post(() -> mNoData.setVisibility(View.GONE));
                        // The data type is recorded before MSG_SUCCESS is posted, so the handler
                        // reads the value from this fetch.
                        mDataType = targetHitRateApi.getDataType();
                        mHandler.obtainMessage(MSG_SUCCESS, TargetHitRateData).sendToTarget();
                    } else {
                        mHandler.post(() -> mNoData.setVisibility(View.VISIBLE));
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                } catch (ErrorStateCodeException e) {
                    // The state code becomes the message object that the handler passes to the
                    // error dialog.
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (SessionTimeOutException ste) {
                    Message msg = mHandler.obtainMessage(MSG_SESSION_TIMEOUT, ste);
                    msg.sendToTarget();
                    ste.printStackTrace();
                } catch (Exception e) {
                    Message msg = mHandler.obtainMessage(MSG_ERROR, e);
                    msg.sendToTarget();
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    @Override
    public void onRefresh() {
        // The spinner is shown for a fixed three seconds and hidden just before the new fetch
        // starts, so it does not track how long the fetch takes; the delayed Handler binds to the
        // thread calling onRefresh.
        mSwipeLayout.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
                fetchTargetHitRateData();
            }
        }, 3000);
    }

    /**
     * Each item is a row label of the form "<product> (Q'ty)" or "<product> (Point)", and rows
     * alternate in that order because ProductSelect always adds them in pairs.
     */
    private class ChartDataAdapter extends ArrayAdapter<String> {
        private Typeface mTf;

        /**
         * Resource id 0 is passed because getView inflates its own row layout and never uses
         * ArrayAdapter's default text view.
         */
        public ChartDataAdapter(Context context, List<String> chartName) {
            super(context, 0, chartName);
            mTf = Typeface.DEFAULT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
            // once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_barchart, null);
                holder.chart = (BarChart) convertView.findViewById(R.id.chart);
                holder.chartName = (TextView) convertView.findViewById(R.id.chart_name);
                holder.hitRate1 = (TextView) convertView.findViewById(R.id.hit_rate_1);
                holder.hitRate2 = (TextView) convertView.findViewById(R.id.hit_rate_2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // apply styling
            holder.chartName.setText(getItem(position));
            if (mHitRateSummaries != null && mHitRateSummaries.size() > 0) {
                // The product name is the label up to its last space, so names containing spaces
                // survive; for "ABC (Point)" the last space is at index 3 and the name is "ABC".
                int index = getItem(position).lastIndexOf(" ");
                String productName = getItem(position).substring(0, index);
                generateData(position, productName, mHitRateSummaries, holder.chart, holder.hitRate1, holder.hitRate2);
            }
            // Styling is reapplied on every bind, recycled rows included, so each chart gets the
            // same settings whichever row it last showed.
            Legend l = holder.chart.getLegend();
            l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
            l.setTypeface(mTf);
            l.setYOffset(0f);
            l.setXEntrySpace(15f);
            l.setTextSize(12f);


            holder.chart.setDescription("");
            holder.chart.setDrawGridBackground(false);
            holder.chart.setPinchZoom(false);
            holder.chart.setDoubleTapToZoomEnabled(false);
            holder.chart.setTouchEnabled(false);
            // Offsets are left, top, right and bottom in dp converted to pixels, leaving room for
            // the left axis labels and the bottom x labels.
            holder.chart.setViewPortOffsets(
                    Util.convertDpToPixel(35, mActivity), Util.convertDpToPixel(20, mActivity),
                    Util.convertDpToPixel(15, mActivity), Util.convertDpToPixel(25, mActivity));
            XAxis xAxis = holder.chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(false);
            xAxis.setTextSize(13f);

            YAxis leftAxis = holder.chart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            leftAxis.setLabelCount(8, false);
            leftAxis.setDrawGridLines(true);
            leftAxis.setSpaceTop(15f);
            // The left axis always starts at zero, and setSpaceTop adds 15 percent of headroom
            // above the tallest bar.
            leftAxis.setAxisMinValue(0f);

            YAxis rightAxis = holder.chart.getAxisRight();
            rightAxis.setEnabled(false);

            // The bars animate up from the baseline each time a row is bound, including when it
            // scrolls back into view.
            holder.chart.animateY(700, Easing.EasingOption.EaseInCubic);

            return convertView;
        }

        private class ViewHolder {
            BarChart chart;
            TextView chartName;
            TextView hitRate1;
            TextView hitRate2;
        }

        /**
         * Builds the x labels and three series from the records whose product equals name ignoring
         * case, reading the sorted list from the end so that month numbers rise from left to
         * right; each entry's x index is its position in its series, 0, 1, 2 and so on.
         */
        private void generateData(int position, String name, ArrayList<TargetHitRateItem> hitRateSummaries, BarChart barChart
                , TextView tvHitRate1, TextView tvHitRate2) {
            // Even positions are quantity rows and odd positions point rows, matching the pair
            // order ProductSelect adds.
            boolean useQty = (position % 2 == 0)? true: false;
            ArrayList<String> xVals = new ArrayList<String>();
            for(int i=hitRateSummaries.size() - 1; i>-1; i--){
                if(hitRateSummaries.get(i).getProduct().equalsIgnoreCase(name)){
                    xVals.add(hitRateSummaries.get(i).getMonth());
                }
            }
            ArrayList<BarEntry> target = new ArrayList<BarEntry>();
            ArrayList<BarEntry> registered = new ArrayList<BarEntry>();
            ArrayList<BarEntry> vaild = new ArrayList<BarEntry>();
            for(int i=hitRateSummaries.size() - 1; i>-1; i--){
                if(hitRateSummaries.get(i).getProduct().equalsIgnoreCase(name)){
                    if(useQty) {
                        target.add(new BarEntry(hitRateSummaries.get(i).getTargetQty(), target.size()));
                    }else{
                        target.add(new BarEntry(hitRateSummaries.get(i).getTargetPoint(), target.size()));
                    }
                }
            }
            for(int i=hitRateSummaries.size() - 1; i>-1; i--){
                if(hitRateSummaries.get(i).getProduct().equalsIgnoreCase(name)){
                    if(useQty) {
                        registered.add(new BarEntry(hitRateSummaries.get(i).getRegisteredQty(), registered.size()));
                    }else {
                        registered.add(new BarEntry(hitRateSummaries.get(i).getRegisteredPoint(), registered.size()));
                    }
                }
            }
            for(int i=hitRateSummaries.size() - 1; i>-1; i--){
                if(hitRateSummaries.get(i).getProduct().equalsIgnoreCase(name)){
                    if(useQty) {
                        vaild.add(new BarEntry(hitRateSummaries.get(i).getActivatedQty(), vaild.size()));
                    }else {
                        vaild.add(new BarEntry(hitRateSummaries.get(i).getActivatedPoint(), vaild.size()));
                    }
                }
            }
            // Here i only counts matching records; values come from index j, which runs from the
            // last entry down to 0. The last entry's rate goes to tvHitRate2 and each earlier one
            // overwrites tvHitRate1, so with months 2, 3, 5 tvHitRate1 ends on month 2 and
            // tvHitRate2 shows month 5.
            int j = target.size() - 1;
            for (int i=hitRateSummaries.size() - 1; i>-1; i--) {
                if (hitRateSummaries.get(i).getProduct().equalsIgnoreCase(name)) {
                    String strHitRate = getHitRateValue(target.get(j).getVal(), vaild.get(j).getVal());
                    if (j == target.size() - 1) {
                        tvHitRate2.setText(mActivity.getResources().getString(R.string.hit_rate) + " " + strHitRate);
                    } else {
                        tvHitRate1.setText(mActivity.getResources().getString(R.string.hit_rate) + " " + strHitRate);
                    }
                    j--;
                }
            }

            // A recycled row's chart already holds three data sets in the order target,
            // registered, valid, as the else branch adds them, so their values and the x labels
            // are replaced in place instead of building new objects.
            if (barChart.getData() != null &&
                    barChart.getData().getDataSetCount() > 0) {
                BarDataSet set1 = (BarDataSet)barChart.getData().getDataSetByIndex(0);
                BarDataSet set2 = (BarDataSet)barChart.getData().getDataSetByIndex(1);
                BarDataSet set3 = (BarDataSet)barChart.getData().getDataSetByIndex(2);
                set1.setYVals(target);
                set2.setYVals(registered);
                set3.setYVals(vaild);
                ((BarData) barChart.getData()).setXVals(xVals);
                ((BarData) barChart.getData()).notifyDataChanged();
                barChart.notifyDataSetChanged();
            } else {
                BarDataSet set1 = new BarDataSet(target, "Target");
                set1.setColor(Color.rgb(73, 144, 226));
                set1.setValueTextSize(13f);
                set1.setBarSpacePercent(5f);
                set1.setValueFormatter(new IntegerFormattedValue());
                BarDataSet set2 = new BarDataSet(registered, "Registered");
                set2.setColor(Color.rgb(124, 212, 30));
                set2.setValueTextSize(13f);
                set2.setBarSpacePercent(5f);
                set2.setValueFormatter(new IntegerFormattedValue());
                BarDataSet set3 = new BarDataSet(vaild, "Valid");
                set3.setColor(Color.rgb(245, 166, 35));
                set3.setValueTextSize(13f);
                set3.setBarSpacePercent(5f);
                set3.setValueFormatter(new IntegerFormattedValue());

                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(set3);

                BarData data = new BarData(xVals, dataSets);
                data.setGroupSpace(50f);
                data.setValueTypeface(mTf);
                barChart.setData(data);
                // This is the adapter's notifyDataSetChanged, not the chart's.
                notifyDataSetChanged();
            }
        }

        /**
         * Returns valid times 100 over target, truncated toward zero and followed by "%"; target
         * 40 and valid 30 give "75%", target 3 and valid 2 give "66%", and a target of 0 gives
         * plain "0" with no percent sign.
         */
        private String getHitRateValue(float target1, float target3) {
            String strResult = "";
            if (target1 == 0) {
                strResult = "0";
            } else {
                float hitRate1 = target3 * 100 / target1;
                strResult = (int) hitRate1 + "%";
            }

            return strResult;
        }
    }

    /**
     * Drops the fraction by casting to int, so 12.9 is shown as "12" and -0.5 as "0".
     */
    private class IntegerFormattedValue implements ValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            String strDisp = (int) value + "";
            return strDisp;
        }
    }

    @Override
    public View getView() {
        return mTargetHitRateView;
    }

    /**
     * Replaces the adapter's rows with a quantity label and a point label per product; the list
     * ends up empty when no records are loaded or no product matches.
     */
    @Override
    public void ProductSelect(String product) {
        ArrayList<String> chartName = new ArrayList<String>();
        if(mHitRateSummaries != null && mHitRateSummaries.size() > 0) {
            switch (product) {
                case "All":
                    for (TargetHitRateItem tmp : mHitRateSummaries) {
                        if (chartName.size() == 0) {
                            chartName.add(tmp.getProduct() + " (Q'ty)");
                            chartName.add(tmp.getProduct() + " (Point)");
                        } else {
                            // Rows for a product are added only when the product differs from the
                            // last row added, so duplicates are skipped only because the data is
                            // sorted by product. Matching compares the whole last row label.
                            if (!chartName.get(chartName.size() - 1).equals(tmp.getProduct() + " (Point)")) {
                                chartName.add(tmp.getProduct() + " (Q'ty)");
                                chartName.add(tmp.getProduct() + " (Point)");
                            }
                        }
                    }
                    break;
                // Only the first record whose product matches ignoring case is used, and its own
                // spelling goes into the labels, so "abc" yields rows labelled "ABC (Q'ty)" and
                // "ABC (Point)".
                default:
                    for (TargetHitRateItem tmp : mHitRateSummaries) {
                        if (tmp.getProduct().equalsIgnoreCase(product)) {
                            chartName.add(tmp.getProduct() + " (Q'ty)");
                            chartName.add(tmp.getProduct() + " (Point)");
                            break;
                        }
                    }
                    break;
            }
        }
        // clear and addAll each notify the adapter by default, so the ListView rebuilds its rows
        // from the new labels.
        mAdapter.clear();
        mAdapter.addAll(chartName);
    }

    @Override
    public void showPointListByKeyword(String product) {

    }

    /**
     * Product order follows the sorted records; a product is added each time it differs from the
     * one just before it, so each appears once only while its records stay grouped together.
     */
    private void setProductCategoryArray(List<TargetHitRateItem> targetHitRateSummaries) {
        mProductList.clear();
        mProductList.add("All");
        String strTmp = "";
        for (int i = 0; i < targetHitRateSummaries.size(); i++) {
            String strCurrent = targetHitRateSummaries.get(i).getProduct();
            if (!strTmp.equals(strCurrent)) {
                mProductList.add(strCurrent);
                strTmp = strCurrent;
            }
        }
    }

    public ArrayList<String> getProductCategoryArray() {
        return mProductList;
    }
}
