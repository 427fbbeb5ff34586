/*
 * Holds one row of the file layout table as editable values: the field it maps, its shared title
 * and number pattern, and separate flag, position and length settings for import and for export.
 * The format tabs keep one list as edited and one as loaded, and compare them so that only changes
 * are saved.
 */
package com.jalnevel.hy.export.model;

/**
 * One field of an import or export file layout, as the format lists edit it.
 */
public class ExportField {
	/**
	 * seqNo, fieldName and displayName have no setters, so they stay as the constructor set them.
	 */
	private Integer seqNo;
	private String fieldName;
	private String displayName;
	private String title;
	private String formatStr;
	private String importFlag;
	private Integer importNo;
	private Integer importLen;
	/**
	 * Flags are strings. The exporter picks fields whose stored export flag is Y.
	 */
	private String exportFlag;
	private Integer exportNo;
	private Integer exportLen;

	/**
	 * Arguments go positionally in field order. Several neighbours share a type, so a swapped pair
	 * compiles without notice.
	 */
	public ExportField(Integer seqNo, String fieldName, String displayName, String title,
			String formatStr, String importFlag, Integer importNo, Integer importLen,
			String exportFlag, Integer exportNo, Integer exportLen) {
		this.seqNo = seqNo;
		this.fieldName = fieldName;
		this.displayName = displayName;
		this.title = title;
		this.formatStr = formatStr;
		this.importFlag = importFlag;
		this.importNo = importNo;
		this.importLen = importLen;
		this.exportFlag = exportFlag;
		this.exportNo = exportNo;
		this.exportLen = exportLen;
	}

	public Integer getSeqNo() {
		return seqNo;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFormatStr() {
		return formatStr;
	}

	public void setFormatStr(String formatStr) {
		this.formatStr = formatStr;
	}

	public String getImportFlag() {
		return importFlag;
	}

	public void setImportFlag(String importFlag) {
		this.importFlag = importFlag;
	}

	public Integer getImportNo() {
		return importNo;
	}

	public void setImportNo(Integer importNo) {
		this.importNo = importNo;
	}

	public Integer getImportLen() {
		return importLen;
	}

	public void setImportLen(Integer importLen) {
		this.importLen = importLen;
	}

	public String getExportFlag() {
		return exportFlag;
	}

	public void setExportFlag(String exportFlag) {
		this.exportFlag = exportFlag;
	}

	public Integer getExportNo() {
		return exportNo;
	}

	public void setExportNo(Integer exportNo) {
		this.exportNo = exportNo;
	}

	public Integer getExportLen() {
		return exportLen;
	}

	public void setExportLen(Integer exportLen) {
		this.exportLen = exportLen;
	}
}
