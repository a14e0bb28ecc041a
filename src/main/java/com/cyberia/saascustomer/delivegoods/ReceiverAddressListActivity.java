/*
 * Shows the user's saved receiver addresses in a pull-up paged list and lets the user pick, edit,
 * delete or add one, then returns to whichever screen opened it. Requests go through WebUtils with
 * this activity's handler, and each reply comes back as a Message that handleMessage routes into
 * analyzeJson. analyzeJson either appends a page or removes the deleted row, then runs
 * GetBottomDataTask to refresh the view. A chosen address is copied into the shared Order in
 * GlobalData for the next screen to read. The pageName extra decides what a row click, the add
 * button and back navigation do, so initData must run before initView.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cyberia.common.AddressChooseAdapter;
import com.cyberia.common.AppConstants;
import com.cyberia.common.CustomDialog;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.ReceiverInfo;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.orders.OrdersDetailEditActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货人地址列表
 */
public class ReceiverAddressListActivity extends Activity implements View.OnClickListener {
	//head
	private ImageButton backBtn;//返回按钮
	private ImageButton addBtn;//新增地址按钮
	//加载数据列表
	private PullToRefreshListView pullRefreshListView;// 上拉下拉刷新列表
	private AddressChooseAdapter adapter;// 数据适配器

	/**
	 * Compared with fixed page-name strings in initView, onClick and onBackCustomPressed to decide
	 * where a pick, an add or a back press leads.
	 */
	private String pageNameIntent;//来源页面.
	/**
	 * Shared order taken from GlobalData; a picked or edited address is copied into its receiver
	 * fields and stored back.
	 */
	private Order order;//公共数据实体

	/**
	 * Backing list handed to the adapter; every fetched page is appended here, so row positions
	 * index it directly.
	 */
	private LinkedList<ReceiverInfo> receiverDataList = new LinkedList<ReceiverInfo>();// 列表所有数据
	/**
	 * Cleared at the start of each list reply; GetBottomDataTask returns it and its items are
	 * appended to receiverDataList.
	 */
	private LinkedList<ReceiverInfo> receiverDataItemsList = new LinkedList<ReceiverInfo>();// 当前页数据

	private ListView lvShow = null;
	private int totalPage = 1;// 所有页码
	/**
	 * Next page to request: starts at 1, is sent with each list request and goes up by one after
	 * each successful list reply.
	 */
	private int nowTotalPage = 1;// 当前页码
	private int pageSize = 10;// 每页条数

	/**
	 * Example: after a first page of 10 rows, a pull-up stores 10, the index the first new row
	 * takes, and the list then scrolls there.
	 */
	private int y;//加载后列表定位的位置

	private User user;//用户实体对象
	/**
	 * Row chosen for delete or edit; a successful delete removes this same object from
	 * receiverDataList.
	 */
	private ReceiverInfo data;//获取当前选中的地址值



	//通信
	private Handler handler = new ReceiverAddressListHandler(this);


	/** ReceiverAddressListHandler 消息处理：将Message 投递到消息队列中 */
	static class ReceiverAddressListHandler extends Handler {
		/**
		 * Held weakly, so a reply that arrives after the activity has been collected is dropped
		 * instead of keeping the activity alive.
		 */
		private WeakReference<ReceiverAddressListActivity> mActivity;
		ReceiverAddressListHandler(ReceiverAddressListActivity activity) {
			mActivity = new WeakReference<ReceiverAddressListActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ReceiverAddressListActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * 接收信息
	 *
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		JSONObject objJson;
		// msg.what names the request; a reply's msg.obj is the JSON body and goes to analyzeJson
		// tagged with the same code.
		switch (msg.what) {
			case ServiceDefine.SERVICE_FAILED:    //网络异常
				ActivityUtils.setMessageShowStr(getApplicationContext(), getString(R.string.error_network_connection_failed));
				// Ends the loading indicator so the user can pull again after a network failure.
				pullRefreshListView.onRefreshComplete();
				break;
			case ServiceDefine.SERVICE_ADDRESS_RECEIVER_LIST:	//收货人地址列表
				objJson = (JSONObject) msg.obj;
				analyzeJson(objJson,ServiceDefine.SERVICE_ADDRESS_RECEIVER_LIST);
				break;
			case ServiceDefine.SERVICE_ADDRESS_DELETE:	//删除关联地址
				objJson = (JSONObject) msg.obj;
				analyzeJson(objJson,ServiceDefine.SERVICE_ADDRESS_DELETE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_receiver_address);
		// Registered with GlobalData; onBackCustomPressed removes it again.
		GlobalData.getInstance().addActivity(this);
		initData();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same name is passed to onPageStart here and onPageEnd in onPause, so the two calls
		// pair up.
		String name = "收货人信息列表（ReceiverAddressListActivity）";
		MobclickAgent.onPageStart(name); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		String name = "收货人信息列表（ReceiverAddressListActivity）";
		MobclickAgent.onPageEnd(name);
		MobclickAgent.onPause(this);
	}

	/**初始化数据*/
	private void initData() {
		pageNameIntent = getIntent().getStringExtra("pageName");
		order = GlobalData.getInstance().getOrder();
		if (order == null) {
			order = new Order();
		}
		user = GlobalData.getInstance().getCurrentUser();
		// An empty phone is treated like a missing user, and the saved user is reloaded and stored
		// back in GlobalData.
		if (user == null || !Utils.isNotNull(user.getPhone())) {
			user = ActivityUtils.getUserSharePre(this);
			GlobalData.getInstance().setUser(user);
		}
		// Requests page nowTotalPage (1 here) of pageSize rows, filtered by the order's receiver
		// prefecture and county. The reply is handled later on the main thread, after initView has
		// created the list.
		try {
			//收货人地址列表
			WebUtils.AddressListReceiver(user.getAccessToken(), user.getUserId(), String.valueOf(nowTotalPage), String.valueOf(pageSize),order.getReceiverCityPrefecture(),order.getReceiverCityCounty(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**初始化控件*/
	private void initView() {
		//head
		View view  = findViewById( R.id.head_title_back_view );
		ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.title_receiver_address_list));
		backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		addBtn = (ImageButton) findViewById(R.id.receiver_address_add);
		addBtn.setOnClickListener(this);
		//列表
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling up from the end is enabled, which fetches the next page.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				y = receiverDataList.size(); // 保存新一页数据在列表中的起始位置
				try {
					//收货人地址列表
					WebUtils.AddressListReceiver(user.getAccessToken(), user.getUserId(), String.valueOf(nowTotalPage), String.valueOf(pageSize),order.getReceiverCityPrefecture(),order.getReceiverCityCounty(), handler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Opened from the personal centre, rows cannot be picked; they can only be edited, deleted
		// or added to.
		if (!pageNameIntent.equals("个人中心（ragmentPage1）")) {
			pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position is one ahead of the data index, so position 1 maps to the
					// first address.
					ReceiverInfo receiverInfo = receiverDataList.get(position - 1);
					//赋值给order
					order.setReceiverDetailAddress(receiverInfo.getAddressDetail());
					order.setReceiverAllAddress(receiverInfo.getAddressAllDetail());
					order.setReceiverName(receiverInfo.getName());
					order.setReceiverTel(receiverInfo.getTel());
					GlobalData.getInstance().setOrder(order);
					// Opened from any other page name, the order is still updated but this screen
					// stays open.
					if (pageNameIntent.equals("收货信息（ReceivingInfoActivity）")){
						Intent intent = new Intent();
						intent.setClass(ReceiverAddressListActivity.this,ReceiverInfoActivity.class);
						startActivity(intent);
						finish();
					}else if (pageNameIntent.equals("修改电子面单（OrdersDetailEditActivity）")){
						Intent intent = new Intent();
						intent.setClass(ReceiverAddressListActivity.this, OrdersDetailEditActivity.class); //修改电子面单（OrdersDetailEditActivity）
						intent.putExtra("pageName","收货人信息列表（ReceiverAddressListActivity）");
						startActivity(intent);
						finish();
					}
				}
			});
		}

		//数据
		adapter = new AddressChooseAdapter(this, receiverDataList);
		lvShow = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_btn:
				onBackCustomPressed();
				break;
			case R.id.address_delete_tv:
				Integer position;
				// The row's index in receiverDataList is read from the tag on the clicked view,
				// with no offset.
				position = (Integer) v.getTag();
				data = receiverDataList.get(position);
				final CustomDialog confirmDialog
						= new CustomDialog(this, getResources().getString(R.string.receiver_address_delete_text), getResources().getString(R.string.ok_btn_text), getResources().getString(R.string.cancel_btn_text));
				confirmDialog.show();
				confirmDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						confirmDialog.dismiss();
						// The list is not changed until the server confirms, in analyzeJson.
						try {
							//地址列表（删除地址）
							WebUtils.AddressDelete(user.getAccessToken(), user.getUserId(), data.getId(), handler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
				break;
			case R.id.address_edit_tv:
				Intent intent;
				position = (Integer) v.getTag();
				data = receiverDataList.get(position);
				// The receiving screen reads the receiver from the shared order, as for a picked row.
				order.setReceiverDetailAddress(data.getAddressDetail());
				order.setReceiverAllAddress(data.getAddressAllDetail());
				order.setReceiverName(data.getName());
				order.setReceiverTel(data.getTel());
				GlobalData.getInstance().setOrder(order);
				intent = new Intent();
				intent.setClass(ReceiverAddressListActivity.this, ReceiverInfoActivity.class);
				intent.putExtra("pageName","收货人信息列表（ReceiverAddressListActivity）");
				startActivity(intent);
				break;
			case R.id.receiver_address_add:
				Intent addIntent = new Intent(this, ReceiverInfoInputActivity.class);
				// The source page name is forwarded only for these two callers.
				if (pageNameIntent.equals("个人中心（ragmentPage1）") || pageNameIntent.equals("修改电子面单（OrdersDetailEditActivity）")) {
					addIntent.putExtra("pageName",pageNameIntent);
				}
				startActivity(addIntent);
				break;
			default:
				break;

		}
	}

	private void analyzeJson(JSONObject jsonObject, int style) {
		try {
			// The status code from the reply decides between success, an expired login and
			// everything else.
			int jsonResultCode = ActivityUtils.getStatusJson(this,jsonObject);
			switch(jsonResultCode) {
				case AppConstants.JSON_SUCCESS: //正确返回字段
					JSONObject dataJson = jsonObject.getJSONObject("data");
					if (style == ServiceDefine.SERVICE_ADDRESS_DELETE) {
						//删除列表中的数据
						receiverDataList.remove(data);
						adapter = new AddressChooseAdapter(this, receiverDataList);
						pullRefreshListView.setAdapter(adapter);
						new GetBottomDataTask().execute(receiverDataList);
					} else if (style == ServiceDefine.SERVICE_ADDRESS_RECEIVER_LIST) {
						receiverDataItemsList.clear();
						String totalPages = dataJson.optString("totalPages");
						// A missing or non-numeric totalPages value makes parseInt throw here,
						// before any row is added.
						totalPage = Integer.parseInt(totalPages);
						JSONArray listJsonArr = dataJson.getJSONArray("list");
						// Each entry is mapped field by field; optString yields an empty string
						// for an absent key.
						for (int i = 0; i < listJsonArr.length(); i++) {
							JSONObject object = listJsonArr.getJSONObject(i);
							ReceiverInfo receiverInfo = new ReceiverInfo();
							receiverInfo.setId(object.optString("addressId"));
							receiverInfo.setName(object.optString("name"));
							receiverInfo.setTel(object.optString("tel"));
							receiverInfo.setCityProvince(object.optString("cityProvince"));
							receiverInfo.setCityPrefecture(object.optString("cityPrefecture"));
							receiverInfo.setCityCounty(object.optString("cityCounty"));
							receiverInfo.setAddressDetail(object.optString("detailAddress"));
							receiverInfo.setAddressAllDetail(object.optString("addressAllDetail"));
							receiverDataList.addLast(receiverInfo);
						}
						// Only the first page binds a new adapter; later pages reuse it and are
						// shown by the task's notifyDataSetChanged.
						if (nowTotalPage == 1) {
							adapter = new AddressChooseAdapter(this, receiverDataList);
							pullRefreshListView.setAdapter(adapter);
						}
						new GetBottomDataTask().execute(receiverDataItemsList);
						// Raised only after a successful list reply, so a failed pull asks for the
						// same page again.
						nowTotalPage++;
					}
					break;
				// An expired login clears the app state through GlobalData and opens the login
				// screen.
				case AppConstants.JSON_FAIL_TOKEN: //需要重新登录
					GlobalData.getInstance().exit();
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class); //跳转到登录界面
					startActivity(intent);
					finish();
					break;
				default:
					// Any other status just stops the loading indicator.
					pullRefreshListView.onRefreshComplete();
					break;
			}
		} catch (JSONException e) {
			// A malformed reply is reported as a network error and ends the refresh.
			e.printStackTrace();
			ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
			pullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the calling screen first; the key event then still goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackCustomPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回键处理 */
	private void onBackCustomPressed() {
		Intent intent = new Intent();
		// Picks the screen to bring back from the page name the activity was started with.
		switch (pageNameIntent) {
			case "个人中心（ragmentPage1）":
				intent.setClass(this, MainActivity.class); //个人中心(MainActivity)
				break;
			case "收货信息（ReceivingInfoActivity）":
				intent.setClass(this, ReceiverInfoActivity.class);
				break;
			case "修改电子面单（OrdersDetailEditActivity）":
				intent.setClass(this, OrdersDetailEditActivity.class); //修改电子面单（OrdersDetailEditActivity）
				break;
		}
		// Brings an existing instance of that screen forward rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		GlobalData.getInstance().deleteActivity(this);
	}

	//AsyncTask - 数据分页加载完成后更新UI
	private class GetBottomDataTask extends AsyncTask<LinkedList<ReceiverInfo>, Void, LinkedList<ReceiverInfo>> {
		@Override
		protected void onPostExecute(LinkedList<ReceiverInfo> result) {
			// Appends the returned items, then refreshes the adapter, stops the indicator and
			// scrolls to the row at index y.
			for (int i = 0; i < result.size(); i++) {
				receiverDataList.add(result.get(i));
			}
			adapter.notifyDataSetChanged();
			pullRefreshListView.onRefreshComplete();
			lvShow.setSelectionFromTop(y, 0); // 定位到新加载的第一条数据
			super.onPostExecute(result);
		}
		@Override
		protected LinkedList<ReceiverInfo> doInBackground(LinkedList<ReceiverInfo>... params) {
			// Ignores its argument and returns receiverDataItemsList for onPostExecute to append
			// on the main thread.
			return receiverDataItemsList;
		}
	}
}
