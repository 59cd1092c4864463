/*
 * Fetches the home banners for one country on a background thread and hands the outcome to
 * MainActivity through a handler. The worker posts one of three messages: success with the
 * response, an error with its cause, or a state-code error with the parsed error body. The handler
 * then calls onFetchBannerFinish or one of the onFetchBannerFail overloads.
 */
package com.teltario.newaa.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.country.CountryBannerApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.companyinfo.HomeBannerResponse;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class CountryBannerFetcher {

	private Context mContext;
	private Handler mHandler;
	private String mCountryNo;
	private int mDataType;
	/**
	 * Message codes: 0 is success with a HomeBannerResponse, 2 is failure with an Exception, and 5
	 * is a server state-code error with a RegisterResponseItem.
	 */
	protected static final int MSG_ERR = 2;
	protected static final int MSG_SUCCESS = 0;
	private static final int MSG_STATE_CODE_ERROR = 5;


	public CountryBannerFetcher(Context context, String countryNo) {
		mContext = context;
		// The handler binds to the constructing thread's Looper, so the fetcher must be created on
		// a thread that has one.
		mHandler = new CountryBannerFetcherHandler(mContext);
		mCountryNo = countryNo;
	}

	public void fetchList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BaseApi api = new CountryBannerApi(mContext, mCountryNo);
					int retCode = api.start();
					if (retCode == 0) {
						HomeBannerResponse response = (HomeBannerResponse) api
								.getData();
						Message msg = mHandler
								.obtainMessage(MSG_SUCCESS, response);
						msg.sendToTarget();
						// The data type comes from the api after a successful call and is set to 1
						// when any other exception is caught; it is 0 until one of these happens.
						mDataType = api.getDataType();
					} else {
						Message msg = mHandler.obtainMessage(MSG_ERR,
								new Exception("CountryBannerApi err"));
						msg.sendToTarget();
					}
				} catch (ErrorStateCodeException err) {
					// The error result is normalised to JSON and parsed with Gson into the
					// response item passed to the fail callback.
					String message = Util.ParseStringToJson(err.getResult());
					RegisterResponseItem response = new Gson().fromJson(message, RegisterResponseItem.class);
					mHandler.obtainMessage(MSG_STATE_CODE_ERROR, response).sendToTarget();
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage(MSG_ERR, e);
					msg.sendToTarget();
					mDataType = 1;
					e.printStackTrace();
				}
			}
		}).start();
	}

	public int getDataType() {
		return mDataType;
	}

	private static class CountryBannerFetcherHandler extends Handler {
		/**
		 * Held weakly so pending messages don't keep the context alive; messages arriving after it
		 * is gone are dropped, and only a MainActivity receives callbacks.
		 */
		private WeakReference<Context> mActivity;

		public CountryBannerFetcherHandler(Context context) {
			mActivity = new WeakReference<Context>(context);
		}

		private boolean isActivityAlive() {
			return (mActivity.get() != null);
		}

		@Override
		public void handleMessage(Message msg) {

			if (!isActivityAlive())
				return;

			switch (msg.what) {
			case MSG_SUCCESS:
				if (mActivity.get() instanceof MainActivity) {
					HomeBannerResponse response = (HomeBannerResponse) msg.obj;
					((MainActivity) mActivity.get()).onFetchBannerFinish(response);
				}
				break;
			case MSG_STATE_CODE_ERROR:
				if (mActivity.get() instanceof MainActivity) {
					((MainActivity) mActivity.get()).onFetchBannerFail((RegisterResponseItem) msg.obj);
			  }
				break;
			case MSG_ERR:
				if (mActivity.get() instanceof MainActivity) {
					((MainActivity) mActivity.get()).onFetchBannerFail();
				}
				if (msg.obj != null) {
					Util.log("Banner fetch fail caused by"+ msg.obj.toString());
				}
				break;
			}
		}
	}
}
