package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Gson model of the signed-in user's two-factor settings: whether 2FA is on, whether the user may
 * change it, and when it was last changed (HQ time "yyyy/MM/dd HH:mm:ss"). Fields start null and
 * are sent only when set.
 */
public class User {
  @SerializedName("enabled2FA")
  private String enabled2FA = null;

  @SerializedName("edited2FA")
  private String edited2FA = null;

  @SerializedName("lastModifiedDate2FA")
  private String lastModifiedDate2FA = null;

  public User enabled2FA(String enabled2FA) {
    this.enabled2FA = enabled2FA;
    return this;
  }

   /**
   * "Y" when two-factor sign-in is on
   * @return enabled2FA
  **/
  @Schema(description = "\"Y\" when two-factor sign-in is on")
  public String getEnabled2FA() {
    return enabled2FA;
  }

   /**
   * "Y" when the user may turn two-factor sign-in on or off
   * @return edited2FA
  **/
  @Schema(description = "\"Y\" when the user may turn two-factor sign-in on or off")
  public String getEdited2FA() {
    return edited2FA;
  }

   /**
   * Last change of the two-factor setting
   * @return lastModifiedDate2FA
  **/
  @Schema(description = "Last change of the two-factor setting")
  public String getLastModifiedDate2FA() {
    return lastModifiedDate2FA;
  }
}
