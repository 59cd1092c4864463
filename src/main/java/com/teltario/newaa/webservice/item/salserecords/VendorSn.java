package com.teltario.newaa.webservice.item.salserecords;

import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one registered serial number record and its images.
 */
public class VendorSn {

	@SerializedName("sn")
	@Expose
	private String sn;
	@SerializedName("checkNo")
	@Expose
	private String checkNo;
	@SerializedName("txId")
	@Expose
	private String txId;
	@SerializedName("registerDate")
	@Expose
	private String registerDate;
	@SerializedName("localRegisterDate")
	@Expose
	private String localRegisterDate;
	/**
	 * Coordinates stay strings as sent; no range check or number parsing is done here.
	 */
	@SerializedName("latitude")
	@Expose
	private String latitude;
	@SerializedName("longitude")
	@Expose
	private String longitude;
	/**
	 * Stays null, not empty, when the JSON has no imageList, so callers must check before
	 * iterating.
	 */
	@SerializedName("imageList")
	@Expose
	private List<ImageItem> imageList = null;
	@SerializedName("brand")
	@Expose
	private String brand;

	/**
	 * 
	 * @return The sn
	 */
	public String getSn() {
		return sn;
	}

	/**
	 * 
	 * @param sn
	 *            The sn
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * 
	 * @return The checkNo
	 */
	public String getCheckNo() {
		return checkNo;
	}

	/**
	 * 
	 * @param checkNo
	 *            The checkNo
	 */
	public void setCheckNo(String checkNo) {
		this.checkNo = checkNo;
	}

	/**
	 * 
	 * @return The txId
	 */
	public String getTxId() {
		return txId;
	}

	/**
	 * 
	 * @param txId
	 *            The txId
	 */
	public void setTxId(String txId) {
		this.txId = txId;
	}

	/**
	 * 
	 * @return The registerDate
	 */
	public String getRegisterDate() {
		return registerDate;
	}

	/**
	 * 
	 * @param registerDate
	 *            The registerDate
	 */
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	/**
	 * 
	 * @return The localRegisterDate
	 */
	public String getLocalRegisterDate() {
		return localRegisterDate;
	}

	/**
	 * 
	 * @param localRegisterDate
	 *            The localRegisterDate
	 */
	public void setLocalRegisterDate(String localRegisterDate) {
		this.localRegisterDate = localRegisterDate;
	}

	/**
	 * 
	 * @return The latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * 
	 * @param latitude
	 *            The latitude
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 
	 * @return The longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * 
	 * @param longitude
	 *            The longitude
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * 
	 * @return The imageList
	 */
	public List<ImageItem> getImageList() {
		return imageList;
	}

	/**
	 * 
	 * @param imageList
	 *            The imageList
	 */
	public void setImageList(List<ImageItem> imageList) {
		this.imageList = imageList;
	}
	
	
	/**
	 * 
	 * @return The brand
	 */
	public String getBrand() {
		return brand;
	}

	/**
	 * 
	 * @param brand
	 *            The brand
	 */
	public void setBrand(String brand) {
		this.brand = brand;
	}

}
