/*
 * Payment methods keyed "1" to "3" with their display text. The static block fills a shared
 * key-to-text map once all constants exist. Two getText overloads read that map, one taking the
 * string key and one taking an int.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum PayMethod {

	alipay("1", "支付宝"), wx("2", "微信支付"), unionpay("3", "银联支付");

    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	PayMethod[] dics = PayMethod.values();
		for (PayMethod d : dics) {
			PayMethod.keyMap.put(d.key, d.text);
		}
	}
    private PayMethod(String key, String text) {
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
        return PayMethod.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        return !StringUtils.isEmpty(key) && PayMethod.keyMap.containsKey(key) ? PayMethod.keyMap.get(key) : "";
    }
    
    public static String getText(int key) {
    	// The int is turned into its decimal string first, so 2 becomes "2" and finds "微信支付",
    	// while 0 or any unlisted number returns "".
    	String strKey = String.valueOf(key);
        return !PayMethod.keyMap.containsKey(strKey) ? "" : PayMethod.keyMap.get(strKey);
	}
    /**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		return PayMethod.keyMap;
	}
}
