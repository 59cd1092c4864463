/*
 * Names the tags and array positions for one hot product, and keeps that product's image bytes
 * beside the string fields handed to BaseItem.
 */
package com.teltario.newaa.webservice.item.productinfo;

import com.teltario.newaa.webservice.item.BaseItem;

public class HotProductItem extends BaseItem {
	
	public static final String itemTag = "HotProduct";
	
	public static final int NAME = 0;
	public static final int HASHED_ID = 1;
	public static final int IMG_URL = 2;
    public static final int WEB_URL = 3;
    public static final int WTB_STATUS = 4;
    /**
     * Index 5 lies past the last of the five tags, so no tag matches it; the bytes are held in
     * mImageByteArray instead.
     */
    public static final int IMG_BYTEARRAY = 5;

    public static final String[] fieldTags = {
			"ProductName",
			"ProductHashedId",
			"Image",
            "webpath",
            "WhereToBuyStatus"
	};

    private byte[] mImageByteArray;

	public HotProductItem(String[] _fields) {
		super(_fields);
	}

    /**
     * Stores the array reference as given; no copy is made.
     */
    public void storeImageByteArray(byte[] _img) {
        mImageByteArray = _img;
    }

    public byte[] getImageByteArray() {
        return mImageByteArray;
    }

}
