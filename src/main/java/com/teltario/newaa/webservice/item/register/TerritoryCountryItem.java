package com.teltario.newaa.webservice.item.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TerritoryCountryItem {

	@SerializedName("countryNo")
	@Expose
	private Integer countryNo;
	@SerializedName("countryId")
	@Expose
	private String countryId;
	@SerializedName("name")
	@Expose
	private String name;
	/**
	 * Getter and setter use CName, so a bean-style mapper would not see the lower-case cName name.
	 */
	@SerializedName("cName")
	@Expose
	private String cName;
	@SerializedName("lName")
	@Expose
	private String lName;
	@SerializedName("ppTerritoryName")
	@Expose
	private String ppTerritoryName;
	/**
	 * Held as the plain string from the JSON; nothing here checks its form.
	 */
	@SerializedName("repairLink")
	@Expose
	private String repairLink;
	@SerializedName("currency")
	@Expose
	private String currency;
	/**
	 * Raw string from the JSON; no set of allowed values is enforced in this class.
	 */
	@SerializedName("regType")
	@Expose
	private String regType;

	/**
	 * 
	 * @return The countryNo
	 */
	public Integer getCountryNo() {
		return countryNo;
	}

	/**
	 * 
	 * @param countryNo
	 *            The countryNo
	 */
	public void setCountryNo(Integer countryNo) {
		this.countryNo = countryNo;
	}

	/**
	 * 
	 * @return The countryId
	 */
	public String getCountryId() {
		return countryId;
	}

	/**
	 * 
	 * @param countryId
	 *            The countryId
	 */
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return The cName
	 */
	public String getCName() {
		return cName;
	}

	/**
	 * 
	 * @param cName
	 *            The cName
	 */
	public void setCName(String cName) {
		this.cName = cName;
	}

	/**
	 * 
	 * @return The lName
	 */
	public String getLName() {
		return lName;
	}

	/**
	 * 
	 * @param lName
	 *            The lName
	 */
	public void setLName(String lName) {
		this.lName = lName;
	}

	/**
	 * 
	 * @return The ppTerritoryName
	 */
	public String getPpTerritoryName() {
		return ppTerritoryName;
	}

	/**
	 * 
	 * @param ppTerritoryName
	 *            The ppTerritoryName
	 */
	public void setPpTerritoryName(String ppTerritoryName) {
		this.ppTerritoryName = ppTerritoryName;
	}

	/**
	 * 
	 * @return The repairLink
	 */
	public String getRepairLink() {
		return repairLink;
	}

	/**
	 * 
	 * @param repairLink
	 *            The repairLink
	 */
	public void setRepairLink(String repairLink) {
		this.repairLink = repairLink;
	}

	/**
	 * 
	 * @return The currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * 
	 * @param currency
	 *            The currency
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * 
	 * @return The regType
	 */
	public String getRegType() {
		return regType;
	}

	/**
	 * 
	 * @param regType
	 *            The regType
	 */
	public void setRegType(String regType) {
		this.regType = regType;
	}

}
