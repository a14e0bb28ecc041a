/*
 * Holds the result of a price query for one run: route cities and sites, pickup and delivery
 * modes, times, duration, minimum charge, and two lists of price tiers, one by volume and one by
 * weight. All string fields start empty and both lists start empty rather than null, so a fresh
 * object can be read without null checks. Serialization writes the two lists along with the
 * object, and their PriceExplainInfo elements are Serializable as well.
 */
package com.cyberia.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 价格查询结果
 */
public class PriceCheckInfo implements Serializable {
	
	/**
	 * FlightInfo has a field with the same name, but this class has no method that converts
	 * between the two.
	 */
	private String saleFlightId; // 班次ID
	private String minFreightCharge; // 最低运费
	private String startCity; // 起运城市Code
	private String startCityText; // 起运城市
	/**
	 * Sites are kept only as names and addresses; unlike FlightInfo, this class has no site code
	 * field.
	 */
	private String startSiteText; // 起运站点
	private String startSiteAddress; // 起运站点地址
	private String endCity; // 目的城市Code
	private String endCityText; // 目的城市
	private String endSiteText; // 到达站点
	private String endSiteAddress; // 到达站点地址
	/**
	 * pickupType and deliverType are stored as given, and no allowed values are checked here.
	 */
	private String pickupType; // 接货方式
	private String deliverType; // 交货方式
	private String isCanFreightCollect; // 是否可到付
	private String createPickupTaskStartTime; // 取货任务开始时间
	/**
	 * The three departure fields and two arrival fields are independent strings; setting one does
	 * not derive the others.
	 */
	private String departureDate; // 出发日期
	private String departureDateTime; // 出发时间
	private String departureTime; // 出发时刻
	private String arriveDateTime; // 到达时间
	private String arriveTime; // 到达时刻
	private String runHours; // 历时（小时）
	private String runMinutes; // 历时（分钟）
	/**
	 * Each list holds PriceExplainInfo ranges with a price, kept in whatever order they were added
	 * or supplied; nothing here sorts them.
	 */
	private ArrayList<PriceExplainInfo> volumePriceList; // 体积价格
	private ArrayList<PriceExplainInfo> weightPriceList; // 重量价格
	
	public PriceCheckInfo() {
		saleFlightId = "";
		minFreightCharge = "";
		startCity = "";
		startCityText = "";
		startSiteText = "";
		startSiteAddress = "";
		endCity = "";
		endCityText = "";
		endSiteText = "";
		endSiteAddress = "";
		pickupType = "";
		deliverType = "";
		isCanFreightCollect = "";
		createPickupTaskStartTime = "";
		departureDate = "";
		departureDateTime = "";
		departureTime = "";
		arriveDateTime = "";
		arriveTime = "";
		runHours = "";
		runMinutes = "";
		// Fresh empty lists allow adding or iterating straight away; a later setter call with null
		// replaces them with null.
		volumePriceList = new ArrayList<PriceExplainInfo>();
		weightPriceList = new ArrayList<PriceExplainInfo>();
	}

	public String getSaleFlightId() {
		return saleFlightId;
	}

	public void setSaleFlightId(String saleFlightId) {
		this.saleFlightId = saleFlightId;
	}

	public String getMinFreightCharge() {
		return minFreightCharge;
	}

	public void setMinFreightCharge(String minFreightCharge) {
		this.minFreightCharge = minFreightCharge;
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

	public String getStartSiteText() {
		return startSiteText;
	}

	public void setStartSiteText(String startSiteText) {
		this.startSiteText = startSiteText;
	}

	public String getStartSiteAddress() {
		return startSiteAddress;
	}

	public void setStartSiteAddress(String startSiteAddress) {
		this.startSiteAddress = startSiteAddress;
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

	public String getEndSiteText() {
		return endSiteText;
	}

	public void setEndSiteText(String endSiteText) {
		this.endSiteText = endSiteText;
	}

	public String getEndSiteAddress() {
		return endSiteAddress;
	}

	public void setEndSiteAddress(String endSiteAddress) {
		this.endSiteAddress = endSiteAddress;
	}

	public String getPickupType() {
		return pickupType;
	}

	public void setPickupType(String pickupType) {
		this.pickupType = pickupType;
	}

	public String getDeliverType() {
		return deliverType;
	}

	public void setDeliverType(String deliverType) {
		this.deliverType = deliverType;
	}

	public String getIsCanFreightCollect() {
		return isCanFreightCollect;
	}

	public void setIsCanFreightCollect(String isCanFreightCollect) {
		this.isCanFreightCollect = isCanFreightCollect;
	}

	public String getCreatePickupTaskStartTime() {
		return createPickupTaskStartTime;
	}

	public void setCreatePickupTaskStartTime(String createPickupTaskStartTime) {
		this.createPickupTaskStartTime = createPickupTaskStartTime;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getDepartureDateTime() {
		return departureDateTime;
	}

	public void setDepartureDateTime(String departureDateTime) {
		this.departureDateTime = departureDateTime;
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

	/**
	 * Returns the list itself, not a copy, so adding to the returned list changes this object.
	 */
	public ArrayList<PriceExplainInfo> getVolumePriceList() {
		return volumePriceList;
	}

	/**
	 * Keeps the given reference, so later changes the caller makes to that list show up here.
	 */
	public void setVolumePriceList(ArrayList<PriceExplainInfo> volumePriceList) {
		this.volumePriceList = volumePriceList;
	}

	/**
	 * Also returns the live list, just like getVolumePriceList.
	 */
	public ArrayList<PriceExplainInfo> getWeightPriceList() {
		return weightPriceList;
	}

	public void setWeightPriceList(ArrayList<PriceExplainInfo> weightPriceList) {
		this.weightPriceList = weightPriceList;
	}
}
