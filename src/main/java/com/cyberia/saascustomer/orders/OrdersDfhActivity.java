/*
 * Shows the signed-in user's orders that are waiting to ship as a paged list, which grows with
 * each pull-up, and lets the user cancel the order on a row. Requests go out through WebUtils with
 * ordersDfhHandler as the reply target. That static handler forwards each Message to handleMessage
 * through a weak reference, and handleMessage passes page replies on to analyzeJson. analyzeJson
 * parses one page into dataItemsList. GetBottomDataTask then appends that batch to dataList, the
 * list the adapter reads, and ends the refresh animation. nextPage and dataNum carry the paging
 * state between requests, and initData must load user before any pull-up or cancel sends its
 * token.
 */
package com.cyberia.saascustomer.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.FlightInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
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

public class OrdersDfhActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView pullRefreshListView;
	private OrdersDfhAdapter adapter;

	/**
	 * Every order shown so far. The adapter holds this same instance, so it must be changed in
	 * place and followed by notifyDataSetChanged, never replaced.
	 */
	private LinkedList<Order> dataList = new LinkedList<Order>();
	/**
	 * Holds only the orders of the latest page. It is cleared at the start of each successful
	 * parse and then appended to dataList.
	 */
	private LinkedList<Order> dataItemsList = new LinkedList<Order>();

	private ImageButton backBtn;

	private User user;
	private int totalPage = 1;

	/**
	 * Page number the next request asks for. It starts at 1, rises by one after each non-empty
	 * page and goes back to 1 after a cancel. With pageSize 10, the third request asks for page 3,
	 * orders 21 to 30.
	 */
	private int nextPage = 1;
	private int pageSize = 10;
	/**
	 * Size of dataList captured just before a pull-up request. It is used afterwards to scroll the
	 * first newly appended row to the top.
	 */
	private int dataNum;
	private ListView lvShow = null;

	/**
	 * Created when the field is initialised, so it is ready before onCreate sends the first
	 * request.
	 */
	private Handler ordersDfhHandler = new OrdersDfhHandler(this);

	private TextView ordersNone;
	/**
	 * Order chosen for cancelling, kept in a field so the dialog's later OK callback can read its
	 * id.
	 */
	private Order cancelOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_dfh);

		// 加入activity控制
		GlobalData.getInstance().addActivity(this);

		// 初始化UI
		initView();
		// Must run after initView, because the reply handler touches pullRefreshListView, adapter
		// and ordersNone.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent
				.onPageStart("待发货（OrdersDfhActivity）");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent
				.onPageEnd("待发货（OrdersDfhActivity）");
		MobclickAgent.onPause(this);
	}

	private void initData() {
		// 用户信息
		user = ActivityUtils.getUserInfo(OrdersDfhActivity.this);

		try {
			// On first entry nextPage is 1 here, so this asks for the first page.
			WebUtils.ddfhPagedList(user.getAccessToken(), user.getUserId(),
					String.valueOf(nextPage), String.valueOf(pageSize),
					ordersDfhHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// 设置标题
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(
				titleBackView,
				OrdersDfhActivity.this.getApplicationContext(),
				getResources().getString(R.string.title_orders_dfh));

		// 返回按钮
		backBtn = (ImageButton) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);

		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the bottom is enabled, so the refresh gesture always means load the
		// next page, never reload.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 设置模式仅上拉刷新

		// 上拉加载标题设置
		pullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("上拉加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		pullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		// 设置刷新事件
		pullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Records where the current list ends so onPostExecute can scroll to the
						// first new row. With 20 rows loaded, row 20 becomes the top row.
						dataNum = dataList.size();

						try {
							// 获得ItemList
							WebUtils.ddfhPagedList(user.getAccessToken(),
									user.getUserId(),
									String.valueOf(nextPage),
									String.valueOf(pageSize), ordersDfhHandler);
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

						// The list reports positions one higher than dataList indices, so one is
						// subtracted. Position 1 opens dataList.get(0).
						Order order = dataList.get(position - 1);

						Intent intent = new Intent();
						intent.putExtra("order", order);
						intent.putExtra(
								"pageName",
								"待发货（OrdersDfhActivity）");
						intent.setClass(OrdersDfhActivity.this,
								OrdersDetailShowActivity.class);
						startActivity(intent);
						// After launching the detail screen, this list finishes and leaves
						// GlobalData's tracking.
						finish();
						GlobalData.getInstance().deleteActivity(
								OrdersDfhActivity.this);
					}
				});

		adapter = new OrdersDfhAdapter(OrdersDfhActivity.this,
				OrdersDfhActivity.this, dataList);

		lvShow = pullRefreshListView.getRefreshableView(); // 实际的 listView
		pullRefreshListView.setAdapter(adapter);

		this.ordersNone = (TextView) findViewById(R.id.orders_dfh_none);
	}

	/**
	 * 9000 is a network failure, 9014 carries the page reply as a JSONObject and 9012 the cancel
	 * reply. Other codes are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ServiceDefine.SERVICE_FAILED: // 网络连接失败
			ActivityUtils
					.setMessageShowStr(
							OrdersDfhActivity.this.getApplicationContext(),
							OrdersDfhActivity.this
									.getString(R.string.error_network_connection_failed));
			// Ends the spinner so the user can pull again. dataList and nextPage are untouched, so
			// the same page is requested next time.
			pullRefreshListView.onRefreshComplete();
			break;

		case ServiceDefine.SERVICE_ORDERS_LISTDFH: // 待发货分页列表查询成功
			JSONObject objJson = (JSONObject) msg.obj;
			analyzeJson(objJson);
			break;
		case ServiceDefine.SERVICE_ORDERS_CANCEL: // 取消订单
			// Only a success status reloads; any other status leaves the list as it is.
			if (ActivityUtils.getStatusJson(this, (JSONObject) msg.obj) == AppConstants.JSON_SUCCESS) {
				// Reload from page 1: the server's pages have moved up by the cancelled order.
				dataList.clear();
				nextPage = 1;
				// Notifies right after clearing so the list never draws rows from the emptied list
				// while the reload is in flight.
				adapter.notifyDataSetChanged();
				initData();
			}
			break;
		}
	}

	/**
	 * Status 0 appends one page. Status 1 means the login expired, so all tracked activities are
	 * closed and the login screen opens. Any other status only ends a pull-up's loading.
	 */
	private void analyzeJson(final JSONObject jsonObject) {
		try {
			int jsonResultCode = ActivityUtils.getStatusJson(
					OrdersDfhActivity.this, jsonObject);

			switch (jsonResultCode) {
			case AppConstants.JSON_SUCCESS: // 正常返回数据
				// A reply without a data object throws JSONException. The catch below reports it
				// with the network-failure message.
				JSONObject dataJson = jsonObject.getJSONObject("data");

				dataItemsList.clear();

				String totalPages = dataJson.optString("totalPages");

				this.totalPage = Integer.parseInt(totalPages);

				// Zero pages means the server has no orders in this state. The empty message
				// appears only if nothing was loaded earlier; otherwise the list stays visible.
				if (this.totalPage == 0) {
					pullRefreshListView.onRefreshComplete();
					if (dataList.size() == 0) {
						ordersNone.setVisibility(View.VISIBLE);
						StringFormatUtil formatStr = new StringFormatUtil(
								this, "暂无 等待发货 订单", "等待发货",
								android.R.color.holo_blue_light).fillColor();
						this.ordersNone.setText(formatStr.getResult());

						pullRefreshListView.setVisibility(View.GONE);
					} else {
						pullRefreshListView.setVisibility(View.VISIBLE);
						ordersNone.setVisibility(View.GONE);
					}
				} else {
					// The list field is read with optString and parsed again. It is accepted
					// whether it arrives as a JSON array or as a string holding one.
					JSONArray listJsonArr = new JSONArray(
							dataJson.optString("list"));

					for (int i = 0; i < listJsonArr.length(); i++) {
						JSONObject object = listJsonArr.getJSONObject(i);

						Order order = new Order();
						FlightInfo flightInfo = new FlightInfo();

						// Fields missing from an item become empty strings through optString, so
						// no order field here is set to null.
						order.setCreateTime(object.optString("createTime"));
						order.setWeight(object.optString("weight"));
						order.setTotalCharge(object.optString("totalCharge"));
						order.setOrderCode(object.optString("orderCode"));
						order.setDeposit(object.optString("deposit"));
						order.setReceiverTel(object.optString("receiverTel"));
						order.setIsPayOnDelivery(object
								.optString("isPayOnDelivery"));
						flightInfo.setStartCityText(object
								.optString("startCityText")); // 起始城市文本
						order.setPickupDriverId(object
								.optString("pickupDriverId"));
						order.setPickupType(object.optString("pickupType"));
						order.setCreatePickupTaskStartTime(object
								.optString("createPickupTaskStartTime"));
						order.setLogisticsStatus(object
								.optString("logisticsStatus"));
						order.setReceiverName(object.optString("receiverName"));
						flightInfo.setStartSiteBusinessPhone(object
								.optString("startSiteBusinessPhone"));
						order.setPickupDriverName(object
								.optString("pickupDriverName"));
						order.setOrderId(object.optString("orderId"));
						flightInfo.setStartSiteBusinessPerson(object
								.optString("startSiteBusinessPerson"));
						flightInfo.setStartSiteAllAddress(object
								.optString("startSiteAllDetailAddress"));
						flightInfo.setIsFreightCollect(object
								.optString("isFreightCollect"));
						flightInfo.setDepartureDate(object
								.optString("departureDateTime"));
						flightInfo.setEndCityText(object
								.optString("endCityText"));
						flightInfo.setEndCity(object.optString("endCity"));
						order.setGoodsCount(object.optString("goodsCount"));
						order.setPickupDriverAvatar(object
								.optString("pickupDriverAvatar"));
						order.setGoodsNames(object.optString("goodsNames"));
						flightInfo.setStartSite(object.optString("startSite"));
						order.setRemainCharge(object.optString("remainCharge"));
						flightInfo.setStartCity(object.optString("startCity"));
						flightInfo.setStartSiteText(object
								.optString("startSiteText"));
						order.setPayStatus(object.optString("payStatus"));
						order.setVolume(object.optString("volume"));
						order.setDeliverType(object.optString("deliverType"));
						order.setPickupDriverLicensePlateId(object
								.optString("pickupDriverLicensePlateId"));

						// Route and site fields go on a separate FlightInfo attached to the order.
						// The adapter reads endCityText from it.
						order.setFlightInfo(flightInfo);

						dataItemsList.addLast(order);
					}

					// On the first page the adapter is rebuilt over the same dataList and attached
					// again.
					if (nextPage == 1) {
						adapter = new OrdersDfhAdapter(OrdersDfhActivity.this,
								OrdersDfhActivity.this, dataList);
						pullRefreshListView.setAdapter(adapter);
					}

					// The page is appended to dataList in onPostExecute on the UI thread, not
					// here.
					new GetBottomDataTask().execute(dataItemsList);

					// Advanced at once, before the append finishes, so a second pull asks for the
					// page after this one.
					nextPage++;
				}
				break;
			case AppConstants.JSON_FAIL_TOKEN: // 登录失效
				GlobalData.getInstance().exit();
				Intent intent = new Intent();
				intent.setClass(OrdersDfhActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				pullRefreshListView.onRefreshComplete();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply is reported with the same network-failure message as a failed
			// connection.
			ActivityUtils
					.setMessageShowStr(
							OrdersDfhActivity.this,
							OrdersDfhActivity.this
									.getString(R.string.error_network_connection_failed));
			pullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Returns dataItemsList as its result, so the append to dataList and the scroll run in
	 * onPostExecute on the UI thread.
	 */
	private class GetBottomDataTask extends
			AsyncTask<LinkedList<Order>, Void, LinkedList<Order>> {
		@Override
		protected LinkedList<Order> doInBackground(LinkedList<Order>... params) {
			return dataItemsList;
		}

		@Override
		protected void onPostExecute(LinkedList<Order> result) {

			for (int i = 0; i < result.size(); i++) {
				dataList.add(result.get(i));
			}
			adapter.notifyDataSetChanged();

			pullRefreshListView.onRefreshComplete();

			// Scrolls the row at the old end, which is the first new order, to the top. On the
			// first load dataNum is 0, so the list stays at its start.
			lvShow.setSelectionFromTop(dataNum, 0);

			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			onBackCustomPressed();
			break;
		case R.id.list_dfh_cancel: // 取消订单
			// The tag holds the row's position in dataList, set by the adapter. The order is
			// captured now because the dialog answers later.
			cancelOrder = dataList.get((Integer) v.getTag());
			new AlertDialog.Builder(this).setMessage(getString(R.string.order_detail_cancel_message))
					.setPositiveButton(getString(R.string.ok_btn_text), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// The reply arrives in handleMessage as SERVICE_ORDERS_CANCEL,
								// which reloads from page 1 on success.
								WebUtils.cancelOrder(user.getAccessToken(), user.getUserId(), cancelOrder.getOrderId(), ordersDfhHandler);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(getString(R.string.cancel_btn_text), null).show();
			break;

		default:
			break;
		}
	}

	// 物理返回按键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackCustomPressed();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 重写返回事件，返回到主页
	private void onBackCustomPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one
		// on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		GlobalData.getInstance().deleteActivity(this);
	}

	/**
	 * 自定义handler，防止泄露
	 *
	 */
	static class OrdersDfhHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while a request is pending. Replies
		 * that arrive after that are dropped.
		 */
		private WeakReference<OrdersDfhActivity> mActivity;

		OrdersDfhHandler(OrdersDfhActivity activity) {
			mActivity = new WeakReference<OrdersDfhActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrdersDfhActivity activity = mActivity.get();

			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
}
