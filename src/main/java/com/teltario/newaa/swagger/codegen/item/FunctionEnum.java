package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

/**
 * Function key of a menu entry (MenuMain, MenuSub): the functions the app's home menu offers.
 */
public enum FunctionEnum {
  @SerializedName("SALES_INCENTIVE")
  SALES_INCENTIVE,

  @SerializedName("SALES_INFORMATION")
  SALES_INFORMATION,

  @SerializedName("POINT_SALES_INCENTIVE")
  POINT_SALES_INCENTIVE,

  @SerializedName("DEAL_REGISTRATION")
  DEAL_REGISTRATION,

  @SerializedName("PBA")
  PBA
}
