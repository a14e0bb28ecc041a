/*
 * Dictionary of package logistics stages, keyed "10" through "100" in steps of ten. Each constant
 * parses its key into intKey when it is built. The static block then copies key and text into a
 * LinkedHashMap that all the static lookups share.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum PackLogisticsStatus {
	received("10", "已收货"),	
	packed("20", "已包装"),
	weighed("30", "已称重"),
	scanned("40", "已扫描"),
	fayun("50", "已发运"),
	daohuo("60", "已到货"),
	ruku("70", "已入库"),
	chuku("80","已出库"),
	qianshou("90","已签收"),
	huiku("100","已回库");
	


    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	PackLogisticsStatus[] dics = PackLogisticsStatus.values();
		for (PackLogisticsStatus d : dics) {
			PackLogisticsStatus.keyMap.put(d.key, d.text);
		}
	}
    private PackLogisticsStatus(String key, String text) {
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
        // Keys come back in declaration order, so the array runs "10", "20" … "100", not the
        // string-sorted order that would put "100" right after "10".
        return PackLogisticsStatus.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        // A null key, an empty key or an unlisted key such as "15" all yield "".
        return !StringUtils.isEmpty(key) && PackLogisticsStatus.keyMap.containsKey(key) ? PackLogisticsStatus.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		return PackLogisticsStatus.keyMap;
	}
}
