/*
 * Holds a place's name, its code and two open flags as strings, all starting empty rather than
 * null.
 */
package com.cyberia.model;

/**
 * 省、市、县信息
 */
public class CityInfo {
	
	private String cityName; // 名称
	private String code; // 代码
	private String isd; // 是否开通收货，1：<是> 0：<否>
	private String isp; // 是否开通发货，1：<是> 0：<否>
	
	/**
	 * An unset flag is "", which matches neither "1" nor "0", so equals("1") is false for it.
	 */
	public CityInfo() {
		cityName = "";
		code = "";
		isd = "";
		isp = "";
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsd() {
		return isd;
	}

	public void setIsd(String isd) {
		this.isd = isd;
	}

	public String getIsp() {
		return isp;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}
}
