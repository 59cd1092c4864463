/*
 * Loads courses on background threads and sends the results back through a Handler to the activity
 * that created it. The full list is grouped into a map from product name to courses, with an "All"
 * entry first. A single-course fetch is sent as a plain list. mCourseItems holds the last fetched
 * list and is shared with the keyword search and setCourseStatus, so a full fetch must finish
 * before either is used.
 */
package com.teltario.newaa.university;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.asusschool.CourseApi;
import com.teltario.newaa.webservice.item.asusschool.CourseItem;
import com.teltario.newaa.webservice.item.asusschool.ProductItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class UniversityFetcher {

    private Context mContext;
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 2;
    /**
     * Set from the API after a successful fetch and to 1 on any failure. It is written from worker
     * threads without synchronization.
     */
    private int mDataType;
    private Handler mUniversityFetcherHandler;
    private List<CourseItem> mCourseItems;

    UniversityFetcher(Context context) {
        mContext = context;
        // Handler() binds to the calling thread's Looper, so the fetcher must be built on a thread
        // that has one, such as the main thread. All callbacks run there.
        mUniversityFetcherHandler = new UniversityFetcherHandler(mContext);
    }

    void fetchList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CourseApi api = new CourseApi(mContext);

                    mCourseItems = (List<CourseItem>) ApiUtils.getObjectFromApi(api);

                    // The map is built on the worker thread, and only the finished map crosses to
                    // the handler.
                    HashMap<String, List<CourseItem>> data = getProductCourses(mCourseItems);
                    mDataType = api.getDataType();
                    mUniversityFetcherHandler.obtainMessage(MSG_SUCCESS, data).sendToTarget();
                } catch (Exception e) {
                    mDataType = 1;
                    mUniversityFetcherHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void fetchItem(int courseNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CourseApi api = new CourseApi(mContext, courseNo);
                    // The cast is unchecked. The result is sent as a raw list, which only the
                    // detail activity branch of the handler expects.
                    mCourseItems = (List<CourseItem>) ApiUtils.getObjectFromApi(api);
                    mDataType = api.getDataType();
                    mUniversityFetcherHandler.obtainMessage(MSG_SUCCESS, mCourseItems).sendToTarget();
                } catch (Exception e) {
                    mDataType = 1;
                    mUniversityFetcherHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void fetchList(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Searches the cached list from the last fetch instead of calling the API. If
                    // no fetch has run, the list is null and the catch turns it into an error
                    // message.
                    List<CourseItem> items = mCourseItems;
                    items = getCoursesWithKeyword(items, keyword.toLowerCase());

                    HashMap<String, List<CourseItem>> data = getProductCourses(items);
                    mUniversityFetcherHandler.obtainMessage(MSG_SUCCESS, data).sendToTarget();
                } catch (Exception e) {
                    mDataType = 1;
                    mUniversityFetcherHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public int getDataType() {
        return mDataType;
    }

    public List<CourseItem> getCoursesWithKeyword(List<CourseItem> items, String keyword) {
        List<CourseItem> newsItems = new ArrayList<>();

        if (items.size() > 0) {
            for (CourseItem item : items) {
                // A case-insensitive substring match on description or title. The caller
                // lowercases the keyword, so "PHONE" matches "Phone case". A null description or
                // title throws.
                if (item.getDescription().toLowerCase().contains(keyword) ||
                        item.getTitle().toLowerCase().contains(keyword)) {
                    newsItems.add(item);
                }
            }
        }
        return newsItems;
    }

    public HashMap<String, List<CourseItem>> getProductCourses(List<CourseItem> courseItems) {
        HashMap<String, List<CourseItem>> productCourses = new HashMap<>();

        // An empty input returns an empty plain map with no "All" entry.
        if (courseItems.size() > 0) {
            for (CourseItem item : courseItems) {
                // A course with several products goes into each product's list. A course with no
                // products appears only under "All".
                if (item.getProductList() != null && item.getProductList().size() > 0) {
                    for (ProductItem productItem : item.getProductList()) {
                        if (!productCourses.containsKey(productItem.getProductName())) {
                            List<CourseItem> _coures = new ArrayList<>();
                            productCourses.put(productItem.getProductName(), _coures);
                        }
                        productCourses.get(productItem.getProductName()).add(item);
                    }
                }
            }
            productCourses = sortProductCourses(productCourses, courseItems);
        }
        return productCourses;
    }

    private HashMap<String, List<CourseItem>> sortProductCourses(HashMap<String, List<CourseItem>> productCourses
            , List<CourseItem> courseItems) {
        // Product names are sorted case-insensitively, so "phone" and "Laptop" come out as Laptop,
        // then phone.
        List<String> list = new LinkedList<>(productCourses.keySet());
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        // LinkedHashMap keeps insertion order, so readers see "All" first and then the products in
        // sorted order.
        LinkedHashMap<String, List<CourseItem>> sortedHashMap = new LinkedHashMap<>();
        // The "All" list is the input list itself, sorted in place, so this also reorders
        // mCourseItems.
        sortedHashMap.put(mContext.getString(R.string.all), sortCourse(courseItems));

        for (String s : list) {
            sortedHashMap.put(s, sortCourse(productCourses.get(s)));
        }

        return sortedHashMap;
    }

    private List<CourseItem> sortCourse(List<CourseItem> courseItems) {
        Collections.sort(courseItems, new Comparator<CourseItem>() {
            @Override
            public int compare(CourseItem o1, CourseItem o2) {
                // Sorts descending by case-insensitive string order of the upload date text, so
                // the correct order depends on the dates being in a format that sorts as text.
                return o2.getUploadedDate().compareToIgnoreCase(o1.getUploadedDate());
            }
        });
        return courseItems;
    }

    private static class UniversityFetcherHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the activity alive. Messages that
         * arrive after it is collected are dropped.
         */
        WeakReference<Context> mActivity;

        UniversityFetcherHandler(Context activity) {
            mActivity = new WeakReference<>(activity);
        }

        private boolean isActivityAlive() {
            return mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isActivityAlive()) {
                return;
            }
            switch (msg.what) {
                case MSG_SUCCESS:
                    // The payload type depends on the receiver: the main screen gets the grouped
                    // map, and the detail screen gets the raw list.
                    if (mActivity.get() instanceof UniversityMainActivity) {
                        HashMap<String, List<CourseItem>> productCourses = (HashMap<String, List<CourseItem>>)msg.obj;
                        ((UniversityMainActivity) mActivity.get()).onFetchDataFinish(productCourses);
                    }
                    if (mActivity.get() instanceof UniversityDetailActivity) {
                        List<CourseItem> courseItem = (List<CourseItem>) msg.obj;
                        ((UniversityDetailActivity) mActivity.get()).onFetchDataFinish(courseItem);
                    }
                    break;
                case MSG_ERROR:
                    // Only the main screen is told about failures; a detail screen simply keeps
                    // its current data.
                    if (mActivity.get() instanceof UniversityMainActivity) {
                        ((UniversityMainActivity) mActivity.get()).onFetchDataFail();
                    }

                    if (msg.obj != null) {
                        Util.log("news fetch fail caused by" + msg.obj.toString());
                    }
                    break;
            }
        }
    }

    protected void setCourseStatus(String courseTitle, String status) {
        // Matches by exact title. Each match rebuilds the map from the whole list and posts a
        // fresh success message, and a null mCourseItems throws here.
        for (CourseItem item : mCourseItems) {
            if (item.getTitle().equals(courseTitle)) {
                item.setStatus(status);
                HashMap<String, List<CourseItem>> data = getProductCourses(mCourseItems);
                mUniversityFetcherHandler.obtainMessage(MSG_SUCCESS, data).sendToTarget();
            }
        }
    }
}
