/*
 * Holds a newer app version's description, upgrade type, download URL and file name as plain
 * strings, each with a getter and a setter.
 */
package com.cyberia.model;

/**
 * 新版本信息
 */
public class ApkUpdataInfo {
	
	private String description; // 版本说明
	private String type; // 升级类型，2：<强制>
	private String url; // 下载地址
	private String apkName; // 文件名
	
	/**
	 * Fields start as empty strings, so a type that was never set is simply unequal to "2" instead
	 * of being null.
	 */
	public ApkUpdataInfo() {
		description = "";
		type = "";
		url = "";
		apkName = "";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
}
