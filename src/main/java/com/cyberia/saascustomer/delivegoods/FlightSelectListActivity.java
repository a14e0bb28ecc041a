/*
 * Lists the flights on sale for the current order's route and lets the user pick one. initData
 * takes the order from GlobalData, makes sure its sender has a prefecture, shows a loading dialog
 * and asks WebUtils.ListSaleFlight for flights. The reply goes through the weak-referenced
 * FlightSelectListHandler to handleMessage and analyzeJson. analyzeJson inflates one row per entry
 * into flightListLL and adds the parsed FlightInfo to flightList in the same order. Tapping a row
 * stores that flight and its estimated price in the order and opens AttachServiceActivity. A token
 * failure sends the user to login, and back returns to ReceiverInfoActivity.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.FlightInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.DateUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可选航班列表
 */
public class FlightSelectListActivity extends Activity implements View.OnClickListener {

    private ProgressDialog dialog = null;

    /**
     * Filled in step with the rows of flightListLL, so a row's tag is its index here.
     */
    private List<FlightInfo> flightList = new ArrayList<FlightInfo>();

    private Handler flightSelectListHandler = new FlightSelectListHandler(this);

    private ImageButton backBtn;
    private LinearLayout flightListLL;

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_flight_select);
        GlobalData.getInstance().addActivity(this);

        // initData runs before initView, so flightListLL is not assigned yet when the request is
        // sent; rows are only added when the reply is handled.
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("可选班次列表（FlightSelectListActivity）");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("可选班次列表（FlightSelectListActivity）");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.setDialogDismiss(dialog);
    }

    private void initData() {
        order = GlobalData.getInstance().getOrder();
        // Without an order in GlobalData no request is made and no dialog is shown, so the list
        // stays empty.
        if (null == order) {
            order = new Order();
        } else {
            try {
                // The loading dialog is dismissed on a failure, a reply, an unknown message, a
                // JSONException or the redirect below.
                dialog = ActivityUtils.setDialog(this, "", getApplication().getResources().getString(R.string.dialog_loading_data));
                User user = ActivityUtils.getUserInfo(this);
                SenderInfo senderInfo = order.getSenderInfo();
                // Sender info without a prefecture is replaced by the copy stored for the user's
                // phone. That copy is accepted only if it has a prefecture and the order has a
                // pickup type. When the order's own sender already has a prefecture, the pickup
                // type is not checked.
                if (null == senderInfo || !Utils.isNotNull(senderInfo.getSenderCityPrefecture())) {
                    senderInfo = ActivityUtils.getSenderInfoPre(user.getPhone(), senderInfo, this);
                    if (Utils.isNotNull(senderInfo.getSenderCityPrefecture()) && Utils.isNotNull(order.getPickupType())) {
                        this.order.setSenderInfo(senderInfo);
                        GlobalData.getInstance().setOrder(order);
                    } else {
                        // Otherwise the dialog is closed, MainActivity is opened, a message is
                        // shown and this screen closes without asking for flights.
                        ActivityUtils.setDialogDismiss(dialog);
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity.class);
                        startActivity(intent);
                        ActivityUtils.setMessageShowStr(this, "发货人信息异常");
                        finish();
                        return;
                    }
                }

                // The route is sent as sender and receiver prefecture and county, together with
                // weight, volume, pickup type and delivery type from the order.
                WebUtils.ListSaleFlight(user.getAccessToken(),
                        user.getUserId(),
                        senderInfo.getSenderCityPrefecture(),
                        order.getReceiverCityPrefecture(),
                        senderInfo.getSenderCityCounty(),
                        order.getReceiverCityCounty(),
                        order.getWeight(),
                        order.getVolume(),
                        order.getPickupType(),
                        order.getDeliverType(),
                        flightSelectListHandler);

            } catch (JSONException e) {
                // A JSONException while building the request only closes the dialog; no message is
                // shown and the list stays empty.
                e.printStackTrace();
                ActivityUtils.setDialogDismiss(dialog);
            }
        }
    }

    private void initView() {
        View view = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.title_flight_list));

        backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);

        flightListLL = (LinearLayout) findViewById(R.id.flight_list);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackCustomPressed();
                break;
            default:
                break;
        }
    }


    /**
     * Handler
     */
    static class FlightSelectListHandler extends Handler {
        // 定义一个弱引用
        private WeakReference<FlightSelectListActivity> mActivity;

        // 初始化弱引用
        FlightSelectListHandler(FlightSelectListActivity activity) {
            mActivity = new WeakReference<FlightSelectListActivity>(activity);
        }

        // 重写系统自带的handleMessage方法
        @Override
        public void handleMessage(Message msg) {
            FlightSelectListActivity activity = mActivity.get();
            if (activity != null) {// 不为null
                activity.handleMessage(msg);// 调用handleMessage
            }
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 网络连接失败
            case ServiceDefine.SERVICE_FAILED:
                // A network failure closes the dialog and shows the failure message; the list
                // stays as it was.
                ActivityUtils.setDialogDismiss(dialog);
                ActivityUtils.setMessageShowStr(getApplicationContext(),
                        getString(R.string.error_network_connection_failed));
                break;
            // 航班列表返回
            case ServiceDefine.SERVICE_SALE_FLIGHT:
                // The dialog is dismissed again after parsing, which covers replies whose status
                // is not JSON_SUCCESS.
                JSONObject objJson = (JSONObject) msg.obj;
                analyzeJson(objJson);
                ActivityUtils.setDialogDismiss(dialog);
                break;
            default:
                // Any other message still closes the dialog so it does not stay on screen.
                ActivityUtils.setDialogDismiss(dialog);
                break;
        }
    }

    /**
     * 解析数据
     *
     * @param jsonObject 接口返回数据
     */
    private void analyzeJson(JSONObject jsonObject) {
        try {
            int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // data and list are read with getters that throw when missing; every field of
                    // an entry uses optString, which gives an empty string for a missing key
                    // instead of failing.
                    JSONArray listJsonArr = dataJson.getJSONArray("list");
                    for (int i = 0; i < listJsonArr.length(); i++) {
                        JSONObject object = listJsonArr.getJSONObject(i);
                        FlightInfo flightInfo = new FlightInfo();
                        // Each entry gets its own row inflated from activity_flight_common without
                        // a parent, and the row is added to flightListLL at the end of the loop.
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View flightView = inflater.inflate(R.layout.activity_flight_common, null);

                        // 预估费用
                        TextView flightEstimateChargeTv = (TextView) flightView.findViewById(R.id.flight_estimate_charge_tv);

                        // The raw estimateCharge string is converted by Utils.double2DecimalNum,
                        // and that value is put into the flight_estimate_charge format string.
                        flightInfo.setEstimateChargeFlight(Utils.double2DecimalNum(object.optString("estimateCharge")));
                        flightEstimateChargeTv.setText(String.format(getResources().getString(R.string.flight_estimate_charge), flightInfo.getEstimateChargeFlight()));
                        // 历时
                        TextView flightRunHoursTv = (TextView) flightView.findViewById(R.id.flight_run_hours_tv);
                        flightInfo.setRunHours(object.optString("runHours"));
                        // The run time is shown through DateUtils.transHoursToDays, and both dates
                        // below through transDateToShortTimeDate.
                        flightRunHoursTv.setText((DateUtils.transHoursToDays(flightInfo.getRunHours())));
                        // 起运地
                        TextView flightStartCityTv = (TextView) flightView.findViewById(R.id.flight_start_city_text_tv);
                        flightInfo.setStartCity(object.optString("startCity"));
                        flightInfo.setStartCityText(object.optString("startCityText"));
                        flightStartCityTv.setText(flightInfo.getStartCityText());
                        // 起运日期
                        TextView flightStartDateTv = (TextView) flightView.findViewById(R.id.flight_start_date_tv);
                        flightInfo.setDepartureTime(object.optString("departureDateTime"));
                        flightStartDateTv.setText(DateUtils.transDateToShortTimeDate(flightInfo.getDepartureTime()));
                        // 目的地
                        TextView flightEndCityTv = (TextView) flightView.findViewById(R.id.flight_end_city_text_tv);
                        flightInfo.setEndCity(object.optString("endCity"));
                        flightInfo.setEndCityText(object.optString("endCityText"));
                        flightEndCityTv.setText(flightInfo.getEndCityText());
                        // 目的地到达日期
                        TextView flightEndDateTv = (TextView) flightView.findViewById(R.id.flight_end_date_tv);
                        flightInfo.setArriveDateTime(object.optString("arriveDateTime"));
                        flightEndDateTv.setText(DateUtils.transDateToShortTimeDate(flightInfo.getArriveDateTime()));
                        // 价格说明
                        TextView flightPriceExplainTv = (TextView) flightView.findViewById(R.id.flight_price_explain_tv);
                        flightInfo.setPriceDesc(object.optString("priceDesc"));
                        flightPriceExplainTv.setText(flightInfo.getPriceDesc());
                        // 航班ID
                        TextView flightSaleIdTv = (TextView) flightView.findViewById(R.id.flight_sale_id_tv);
                        flightInfo.setSaleFlightId(object.optString("saleFlightId"));
                        flightSaleIdTv.setText(flightInfo.getSaleFlightId());

                        // These fields are not shown in the row; they travel to later screens
                        // inside the FlightInfo stored on the order.
                        flightInfo.setFlightId(object.optString("flightId"));

                        flightInfo.setStartSiteText(object.optString("startSiteText"));
                        flightInfo.setStartSiteAllAddress(object.optString("startSiteAddress"));
                        flightInfo.setEndSiteText(object.optString("endSiteText"));
                        flightInfo.setEndSiteAllAddress(object.optString("endSiteAddress"));
                        flightInfo.setEndSiteBusinessPhone(object.optString("endSiteBusinessPhone"));

                        flightInfo.setIsFreightCollect(object.optString("isCanFreightCollect"));
                        flightInfo.setInsuredValueMinCharge(object.optString("insuredValueMinCharge"));
                        flightInfo.setInsuredValueRate(object.optString("insuredValueRate"));
                        flightInfo.setArriveTime(object.optString("arriveTime"));

                        //选中事件
                        flightView.setTag(i);
                        flightView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlightInfo flightInfo = flightList.get((Integer) v.getTag());
                                //赋值填写订单所需数据
                                order.setFlightInfo(flightInfo);
                                // The flight's estimated charge becomes the order's estimated
                                // price before the order is put back into GlobalData.
                                order.setEstimatePrice(flightInfo.getEstimateChargeFlight());
                                //设置值
                                GlobalData.getInstance().setOrder(order);

                                Intent intent = new Intent();
                                intent.setClass(FlightSelectListActivity.this, AttachServiceActivity.class);
                                // This list stays open underneath AttachServiceActivity.
                                startActivity(intent);
                            }
                        });
                        flightListLL.addView(flightView);
                        flightList.add(flightInfo);
                    }
                    ActivityUtils.setDialogDismiss(dialog);
                    break;
                case AppConstants.JSON_FAIL_TOKEN:
                    // An expired token clears the app's state through GlobalData.exit, opens
                    // LoginActivity and closes this screen.
                    GlobalData.getInstance().exit();
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Rows added before the exception stay on screen; the dialog is closed and the failure
            // message is shown.
            e.printStackTrace();
            ActivityUtils.setDialogDismiss(dialog);
            ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
        }
    }


    /**
     * 系统返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackCustomPressed before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCustomPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 自定义返回事件
    private void onBackCustomPressed() {
        // Back returns to ReceiverInfoActivity, reusing an existing instance if there is one, then
        // this screen finishes and leaves the activity list.
        Intent intent = new Intent(this, ReceiverInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        GlobalData.getInstance().deleteActivity(this);
    }
}
