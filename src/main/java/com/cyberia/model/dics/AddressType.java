/*
 * Enum for the two address roles, each with a string key, a display text and the key parsed as an
 * int. A static block copies every constant into keyMap in declaration order, and the static
 * lookups answer from that map.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 地址类型
 *
 */
public enum AddressType {

	sender("1", "发货人地址"),
	receiver("2", "收货人地址");
	
    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	AddressType[] dics = AddressType.values();
		for (AddressType d : dics) {
			AddressType.keyMap.put(d.key, d.text);
		}
	}
    private AddressType(String key, String text) {
    	this.key = key;
        this.text = text;
        // Integer.valueOf runs while the enum class loads, so every key must be a decimal number
        // string or class initialisation fails.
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
        return AddressType.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        return !StringUtils.isEmpty(key) && AddressType.keyMap.containsKey(key) ? AddressType.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		return AddressType.keyMap;
	}
}
