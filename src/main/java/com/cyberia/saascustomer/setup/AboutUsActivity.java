/*
 * Shows the about screen: the app version, a link to the usage agreement, a customer phone number
 * that can be dialed, an update check and sign-out. The update check passes the token, user id,
 * version code, stored address code and push client id to WebUtils.getVersion with this activity's
 * handler. The reply is handled as a SERVICE_VERSION_UPDATE message and goes through analyzeJson;
 * when an update exists, a second UPDATA_CLIENT message on the same handler shows the update
 * dialog. Leaving by back brings MainActivity to the front and unregisters this activity from
 * GlobalData.
 */
package com.cyberia.saascustomer.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.ApkUpdataInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Carries the parsed update info from analyzeJson to the later UPDATA_CLIENT message, which
	 * reads this field rather than the message.
	 */
	private ApkUpdataInfo apkUpdataInfo = new ApkUpdataInfo();
	
	/**
	 * Must differ from ServiceDefine.SERVICE_VERSION_UPDATE, because both are case labels in the
	 * same switch in handleMessage.
	 */
	private static final int UPDATA_CLIENT = 0;
	
	/**
	 * Its text is read when the call is placed, so the number dialed is whatever this view shows
	 * at that moment.
	 */
	private TextView customerPhoneTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Paired with deleteActivity in onBackCustomPressed, so the GlobalData list holds this
		// screen only while it is open.
		GlobalData.getInstance().addActivity(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView(){
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(
				R.string.title_setup_aboutus));
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		
		Button signOutBtn = (Button) findViewById(R.id.sign_out_btn);
		signOutBtn.setOnClickListener(this);
		TextView versionNumTv  = (TextView) findViewById(R.id.about_us_version_num_tv);
		PackageInfo info = ActivityUtils.getAppVersion(this);
		versionNumTv.setText(String.format(getResources().getString(R.string.setup_aboutus_version_num), info.versionName));
		LinearLayout detectionUpdateLl = (LinearLayout) findViewById(R.id.about_us_detection_update_ll);
        detectionUpdateLl.setOnClickListener(this);
        LinearLayout agreementContentsBtn = (LinearLayout) findViewById(R.id.setup_aboutus_agreement_contents_btn);
        agreementContentsBtn.setOnClickListener(this);
        LinearLayout customerPhoneBtn = (LinearLayout) findViewById(R.id.setup_aboutus_customer_phone_btn);
        customerPhoneBtn.setOnClickListener(this);
        customerPhoneTv = (TextView) findViewById(R.id.setup_aboutus_customer_phone_tv);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.about_us_detection_update_ll://检测更新
			// The same "zhihuiwuliu" preferences file is used by sign-out and by the nickname
			// screen; a missing addressCode falls back to 0 and is sent as "0".
			SharedPreferences sharedPreferences = getSharedPreferences(
					"zhihuiwuliu", Context.MODE_PRIVATE);
			User user = ActivityUtils.getUserInfo(this);
			try {
				// A JSONException here is only logged, so the user sees no message and no update
				// check takes place.
				WebUtils.getVersion(user.getAccessToken(), user.getUserId(), ActivityUtils.getVersionCode(this),String.valueOf(sharedPreferences.getInt("addressCode", 0)),PushManager.getInstance().getClientid(this), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.setup_aboutus_agreement_contents_btn: //使用协议
			intent.setClass(this, AgreementContentsActivity.class);
			startActivity(intent);
			break;
		case R.id.sign_out_btn:
			//退出登录
			SharedPreferences signOutPreferences = this.getSharedPreferences("zhihuiwuliu", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = signOutPreferences.edit();
			// The token is overwritten with an empty string, not removed; commit writes it
			// synchronously before the login screen starts.
			editor.putString("accessToken", "");
			editor.commit();
			intent.setClass(this,LoginActivity.class);
			startActivity(intent);
			finish();
			GlobalData.getInstance().exit();
			break;
		case R.id.setup_aboutus_customer_phone_btn:
			new AlertDialog.Builder(this).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage("是否拨打客服电话？").setNegativeButton("取消", null).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials at once rather than opening the dialer, so a confirm
					// dialog is shown before it.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+customerPhoneTv.getText().toString()));
					startActivity(intent);
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.title_back_btn:
			onBackCustomPressed();
			break;
		default:break;
		}
		
	}
	
	/**
	 * Called by AboutUsHandler for each message posted to it: the server reply and the internal
	 * update message.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case ServiceDefine.SERVICE_VERSION_UPDATE:
			JSONObject objJson = (JSONObject) msg.obj;
			analyzeJson(objJson);
			break;
		case UPDATA_CLIENT:
			ActivityUtils.showApkUpdataDialog(apkUpdataInfo, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Success with isUpdateVersion "1" stores the version info and posts UPDATA_CLIENT; any other
	 * value, such as "0", shows the no-update toast. A token failure returns to login, other
	 * status codes are ignored, and a parse error shows the network-failure toast.
	 */
	private void analyzeJson(JSONObject jsonObject) {
		try {
			int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
			switch (jsonResultCode) {
			case AppConstants.JSON_SUCCESS:
				JSONObject dataJson = jsonObject.getJSONObject("data");
				if(dataJson.getString("isUpdateVersion").equals("1")){
					apkUpdataInfo = Utils.getApkUpdataInfo(dataJson.getJSONObject("versionInfo"));
					// Posting to the handler shows the dialog on a later turn of the message loop
					// instead of inside this parse.
					Message updateMsg = new Message();
					updateMsg.what = UPDATA_CLIENT;
					handler.sendMessage(updateMsg);
				} else {
					ActivityUtils.setMessageShowStr(getApplicationContext(), getResources().getString(R.string.apk_update_no));
				}
				break;
			case AppConstants.JSON_FAIL_TOKEN:
				GlobalData.getInstance().exit();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
		}
	}
	
	private Handler handler = new AboutUsHandler(this);
	
	/**
	 * Static, with only a weak reference, so queued messages do not keep a closed activity alive;
	 * messages that arrive after the activity is collected are dropped.
	 */
	static class AboutUsHandler extends Handler {
		private WeakReference<AboutUsActivity> mActivity;
		AboutUsHandler(AboutUsActivity activity){
			mActivity = new WeakReference<AboutUsActivity>(activity);
		}
		@Override
        public void handleMessage(Message msg) {
			AboutUsActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The custom back handling runs first, and every key, back included, is still passed to
		// super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackCustomPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    private void onBackCustomPressed(){
    	Intent intent = new Intent(this, MainActivity.class);
		// REORDER_TO_FRONT brings an existing MainActivity in the task forward instead of stacking
		// a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		GlobalData.getInstance().deleteActivity(this);
    }
}
