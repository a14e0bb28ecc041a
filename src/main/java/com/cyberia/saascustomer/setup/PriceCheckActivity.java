/*
 * Price checker screen: the user picks start and destination cities through the province list
 * screen, toggles whether a driver handles pickup and delivery, and queries priced flights.
 * initData runs on every resume, rebuilding the order, sender info and user from global state or
 * saved preferences and displaying the chosen cities. onClick validates input with dataCheck and
 * starts the query through WebUtils with this activity's handler. The handler forwards replies to
 * handleMessage, which re-enables the query button and passes the JSON to analyzeJson. analyzeJson
 * fills dataList and binds a PriceCheckAdapter that shares that same list to the flight table.
 */
package com.cyberia.saascustomer.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.PriceCheckInfo;
import com.cyberia.model.PriceExplainInfo;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.DeliverType;
import com.cyberia.model.dics.PickUpType;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.delivegoods.ProvinceListActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import fr.days.android.uitableview.view.UITableView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceCheckActivity extends Activity implements View.OnClickListener {

    /**
     * Set in initData from ActivityUtils.getUserInfo; its access token and user id are sent with
     * the query. The local variable of the same name in initData is separate and used only for the
     * sender lookup.
     */
    private User user;
    private Order order;
    private SenderInfo senderInfo;
    private TextView startCityTv;
    private TextView endCityTv;
    private TextView pickupStyleSwitchTv;
    private TextView deliverTypeSwitchTv;
    private Button queryBtn;
    /**
     * Passed by reference to each new adapter, so clearing or filling it changes what the table
     * reads.
     */
    private ArrayList<PriceCheckInfo> dataList = new ArrayList<PriceCheckInfo>();
    /**
     * Receives the query reply; the weak reference in PriceCheckHandler keeps pending replies from
     * holding a finished activity.
     */
    private Handler handler = new PriceCheckHandler(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_check);
        // Views must be bound before onResume, because initData writes the city labels.
        initView();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("查价器（PriceCheckActivity）"); //统计页面
        // Unlike the page calls above, these mark session time for the whole activity.
        MobclickAgent.onResume(this);		          //统计时长
        initData();
    }

    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("查价器（PriceCheckActivity）");
        MobclickAgent.onPause(this);
    }

    private void initData() {
        this.user = ActivityUtils.getUserInfo(this);
        order = GlobalData.getInstance().getOrder();
        // A fresh order is used only locally and is not stored back into GlobalData.
        if (order == null) {
            order = new Order();
        }

        senderInfo = order.getSenderInfo();

        User user = GlobalData.getInstance().getCurrentUser();
        // Same fallback as the personal center: reload the saved user when none is in memory or it
        // has no phone, then publish it globally.
        if (user == null || !Utils.isNotNull(user.getPhone())) {
            user = ActivityUtils.getUserSharePre(PriceCheckActivity.this);
            GlobalData.getInstance().setUser(user);
        }

        // When the order carries no sender province, the sender saved for this user's phone number
        // is loaded instead.
        if (senderInfo == null || !Utils.isNotNull(senderInfo.getSenderCityProvinceText())) {
            senderInfo = ActivityUtils.getSenderInfoPre(user.getPhone(), senderInfo, this);
        }

        if (Utils.isNotNull(senderInfo.getSenderCityProvinceText())) {
            // Province, prefecture and county texts are joined with no separator, e.g. "P" + "C" +
            // "X" gives "PCX"; without a province the label keeps its hint text, which dataCheck
            // treats as unset.
            startCityTv.setText(senderInfo.getSenderCityProvinceText() + senderInfo.getSenderCityPrefectureText() + senderInfo.getSenderCityCountyText());
        }

        // The destination comes from the receiver fields of the global order, so this screen only
        // redisplays whatever city those fields hold when it resumes.
        if (Utils.isNotNull(order.getReceiverProvinceText())) {
            endCityTv.setText(order.getReceiverProvinceText() + order.getReceiverCityPrefectureText() + order.getReceiverCityCountyText());
        }
    }

    private void initView() {
        View titleBackView = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(R.string.title_price_check));
        ImageButton titleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        titleBackBtn.setOnClickListener(this);
        LinearLayout startCityLl = (LinearLayout) findViewById(R.id.start_city_ll);
        startCityLl.setOnClickListener(this);
        startCityTv = (TextView) findViewById(R.id.start_city_tv);
        startCityTv.setOnClickListener(this);
        LinearLayout endCityLl = (LinearLayout) findViewById(R.id.end_city_ll);
        endCityLl.setOnClickListener(this);
        endCityTv = (TextView) findViewById(R.id.end_city_tv);
        endCityTv.setOnClickListener(this);
        RelativeLayout pickupStyleSwitchRl = (RelativeLayout) findViewById(R.id.pickup_type_switch_rl);
        pickupStyleSwitchRl.setOnClickListener(this);
        pickupStyleSwitchTv = (TextView) findViewById(R.id.pickup_type_switch_tv);
        // Selected means a driver does the pickup; both toggles start selected, so the default
        // query asks for driver pickup and driver delivery.
        pickupStyleSwitchTv.setSelected(true);
        pickupStyleSwitchTv.setOnClickListener(this);
        RelativeLayout deliverTypeSwitchRl = (RelativeLayout) findViewById(R.id.deliver_type_switch_rl);
        deliverTypeSwitchRl.setOnClickListener(this);
        deliverTypeSwitchTv = (TextView) findViewById(R.id.deliver_type_switch_tv);
        deliverTypeSwitchTv.setSelected(true);
        deliverTypeSwitchTv.setOnClickListener(this);
        queryBtn = (Button) findViewById(R.id.query_btn);
        queryBtn.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackPressed();
                break;
            case R.id.start_city_ll:
            case R.id.start_city_tv:
                Intent startCityIntent = new Intent(this, ProvinceListActivity.class);
                // CITY_STYLE tells the province list which end is being chosen: "IS_P" for the
                // start city, "IS_D" for the destination.
                startCityIntent.putExtra("CITY_STYLE", "IS_P");
                startActivity(startCityIntent);
                break;
            case R.id.end_city_ll:
            case R.id.end_city_tv:
                Intent endCityIntent = new Intent(this, ProvinceListActivity.class);
                endCityIntent.putExtra("CITY_STYLE", "IS_D");
                startActivity(endCityIntent);
                break;
            case R.id.pickup_type_switch_rl:
            case R.id.pickup_type_switch_tv:
                if (pickupStyleSwitchTv.isSelected()) {
                    pickupStyleSwitchTv.setSelected(false);
                } else {
                    pickupStyleSwitchTv.setSelected(true);
                }
                break;
            case R.id.deliver_type_switch_rl:
            case R.id.deliver_type_switch_tv:
                if (deliverTypeSwitchTv.isSelected()) {
                    deliverTypeSwitchTv.setSelected(false);
                } else {
                    deliverTypeSwitchTv.setSelected(true);
                }
                break;
            case R.id.query_btn:
                // Emptied before each query so new results are not appended to the previous list.
                dataList.clear();
                if (dataCheck()) {
                    try {
                        // The button stays disabled until handleMessage receives success or
                        // failure, preventing overlapping queries; the catch re-enables it if the
                        // call throws before sending.
                        queryBtn.setEnabled(false);
                        // Sends the prefecture and county codes of both ends; each toggle maps
                        // selected to the driver key and unselected to the user key of its type.
                        WebUtils.saleFlightListForCheckPrice(user.getAccessToken(), user.getUserId(), senderInfo.getSenderCityPrefecture(), senderInfo.getSenderCityCounty(),
                                order.getReceiverCityPrefecture(), order.getReceiverCityCounty(), pickupStyleSwitchTv.isSelected() ?
                                PickUpType.driver.getKey() : PickUpType.user.getKey(), deliverTypeSwitchTv.isSelected() ? DeliverType.driver.getKey() : DeliverType.user.getKey(), handler);
                    } catch (Exception e) {
                        queryBtn.setEnabled(true);
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    static class PriceCheckHandler extends Handler{
        private WeakReference<PriceCheckActivity> mActivity;

        PriceCheckHandler(PriceCheckActivity activity) {
            mActivity = new WeakReference<PriceCheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PriceCheckActivity activity = mActivity.get();
            if(activity != null){
                activity.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceDefine.SERVICE_VIEW_FLIGHT_PRICE: // 联网获取航班数据成功
                queryBtn.setEnabled(true);
                // On success the reply body arrives as a JSONObject in msg.obj.
                JSONObject objJson = (JSONObject) msg.obj;
                analyzeJson(objJson);
                break;
            case ServiceDefine.SERVICE_FAILED:
                queryBtn.setEnabled(true);
                ActivityUtils.setMessageShowStr(getApplicationContext(), getString(R.string.error_network_connection_failed));
                break;

            default:
                break;
        }
    }

    // 解析json
    private void analyzeJson(JSONObject jsonObject) {
        try {

            // Only success and token failure are acted on here; any other status code leaves the
            // list and table unchanged.
            int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // "list" is read as a string and parsed again; if it is missing, optString
                    // gives "" and new JSONArray("") throws JSONException, so the catch below
                    // shows the network error.
                    JSONArray listJsonArr = new JSONArray(dataJson.optString("list"));
                    for (int i = 0; i < listJsonArr.length(); i++) {
                        // 获取 array 对应数据
                        JSONObject object = listJsonArr.getJSONObject(i);
                        PriceCheckInfo priceCheckInfo = new PriceCheckInfo();
                        priceCheckInfo.setSaleFlightId(object.optString("flightId"));
                        priceCheckInfo.setMinFreightCharge(object.optString("minFreightCharge"));
                        priceCheckInfo.setStartCityText(object.optString("startCityText"));
                        priceCheckInfo.setStartCity(object.optString("startCity"));
                        priceCheckInfo.setStartSiteAddress(object.optString("startSiteAddress"));
                        priceCheckInfo.setStartSiteText(object.optString("startSiteText"));
                        priceCheckInfo.setEndCityText(object.optString("endCityText"));
                        // Unlike its neighbours this uses getString, so a flight without "endCity"
                        // throws and aborts parsing of the whole reply.
                        priceCheckInfo.setEndCity(object.getString("endCity"));
                        priceCheckInfo.setEndSiteAddress(object.optString("endSiteAddress"));
                        priceCheckInfo.setEndSiteText(object.optString("endSiteText"));
                        priceCheckInfo.setPickupType(object.optString("pickupType"));
                        priceCheckInfo.setDeliverType(object.optString("deliverType"));
                        priceCheckInfo.setIsCanFreightCollect(object.optString("isCanFreightCollect"));
                        priceCheckInfo.setCreatePickupTaskStartTime(object.optString("createPickupTaskStartTime"));
                        priceCheckInfo.setArriveDateTime(object.optString("arriveDateTime"));
                        priceCheckInfo.setDepartureDate(object.optString("departureDate"));
                        priceCheckInfo.setDepartureDate(object.optString("departureDateTime"));
                        priceCheckInfo.setArriveTime(object.optString("arriveTime"));
                        priceCheckInfo.setRunHours(object.optString("runHours"));
                        priceCheckInfo.setRunMinutes(object.optString("runMinutes"));
                        // setDepartureDate is called three times for each flight; this last call,
                        // with "departureDate", decides the stored value.
                        priceCheckInfo.setDepartureDate(object.optString("departureDate"));
                        priceCheckInfo.setDepartureDateTime(object.optString("departureDateTime"));
                        priceCheckInfo.setDepartureTime(object.optString("departureTime"));

                        // 获取体积价格
                        JSONArray volumePriceArr = new JSONArray(object.optString("volumePrice"));
                        ArrayList<PriceExplainInfo> volumePriceList = new ArrayList<PriceExplainInfo>();
                        for (int x = 0; x < volumePriceArr.length(); x++) {
                            PriceExplainInfo priceExplainInfo = new PriceExplainInfo();
                            JSONObject priceJson = volumePriceArr.getJSONObject(x);
                            priceExplainInfo.setRangeLeft(priceJson.optString("rangeLeft"));
                            priceExplainInfo.setRangeRight(priceJson.optString("rangeRight"));
                            priceExplainInfo.setRangeGrade(priceJson.optString("rangeGrade"));
                            priceExplainInfo.setPrice(priceJson.optString("price"));
                            volumePriceList.add(priceExplainInfo);
                        }
                        priceCheckInfo.setVolumePriceList(volumePriceList);

                        // 获取重量价格
                        JSONArray weightPriceArr = new JSONArray(object.optString("weightPrice"));
                        ArrayList<PriceExplainInfo> weightPriceList = new ArrayList<PriceExplainInfo>();
                        for (int x = 0; x < weightPriceArr.length(); x++) {
                            PriceExplainInfo priceExplainInfo = new PriceExplainInfo();
                            JSONObject priceJson = weightPriceArr.getJSONObject(x);
                            priceExplainInfo.setRangeLeft(priceJson.optString("rangeLeft"));
                            priceExplainInfo.setRangeRight(priceJson.optString("rangeRight"));
                            priceExplainInfo.setRangeGrade(priceJson.optString("rangeGrade"));
                            priceExplainInfo.setPrice(priceJson.optString("price"));
                            weightPriceList.add(priceExplainInfo);
                        }
                        priceCheckInfo.setWeightPriceList(weightPriceList);

                        dataList.add(priceCheckInfo);
                    }

                    // A new adapter is built for each successful reply and wraps the same
                    // dataList; the activity is passed both as the Activity that starts the detail
                    // screen and as its Context.
                    PriceCheckAdapter tableViewAdapter = new PriceCheckAdapter(PriceCheckActivity.this, PriceCheckActivity.this, dataList);
                    UITableView tableView = (UITableView) findViewById(R.id.flight_list);

                    tableView.setAdapter(tableViewAdapter);
                    // The adapter also handles row taps, opening the detail screen for the tapped
                    // flight.
                    tableView.setOnCellClickListener(tableViewAdapter);
                    break;
                case AppConstants.JSON_FAIL_TOKEN:
                    // An expired token clears the global session and sends the user to login;
                    // finish removes this screen so Back does not return to it.
                    GlobalData.getInstance().exit();
                    Intent intent = new Intent();
                    intent.setClass(PriceCheckActivity.this, LoginActivity.class);
                    startActivity(intent);
                    this.finish();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A malformed reply is reported as a network failure; the button was already
            // re-enabled in handleMessage.
            e.printStackTrace();
            ActivityUtils.setMessageShowStr(PriceCheckActivity.this, getString(R.string.error_network_connection_failed));
        }
    }

    /*
     * 判断输入是否为空
     */
    private Boolean dataCheck() {
        Boolean b;
        // A city counts as unset when its label is empty or still shows the placeholder button
        // text; the start city is checked first, so only one message appears at a time.
        if (!Utils.isNotNull(startCityTv.getText().toString()) || startCityTv.getText().toString().equals(getResources().getString(R.string.price_check_start_city_btn))) {
            ActivityUtils.setMessageShowId(PriceCheckActivity.this, this, R.string.price_check_start_city_in_not_null);
            b = false;
        }else if (!Utils.isNotNull(endCityTv.getText().toString()) || endCityTv.getText().toString().equals(getResources().getString(R.string.price_check_end_city_btn))){
            ActivityUtils.setMessageShowId(PriceCheckActivity.this, this, R.string.price_check_end_city_in_not_null);
            b = false;
        }else {
            b = true;
        }
        return b;
    }
}
