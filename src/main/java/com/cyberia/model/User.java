/*
 * Holds the logged-in user's profile, token and flags as plain strings, which callers read and
 * write only through getters and setters. The no-argument constructor sets every field to an empty
 * string rather than null. Callers can therefore compare a freshly built User's values straight
 * away: AttachServiceActivity, for example, calls equals on getIsCanFreightCollectOvercharge()
 * with no null check.
 */
package com.cyberia.model;

/**
 * 登录用户信息
 */
public class User {
	
	private String userId; // 用户ID
	private String phone; // 电话
	private String accessToken; // 令牌
	private String vipLevel; // VIP等级
	private String avatar; // 头像
	private String referralCode; // 邀请码
	/**
	 * Only the exact string "1" turns on the freight-collect fee options in AttachServiceActivity;
	 * the empty default and any other value leave them hidden.
	 */
	private String isCanFreightCollectOvercharge; // 是否可以超重发货，1：<是> 0：<否>
	private String nick; // 昵称
	private String secretKey; // 用户key
	private String clientId; // 推送 client ID
	
	/**
	 * The setters accept null, so the non-null defaults hold only until a caller stores null.
	 */
	public User() {
		userId = "";
		phone = "";
		accessToken = "";
		vipLevel = "";
		avatar = "";
		referralCode = "";
		isCanFreightCollectOvercharge = "";
		nick = "";
		secretKey = "";
		clientId = "";
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public String getIsCanFreightCollectOvercharge() {
		return isCanFreightCollectOvercharge;
	}

	public void setIsCanFreightCollectOvercharge(String isCanFreightCollectOvercharge) {
		this.isCanFreightCollectOvercharge = isCanFreightCollectOvercharge;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
