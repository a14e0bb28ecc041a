/*
 * Shows the signed-in user's orders awaiting freight payment as a paged list that grows when the
 * user pulls up from the bottom. Each page request goes out through WebUtils.dfyfPagedList with a
 * handler, and replies come back to handleMessage. For a success reply, analyzeJson builds Order
 * objects with FlightInfo attached, collects them in dataItemsList and hands them to
 * GetBottomDataTask, which appends them to dataList and refreshes the adapter. nextPage, dataList,
 * dataItemsList and dataNum are shared across these steps, and the page counter advances only
 * after a reply is parsed. Tapping a row opens the order detail screen and closes this one, and an
 * expired token sends the user to login.
 */
package com.cyberia.saascustomer.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.FlightInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.StringFormatUtil;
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
 * 我的订单-待付运费
 * 
 */
public class OrdersDfyfActivity extends Activity implements View.OnClickListener {

	private User user; // 用户信息
	private OrdersDfyfAdapter adapter; // 数据适配器
	private LinkedList<Order> dataList = new LinkedList<Order>(); // 列表要显示的数据
	/**
	 * Holds only the orders parsed from the latest reply; it is cleared at the start of each
	 * successful parse and then copied into dataList by GetBottomDataTask.
	 */
	private LinkedList<Order> dataItemsList = new LinkedList<Order>(); // 加载更多时用于存放数据的
	private int totalPage = 1; // 一共多少页
	/**
	 * Number of the page the next request asks for; it starts at 1 and rises only after a
	 * successful reply that reports at least one page, so it stays one ahead of the last page
	 * shown.
	 */
	private int nextPage = 1; // 当前第几页
	private int pageSize = 10; // 每页显示行数
	private PullToRefreshListView pullRefreshListView;
	private ListView lvShow = null;
	private ImageButton backBtn; // 标题返回按钮
	/**
	 * The size of dataList when the last pull-up began; it stays 0 for the first load, so the list
	 * is then scrolled to its top.
	 */
	private int dataNum; // 加载更多时数据的条数
	private TextView ordersNone; // 无待付运费订单

	/**
	 * Main-thread handler that routes web replies into handleMessage; it holds the activity only
	 * weakly, so a pending reply does not keep a closed screen alive.
	 */
	private Handler ordersDfyfHandler = new OrdersDfyfHandler(this);

	static class OrdersDfyfHandler extends Handler {
		private WeakReference<OrdersDfyfActivity> mActivity;

		OrdersDfyfHandler(OrdersDfyfActivity activity) {
			mActivity = new WeakReference<OrdersDfyfActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, get() returns null and the message is dropped.
			OrdersDfyfActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * 创建
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_dfyf);
		// The first page is requested before the views exist; because this handler was created on
		// the main thread, a reply posted to it is handled only after onCreate returns and
		// initView has run.
		initData();
		initView();
	}

	/**
	 * 开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("待付运费（OrdersDfyfActivity）"); // 统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * 结束
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("待付运费（OrdersDfyfActivity）");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The user read here supplies the token and user ID for this request and for every later
		// page request.
		user = ActivityUtils.getUserInfo(OrdersDfyfActivity.this);
		try {
			WebUtils.dfyfPagedList(user.getAccessToken(), user.getUserId(),
					String.valueOf(nextPage), String.valueOf(pageSize),
					ordersDfyfHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// 标题
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(),
				getResources().getString(R.string.title_orders_dfyf));
		backBtn = (ImageButton) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);

		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only the bottom edge triggers a refresh, so the list can be extended but never reloaded
		// from the top.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		/** 上拉加载提示文字 */
		pullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		// Set a listener to be invoked when the list should be refreshed.
		pullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 上拉加载下一页
						dataNum = dataList.size();
						try {
							// nextPage is raised only after a successful reply. After page 1
							// arrives this asks for page 2, and after a failed request the same
							// page is asked again.
							WebUtils.dfyfPagedList(user.getAccessToken(),
									user.getUserId(),
									String.valueOf(nextPage),
									String.valueOf(pageSize),
									ordersDfyfHandler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		pullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions here are one higher than dataList indexes, so a tap reported
						// at position 1 opens dataList.get(0).
						Order order = dataList.get(position - 1);
						Intent intent = new Intent();
						intent.putExtra("order", order);
						intent.putExtra("pageName", "待付运费（OrdersDfyfActivity）");
						intent.setClass(OrdersDfyfActivity.this,
								OrdersDetailShowActivity.class);
						startActivity(intent);
						// This screen closes and is removed from GlobalData's activity list, so
						// backing out of the detail screen does not return here.
						finish();
						GlobalData.getInstance().deleteActivity(
								OrdersDfyfActivity.this);
					}
				});

		adapter = new OrdersDfyfAdapter(OrdersDfyfActivity.this, dataList,
				GlobalData.getInstance().getCurrentUser(), ordersDfyfHandler);
		lvShow = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setAdapter(new OrdersDfyfAdapter(
				OrdersDfyfActivity.this, dataList, user, ordersDfyfHandler));
		
		// 无待付运费订单
		ordersNone = (TextView) findViewById(R.id.orders_dfyf_none);
	}

	/**
	 * 设置显示内容
	 * 
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		// msg.what selects the kind of reply; any other code falls to default and is ignored.
		switch (msg.what) {
		// A message is shown and a pull-up's loading ends. nextPage is unchanged, so the next
		// pull asks for the same page.
		case ServiceDefine.SERVICE_FAILED: // 网络连接问题
			ActivityUtils.setMessageShowStr(getApplicationContext(),
					getString(R.string.error_network_connection_failed));
			pullRefreshListView.onRefreshComplete();
			break;
		case ServiceDefine.SERVICE_ORDERS_LISTDFYF: // 待付运费列表
			// The success payload arrives as the message's object and is cast to a JSONObject.
			JSONObject objJson = (JSONObject) msg.obj;
			analyzeJson(objJson);
			break;
		default:
			break;
		}
	}

	/**
	 * 数据分析
	 * 
	 * @param jsonObject
	 */
	private void analyzeJson(JSONObject jsonObject) {
		try {
			// getStatusJson reduces the reply to a result code that picks one of three paths: go
			// to login, parse the page, or just end the pull-up.
			int jsonResultCode = ActivityUtils.getStatusJson(
					OrdersDfyfActivity.this, jsonObject);
			switch (jsonResultCode) {
			case AppConstants.JSON_FAIL_TOKEN: // 需要登录
				// The session's global data is cleared before login opens, and this screen
				// finishes so that back does not return to it.
				GlobalData.getInstance().exit(); // 清空全局变量
				Intent intent = new Intent();
				intent.setClass(OrdersDfyfActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case AppConstants.JSON_SUCCESS: // 成功
				JSONObject dataJson = jsonObject.getJSONObject("data");
				dataItemsList.clear();
				String totalPages = dataJson.optString("totalPages");
				// totalPages arrives as a string; for example "3" becomes 3.
				totalPage = Integer.parseInt(totalPages);

				// Zero pages means the user has no such orders. The list is hidden and the method
				// returns before nextPage is raised.
				if(totalPage == 0){
					// 无待付运费订单
					ordersNone.setVisibility(View.VISIBLE);
					StringFormatUtil formatStr = new StringFormatUtil(
							OrdersDfyfActivity.this, "暂无 待付运费 订单", "待付运费",
							android.R.color.holo_blue_light).fillColor();
					ordersNone.setText(formatStr.getResult());
					pullRefreshListView.setVisibility(View.GONE);
					pullRefreshListView.onRefreshComplete();
					return;
				}
				
				// The list value is read as text and parsed again into an array, so anything other
				// than a JSON array throws a JSONException, which is handled below.
				JSONArray listJsonArr = new JSONArray(dataJson.optString("list"));

				for (int i = 0; i < listJsonArr.length(); i++) {
					JSONObject object = listJsonArr.getJSONObject(i);

					Order order = new Order();
					FlightInfo flightInfo = new FlightInfo();

					// Each field is read with optString, so a key missing from an item yields an
					// empty string rather than an exception; route and site details go into the
					// FlightInfo and the rest into the Order.
					order.setCreateTime(object.optString("createTime")); // 下单时间
					order.setWeight(object.optString("weight")); // 重量
					order.setTotalCharge(object.optString("totalCharge")); // 总运费
					order.setOrderCode(object.optString("orderCode")); // 订单号
					order.setDeposit(object.optString("deposit")); // 订金
					order.setReceiverTel(object.optString("receiverTel")); // 收货电话
					order.setIsPayOnDelivery(object.optString("isPayOnDelivery")); // 到付
					flightInfo.setStartCityText(object.optString("startCityText")); // 始发城市
					order.setPickupDriverId(object.optString("pickupDriverId")); // 上门司机:ID
					order.setPickupType(object.optString("pickupType")); // 类型:上门接货（1）、自送货（2）
					order.setCreatePickupTaskStartTime(object.optString("createPickupTaskStartTime"));
					order.setLogisticsStatus(object.optString("logisticsStatus")); // 订单(物流)状态:待付订金（1）、已付订金（2）、等待发货（3）、已经发货（4）、等待收货（5）
					order.setReceiverName(object.optString("receiverName"));
					flightInfo.setStartSiteBusinessPhone(object.optString("startSiteBusinessPhone"));
					order.setPickupDriverName(object.optString("pickupDriverName"));
					order.setOrderId(object.optString("orderId"));
					flightInfo.setStartSiteBusinessPerson(object.optString("startSiteBusinessPerson"));
					flightInfo.setStartSiteAllAddress(object.optString("startSiteAllDetailAddress"));
					flightInfo.setIsFreightCollect(object.optString("isFreightCollect")); // 到付
					flightInfo.setDepartureDate(object.optString("departureDateTime")); // 出发时间
					flightInfo.setEndCityText(object.optString("endCityText")); // 目的城市
					flightInfo.setEndCity(object.optString("endCity")); // 目的城市
					order.setGoodsCount(object.optString("goodsCount")); // 件数合计
					order.setPickupDriverAvatar(object.optString("pickupDriverAvatar"));
					order.setGoodsNames(object.optString("goodsNames")); // 货物名称
					flightInfo.setStartSite(object.optString("startSite")); // 始发站点名
					order.setRemainCharge(object.optString("remainCharge")); // 应付运费
					flightInfo.setStartCity(object.optString("startCity")); // 始发城市
					flightInfo.setStartSiteText(object.optString("startSiteText")); // 始发站点
					order.setPayStatus(object.optString("payStatus")); // 支付状态
					order.setVolume(object.optString("volume")); // 体积
					order.setDeliverType(object.optString("deliverType")); // 提送货：上门提货（2）、上门送货（1）
					order.setPickupDriverLicensePlateId(object.optString("pickupDriverLicensePlateId"));
					order.setFlightInfo(flightInfo);

					// The task adds the page to dataList, the list the adapters display, when it
					// notifies the adapter.
					dataItemsList.addLast(order);
				}

				// Only the first page replaces the adapter; later pages keep it and only append to
				// dataList.
				if (nextPage == 1) {
					adapter = new OrdersDfyfAdapter(OrdersDfyfActivity.this, dataList,
							user, ordersDfyfHandler);
					// 列表使用同一个适配器，加载更多时才能收到数据变化通知
					pullRefreshListView.setAdapter(adapter);
				}
				// The append happens later, in the task's onPostExecute on the main thread, so
				// nextPage is raised below before the new rows appear.
				new GetBottomDataTask().execute(dataItemsList);

				nextPage++;
				break;
			default:
				// Any other result code only stops the loading indicator and leaves nextPage
				// unchanged.
				pullRefreshListView.onRefreshComplete();
				break;
			}
		} catch (JSONException e) {
			// A malformed reply is reported as a network failure and the pull-up is ended;
			// nextPage is not raised, so the same page is asked for again.
			e.printStackTrace();
			ActivityUtils.setMessageShowStr(OrdersDfyfActivity.this,
					getString(R.string.error_network_connection_failed));
			pullRefreshListView.onRefreshComplete();
		}

	}

	/**
	 * 监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn: // 返回
			OrdersDfyfActivity.this.onBackPressed();
			break;
		}
	}

	/**
	 * 加载更多
	 * 
	 */
	private class GetBottomDataTask extends
			AsyncTask<LinkedList<Order>, Void, LinkedList<Order>> {
		@Override
		protected LinkedList<Order> doInBackground(LinkedList<Order>... params) {
			return dataItemsList;
		}

		@Override
		protected void onPostExecute(LinkedList<Order> result) {
			// Rows are appended after those already shown; for example, 10 shown plus a page of 10
			// gives 20.
			for (int i = 0; i < result.size(); i++) {
				dataList.add(result.get(i));
			}
			adapter.notifyDataSetChanged();
			pullRefreshListView.onRefreshComplete();
			// Scrolls so that position dataNum, the row count before this pull, sits at the top;
			// with 10 rows before the pull, position 10 is placed at the top of the view.
			lvShow.setSelectionFromTop(dataNum, 0);
			super.onPostExecute(result);
		}
	}
}
