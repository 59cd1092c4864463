/*
 * Describes one points record as a mutable bean whose 22 fields Gson reads and writes under the
 * JSON keys in their @SerializedName annotations. Every field is a String or a boxed type that
 * starts null, so a key missing from the JSON leaves null rather than zero or false. Each property
 * has a fluent method that returns this, a getter and a setter. equals, hashCode and toString all
 * walk the same 22 fields in declaration order. PointTransaction embeds one record and relies on
 * these three methods for its own comparing, hashing and printing.
 */
package com.teltario.newaa.swagger.codegen.item;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class Point {
  /**
   * availablePoint, newPoint, redeemPoint, point and remainPoint are separate Long values: nothing
   * here computes one from another or checks that they add up, so any balance rule must be kept by
   * the code that sets them.
   */
  @SerializedName("availablePoint")
  private Long availablePoint = null;

  @SerializedName("newPoint")
  private Long newPoint = null;

  @SerializedName("redeemPoint")
  private Long redeemPoint = null;

  /**
   * Plain text with no format check; Gson stores whatever string the JSON holds.
   */
  @SerializedName("lastTransition")
  private String lastTransition = null;

  /**
   * pointNo and sourceNo are boxed Long, so a missing number is null and unboxing it to long
   * throws NullPointerException.
   */
  @SerializedName("pointNo")
  private Long pointNo = null;

  /**
   * accountId, ownerType and source are free-form strings; no list of allowed values is enforced
   * here.
   */
  @SerializedName("accountId")
  private String accountId = null;

  @SerializedName("ownerType")
  private String ownerType = null;

  @SerializedName("source")
  private String source = null;

  @SerializedName("sourceNo")
  private Long sourceNo = null;

  @SerializedName("point")
  private Long point = null;

  @SerializedName("remainPoint")
  private Long remainPoint = null;

  /**
   * cdt, effectiveDate and expiredDate stay as raw strings with no parsing, so a malformed date is
   * carried through unchanged and equals compares it only by exact text.
   */
  @SerializedName("cdt")
  private String cdt = null;

  @SerializedName("effectiveDate")
  private String effectiveDate = null;

  @SerializedName("expiredDate")
  private String expiredDate = null;

  /**
   * cdtInt, effectiveDateInt and expiredDateInt are set apart from the string fields above; no
   * code here keeps a string and its Long counterpart in step, so the two can differ.
   */
  @SerializedName("cdtInt")
  private Long cdtInt = null;

  @SerializedName("effectiveDateInt")
  private Long effectiveDateInt = null;

  @SerializedName("expiredDateInt")
  private Long expiredDateInt = null;

  /**
   * A String rather than an enum, so any status text from the JSON is accepted.
   */
  @SerializedName("status")
  private String status = null;

  /**
   * Only stored and compared; nothing here creates it or checks its format.
   */
  @SerializedName("guid")
  private String guid = null;

  /**
   * Free text that may hold line breaks; toString indents them so they stay under the record.
   */
  @SerializedName("memo")
  private String memo = null;

  /**
   * Boxed Boolean with three states: true, false, and null when the key is absent.
   */
  @SerializedName("checkBudgetEnough")
  private Boolean checkBudgetEnough = null;

  /**
   * Separate from source and sourceNo; nothing here derives the name from either.
   */
  @SerializedName("sourceName")
  private String sourceName = null;

  /**
   * Like every fluent method here, sets one field and returns this, so a record can be built as
   * new Point().accountId(a).point(p) in a single expression.
   */
  public Point availablePoint(Long availablePoint) {
    this.availablePoint = availablePoint;
    return this;
  }

   /**
   * Get availablePoint
   * @return availablePoint
  **/
  @Schema(description = "")
  public Long getAvailablePoint() {
    return availablePoint;
  }

  /**
   * Plain setters return void and set the same field the fluent method does; both paths overwrite
   * without any check, including with null.
   */
  public void setAvailablePoint(Long availablePoint) {
    this.availablePoint = availablePoint;
  }

  public Point newPoint(Long newPoint) {
    this.newPoint = newPoint;
    return this;
  }

   /**
   * Get newPoint
   * @return newPoint
  **/
  @Schema(description = "")
  public Long getNewPoint() {
    return newPoint;
  }

  public void setNewPoint(Long newPoint) {
    this.newPoint = newPoint;
  }

  public Point redeemPoint(Long redeemPoint) {
    this.redeemPoint = redeemPoint;
    return this;
  }

   /**
   * Get redeemPoint
   * @return redeemPoint
  **/
  @Schema(description = "")
  public Long getRedeemPoint() {
    return redeemPoint;
  }

  public void setRedeemPoint(Long redeemPoint) {
    this.redeemPoint = redeemPoint;
  }

  public Point lastTransition(String lastTransition) {
    this.lastTransition = lastTransition;
    return this;
  }

   /**
   * Get lastTransition
   * @return lastTransition
  **/
  @Schema(description = "")
  public String getLastTransition() {
    return lastTransition;
  }

  public void setLastTransition(String lastTransition) {
    this.lastTransition = lastTransition;
  }

  public Point pointNo(Long pointNo) {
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

  public Point accountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

   /**
   * Get accountId
   * @return accountId
  **/
  @Schema(description = "")
  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public Point ownerType(String ownerType) {
    this.ownerType = ownerType;
    return this;
  }

   /**
   * Get ownerType
   * @return ownerType
  **/
  @Schema(description = "")
  public String getOwnerType() {
    return ownerType;
  }

  public void setOwnerType(String ownerType) {
    this.ownerType = ownerType;
  }

  public Point source(String source) {
    this.source = source;
    return this;
  }

   /**
   * Get source
   * @return source
  **/
  @Schema(description = "")
  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public Point sourceNo(Long sourceNo) {
    this.sourceNo = sourceNo;
    return this;
  }

   /**
   * Get sourceNo
   * @return sourceNo
  **/
  @Schema(description = "")
  public Long getSourceNo() {
    return sourceNo;
  }

  public void setSourceNo(Long sourceNo) {
    this.sourceNo = sourceNo;
  }

  public Point point(Long point) {
    this.point = point;
    return this;
  }

   /**
   * Get point
   * @return point
  **/
  @Schema(description = "")
  public Long getPoint() {
    return point;
  }

  public void setPoint(Long point) {
    this.point = point;
  }

  public Point remainPoint(Long remainPoint) {
    this.remainPoint = remainPoint;
    return this;
  }

   /**
   * Get remainPoint
   * @return remainPoint
  **/
  @Schema(description = "")
  public Long getRemainPoint() {
    return remainPoint;
  }

  public void setRemainPoint(Long remainPoint) {
    this.remainPoint = remainPoint;
  }

  public Point cdt(String cdt) {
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

  public Point effectiveDate(String effectiveDate) {
    this.effectiveDate = effectiveDate;
    return this;
  }

   /**
   * Get effectiveDate
   * @return effectiveDate
  **/
  @Schema(description = "")
  public String getEffectiveDate() {
    return effectiveDate;
  }

  public void setEffectiveDate(String effectiveDate) {
    this.effectiveDate = effectiveDate;
  }

  public Point expiredDate(String expiredDate) {
    this.expiredDate = expiredDate;
    return this;
  }

   /**
   * Get expiredDate
   * @return expiredDate
  **/
  @Schema(description = "")
  public String getExpiredDate() {
    return expiredDate;
  }

  public void setExpiredDate(String expiredDate) {
    this.expiredDate = expiredDate;
  }

  public Point cdtInt(Long cdtInt) {
    this.cdtInt = cdtInt;
    return this;
  }

   /**
   * Get cdtInt
   * @return cdtInt
  **/
  @Schema(description = "")
  public Long getCdtInt() {
    return cdtInt;
  }

  public void setCdtInt(Long cdtInt) {
    this.cdtInt = cdtInt;
  }

  public Point effectiveDateInt(Long effectiveDateInt) {
    this.effectiveDateInt = effectiveDateInt;
    return this;
  }

   /**
   * Get effectiveDateInt
   * @return effectiveDateInt
  **/
  @Schema(description = "")
  public Long getEffectiveDateInt() {
    return effectiveDateInt;
  }

  public void setEffectiveDateInt(Long effectiveDateInt) {
    this.effectiveDateInt = effectiveDateInt;
  }

  public Point expiredDateInt(Long expiredDateInt) {
    this.expiredDateInt = expiredDateInt;
    return this;
  }

   /**
   * Get expiredDateInt
   * @return expiredDateInt
  **/
  @Schema(description = "")
  public Long getExpiredDateInt() {
    return expiredDateInt;
  }

  public void setExpiredDateInt(Long expiredDateInt) {
    this.expiredDateInt = expiredDateInt;
  }

  public Point status(String status) {
    this.status = status;
    return this;
  }

   /**
   * Get status
   * @return status
  **/
  @Schema(description = "")
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public Point guid(String guid) {
    this.guid = guid;
    return this;
  }

   /**
   * Get guid
   * @return guid
  **/
  @Schema(description = "")
  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public Point memo(String memo) {
    this.memo = memo;
    return this;
  }

   /**
   * Get memo
   * @return memo
  **/
  @Schema(description = "")
  public String getMemo() {
    return memo;
  }

  public void setMemo(String memo) {
    this.memo = memo;
  }

  /**
   * Takes a boxed Boolean, so passing null puts the flag back to its unset state.
   */
  public Point checkBudgetEnough(Boolean checkBudgetEnough) {
    this.checkBudgetEnough = checkBudgetEnough;
    return this;
  }

   /**
   * Get checkBudgetEnough
   * @return checkBudgetEnough
  **/
  @Schema(description = "")
  public Boolean isCheckBudgetEnough() {
    // Returns the boxed value, so a null here throws NullPointerException when used in an if or
    // assigned to a boolean; check for null first when the key may be absent.
    return checkBudgetEnough;
  }

  public void setCheckBudgetEnough(Boolean checkBudgetEnough) {
    this.checkBudgetEnough = checkBudgetEnough;
  }

  public Point sourceName(String sourceName) {
    this.sourceName = sourceName;
    return this;
  }

   /**
   * Get sourceName
   * @return sourceName
  **/
  @Schema(description = "")
  public String getSourceName() {
    return sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass, not instanceof, so a subclass of Point never equals a Point.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The local named point is the other record; below, point.point is that record's point field.
    Point point = (Point) o;
    // Compares all 22 fields with Objects.equals and stops at the first mismatch; a difference in
    // memo or guid alone makes two records unequal, and a null field matches only another null.
    return Objects.equals(this.availablePoint, point.availablePoint) &&
        Objects.equals(this.newPoint, point.newPoint) &&
        Objects.equals(this.redeemPoint, point.redeemPoint) &&
        Objects.equals(this.lastTransition, point.lastTransition) &&
        Objects.equals(this.pointNo, point.pointNo) &&
        Objects.equals(this.accountId, point.accountId) &&
        Objects.equals(this.ownerType, point.ownerType) &&
        Objects.equals(this.source, point.source) &&
        Objects.equals(this.sourceNo, point.sourceNo) &&
        Objects.equals(this.point, point.point) &&
        Objects.equals(this.remainPoint, point.remainPoint) &&
        Objects.equals(this.cdt, point.cdt) &&
        Objects.equals(this.effectiveDate, point.effectiveDate) &&
        Objects.equals(this.expiredDate, point.expiredDate) &&
        Objects.equals(this.cdtInt, point.cdtInt) &&
        Objects.equals(this.effectiveDateInt, point.effectiveDateInt) &&
        Objects.equals(this.expiredDateInt, point.expiredDateInt) &&
        Objects.equals(this.status, point.status) &&
        Objects.equals(this.guid, point.guid) &&
        Objects.equals(this.memo, point.memo) &&
        Objects.equals(this.checkBudgetEnough, point.checkBudgetEnough) &&
        Objects.equals(this.sourceName, point.sourceName);
  }

  @Override
  public int hashCode() {
    // Hashes the same 22 fields as equals so equal records hash alike; since every field is
    // mutable, changing one after the record is put in a HashSet or used as a HashMap key leaves
    // it under its old hash, where lookups miss it.
    return Objects.hash(availablePoint, newPoint, redeemPoint, lastTransition, pointNo, accountId, ownerType, source, sourceNo, point, remainPoint, cdt, effectiveDate, expiredDate, cdtInt, effectiveDateInt, expiredDateInt, status, guid, memo, checkBudgetEnough, sourceName);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Prints one line per field in declaration order under a class Point header, four spaces in,
    // with null fields shown as the text null.
    sb.append("class Point {\n");
    
    sb.append("    availablePoint: ").append(toIndentedString(availablePoint)).append("\n");
    sb.append("    newPoint: ").append(toIndentedString(newPoint)).append("\n");
    sb.append("    redeemPoint: ").append(toIndentedString(redeemPoint)).append("\n");
    sb.append("    lastTransition: ").append(toIndentedString(lastTransition)).append("\n");
    sb.append("    pointNo: ").append(toIndentedString(pointNo)).append("\n");
    sb.append("    accountId: ").append(toIndentedString(accountId)).append("\n");
    sb.append("    ownerType: ").append(toIndentedString(ownerType)).append("\n");
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
    sb.append("    sourceNo: ").append(toIndentedString(sourceNo)).append("\n");
    sb.append("    point: ").append(toIndentedString(point)).append("\n");
    sb.append("    remainPoint: ").append(toIndentedString(remainPoint)).append("\n");
    sb.append("    cdt: ").append(toIndentedString(cdt)).append("\n");
    sb.append("    effectiveDate: ").append(toIndentedString(effectiveDate)).append("\n");
    sb.append("    expiredDate: ").append(toIndentedString(expiredDate)).append("\n");
    sb.append("    cdtInt: ").append(toIndentedString(cdtInt)).append("\n");
    sb.append("    effectiveDateInt: ").append(toIndentedString(effectiveDateInt)).append("\n");
    sb.append("    expiredDateInt: ").append(toIndentedString(expiredDateInt)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    guid: ").append(toIndentedString(guid)).append("\n");
    sb.append("    memo: ").append(toIndentedString(memo)).append("\n");
    // Prints as true, false or null, matching the field's three possible states.
    sb.append("    checkBudgetEnough: ").append(toIndentedString(checkBudgetEnough)).append("\n");
    sb.append("    sourceName: ").append(toIndentedString(sourceName)).append("\n");
    // The closing brace has no indent of its own; when this record is nested, the caller's
    // toIndentedString adds four spaces before it.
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
    // For example a memo of "a\nb" prints as "memo: a" followed by a line "    b", which keeps its
    // second line at the field indent.
    return o.toString().replace("\n", "\n    ");
  }

}
