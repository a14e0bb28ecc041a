/*
 * Enum for shipment progress, from order placed ("10") to signed ("90"), plus cancelled ("100").
 * intKey lets callers compare stages as numbers: site_weighed has intKey 60, which is greater than
 * pickup_success at 40. Cancelled has the largest key of all, so a test such as "has reached at
 * least stage X" is also true for a cancelled order.
 */
package com.cyberia.model.dics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 物流状态，key 按流程先后递增
 *
 */
public enum LogisticsStatus {

	created("10", "已下单"),
	pickup_task_created("20", "已派取货任务"),
	pickup_driver_start("30", "司机取货中"),
	pickup_success("40", "已取货"),
	site_received("50", "站点已收货"),
	site_weighed("60", "已称重"),
	shipped("70", "已发运"),
	arrived("80", "已到达"),
	signed("90", "已签收"),
	cancelled("100", "已取消");
	
    static Map<String, String> keyMap = new LinkedHashMap<String, String>();
	public String key;
	public String text;
	public int intKey;
    static {
    	LogisticsStatus[] dics = LogisticsStatus.values();
		for (LogisticsStatus d : dics) {
			LogisticsStatus.keyMap.put(d.key, d.text);
		}
	}
    private LogisticsStatus(String key, String text) {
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
        // Keys come back in declaration order, which here is also ascending numeric order from
        // "10" to "100".
        return LogisticsStatus.keyMap.keySet().toArray(new String[0]);
    }
    public static String getText(String key) {
        return !StringUtils.isEmpty(key) && LogisticsStatus.keyMap.containsKey(key) ? LogisticsStatus.keyMap.get(key) : "";
    }
    
	/**
	 * 获取keymap
	 * 
	 * @return 返回keymap
	 */
	public static Map<String, String> getKeyMap() {
		return LogisticsStatus.keyMap;
	}
}
