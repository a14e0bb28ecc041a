/*
 * Stages of returning a signed receipt, keyed "1" to "3". The constructor sets key, text and
 * intKey. The static block then builds the shared ordered key-to-text map used by the static
 * lookups.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 签单返回状态
 *
 */
public enum SignReturnStatus {

	signReturnStatus1("1", "收件人已签单"),
	signReturnStatus2("2", "签单返回中"),
	signReturnStatus3("3", "已到达发件人");
	
    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	SignReturnStatus[] dics = SignReturnStatus.values();
		for (SignReturnStatus d : dics) {
			SignReturnStatus.keyMap.put(d.key, d.text);
		}
	}
    private SignReturnStatus(String key, String text) {
    	this.key = key;
        this.text = text;
        // Integer.valueOf parses the key, so "3" gives an intKey of 3; a non-numeric key would
        // throw during class initialization.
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
        // Returns a new array of the map's keys in declaration order: "1", "2", "3".
        return SignReturnStatus.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        return !StringUtils.isEmpty(key) && SignReturnStatus.keyMap.containsKey(key) ? SignReturnStatus.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		return SignReturnStatus.keyMap;
	}
}
