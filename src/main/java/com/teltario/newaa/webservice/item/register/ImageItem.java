package com.teltario.newaa.webservice.item.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageItem implements Serializable {

	/**
	 * Wrapper types stay null when the JSON omits a field, so callers must check before unboxing.
	 */
	@SerializedName("imageNo")
	@Expose
	private Integer imageNo;
	@SerializedName("source")
	@Expose
	private String source;
	@SerializedName("sourceNo")
	@Expose
	private Integer sourceNo;
	@SerializedName("main")
	@Expose
	private String main;
	@SerializedName("fileGuid")
	@Expose
	private String fileGuid;
	@SerializedName("resizeFileGuid")
	@Expose
	private String resizeFileGuid;
	@SerializedName("filePath")
	@Expose
	private String filePath;
	/**
	 * The resize fields sit beside the file fields; either pair may be absent independently.
	 */
	@SerializedName("resizeFilePath")
	@Expose
	private String resizeFilePath;
	/**
	 * Kept as the raw string from the JSON; no date parsing happens here.
	 */
	@SerializedName("cdt")
	@Expose
	private String cdt;
	@SerializedName("fileExt")
	@Expose
	private String fileExt;
	@SerializedName("memo")
	@Expose
	private String memo;
	@SerializedName("attribute1")
	@Expose
	private String attribute1;
	/**
	 * Boolean, not boolean, so a missing value reads as null rather than false.
	 */
	@SerializedName("isPublic")
	@Expose
	private Boolean isPublic;

	/**
	 * 
	 * @return The imageNo
	 */
	public Integer getImageNo() {
		return imageNo;
	}

	/**
	 * 
	 * @param imageNo
	 *            The imageNo
	 */
	public void setImageNo(Integer imageNo) {
		this.imageNo = imageNo;
	}

	/**
	 * 
	 * @return The source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * 
	 * @param source
	 *            The source
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 
	 * @return The sourceNo
	 */
	public Integer getSourceNo() {
		return sourceNo;
	}

	/**
	 * 
	 * @param sourceNo
	 *            The sourceNo
	 */
	public void setSourceNo(Integer sourceNo) {
		this.sourceNo = sourceNo;
	}

	/**
	 * 
	 * @return The main
	 */
	public String getMain() {
		return main;
	}

	/**
	 * 
	 * @param main
	 *            The main
	 */
	public void setMain(String main) {
		this.main = main;
	}

	/**
	 * 
	 * @return The fileGuid
	 */
	public String getFileGuid() {
		return fileGuid;
	}

	/**
	 * 
	 * @param fileGuid
	 *            The fileGuid
	 */
	public void setFileGuid(String fileGuid) {
		this.fileGuid = fileGuid;
	}

	/**
	 * 
	 * @return The resizeFileGuid
	 */
	public String getResizeFileGuid() {
		return resizeFileGuid;
	}

	/**
	 * 
	 * @param resizeFileGuid
	 *            The resizeFileGuid
	 */
	public void setResizeFileGuid(String resizeFileGuid) {
		this.resizeFileGuid = resizeFileGuid;
	}

	/**
	 * 
	 * @return The filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 
	 * @param filePath
	 *            The filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 
	 * @return The resizeFilePath
	 */
	public String getResizeFilePath() {
		return resizeFilePath;
	}

	/**
	 * 
	 * @param resizeFilePath
	 *            The resizeFilePath
	 */
	public void setResizeFilePath(String resizeFilePath) {
		this.resizeFilePath = resizeFilePath;
	}

	/**
	 * 
	 * @return The cdt
	 */
	public String getCdt() {
		return cdt;
	}

	/**
	 * 
	 * @param cdt
	 *            The cdt
	 */
	public void setCdt(String cdt) {
		this.cdt = cdt;
	}

	/**
	 * 
	 * @return The fileExt
	 */
	public String getFileExt() {
		return fileExt;
	}

	/**
	 * 
	 * @param fileExt
	 *            The fileExt
	 */
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * 
	 * @return The memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * 
	 * @param memo
	 *            The memo
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * 
	 * @return The attribute1
	 */
	public String getAttribute1() {
		return attribute1;
	}

	/**
	 * 
	 * @param attribute1
	 *            The attribute1
	 */
	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	/**
	 * 
	 * @return The isPublic
	 */
	public Boolean getIsPublic() {
		return isPublic;
	}

	/**
	 * 
	 * @param isPublic
	 *            The isPublic
	 */
	public void setIsPublic(Boolean isPublic) {
		this.isPublic = isPublic;
	}

}
