/*
 * Shows the logged-in user's orders that await sign-off as a paged list, ten orders per request,
 * and loads more when the list is pulled up from its end. Each request goes through
 * WebUtils.ddqsPagedList with ordersDqsHandler, whose handleMessage sends the reply either to
 * analyzeJson or to a failure message. analyzeJson builds Order and FlightInfo objects into
 * dataItemsList, and GetBottomDataTask then appends them to dataList, which OrdersDqsAdapter
 * renders, and scrolls to the first new row. These steps share nextPage, dataNum and the two
 * lists, and nextPage only advances after a reply with a nonzero page count. Tapping a row opens
 * its details and closes this screen, while a token failure sends the user to LoginActivity.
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
 * 待签收
 */
public class OrdersDqsActivity extends Activity implements View.OnClickListener {

    private ImageButton backBtn;
    private User user;
    private TextView ordersNone;
    private LinkedList<Order> dataList = new LinkedList<Order>();
    /**
     * Cleared on each successful reply, filled with the page's orders and handed to
     * GetBottomDataTask, which appends them to dataList as it notifies the adapter.
     */
    private LinkedList<Order> dataItemsList = new LinkedList<Order>();
    private OrdersDqsAdapter adapter;
    private PullToRefreshListView pullRefreshListView;
    /**
     * Size of dataList just before a pull-up request; after the new page is appended, row dataNum
     * (the first new order) is scrolled to the top, e.g. with 10 orders shown dataNum is 10 and
     * the 11th order becomes the top row.
     */
    private int dataNum;
    /**
     * Page count from the last successful reply; only its zero case is acted on, to show the empty
     * message.
     */
    private int totalPage = 1;
    /**
     * 1-based page number sent with the next request; it starts at 1 and goes up by one after each
     * reply that carried orders.
     */
    private int nextPage = 1;
    private int pageSize = 10;
    /**
     * Inner ListView of the pull-to-refresh widget, used to set the scroll position after
     * appending.
     */
    private ListView lvShow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_dqs);
        // The first page request is sent here, before initView; handleMessage later uses the list
        // view, adapter and empty-text view that initView creates.
        initData();
        initView();
    }

    public void onResume() {
        super.onResume();
        // The page name given to onPageStart matches the one given to onPageEnd in onPause, so the
        // analytics agent can pair the two.
        MobclickAgent.onPageStart("待签收（OrdersDqsActivity）");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("待签收（OrdersDqsActivity）");
        MobclickAgent.onPause(this);
    }

    private void initData() {
        // The stored user supplies the access token and user id for every page request.
        user = ActivityUtils.getUserInfo(this);
        try {
            // Asks for page nextPage, which is 1 here, of pageSize orders; the reply is handed to
            // ordersDqsHandler.
            WebUtils.ddqsPagedList(user.getAccessToken(), user.getUserId(),
                    String.valueOf(nextPage), String.valueOf(pageSize),
                    ordersDqsHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        View titleBackView = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(titleBackView, getApplicationContext(),
                getResources().getString(R.string.title_orders_dqs));

        backBtn = (ImageButton) findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);

        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pulling up from the bottom is enabled, so the gesture loads the next page instead
        // of reloading from the top.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshListView.getLoadingLayoutProxy(false, true)
                .setLastUpdatedLabel("上拉加载");
        pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
        pullRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        pullRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开以加载");

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 刷新
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records how many orders are shown before the new page arrives, so
                // GetBottomDataTask can scroll to the first appended row.
                dataNum = dataList.size();
                try {
                    // Requests the page after the last one loaded, with the same user, page size
                    // and handler as the first request.
                    WebUtils.ddqsPagedList(user.getAccessToken(),
                            user.getUserId(), String.valueOf(nextPage),
                            String.valueOf(pageSize), ordersDqsHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position is one higher than the dataList index because the pull-to-refresh list
                // puts a header row before the orders, so clicking position 1 opens
                // dataList.get(0).
                Order order = dataList.get(position - 1);
                Intent intent = new Intent();
                // The whole Order, with its FlightInfo, goes to the details screen as an extra,
                // along with this screen's label as pageName.
                intent.putExtra("order", order);
                intent.putExtra(
                        "pageName",
                        "待签收（OrdersDqsActivity）");
                intent.setClass(OrdersDqsActivity.this,
                        OrdersDetailShowActivity.class);
                startActivity(intent);
                // After the details screen is launched, this screen is finished and then passed to
                // GlobalData.deleteActivity.
                finish();
                GlobalData.getInstance().deleteActivity(OrdersDqsActivity.this);
            }
        });

        // The adapter holds the same dataList instance, so appending to dataList and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new OrdersDqsAdapter(this, dataList);

        lvShow = pullRefreshListView.getRefreshableView();
        pullRefreshListView.setAdapter(adapter);

        ordersNone = (TextView) findViewById(R.id.orders_dqs_none);
    }

    /**
     * The append happens in onPostExecute on the UI thread; doInBackground ignores its argument
     * and returns the dataItemsList field itself.
     */
    private class GetBottomDataTask extends
            AsyncTask<LinkedList<Order>, Void, LinkedList<Order>> {
        @Override
        protected void onPostExecute(LinkedList<Order> result) {
            for (int i = 0; i < result.size(); i++) 
            {
                // Rows are appended, not replaced, so each reply adds its page after the earlier
                // ones.
                dataList.add(result.get(i));
            }
            adapter.notifyDataSetChanged();
            pullRefreshListView.onRefreshComplete();
            // Scrolls the row at index dataNum to the top; on the first load dataNum is 0, so the
            // list starts at its first order.
            lvShow.setSelectionFromTop(dataNum, 0);
            super.onPostExecute(result);
        }

        @Override
        protected LinkedList<Order> doInBackground(
                LinkedList<Order>... params) {
            return dataItemsList;
        }

    }
    
    /**
     * Created as a field initializer, so it exists before onCreate calls initData and passes it to
     * the first request.
     */
    private Handler ordersDqsHandler = new OrdersDqsHandler(this);

    /**
     * Static with a weak reference, so a queued reply does not keep a closed activity alive; if
     * the activity has been collected, the message is dropped.
     */
    static class OrdersDqsHandler extends Handler {

        private WeakReference<OrdersDqsActivity> mActivity;

        OrdersDqsHandler(OrdersDqsActivity activity) {
            mActivity = new WeakReference<OrdersDqsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrdersDqsActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Replies are told apart by msg.what; any other value is ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {

        case ServiceDefine.SERVICE_ORDERS_LISTDQS:
            JSONObject objJson = (JSONObject) msg.obj;
            analyzeJson(objJson);
            break;

        // A failed request shows the network error and stops the loading indicator, leaving
        // nextPage unchanged so the next pull asks for the same page again.
        case ServiceDefine.SERVICE_FAILED:
            ActivityUtils.setMessageShowStr(getApplicationContext(),
                    getString(R.string.error_network_connection_failed));
            pullRefreshListView.onRefreshComplete();
            break;
        }
    }

    /**
     * 解析json数据
     * 
     * @param jsonObject
     */
    private void analyzeJson(JSONObject jsonObject) {
        try {
            // getStatusJson reads the reply's status code, which picks the case below.
            int jsonResultCode = ActivityUtils
                    .getStatusJson(this, jsonObject);

            // Status codes other than 0 and 1 only end a pull-up's loading, and nextPage
            // stays put.
            switch (jsonResultCode) {
            case AppConstants.JSON_SUCCESS: //0用户调用成功请求

                // Cleared before parsing, so dataItemsList holds only this reply's page.
                JSONObject dataJson = jsonObject.getJSONObject("data");
                dataItemsList.clear();

                String totalPages = dataJson.optString("totalPages");
                totalPage = Integer.parseInt(totalPages);

                // A page count of zero means there are no orders: the styled empty message
                // replaces the list, and nextPage stays at 1.
                if (totalPage == 0) 
                {
                    pullRefreshListView.onRefreshComplete();
                    ordersNone.setVisibility(View.VISIBLE);
                    StringFormatUtil formatStr = new StringFormatUtil(
                            this, "暂无 等待签收 订单", "等待签收",
                            android.R.color.holo_blue_light).fillColor();
                    ordersNone.setText(formatStr.getResult());
                    pullRefreshListView.setVisibility(View.GONE);
                } 
                else 
                {
                    // The list field is read as a string and parsed again into a JSONArray; every
                    // field is then read with optString, so a missing key gives an empty string
                    // rather than an exception.
                    JSONArray listJsonArr = new JSONArray(
                            dataJson.optString("list"));
                    for (int i = 0; i < listJsonArr.length(); i++) {
                        JSONObject object = listJsonArr.getJSONObject(i);
                        Order order = new Order();
                        FlightInfo flightInfo = new FlightInfo();
                        order.setCreateTime(object.optString("createTime"));
                        order.setWeight(object.optString("weight"));
                        order.setTotalCharge(object.optString("totalCharge"));
                        order.setOrderCode(object.optString("orderCode"));
                        order.setDeposit(object.optString("deposit"));
                        order.setReceiverTel(object.optString("receiverTel"));
                        order.setIsPayOnDelivery(object
                                .optString("isPayOnDelivery"));
                        flightInfo.setStartCityText(object
                                .optString("startCityText"));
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
                        order.setPickupDriverAvatar(object.optString("pickupDriverAvatar"));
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
                        // The site and city fields parsed above travel with the order through this
                        // FlightInfo; the adapter reads endCityText from it.
                        order.setFlightInfo(flightInfo);

                        // Orders go into dataItemsList; the task adds them to the shared dataList
                        // when it notifies the adapter.
                        dataItemsList.addLast(order);
                    }

                    // On the first page the adapter is rebuilt over the same dataList and set on
                    // the list view again.
                    if (nextPage == 1) {
                        adapter = new OrdersDqsAdapter(OrdersDqsActivity.this,
                                dataList);
                        pullRefreshListView.setAdapter(adapter);
                    }
                    new GetBottomDataTask().execute(dataItemsList);
                    // Advances only after a page with orders, e.g. once page 1 loads nextPage
                    // becomes 2 and the next pull asks for page 2.
                    nextPage++;
                }
                break;
                
            case AppConstants.JSON_FAIL_TOKEN: //1请重新登录
                
                //注销操作
                GlobalData.getInstance().exit();
                Intent intent = new Intent();
                intent.setClass(OrdersDqsActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                
                break;
            default:
                pullRefreshListView.onRefreshComplete();
                break;
            }
        } catch (JSONException e) {
            // Malformed JSON shows the network error and stops the loading indicator, with
            // nextPage unchanged.
            e.printStackTrace();
            ActivityUtils.setMessageShowStr(OrdersDqsActivity.this,
                    getString(R.string.error_network_connection_failed));
            pullRefreshListView.onRefreshComplete();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back_btn:
            onBackPressed();
            break;
        case R.id.logisticss_details_btn: // 物流详情
            // The button's tag, set by OrdersDqsAdapter, is the row's adapter position, so it
            // indexes dataList directly with no header offset.
            Intent intent = new Intent(this, OrderLogisticssDetailActivity.class);
            intent.putExtra("orderId", dataList.get((Integer) v.getTag()).getOrderId());
            startActivity(intent);
            break;
        }
    }

}
