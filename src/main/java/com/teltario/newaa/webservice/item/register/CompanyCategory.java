/*
 * Read-only category entry. Both fields are boxed and stay null when a key is missing, so the
 * number must be checked before it is unboxed to an int.
 */
package com.teltario.newaa.webservice.item.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One company category (customer type) of GET company/category.
 */
public class CompanyCategory {

	@SerializedName("customerTypeNo")
	@Expose
	private Integer customerTypeNo;
	@SerializedName("customerTypeName")
	@Expose
	private String customerTypeName;

	public Integer getCustomerTypeNo() {
		return customerTypeNo;
	}

	public String getCustomerTypeName() {
		return customerTypeName;
	}
}
