/*
 * Enum for the deposit state, "0" unpaid, "1" paid and "2" no deposit needed, each with a display
 * text and an int copy of the key. keyMap is a LinkedHashMap filled in declaration order, so
 * getKeys() returns {"0", "1", "2"} in that order.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 定金支付状态
 *
 */
public enum DepositPayStatus {

	unpaid("0", "未付定金"),
	paid("1", "已付定金"),
	not_need("2", "无需定金");
	
    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	DepositPayStatus[] dics = DepositPayStatus.values();
		for (DepositPayStatus d : dics) {
			DepositPayStatus.keyMap.put(d.key, d.text);
		}
	}
    private DepositPayStatus(String key, String text) {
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
        return DepositPayStatus.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        return !StringUtils.isEmpty(key) && DepositPayStatus.keyMap.containsKey(key) ? DepositPayStatus.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		// Returns the shared static map itself, so a caller that puts or removes entries changes
		// what getKeys and getText return for every other caller.
		return DepositPayStatus.keyMap;
	}
}
