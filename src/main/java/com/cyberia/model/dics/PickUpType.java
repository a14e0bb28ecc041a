/*
 * Two pickup modes, "1" and "2", each with its display text. The static block copies them into a
 * shared ordered map used by the static lookup methods.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 取货方式
 *
 */
public enum PickUpType {

	driver("1", "司机取货"),
	user("2", "用户自送");
	
    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	PickUpType[] dics = PickUpType.values();
		for (PickUpType d : dics) {
			PickUpType.keyMap.put(d.key, d.text);
		}
	}
    private PickUpType(String key, String text) {
    	this.key = key;
        this.text = text;
        // Keys must be numeric strings; a non-numeric key would throw while the enum class is
        // being initialized.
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
        return PickUpType.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        // A null or empty key, or any key other than "1" and "2", gives "".
        return !StringUtils.isEmpty(key) && PickUpType.keyMap.containsKey(key) ? PickUpType.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		return PickUpType.keyMap;
	}
}
