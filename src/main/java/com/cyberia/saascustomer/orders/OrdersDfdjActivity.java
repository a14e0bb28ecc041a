/*
 * Shows this user's orders from the server page by page, loading the next page of pageSize entries
 * whenever the list is pulled up from its end. initData and each pull-up call
 * WebUtils.wfdjPagedList, and replies come back as Messages on ordersDfdjHandler, which forwards
 * them to handleMessage and then analyzeJson. analyzeJson parses one page into dataItemsList, and
 * GetBottomDataTask appends that page to dataList, the list the adapter reads, then scrolls to the
 * first new row. nextPage and dataNum carry paging state between a request and its reply. Tapping
 * a row opens OrdersDetailShowActivity, and a token failure sends the user to LoginActivity.
 */
package com.cyberia.saascustomer.orders;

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

public class OrdersDfdjActivity extends Activity implements View.OnClickListener {

    private PullToRefreshListView pullRefreshListView;
    /**
     * Backing list shared with the adapter; it only grows, one page at a time, and is never
     * cleared in this class.
     */
    private LinkedList<Order> dataList = new LinkedList<Order>();
    /**
     * Holds only the page parsed from the latest list reply; it is cleared before each parse and
     * then handed to GetBottomDataTask.
     */
    private LinkedList<Order> dataItemsList = new LinkedList<Order>();
    private OrdersDfdjAdapter adapter; //适配器
    private TextView ordersNone;

    /**
     * Parsed from the reply's "totalPages"; only its zero check is used, to tell "no orders at
     * all" from a normal page.
     */
    private int totalPage = 1;
    /**
     * 1-based page number sent with each request; after the first non-empty reply it becomes 2, so
     * the next pull-up asks for page 2.
     */
    private int nextPage = 1;
    private int pageSize = 10;
    /**
     * Row count taken just before a pull-up request, used after the append to scroll to the first
     * new row; it stays 0 for the initial load.
     */
    private int dataNum;
    private ListView lvShow = null;

    private ImageButton backBtn;
    private User user;

    /**
     * Built here so the same handler goes to every request and to the adapter; it holds the
     * activity only weakly.
     */
    private Handler ordersDfdjHandler = new OrdersDfdjHandler(OrdersDfdjActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_dfdj);
        // Registered in the global activity list. It is removed again wherever this screen
        // finishes itself (item click, back key, title back button).
        GlobalData.getInstance().addActivity(this);
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("待付定金（OrdersDfdjActivity）"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("待付定金（OrdersDfdjActivity）");
        MobclickAgent.onPause(this);
    }

    /**
     * Sends the first request, for page nextPage (1) with pageSize (10) rows; the result arrives
     * later through ordersDfdjHandler.
     */
    private void initData() {
        user = ActivityUtils.getUserInfo(OrdersDfdjActivity.this);
        try {
            WebUtils.wfdjPagedList(user.getAccessToken(), user.getUserId(), String.valueOf(nextPage), String.valueOf(pageSize), ordersDfdjHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the title back button, the pull-up list and its listeners, and the empty-state text.
     */
    private void initView() {
        View titleBackView = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(R.string.title_orders_dfdj));
        backBtn = (ImageButton) findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pulling past the end refreshes, so the control serves as "load more" and pull-down
        // refresh is off.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
        pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
        pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Remember how many rows exist now so GetBottomDataTask can scroll to the first
                // appended one.
                dataNum = dataList.size();
                try {
                    WebUtils.wfdjPagedList(user.getAccessToken(), user.getUserId(), String.valueOf(nextPage), String.valueOf(pageSize), ordersDfdjHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the list's header row, so position 1 maps to dataList index
                // 0.
                Order order = dataList.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("pageName", "待付定金（OrdersDfdjActivity）");
                intent.putExtra("order", order);
                intent.setClass(OrdersDfdjActivity.this, OrdersDetailShowActivity.class);
                startActivity(intent);
                // The detail screen replaces this one, so it is finished and dropped from the
                // global activity list.
                finish();
                GlobalData.getInstance().deleteActivity(OrdersDfdjActivity.this);
            }
        });

        //初始化适配器对象
        adapter = new OrdersDfdjAdapter(this, dataList, GlobalData.getInstance().getCurrentUser(), ordersDfdjHandler);
        // Kept so GetBottomDataTask can reposition the list after appending rows.
        lvShow = pullRefreshListView.getRefreshableView();
        pullRefreshListView.setAdapter(new OrdersDfdjAdapter(this, dataList, user, ordersDfdjHandler));

        ordersNone = (TextView) findViewById(R.id.orders_dfdj_none);
    }

    /**
     * 消息处理机制
     *
     * @param msg 消息体
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceDefine.SERVICE_ORDERS_LISTDFDJ:
                JSONObject objJson = (JSONObject) msg.obj;
                analyzeJson(objJson, ServiceDefine.SERVICE_ORDERS_LISTDFDJ);
                break;

            case ServiceDefine.SERVICE_ORDERS_CANCEL:
                objJson = (JSONObject) msg.obj;
                analyzeJson(objJson, ServiceDefine.SERVICE_ORDERS_CANCEL);
                break;

            case ServiceDefine.SERVICE_FAILED:
                ActivityUtils.setMessageShowStr(OrdersDfdjActivity.this.getApplicationContext(), getString(R.string.error_network_connection_failed));
                pullRefreshListView.onRefreshComplete();
                break;

            default:
                break;
        }
    }

    /**
     * On success, style selects between parsing a page and refreshing after a cancel.
     */
    private void analyzeJson(JSONObject jsonObject, int style) {
        try {
            // Status 0 means success and 1 means not logged in. Any other status only ends a
            // pull-up's loading.
            int jsonResultCode = ActivityUtils.getStatusJson(OrdersDfdjActivity.this, jsonObject);
            switch (jsonResultCode) {
                //没有错误
                case AppConstants.JSON_SUCCESS:
                    if (style == ServiceDefine.SERVICE_ORDERS_LISTDFDJ) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // Cleared first so only this reply's orders are appended, not the previous
                        // page again.
                        dataItemsList.clear();

                        String totalPages = dataJson.optString("totalPages");
                        totalPage = Integer.parseInt(totalPages);
                        // Zero pages means the server has no such orders. The empty text replaces
                        // the list only if nothing was loaded before, and StringFormatUtil colours
                        // the given substring of that message.
                        if (totalPage == 0) {
                            pullRefreshListView.onRefreshComplete();
                            if (dataList.size() == 0) {
                                ordersNone.setVisibility(View.VISIBLE);
                                StringFormatUtil formatStr = new StringFormatUtil(OrdersDfdjActivity.this, "暂无 未付定金 订单", "未付定金", android.R.color.holo_blue_light).fillColor();
                                ordersNone.setText(formatStr.getResult());
                                pullRefreshListView.setVisibility(View.GONE);
                            } else {
                                pullRefreshListView.setVisibility(View.VISIBLE);
                                ordersNone.setVisibility(View.GONE);
                            }
                        } else {
                            // "list" is read as a string and parsed into a JSONArray; missing
                            // fields in each entry become empty strings through optString.
                            JSONArray listJsonArr = new JSONArray(dataJson.getString("list"));
                            for (int i = 0; i < listJsonArr.length(); i++) {
                                JSONObject object = listJsonArr.getJSONObject(i);

                                Order order = new Order();
                                order.setCreateTime(object.optString("createTime"));
                                order.setWeight(object.optString("weight"));
                                order.setTotalCharge(object.optString("totalCharge"));
                                order.setOrderCode(object.optString("orderCode"));
                                order.setDeposit(object.optString("deposit"));
                                order.setReceiverTel(object.optString("receiverTel"));
                                order.setIsPayOnDelivery(object.optString("isPayOnDelivery"));

                                // Route and site fields are collected in a FlightInfo and attached
                                // to the order below.
                                FlightInfo flightInfo = new FlightInfo();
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

                                dataItemsList.addLast(order);
                            }

                            // For the first page a new adapter over dataList is stored in the
                            // field and set on the list, so the later notifyDataSetChanged calls
                            // reach the adapter the list actually shows.
                            if (nextPage == 1) {
                                adapter = new OrdersDfdjAdapter(OrdersDfdjActivity.this, dataList, user, ordersDfdjHandler);
                                pullRefreshListView.setAdapter(adapter);
                            }

                            // The page is appended later, on the UI thread, while nextPage
                            // advances right away so the next pull-up already asks for the
                            // following page.
                            new GetBottomDataTask().execute(dataItemsList);
                            nextPage++;
                        }
                    } else if (style == ServiceDefine.SERVICE_ORDERS_CANCEL) {
                        // A cancel reply only asks the adapter to redraw; dataList is not changed
                        // here.
                        adapter.notifyDataSetChanged();
                    }
                    break;

                //用户未登录
                case AppConstants.JSON_FAIL_TOKEN:
                    // Not logged in: clear the global activities and open the login screen.
                    GlobalData.getInstance().exit();
                    Intent intent = new Intent();
                    intent.setClass(OrdersDfdjActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    // Any other status just ends the loading indicator, leaving the list
                    // unchanged.
                    pullRefreshListView.onRefreshComplete();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ActivityUtils.setMessageShowStr(OrdersDfdjActivity.this, getString(R.string.error_network_connection_failed));
            pullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackPressed();
                GlobalData.getInstance().deleteActivity(this);
                break;

            default:
                break;
        }
    }

    /**
     * Static with a weak reference so a pending reply does not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    static class OrdersDfdjHandler extends Handler {

        private WeakReference<OrdersDfdjActivity> mActivity;

        OrdersDfdjHandler(OrdersDfdjActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrdersDfdjActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * 异步加载，上拉加载更多
     */
    private class GetBottomDataTask extends AsyncTask<LinkedList<Order>, Void, LinkedList<Order>> {

        @Override
        protected LinkedList<Order> doInBackground(LinkedList<Order>... params) {
            return dataItemsList;
        }

        @Override
        protected void onPostExecute(LinkedList<Order> result) {
            super.onPostExecute(result);
            // Rows are added in server order after the existing ones.
            for (int i = 0; i < result.size(); i++) {
                dataList.add(result.get(i));
            }
            adapter.notifyDataSetChanged();
            pullRefreshListView.onRefreshComplete();
            // With 10 rows shown before the pull-up, dataNum is 10 and the list is placed with
            // index 10 at the top.
            lvShow.setSelectionFromTop(dataNum, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            GlobalData.getInstance().deleteActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
