/*
 * Highlights the first occurrence of highlightStr inside wholeStr by wrapping it in a
 * TextAppearanceSpan built from the style resource. Call fillStyle, then getResult on the object
 * it returns. fillStyle returns null when either string is empty or the highlight is not
 * contained, and getResult returns null until fillStyle has succeeded.
 */
package com.cyberia.saascustomer.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

public class StringFormatSizeColorUtil {

	private Context mContext;
	private String wholeStr;

	private String highlightStr;
	private int style;
	/** 高亮起始下标 */
	private int start = 0;
	/** 高亮结束下标 */
	private int end = 0;

	private SpannableString spStr;

	/**
	 * @param context 上下文
	 * @param wholeStr 整个字符串
	 * @param highlightStr 需要高亮的字符串
	 * @param style 高亮的样式
	 */
	public StringFormatSizeColorUtil(Context context, String wholeStr,String highlightStr, int style) {
		this.mContext = context;
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.style = style;
	}

	/**
	 * 填充样式
	 */
	public StringFormatSizeColorUtil fillStyle() {
		if (!TextUtils.isEmpty(wholeStr)&& !TextUtils.isEmpty(highlightStr)) {
			// 判断字符串是否包含需要高亮的字符串
			if (wholeStr.contains(highlightStr)) {
				// 返回第一次出现的指定子字符串在此字符串中的索引
				start = wholeStr.indexOf(highlightStr);
				// For wholeStr "Total 12.50" and highlightStr "12.50", start is 6 and end is 11;
				// EXCLUSIVE_EXCLUSIVE keeps text inserted at either boundary unstyled.
				end = start + highlightStr.length();

				spStr = new SpannableString(wholeStr);
				spStr.setSpan(new TextAppearanceSpan(mContext, style), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				return this;
			} else
				return null;
		} else
			return null;
	}

	/**
	 * 返回结果
	 */
	public SpannableString getResult() {
		return spStr;
	}

}
