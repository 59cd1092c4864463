package com.teltario.newaa.webservice.item.register;

/**
 * Registration of an individual: the same form as RegisterItem, sent to the same endpoint, with
 * the company either found by the country/company search or typed in AddCompanyActivity.
 */
public class IndividualRegisterItem extends RegisterItem {

	/**
	 * Declared here (not only inherited) so that IndividualRegisterItem.CompanyItem can be
	 * imported by its own name.
	 */
	public static class CompanyItem extends RegisterItem.CompanyItem {
	}
}
