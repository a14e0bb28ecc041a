/*
 * Small static helpers for input checks, reading status messages and version fields out of server
 * replies, and formatting amounts. The methods share no state and each can be called on its own.
 */
package com.cyberia.saascustomer.utils;

import com.cyberia.common.AppConstants;
import com.cyberia.model.ApkUpdataInfo;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

	// 判断字符串非空
	public static boolean isNotNull(String str) {
		return str != null && !str.trim().equals("");
	}

	// 手机号码验证：1[3-9] 开头的 11 位数字
	public static boolean isPhoneCheck(String phone) {
		// Pattern.matches must match the whole string, so "138123456789" (12 digits) and
		// "12812345678" (second digit 2) both fail.
		return phone != null && Pattern.matches("1[3-9]\\d{9}", phone);
	}

	// 密码验证：6-16 位字母或数字
	public static boolean isPwd(String pwd) {
		// Length is checked along with the characters: "abc12" (5) and "abc_123" (underscore)
		// fail, and "ABCdefgh12345678" (16) passes.
		return pwd != null && Pattern.matches("[A-Za-z0-9]{6,16}", pwd);
	}

	// 接口返回的提示信息：status 为 0 时取 workMsg，否则取 msg
	public static String getMsg(JSONObject objJson) {
		// optString yields an empty string when status is missing, so such a reply falls through
		// to the msg field.
		if (AppConstants.JSON_STATUS_CODE_0.equals(objJson.optString(AppConstants.JSON_STATUS))) {
			return objJson.optString(AppConstants.JSON_WORK_STATUS_MSG);
		}
		return objJson.optString(AppConstants.JSON_STATUS_MSG);
	}

	// 解析新版本信息
	public static ApkUpdataInfo getApkUpdataInfo(JSONObject versionInfo) {
		ApkUpdataInfo apkUpdataInfo = new ApkUpdataInfo();
		// Any missing key becomes an empty string through optString, so the returned object never
		// holds null fields.
		apkUpdataInfo.setDescription(versionInfo.optString("verDesc"));
		apkUpdataInfo.setType(versionInfo.optString("verType"));
		apkUpdataInfo.setUrl(versionInfo.optString("verDownloadUri"));
		apkUpdataInfo.setApkName(versionInfo.optString("apkName"));
		return apkUpdataInfo;
	}

	// 保留两位小数，空值返回 ""
	public static String double2DecimalNum(String num) {
		if (!isNotNull(num)) {
			return "";
		}
		// Rounds half up to two places: "2.345" gives "2.35" and "3" gives "3.00". A non-numeric
		// value throws NumberFormatException to the caller.
		return new BigDecimal(num.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
