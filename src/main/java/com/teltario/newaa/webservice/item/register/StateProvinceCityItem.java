/*
 * Read-only state or province with its nested cities; every number is boxed and stays null when
 * its key is missing.
 */
package com.teltario.newaa.webservice.item.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One state/province of a country with its cities (GET country/city).
 */
public class StateProvinceCityItem {

	@SerializedName("stateProvinceNo")
	@Expose
	private Integer stateProvinceNo;
	@SerializedName("stateProvinceName")
	@Expose
	private String stateProvinceName;
	/**
	 * The city list is null, not empty, when its key is missing.
	 */
	@SerializedName("city")
	@Expose
	private List<CityItem> city;

	public Integer getStateProvinceNo() {
		return stateProvinceNo;
	}

	public String getStateProvinceName() {
		return stateProvinceName;
	}

	public List<CityItem> getCity() {
		return city;
	}

	/**
	 * Static nested class, so a city holds no link back to its state or province.
	 */
	public static class CityItem {

		@SerializedName("cityNo")
		@Expose
		private Integer cityNo;
		@SerializedName("cityName")
		@Expose
		private String cityName;

		public Integer getCityNo() {
			return cityNo;
		}

		public String getCityName() {
			return cityName;
		}
	}
}
