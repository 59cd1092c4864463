/*
 * Names the three tags and positions for a level-3 product entry, whose string fields are handed
 * to BaseItem.
 */
package com.teltario.newaa.webservice.item.productinfo;

import com.teltario.newaa.webservice.item.BaseItem;

public class ProductLevel3Item extends BaseItem {
	
	public static final String itemTag = "ProductLevel3";

	public static final int NAME = 0;
	public static final int ID = 1;
	/**
	 * IMG_URL points at the tag "ProductLineImg", the same tag name that ProductLineItem uses.
	 */
	public static final int IMG_URL = 2;

    public static final String[] fieldTags =
			{
                    "ProductLevel3Name",
                    "ProductLevel3Id",
                    "ProductLineImg"
	            };


	public ProductLevel3Item(String[] _fields) {
		super(_fields);
	}

}
