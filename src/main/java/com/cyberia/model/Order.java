/*
 * Holds one delivery order as a plain data object that can be passed between Android components
 * through a Parcel. The public constructor gives the fields starting values, the getters and
 * setters read and replace them one at a time, and toString renders all of them as one line of
 * text. writeToParcel flattens the fields in a fixed sequence, and CREATOR rebuilds an order by
 * handing the Parcel to the private constructor, which reads them back in that same sequence. The
 * nested SenderInfo and FlightInfo objects travel inside the same Parcel as their own Parcelable
 * entries.
 */
package com.cyberia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is a String except the two nested Parcelable objects. Amounts, counts, weights,
 * times and yes/no flags therefore come in and go out as text, and any arithmetic or comparison on
 * them has to parse them first, outside this class.
 */
public class Order implements Parcelable {
	
	private String orderId; // 订单ID
	private String createTime; // 创建时间
	private String orderCode; // 订单编号
	private String userId; // 客户ID
	private String estimatePrice; // 估价
	private String deposit; //预付费
	private String goodsNames; // 物品名称，多个则用逗号分隔
	/**
	 * Only this field and isInsured get a non-empty default in the public constructor. Nothing in
	 * this class parses or checks it, so a value such as "abc" is stored and parcelled unchanged.
	 */
	private String goodsCount; // 物品数量，默认1
	
	/**
	 * Not null after the public constructor, which creates an empty SenderInfo.
	 * setSenderInfo(null) can still make it null, and so can a Parcel that carried null here.
	 */
	private SenderInfo senderInfo; // 发货人信息
	private String receiverName; // 收件人姓名
	private String receiverTel; // 收件人电话
	private String receiverProvince; // 收件人省Code
	private String receiverProvinceText; // 收件人省Text
	private String receiverCityPrefecture; // 收件人市Code
	private String receiverCityPrefectureText; // 收件人市Text
	private String receiverCityCounty; // 收件人县/区Code
	private String receiverCityCountyText; // 收件人县/区Text
	private String receiverDetailAddress; // 收件人详细地址
	/**
	 * Kept apart from the province, city, county and detail parts above. Nothing in this class
	 * builds it from them or keeps it in step when they change.
	 */
	private String receiverAllAddress; // 收件人所有地址
	
	private String pickupType; // 接货方式
	private String deliverType; // 交货方式
	private String isPayOnDelivery; // 是否货到付款，1：<是> 0：<否>
	/**
	 * The public constructor sets this to "1", so a new order starts out marked as insured while
	 * insuredValue and insuredValueFee are still empty strings.
	 */
	private String isInsured; // 是否投保，1：<是> 0：<否>
	private String insuredValue; // 投保金额
	private String insuredValueFee; // 投保费用
	private String isFastened; // 是否加固，1：<是> 0：<否>
	private String isPickupTask; // 是否启动取货任务，1：<是> 0：<否>
	private String pickupTaskId; // 取货任务ID
	private String orderPickupStatus; // 订单取货状态，1：<已取货> 2：<已交物流处理> 
	private String orderPickupExceptionType; // 订单取货异常类型，1：<地址不完整无法交货> 2：<物品包装不符合要求> 4：<违禁品或物品涉嫌违禁> 8：<其他>
	private String isDeliverTask; // 是否启动配货任务，1：<是> 0：<否>
	private String deliverTaskId; // 配货任务ID
	private String orderDeliverStatus; // 订单配货状态，0：<配货中> 1：<已配货> 2：<已交物流处理> 
	private String orderDeliverExceptionType; // 订单配货异常类型，1：<地址不完整无法交货> 2：<物品包装不符合要求> 4：<违禁品或物品涉嫌违禁> 8：<其他>
	private String isWeight; // 是否称重，与配货动作连带，1：<是> 0：<否>
	private String weight; // 重量
	private String volume; // 体积
	private String pickupFee; // 取货费
	private String deliverFee; // 配货费
	private String shipFee; // 货运费
	private String fastenedFee; // 加固费
	private String pickupDiscount; // 取货优惠
	private String deliverDiscount; // 配货优惠
	private String orderDiscount; // 订单优惠
	private String totalCharge; // 总费用
	private String logisticsStatus; // 物流状态
	/**
	 * The public constructor does not assign this field, so it stays null until a setter or the
	 * Parcel constructor fills it, unlike the neighbouring status fields, which start as empty
	 * strings.
	 */
	private String depositPayStatus; // 预付费微信支付0：<未付款> 1：<已付款>
	private String payStatus; // 支付状态，1：<已付款> 0：<未付款>
	private String orderStatus; // 订单状态
	private FlightInfo flightInfo; // 航班信息
	
	private String pickupDriverId; // 取货人员ID
	private String pickupDriverName; // 取货人员姓名
	private String pickupDriverLicensePlateId;// 取货人员号牌号ID
	private String pickupDriverAvatar; // 取货人员头像
	
	private String deliverDriverId; // 配货人员ID
	private String deliverDriverName; // 配货人员姓名
	private String deliverDriverAvatar; // 配货人员头像
	
	private String createPickupTaskStartTime; // 新建取货任务的开始时间
	private String sitePickupEndTime; // 站点取货截止时间
	
	/**
	 * Also left unassigned by the public constructor, so getRemainCharge returns null on a new
	 * order until it is set.
	 */
	private String remainCharge; // 实际支付的余额
	
	/**
	 * Gives every field except depositPayStatus and remainCharge a non-null starting value, so
	 * code reading a freshly built order can call String methods on most fields without a null
	 * check. The Parcel constructor instead takes whatever was written, nulls included, so that
	 * guarantee holds only for orders made here.
	 */
	public Order() {
		orderId = "";
		createTime = "";
		orderCode = "";
		userId = "";
		estimatePrice = "";
		deposit = "";
		goodsNames = "";
		goodsCount = "1";
		
		// Fresh nested objects let callers fill the sender and flight details in place through
		// getSenderInfo and getFlightInfo, with no need to create and set them first.
		senderInfo = new SenderInfo();
		receiverName = "";
		receiverTel = "";
		receiverProvince = "";
		receiverProvinceText = "";
		receiverCityPrefecture = "";
		receiverCityPrefectureText = "";
		receiverCityCounty = "";
		receiverCityCountyText = "";
		receiverDetailAddress = "";
		receiverAllAddress = "";
		
		pickupType = "";
		deliverType = "";
		isPayOnDelivery = "";
		isInsured = "1";
		insuredValue = "";
		insuredValueFee = "";
		isFastened = "";
		isPickupTask = "";
		pickupTaskId = "";
		orderPickupStatus = "";
		orderPickupExceptionType = "";
		isDeliverTask = "";
		deliverTaskId = "";
		orderDeliverStatus = "";
		orderDeliverExceptionType = "";
		isWeight = "";
		weight = "";
		volume = "";
		pickupFee = "";
		deliverFee = "";
		shipFee = "";
		fastenedFee = "";
		pickupDiscount = "";
		deliverDiscount = "";
		orderDiscount = "";
		totalCharge = "";
		logisticsStatus = "";
		payStatus = "";
		orderStatus = "";
		flightInfo = new FlightInfo();
		
		pickupDriverId = "";
		pickupDriverName = "";
		pickupDriverLicensePlateId = "";
		pickupDriverAvatar = "";
		
		deliverDriverId = "";
		deliverDriverName = "";
		deliverDriverAvatar = "";
		
		createPickupTaskStartTime = "";
		sitePickupEndTime = "";
	}

	/**
	 * The accessors below return and replace the stored references as they are, with no validation
	 * or trimming. A null passed to a setter is kept, printed as "null" by toString and written to
	 * the Parcel as a null string.
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEstimatePrice() {
		return estimatePrice;
	}

	public void setEstimatePrice(String estimatePrice) {
		this.estimatePrice = estimatePrice;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getGoodsNames() {
		return goodsNames;
	}

	public void setGoodsNames(String goodsNames) {
		this.goodsNames = goodsNames;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}

	/**
	 * Returns the object this order holds, not a copy, so changes made through the returned
	 * SenderInfo show up in this order and in anything later written by writeToParcel.
	 */
	public SenderInfo getSenderInfo() {
		return senderInfo;
	}

	/**
	 * Stores the given reference itself, so the caller and this order share one SenderInfo
	 * afterwards.
	 */
	public void setSenderInfo(SenderInfo senderInfo) {
		this.senderInfo = senderInfo;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	public String getReceiverProvince() {
		return receiverProvince;
	}
	
	public void setReceiverProvince(String receiverProvince) {
		this.receiverProvince = receiverProvince;
	}

	public String getReceiverProvinceText() {
		return receiverProvinceText;
	}
	
	public void setReceiverProvinceText(String receiverProvinceText) {
		this.receiverProvinceText = receiverProvinceText;
	}

	public String getReceiverCityPrefecture() {
		return receiverCityPrefecture;
	}

	public void setReceiverCityPrefecture(String receiverCityPrefecture) {
		this.receiverCityPrefecture = receiverCityPrefecture;
	}

	public String getReceiverCityPrefectureText() {
		return receiverCityPrefectureText;
	}

	public void setReceiverCityPrefectureText(String receiverCityPrefectureText) {
		this.receiverCityPrefectureText = receiverCityPrefectureText;
	}

	public String getReceiverCityCounty() {
		return receiverCityCounty;
	}

	public void setReceiverCityCounty(String receiverCityCounty) {
		this.receiverCityCounty = receiverCityCounty;
	}

	public String getReceiverCityCountyText() {
		return receiverCityCountyText;
	}
	
	public void setReceiverCityCountyText(String receiverCityCountyText) {
		this.receiverCityCountyText = receiverCityCountyText;
	}

	public String getReceiverDetailAddress() {
		return receiverDetailAddress;
	}

	public void setReceiverDetailAddress(String receiverDetailAddress) {
		this.receiverDetailAddress = receiverDetailAddress;
	}

	public String getReceiverAllAddress() {
		return receiverAllAddress;
	}
	
	/**
	 * Setting this does not touch the separate address parts, and setting those does not rebuild
	 * this value.
	 */
	public void setReceiverAllAddress(String receiverAllAddress) {
		this.receiverAllAddress = receiverAllAddress;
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

	public String getIsPayOnDelivery() {
		return isPayOnDelivery;
	}

	public void setIsPayOnDelivery(String isPayOnDelivery) {
		this.isPayOnDelivery = isPayOnDelivery;
	}

	public String getIsInsured() {
		return isInsured;
	}

	/**
	 * Overwrites the "1" default. A value other than "1" or "0" is stored as given, because
	 * nothing here checks it.
	 */
	public void setIsInsured(String isInsured) {
		this.isInsured = isInsured;
	}

	public String getInsuredValue() {
		return insuredValue;
	}

	public void setInsuredValue(String insuredValue) {
		this.insuredValue = insuredValue;
	}
	
	public String getInsuredValueFee() {
		return insuredValueFee;
	}
	
	public void setInsuredValueFee(String insuredValueFee) {
		this.insuredValueFee = insuredValueFee;
	}
	
	public String getIsFastened() {
		return isFastened;
	}

	public void setIsFastened(String isFastened) {
		this.isFastened = isFastened;
	}

	public String getIsPickupTask() {
		return isPickupTask;
	}

	public void setIsPickupTask(String isPickupTask) {
		this.isPickupTask = isPickupTask;
	}

	public String getPickupTaskId() {
		return pickupTaskId;
	}
	
	public void setPickupTaskId(String pickupTaskId) {
		this.pickupTaskId = pickupTaskId;
	}
	
	public String getOrderPickupStatus() {
		return orderPickupStatus;
	}

	public void setOrderPickupStatus(String orderPickupStatus) {
		this.orderPickupStatus = orderPickupStatus;
	}
	
	public String getOrderPickupExceptionType() {
		return orderPickupExceptionType;
	}

	public void setOrderPickupExceptionType(String orderPickupExceptionType) {
		this.orderPickupExceptionType = orderPickupExceptionType;
	}

	public String getIsDeliverTask() {
		return isDeliverTask;
	}

	public void setIsDeliverTask(String isDeliverTask) {
		this.isDeliverTask = isDeliverTask;
	}

	public String getDeliverTaskId() {
		return deliverTaskId;
	}

	public void setDeliverTaskId(String deliverTaskId) {
		this.deliverTaskId = deliverTaskId;
	}
	
	public String getOrderDeliverStatus() {
		return orderDeliverStatus;
	}

	public void setOrderDeliverStatus(String orderDeliverStatus) {
		this.orderDeliverStatus = orderDeliverStatus;
	}
	
	public String getOrderDeliverExceptionType() {
		return orderDeliverExceptionType;
	}

	public void setOrderDeliverExceptionType(String orderDeliverExceptionType) {
		this.orderDeliverExceptionType = orderDeliverExceptionType;
	}
	
	public String getIsWeight() {
		return isWeight;
	}

	public void setIsWeight(String isWeight) {
		this.isWeight = isWeight;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getPickupFee() {
		return pickupFee;
	}

	public void setPickupFee(String pickupFee) {
		this.pickupFee = pickupFee;
	}

	public String getDeliverFee() {
		return deliverFee;
	}

	public void setDeliverFee(String deliverFee) {
		this.deliverFee = deliverFee;
	}

	public String getShipFee() {
		return shipFee;
	}

	public void setShipFee(String shipFee) {
		this.shipFee = shipFee;
	}

	public String getFastenedFee() {
		return fastenedFee;
	}

	public void setFastenedFee(String fastenedFee) {
		this.fastenedFee = fastenedFee;
	}

	public String getPickupDiscount() {
		return pickupDiscount;
	}

	public void setPickupDiscount(String pickupDiscount) {
		this.pickupDiscount = pickupDiscount;
	}

	public String getDeliverDiscount() {
		return deliverDiscount;
	}

	public void setDeliverDiscount(String deliverDiscount) {
		this.deliverDiscount = deliverDiscount;
	}

	public String getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(String orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public String getTotalCharge() {
		return totalCharge;
	}

	public void setTotalCharge(String totalCharge) {
		this.totalCharge = totalCharge;
	}

	public String getLogisticsStatus() {
		return logisticsStatus;
	}

	public void setLogisticsStatus(String logisticsStatus) {
		this.logisticsStatus = logisticsStatus;
	}

	public String getDepositPayStatus() {
		return depositPayStatus;
	}

	public void setDepositPayStatus(String depositPayStatus) {
		this.depositPayStatus = depositPayStatus;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Like getSenderInfo, this hands out the order's own FlightInfo instance, so edits to it
	 * change this order.
	 */
	public FlightInfo getFlightInfo() {
		return flightInfo;
	}

	/**
	 * Keeps the given reference, and null is accepted. writeParcelable then writes a null entry
	 * and the Parcel constructor reads it back as null.
	 */
	public void setFlightInfo(FlightInfo flightInfo) {
		this.flightInfo = flightInfo;
	}

	public String getPickupDriverId() {
		return pickupDriverId;
	}

	public void setPickupDriverId(String pickupDriverId) {
		this.pickupDriverId = pickupDriverId;
	}

	public String getPickupDriverName() {
		return pickupDriverName;
	}

	public void setPickupDriverName(String pickupDriverName) {
		this.pickupDriverName = pickupDriverName;
	}
	
	public String getPickupDriverLicensePlateId() {
		return pickupDriverLicensePlateId;
	}

	public void setPickupDriverLicensePlateId(String pickupDriverLicensePlateId) {
		this.pickupDriverLicensePlateId = pickupDriverLicensePlateId;
	}

	public String getPickupDriverAvatar() {
		return pickupDriverAvatar;
	}

	public void setPickupDriverAvatar(String pickupDriverAvatar) {
		this.pickupDriverAvatar = pickupDriverAvatar;
	}

	public String getDeliverDriverId() {
		return deliverDriverId;
	}

	public void setDeliverDriverId(String deliverDriverId) {
		this.deliverDriverId = deliverDriverId;
	}

	public String getDeliverDriverName() {
		return deliverDriverName;
	}

	public void setDeliverDriverName(String deliverDriverName) {
		this.deliverDriverName = deliverDriverName;
	}

	public String getDeliverDriverAvatar() {
		return deliverDriverAvatar;
	}

	public void setDeliverDriverAvatar(String deliverDriverAvatar) {
		this.deliverDriverAvatar = deliverDriverAvatar;
	}

	public String getCreatePickupTaskStartTime() {
		return createPickupTaskStartTime;
	}

	public void setCreatePickupTaskStartTime(String createPickupTaskStartTime) {
		this.createPickupTaskStartTime = createPickupTaskStartTime;
	}
	
	public String getSitePickupEndTime() {
		return sitePickupEndTime;
	}

	public void setSitePickupEndTime(String sitePickupEndTime) {
		this.sitePickupEndTime = sitePickupEndTime;
	}
	
	/**
	 * Returns null for an order built by the public constructor unless setRemainCharge was called,
	 * so callers that parse it must handle null.
	 */
	public String getRemainCharge() {
		return remainCharge;
	}

	public void setRemainCharge(String remainCharge) {
		this.remainCharge = remainCharge;
	}

	@Override
	public String toString() {
		// Concatenation turns each null field into the text "null" and calls toString on
		// senderInfo and flightInfo, so their own formats appear inside the brackets. For example,
		// a new order shows goodsCount=1, isInsured=1 and depositPayStatus=null.
		return "Order [orderId=" + orderId + ", createTime=" + createTime
				+ ", orderCode=" + orderCode + ", userId=" + userId
				+ ", estimatePrice=" + estimatePrice + ", deposit=" + deposit
				+ ", goodsNames=" + goodsNames + ", goodsCount=" + goodsCount
				+ ", senderInfo=" + senderInfo + ", receiverName=" + receiverName
				+ ", receiverTel=" + receiverTel + ", receiverProvince=" + receiverProvince
				+ ", receiverProvinceText=" + receiverProvinceText
				+ ", receiverCityPrefecture=" + receiverCityPrefecture
				+ ", receiverCityPrefectureText=" + receiverCityPrefectureText
				+ ", receiverCityCounty=" + receiverCityCounty
				+ ", receiverCityCountyText=" + receiverCityCountyText
				+ ", receiverDetailAddress=" + receiverDetailAddress
				+ ", receiverAllAddress=" + receiverAllAddress
				+ ", pickupType=" + pickupType
				+ ", deliverType=" + deliverType  
				+ ", isPayOnDelivery=" + isPayOnDelivery
				+ ", isInsured=" + isInsured +  ", insuredValue=" + insuredValue
				+ ", insuredValueFee=" + insuredValueFee 
				+ ", isFastened=" + isFastened
				+ ", isPickupTask=" + isPickupTask + ", pickupTaskId=" + pickupTaskId 
				+ ", orderPickupStatus=" + orderPickupStatus
				+ ", orderPickupExceptionType=" + orderPickupExceptionType
				+ ", isDeliverTask=" + isDeliverTask + ", deliverTaskId=" + deliverTaskId 
				+ ", orderDeliverStatus=" + orderDeliverStatus
				+ ", orderDeliverExceptionType=" + orderDeliverExceptionType
				+ ", isWeight=" + isWeight
				+ ", weight=" + weight
				+ ", volume=" + volume 
				+ ", pickupFee=" + pickupFee
				+ ", deliverFee=" + deliverFee
				+ ", shipFee=" + shipFee
				+ ", fastenedFee=" + fastenedFee
				+ ", pickupDiscount=" + pickupDiscount
				+ ", deliverDiscount=" + deliverDiscount
				+ ", orderDiscount=" + orderDiscount
				+ ", totalCharge=" + totalCharge
				+ ", logisticsStatus=" + logisticsStatus
				+ ", depositPayStatus=" + depositPayStatus
				+ ", payStatus=" + payStatus
				+ ", orderStatus=" + orderStatus
				+ ", flightInfo=" + flightInfo 
				+ ", pickupDriverId=" + pickupDriverId 
				+ ", pickupDriverName=" + pickupDriverName 
				+ ", pickupDriverLicensePlateId=" + pickupDriverLicensePlateId
				+ ", pickupDriverAvatar=" + pickupDriverAvatar 
				+ ", deliverDriverId=" + deliverDriverId 
				+ ", deliverDriverName=" + deliverDriverName 
				+ ", deliverDriverAvatar=" + deliverDriverAvatar 
				+ ", createPickupTaskStartTime=" + createPickupTaskStartTime 
				+ ", sitePickupEndTime=" + sitePickupEndTime
				+ ", remainCharge=" + remainCharge
				+ "]";
	}
	
	/**
	 * Returns 0 because the order holds only strings and nested Parcelables and writes no file
	 * descriptors into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The order of the writes below is the only format of the Parcel: nothing names the fields, so
	 * the private constructor must read the same types in exactly this sequence. Adding, removing
	 * or moving a field here without the same change there shifts every later read, and values end
	 * up in the wrong fields or the nested object reads fail.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(createTime);
		dest.writeString(orderCode);
		dest.writeString(userId);
		dest.writeString(estimatePrice);
		dest.writeString(deposit);
		dest.writeString(goodsNames);
		dest.writeString(goodsCount);
		// writeParcelable records the class name before the object's own data, which is what lets
		// readParcelable find SenderInfo again. The flags are passed on unchanged to the nested
		// write.
		dest.writeParcelable(senderInfo, flags);
		dest.writeString(receiverName);
		dest.writeString(receiverTel);
		dest.writeString(receiverProvince);
		dest.writeString(receiverProvinceText);
		dest.writeString(receiverCityPrefecture);
		dest.writeString(receiverCityPrefectureText);
		dest.writeString(receiverCityCounty);
		dest.writeString(receiverCityCountyText);
		dest.writeString(receiverDetailAddress);
		dest.writeString(receiverAllAddress);
		
		// From here to the end, each writeString has a matching readString in the same position in
		// the private constructor, starting with pickupType.
		dest.writeString(pickupType);
		dest.writeString(deliverType);
	    dest.writeString(isPayOnDelivery);
	    dest.writeString(isInsured);
	    dest.writeString(insuredValue);
	    dest.writeString(insuredValueFee);
	    dest.writeString(isFastened);
	    dest.writeString(isPickupTask);
	    dest.writeString(pickupTaskId);
	    dest.writeString(orderPickupStatus);
	    dest.writeString(orderPickupExceptionType);
	    dest.writeString(isDeliverTask);
	    dest.writeString(deliverTaskId);
	    dest.writeString(orderDeliverStatus);
	    dest.writeString(orderDeliverExceptionType);
	    dest.writeString(isWeight);
	    dest.writeString(weight);
	    dest.writeString(volume);
	    dest.writeString(pickupFee);
	    dest.writeString(deliverFee);
	    dest.writeString(shipFee);
	    dest.writeString(fastenedFee);
	    dest.writeString(pickupDiscount);
	    dest.writeString(deliverDiscount);
	    dest.writeString(orderDiscount);
	    dest.writeString(totalCharge);
	    dest.writeString(logisticsStatus);
	    dest.writeString(depositPayStatus);
	    dest.writeString(payStatus);
	    dest.writeString(orderStatus);
	    // Second nested object. It sits between orderStatus and pickupDriverId, and the reader
	    // must call readParcelable at exactly this point.
	    dest.writeParcelable(flightInfo, flags);
	    
	    dest.writeString(pickupDriverId);
	    dest.writeString(pickupDriverName);
	    dest.writeString(pickupDriverLicensePlateId);
	    dest.writeString(pickupDriverAvatar);
	    
	    dest.writeString(deliverDriverId);
	    dest.writeString(deliverDriverName);
	    dest.writeString(deliverDriverAvatar);
	    dest.writeString(createPickupTaskStartTime);
	    dest.writeString(sitePickupEndTime);
	    
	    // Written last and read last. If it was never set it is written as null, and readString
	    // returns null for it on the other side.
	    dest.writeString(remainCharge);
	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild Order objects from a Parcel,
	 * including the nested readParcelable calls made by classes that hold an Order. Renaming or
	 * removing it breaks unparcelling.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel source) {
			// Delegates to the private constructor, so the Parcel must already be positioned at
			// the start of the data that writeToParcel produced.
			return new Order(source);
		}

		@Override
		public Order[] newArray(int size) {
			// Returns an array of the requested size with every slot null. The framework fills it
			// when it unparcels arrays of orders.
			return new Order[size];
		}
	};
	
	/**
	 * Reads the fields back in the exact order writeToParcel wrote them and sets no defaults of
	 * its own. A field written as null stays null here, and so do depositPayStatus and
	 * remainCharge if the sender never set them.
	 */
	private Order(Parcel in) {
		orderId = in.readString();
		createTime = in.readString();
		orderCode = in.readString();
		userId = in.readString();
		estimatePrice = in.readString();
		deposit = in.readString();
		goodsNames = in.readString();
		goodsCount = in.readString();
		// The SenderInfo class loader is used to resolve the class name recorded by
		// writeParcelable. Without a loader that can see the app's classes, the nested object
		// cannot be created.
		senderInfo = in.readParcelable(SenderInfo.class.getClassLoader());
		receiverName = in.readString();
		receiverTel = in.readString();
		receiverProvince = in.readString();
		receiverProvinceText = in.readString();
		receiverCityPrefecture = in.readString();
		receiverCityPrefectureText = in.readString();
		receiverCityCounty = in.readString();
		receiverCityCountyText = in.readString();
		receiverDetailAddress = in.readString();
		receiverAllAddress = in.readString();
		
		pickupType = in.readString();
		deliverType = in.readString();
	    isPayOnDelivery = in.readString();
	    isInsured = in.readString();
	    insuredValue = in.readString();
	    insuredValueFee = in.readString();
	    isFastened = in.readString();
	    isPickupTask = in.readString();
	    pickupTaskId = in.readString();
	    orderPickupStatus = in.readString();
	    orderPickupExceptionType = in.readString();
	    isDeliverTask = in.readString();
	    deliverTaskId = in.readString();
	    orderDeliverStatus = in.readString();
	    orderDeliverExceptionType = in.readString();
	    isWeight = in.readString();
	    weight = in.readString();
	    volume = in.readString();
	    pickupFee = in.readString();
	    deliverFee = in.readString();
	    shipFee = in.readString();
	    fastenedFee = in.readString();
	    pickupDiscount = in.readString();
	    deliverDiscount = in.readString();
	    orderDiscount = in.readString();
	    totalCharge = in.readString();
	    logisticsStatus = in.readString();
	    depositPayStatus = in.readString();
	    payStatus = in.readString();
	    orderStatus = in.readString();
	    // Read at the same position as the writeParcelable for flightInfo. Any field slipped in
	    // between on one side only breaks this read.
	    flightInfo = in.readParcelable(FlightInfo.class.getClassLoader());
	    
	    pickupDriverId = in.readString();
	    pickupDriverName = in.readString();
	    pickupDriverLicensePlateId = in.readString();
	    pickupDriverAvatar = in.readString();
	    
	    deliverDriverId = in.readString();
	    deliverDriverName = in.readString();
	    deliverDriverAvatar = in.readString();
	    createPickupTaskStartTime = in.readString();
	    sitePickupEndTime = in.readString();
	   
	    // Last value in the Parcel. If a field is appended to writeToParcel, its read must follow
	    // this line.
	    remainCharge = in.readString();
	}
}
