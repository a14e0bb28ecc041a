/*
 * Carries one scheduled run between a start site and an end site as 29 strings: cities, sites,
 * contacts, times, duration, estimated charge, insured-value terms and collect-on-delivery terms.
 * An instance can be packed into an Android Parcel and rebuilt from it. writeToParcel writes every
 * field in declaration order, and CREATOR hands the Parcel to the private constructor, which reads
 * the fields back in that same order. Public construction starts every field empty, while the
 * Parcel path restores whatever was written, null included.
 */
package com.cyberia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班次信息，由 Order 以 Parcel 传递
 */
public class FlightInfo implements Parcelable {
	
	private String flightId; // 航班ID
	private String saleFlightId; // 销售班次ID
	/**
	 * Each end has a code field and a Text field; nothing here keeps the two in step, so setting
	 * one does not update the other.
	 */
	private String startCity; // 起运城市Code
	private String startCityText; // 起运城市
	private String startSite; // 起运站点
	private String startSiteText; // 起运站点名称
	private String startSiteAllAddress; // 起运站点地址
	private String startSiteBusinessPerson; // 起运站点联系人
	private String startSiteBusinessPhone; // 起运站点电话
	private String endCity; // 目的城市Code
	private String endCityText; // 目的城市
	private String endSite; // 到达站点
	private String endSiteText; // 到达站点名称
	private String endSiteAllAddress; // 到达站点地址
	private String endSiteBusinessPerson; // 到达站点联系人
	private String endSiteBusinessPhone; // 到达站点电话
	private String departureDate; // 出发日期
	private String departureTime; // 出发时间
	/**
	 * arriveDateTime and arriveTime are independent strings, and no conversion between them exists
	 * here.
	 */
	private String arriveDateTime; // 到达时间
	private String arriveTime; // 到达时刻
	/**
	 * The duration is held as two strings, hours and minutes; reading it as one span means parsing
	 * both and combining them.
	 */
	private String runHours; // 历时（小时）
	private String runMinutes; // 历时（分钟）
	/**
	 * Money values and the rate are text. Double.parseDouble throws NumberFormatException on the
	 * empty default, so an unset value needs a check before parsing.
	 */
	private String estimateChargeFlight; // 预估费用
	private String priceDesc; // 价格说明
	private String insuredValueRate; // 保价费率
	private String insuredValueMinCharge; // 最低保价费
	/**
	 * Flags use "1" for yes and "0" for no; the empty default equals neither.
	 */
	private String isFreightCollect; // 是否到付，1：<是> 0：<否>
	private String isCanFreightCollectOvercharge; // 是否超额到付，1：<是> 0：<否>
	private String freightCollectOvercharge; // 超额到付金额
	
	/**
	 * Every field starts as "", so getters never return null for an object built here; only a
	 * setter or the Parcel constructor can bring in null.
	 */
	public FlightInfo() {
		flightId = "";
		saleFlightId = "";
		startCity = "";
		startCityText = "";
		startSite = "";
		startSiteText = "";
		startSiteAllAddress = "";
		startSiteBusinessPerson = "";
		startSiteBusinessPhone = "";
		endCity = "";
		endCityText = "";
		endSite = "";
		endSiteText = "";
		endSiteAllAddress = "";
		endSiteBusinessPerson = "";
		endSiteBusinessPhone = "";
		departureDate = "";
		departureTime = "";
		arriveDateTime = "";
		arriveTime = "";
		runHours = "";
		runMinutes = "";
		estimateChargeFlight = "";
		priceDesc = "";
		insuredValueRate = "";
		insuredValueMinCharge = "";
		isFreightCollect = "";
		isCanFreightCollectOvercharge = "";
		freightCollectOvercharge = "";
	}

	/**
	 * The getters and setters below store and return values exactly as given, with no trimming,
	 * checks or copies.
	 */
	public String getFlightId() {
		return flightId;
	}

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}

	public String getSaleFlightId() {
		return saleFlightId;
	}

	public void setSaleFlightId(String saleFlightId) {
		this.saleFlightId = saleFlightId;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getStartCityText() {
		return startCityText;
	}

	public void setStartCityText(String startCityText) {
		this.startCityText = startCityText;
	}

	public String getStartSite() {
		return startSite;
	}

	public void setStartSite(String startSite) {
		this.startSite = startSite;
	}

	public String getStartSiteText() {
		return startSiteText;
	}

	public void setStartSiteText(String startSiteText) {
		this.startSiteText = startSiteText;
	}

	public String getStartSiteAllAddress() {
		return startSiteAllAddress;
	}

	public void setStartSiteAllAddress(String startSiteAllAddress) {
		this.startSiteAllAddress = startSiteAllAddress;
	}

	public String getStartSiteBusinessPerson() {
		return startSiteBusinessPerson;
	}

	public void setStartSiteBusinessPerson(String startSiteBusinessPerson) {
		this.startSiteBusinessPerson = startSiteBusinessPerson;
	}

	public String getStartSiteBusinessPhone() {
		return startSiteBusinessPhone;
	}

	public void setStartSiteBusinessPhone(String startSiteBusinessPhone) {
		this.startSiteBusinessPhone = startSiteBusinessPhone;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getEndCityText() {
		return endCityText;
	}

	public void setEndCityText(String endCityText) {
		this.endCityText = endCityText;
	}

	public String getEndSite() {
		return endSite;
	}

	public void setEndSite(String endSite) {
		this.endSite = endSite;
	}

	public String getEndSiteText() {
		return endSiteText;
	}

	public void setEndSiteText(String endSiteText) {
		this.endSiteText = endSiteText;
	}

	public String getEndSiteAllAddress() {
		return endSiteAllAddress;
	}

	public void setEndSiteAllAddress(String endSiteAllAddress) {
		this.endSiteAllAddress = endSiteAllAddress;
	}

	public String getEndSiteBusinessPerson() {
		return endSiteBusinessPerson;
	}

	public void setEndSiteBusinessPerson(String endSiteBusinessPerson) {
		this.endSiteBusinessPerson = endSiteBusinessPerson;
	}

	public String getEndSiteBusinessPhone() {
		return endSiteBusinessPhone;
	}

	public void setEndSiteBusinessPhone(String endSiteBusinessPhone) {
		this.endSiteBusinessPhone = endSiteBusinessPhone;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getArriveDateTime() {
		return arriveDateTime;
	}

	public void setArriveDateTime(String arriveDateTime) {
		this.arriveDateTime = arriveDateTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getRunHours() {
		return runHours;
	}

	public void setRunHours(String runHours) {
		this.runHours = runHours;
	}

	public String getRunMinutes() {
		return runMinutes;
	}

	public void setRunMinutes(String runMinutes) {
		this.runMinutes = runMinutes;
	}

	public String getEstimateChargeFlight() {
		return estimateChargeFlight;
	}

	public void setEstimateChargeFlight(String estimateChargeFlight) {
		this.estimateChargeFlight = estimateChargeFlight;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public String getInsuredValueRate() {
		return insuredValueRate;
	}

	public void setInsuredValueRate(String insuredValueRate) {
		this.insuredValueRate = insuredValueRate;
	}

	public String getInsuredValueMinCharge() {
		return insuredValueMinCharge;
	}

	public void setInsuredValueMinCharge(String insuredValueMinCharge) {
		this.insuredValueMinCharge = insuredValueMinCharge;
	}

	public String getIsFreightCollect() {
		return isFreightCollect;
	}

	public void setIsFreightCollect(String isFreightCollect) {
		this.isFreightCollect = isFreightCollect;
	}

	public String getIsCanFreightCollectOvercharge() {
		return isCanFreightCollectOvercharge;
	}

	public void setIsCanFreightCollectOvercharge(String isCanFreightCollectOvercharge) {
		this.isCanFreightCollectOvercharge = isCanFreightCollectOvercharge;
	}

	public String getFreightCollectOvercharge() {
		return freightCollectOvercharge;
	}

	public void setFreightCollectOvercharge(String freightCollectOvercharge) {
		this.freightCollectOvercharge = freightCollectOvercharge;
	}

	/**
	 * Returns 0 because no file descriptors are written among the contents.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// 写入顺序须与 FlightInfo(Parcel) 的读取顺序一致
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 29 strings, one per field. writeString accepts null, and readString returns it as
		// null again. A new field must go in at the same position both here and in the Parcel
		// constructor.
		dest.writeString(flightId);
		dest.writeString(saleFlightId);
		dest.writeString(startCity);
		dest.writeString(startCityText);
		dest.writeString(startSite);
		dest.writeString(startSiteText);
		dest.writeString(startSiteAllAddress);
		dest.writeString(startSiteBusinessPerson);
		dest.writeString(startSiteBusinessPhone);
		dest.writeString(endCity);
		dest.writeString(endCityText);
		dest.writeString(endSite);
		dest.writeString(endSiteText);
		dest.writeString(endSiteAllAddress);
		dest.writeString(endSiteBusinessPerson);
		dest.writeString(endSiteBusinessPhone);
		dest.writeString(departureDate);
		dest.writeString(departureTime);
		dest.writeString(arriveDateTime);
		dest.writeString(arriveTime);
		dest.writeString(runHours);
		dest.writeString(runMinutes);
		dest.writeString(estimateChargeFlight);
		dest.writeString(priceDesc);
		dest.writeString(insuredValueRate);
		dest.writeString(insuredValueMinCharge);
		dest.writeString(isFreightCollect);
		dest.writeString(isCanFreightCollectOvercharge);
		dest.writeString(freightCollectOvercharge);
	}

	/**
	 * The Parcel machinery looks this object up by the name CREATOR to rebuild instances, for
	 * example from an Intent extra or from inside a parent Parcelable.
	 */
	public static final Parcelable.Creator<FlightInfo> CREATOR = new Parcelable.Creator<FlightInfo>() {
		@Override
		public FlightInfo createFromParcel(Parcel source) {
			return new FlightInfo(source);
		}

		@Override
		public FlightInfo[] newArray(int size) {
			// Only allocates the array; its slots stay null until filled.
			return new FlightInfo[size];
		}
	};

	/**
	 * Private, so reading from a Parcel goes only through CREATOR.
	 */
	private FlightInfo(Parcel in) {
		// The order must mirror writeToParcel. If a new write after flightId had no read here,
		// saleFlightId would get the new value and startCity would get the old saleFlightId, and
		// so on down to freightCollectOvercharge. Because every field is a string, the shift
		// raises no error.
		flightId = in.readString();
		saleFlightId = in.readString();
		startCity = in.readString();
		startCityText = in.readString();
		startSite = in.readString();
		startSiteText = in.readString();
		startSiteAllAddress = in.readString();
		startSiteBusinessPerson = in.readString();
		startSiteBusinessPhone = in.readString();
		endCity = in.readString();
		endCityText = in.readString();
		endSite = in.readString();
		endSiteText = in.readString();
		endSiteAllAddress = in.readString();
		endSiteBusinessPerson = in.readString();
		endSiteBusinessPhone = in.readString();
		departureDate = in.readString();
		departureTime = in.readString();
		arriveDateTime = in.readString();
		arriveTime = in.readString();
		runHours = in.readString();
		runMinutes = in.readString();
		estimateChargeFlight = in.readString();
		priceDesc = in.readString();
		insuredValueRate = in.readString();
		insuredValueMinCharge = in.readString();
		isFreightCollect = in.readString();
		isCanFreightCollectOvercharge = in.readString();
		freightCollectOvercharge = in.readString();
	}
}
