/*
 * Holds one nested menu entry with the same id, function, seq and ext properties as MenuMain but
 * no children list, so through these two types a menu nests only one level deep. Gson reads and
 * writes each field under its @SerializedName key. The equals, hashCode and toString here are what
 * MenuMain's list of children calls when it compares, hashes or prints.
 */
package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class MenuSub {
  @SerializedName("id")
  private String id = null;

  @SerializedName("function")
  private FunctionEnum function = null;

  /**
   * Boxed Integer, so a missing seq stays null; unboxing it into an int then throws
   * NullPointerException.
   */
  @SerializedName("seq")
  private Integer seq = null;

  @SerializedName("ext")
  private String ext = null;

  public MenuSub id(String id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @Schema(description = "")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public MenuSub function(FunctionEnum function) {
    this.function = function;
    return this;
  }

   /**
   * Get function
   * @return function
  **/
  @Schema(description = "")
  public FunctionEnum getFunction() {
    return function;
  }

  public void setFunction(FunctionEnum function) {
    this.function = function;
  }

  public MenuSub seq(Integer seq) {
    this.seq = seq;
    return this;
  }

   /**
   * Get seq
   * @return seq
  **/
  @Schema(description = "")
  public Integer getSeq() {
    return seq;
  }

  public void setSeq(Integer seq) {
    this.seq = seq;
  }

  public MenuSub ext(String ext) {
    this.ext = ext;
    return this;
  }

   /**
   * Get ext
   * @return ext
  **/
  @Schema(description = "")
  public String getExt() {
    return ext;
  }

  public void setExt(String ext) {
    this.ext = ext;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass, not instanceof, so a subclass instance never equals a MenuSub even when all four
    // fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MenuSub menuSub = (MenuSub) o;
    return Objects.equals(this.id, menuSub.id) &&
        Objects.equals(this.function, menuSub.function) &&
        Objects.equals(this.seq, menuSub.seq) &&
        Objects.equals(this.ext, menuSub.ext);
  }

  @Override
  public int hashCode() {
    // With all four fields null this gives 31 to the fourth power, 923521, so every empty MenuSub
    // shares that hash.
    return Objects.hash(id, function, seq, ext);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MenuSub {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    function: ").append(toIndentedString(function)).append("\n");
    sb.append("    seq: ").append(toIndentedString(seq)).append("\n");
    sb.append("    ext: ").append(toIndentedString(ext)).append("\n");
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
    // A null field prints as the text null; ids and other plain strings without line breaks come
    // back unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}
