/*
 * Stores a menu entry's title and image resource ids, makes them parcelable, and leaves the action
 * run on selection to subclasses through execute.
 */
package com.teltario.newaa.home;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstractFunction implements Parcelable{
	private int mTitleRes;
	private int mImgRes;
	
	/**
	 * Reads the title, then the image, in the same order that writeToParcel writes them.
	 */
	public AbstractFunction(Parcel in) {
	  mTitleRes = in.readInt();
	  mImgRes = in.readInt();
	}
	
	public AbstractFunction (int titleRes, int imgRes){
		mTitleRes = titleRes;
		mImgRes = imgRes;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(mTitleRes);
		dest.writeInt(mImgRes);
	}
	
	public int getTitleRes(){
		return mTitleRes;
	}
	
	public int getImageRes(){
		return mImgRes;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	abstract void execute(Activity mActivity);

}
