/*
 * A registration screen that creates an account confirmed by an SMS code. The phone field drives a
 * code request whose reply, on success, locks the code button for 60 seconds through
 * AuthCodeCount. Submit validates the phone, password and code, then sends them with the push
 * client id and an optional referee code. The password is DES-encrypted before sending. A
 * successful registration stores the returned user data, publishes it through GlobalData and moves
 * on to FirstLoginInputActivity.
 */
package com.cyberia.saascustomer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * refereeCodeEt is optional: dataCheck never checks it, and its text is sent as typed, even
	 * when empty.
	 */
	private EditText userEt, authCodeEt, pwdEt, refereeCodeEt; // 商户名,验证码,密码,推荐人编号
	private String userStr, authCodeStr, pwdStr;
	private Button authCodeBtn; // 获取验证码按钮
	private User user = new User();
	private Handler webHandler = new WebHandler(this);
	/**
	 * The handler holds the activity only through a WeakReference, so a reply that arrives after
	 * the activity has been collected is dropped.
	 */
	static class WebHandler extends Handler {
		private WeakReference<RegisterActivity> mActivity;
		WebHandler(RegisterActivity activity) {
			mActivity = new WeakReference<RegisterActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			RegisterActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	private AuthCodeCount authCodeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
	}

	private void initView() {
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(R.string.register_title));
		userEt = (EditText) findViewById(R.id.register_user_et);
		authCodeEt = (EditText) findViewById(R.id.register_auth_code_et);
		authCodeBtn = (Button) findViewById(R.id.register_auth_code_btn);
		authCodeBtn.setOnClickListener(RegisterActivity.this);
		pwdEt = (EditText) findViewById(R.id.register_pwd_et);
		refereeCodeEt = (EditText) findViewById(R.id.register_referee_code_et);
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(RegisterActivity.this);
		ImageButton submitBtn = (ImageButton) findViewById(R.id.register_submit_btn);
		submitBtn.setOnClickListener(RegisterActivity.this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			onBackPressed();
			break;
		case R.id.register_auth_code_btn:
			userStr = userEt.getText().toString();
			// A malformed number never reaches the server; only the error text is shown.
			if (Utils.isPhoneCheck(userStr)) {
				pwdEt.setFocusable(true); // 设置输入框可聚焦（重要）
				pwdEt.setFocusableInTouchMode(true); // 设置输入框可聚焦（重要）
				pwdEt.requestFocus(); // 获取焦点 光标出现
				// The button is disabled so repeated taps cannot request several codes.
				// handleMessage re-enables it when any code reply arrives.
				authCodeBtn.setEnabled(false);
				try {
					WebUtils.regSmsAuthCode(userStr, webHandler);
				} catch (JSONException e) {				
					e.printStackTrace();
					// Without this the button would stay disabled, because otherwise only a reply
					// reaching handleMessage re-enables it.
					authCodeBtn.setEnabled(true);
				}
			} else {
				ActivityUtils.setMessageShowId(getApplicationContext(), RegisterActivity.this, R.string.login_error_phone);
			}
			break;
		case R.id.register_submit_btn:
			// The same cid is stored on user and sent with the registration request.
			String cid = PushManager.getInstance().getClientid(this);
			user.setClientId(cid);
			// dataCheck reloads the phone, password and code from their fields, while the referee
			// code is read directly at the call.
			if (dataCheck()) {
				try {
					WebUtils.reg(userStr, new DESUtils().encrypt(pwdStr), authCodeStr,
							cid, refereeCodeEt.getText().toString(), webHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 初始化倒计时
	 */
	private void initTimer() {
		// The timer runs 60000 ms with a tick every 100 ms. onTick writes the seconds left, and
		// onFinish restores the normal label.
		authCodeCount = new AuthCodeCount(60000, 100);
		authCodeCount.start();
	}
	
	/**
	 * WebHandler calls this on the main thread. msg.what selects the service, and msg.obj holds
	 * its JSONObject reply.
	 */
	public void handleMessage(Message msg) {
		JSONObject objJson = null;
		switch (msg.what) {
		case ServiceDefine.SERVICE_REG_SMS_AUTH_CODE://验证码获取
			// The button is re-enabled before parsing, so a failed code request leaves it usable.
			// analyzeJson disables it only on success.
			authCodeBtn.setEnabled(true);
			objJson = (JSONObject) msg.obj;
			analyzeJson(objJson, ServiceDefine.SERVICE_REG_SMS_AUTH_CODE);
			break;
		case ServiceDefine.SERVICE_REG://注册
			objJson = (JSONObject) msg.obj;
			analyzeJson(objJson, ServiceDefine.SERVICE_REG);
			break;
		case ServiceDefine.SERVICE_FAILED://网络不正常
			ActivityUtils.setMessageShowId(getApplicationContext(), RegisterActivity.this, R.string.error_network_connection_failed);
			break;
		}
	}
	
	/**
	 * 解析json数据
	 */
	private void analyzeJson(JSONObject jsonObject, int style) {
		try {
			int jsonResultCode = ActivityUtils.getStatusJson(RegisterActivity.this, jsonObject);
			if (jsonResultCode == AppConstants.JSON_SUCCESS) {
				// getJSONObject throws when "data" is missing or not an object. So even a
				// successful code reply must carry a data object, or the catch below shows the
				// network-failure text instead of starting the timer.
				JSONObject dataJson = jsonObject.getJSONObject("data");
				if (style == ServiceDefine.SERVICE_REG) {
					// The reply is stored through setUserInfoPre and then read back with
					// getUserSharePre, so the User published to GlobalData is the stored copy.
					ActivityUtils.setUserInfoPre(dataJson, RegisterActivity.this);
					user = ActivityUtils.getUserSharePre(this);
					GlobalData.getInstance().setUser(user);
					Intent intent = new Intent();
					// A new account goes to FirstLoginInputActivity rather than the login screen.
					// Finishing removes the registration form from the back stack.
					intent.setClass(RegisterActivity.this, FirstLoginInputActivity.class);
					startActivity(intent);
					finish();
					finish();
				} else if (style == ServiceDefine.SERVICE_REG_SMS_AUTH_CODE) {
					ActivityUtils.setMessageShowStr(RegisterActivity.this, "验证码已发送");
					// The button stays gray and disabled until AuthCodeCount.onFinish restores its
					// color, text and enabled state.
					initTimer();
					authCodeBtn.setTextColor(Color.parseColor("#cccccc"));
					authCodeBtn.setEnabled(false);
				}
			}
		} catch (JSONException e) {
			// A malformed reply is reported with the same message as a network failure.
			e.printStackTrace();
			ActivityUtils.setMessageShowStr(RegisterActivity.this, getString(R.string.error_network_connection_failed));
		}
	}
	
	/**
	 * 数据验证
	 */
	private boolean dataCheck() {
		// The checks run in this order: phone empty, phone format, password empty, password
		// format, code empty. Only the first failure is shown.
		boolean flag = false;
		userStr = userEt.getText().toString();
		pwdStr = pwdEt.getText().toString();
		authCodeStr = authCodeEt.getText().toString();
		if (userStr.equals("")) {
			ActivityUtils.setMessageShowId(getApplicationContext(), RegisterActivity.this, R.string.register_error_phone_cannot_empty);
		} else if (!Utils.isPhoneCheck(userStr)) {
			ActivityUtils.setMessageShowId(getApplicationContext(), RegisterActivity.this, R.string.register_error_phone);
		} else if (pwdStr.equals("")) {
			ActivityUtils.setMessageShowId(getApplicationContext(), RegisterActivity.this, R.string.register_error_pwd_canot_empty);
		} else if (!Utils.isPwd(pwdStr)) {
			ActivityUtils.setMessageShowId(getApplicationContext(), RegisterActivity.this, R.string.register_pwd_is_error);
		} else if (authCodeStr.equals("")) {
			ActivityUtils.setMessageShowId(getApplicationContext(), RegisterActivity.this, R.string.register_auth_code_canot_empty);
		} else {
			flag = true;
		}
		return flag;
	}
	
	private class AuthCodeCount extends CountDownTimer {
		public AuthCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { //计时完毕时触发
			authCodeBtn.setTextColor( getResources().getColor(R.color.btn_bg));
			authCodeBtn.setEnabled(true);
			authCodeBtn.setText(getResources().getString(R.string.login_identifying_code));
		}

		@Override
		public void onTick(long millisUntilFinished) { //计时过程显示
			// The label shows only the seconds left. For example, 12900 ms gives 12900 / 1000 = 12
			// and 12 % 60 = 12, so it reads "(12秒)".
			authCodeBtn.setText("(" + millisUntilFinished / 1000 % 60 + "秒)");
		}
	}
	
}
