/*
 * Lists a product's picture URLs in a vertical RecyclerView. onCreateView reads the hashed id,
 * installs mHandler and starts fetchContent. Its worker thread requests the list and retries with
 * the global request when the result is null or empty, then posts the outcome to mHandler.
 * handleMessage ignores results after the fragment is detached, shows toasts for errors or missing
 * data, and builds the adapter on success.
 */
package com.teltario.newaa.productinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.productinfo.adapter.ProductPicturesAdapter;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.ProductPicturesApi;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.util.ArrayList;

public class PicturesFragment extends Fragment {
    /**
     * Message.what codes posted by the worker thread; besides success and error, MSG_NO_DATA adds
     * a plain no-data toast.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_NO_DATA = 1;
    private static final int MSG_ERROR   = 2;

    private RecyclerView   mPicturesView;
    private Handler        mHandler;

    private String mHashedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_pictures, container, false);

        mPicturesView = v.findViewById(R.id.picture_list);

        // Assigned before fetchContent starts, because the worker thread sends to mHandler.
        setHandler();

        Bundle bundle = getArguments();

        mHashedId = bundle.getString(ProductItem.fieldTags[0][0]);

        fetchContent(mHashedId);

        return v;
    }

    public void fetchContent(final String hashedId) {

        // Shown on the caller's thread and dismissed in finally, so it closes after a success, an
        // empty answer or an exception.
        IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(getActivity());
        loadingDlg.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> urlList = ApiUtils.getArrayListFromApi(new ProductPicturesApi(hashedId));

                    // A null or empty list from the product request triggers one retry through
                    // getGlobal with the same id.
                    if (urlList == null || urlList.size() == 0)
                        urlList = ApiUtils.getArrayListFromApi(new ProductPicturesApi(hashedId).getGlobal());

                    // Queues the no-data toast when both requests came back null or empty.
                    if (urlList == null || urlList.size() == 0) {
                        mHandler.sendEmptyMessage(MSG_NO_DATA);
                    }
                    mHandler.obtainMessage(MSG_SUCCESS, urlList).sendToTarget();
                } catch(Exception e) {
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                } finally {
                    loadingDlg.dismiss();
                }
            }
        });
        thread.start();
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A fragment that has left its activity drops the result.
                if (!isAdded()) return;
                switch(msg.what) {
                    case MSG_ERROR:
                        // Offline errors show the connect-network toast; online errors reuse the
                        // no-data text.
                        if(!Util.isNetworkConnected(getActivity())) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_network), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_NO_DATA:
                        Toast.makeText(getActivity(), getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SUCCESS:
                        // An unchecked cast: fetchContent posts MSG_SUCCESS only with the list
                        // from getArrayListFromApi in obj.
                        ArrayList<String> urlList = (ArrayList<String>) msg.obj;
                        setPicturesView(urlList);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setPicturesView(ArrayList<String> pictures_urls) {
        // Each success sets a new adapter and a new LinearLayoutManager, which is vertical by
        // default, replacing whatever the view showed before.
        ProductPicturesAdapter adapter = new ProductPicturesAdapter(pictures_urls);
        mPicturesView.setAdapter(adapter);
        mPicturesView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
