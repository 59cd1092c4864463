/*
 * Carries a ticket token and a new password string as a mutable bean that Gson maps to the JSON
 * keys ticketToken and newPwd. Fluent methods return this so both can be set in one chained
 * expression, and equals, hashCode and toString each use both fields.
 */
package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class NewPwdSettingTicket {
  @SerializedName("ticketToken")
  private String ticketToken = null;

  @SerializedName("newPwd")
  private String newPwd = null;

  public NewPwdSettingTicket ticketToken(String ticketToken) {
    this.ticketToken = ticketToken;
    return this;
  }

   /**
   * Get ticketToken
   * @return ticketToken
  **/
  @Schema(description = "")
  public String getTicketToken() {
    return ticketToken;
  }

  public void setTicketToken(String ticketToken) {
    this.ticketToken = ticketToken;
  }

  public NewPwdSettingTicket newPwd(String newPwd) {
    this.newPwd = newPwd;
    return this;
  }

   /**
   * Get newPwd
   * @return newPwd
  **/
  @Schema(description = "")
  public String getNewPwd() {
    return newPwd;
  }

  public void setNewPwd(String newPwd) {
    this.newPwd = newPwd;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NewPwdSettingTicket newPwdSettingTicket = (NewPwdSettingTicket) o;
    // Equal only when both strings match exactly, case included, with two nulls counting as a
    // match.
    return Objects.equals(this.ticketToken, newPwdSettingTicket.ticketToken) &&
        Objects.equals(this.newPwd, newPwdSettingTicket.newPwd);
  }

  @Override
  public int hashCode() {
    // With both fields null this gives 31 * (31 * 1 + 0) + 0 = 961, so every empty ticket shares
    // that hash.
    return Objects.hash(ticketToken, newPwd);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class NewPwdSettingTicket {\n");
    
    sb.append("    ticketToken: ").append(toIndentedString(ticketToken)).append("\n");
    sb.append("    newPwd: ").append(toIndentedString(newPwd)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Strings without line breaks come back unchanged, and a missing value prints as null.
    return o.toString().replace("\n", "\n    ");
  }

}
