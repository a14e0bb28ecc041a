/*
 * An Application subclass that exposes its single instance through static getters and holds the
 * session's user, pending order, payment info, address JSON and a list of open activities.
 * addActivity and deleteActivity maintain that list, and exit finishes every activity in it and
 * clears the user.
 */
package com.cyberia.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局数据：登录用户、下单中的订单、支付信息、地址数据及流程页面列表
 */
public class GlobalData extends Application {

	/**
	 * Assigned in onCreate; both static getters return null if they are called before the
	 * Application is created.
	 */
	private static GlobalData instance;
	
	private User user; // 登录用户
	private Order order; // 下单中的订单
	private PayInfo payInfo; // 支付信息
	private String addressJson; // 省市县数据
	private List<Activity> activityList = new LinkedList<Activity>(); // 流程页面
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GlobalData getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(PayInfo payInfo) {
		this.payInfo = payInfo;
	}

	public String getAddressJson() {
		return addressJson;
	}

	public void setAddressJson(String addressJson) {
		this.addressJson = addressJson;
	}

	public void addActivity(Activity activity) {
		// There is no duplicate check: adding the same activity twice keeps two entries, and
		// deleteActivity removes only one of them.
		activityList.add(activity);
	}

	public void deleteActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 关闭所有流程页面并清除登录用户，订单保留
	public void exit() {
		// finish only asks an activity to close, so the list is cleared explicitly after the loop.
		user = null;
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
