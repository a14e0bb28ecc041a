/*
 * Reads text files bundled in the app's assets: getAsset loads a whole file as a UTF-8 string, and
 * getGoodsweight is one fixed use of it.
 */
package com.cyberia.saascustomer.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	// 重货、轻货说明，读自 assets/goodsweight.txt
	public static String getGoodsweight(Context context) {
		return getAsset(context, "goodsweight.txt");
	}

	// 读取 assets 中的文本文件
	public static String getAsset(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// All bytes are gathered before decoding, so a UTF-8 character split across two
			// 1024-byte reads is not broken. Any IOException yields an empty string instead.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
