/*
 * Shows a product's overview as HTML inside a WebView. onCreateView reads the hashed product id
 * from the arguments and calls fetchContent. fetchContent runs the request on a new thread. When
 * the first answer is null or empty, it tries the global variant of the request, then posts either
 * the text or the exception to mHandler. The handler runs on the thread that created it and drops
 * results once the fragment is detached. It shows a toast on error and otherwise hands the text to
 * setWebView, which puts a fixed HTML head in front and loads the page.
 */
package com.teltario.newaa.productinfo;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.ProductOverviewApi;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

public class OverviewFragment extends Fragment {

    /**
     * Values of Message.what that the worker thread posts and handleMessage switches on; they only
     * need to differ from each other.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;

    private WebView mWebView;
    private Handler mHandler;

    /**
     * Product id read from the arguments under ProductItem.fieldTags[0][0], the same key the list
     * activities use for the first extra of their detail intents.
     */
    private String mHashedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_overview, container, false);

        mWebView = v.findViewById(R.id.webview);

        // Must come before fetchContent, because the worker thread posts to mHandler and it is
        // assigned only here.
        setHandler();

        Bundle bundle = getArguments();

        // The arguments must carry this key; the value goes unchanged into both API requests.
        mHashedId = bundle.getString(ProductItem.fieldTags[0][0]);

        fetchContent(mHashedId);

        return v;
    }

    public String getTitle() {
        return getResources().getString(R.string.overview);
    }

    public void fetchContent(final String hashedId) {

        // One dialog per fetch: it is shown here on the calling thread and dismissed in the
        // finally block whether the request succeeds or throws.
        IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(getActivity());
        loadingDlg.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = ApiUtils.getStringFromApi(new ProductOverviewApi(hashedId));

                    // A null or empty answer for the product triggers a second request built by
                    // getGlobal on the same id; that result is posted even if it is empty too.
                    if(content==null || content.length() == 0) {
                        content = ApiUtils.getStringFromApi(new ProductOverviewApi(hashedId).getGlobal());
                    }

                    // obtainMessage packs the text into msg.obj, and sendToTarget queues it to the
                    // handler's thread, so the WebView is touched only there.
                    mHandler.obtainMessage(MSG_SUCCESS, content).sendToTarget();
                } catch(Exception e) {
                    // The exception travels as msg.obj, but handleMessage only looks at msg.what.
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
                        // The error toast depends on connectivity at that moment: offline shows
                        // the connect-network text, online shows the no-data text.
                        if(!Util.isNetworkConnected(getActivity())) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_network), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_SUCCESS:
                        // Only fetchContent posts MSG_SUCCESS, always with the fetched String,
                        // possibly null, in obj.
                        String content = (String) msg.obj;
                        setWebView(content);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setWebView(String htmlContent) {

        // Each call installs a fresh client with its own loading dialog. The dialog is shown when
        // a page starts and dismissed when it finishes. It is not shown while the activity is
        // finishing, and not dismissed once the WebView has left its window.
        mWebView.setWebViewClient(new WebViewClient(){
            final IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(getActivity());

            @Override
            public void onPageFinished(WebView view, String url) {
                if(view.isAttachedToWindow())
                    loadingDlg.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(!getActivity().isFinishing())
                    loadingDlg.show();
            }
        });

        // Size 15 applies wherever the page's CSS sets no font size; overview mode zooms out so
        // the page fits the view's width.
        mWebView.getSettings().setDefaultFontSize(15);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // JavaScript is enabled because the head below loads script files and runs an inline
        // script.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient());

        // A fixed document head is placed in front of the fetched body. It sets a base href, a
        // UTF-8 charset and a non-scalable device-width viewport, then loads stylesheets and
        // scripts by paths relative to that base. The inline script writes a local script tag only
        // when window.jQuery is still undefined after the remote load.
        String bootstrap = "<!DOCTYPE html><head><base href=\"https://www.vendor.example\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" /><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\" /><script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.8/jquery.min.js\"></script><script>!window.jQuery && document.write(unescape('%3Cscript src=\"/js/jquery.js\"%3E%3C/script%3E'))</script><link href=\"/css/web/base.css\" rel=\"stylesheet\" /><link rel='stylesheet' href='/css/web/business.css' type='text/css' /><link rel='stylesheet' href='/css/web/mybootstrap_to_cut.css' type='text/css' /><link rel='stylesheet' href='/css/web/overview.css' type='text/css' /><link href=\"/css/web/base_responsive.css\" rel=\"stylesheet\" /><link href=\"/css/web/asus_responsive.css\" rel=\"stylesheet\" /><script src=\"/js/web/asus.js\"></script><script type=\"text/javascript\" src=\"/js/web/XML.js\"></script><script type=\"text/javascript\" src=\"/js/web/default.js\"></script><script src=\"/js/web/asus-setting.js\"></script><script src=\"/js/web/bootstrap.js\"></script><script type=\"text/javascript\" src=\"/js/web/jquery.bt.min.js\"></script></head>";

        // The same base URL is given here, so relative paths in both the head and the fetched HTML
        // resolve against that host; no history URL is passed.
        mWebView.loadDataWithBaseURL("https://www.vendor.example", bootstrap + htmlContent, "text/html", "utf-8", null);
    }
}
