/*
 * Holds the data of one points transaction as a mutable bean that Gson maps to the JSON keys in
 * its @SerializedName annotations. It carries an embedded Point alongside Long numbers and amounts
 * and a cdt string. Fluent methods return this for chaining, and equals, hashCode and toString
 * cover all eight fields. For the embedded record they call Point's own equals, hashCode and
 * toString, so two transactions match only when their whole embedded records match too.
 */
package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class PointTransaction {
  /**
   * Read by Gson from a nested JSON object under the point key, and null when that key is absent.
   */
  @SerializedName("point")
  private Point point = null;

  @SerializedName("transactionNo")
  private Long transactionNo = null;

  /**
   * Separate from the pointNo inside the embedded point; nothing here makes the two agree.
   */
  @SerializedName("pointNo")
  private Long pointNo = null;

  /**
   * transPoint, beforePoint and afterPoint are stored as given with no arithmetic check, so a
   * record with before 100, trans 30 and after 50 is accepted as is.
   */
  @SerializedName("transPoint")
  private Long transPoint = null;

  @SerializedName("cdt")
  private String cdt = null;

  @SerializedName("beforePoint")
  private Long beforePoint = null;

  @SerializedName("afterPoint")
  private Long afterPoint = null;

  @SerializedName("deptPointNo")
  private Long deptPointNo = null;

  /**
   * Keeps the given Point instance itself, not a copy, so later changes to that Point show up in
   * this transaction, including in its hash.
   */
  public PointTransaction point(Point point) {
    this.point = point;
    return this;
  }

   /**
   * Get point
   * @return point
  **/
  @Schema(description = "")
  public Point getPoint() {
    return point;
  }

  public void setPoint(Point point) {
    this.point = point;
  }

  public PointTransaction transactionNo(Long transactionNo) {
    this.transactionNo = transactionNo;
    return this;
  }

   /**
   * Get transactionNo
   * @return transactionNo
  **/
  @Schema(description = "")
  public Long getTransactionNo() {
    return transactionNo;
  }

  public void setTransactionNo(Long transactionNo) {
    this.transactionNo = transactionNo;
  }

  public PointTransaction pointNo(Long pointNo) {
    this.pointNo = pointNo;
    return this;
  }

   /**
   * Get pointNo
   * @return pointNo
  **/
  @Schema(description = "")
  public Long getPointNo() {
    return pointNo;
  }

  public void setPointNo(Long pointNo) {
    this.pointNo = pointNo;
  }

  public PointTransaction transPoint(Long transPoint) {
    this.transPoint = transPoint;
    return this;
  }

   /**
   * Get transPoint
   * @return transPoint
  **/
  @Schema(description = "")
  public Long getTransPoint() {
    return transPoint;
  }

  public void setTransPoint(Long transPoint) {
    this.transPoint = transPoint;
  }

  public PointTransaction cdt(String cdt) {
    this.cdt = cdt;
    return this;
  }

   /**
   * Get cdt
   * @return cdt
  **/
  @Schema(description = "")
  public String getCdt() {
    return cdt;
  }

  public void setCdt(String cdt) {
    this.cdt = cdt;
  }

  public PointTransaction beforePoint(Long beforePoint) {
    this.beforePoint = beforePoint;
    return this;
  }

   /**
   * Get beforePoint
   * @return beforePoint
  **/
  @Schema(description = "")
  public Long getBeforePoint() {
    return beforePoint;
  }

  public void setBeforePoint(Long beforePoint) {
    this.beforePoint = beforePoint;
  }

  public PointTransaction afterPoint(Long afterPoint) {
    this.afterPoint = afterPoint;
    return this;
  }

   /**
   * Get afterPoint
   * @return afterPoint
  **/
  @Schema(description = "")
  public Long getAfterPoint() {
    return afterPoint;
  }

  public void setAfterPoint(Long afterPoint) {
    this.afterPoint = afterPoint;
  }

  public PointTransaction deptPointNo(Long deptPointNo) {
    this.deptPointNo = deptPointNo;
    return this;
  }

   /**
   * Get deptPointNo
   * @return deptPointNo
  **/
  @Schema(description = "")
  public Long getDeptPointNo() {
    return deptPointNo;
  }

  public void setDeptPointNo(Long deptPointNo) {
    this.deptPointNo = deptPointNo;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass, not instanceof, so a subclass instance never equals a PointTransaction.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PointTransaction pointTransaction = (PointTransaction) o;
    // point is compared through Point.equals over its 22 fields, so one differing memo inside the
    // embedded record makes two transactions unequal.
    return Objects.equals(this.point, pointTransaction.point) &&
        Objects.equals(this.transactionNo, pointTransaction.transactionNo) &&
        Objects.equals(this.pointNo, pointTransaction.pointNo) &&
        Objects.equals(this.transPoint, pointTransaction.transPoint) &&
        Objects.equals(this.cdt, pointTransaction.cdt) &&
        Objects.equals(this.beforePoint, pointTransaction.beforePoint) &&
        Objects.equals(this.afterPoint, pointTransaction.afterPoint) &&
        Objects.equals(this.deptPointNo, pointTransaction.deptPointNo);
  }

  @Override
  public int hashCode() {
    // Includes point.hashCode, so editing any field of the embedded Point after this transaction
    // is in a HashSet or HashMap changes its hash, and lookups miss it.
    return Objects.hash(point, transactionNo, pointNo, transPoint, cdt, beforePoint, afterPoint, deptPointNo);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PointTransaction {\n");
    
    // The embedded Point's multi-line text goes through toIndentedString, so its field lines print
    // at eight spaces and its closing brace at four, under the point key.
    sb.append("    point: ").append(toIndentedString(point)).append("\n");
    sb.append("    transactionNo: ").append(toIndentedString(transactionNo)).append("\n");
    sb.append("    pointNo: ").append(toIndentedString(pointNo)).append("\n");
    sb.append("    transPoint: ").append(toIndentedString(transPoint)).append("\n");
    sb.append("    cdt: ").append(toIndentedString(cdt)).append("\n");
    sb.append("    beforePoint: ").append(toIndentedString(beforePoint)).append("\n");
    sb.append("    afterPoint: ").append(toIndentedString(afterPoint)).append("\n");
    sb.append("    deptPointNo: ").append(toIndentedString(deptPointNo)).append("\n");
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
    // Long fields have no line breaks and come back unchanged, so the replace matters only for the
    // embedded point text and for any cdt string that holds line breaks.
    return o.toString().replace("\n", "\n    ");
  }

}
