/*
 * Shows the signed-in user's order history as a list that loads more pages when pulled up from the
 * bottom. The first page is requested in onCreate, and each pull requests the page in nextPage.
 * Replies come back as messages through a static handler, which holds the activity only weakly and
 * calls handleMessage. analyzeJson parses one page into dataItemsList. GetBottomDataTask then
 * appends that page to dataList on the UI thread; dataList is the same list the adapter reads.
 * Tapping a row opens the order detail screen and closes this one; an expired token sends the user
 * to login.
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

public class OrdersHistoryActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Built at field initialisation so it exists before initData sends the first request that
	 * reports to it.
	 */
	private Handler ordersHistoryHandler = new OrdersHistoryfHandler(this);
	
	private OrdersHistoryAdapter adapter;
	private PullToRefreshListView pullRefreshListView;
	//容器
	private LinkedList<Order> dataList = new LinkedList<Order>();
	//底部
	private LinkedList<Order> dataItemsList = new LinkedList<Order>();
	
	private ImageButton backBtn;
	
	private User user;
	private int totalPage = 1;  //总共页
	/**
	 * Page number the next request asks for; starts at 1 and goes up by one after each non-empty
	 * page is parsed.
	 */
	private int nextPage = 1;		//当前总页
	private int pageSize = 10;		//页面大小
	/**
	 * Row count before the latest pull, used after appending to scroll the first new row to the
	 * top.
	 */
	private int dataNum;  //对象数量
	private ListView lvShow = null;
	
	private TextView ordersNone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_history);
		// The data request is sent before the views exist; this relies on the reply being handled
		// later through the handler, after initView has set up pullRefreshListView.
		initData();
		initView();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in onResume and onPause under the same name so each
		// visit is timed as a pair.
		MobclickAgent.onPageStart("待签收（OrdersHistoryActivity）");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("待签收（OrdersHistoryActivity）");
		MobclickAgent.onPause(this);
	}
	private void initData() {
		user = ActivityUtils.getUserInfo(this); 
		try {
			WebUtils.historyPagedList(user.getAccessToken(), user.getUserId(), 
					String.valueOf(nextPage), String.valueOf(pageSize), 
					ordersHistoryHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		View titleBackView = findViewById(R.id.head_title_back_view);
		ActivityUtils.setTitle(titleBackView, getApplicationContext(), 
				getResources().getString(R.string.title_orders_history));
		backBtn = (ImageButton)findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(this);
		
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		// Only pulling up from the bottom is enabled, so the refresh listener always means "load
		// the next page", never "reload from the start".
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");  
		pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");  
		pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");  
		pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Recorded before the request so onPostExecute can scroll there: with 10 rows
				// loaded, dataNum is 10 and row 10 (the 11th order) ends up at the top.
				dataNum = dataList.size();
				try {
					WebUtils.historyPagedList(user.getAccessToken(), user.getUserId(), 
							String.valueOf(nextPage), String.valueOf(pageSize), 
							ordersHistoryHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are one ahead of dataList indexes here, so tapping the first
				// order (position 1) reads index 0.
				Order order = dataList.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("order", order);
				intent.putExtra("pageName", "待签收（OrdersHistoryActivity）");
				intent.setClass(OrdersHistoryActivity.this, OrdersDetailShowActivity.class);
				startActivity(intent);
				// The detail screen is started and this activity is finished and dropped from
				// GlobalData's activity list, so going back from the detail screen does not return
				// to this list instance.
				finish();
				GlobalData.getInstance().deleteActivity(OrdersHistoryActivity.this);
			}
		});
				
		adapter = new OrdersHistoryAdapter(OrdersHistoryActivity.this, dataList);
		lvShow = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setAdapter(adapter);
		
		ordersNone = (TextView)findViewById(R.id.orders_history_none);
	}
	
	/**
	 * Called by OrdersHistoryfHandler on the thread that runs the handler; messages of any other
	 * type are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ServiceDefine.SERVICE_FAILED:
			ActivityUtils.setMessageShowStr(getApplicationContext(), 
					getString(R.string.error_network_connection_failed));
			// Stops the loading indicator so another pull is possible after a failure.
			pullRefreshListView.onRefreshComplete();
			break;
		case ServiceDefine.SERVICE_ORDERS_LIST_HISTORY:
			JSONObject objJson = (JSONObject) msg.obj;
			analyzeJson(objJson);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Handles one page reply. A status of success with zero total pages shows the empty message if
	 * nothing was loaded yet. A non-zero count parses the "list" array into orders and starts
	 * GetBottomDataTask to append them. An invalid token exits to login; any other status just
	 * ends the refresh.
	 */
	private void analyzeJson(JSONObject jsonObject) {
		try {
			int jsonResultCode = ActivityUtils.getStatusJson(OrdersHistoryActivity.this, jsonObject);
			switch (jsonResultCode) {
			case AppConstants.JSON_SUCCESS:
				JSONObject dataJson = jsonObject.getJSONObject("data");
				
				dataItemsList.clear();
				
				String totalPages = dataJson.optString("totalPages");
				
				totalPage = Integer.parseInt(totalPages);
				// The empty state replaces the list only if no rows were loaded before; otherwise
				// the rows already shown stay visible.
				if (totalPage == 0) {
					pullRefreshListView.onRefreshComplete();
					if (dataList.size() == 0) {
						ordersNone.setVisibility(View.VISIBLE);
						// Builds "暂无 已签收 订单" with the word "已签收" coloured light blue.
						StringFormatUtil formatStr = new StringFormatUtil(this, "暂无 已签收 订单", "已签收", android.R.color.holo_blue_light).fillColor();
						ordersNone.setText(formatStr.getResult());
						pullRefreshListView.setVisibility(View.GONE);
					} else {
						pullRefreshListView.setVisibility(View.VISIBLE);
						ordersNone.setVisibility(View.GONE);
					}
				} else {
					// The "list" value is read as a string and parsed again; optString gives an
					// empty string when the key is absent, and parsing that throws JSONException,
					// which is handled below.
					JSONArray listJsonArr = new JSONArray(dataJson.optString("list"));
					for (int i = 0; i < listJsonArr.length(); i++) {
						JSONObject object = listJsonArr.getJSONObject(i);
						Order order = new Order();
						FlightInfo flightInfo = new FlightInfo();
						
						// Each field uses optString, so a missing key becomes an empty string
						// rather than an exception; route and site fields go into the nested
						// FlightInfo.
						order.setCreateTime(object.optString("createTime"));
						order.setWeight(object.optString("weight"));
						order.setTotalCharge(object.optString("totalCharge"));
						order.setOrderCode(object.optString("orderCode"));
						order.setDeposit(object.optString("deposit"));
						order.setReceiverTel(object.optString("receiverTel"));
						order.setIsPayOnDelivery(object.optString("isPayOnDelivery"));
						flightInfo.setStartCityText(object.optString("startCityText"));
						order.setPickupDriverId(object.optString("pickupDriverId"));
						order.setPickupType(object.optString("pickupType"));
						order.setCreatePickupTaskStartTime(object.optString("createPickupTaskStartTime"));
						order.setLogisticsStatus(object.optString("logisticsStatus"));
						order.setReceiverName(object.optString("receiverName"));
						flightInfo.setStartSiteBusinessPhone(object.optString("startSiteBusinessPhone"));
						order.setPickupDriverName(object.optString("pickupDriverName"));
						order.setOrderId(object.optString("orderId"));
						
						flightInfo.setStartSiteBusinessPerson(object.optString("startSiteBusinessPerson"));
						flightInfo.setStartSiteAllAddress(object.optString("startSiteAllDetailAddress"));
						flightInfo.setIsFreightCollect(object.optString("isFreightCollect"));
						flightInfo.setDepartureDate(object.optString("departureDateTime"));
						flightInfo.setEndCityText(object.optString("endCityText"));
						flightInfo.setEndCity(object.optString("endCity"));
						
						order.setGoodsCount(object.optString("goodsCount"));
						order.setPickupDriverAvatar(object.optString("pickupDriverAvatar"));
						order.setGoodsNames(object.optString("goodsNames"));
						flightInfo.setStartSite(object.optString("startSite"));
						order.setRemainCharge(object.optString("remainCharge"));
						
						flightInfo.setStartCity(object.optString("startCity"));
						flightInfo.setStartSiteText(object.optString("startSiteText"));
						order.setPayStatus(object.optString("payStatus"));
						order.setVolume(object.optString("volume"));
						order.setDeliverType(object.optString("deliverType"));
						order.setPickupDriverLicensePlateId(object.optString("pickupDriverLicensePlateId"));
						
						order.setFlightInfo(flightInfo);
						// Parsed orders go into dataItemsList; the task adds them to dataList,
						// which the adapter reads, when it notifies the adapter.
						dataItemsList.addLast(order);
					}
					
					// On the first page a fresh adapter is bound over the same dataList, replacing
					// the one set up in initView.
					if (nextPage == 1) {
						adapter = new OrdersHistoryAdapter(OrdersHistoryActivity.this, dataList);
						pullRefreshListView.setAdapter(adapter);
					}
					new GetBottomDataTask().execute(dataItemsList);
					// Advanced only after a non-empty page has been parsed, so a failed or error
					// reply repeats the same page on the next pull.
					nextPage = nextPage + 1;
				}
				break;
			case AppConstants.JSON_FAIL_TOKEN:
				// GlobalData.exit is called before starting LoginActivity, and this screen then
				// finishes.
				GlobalData.getInstance().exit();
				Intent intent = new Intent();
				intent.setClass(OrdersHistoryActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				pullRefreshListView.onRefreshComplete();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ActivityUtils.setMessageShowStr(OrdersHistoryActivity.this, 
					getString(R.string.error_network_connection_failed));
			// Reports a parse error as a network failure and frees the pull-to-refresh control.
			pullRefreshListView.onRefreshComplete();
		}
	}
	
	//上拉加载后追加数据并刷新列表
	private class GetBottomDataTask extends AsyncTask<LinkedList<Order>, Void, LinkedList<Order>> {
		@Override
		protected LinkedList<Order> doInBackground(LinkedList<Order>... params) {
			// Returns the field rather than params[0]; both refer to dataItemsList because that is
			// what execute is called with.
			return dataItemsList;
		}
		
		@Override
		protected void onPostExecute(LinkedList<Order> result) {
			for(int i = 0; i < result.size(); i++){
				dataList.add(result.get(i));
			}
			adapter.notifyDataSetChanged();
			pullRefreshListView.onRefreshComplete();
			lvShow.setSelectionFromTop(dataNum, 0);
			super.onPostExecute(result);
		}
	}
	
	static class OrdersHistoryfHandler extends Handler {
		   /**
		    * A weak reference lets a pending reply arrive after the activity is gone without
		    * keeping it in memory; such replies are dropped.
		    */
		   private WeakReference <OrdersHistoryActivity> mActivity;
		   OrdersHistoryfHandler(OrdersHistoryActivity activity) {
			   mActivity=new WeakReference<OrdersHistoryActivity>(activity);
		   }
		   @Override
		   public void handleMessage(Message msg) {
			   final OrdersHistoryActivity activity = mActivity.get();
			   if (activity != null) {
				   activity.handleMessage(msg);
		       }
		   }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			// The title bar back button acts like the system back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
}
