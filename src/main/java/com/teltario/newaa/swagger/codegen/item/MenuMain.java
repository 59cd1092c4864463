/*
 * Holds one top-level menu entry as a mutable bean that Gson maps to and from JSON under the keys
 * named in each @SerializedName, with MenuSub entries nested under children. Every property has a
 * fluent method that returns this, plus a getter and a setter. equals, hashCode and toString all
 * cover the same five fields, so two entries match only when their child lists match as well.
 */
package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuMain {
  @SerializedName("id")
  private String id = null;

  @SerializedName("function")
  private FunctionEnum function = null;

  @SerializedName("seq")
  private Integer seq = null;

  @SerializedName("ext")
  private String ext = null;

  /**
   * Starts null rather than empty, so JSON without a children key leaves it null and callers must
   * check before iterating.
   */
  @SerializedName("children")
  private List<MenuSub> children = null;

  public MenuMain id(String id) {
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

  public MenuMain function(FunctionEnum function) {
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

  public MenuMain seq(Integer seq) {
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

  public MenuMain ext(String ext) {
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

  /**
   * Keeps the caller's list itself, not a copy, so later changes to that list show up here and in
   * equals and hashCode.
   */
  public MenuMain children(List<MenuSub> children) {
    this.children = children;
    return this;
  }

  /**
   * Creates an ArrayList on first use so items can be added to an entry built without children; if
   * a list was set earlier, the item goes into that list.
   */
  public MenuMain addChildrenItem(MenuSub childrenItem) {
    if (this.children == null) {
      this.children = new ArrayList<MenuSub>();
    }
    this.children.add(childrenItem);
    return this;
  }

   /**
   * Get children
   * @return children
  **/
  @Schema(description = "")
  public List<MenuSub> getChildren() {
    return children;
  }

  public void setChildren(List<MenuSub> children) {
    this.children = children;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a MenuMain.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MenuMain menuMain = (MenuMain) o;
    // Children compare as lists, so order counts: the same MenuSub items in another order make two
    // entries unequal.
    return Objects.equals(this.id, menuMain.id) &&
        Objects.equals(this.function, menuMain.function) &&
        Objects.equals(this.seq, menuMain.seq) &&
        Objects.equals(this.ext, menuMain.ext) &&
        Objects.equals(this.children, menuMain.children);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, function, seq, ext, children);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MenuMain {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    function: ").append(toIndentedString(function)).append("\n");
    sb.append("    seq: ").append(toIndentedString(seq)).append("\n");
    sb.append("    ext: ").append(toIndentedString(ext)).append("\n");
    sb.append("    children: ").append(toIndentedString(children)).append("\n");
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
    // Each child's field lines, which MenuSub prints at four spaces, move to eight here, and its
    // closing brace moves to four, so they sit under the children key.
    return o.toString().replace("\n", "\n    ");
  }

}
