/*
 * Names the two tags, name and spec, for one specification entry, whose string fields are handed
 * to BaseItem.
 */
package com.teltario.newaa.webservice.item.productinfo;

import com.teltario.newaa.webservice.item.BaseItem;

public class ProductSpecItem extends BaseItem {
	
	/**
	 * Unlike its neighbours, this tag is lower-case and uses an underscore.
	 */
	public static final String itemTag = "spec_item";

	public static final int NAME = 0;
	public static final int SPEC = 1;

    public static final String[] fieldTags =
			{
                    "name",
                    "spec"
			};
	public ProductSpecItem(String[] _fields) {
		super(_fields);
	}



}
