/*
 * Lets the user change their nickname. initData takes the user from GlobalData, or from stored
 * preferences if that user is missing or has no phone, and initView fills the edit box with the
 * current nick. Save sends the new nick to WebUtils.editNick with a weakly held handler and shows
 * a progress dialog. The reply comes back through handleMessage to analyzeJson, which on success
 * updates the user in memory and in preferences, then opens MainActivity. A token failure sends
 * the user back to login.
 */
package com.cyberia.saascustomer.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 *
 */
public class ModifyNickActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Filled by initData before initView reads its nick; on success its nick is replaced with the
	 * server's value.
	 */
	private User user;
	private EditText userNameEt;
	/**
	 * Created just before the request; handleMessage dismisses it for both the failure and the
	 * reply message, and the JSONException path dismisses it at once.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		GlobalData.getInstance().addActivity(this);
		initData();
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics page start and end pair up.
		MobclickAgent.onPageStart("修改昵称（ModifyNickActivity）");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改昵称（ModifyNickActivity）");
		MobclickAgent.onPause(this);
	}

	private void initData(){
		user = GlobalData.getInstance().getCurrentUser();
		// Falls back to stored preferences when there is no current user or Utils.isNotNull
		// rejects the phone, and puts that user back into GlobalData.
		if(user == null || !Utils.isNotNull(user.getPhone())){
			user = ActivityUtils.getUserSharePre(this);
			GlobalData.getInstance().setUser(user);
		}
	}
	
	private void initView(){
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(
				R.string.title_setup_modify_nick));
		ImageButton backBtn = (ImageButton) titleBackView.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		Button saveBtn = (Button) titleBackView.findViewById(R.id.title_right_btn);
		saveBtn.setText(getResources().getString(R.string.save_btn_text));
		saveBtn.setOnClickListener(this);
		userNameEt = (EditText) findViewById(R.id.modify_name_et);
		userNameEt.setText(user.getNick());
		// Puts the cursor after the existing nick so typing appends to it.
		userNameEt.setSelection(userNameEt.length());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back_btn:
			onBackCustomPressed();
			break;
		case R.id.title_right_btn:
			//保存用户昵称
			ActivityUtils.closeWinKeyboard(ModifyNickActivity.this);
			// Only an empty field is refused; a name of spaces, such as "  ", passes and is sent.
			if(userNameEt.getText().toString() == null || userNameEt.getText().toString().isEmpty()){
				ActivityUtils.setMessageShowStr(getApplicationContext(), getString(R.string.toast_name_is_not_null));
			} else {
				try {
					// The dialog is shown before the request is sent. It is dismissed when the reply
					// (9000 or 9003, whatever its status) arrives.
					dialog = ActivityUtils.setDialog(ModifyNickActivity.this, "", 
							getApplication().getResources().getString(R.string.dialog_loading_data));
					WebUtils.editNick(user.getAccessToken(), user.getUserId(), userNameEt.getText().toString(),
							modifyNickHandler);
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtils.setDialogDismiss(dialog);
				}
			}
			break;
		default: break;
		}
	}
	
	/**
	 * A network failure shows a toast and closes the dialog; an edit reply closes the dialog
	 * first, then is parsed.
	 */
	public void handleMessage(Message msg) {
		switch(msg.what){
		case ServiceDefine.SERVICE_FAILED:
			ActivityUtils.setMessageShowStr(getApplicationContext(), 
					getString(R.string.error_network_connection_failed));
			ActivityUtils.setDialogDismiss(dialog);
			break;
		case ServiceDefine.SERVICE_EDITNICK:
			ActivityUtils.setDialogDismiss(dialog);
			JSONObject objJson = (JSONObject) msg.obj;
			analyzeJson(objJson);
			break;
		default:break;
		}
	}

	/**
	 * On success the nick comes from data with optString, so a missing field stores an empty
	 * string. It is written to the user, GlobalData and the "nick" preference, then MainActivity
	 * opens. A token failure exits to login, and other status codes do nothing further.
	 */
	private void analyzeJson(JSONObject jsonObject) {
		int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
		switch(jsonResultCode){
		case AppConstants.JSON_SUCCESS:
			try {
				JSONObject dataJson = jsonObject.getJSONObject("data");
				user.setNick(dataJson.optString("nick"));
				GlobalData.getInstance().setUser(user);
				
				/****************保存用户昵称到SharedPreferences  Start****************/
				SharedPreferences sharedPreferences = getSharedPreferences("zhihuiwuliu"
								, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("nick", dataJson.optString("nick"));
				editor.commit();
				/****************保存用户昵称到SharedPreferences  End****************/
				ActivityUtils.setDialogDismiss(dialog);
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				// Unlike onBackCustomPressed, this path finishes without calling deleteActivity or
				// adding a reorder flag.
				finish();
			} catch (JSONException e) {
				ActivityUtils.setDialogDismiss(dialog);
				e.printStackTrace();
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
	}
	
	private Handler modifyNickHandler = new ModifyNickHandler(this);
	
	/**
	 * Static, holding only a weak reference, so a pending reply does not keep a closed activity
	 * alive; replies for a collected activity are dropped.
	 */
	static class ModifyNickHandler extends Handler {
		private WeakReference<ModifyNickActivity> mActivity;
		ModifyNickHandler(ModifyNickActivity activity){
			mActivity = new WeakReference<ModifyNickActivity>(activity);
		}
		@Override
        public void handleMessage(Message msg) {
			ModifyNickActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the custom return to MainActivity, then the key still goes to super like any
		// other key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackCustomPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    private void onBackCustomPressed(){
    	Intent intent = new Intent(this, MainActivity.class);
		// Brings an existing MainActivity forward instead of creating another; this activity is
		// then finished and removed from GlobalData.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		GlobalData.getInstance().deleteActivity(this);
    }
}
