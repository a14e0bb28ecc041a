/*
 * Carries one payment's order id, method, kind, result, error code, amount, trade number, subject
 * and body as nine strings, and can be packed into a Parcel. writeToParcel writes the fields in
 * declaration order, and CREATOR passes the Parcel to the private constructor, which reads them in
 * that same order. The public constructor starts every field empty.
 */
package com.cyberia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付信息
 */
public class PayInfo implements Parcelable {
	
	private String id; // 订单ID
	private String payStyle; // 支付方式
	/**
	 * The field comment lists the codes "1" and "3"; the empty default matches neither.
	 */
	private String paymentStyle; // 支付类型，1：<定金> 3：<运费>
	/**
	 * A "1"/"0" flag that is set independently of errorCode, so nothing here forces errorCode to
	 * be empty on success.
	 */
	private String success; // 是否成功，1：<是> 0：<否>
	private String errorCode; // 错误码
	/**
	 * The amount is a string, not a number; its unit and format depend on whoever sets it.
	 */
	private String totalFee; // 金额
	private String outTradeNo; // 商户订单号
	private String subject; // 标题
	private String body; // 描述
	
	public PayInfo() {
		id = "";
		payStyle = "";
		paymentStyle = "";
		success = "";
		errorCode = "";
		totalFee = "";
		outTradeNo = "";
		subject = "";
		body = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPayStyle() {
		return payStyle;
	}

	public void setPayStyle(String payStyle) {
		this.payStyle = payStyle;
	}

	public String getPaymentStyle() {
		return paymentStyle;
	}

	public void setPaymentStyle(String paymentStyle) {
		this.paymentStyle = paymentStyle;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// 写入顺序须与 PayInfo(Parcel) 的读取顺序一致
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nine writes, one per field. A null field goes out as null and comes back as null, unlike
		// the empty strings set by the public constructor.
		dest.writeString(id);
		dest.writeString(payStyle);
		dest.writeString(paymentStyle);
		dest.writeString(success);
		dest.writeString(errorCode);
		dest.writeString(totalFee);
		dest.writeString(outTradeNo);
		dest.writeString(subject);
		dest.writeString(body);
	}

	public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
		@Override
		public PayInfo createFromParcel(Parcel source) {
			return new PayInfo(source);
		}

		@Override
		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}
	};

	/**
	 * Private, so Parcel data is read only through CREATOR.
	 */
	private PayInfo(Parcel in) {
		// Mirrors writeToParcel line for line; an extra read after payStyle with no matching write
		// would give paymentStyle the success value and shift every later field by one.
		id = in.readString();
		payStyle = in.readString();
		paymentStyle = in.readString();
		success = in.readString();
		errorCode = in.readString();
		totalFee = in.readString();
		outTradeNo = in.readString();
		subject = in.readString();
		body = in.readString();
	}
}
