/*
 * Static helpers shared by the app's activities: toasts and dialogs, title text, network type, the
 * soft keyboard, version lookup, contact picking, decimal input limits, and the upgrade flow. User
 * session fields live in the private "zhihuiwuliu" preferences file. setUserInfoPre writes them
 * from a login JSON and getUserSharePre reads them back; getUserInfo prefers the in-memory
 * GlobalData user and falls back to those preferences. Sender details are kept in a preferences
 * file per phone number. The upgrade runs showApkUpdataDialog, then downLoadApk on a background
 * thread, which calls getFileFromServer and then installApk.
 */
package com.cyberia.saascustomer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberia.common.AppConstants;
import com.cyberia.model.ApkUpdataInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.saascustomer.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUtils {
	/**
	 * Return codes of getNetworkType; 0 means there is no active network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public static void setTitle(View view, Context context, String str) {
		// The given view must contain a TextView with id title_content. The context argument is
		// not used.
		TextView headTitleTv = (TextView) view.findViewById(R.id.title_content);
		headTitleTv.setText(str);
	}

	// 提示框 提示层显示
	public static void setMessageShowId(Context context, Activity act, int id) {
		// The string resource id is resolved through act, while the toast itself is built with
		// context.
		Toast.makeText(context, act.getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	// 提示框 提示层显示
	public static void setMessageShowStr(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 提示框 提示层显示
	public static void setMessageShowStr(Context context, JSONObject objJson) throws JSONException {
		// The message text is taken from Utils.getMsg on the response; any JSONException it throws
		// propagates to the caller.
		Toast.makeText(context, Utils.getMsg(objJson), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies login response fields into preferences. userId is always written, as an empty string
	 * when absent, because optString is used. The other fields are written only when present, so
	 * keys missing from a new response keep their earlier values. accessToken and secretKey come
	 * from the top-level object and the rest from its userBaseInfo child. A missing userBaseInfo
	 * throws JSONException before anything is written.
	 */
	public static void setUserInfoPre(JSONObject object, Context context) throws JSONException {
		JSONObject userBaseInfo = object.getJSONObject("userBaseInfo");
		SharedPreferences sd = context.getSharedPreferences("zhihuiwuliu", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sd.edit();
		editor.putString("userId", userBaseInfo.optString("userId"));
		if (object.has("accessToken")) {
			editor.putString("accessToken", object.optString("accessToken"));
		}
		if (userBaseInfo.has("phone")) {
			editor.putString("phone", userBaseInfo.optString("phone"));
		}
		if (userBaseInfo.has("nick")) {
			editor.putString("nick", userBaseInfo.optString("nick"));
		}
		if (userBaseInfo.has("vipLevel")) {
			editor.putString("vipLevel", userBaseInfo.optString("vipLevel"));
		}
		if (userBaseInfo.has("avatar")) {
			editor.putString("avatar", userBaseInfo.optString("avatar"));
		}
		if (userBaseInfo.has("referralCode")) {
			editor.putString("referralCode", userBaseInfo.optString("referralCode"));
		}
		if (userBaseInfo.has("isCanFreightCollectOvercharge")) {
			editor.putString("isCanFreightCollectOvercharge", userBaseInfo.optString("isCanFreightCollectOvercharge"));
		}
		if (object.has("secretKey")) {
			editor.putString("secretKey", object.optString("secretKey"));
		}
		// commit writes synchronously, so getUserSharePre sees the new values as soon as this
		// method returns.
		editor.commit();
	}

	/**
	 * Builds a User from the same preferences file; any key that was never written reads back as
	 * an empty string.
	 */
	public static User getUserSharePre(Context context) {
		SharedPreferences sharePre = context.getSharedPreferences("zhihuiwuliu", Activity.MODE_PRIVATE);
		User user = new User();
		user.setUserId(sharePre.getString("userId", ""));
		user.setPhone(sharePre.getString("phone", ""));
		user.setAccessToken(sharePre.getString("accessToken", ""));
		user.setVipLevel(sharePre.getString("vipLevel", ""));
		user.setAvatar(sharePre.getString("avatar", ""));
		user.setReferralCode(sharePre.getString("referralCode", ""));
		user.setIsCanFreightCollectOvercharge(sharePre.getString("isCanFreightCollectOvercharge", ""));
		user.setNick(sharePre.getString("nick", ""));
		user.setSecretKey(sharePre.getString("secretKey", ""));
		return user;
	}

	/**
	 * The file name is the user's phone followed by "senderInfo", so each phone number keeps its
	 * own sender. The passed senderInfo is filled in place and returned; keys that were never
	 * saved come back as empty strings.
	 */
	public static SenderInfo getSenderInfoPre(String userPhone, SenderInfo senderInfo, Context context) {
		SharedPreferences sd = context.getSharedPreferences(userPhone + "senderInfo", Context.MODE_PRIVATE);
		if (sd != null) {
			senderInfo.setSenderId(sd.getString("id", ""));
			senderInfo.setSenderName(sd.getString("deliverName", ""));
			senderInfo.setSenderTel(sd.getString("deliverPhone", ""));
			senderInfo.setSenderCityProvince(sd.getString("deliverProvinceCode", ""));
			senderInfo.setSenderCityProvinceText(sd.getString("deliverProvinceText", ""));
			senderInfo.setSenderCityPrefecture(sd.getString("deliverCityCode", ""));
			senderInfo.setSenderCityPrefectureText(sd.getString("deliverCityText", ""));
			senderInfo.setSenderCityCounty(sd.getString("deliverCountyCode", ""));
			senderInfo.setSenderCityCountyText(sd.getString("deliverCountyText", ""));
			senderInfo.setSenderDetailAddress(sd.getString("deliverDetailAddressText", ""));
			senderInfo.setSenderAllAddress(sd.getString("deliverALLAddressText", ""));
		}
		return senderInfo;
	}

	/**
	 * Mirror of getSenderInfoPre: the key names written here must stay identical to the ones read
	 * there, or saved values will not load.
	 */
	public static void setSenderInfoPre(String userPhone, SenderInfo senderInfo, Context context) {
		SharedPreferences sd = context.getSharedPreferences(userPhone + "senderInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sd.edit();
		editor.putString("id", senderInfo.getSenderId());
		editor.putString("deliverName", senderInfo.getSenderName());
		editor.putString("deliverPhone", senderInfo.getSenderTel());
		editor.putString("deliverProvinceCode", senderInfo.getSenderCityProvince());
		editor.putString("deliverProvinceText", senderInfo.getSenderCityProvinceText());
		editor.putString("deliverCityCode", senderInfo.getSenderCityPrefecture());
		editor.putString("deliverCityText", senderInfo.getSenderCityPrefectureText());
		editor.putString("deliverCountyCode", senderInfo.getSenderCityCounty());
		editor.putString("deliverCountyText", senderInfo.getSenderCityCountyText());
		editor.putString("deliverDetailAddressText", senderInfo.getSenderDetailAddress());
		editor.putString("deliverALLAddressText", senderInfo.getSenderAllAddress());
		editor.commit();
	}

	// 关闭键盘事件
	public static void closeWinKeyboard(Activity act) {
		/* 隐藏软键盘 */
		final View view = act.getWindow().peekDecorView();
		// peekDecorView returns null when the window has no decor yet, and in that case there is
		// no keyboard to hide.
		if (view != null) {
			final InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns null when the package lookup fails; the stack trace is printed.
	 */
	public static PackageInfo getAppVersion(Activity act) {
		PackageInfo info = null;
		PackageManager manager = act.getPackageManager();
		try {
			info = manager.getPackageInfo(act.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	// 显示信息提示框
	public static ProgressDialog setDialog(Activity act, String titleStr, String contentStr) {
		// Creates an indeterminate progress dialog; the caller is expected to close it later
		// through setDialogDismiss.
		return ProgressDialog.show(act, titleStr, contentStr, true);
	}

	public static String getVersionCode(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns the version code as a decimal string, for example 12 becomes "12".
		return Integer.toString(packInfo.versionCode);
	}

	// 判断网络状态
	public static boolean isNetworkConnected(Activity act) {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false with no active network; a network that is still connecting already counts
		// as connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public static int getNetworkType(Activity act) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		// Mobile networks are split by their extra info: "cmnet" in any letter case gives
		// NETTYPE_CMNET, any other non-empty value gives NETTYPE_CMWAP, and empty extra info
		// leaves 0. Wi-Fi gives NETTYPE_WIFI, and every other type returns 0.
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (!StringUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * Reads a contact chosen in a picker. It returns null unless resultCode is RESULT_OK, data is
	 * present and the query returns rows; requestCode is not checked. For each row the name is
	 * stored under "name" and each phone number of that contact under "phone". Because later puts
	 * overwrite earlier ones, the map ends up with the last name and the last number seen.
	 */
	public static Map<String, String> getPhone(int requestCode, int resultCode, Intent data, Context context, Activity act) {
		Map<String, String> map = new HashMap<String, String>();
		if (resultCode == Activity.RESULT_OK) {
			// 获得联系人的ID号
			if (data == null) {
				return null;
			}
			Uri uri = data.getData();
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			// Phone numbers are queried through the activity's base-context resolver, matched on
			// the contact id of the current row.
			ContentResolver contentResolver = act.getBaseContext().getContentResolver();
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			while (cursor.moveToNext()) {
				int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String name = cursor.getString(nameFieldColumnIndex);
				map.put("name", name);
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
				while (phoneCursor.moveToNext()) {
					String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					map.put("phone", phoneNumber);
				}
				phoneCursor.close();
			}
			cursor.close();

		} else {
			return null;
		}
		return map;
	}

	// editText小数点位数 n代表位数
	public static void setEditTextPoint(final EditText editText, final int n) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > n) {
						// Keeps everything up to the point plus n characters; the cursor is then
						// moved to the end.
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 1 + n);
						editText.setText(s);
						editText.setSelection(s.length());
					}
				}
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					editText.setText(s);
					editText.setSelection(2);
				}
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						editText.setText(s.subSequence(0, 1));
						editText.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * A null dialog is tolerated, so callers can dismiss a dialog that was never created.
	 */
	public static void setDialogDismiss(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// apk升级
	public static void showApkUpdataDialog(ApkUpdataInfo apkUpdataInfo, Context context) {
		// Type "2" marks a forced upgrade. No cancel button is added then, and because the dialog
		// is not cancelable, confirming the download is the only way out. For other types, the
		// cancel button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setMessage(apkUpdataInfo.getDescription());
		// 当点确定按钮时从服务器上下载新的apk 然后安装
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk(apkUpdataInfo, context);// 下载最新的版本程序
			}
		});
		// 如果不是强升级 添加取消按钮
		if (!apkUpdataInfo.getType().equals("2")) {
			builder.setNegativeButton("取消", null);
		}
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);// 设置不能取消
		dialog.show(); // 显示对话框
	}

	// 下载新版本
	private static void downLoadApk(final ApkUpdataInfo apkUpdataInfo, final Context context) {
		// Shows a horizontal progress dialog, then downloads and launches installation on a new
		// thread, which keeps the network I/O off the main thread. Any exception, including a
		// failure to start the installer, dismisses the dialog and posts a failure toast to the
		// main looper.
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 下载
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(apkUpdataInfo.getUrl(), apkUpdataInfo.getApkName(), pd);
					installApk(context, file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					// Toast 只能在主线程显示
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Returns null without downloading when external storage is not mounted. Otherwise it streams
	 * the URL into a file in the external storage root in 1024-byte chunks. The running byte count
	 * feeds the progress dialog, whose maximum is the reported content length; HttpURLConnection
	 * reports -1 when the server sends no length.
	 */
	private static File getFileFromServer(String path, String apkname, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// An empty apkname falls back to the name "updata.apk".
			String strApkName = "updata.apk";
			if (!apkname.equals("")) {
				strApkName = apkname;
			}
			File baseDir = Environment.getExternalStorageDirectory();
			File file = new File(baseDir, strApkName);
			// The resolved file must lie under the storage root. A name such as "../x.apk"
			// resolves outside it and is refused before any bytes are written.
			if (!isInsideDir(baseDir, file)) {
				is.close();
				throw new IOException("Invalid apk name: " + apkname);
			}
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// These closes run even when the read loop throws, and the exception still reaches
				// downLoadApk.
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			return file;
		} else {
			return null;
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths are compared so that ".." segments and symbolic links are resolved
		// first. The trailing separator is added so that a sibling such as "/sdcard2/a.apk" does
		// not count as being inside "/sdcard".
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	// 安装apk
	private static void installApk(Context context, File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Maps a server response to a result code. JSON_STATUS_CODE_0 with workStatus "0" gives
	 * JSON_SUCCESS, JSON_STATUS_CODE_30020 or JSON_STATUS_CODE_30025 gives JSON_FAIL_TOKEN, and
	 * everything else stays JSON_FAIL_OTHER. Every non-success path shows the server's message as
	 * a toast. A missing key is the exception: the JSONException is caught and JSON_FAIL_OTHER is
	 * returned without any toast.
	 */
	public static int getStatusJson(Context context, JSONObject jsonObject) {
		int result = AppConstants.JSON_FAIL_OTHER;
		try {
			String statusCode = jsonObject.getString(AppConstants.JSON_STATUS);
			String msgStr = jsonObject.getString(AppConstants.JSON_STATUS_MSG);
			if (statusCode.equals(AppConstants.JSON_STATUS_CODE_0)) {
				String workStatus = jsonObject.getString(AppConstants.JSON_WORK_STATUS);
				String workMsgStr = jsonObject.getString(AppConstants.JSON_WORK_STATUS_MSG);
				if (workStatus.equals("0")) {
					result = AppConstants.JSON_SUCCESS;
				} else {
					ActivityUtils.setMessageShowStr(context, workMsgStr);
				}
			} else if (statusCode.equals(AppConstants.JSON_STATUS_CODE_30020) || statusCode.equals(AppConstants.JSON_STATUS_CODE_30025)) {
				ActivityUtils.setMessageShowStr(context, msgStr);
				// 账号异地登录、accessToken失效
				result = AppConstants.JSON_FAIL_TOKEN;
			} else {
				ActivityUtils.setMessageShowStr(context, msgStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static User getUserInfo(Context context) {
		// Uses the in-memory user when it has an access token. Otherwise it reloads from
		// preferences and caches that user in GlobalData, even if it also lacks a token. When no
		// token exists anywhere, the caller gets a fresh empty User, so the result is never null.
		User user = GlobalData.getInstance().getCurrentUser();
		if (user == null || !Utils.isNotNull(user.getAccessToken())) {
			user = ActivityUtils.getUserSharePre(context);
			GlobalData.getInstance().setUser(user);
		}
		if (user == null || !Utils.isNotNull(user.getAccessToken())) {
			user = new User();
		}
		return user;
	}
}
