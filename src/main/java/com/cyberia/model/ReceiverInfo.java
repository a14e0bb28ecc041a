/*
 * Holds a receiver's id, name, phone, three region codes, detail address and full address as
 * strings, all starting empty. It is neither Parcelable nor Serializable, so unlike SenderInfo it
 * cannot be put into an Intent or a Bundle directly.
 */
package com.cyberia.model;

/**
 * 收货人地址
 */
public class ReceiverInfo {
	
	private String id; // 地址ID
	private String name; // 姓名
	private String tel; // 电话
	/**
	 * Only codes are kept for province, city and county, with no display names, unlike the Text
	 * fields in SenderInfo.
	 */
	private String cityProvince; // 省Code
	private String cityPrefecture; // 市Code
	private String cityCounty; // 县/区Code
	private String addressDetail; // 详细地址
	/**
	 * addressAllDetail is set separately; nothing here builds it from the codes and addressDetail,
	 * so the two can disagree.
	 */
	private String addressAllDetail; // 完整地址
	
	public ReceiverInfo() {
		id = "";
		name = "";
		tel = "";
		cityProvince = "";
		cityPrefecture = "";
		cityCounty = "";
		addressDetail = "";
		addressAllDetail = "";
	}

	/**
	 * Accessors store and return values unchanged, with no trimming or checks.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCityProvince() {
		return cityProvince;
	}

	public void setCityProvince(String cityProvince) {
		this.cityProvince = cityProvince;
	}

	public String getCityPrefecture() {
		return cityPrefecture;
	}

	public void setCityPrefecture(String cityPrefecture) {
		this.cityPrefecture = cityPrefecture;
	}

	public String getCityCounty() {
		return cityCounty;
	}

	public void setCityCounty(String cityCounty) {
		this.cityCounty = cityCounty;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getAddressAllDetail() {
		return addressAllDetail;
	}

	public void setAddressAllDetail(String addressAllDetail) {
		this.addressAllDetail = addressAllDetail;
	}
}
