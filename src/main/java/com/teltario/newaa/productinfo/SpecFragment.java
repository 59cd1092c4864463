/*
 * Fetches the specification rows of one product and adds each as a "title:" and content line to
 * the fragment's layout. onCreateView inflates the layout, creates the handler and starts
 * fetchContent with the hashed id from the arguments, so every new view triggers a new request.
 * The worker thread tries the regular spec request, then the global one, and posts MSG_SUCCESS
 * with the list or MSG_ERROR. On error the handler tells an offline user to connect and otherwise
 * reports no data.
 */
package com.teltario.newaa.productinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.ProductSpecApi;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;
import com.teltario.newaa.webservice.item.productinfo.ProductSpecItem;

import java.util.ArrayList;

public class SpecFragment extends Fragment {
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;
    private Handler mHandler;
    private String mHashedId;
    private LinearLayout mRootLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_product_spec, container,
                false);

        // Container that receives one inflated row per spec item.
        mRootLayout = rootView.findViewById(R.id.root);
        // The handler is set before fetching because the worker thread posts to it.
        setHandler();
        // The arguments must carry the hashed id under fieldTags[0][0], as ProductDetailActivity
        // supplies it.
        mHashedId = getArguments().getString(ProductItem.fieldTags[0][0]);
        fetchContent(mHashedId);

        return rootView;
    }

    public String getTitle() {
        return getResources().getString(R.string.overview);
    }

    public void fetchContent(final String hashedId) {
        final IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(getActivity());
        loadingDlg.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<ProductSpecItem> ret =
                            ApiUtils.getArrayListFromApi(new ProductSpecApi(hashedId));

                    // A null or empty regular result is retried through getGlobal() with the same
                    // hashed id.
                    if(ret==null || ret.size()==0){
                        ret = ApiUtils.getArrayListFromApi(new ProductSpecApi(hashedId).getGlobal());
                    }

                    if (ret == null || ret.size() == 0) {
                        // An empty result after both requests is sent as an error with no attached
                        // object, so the user sees the same toast as for an exception.
                        mHandler.sendEmptyMessage(MSG_ERROR);
                        return;
                    }

                    mHandler.obtainMessage(
                            MSG_SUCCESS,
                            ret
                    ).sendToTarget();
                } catch (Exception e) {
                    mHandler.obtainMessage(
                            MSG_ERROR,
                            e
                    ).sendToTarget();
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return for an empty result.
                    loadingDlg.dismiss();
                }
            }
        }).start();
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                // A fragment that has left its activity drops the result.
                if (!isAdded()) return;
                switch (m.what) {
                    case MSG_SUCCESS:
                        @SuppressWarnings("unchecked") final ArrayList<ProductSpecItem> ril = (ArrayList<ProductSpecItem>) m.obj;
                        setSpecView(ril);
                        break;
                    case MSG_ERROR:
                        // The choice of message depends on connectivity when the message is
                        // handled, not when the request failed.
                        if(!Util.isNetworkConnected(getActivity())){
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_network), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
    }

    private void setSpecView(ArrayList<ProductSpecItem> list) {
        for (int i = 0; i < list.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View rootView = inflater.inflate(R.layout.product_spec_item, null);
            TextView title = (TextView) rootView.findViewById(R.id.title);
            TextView content = (TextView) rootView.findViewById(R.id.content);
            // For example, an item whose fields are "Weight" and "2 kg" shows the title "Weight:"
            // beside "2 kg".
            title.setText(list.get(i).getField(0)+":");
            content.setText(list.get(i).getField(1));
            // Rows are appended to mRootLayout in list order and never removed, so the layout
            // grows by one row per item.
            mRootLayout.addView(rootView);
        }
    }
}
