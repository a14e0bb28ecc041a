/*
 * Keeps a JSON address hierarchy as address.txt in the app's private files directory, filled
 * either by HTTP download or by copying the bundled asset of the same name, and reads it back as
 * one string. The lookup methods take that string, as returned by getJson, and walk nested arrays:
 * top-level entries, each with a "cdn" array of children, each child with its own "cdn" array.
 * Entries at every level carry "nm", "cd", "isd" and "isp" strings, which are copied into CityInfo
 * objects. The Context parameters of the lookups are not read, so callers can call getJson once
 * and pass its result to every lookup.
 */
package com.cyberia.saascustomer.utils;

import android.content.Context;

import com.cyberia.model.CityInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressUtils {

	/**
	 * Shared by the private-directory copy and the asset, so getJson can fall back to the asset
	 * under the same name.
	 */
	private static final String fileName = "address.txt";


	/**
	 * 下载地址文件到应用私有目录下的address.txt; 先写入临时文件, 下载完整后才替换原文件
	 * 
	 * @param ctx
	 * @param downLoadPath
	 */
	public static void downLoadAddress(Context ctx,String downLoadPath) throws Exception{
		URL url = new URL(downLoadPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Limits only the connection phase to 5000 ms; reads from the stream below have no timeout
		// set here.
		conn.setConnectTimeout(5*1000);
		InputStream is = conn.getInputStream();
		File file = new File(ctx.getFilesDir().getAbsolutePath(), "/" + fileName);
		// If reading throws, the finally block closes everything and the exception propagates
		// before the rename, so address.txt keeps its previous content and the .tmp file stays
		// behind.
		File tmpFile = new File(file.getPath() + ".tmp");
		FileOutputStream fos = new FileOutputStream(tmpFile);
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			byte[] buffer = new byte[1024];
			int len;
			while((len =bis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
		} finally {
			fos.close();
			bis.close();
			is.close();
			conn.disconnect();
		}
		// renameTo reports failure by returning false rather than throwing, so the check turns it
		// into an IOException; the complete download then remains only in the .tmp file.
		if (!tmpFile.renameTo(file)) {
			throw new IOException("rename " + tmpFile + " failed");
		}
	}
	/**
	 * 复制assets文件address.txt到应用私有目录
	 * 
	 */
	public static boolean copyAddressFile(Context context) {
		// Becomes true only after every byte is copied and both streams are closed; any exception
		// is swallowed and reported only as false.
		boolean result = false;
		try {
			InputStream inStream = context.getResources().getAssets()
					.open(fileName);
			// Writes directly to address.txt, overwriting any earlier download with the bundled
			// asset.
			OutputStream fs = new BufferedOutputStream(new FileOutputStream(
					context.getFilesDir().getAbsolutePath()+"/"+fileName));
			byte[] buffer = new byte[8192];

			int byteread = 0;
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 读取json文本文件, 优先读取应用私有目录中的文件, 不存在时读取assets
	 * 
	 * @param context
	 * @return
	 */
	public static String getJson(Context context) {
		try {
			String path = context.getFilesDir().getAbsolutePath();
			File filePat = new File(path);
			File file = new File(path+"/"+fileName);
			
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader bf;
			// The private copy wins whenever it exists; otherwise the asset is read, so lookups
			// work even before any download or copy.
			if(filePat.exists()&&file.exists()){
				bf= new BufferedReader(
				         new InputStreamReader(new FileInputStream(file)));
			}else{
				bf = new BufferedReader(new InputStreamReader(
			            context.getAssets().open(fileName)));	
			}
			
			String line;
			// readLine strips line terminators and nothing is appended between lines, so the
			// result is the file content with its line breaks removed.
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();

			return stringBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException; passing this empty string to a lookup makes new
		// JSONArray throw, so the lookup returns an empty list or an unset CityInfo.
		return "";
	}

	/**
	 * 获取省份列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<CityInfo> getProvinceList(Context context,String jsonStr) {
		// Entries are added in file order; on a JSONException the entries already added are kept,
		// e.g. if the third entry lacks "isp" the list holds the first two.
		List<CityInfo> list = new ArrayList<CityInfo>();
		try {
			// 解析json数据
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			// 循环遍历
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				// 提取
				CityInfo cityinfo = new CityInfo();
				cityinfo.setCityName(object.getString("nm"));
				cityinfo.setCode(object.getString("cd"));
				cityinfo.setIsd(object.getString("isd"));
				cityinfo.setIsp(object.getString("isp"));
				
				list.add(cityinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取城市列表
	 * 
	 * @param context
	 * @param pos
	 * @return
	 */
	public static List<CityInfo> getCityList(Context context, String pos,String jsonStr) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		try {
			// 解析json数据
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			// 循环遍历
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				// Exact, case-sensitive match on "nm"; only the first matching entry is expanded,
				// and with no match the list stays empty. A null pos throws NullPointerException,
				// which is not caught.
				if (pos.equals(object.getString("nm"))) {
					// 提取
					JSONArray cdn=new JSONArray( object.getString("cdn"));
					for (int j = 0; j < cdn.length(); j++) {
						JSONObject objectCdn=cdn.getJSONObject(j);
						CityInfo cityinfo = new CityInfo();
						cityinfo.setCityName(objectCdn.getString("nm"));
						cityinfo.setCode(objectCdn.getString("cd"));
						cityinfo.setIsd(objectCdn.getString("isd"));
						cityinfo.setIsp(objectCdn.getString("isp"));
						list.add(cityinfo);
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取县/区列表
	 * 
	 * @param context
	 * @param city
	 * @return
	 */	
	public static List<CityInfo> getCountyList(Context context, String city,String jsonStr) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		try {
			// 解析json数据
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			// 循环遍历
			for (int i = 0; i < len; i++) {
				// Every top-level entry is scanned regardless of its name, so the first
				// second-level entry named city under any top-level entry decides the result.
				JSONObject object = array.getJSONObject(i);
					// 提取
					JSONArray cdn=new JSONArray( object.getString("cdn"));
					for (int j = 0; j < cdn.length(); j++) {
						
						JSONObject objectCdn=cdn.getJSONObject(j);
						
						if (city.equals(objectCdn.getString("nm"))) {
							
							JSONArray cdn1=new JSONArray( objectCdn.getString("cdn"));
							for (int k = 0; k < cdn1.length(); k++) {
								JSONObject objectCdn1=cdn1.getJSONObject(k);
								CityInfo cityinfo = new CityInfo();
								cityinfo.setCityName(objectCdn1.getString("nm"));
								cityinfo.setCode(objectCdn1.getString("cd"));
								cityinfo.setIsd(objectCdn1.getString("isd"));
								cityinfo.setIsp(objectCdn1.getString("isp"));
								list.add(cityinfo);
							}							
							
							// Returning here leaves both loops at once, so later entries with the
							// same name are never read.
							return list;
						}						
					}
					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取省份id
	 * 
	 * @param context
	 * @param pos
	 * @return
	 */
	public static CityInfo getProvinceId(Context context, String pos,String jsonStr) {
		// A fresh object is always returned; with no match or a parse error its fields stay as
		// constructed, so callers get an unset object rather than null.
		CityInfo cityInfo =new CityInfo();
		try {
			// 解析json数据
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			// 循环遍历
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				if (pos.equals(object.getString("nm"))) {
					// 提取					
					cityInfo.setCityName(object.getString("nm"));
					cityInfo.setCode(object.getString("cd"));
					cityInfo.setIsd(object.getString("isd"));
					cityInfo.setIsp(object.getString("isp"));					
					break;
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityInfo;
	}
	/**
	 * 获取城市id
	 * 
	 * @param context
	 * @param cityParent
	 * @param pos
	 * @return
	 */
	public static CityInfo getCityId(Context context,String cityParent,String pos,String jsonStr) {
		CityInfo cityInfo =new CityInfo();
		try {
			// 解析json数据
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			// 循环遍历
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				if (cityParent.equals(object.getString("nm"))) {
					// 提取	
					JSONArray cdn=new JSONArray( object.getString("cdn"));
					for (int j = 0; j < cdn.length(); j++) {
						JSONObject objectCdn=cdn.getJSONObject(j);
						if (pos.equals(objectCdn.getString("nm"))) {
							// 提取
							cityInfo.setCityName(objectCdn.getString("nm"));
							cityInfo.setCode(objectCdn.getString("cd"));
							cityInfo.setIsd(objectCdn.getString("isd"));
							cityInfo.setIsp(objectCdn.getString("isp"));					
							// The break leaves only the inner loop; the outer scan continues, so a
							// later top-level entry with the same name and a matching child would
							// overwrite these fields.
							break;						
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityInfo;
	}
	/**
	 * 获取区id
	 * 
	 * @param context
	 * @param provinceParent
	 * @param cityParent
	 * @param pos
	 * @return
	 */
	public static CityInfo getDistrictId(Context context,String provinceParent,String cityParent,String pos,String jsonStr) {
		CityInfo cityInfo =new CityInfo();
		try {
			// 解析json数据
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			// 循环遍历
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				if (provinceParent.equals(object.getString("nm"))) {
					// 提取	
					JSONArray cdn=new JSONArray( object.getString("cdn"));
					for (int j = 0; j < cdn.length(); j++) {
						JSONObject objectCdn=cdn.getJSONObject(j);
						// Parsed before the name check, so every child visited up to the match
						// must have a "cdn" value, or the JSONException ends the whole search.
						JSONArray cdn1=new JSONArray( objectCdn.getString("cdn"));
						if (cityParent.equals(objectCdn.getString("nm"))) {
							for (int k = 0; k < cdn1.length(); k++) {
								JSONObject objectCdn1=cdn1.getJSONObject(k);
								if (pos.equals(objectCdn1.getString("nm"))) {
									// 提取
									cityInfo.setCityName(objectCdn1.getString("nm"));
									cityInfo.setCode(objectCdn1.getString("cd"));
									cityInfo.setIsd(objectCdn1.getString("isd"));
									cityInfo.setIsp(objectCdn1.getString("isp"));					
									break;						
								}
							}
						}
					}				
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityInfo;
	}
}
