/*
 * Gson maps this wrapper from an object whose "list" array holds VendorSn entries. If the key is
 * absent, the list stays null.
 */
package com.teltario.newaa.webservice.item.salserecords;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VendorSnList {

	@SerializedName("list")
	@Expose
	private List<VendorSn> list = null;

	/**
	 * 
	 * @return The list
	 */
	public List<VendorSn> getList() {
		return list;
	}

	/**
	 * 
	 * @param list
	 *            The list
	 */
	public void setList(List<VendorSn> list) {
		this.list = list;
	}

}
