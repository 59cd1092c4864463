/*
 * Pairs each customer category with a numeric code and a string resource, and builds localized
 * labels from them. Codes are neither consecutive nor sorted, so every listing follows declaration
 * order. The label array and the code-to-label map both walk values() in that same order, so
 * position i in one matches entry i in the other.
 */
package com.teltario.newaa.webservice.item.register;

import android.content.Context;

import com.teltario.newaa.R;

import java.util.LinkedHashMap;

public enum CustomerTypes {
	DEALER(1, R.string.company_customer_type_dealer),
	VALUE_ADDED_DISTRIBUTOR(12, R.string.company_customer_type_value_added_distributor),
	EC_PLATFORM(13, R.string.company_customer_type_ec_platform),
	SYS_BUILDER(14, R.string.company_customer_type_sys_builder),
	TEL_OPERATOR(19, R.string.company_customer_type_tel_operator),
	AGENTS(2, R.string.company_customer_type_agents),
	RETAILER(21, R.string.company_customer_type_retailer),
	OTHER(4, R.string.company_customer_type_tel_other);
	
	private int value;
	private int resourceId;
	
	private CustomerTypes(int value, int resourceId) {
		this.value = value;
		this.resourceId = resourceId;
	}
	
	public int getValue() {
		return value;
	}
	
	public int getResourceId() {
		return resourceId;
	}
	
	public String getLabel(Context context) {
		return context.getResources().getString(getResourceId());
	}
	
	/**
	 * Returns labels only; the code for position i is values()[i].getValue().
	 */
	public static String[] getValues(Context context) {
		String values[] = new String[CustomerTypes.values().length];
		int index = 0;
		for (CustomerTypes customerTypes : CustomerTypes.values()) {
			values[index++] = customerTypes.getLabel(context);
		}
		return values;
	}
	
	/**
	 * Insertion order is kept, so keys come out as 1, 12, 13, 14, 19, 2, 21, 4. A repeated code
	 * would replace the earlier label but keep its first position.
	 */
	public static LinkedHashMap<Integer, String> getLinkedHashMap(Context context) {
		LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
		for (CustomerTypes customerTypes : CustomerTypes.values()) {
			map.put(customerTypes.getValue(), customerTypes.getLabel(context));
		}
		return map;
	}
}
