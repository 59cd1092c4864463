/*
 * Names the tags and array positions for one dealer's fields, which are passed as a string array
 * to BaseItem.
 */
package com.teltario.newaa.webservice.item.productinfo;

import com.teltario.newaa.webservice.item.BaseItem;

public class DealerItem extends BaseItem {

	public static final String itemTag = "Dealer";

    /**
     * Each index matches the position of its tag in fieldTags; for example, LATITUDE is 2 and
     * fieldTags[2] is "Latitude".
     */
    public static final int COMPANY_NAME = 0;
    public static final int ADDRESS = 1;
	public static final int LATITUDE = 2;
    public static final int LONGITUDE = 3;

    public static final String[] fieldTags =
			{
                    "CompanyName",
                    "Address",
                    "Latitude",
                    "Longitude"
            };


	public DealerItem(String[] _fields) {
		super(_fields);
	}

}
