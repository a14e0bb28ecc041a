/*
 * Settlement account types keyed "1" to "4" with their display text. The static block copies every
 * constant's key and text into a shared ordered map that getKeys, getText and getKeyMap read.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 结算方式
 *
 */
public enum SettlementAccountType {

	alipay("1", "支付宝"),
	bank("2", "银行"),
	caifutong("3", "财付通"),
	vip4("4", "微信");
	
    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	SettlementAccountType[] dics = SettlementAccountType.values();
		for (SettlementAccountType d : dics) {
			SettlementAccountType.keyMap.put(d.key, d.text);
		}
	}
    private SettlementAccountType(String key, String text) {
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
        return SettlementAccountType.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        // Reads the map built at class load rather than the constants, so getText("4") returns
        // "微信"; null, empty or unknown keys return "".
        return !StringUtils.isEmpty(key) && SettlementAccountType.keyMap.containsKey(key) ? SettlementAccountType.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		// Returns the shared static map itself, so entries a caller adds or removes change what
		// getText and getKeys report everywhere.
		return SettlementAccountType.keyMap;
	}
}
