/*
 * Write-only request body. The outer object and the user have setters only, so they are built
 * field by field and serialized. The company part also has a few getters, and its fields without a
 * setter (companyNo, eName) get values only when it is filled from a search reply. Each numeric or
 * flag setter takes a primitive, so once it is called that key is always present.
 */
package com.teltario.newaa.webservice.item.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the registration form (POST registerform/user): the country, the user who signs up and
 * the company, plus the store photos already uploaded. Numbers are boxed so that a value never
 * set is left out of the JSON instead of being sent as 0.
 */
public class RegisterItem {

	/**
	 * countryId here is separate from the countryId of UserItem; setting one does not set the
	 * other.
	 */
	@SerializedName("countryId")
	@Expose
	private String countryId;
	/**
	 * Declared as RegisterItem.CompanyItem, so the IndividualRegisterItem.CompanyItem subclass can
	 * be stored here too.
	 */
	@SerializedName("company")
	@Expose
	private CompanyItem company;
	@SerializedName("user")
	@Expose
	private UserItem user;
	@SerializedName("imageList")
	@Expose
	private List<ImageItem> imageList;

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setCompany(CompanyItem company) {
		this.company = company;
	}

	public void setUser(UserItem user) {
		this.user = user;
	}

	public void setImageList(List<ImageItem> imageList) {
		this.imageList = imageList;
	}

	/**
	 * A company as the country/company search returns it, or a new one typed in the form (no
	 * companyNo yet).
	 */
	public static class CompanyItem {

		/**
		 * companyNo has no setter, so it is non-null only when this object came from JSON, such as
		 * a search result. A company typed in the form leaves it null.
		 */
		@SerializedName("companyNo")
		@Expose
		private Integer companyNo;
		@SerializedName("companyId")
		@Expose
		private String companyId;
		@SerializedName("guid")
		@Expose
		private String guid;
		@SerializedName("lName")
		@Expose
		private String lName;
		/**
		 * eName has a getter but no setter, so it too is filled only from JSON; lName can be both
		 * read and set.
		 */
		@SerializedName("eName")
		@Expose
		private String eName;
		@SerializedName("countryNo")
		@Expose
		private Integer countryNo;
		@SerializedName("vat")
		@Expose
		private String vat;
		@SerializedName("customerType")
		@Expose
		private Integer customerType;
		@SerializedName("stateProvinceNo")
		@Expose
		private Integer stateProvinceNo;
		@SerializedName("cityNo")
		@Expose
		private Integer cityNo;
		@SerializedName("address")
		@Expose
		private String address;
		@SerializedName("postalCode")
		@Expose
		private String postalCode;
		@SerializedName("phone")
		@Expose
		private String phone;
		@SerializedName("website")
		@Expose
		private String website;
		/**
		 * lat and lng are Strings, the same type LatitudeAndLongitude returns, so its values can
		 * go to setLat and setLng without conversion.
		 */
		@SerializedName("lat")
		@Expose
		private String lat;
		@SerializedName("lng")
		@Expose
		private String lng;

		public void setGuid(String guid) {
			this.guid = guid;
		}

		/**
		 * Takes a primitive, so no setter can clear a boxed field back to null.
		 */
		public void setCountryNo(int countryNo) {
			this.countryNo = countryNo;
		}

		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}

		/**
		 * These three getters are the only ones in the company part; every other field can only be
		 * written from Java.
		 */
		public String getLName() {
			return lName;
		}

		public void setLName(String lName) {
			this.lName = lName;
		}

		public String getEName() {
			return eName;
		}

		public void setVat(String vat) {
			this.vat = vat;
		}

		public void setStateProvinceNo(int stateProvinceNo) {
			this.stateProvinceNo = stateProvinceNo;
		}

		public void setCityNo(int cityNo) {
			this.cityNo = cityNo;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setCustomerType(int customerType) {
			this.customerType = customerType;
		}

		public void setPostalCode(String postalCode) {
			this.postalCode = postalCode;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setWebsite(String website) {
			this.website = website;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}
	}

	/**
	 * The person who signs up. The server spells the social network keys "socail...".
	 */
	public static class UserItem {

		/**
		 * The user repeats the address fields of the company. Each set is filled by its own
		 * setters, and nothing copies one into the other.
		 */
		@SerializedName("countryId")
		@Expose
		private String countryId;
		@SerializedName("firstName")
		@Expose
		private String firstName;
		@SerializedName("lastName")
		@Expose
		private String lastName;
		@SerializedName("email")
		@Expose
		private String email;
		@SerializedName("emailNotice")
		@Expose
		private String emailNotice;
		@SerializedName("mobilephone")
		@Expose
		private String mobilephone;
		@SerializedName("telephone")
		@Expose
		private String telephone;
		/**
		 * privacyFlag and clauseFlag stay null until their setters are called, which then always
		 * store true or false.
		 */
		@SerializedName("privacyFlag")
		@Expose
		private Boolean privacyFlag;
		@SerializedName("clauseFlag")
		@Expose
		private Boolean clauseFlag;
		@SerializedName("isOwner")
		@Expose
		private Boolean isOwner;
		@SerializedName("socialId")
		@Expose
		private String socialId;
		/**
		 * The key sent is the annotation value, not the field name, so the field can be renamed
		 * freely but the misspelled annotation must stay.
		 */
		@SerializedName("socailNetNo")
		@Expose
		private Integer socialNetNo;
		@SerializedName("socailNetAccount")
		@Expose
		private String socialNetAccount;
		@SerializedName("stateProvinceNo")
		@Expose
		private Integer stateProvinceNo;
		@SerializedName("cityNo")
		@Expose
		private Integer cityNo;
		@SerializedName("postalCode")
		@Expose
		private String postalCode;
		@SerializedName("address")
		@Expose
		private String address;

		public void setCountryId(String countryId) {
			this.countryId = countryId;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setEmailNotice(String emailNotice) {
			this.emailNotice = emailNotice;
		}

		public void setMobilephone(String mobilephone) {
			this.mobilephone = mobilephone;
		}

		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}

		public void setPrivacyFlag(boolean privacyFlag) {
			this.privacyFlag = privacyFlag;
		}

		public void setClauseFlag(boolean clauseFlag) {
			this.clauseFlag = clauseFlag;
		}

		/**
		 * Named setOwner although the field and key are isOwner; it is the only way to set that
		 * flag.
		 */
		public void setOwner(boolean isOwner) {
			this.isOwner = isOwner;
		}

		public void setSocialId(String socialId) {
			this.socialId = socialId;
		}

		public void setSocialNetNo(int socialNetNo) {
			this.socialNetNo = socialNetNo;
		}

		public void setSocialNetAccount(String socialNetAccount) {
			this.socialNetAccount = socialNetAccount;
		}

		public void setStateProvinceNo(int stateProvinceNo) {
			this.stateProvinceNo = stateProvinceNo;
		}

		public void setCityNo(int cityNo) {
			this.cityNo = cityNo;
		}

		public void setPostalCode(String postalCode) {
			this.postalCode = postalCode;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
}
