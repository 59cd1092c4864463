/*
 * Names the tags for a product in two layouts, normal and search, and keeps image bytes next to
 * the string fields given to BaseItem.
 */
package com.teltario.newaa.webservice.item.productinfo;

import com.teltario.newaa.webservice.item.BaseItem;

public class ProductItem extends BaseItem {
	
	public static final String itemTag = "Product";
	
	/**
	 * These select a row of fieldTags: 0 is the normal tags and 1 is the search tags.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_SEARCH = 1;
	
	public static final int TYPE_DEFAULT = TYPE_NORMAL;
	
	//ProductHashedId, ProductName, ImageUrl
	public static final int HASHED_ID 		= 0;
	/**
	 * Both tag arrays put the same meaning at each position, so one set of indexes serves either
	 * layout; for example, WTB_STATUS 3 is "WhereToBuyStatus" in both.
	 */
	public static final int NAME 			= 1;
	public static final int IMG_URL 		= 2;
	public static final int WTB_STATUS 		= 3;
	public static final int WEB_URL			= 4;
    public static final int IMG_BYTEARRAY = 5;
	
	private static final String[] fieldTags_Normal = {
			"ProductHashedId",
			"ProductMarketName",
			"ImgURL",
            "WhereToBuyStatus",
            "webpath"
	};

	/**
	 * Differs from the normal list in the spelling "ProductHashedid" and in the tag names for the
	 * image and the link, while the positions stay aligned.
	 */
	private static final String[] fieldTags_Search = {
			"ProductHashedid",
			"ProductMarketName",
			"ProductImg",
			"WhereToBuyStatus",
			"ProductURL"
	};
	
	public static final String[][] fieldTags =
			{
				fieldTags_Normal,
				fieldTags_Search
			};

    private byte[] mImageByteArray;

	/**
	 * Passes BaseItem an array of five nulls, one for each normal-layout tag.
	 */
	public ProductItem() {
		super(new String[fieldTags_Normal.length]);
	}
	
	public ProductItem(String[] _fields) {
		super(_fields);
	}

    public void storeImageByteArray(byte[] _img) {
        mImageByteArray = _img;
    }

    public byte[] getImageByteArray() {
        return mImageByteArray;
    }


}
