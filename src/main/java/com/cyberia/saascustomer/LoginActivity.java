/*
 * Logs a user in by phone number and password. loginCheck validates the two fields; onClick then
 * encrypts the password with DESUtils and calls WebUtils.login with the push client id and
 * LoginHandler. The reply reaches handleMessage and then analyzeJson. On success the returned data
 * is saved through ActivityUtils and the user is reloaded into GlobalData. The
 * isNeedModifyUserBaseInfo flag then chooses between FirstLoginInputActivity and MainActivity. The
 * other buttons open registration and password recovery, and the Back key is swallowed.
 */
package com.cyberia.saascustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyberia.common.AppConstants;
import com.cyberia.common.DESUtils;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.User;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText userEt;
	private EditText pwdEt;
	private ImageButton loginBtn;
	private String userStr;
	private String pwdStr;
	private User user;
	private ProgressDialog dialog = null;// 询问框
	private Handler loginHandler = new LoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initData();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登陆（LoginActivity）");  //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登陆（LoginActivity）"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		ActivityUtils.setDialogDismiss(dialog);
	}

	private void initData() {

		// The stored user is loaded first because onClick sets the push client id on it before
		// logging in.
		user = ActivityUtils.getUserInfo(this);
	}

	private void initView() {

		ActivityUtils.setTitle(findViewById(R.id.head_title_view), getApplicationContext(), getResources().getString(R.string.login_title));
		userEt = (EditText) findViewById(R.id.user_et);
		pwdEt = (EditText) findViewById(R.id.pwd_et);
		loginBtn = (ImageButton) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);

		Button recoverPwdBtn = (Button) findViewById(R.id.register_recover_pwd_btn);
		recoverPwdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.login_btn:
			if (loginCheck()) {
				try {
					// The keyboard is hidden and the progress dialog shown before the request goes
					// out. The dialog is closed again in handleMessage or analyzeJson.
					ActivityUtils.closeWinKeyboard(this);
					dialog = ActivityUtils.setDialog(this, "", getResources().getString(R.string.dialog_longin));
					// The push client id from PushManager is both stored on the current user
					// object and sent with the login request.
					String cid = PushManager.getInstance().getClientid(this);
					user.setClientId(cid);
					// The password goes through DESUtils.encrypt before the request is made; the
					// phone number is sent as entered.
					WebUtils.login(userStr, new DESUtils().encrypt(pwdStr), cid, loginHandler);
				} catch (JSONException e) {
					ActivityUtils.setDialogDismiss(dialog);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.register_btn:
			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.register_recover_pwd_btn:
			Intent recoverPwdIntent = new Intent();
			recoverPwdIntent.setClass(this, RecoverPwdActivity.class);
			startActivity(recoverPwdIntent);
			break;
		default:
				break;
		}
	}

	public void handleMessage(Message msg) {

		switch (msg.what) {
			// 网络连接失败
			case ServiceDefine.SERVICE_FAILED:
				ActivityUtils.setDialogDismiss(dialog);
				ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.error_network_connection_failed);
				break;
			// 登陆接口
			case ServiceDefine.SERVICE_LOGIN:
				JSONObject objJson = (JSONObject) msg.obj;
				analyzeJson(objJson, ServiceDefine.SERVICE_LOGIN);
				ActivityUtils.setDialogDismiss(dialog);
				break;
			default:
				ActivityUtils.setDialogDismiss(dialog);
				break;
		}
	}

	// check登陆
	private boolean loginCheck() {

		// Stores the field values in userStr and pwdStr for onClick to send. The checks run in
		// order and stop at the first failure: empty phone, then phone format, then empty
		// password. An empty phone shows only its own message and skips the format check. The
		// method returns true only when all three pass.
		boolean bDone = false;
		userStr = userEt.getText().toString();
		pwdStr = pwdEt.getText().toString();
		if (userStr.equals("")) {
			ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.login_error_phone_cannot_empty);
		}else if (!Utils.isPhoneCheck(userStr)) {
			ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.login_error_phone);
		}
		else if (pwdStr.equals("")) {
			ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.login_error_pwd_canot_empty);
		}
		else {
			bDone = true;
		}
		return bDone;
	}

	// 解析json
	private void analyzeJson(JSONObject jsonObject, int style) {

		try {
			int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
			switch (jsonResultCode) {
				// 成功
				case AppConstants.JSON_SUCCESS:
					// getJSONObject throws if "data" or "userBaseInfo" is missing. That lands in
					// the catch below, which closes the dialog and shows the network-failure
					// message.
					JSONObject dataJson = jsonObject.getJSONObject("data");
					JSONObject userBaseInfo = dataJson.getJSONObject("userBaseInfo");
					ActivityUtils.setUserInfoPre(dataJson, this);
					// The user is rebuilt from what setUserInfoPre just stored, replacing the
					// object loaded in initData.
					user = ActivityUtils.getUserSharePre(this);
					GlobalData.getInstance().setUser(user);
					ActivityUtils.setDialogDismiss(dialog);
					Intent intent = new Intent();
					// optString returns "" when the flag is absent, so only an explicit "1" routes
					// to FirstLoginInputActivity; anything else goes to MainActivity.
					if (userBaseInfo.optString("isNeedModifyUserBaseInfo").equals("1")) {
						intent.setClass(LoginActivity.this, FirstLoginInputActivity.class);
					}
					else {
						intent.setClass(LoginActivity.this, MainActivity.class);
					}
					startActivity(intent);
					finish();
					break;
				default:
					// Non-success codes do nothing here; handleMessage closes the dialog after
					// this method returns.
					break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			ActivityUtils.setDialogDismiss(dialog);
			ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
		}
	}

	// 消息处理
	static class LoginHandler extends Handler {

		/**
		 * Holds the activity weakly so queued replies do not keep a finished activity in memory.
		 * Replies that arrive after it is collected are ignored.
		 */
		private WeakReference<LoginActivity> mActivity;

		LoginHandler(LoginActivity activity) {

			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {

			LoginActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the login screen cannot be left that way. Other keys
		// return false without calling super, so no default key handling runs for them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		else {
			return false;
		}
	}
}
