/*
 * Maps pickup-status codes "1" to "4" to their display text. Each constant stores its string key,
 * its text and the key parsed as an int. A static block then copies every key and text, in
 * declaration order, into a shared map that getKeys, getText and getKeyMap read.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 取货状态
 *
 */
public enum OrderPickupStatus {

	wait("1", "等待提货"),
	finished("2", "已提货"),
	failed("3", "提货失败"),
	site_received("4","站点已签收");
	
    /**
     * Filled by the static block below, not by the constructor, because enum constructors run
     * before this static field is initialized.
     */
    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	OrderPickupStatus[] dics = OrderPickupStatus.values();
		for (OrderPickupStatus d : dics) {
			OrderPickupStatus.keyMap.put(d.key, d.text);
		}
	}
    private OrderPickupStatus(String key, String text) {
    	this.key = key;
        this.text = text;
        this.intKey = Integer.valueOf(key);
    }
    
    public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public static String[] getKeys() {
        return OrderPickupStatus.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        return !StringUtils.isEmpty(key) && OrderPickupStatus.keyMap.containsKey(key) ? OrderPickupStatus.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		return OrderPickupStatus.keyMap;
	}
}
