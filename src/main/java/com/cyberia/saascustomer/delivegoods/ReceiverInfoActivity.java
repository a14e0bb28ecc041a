/*
 * Lets the user set the receiver on the order shared through GlobalData, either as driver
 * delivery, where receivers come from a saved address list on the server, or as user delivery,
 * where a phone contact is picked or a name and phone are typed in ReceiverInfoInputActivity.
 * onCreate loads the order. The click handlers and onActivityResult then edit it, and it is
 * written back to GlobalData before moving to the address screens or to FlightSelectListActivity.
 * Server replies reach handleMessage and then analyzeJson through a static Handler that holds only
 * a weak reference to the activity. The loading dialog opened for a request is dismissed on the
 * reply, on failure or in onDestroy.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.model.dics.DeliverType;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货信息（ReceivingInfoActivity）
 *
 */
public class ReceiverInfoActivity extends Activity implements View.OnClickListener {
	/** 是否选择通迅录 **/
	public static final int REQUEST_CONTACT = 1;
	/**
	 * Request code for the manual input screen. The result is accepted only when the result code
	 * equals ReceiverInfoInputActivity.RESULT_RECEIVER_INFO.
	 */
	public static final int REQUEST_RECEIVER_INFO = 2;
	/** 返回 **/
	private ImageButton backBtn;
	/** 是否司机送货（大标题按钮） **/
	private ImageButton isDriverDelivery;
	/** 收货人_文字 **/
	private TextView receiverTv;
	/** 收货人（选择通迅录或者手动填写） **/
	private LinearLayout receiverLinearLayout;
	/** 收货人名字电话 **/
	private TextView receiverNameTelTv;
	/** 收货地址 **/
	private TextView receiverAllAddressTv;
	/** 下一步 **/
	private ImageButton nextBtn;
	/** 订单Model **/
	private Order order;
	/** 总页数 **/
	private String totalPage = "1";
	/** 一页最大能显示条数 **/
	private String pageSize = "10";
	/** 加载滚动条 **/
	private ProgressDialog dialog = null;
	/** 获取收货地址列表Handler **/
	private Handler receivingInfoHandler = new ReceivingInfopHandler(this);

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver_info);
		// Registers this screen in GlobalData's activity list; onBackCustomPressed removes it
		// again.
		GlobalData.getInstance().addActivity(this);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("收货信息（ReceivingInfoActivity）");
		MobclickAgent.onResume(this);
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("收货信息（ReceivingInfoActivity）");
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
		// Every screen in this flow reads and writes the same shared order; a blank Order is used
		// when none has been stored yet.
		order = GlobalData.getInstance().getOrder();
		if (order == null) {
			order = new Order();
		}

		// A stored receiver is shown as "name：tel" in place of the placeholder text; with no name,
		// only the placeholder is shown.
		if (Utils.isNotNull(order.getReceiverName())) {
			receiverNameTelTv.setText(order.getReceiverName() + "：" + order.getReceiverTel());
			receiverNameTelTv.setVisibility(View.VISIBLE);
			receiverTv.setVisibility(View.GONE);
		} else {
			receiverTv.setVisibility(View.VISIBLE);
		}

		if (Utils.isNotNull(order.getReceiverAllAddress())) {
			receiverAllAddressTv.setText(order.getReceiverAllAddress());
			receiverAllAddressTv.setVisibility(View.VISIBLE);
		} else {
			receiverAllAddressTv.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		View view = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.title_receipt_goods));
		backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		isDriverDelivery = (ImageButton) findViewById(R.id.is_driver_delivery);
		// The screen starts in driver-delivery mode each time it is created, whatever deliver type
		// the order already holds.
		isDriverDelivery.setSelected(true);
		isDriverDelivery.setOnClickListener(this);
		receiverLinearLayout = (LinearLayout) findViewById(R.id.receiver_linear_layout);
		receiverLinearLayout.setOnClickListener(this);
		receiverTv = (TextView) findViewById(R.id.receiver_tv);
		receiverNameTelTv = (TextView) findViewById(R.id.receiver_name_tel);
		receiverAllAddressTv = (TextView) findViewById(R.id.receiver_address_all);
		nextBtn = (ImageButton) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CONTACT) {
			// When the contact lookup yields no map, the order keeps its previous name and phone,
			// but setReceiverUser still switches the screen to user delivery.
			Map<String, String> map = ActivityUtils.getPhone(requestCode, resultCode, data, this, this);
			if (map != null) {
				order.setReceiverName(map.get("name"));
				order.setReceiverTel(map.get("phone"));
			}
			setReceiverUser();
		} else if (requestCode == REQUEST_RECEIVER_INFO && resultCode == ReceiverInfoInputActivity.RESULT_RECEIVER_INFO) {
			// The input screen sends back an Order that only needs its name and phone; only those
			// two fields are copied into the shared order.
			Order orderTemp = data.getParcelableExtra("order");
			if (orderTemp != null) {
				order.setReceiverName(orderTemp.getReceiverName());
				order.setReceiverTel(orderTemp.getReceiverTel());
			}
			setReceiverUser();
		}
	}

	/**
	 * 设置收货人信息
	 */
	private void setReceiverUser() {
		// Choosing a person means user delivery, so the driver button is deselected and the detail
		// address is cleared.
		isDriverDelivery.setSelected(false);
		order.setReceiverDetailAddress("");
		receiverNameTelTv.setText(order.getReceiverName() + "：" + order.getReceiverTel());
		receiverNameTelTv.setVisibility(View.VISIBLE);
		receiverTv.setVisibility(View.GONE);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 点击事件判断
		case R.id.title_back_btn: // 返回
			onBackCustomPressed();
			break;
		case R.id.is_driver_delivery:// 选择司机送货
			// Flips the button state; the branch below then acts on the new state.
			if (v.isSelected()) {// 取消司机送货
				v.setSelected(false);
			} else {// 选择司机送货
				v.setSelected(true);
			}

			// Entering driver delivery drops every receiver field, because a receiver must then be
			// picked from the saved address list.
			if (v.isSelected()) {// 是司机送货
				order.setReceiverName("");
				order.setReceiverTel("");
				order.setReceiverDetailAddress("");
				order.setReceiverAllAddress("");
				receiverAllAddressTv.setVisibility(View.GONE);
				receiverNameTelTv.setVisibility(View.GONE);
				receiverTv.setVisibility(View.VISIBLE);
				order.setReceiverDetailAddress("");
			} else {// 不是司机送货
				// Leaving driver delivery drops the full address. A name already entered stays
				// visible, and the placeholder is shown only when there is no name.
				order.setReceiverAllAddress("");
				if (!order.getReceiverName().equals("")) {// 有名字
					receiverAllAddressTv.setVisibility(View.GONE);
					receiverNameTelTv.setVisibility(View.VISIBLE);
					receiverTv.setVisibility(View.GONE);
					order.setReceiverDetailAddress("");
					receiverAllAddressTv.setText(order.getReceiverDetailAddress());
				} else {// 无名字
					receiverTv.setVisibility(View.VISIBLE);
					receiverAllAddressTv.setVisibility(View.GONE);
					receiverNameTelTv.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.receiver_linear_layout:// 点击选择/添加
			// Stores the order first so the screen opened next sees the edits made here.
			GlobalData.getInstance().setOrder(order);
			if (!isDriverDelivery.isSelected()) {// 不是司机送货点击添加
				// In user delivery the dialog offers the contact picker ("是") or manual input
				// ("否"). The manual screen gets this page name, which makes it hide the address
				// rows and return through setResult.
				new AlertDialog.Builder(this).setTitle("").setMessage("是否访问通讯录获取？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_PICK);
								intent.setData(ContactsContract.Contacts.CONTENT_URI);
								startActivityForResult(intent, REQUEST_CONTACT);
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(ReceiverInfoActivity.this, ReceiverInfoInputActivity.class);
								intent.putExtra("pageName", "收货信息（ReceivingInfoActivity）");
								startActivityForResult(intent, REQUEST_RECEIVER_INFO);
							}
						}).show();
			} else {// 是司机送货点击选择
				try {
					// The loading dialog is shown before the request. The request asks for
					// receiver addresses, passing totalPage and pageSize ("1" and "10") and the
					// order's prefecture and county codes.
					dialog = ActivityUtils.setDialog(this, "",
							getApplication().getResources().getString(R.string.dialog_loading_data));
					User user = ActivityUtils.getUserInfo(this);
					WebUtils.AddressListReceiver(user.getAccessToken(), user.getUserId(), totalPage, pageSize,
							order.getReceiverCityPrefecture(), order.getReceiverCityCounty(), receivingInfoHandler);
				} catch (JSONException e) {
					e.printStackTrace();
					// Without this dismiss, a request that failed to build would leave the loading
					// dialog up.
					ActivityUtils.setDialogDismiss(dialog);
				}
			}
			break;
		case R.id.next_btn:// 下一步
			// The deliver type is taken from the button state at the moment "next" passes
			// dataCheck.
			if (dataCheck()) {
				order.setDeliverType(isDriverDelivery.isSelected() ? DeliverType.driver.getKey()
						: DeliverType.user.getKey());
				GlobalData.getInstance().setOrder(order);
				Intent intent = new Intent();
				intent.setClass(this, FlightSelectListActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Handler处理
	 */
	static class ReceivingInfopHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be collected while a reply is still pending;
		 * such a reply is then dropped.
		 */
		private WeakReference<ReceiverInfoActivity> mActivity;

		ReceivingInfopHandler(ReceiverInfoActivity activity) {
			mActivity = new WeakReference<ReceiverInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ReceiverInfoActivity activity = mActivity.get();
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
		case ServiceDefine.SERVICE_ADDRESS_RECEIVER_LIST:// 返回json数据
			JSONObject objJson = (JSONObject) msg.obj;
			// The dialog is dismissed after parsing, so it stays up while analyzeJson starts the
			// next screen.
			analyzeJson(objJson);
			ActivityUtils.setDialogDismiss(dialog);
			break;
		case ServiceDefine.SERVICE_FAILED:// 网络异常
			ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.error_network_connection_failed);
			ActivityUtils.setDialogDismiss(dialog);
			break;
		}
	}

	/**
	 * 解析 AddressListReceiver json
	 * 
	 * @param jsonObject
	 */
	private void analyzeJson(JSONObject jsonObject) {
		try {
			int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
			switch (jsonResultCode) {
			case AppConstants.JSON_SUCCESS:
				// A totalPages of 0 means no saved receiver yet. The input screen is then opened
				// without a page name, so it asks for city and detail and saves them to the
				// server. Any other count opens the address list.
				String totalPages = jsonObject.getJSONObject("data").optString("totalPages");
				int totalPageInt = Integer.parseInt(totalPages);
				if (totalPageInt == 0) {
					Intent intent = new Intent(this, ReceiverInfoInputActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, ReceiverAddressListActivity.class);
					intent.putExtra("pageName", "收货信息（ReceivingInfoActivity）");
					startActivity(intent);
				}
				ActivityUtils.setDialogDismiss(dialog);
				break;
			case AppConstants.JSON_FAIL_TOKEN:
				// An expired token clears the app state through GlobalData.exit and sends the user
				// to the login screen.
				GlobalData.getInstance().exit();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ActivityUtils.setDialogDismiss(dialog);
			ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
		}
	}

	/**
	 * 判断数据
	 * 
	 * @return
	 */
	private Boolean dataCheck() {
		// Driver delivery needs both the name/tel text and the full address text. User delivery
		// needs the name/tel text plus a name and phone on the order.
		if (isDriverDelivery.isSelected()) {// 是司机送货
			if (!Utils.isNotNull(receiverNameTelTv.getText().toString())
					|| !Utils.isNotNull(receiverAllAddressTv.getText().toString())) {
				ActivityUtils.setMessageShowId(getApplication(), this, R.string.toast_receiver_info_is_not_null);
				return false;
			}
		} else if (!Utils.isNotNull(receiverNameTelTv.getText().toString())
				|| !Utils.isNotNull(order.getReceiverTel()) || !Utils.isNotNull(order.getReceiverName())) {// 不是司机送货
			ActivityUtils.setMessageShowId(getApplication(), this, R.string.toast_receiver_info_is_not_null);
			return false;
		}
		return true;
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs the custom return and then still passes the key to the default handling.
			onBackCustomPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回货物信息页面
	 */
	private void onBackCustomPressed() {
		// Clears the receiver name, phone and full address so the goods screen does not carry
		// them. REORDER_TO_FRONT brings an existing GoodsInfoActivity forward instead of stacking
		// a new one.
		order.setReceiverName("");
		order.setReceiverTel("");
		order.setReceiverAllAddress("");
		Intent intent = new Intent(this, GoodsInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		GlobalData.getInstance().deleteActivity(this);
	}
}
