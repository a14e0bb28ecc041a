/*
 * Holds a sender's record id, name, phone, region as code and text pairs, and the detail and full
 * address as eleven strings, and can be packed into a Parcel. writeToParcel writes the fields in
 * declaration order, and CREATOR passes the Parcel to the private constructor, which reads them
 * back in that same order. The public constructor starts every field empty, while the Parcel path
 * restores what was written, null included.
 */
package com.cyberia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发货人信息，由 Order 以 Parcel 传递
 */
public class SenderInfo implements Parcelable {
	
	private String senderId; // 发货人地址记录ID
	private String senderName; // 发货人姓名
	private String senderTel; // 发货人电话
	/**
	 * Each region level has a code and a text. The setters change one at a time, so updating a
	 * code without its text leaves the pair inconsistent.
	 */
	private String senderCityProvince; // 省Code
	private String senderCityProvinceText; // 省Text
	private String senderCityPrefecture; // 市Code
	private String senderCityPrefectureText; // 市Text
	private String senderCityCounty; // 县/区Code
	private String senderCityCountyText; // 县/区Text
	private String senderDetailAddress; // 详细地址
	/**
	 * senderAllAddress is not composed from the other parts here, so whoever sets it must keep it
	 * in step with the region texts and the detail address.
	 */
	private String senderAllAddress; // 完整地址
	
	/**
	 * Empty strings mean that getters return non-null values for an object built here.
	 */
	public SenderInfo() {
		senderId = "";
		senderName = "";
		senderTel = "";
		senderCityProvince = "";
		senderCityProvinceText = "";
		senderCityPrefecture = "";
		senderCityPrefectureText = "";
		senderCityCounty = "";
		senderCityCountyText = "";
		senderDetailAddress = "";
		senderAllAddress = "";
	}

	/**
	 * Accessors store and return values unchanged, with no trimming or checks.
	 */
	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderTel() {
		return senderTel;
	}

	public void setSenderTel(String senderTel) {
		this.senderTel = senderTel;
	}

	public String getSenderCityProvince() {
		return senderCityProvince;
	}

	public void setSenderCityProvince(String senderCityProvince) {
		this.senderCityProvince = senderCityProvince;
	}

	public String getSenderCityProvinceText() {
		return senderCityProvinceText;
	}

	public void setSenderCityProvinceText(String senderCityProvinceText) {
		this.senderCityProvinceText = senderCityProvinceText;
	}

	public String getSenderCityPrefecture() {
		return senderCityPrefecture;
	}

	public void setSenderCityPrefecture(String senderCityPrefecture) {
		this.senderCityPrefecture = senderCityPrefecture;
	}

	public String getSenderCityPrefectureText() {
		return senderCityPrefectureText;
	}

	public void setSenderCityPrefectureText(String senderCityPrefectureText) {
		this.senderCityPrefectureText = senderCityPrefectureText;
	}

	public String getSenderCityCounty() {
		return senderCityCounty;
	}

	public void setSenderCityCounty(String senderCityCounty) {
		this.senderCityCounty = senderCityCounty;
	}

	public String getSenderCityCountyText() {
		return senderCityCountyText;
	}

	public void setSenderCityCountyText(String senderCityCountyText) {
		this.senderCityCountyText = senderCityCountyText;
	}

	public String getSenderDetailAddress() {
		return senderDetailAddress;
	}

	public void setSenderDetailAddress(String senderDetailAddress) {
		this.senderDetailAddress = senderDetailAddress;
	}

	public String getSenderAllAddress() {
		return senderAllAddress;
	}

	public void setSenderAllAddress(String senderAllAddress) {
		this.senderAllAddress = senderAllAddress;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are among the written contents.
		return 0;
	}

	// 写入顺序须与 SenderInfo(Parcel) 的读取顺序一致
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes eleven strings, one per field. An insert after senderTel with no matching read
		// would put its value into senderCityProvince and push every later field down by one.
		dest.writeString(senderId);
		dest.writeString(senderName);
		dest.writeString(senderTel);
		dest.writeString(senderCityProvince);
		dest.writeString(senderCityProvinceText);
		dest.writeString(senderCityPrefecture);
		dest.writeString(senderCityPrefectureText);
		dest.writeString(senderCityCounty);
		dest.writeString(senderCityCountyText);
		dest.writeString(senderDetailAddress);
		dest.writeString(senderAllAddress);
	}

	/**
	 * The Parcel machinery finds this object by its name to rebuild a SenderInfo, for example from
	 * an Intent extra or from inside a parent Parcelable.
	 */
	public static final Parcelable.Creator<SenderInfo> CREATOR = new Parcelable.Creator<SenderInfo>() {
		@Override
		public SenderInfo createFromParcel(Parcel source) {
			return new SenderInfo(source);
		}

		@Override
		public SenderInfo[] newArray(int size) {
			// Only allocates the array; its elements stay null.
			return new SenderInfo[size];
		}
	};

	/**
	 * Private, so Parcel data is read only through CREATOR; each readString must stay aligned with
	 * the matching writeString.
	 */
	private SenderInfo(Parcel in) {
		senderId = in.readString();
		senderName = in.readString();
		senderTel = in.readString();
		senderCityProvince = in.readString();
		senderCityProvinceText = in.readString();
		senderCityPrefecture = in.readString();
		senderCityPrefectureText = in.readString();
		senderCityCounty = in.readString();
		senderCityCountyText = in.readString();
		senderDetailAddress = in.readString();
		senderAllAddress = in.readString();
	}
}
