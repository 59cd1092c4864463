/*
 * Names the four tags and positions for a product line entry, including its level-1 and level-2
 * ids, with the fields handed to BaseItem.
 */
package com.teltario.newaa.webservice.item.productinfo;

import com.teltario.newaa.webservice.item.BaseItem;

public class ProductLineItem extends BaseItem {
	
	public static final String itemTag = "ProductLine";

	/**
	 * The indexes follow fieldTags order, so NAME 2 is "ProductLineName".
	 */
	public static final int LEVEL1_ID = 0;
	public static final int LEVEL2_ID = 1;
	public static final int NAME = 2;
	public static final int IMG_URL = 3;

    public static final String[] fieldTags =
			{
                    "ProductLevel1Id",
                    "ProductLevel2Id",
                    "ProductLineName",
                    "ProductLineImg"
			};


	public ProductLineItem(String[] _fields) {
		super(_fields);
	}



}
