/*
 * Holds one stored message (title, content, time and type) with its database id and user id. It is
 * Serializable, so it can be passed whole, for example as an Intent extra.
 */
package com.cyberia.model;

import java.io.Serializable;

/**
 * 推送消息，存入本地数据库
 */
public class MessageInfo implements Serializable {
	
	private int id; // 数据库ID
	private String title; // 标题
	private String content; // 内容
	private String dateTime; // 时间
	private String type; // 类型
	private int userId; // 用户ID
	
	/**
	 * The two int ids are not set here and stay 0 until a setter runs; the strings start empty.
	 */
	public MessageInfo() {
		title = "";
		content = "";
		dateTime = "";
		type = "";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
