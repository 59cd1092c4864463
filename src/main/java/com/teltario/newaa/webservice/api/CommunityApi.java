/*
 * Fetches a footer list of community links as JSON and keeps its items. It also builds view
 * intents that open such links in a matching installed app when one is found. The request URL is
 * fixed at construction from the stored website code, or cleared of it by getGlobal, before run
 * fetches it and parses it with Gson.
 */
package com.teltario.newaa.webservice.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.item.official.CommunityItem;
import com.teltario.newaa.webservice.item.official.FooterApiResponse;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CommunityApi extends JsonFormatApi
{
	private static final String LOG_TAG = "CommunityApi";
	
	/**
	 * "##" marks where the website code goes in the query string.
	 */
	private static String apiUrlTemplate = Util.hostUrl("api.vendor.example") + "apiv2/FooterList?SystemCode=vendor&WebsiteCode=##&FooterPosition=0";
	
	private String apiUrl;
	
	ArrayList<CommunityItem> mCommunityList;
	
	public CommunityApi()
	{
		apiUrl = apiUrlTemplate.replaceAll("##", Preference.getWebsiteUrl());
	}
	
	/**
	 * Empties the WebsiteCode value and returns this for chaining, so it must be called before
	 * start or run to take effect.
	 */
	public CommunityApi getGlobal()
	{
		apiUrl = apiUrlTemplate.replaceAll("##", "");
		return this;
	}

	@Override
	public Object getData() {
		return mCommunityList;
	}

	@Override
	public boolean run() throws Exception {
		
		Gson gson = new Gson();
		
		InputStream input = ApiUtils.getInputStreamFromUrl(apiUrl);
		InputStreamReader reader = new InputStreamReader(input, "UTF-8");
		
		FooterApiResponse result;
		try {
			result = gson.fromJson(reader, FooterApiResponse.class);
		} finally {
			reader.close();
		}
		
		// A fresh list is built on each run, so a second call replaces the previous items instead
		// of adding to them.
		mCommunityList = new ArrayList<CommunityItem>();
		List<CommunityItem> items = result.getResult().getCommunityList().getItems();
		
		mCommunityList.addAll(items);
		
		return true;
	}

	/**
	 * run either returns true or throws, so this returns 0 or passes the exception on.
	 */
	@Override
	public int start() throws Exception {
		if(!run()){
			throw new Exception();
		}else{
			return 0;
		}
	}

	public static Intent getCommunityIntent(Context context, String url){
		
		// Fallback for every branch: a plain view intent for the URL, returned when no matching
		// app package is found.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		// Checks are case-sensitive substring matches tried in this order, so the first matching
		// name wins.
		if(url.contains("facebook")){
			// This branch returns a different URI, with the original URL wrapped as the href of an
			// fb-scheme link.
			String myUrl = "fb://facewebmodal/f?href=" + url;
			Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
			
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(appIntent, 0);
			for (ResolveInfo resolveInfo : list) {
			    if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
			        appIntent.setPackage(resolveInfo.activityInfo.packageName);
			        return appIntent;
			    }
			}
		}else if(url.contains("instagram")){
			// split drops trailing empty strings, so both ".../someone" and ".../someone/" yield
			// the name "someone".
			String[] tem = url.split("/");
			String name = tem[tem.length - 1];
			String myUrl = "https://instagram.com/_u/" + name;
			
			Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(appIntent, 0);
			for (ResolveInfo resolveInfo : list) {
			    if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.instagram")) {
			    	appIntent.setPackage(resolveInfo.activityInfo.packageName);
			        return appIntent;
			    }
			}
		}else if(url.contains("twitter")){
			String myUrl = url;
			// Twitter and Pinterest links keep the original URL; the intent is only pinned to the
			// first resolving package whose name matches.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
			
			for (ResolveInfo resolveInfo : list) {
				if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
					intent.setPackage(resolveInfo.activityInfo.packageName);
					break;
				}
			}
		}else if(url.contains("pinterest")){
			String myUrl = url;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
			
			for (ResolveInfo resolveInfo : list) {
				if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.pinterest")) {
					intent.setPackage(resolveInfo.activityInfo.packageName);
					break;
				}
			}
		}
		return intent;
	}
}
