/*
 * Colors part of a string for display. The constructor only stores its inputs, fillColor builds
 * the SpannableString, and getResult returns it. Calls must come in that order, because getResult
 * returns null until fillColor has run.
 */
package com.cyberia.saascustomer.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StringFormatUtil {

	private Context mContext;
	private String wholeStr;

	private String highlightStr;
	private int color;

	private SpannableString spStr;

	/**
	 * @param context 上下文
	 * @param wholeStr 整个字符串
	 * @param highlightStr 需要高亮的字符串
	 * @param color 高亮的颜色资源
	 */
	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int color) {
		this.mContext = context;
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.color = color;
	}

	/**
	 * 填充颜色，找不到高亮字符串时结果为原字符串
	 */
	public StringFormatUtil fillColor() {
		// A null wholeStr becomes an empty spannable, so getResult never returns null after
		// fillColor.
		spStr = new SpannableString(wholeStr == null ? "" : wholeStr);
		if (!TextUtils.isEmpty(wholeStr) && !TextUtils.isEmpty(highlightStr) && wholeStr.contains(highlightStr)) {
			// Only the first occurrence is colored: in "共3件，3件已到" with highlight "3件", indexOf
			// gives 1, so the span covers indices 1 to 3 and the second "3件" stays plain.
			int start = wholeStr.indexOf(highlightStr);
			// color is a resource id that is resolved here. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
			// inserted at either edge of the span uncolored.
			spStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(color)), start,
					start + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	/**
	 * 返回结果
	 */
	public SpannableString getResult() {
		return spStr;
	}
}
