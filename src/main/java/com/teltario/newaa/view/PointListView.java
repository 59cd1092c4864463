/*
 * Shows a pull-to-refresh list of point records that is fetched on a background thread and handed
 * back through a Handler to the thread that built the view. A successful fetch is sorted by model
 * and then by product, with adjacent duplicates dropped after each sort, and is stored as the full
 * data set. showPointList and showPointListByKeyword build filtered copies of that data set for
 * the adapter. The selected product is remembered, so each new fetch is shown with the same
 * filter. Session time-outs and error state codes open dialogs, and other failures leave the list
 * as it was.
 */
package com.teltario.newaa.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.adapter.PointListAdapter;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.salserecords.PointListApi;
import com.teltario.newaa.webservice.item.salserecords.PointListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointListView extends MutiProductView implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Message codes run from 0 to 3, and they are the only values handleMessage acts on.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_SESSION_TIMEOUT = MSG_SUCCESS + 1;
    private static final int MSG_ERROR = MSG_SESSION_TIMEOUT + 1;
    private static final int MSG_STATE_CODE_ERROR = MSG_ERROR + 1;
    private SwipeRefreshLayout mSwipeLayout;
    private View mPointListView;
    /**
     * Holds the sorted, de-duplicated result of the last successful fetch, and every displayed
     * list is built from it. It stays null until a fetch succeeds.
     */
    private List<PointListItem> mPointListDatas;
    private PointListAdapter mAdapter;
    /**
     * Starts as "All", the value showPointList treats as showing every product with headers.
     */
    private String mSelectedProduct = "All";
    private Handler mHandler;
    private Activity mActivity;
    
    public PointListView(Activity activity) {
        mActivity = activity;
        // The Handler must exist before the fetch thread starts, because that thread posts to it.
        // Its messages are handled only after this constructor returns, so mAdapter is already set
        // even though the fetch starts first.
        setHandler();
        fetchPointListData();
        setupComponent();
        initRecyclerView();
        
    }

    /**
     * Calls the point list API off the main thread and reports through mHandler. It posts the list
     * when the list holds at least one item, MSG_ERROR when the list is null or empty, and
     * otherwise the message that matches the exception thrown.
     */
    private void fetchPointListData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String account = Util.getUserAccount(mActivity);
                try {
                    ArrayList<PointListItem> pointList = (ArrayList<PointListItem>) ApiUtils.getArrayListFromApi(
                            new PointListApi(mActivity, account, "Y"));
                    if (pointList != null && pointList.size() > 0) {
                        mHandler.obtainMessage(MSG_SUCCESS, pointList).sendToTarget();
                    } else {
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                } catch (ErrorStateCodeException e) {
                    // The state code travels as the message object and is read back as a String in
                    // handleMessage.
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (SessionTimeOutException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(MSG_SESSION_TIMEOUT, e).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                }
            }
        });
        thread.start();
    }

    private void setHandler() {
        // The no-argument Handler binds to the Looper of the thread that calls setHandler, so the
        // UI work below runs there and not on the fetch thread.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case MSG_SUCCESS:
                        // The model sort must come first. Collections.sort is stable, so after the
                        // product sort the items within one product stay in descending model
                        // order. The cast holds because only the fetch thread sends MSG_SUCCESS,
                        // and it always attaches an ArrayList.
                        mPointListDatas = sortDataByProduct(sortDataByModel((ArrayList<PointListItem>) msg.obj));
                        showPointList(mSelectedProduct);
                        break;
                    case MSG_SESSION_TIMEOUT:
                        Util.createLogoutDlg(mActivity);
                        break;
                    case MSG_STATE_CODE_ERROR:
                        String errorStrCode = (String) msg.obj;
                        Util.createErrorStateDlg(mActivity, errorStrCode);
                        break;
                    // Plain errors show nothing and keep whatever list is currently displayed.
                    case MSG_ERROR:
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setupComponent() {
        mPointListView = mActivity.getLayoutInflater().inflate(R.layout.layout_point_list, null);

        mSwipeLayout = (SwipeRefreshLayout) mPointListView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initRecyclerView() {
        RecyclerView rv = (RecyclerView) mPointListView.findViewById(R.id.pointList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        mAdapter = new PointListAdapter(rv, mActivity);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        // The spinner stays up for 3000 ms, then it is hidden and a new fetch starts. The list
        // changes only when that fetch posts its result.
        mSwipeLayout.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
                fetchPointListData();
            }
        }, 3000);
    }

    /**
     * Sorts in place in descending model order, then copies the list, keeping an item only when
     * its model or point differs from the item just before it. For example, models C, C, B that
     * all have point 5 give C, B. The list must be non-empty, which holds because the fetch only
     * posts MSG_SUCCESS with at least one item.
     */
    private ArrayList<PointListItem> sortDataByModel(List<PointListItem> products) {
        Collections.sort(products, new Comparator<PointListItem>() {
            @Override
            public int compare(PointListItem product1, PointListItem product2) {
                return product2.getModelContent().compareTo(product1.getModelContent());
            }
        });

        ArrayList<PointListItem> mProductList2 = new ArrayList<>();
        mProductList2.add(products.get(0));
        for (int i = 1; i < products.size(); i++) {
            if (!products.get(i).getModelContent().equals(products.get(i - 1).getModelContent())
                    || !products.get(i).getPoint().equals(products.get(i - 1).getPoint())) {
                mProductList2.add(products.get(i));
            }
        }
        return mProductList2;
    }

    /**
     * Sorts in ascending getProductToInteger order, then drops adjacent items with equal model and
     * point again. This second pass can remove equal items that the new order places side by side.
     */
    private ArrayList<PointListItem> sortDataByProduct(List<PointListItem> products) {
        Collections.sort(products, new Comparator<PointListItem>() {

            @Override
            public int compare(PointListItem item1, PointListItem item2) {
                if (item1.getProductToInteger() > item2.getProductToInteger()) {
                    return 1;
                } else if (item1.getProductToInteger() < item2.getProductToInteger()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        ArrayList<PointListItem> mProductList2 = new ArrayList<>();
        mProductList2.add(products.get(0));
        for (int i = 1; i < products.size(); i++) {
            if (!products.get(i).getModelContent().equals(products.get(i - 1).getModelContent())
                    || !products.get(i).getPoint().equals(products.get(i - 1).getPoint())) {
                mProductList2.add(products.get(i));
            }
        }
        return mProductList2;
    }

    @Override
    public View getView() {
        return mPointListView;
    }

    @Override
    public void ProductSelect(String product) {
        // Remembers the choice so the next successful fetch is shown with the same filter.
        mSelectedProduct = product;
        showPointList(product);
    }

    private void showPointList(String product1) {
        ArrayList<PointListItem> products = new ArrayList<PointListItem>();
        if (mPointListDatas != null && mPointListDatas.size() > 0) {
            // product1 must not be null, because a switch on a String throws on null.
            switch (product1) {
                case "All":
                    // Adds a header item, built from the product name alone, each time the product
                    // changes. Because the data is sorted by product, each product gets a single
                    // header. For example, products A, A, B yield header A, A, A, header B, B.
                    String p = "";
                    for (int i = 0; i < mPointListDatas.size(); i++) {
                        String product = mPointListDatas.get(i).getProduct();
                        if (!p.equals(product)) {
                            p = product;
                            products.add(new PointListItem(product));
                        }
                        products.add(mPointListDatas.get(i));
                    }
                    break;
                default:
                    // A header for the chosen product always comes first, followed by the items
                    // whose product matches case-insensitively, so this branch never yields an
                    // empty list.
                    products.add(new PointListItem(product1));
                    for (PointListItem product : mPointListDatas) {
                        if (product.getProduct().equalsIgnoreCase(product1)) {
                            products.add(product);
                        }
                    }
                    break;
            }
        }
        // An empty result is replaced by a single placeholder item, so the adapter is always given
        // at least one entry.
        if (products.size() == 0) {
            products.add(new PointListItem("No_Data"));
        }
        mAdapter.setDataArray(products);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPointListByKeyword(String keyword) {
        ArrayList<PointListItem> products = new ArrayList<PointListItem>();
        if (mPointListDatas != null && mPointListDatas.size() > 0) {
            for (PointListItem product : mPointListDatas) {
                if (product.getModelContent().toLowerCase().contains(keyword.toLowerCase())) {
                    products.add(product);
                }
            }
        }
        if (products.size() == 0) {
            products.add(new PointListItem("No_Data"));
        }
        mAdapter.setDataArray(products);
        mAdapter.notifyDataSetChanged();
    }

}
