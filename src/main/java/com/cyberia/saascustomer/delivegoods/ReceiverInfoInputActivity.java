/*
 * A form for a receiver's name and phone, plus city and detail address when the caller's
 * "pageName" extra calls for them. With no page name, or the personal-center or order-edit names,
 * saving copies the fields into the shared GlobalData order and posts them to the server as a new
 * receiver address. On success it moves to the next screen. With the ReceivingInfoActivity name
 * the address rows are hidden, and name and phone go back to the caller through setResult. Server
 * replies come through a weak-reference Handler to handleMessage and analyzeJson.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.model.dics.AddressType;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货信息录入（ReceiverInfoInputActivity）
 * 
 */
public class ReceiverInfoInputActivity extends Activity implements View.OnClickListener {
	/** 返回上一个页面的接口值 */
	public static int RESULT_RECEIVER_INFO = 2;
	/** 保存数据滚动条 **/
	private ProgressDialog dialog = null;
	/** 返回 **/
	private ImageButton backBtn;
	/** 收货人名字（手动填写） **/
	private EditText receiverNameEt;
	/** 收货人电话（手动填写） **/
	private EditText receiverTelEt;
	/** 收货地址省市区选择 **/
	private TextView receiverCityTv;
	/** 收货地址详细地址（手动填写） **/
	private EditText receiverDetailAddressEt;
	/** 保存 **/
	private ImageButton saveBtn;
	/** 订单Model **/
	private Order order;// 订单Model
	/** 页面跳转之前的Activity **/
	private String pageNameIntent;
	/** 保存收货地址 Handler **/
	private Handler addressSetHandler = new AddressSetHandler(this);

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver_info_input);
		// Only views are bound here; the order and page mode are loaded in onResume.
		initView();
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("收货信息录入（ReceiverInfoInputActivity）");
		MobclickAgent.onResume(this);
		// initData runs on every resume, so the city text is rebuilt from the shared order
		// whenever the screen comes back, for example after the city picker.
		initData();
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("收货信息录入（ReceiverInfoInputActivity）");
		MobclickAgent.onPause(this);
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtils.setDialogDismiss(dialog);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		order = GlobalData.getInstance().getOrder();
		if (order == null) {
			order = new Order();
		}

		// The page name chooses the mode for showing fields, for checking input in dataCheck and
		// for saving.
		pageNameIntent = getIntent().getStringExtra("pageName");
		LinearLayout receiverCityLl = (LinearLayout) findViewById(R.id.receiver_city_ll);
		LinearLayout receiverAddressDetailLl = (LinearLayout) findViewById(R.id.receiver_address_detail_ll);
		// A missing page name or the order-edit page shows the city from the order. The city row
		// gets no click listener in this mode, so the city cannot be changed here.
		if (pageNameIntent == null || pageNameIntent.equals("修改电子面单（OrdersDetailEditActivity）")) {// 修改电子面单
			receiverCityLl.setVisibility(View.VISIBLE);
			receiverAddressDetailLl.setVisibility(View.VISIBLE);
			receiverCityTv.setText(
					order.getReceiverProvinceText() + order.getReceiverCityPrefectureText() + order.getReceiverCityCountyText());
		} else if (pageNameIntent.equals("收货信息（ReceivingInfoActivity）")) {
			// ReceiverInfoActivity only needs name and phone, so both address rows are hidden.
			receiverCityLl.setVisibility(View.GONE);
			receiverAddressDetailLl.setVisibility(View.GONE);
		} else if (pageNameIntent.equals("个人中心（ragmentPage1）")) {
			// In the personal-center mode, the city row opens ProvinceListActivity. The
			// placeholder text set below counts as "no city" in dataCheck.
			receiverCityLl.setVisibility(View.VISIBLE);
			receiverCityTv.setOnClickListener(this);
			receiverAddressDetailLl.setVisibility(View.VISIBLE);
			if (Utils.isNotNull(order.getReceiverCityPrefectureText())) {
				receiverCityTv.setText(order.getReceiverProvinceText() + order.getReceiverCityPrefectureText()
						+ order.getReceiverCityCountyText());
			} else {
				receiverCityTv.setText("请选择收货人城市");
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		View view = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.title_receiver_info));
		backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		receiverNameEt = (EditText) findViewById(R.id.receiver_name_et);// 名字
		receiverTelEt = (EditText) findViewById(R.id.receiver_tel_et);// 手机号
		receiverCityTv = (TextView) findViewById(R.id.receiver_city_et);// 省市地区
		receiverDetailAddressEt = (EditText) findViewById(R.id.receiver_address_detail_et);// 详细地址
		saveBtn = (ImageButton) findViewById(R.id.save_btn);// 保存
		saveBtn.setOnClickListener(this);
	}

	/**
	 * 保存接收人和其地址
	 */
	private void saveData() {
		order.setReceiverName(receiverNameEt.getText().toString());
		order.setReceiverTel(receiverTelEt.getText().toString());
		order.setReceiverDetailAddress(receiverDetailAddressEt.getText().toString());
		// The full address joins the city text and the detail with no separator, e.g. city "X" and
		// detail "Y" give "XY".
		order.setReceiverAllAddress(receiverCityTv.getText().toString() + receiverDetailAddressEt.getText().toString());
		GlobalData.getInstance().setOrder(order);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receiver_city_et:
			Intent intent = new Intent();
			intent.setClass(this, ProvinceListActivity.class);
			startActivity(intent);
			break;
		case R.id.title_back_btn:
			onBackPressed();
			break;
		case R.id.save_btn:
			if (dataCheck()) {
				if (pageNameIntent == null || pageNameIntent.equals("个人中心（ragmentPage1）") || pageNameIntent.equals("修改电子面单（OrdersDetailEditActivity）")) {
					// saveData must come first, because AddressAdd reads the receiver fields from
					// the order.
					saveData();
					try {
						User user = ActivityUtils.getUserInfo(this);
						dialog = ActivityUtils.setDialog(this, "", getResources().getString(R.string.dialog_save));
						WebUtils.AddressAdd(user.getAccessToken(), user.getUserId(), AddressType.receiver.getKey(), order.getReceiverName(),
								order.getReceiverTel(), order.getReceiverDetailAddress(), order.getReceiverProvince(),
								order.getReceiverCityPrefecture(), order.getReceiverCityCounty(), addressSetHandler);
					} catch (JSONException e) {
						e.printStackTrace();
						// Dismisses the save dialog when the request could not be built.
						ActivityUtils.setDialogDismiss(dialog);
					}
				} else if (pageNameIntent.equals("收货信息（ReceivingInfoActivity）")) {
					Intent resultIntent = new Intent(this, ReceiverInfoActivity.class);
					// Only name and phone are set before the order is returned. The result code
					// equals the value ReceiverInfoActivity checks for REQUEST_RECEIVER_INFO.
					order.setReceiverName(receiverNameEt.getText().toString());
					order.setReceiverTel(receiverTelEt.getText().toString());
					resultIntent.putExtra("order", order);
					setResult(RESULT_RECEIVER_INFO, resultIntent);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Handler处理
	 */
	static class AddressSetHandler extends Handler {
		/**
		 * Holds the activity weakly, so replies that arrive after it is collected are ignored.
		 */
		private WeakReference<ReceiverInfoInputActivity> mActivity;

		AddressSetHandler(ReceiverInfoInputActivity activity) {
			mActivity = new WeakReference<ReceiverInfoInputActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ReceiverInfoInputActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * 消息处理
	 * 
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ServiceDefine.SERVICE_ADDRESS_ADD:// 返回json数据
			JSONObject objJson = (JSONObject) msg.obj;
			analyzeJson(objJson);
			ActivityUtils.setDialogDismiss(dialog);
			break;
		case ServiceDefine.SERVICE_FAILED:// 网络异常
			ActivityUtils.setDialogDismiss(dialog);
			ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.error_network_connection_failed);
			break;
		default:
			// Any other message code still dismisses the save dialog.
			ActivityUtils.setDialogDismiss(dialog);
			break;
		}
	}

	/**
	 * 解析 AddressAdd json
	 * 
	 * @param jsonObject
	 */
	private void analyzeJson(JSONObject jsonObject) {
		int jsonResultCode = ActivityUtils.getStatusJson(ReceiverInfoInputActivity.this, jsonObject);
		switch (jsonResultCode) {
		case AppConstants.JSON_SUCCESS:
			ActivityUtils.setDialogDismiss(dialog);
			// With no page name, this screen came from ReceiverInfoActivity's empty-list case, so
			// a new ReceiverInfoActivity is started. The personal center also resets the shared
			// order before opening the address list. Order edit keeps the order.
			if (pageNameIntent == null) {
				Intent intent = new Intent();
				intent.setClass(ReceiverInfoInputActivity.this, ReceiverInfoActivity.class);
				startActivity(intent);
				finish();
			} else if (pageNameIntent.equals("个人中心（ragmentPage1）")) {
				GlobalData.getInstance().setOrder(new Order());
				Intent intent = new Intent();
				intent.setClass(ReceiverInfoInputActivity.this, ReceiverAddressListActivity.class);
				intent.putExtra("pageName", pageNameIntent);
				startActivity(intent);
				finish();
			} else if (pageNameIntent.equals("修改电子面单（OrdersDetailEditActivity）")) {
				Intent intent = new Intent();
				intent.setClass(this, ReceiverAddressListActivity.class);
				intent.putExtra("pageName", pageNameIntent);
				startActivity(intent);
				finish();
			}
			break;
		case AppConstants.JSON_FAIL_TOKEN:
			// An expired token clears the app state and sends the user to log in.
			GlobalData.getInstance().exit();
			Intent intent = new Intent();
			intent.setClass(ReceiverInfoInputActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * 判断数据
	 * 
	 * @return
	 */
	private Boolean dataCheck() {
		// Name and phone are needed in every mode. City and detail are checked only with no page
		// name or the personal-center page; the other modes pass after name and phone.
		if (!Utils.isNotNull(receiverNameEt.getText().toString())) {
			ActivityUtils.setMessageShowId(getApplication(), this, R.string.receiver_name_is_not_null);
			return false;
		} else if (!Utils.isNotNull(receiverTelEt.getText().toString())) {
			ActivityUtils.setMessageShowId(getApplication(), this, R.string.receiver_tel_is_not_null);
			return false;
		} else if (pageNameIntent == null || pageNameIntent.equals("个人中心（ragmentPage1）")) {
			if (!Utils.isNotNull(receiverCityTv.getText().toString())
					|| receiverCityTv.getText().toString().equals("请选择收货人城市")) {
				ActivityUtils.setMessageShowId(getApplication(), this, R.string.receiver_city_is_not_null);
				return false;
			} else if (!Utils.isNotNull(receiverDetailAddressEt.getText().toString())) {
				ActivityUtils.setMessageShowId(getApplication(), this, R.string.receiver_address_detail_is_not_null);
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// For callers other than ReceiverInfoActivity, the province, prefecture and county codes
		// and texts are cleared. With no page name they are kept.
		if (pageNameIntent != null && !pageNameIntent.equals("收货信息（ReceivingInfoActivity）")) {
			order.setReceiverProvinceText("");// 设置收货人城市 - 省 - Text
			order.setReceiverProvince("");// 设置收货人城市 - 省
			order.setReceiverCityPrefectureText("");// 设置收货人城市 - 市 - Text
			order.setReceiverCityPrefecture("");// 设置收货人城市 - 市
			order.setReceiverCityCountyText("");// 设置收货人城市 - 区县 - Text
			order.setReceiverCityCounty("");// 设置收货人城市 - 区县
		}
		// The order is written back in every case, so the calling screen reads the current state
		// from GlobalData.
		GlobalData.getInstance().setOrder(order);
	}
}
