/*
 * Holds one program entry as Gson maps it from and to JSON, with each field bound to the key named
 * in its @SerializedName. All fields are boxed, so a key missing from the payload leaves null
 * rather than 0 or false. Callers that unbox getLevel() or getIsFinish() into primitives must
 * check for null first. Values pass through the setters and getters unchanged, with no computation
 * or checks.
 */
package com.teltario.newaa.webservice.item.bonus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramItem {
    @Expose
    @SerializedName("programId")
    private Integer programId;

    @Expose
    @SerializedName("currentProgramSetQty")
    private Integer currentProgramSetQty;

    @Expose
    @SerializedName("isFinish")
    private Boolean isFinish;

    @Expose
    @SerializedName("isReceive")
    private Boolean isReceive;

    @Expose
    @SerializedName("level")
    private Integer level;

    @Expose
    @SerializedName("point")
    private Integer point;

    /**
     * The date is kept as the raw JSON string with no parsing or format check, so whatever format
     * the payload sends is stored as is.
     */
    @Expose
    @SerializedName("receiveDate")
    private String receiveDate;

    @Expose
    @SerializedName("totalProgramSetQty")
    private Integer totalProgramSetQty;

    @Expose
    @SerializedName("userNo")
    private Integer userNo;

    @Expose
    @SerializedName("programName")
    private String programName;

    @Expose
    @SerializedName("isWaitValid")
    private Boolean isWaitValid;

    public Integer getProgramId() {
        return programId;
    }

    public void setProgramId(Integer programId) {
        this.programId = programId;
    }

    public Integer getCurrentProgramSetQty() {
        return currentProgramSetQty;
    }

    public void setCurrentProgramSetQty(Integer currentProgramSetQty) {
        this.currentProgramSetQty = currentProgramSetQty;
    }

    public Boolean getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(Boolean isFinish) {
        this.isFinish = isFinish;
    }

    public Boolean getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(Boolean isReceive) {
        this.isReceive = isReceive;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public Integer getTotalProgramSetQty() {
        return totalProgramSetQty;
    }

    public void setTotalProgramSetQty(Integer totalProgramSetQty) {
        this.totalProgramSetQty = totalProgramSetQty;
    }

    public Integer getUserNo() {
        return userNo;
    }

    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public Boolean getIsWaitValid() {
        return isWaitValid;
    }

    /**
     * The parameter name differs from the field, so the assignment reaches the field without this.
     * Renaming the parameter to isWaitValid would make the line assign the parameter to itself and
     * leave the field unchanged.
     */
    public void setIsWaitValid(Boolean waitValid) {
        isWaitValid = waitValid;
    }
}
