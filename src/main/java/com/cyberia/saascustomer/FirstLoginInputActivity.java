/*
 * Collects a nickname after a first login and sends it to the server. Clicking OK shows a progress
 * dialog and calls WebUtils.editUserBaseInfo with the handler. The reply comes back through
 * UserInfoInputHandler to handleMessage and then to analyzeJson. On success the nickname is
 * written into the user object, the global data and shared preferences before MainActivity opens.
 * A token failure sends the user back to LoginActivity.
 */
package com.cyberia.saascustomer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.User;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLoginInputActivity extends Activity implements View.OnClickListener {
	private EditText nickNameEt;
	private String nickNameStr;
	private User user;
	private Button okBtn;
	private ProgressDialog dialog = null;
	/**
	 * Created during construction with this activity, so replies from the web call are routed to
	 * handleMessage.
	 */
	private Handler userInfoInputHandler = new UserInfoInputHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login_input);

		// Loaded before initView so the access token and user id are ready when the button is
		// clicked.
		user = ActivityUtils.getUserInfo(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首次登陆信息录入（FirstLoginInputActivity）"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首次登陆信息录入（FirstLoginInputActivity）");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Dismisses any dialog still showing when the activity is destroyed, for example when it
		// finishes while a request is pending.
		ActivityUtils.setDialogDismiss(dialog);
	}

	/*
	************************************************************************* ********
	 * 界面初始化
	 */
	/*
	************************************************************************** *******
	 * 函数功能描述：初始化用户信息录入界面
	 */
	private void initView() {

		ActivityUtils.setTitle(findViewById(R.id.head_title_view), getApplicationContext(),
				getResources().getString(R.string.title_user_info_input));
		nickNameEt = (EditText) findViewById(R.id.name_et);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(this);
	}

	/*
	************************************************************************** *******
	 * 函数功能描述：按钮专用响应函数
	 */
	@Override
	public void onClick(View view) {

		nickNameStr = nickNameEt.getText().toString();
		// Text rejected by Utils.isNotNull shows a toast and sends nothing. Otherwise the value
		// read on this click stays in nickNameStr, which analyzeJson stores later.
		if (Utils.isNotNull(nickNameStr)) {
			try {
				dialog = ActivityUtils.setDialog(this, "", getApplication().getResources().getString(R.string.dialog_longin));
				WebUtils.editUserBaseInfo(user.getAccessToken(), user.getUserId(), nickNameStr, userInfoInputHandler);
			} catch (JSONException e) {
				ActivityUtils.setDialogDismiss(dialog);
				e.printStackTrace();
			}
		} else {
			ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.toast_name_is_not_null);
		}
	}

	public void handleMessage(Message msg) {

		switch (msg.what) {
		// 网络连接失败
		case ServiceDefine.SERVICE_FAILED:
			ActivityUtils.setDialogDismiss(dialog);
			ActivityUtils.setMessageShowStr(getApplicationContext(), getString(R.string.error_network_connection_failed));
			break;

		// 修改用户基本信息
		case ServiceDefine.SERVICE_EDIT_USER_BASE_INFO:
			JSONObject objJson = (JSONObject) msg.obj;
			// The dialog is dismissed after parsing for every result code, including codes that
			// analyzeJson ignores.
			analyzeJson(objJson);
			ActivityUtils.setDialogDismiss(dialog);
			break;
		default:
			break;
		}
	}

	private void analyzeJson(JSONObject jsonObject) {

		// ActivityUtils.getStatusJson reduces the reply to a result code. Any code other than
		// success or token failure leaves the user on this screen.
		int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
		switch (jsonResultCode) {
		// 成功
		case AppConstants.JSON_SUCCESS:
			user.setNick(nickNameStr);
			GlobalData.getInstance().setUser(user);
			SharedPreferences sharedPreferences = getSharedPreferences("zhihuiwuliu", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("nick", nickNameStr);
			// commit writes synchronously, so the nickname is saved before this activity finishes.
			editor.commit();
			ActivityUtils.setDialogDismiss(dialog);
			Intent intent = new Intent();
			intent.setClass(FirstLoginInputActivity.this, MainActivity.class);
			startActivity(intent);
			// finish removes this screen from the back stack, so pressing Back in MainActivity
			// does not return to nickname entry.
			finish();
			break;
		// 需要重新登陆
		case AppConstants.JSON_FAIL_TOKEN:
			Intent connIntent = new Intent();
			connIntent.setClass(FirstLoginInputActivity.this, LoginActivity.class);
			startActivity(connIntent);
			finish();
			break;
		default:
			break;
		}
	}

	// 消息处理
	static class UserInfoInputHandler extends Handler {

		/**
		 * The weak reference lets the activity be collected while messages are still queued. A
		 * message that arrives after that is dropped by the null check below.
		 */
		private WeakReference<FirstLoginInputActivity> mActivity;

		UserInfoInputHandler(FirstLoginInputActivity activity) {

			mActivity = new WeakReference<FirstLoginInputActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			FirstLoginInputActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
}
