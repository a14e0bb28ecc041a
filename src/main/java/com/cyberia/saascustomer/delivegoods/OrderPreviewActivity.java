/*
 * Shows a read-only preview of the order being built, covering route, goods, sender, receiver,
 * fees and extra services, and creates the order on the server when submit is tapped. onCreate
 * looks up the views, then initData fills them from the Order held in GlobalData. If the sender
 * info still has no prefecture after a fallback load, initData leaves for MainActivity instead.
 * Submit opens a progress dialog and calls WebUtils.OrderAdd with orderPreviewHandler, so the
 * reply comes back as a Message to handleMessage. On success, analyzeJson rebuilds the order from
 * the reply, stores it in GlobalData and moves to PayActivity or MainActivity; a token failure
 * goes to LoginActivity.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.FlightInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.DeliverType;
import com.cyberia.model.dics.PickUpType;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.StringFormatSizeColorUtil;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData sets user, order, flightInfo and senderInfo, and the submit branch of onClick reads
 * them back to build the request, so submit depends on initData having completed.
 */
public class OrderPreviewActivity extends Activity implements View.OnClickListener {
    private ImageButton backBtn;
    private ImageButton submitBtn;
    private TextView startCityTv;
    private TextView endCityTv;
    private TextView arriveTimeTv;
    private TextView goodsNameTv;
    private TextView goodsWeightTv;
    private TextView goodsVolumeTv;
    private TextView goodsNumTv;
    private TextView insuredValueTv;
    private TextView deliverNameTv;
    private TextView deliverTelTv;
    private TextView deliverAddressTv;
    private TextView startSiteAddress;
    private TextView startSiteTel;
    private TextView receiverNameTv;
    private TextView receiverTelTv;
    private TextView receiverAddressTv;
    private TextView endSiteAddress;
    private TextView endSiteTel;
    private TextView shipFeeTv;
    private TextView freightCollectOverchargeTv;
    private TextView insuredValueFeeTv;
    private TextView depositTv;
    private TextView additionalServicesTv;
    /**
     * Comes from GlobalData or from shared preferences in initData; its access token and user id
     * are sent with the order request.
     */
    private User user;
    /**
     * Starts as the GlobalData order, or a new empty Order, and is replaced in analyzeJson by an
     * object built from the server reply.
     */
    private Order order;
    private FlightInfo flightInfo;
    /**
     * Unlike order and flightInfo, analyzeJson does not replace this object; it updates a few of
     * its fields in place and attaches it to the new order.
     */
    private SenderInfo senderInfo;
    /**
     * Null until submit is tapped; it is dismissed when a failure or the order reply is handled.
     */
    private ProgressDialog dialog = null;
    /**
     * The handler is created during field initialisation, so it is bound to the looper of the
     * thread that constructs the activity, and the reply is processed on that thread.
     */
    private Handler orderPreviewHandler = new OrderPreviewHandler(this);

    /**
     * Static and holding only a weak reference, so messages still queued for it do not keep a
     * closed activity from being collected.
     */
    static class OrderPreviewHandler extends Handler {
        private WeakReference<OrderPreviewActivity> mActivity;

        OrderPreviewHandler(OrderPreviewActivity activity) {
            mActivity = new WeakReference<OrderPreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderPreviewActivity activity = mActivity.get();
            // Once the activity has been collected, late replies are dropped without effect.
            if (null != activity) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, because initData writes into the views that initView caches.
        setContentView(R.layout.activity_receiving_order_preview);
        // Registers this screen in GlobalData's activity list; onBackCustomPressed removes it
        // again.
        GlobalData.getInstance().addActivity(this);
        initView();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking. The same page name is passed to onPageEnd in onPause, so the start
        // and end events pair up.
        MobclickAgent.onPageStart("订单预览（ReceivingOrderPreviewActivity）");
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单预览（ReceivingOrderPreviewActivity）");
        MobclickAgent.onPause(this);
    }

    private void initData() {
        // When the current user's phone is not set according to Utils.isNotNull, the user stored
        // in shared preferences is loaded and written back to GlobalData.
        user = GlobalData.getInstance().getCurrentUser();
        if (!Utils.isNotNull(user.getPhone())) {
            user = ActivityUtils.getUserSharePre(this);//获取用户信息
            GlobalData.getInstance().setUser(user);
        }

        // An empty Order is used when GlobalData holds none, so the getters below always have an
        // object to call.
        order = GlobalData.getInstance().getOrder();
        if (order == null) {
            order = new Order();
        }
        senderInfo = order.getSenderInfo();
        // Sender info is loaded from the saved data for this phone when it is absent or has no
        // prefecture. A prefecture is what counts as valid; without one, MainActivity is opened,
        // an error message is shown and this screen closes.
        if (senderInfo == null || !Utils.isNotNull(senderInfo.getSenderCityPrefecture())) {
            // The saved sender info for this phone is loaded, with the current object passed in,
            // which may be null.
            senderInfo = ActivityUtils.getSenderInfoPre(user.getPhone(), senderInfo, this);
            if (Utils.isNotNull(senderInfo.getSenderCityPrefecture())) {
                order.setSenderInfo(senderInfo);
                GlobalData.getInstance().setOrder(order);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                // The return keeps the view filling below from running on a screen that is already
                // finishing.
                ActivityUtils.setMessageShowStr(this, "发货人信息异常");
                finish();
                return;
            }
        }
        // flightInfo is taken from the order and used directly by every route, site and fee line
        // that follows.
        flightInfo = order.getFlightInfo();
        // This suffix is appended to the weight, volume, ship fee and insured fee lines to mark
        // those figures as estimates.
        String feeState = "（估）";
        startCityTv.setText(String.format(getString(R.string.order_preview_start_city), flightInfo.getStartCityText()));
        endCityTv.setText(String.format(getString(R.string.order_preview_end_city), flightInfo.getEndCityText()));
        arriveTimeTv.setText(String.format(getString(R.string.order_preview_arrive_time), flightInfo.getArriveTime()));
        goodsNameTv.setText(String.format(getString(R.string.order_preview_goods_name), order.getGoodsNames()));
        goodsWeightTv.setText(String.format(getString(R.string.order_preview_goods_weight), order.getWeight()) + feeState);
        goodsVolumeTv.setText(String.format(getString(R.string.order_preview_goods_volume), order.getVolume()) + feeState);
        goodsNumTv.setText(String.format(getString(R.string.order_preview_goods_num), order.getGoodsCount()));
        insuredValueTv.setText(String.format(getString(R.string.order_preview_insured_value), order.getInsuredValue()));
        // Sender lines use senderInfo, which may be the freshly loaded copy rather than the one
        // originally on the order.
        deliverNameTv.setText(String.format(getString(R.string.order_preview_deliver_name), senderInfo.getSenderName()));//发货人姓名
        deliverTelTv.setText(String.format(getString(R.string.order_preview_deliver_tel), senderInfo.getSenderTel()));//发货人电话
        deliverAddressTv.setText(String.format(getString(R.string.order_preview_deliver_address), senderInfo.getSenderAllAddress()));//发货人地址
        startSiteAddress.setText(String.format(getResources().getString(R.string.order_preview_start_site_address), flightInfo.getStartSiteAllAddress()));
        startSiteTel.setText(String.format(getResources().getString(R.string.order_preview_start_site_tel), flightInfo.getStartSiteBusinessPhone()));
        receiverNameTv.setText(String.format(getString(R.string.order_preview_reciver_name), order.getReceiverName()));
        receiverTelTv.setText(String.format(getString(R.string.order_preview_reciver_tel), order.getReceiverTel()));
        receiverAddressTv.setText(String.format(getString(R.string.order_preview_reciver_address), order.getReceiverAllAddress()));

        // The end site address is joined with a fixed note. StringFormatSizeColorUtil is given the
        // whole text, the note and a style, and its result is set as SPANNABLE so that any spans
        // it carries are kept.
        String siteAddressStr = String.format(getResources().getString(R.string.order_preview_end_site_address), flightInfo.getEndSiteAllAddress());
        String s = "(注：目前本地区仅支持在该地址提货。)";
        String wholeStr = siteAddressStr + s;
        StringFormatSizeColorUtil strSizeColor = new StringFormatSizeColorUtil(this, wholeStr,
                s, R.style.order_site_address).fillStyle();
        endSiteAddress.setText(strSizeColor.getResult(), TextView.BufferType.SPANNABLE);
        endSiteTel.setText(String.format(getResources().getString(R.string.order_preview_end_site_tel), flightInfo.getEndSiteBusinessPhone()));
        shipFeeTv.setText(String.format(getString(R.string.order_preview_ship_fee), flightInfo.getEstimateChargeFlight()) + feeState);
        insuredValueFeeTv.setText(String.format(getString(R.string.order_preview_insured_value_fee), order.getInsuredValueFee()) + feeState);


        // Each service is appended with a trailing "、", so the text always ends with one. Example:
        // with isFastened "1", isFreightCollect "0" and isCanFreightCollectOvercharge "0", the
        // text is pickup text、deliver text、reinforce text、insured text、.
        String additionalServicesStr = "";

        additionalServicesStr += PickUpType.getText(order.getPickupType()) + "、";

        //发货方式
        if (PickUpType.driver.getKey().equals(order.getPickupType())) {
            startSiteAddress.setVisibility(View.GONE);
            startSiteTel.setVisibility(View.GONE);
            deliverAddressTv.setVisibility(View.VISIBLE);
        } else {
            startSiteAddress.setVisibility(View.VISIBLE);
            startSiteTel.setVisibility(View.VISIBLE);
            deliverAddressTv.setVisibility(View.GONE);
        }

        additionalServicesStr += DeliverType.getText(order.getDeliverType()) + "、";
        //提货方式
        if (DeliverType.driver.getKey().equals(order.getDeliverType())) {
            endSiteAddress.setVisibility(View.GONE);
            endSiteTel.setVisibility(View.GONE);
            receiverAddressTv.setVisibility(View.VISIBLE);
        } else {
            endSiteAddress.setVisibility(View.VISIBLE);
            endSiteTel.setVisibility(View.VISIBLE);
            receiverAddressTv.setVisibility(View.GONE);
        }

        // Only the exact string "1" counts as set. equals is called on the flag itself, so it must
        // not be null.
        if (order.getIsFastened().equals("1")) {
            additionalServicesStr += getResources().getString(R.string.order_preview_reinforce_pack) + "、";
        }
        // The insured entry is appended on every path, whatever order.getIsInsured() holds.
        additionalServicesStr += getResources().getString(R.string.order_preview_insured) + "、";

        if (flightInfo.getIsFreightCollect().equals("1")) {
            additionalServicesStr += getResources().getString(R.string.order_preview_freight_collect) + "、";
        }

        // The overcharge fee line is filled and shown only when this flag is "1"; otherwise it is
        // hidden and no entry is added to the services text.
        if (flightInfo.getIsCanFreightCollectOvercharge().equals("1")) {
            freightCollectOverchargeTv.setVisibility(View.VISIBLE);
            additionalServicesStr += getResources().getString(R.string.order_preview_freight_collect_overcharge_text) + "、";
            freightCollectOverchargeTv.setText(String.format(
                    getResources().getString(R.string.order_preview_freight_collect_overcharge),
                    flightInfo.getFreightCollectOvercharge()));
        } else {
            freightCollectOverchargeTv.setVisibility(View.GONE);
        }
        additionalServicesTv.setText(additionalServicesStr);
    }

    /**
     * The back button is looked up inside the header view rather than the whole layout. Both
     * buttons route their clicks to onClick.
     */
    private void initView() {
        View view = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.title_order_preview));
        backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);
        submitBtn = (ImageButton) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        startCityTv = (TextView) findViewById(R.id.order_preview_start_city_tv);
        endCityTv = (TextView) findViewById(R.id.order_preview_end_city_tv);
        arriveTimeTv = (TextView) findViewById(R.id.order_preview_arrive_time_tv);
        goodsNameTv = (TextView) findViewById(R.id.order_preview_goods_name_tv);
        goodsWeightTv = (TextView) findViewById(R.id.order_preview_goods_weight_tv);
        goodsVolumeTv = (TextView) findViewById(R.id.order_preview_goods_volumn_tv);
        goodsNumTv = (TextView) findViewById(R.id.order_preview_goods_num_tv);
        insuredValueTv = (TextView) findViewById(R.id.order_preview_insured_value_tv);
        deliverNameTv = (TextView) findViewById(R.id.order_preview_deliver_name_tv);
        deliverTelTv = (TextView) findViewById(R.id.order_preview_deliver_tel_tv);
        deliverAddressTv = (TextView) findViewById(R.id.order_preview_deliver_address_tv);
        receiverNameTv = (TextView) findViewById(R.id.order_preview_reciver_name_tv);
        startSiteAddress = (TextView) findViewById(R.id.order_preview_start_site_address_tv);
        startSiteTel = (TextView) findViewById(R.id.order_preview_start_site_tel_tv);
        receiverTelTv = (TextView) findViewById(R.id.order_preview_reciver_tel_tv);
        receiverAddressTv = (TextView) findViewById(R.id.order_preview_reciver_address_tv);
        endSiteAddress = (TextView) findViewById(R.id.order_preview_end_site_address_tv);
        endSiteTel = (TextView) findViewById(R.id.order_preview_end_site_tel_tv);
        shipFeeTv = (TextView) findViewById(R.id.order_preview_ship_fee_tv);
        freightCollectOverchargeTv = (TextView) findViewById(R.id.order_preview_freight_collect_overcharge_tv);
        insuredValueFeeTv = (TextView) findViewById(R.id.order_preview_insured_value_fee_tv);
        additionalServicesTv = (TextView) findViewById(R.id.order_preview_additional_services);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; only the two buttons registered in initView send clicks
        // here.
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackCustomPressed();
                break;
            case R.id.submit_btn:
                try {
                    // The progress dialog is opened before the request. The request's reply
                    // arrives through orderPreviewHandler, where the dialog is closed.
                    dialog = ActivityUtils.setDialog(this, "", getApplication().getResources().getString(R.string.dialog_create_order));
                    // Sender fields come from senderInfo, route and freight-collect flags from
                    // flightInfo, and goods, receiver and service choices from order, all as set
                    // by initData. The result is delivered later to orderPreviewHandler.
                    WebUtils.OrderAdd(user.getAccessToken(),
                            user.getUserId(),
                            flightInfo.getSaleFlightId(),
                            order.getGoodsNames(),
                            order.getGoodsCount(),
                            order.getVolume(),
                            order.getWeight(),
                            senderInfo.getSenderName(),
                            senderInfo.getSenderTel(),
                            senderInfo.getSenderCityProvince(),
                            senderInfo.getSenderCityProvinceText(),
                            senderInfo.getSenderCityPrefecture(),
                            senderInfo.getSenderCityPrefectureText(),
                            senderInfo.getSenderCityCounty(),
                            senderInfo.getSenderCityCountyText(),
                            senderInfo.getSenderDetailAddress(),
                            senderInfo.getSenderAllAddress(),
                            order.getReceiverName(),
                            order.getReceiverTel(),
                            order.getReceiverProvince(),
                            order.getReceiverProvinceText(),
                            order.getReceiverCityPrefecture(),
                            order.getReceiverCityPrefectureText(),
                            order.getReceiverCityCounty(),
                            order.getReceiverCityCountyText(),
                            order.getReceiverDetailAddress(),
                            order.getReceiverAllAddress(),//收货人地址
                            order.getPickupType(),//发货方式
                            order.getDeliverType(),//提货方式
                            flightInfo.getIsFreightCollect(),//是否到付运费
                            order.getIsPayOnDelivery(),//是否代收货款
                            order.getIsInsured(),//是否保险
                            order.getInsuredValue(), //保价金额
                            order.getIsFastened(),//是否加固
                            flightInfo.getIsCanFreightCollectOvercharge(),//是否开通运费到付超获
                            flightInfo.getFreightCollectOvercharge(),//运费到付超获费用
                            orderPreviewHandler);
                } catch (JSONException e) {
                    // When the request cannot be built, the dialog opened above is closed, so the
                    // screen does not stay blocked.
                    e.printStackTrace();
                    ActivityUtils.setDialogDismiss(dialog);
                }
                break;

            default:
                break;
        }


    }

    /**
     * Called by OrderPreviewHandler only while the activity is still referenced; codes other than
     * the two below are ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceDefine.SERVICE_FAILED:
                ActivityUtils.setDialogDismiss(dialog);
                // On a connection failure the dialog is closed and an error is shown; the preview
                // stays open, so submit can be tapped again.
                ActivityUtils.setMessageShowStr(getApplicationContext(), getString(R.string.error_network_connection_failed));
                break;
            case ServiceDefine.SERVICE_ORDER_ADD:
                JSONObject objJson = (JSONObject) msg.obj;
                // The dialog is closed after analyzeJson returns, whichever branch it took,
                // including the success path that has already closed it.
                analyzeJson(objJson);
                ActivityUtils.setDialogDismiss(dialog);
                break;
            default:
                break;
        }
    }

    private void analyzeJson(JSONObject jsonObject) {
        try {
            // Only success and token failure are acted on here; any other status code leaves the
            // screen as it is.
            int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    // getJSONObject throws JSONException when "data" or "detail" is absent, and
                    // the catch below then shows the network error. The detail fields use
                    // optString, which yields "" for a missing key, so absent fields become empty
                    // strings instead of errors.
                    JSONObject jsonObj = jsonObject.getJSONObject("data");
                    JSONObject detailJson = jsonObj.getJSONObject("detail");
                    // New objects replace the previewed ones, so fields the reply does not carry,
                    // such as goods names or weight, are not present on the stored order.
                    order = new Order();
                    flightInfo = new FlightInfo();

                    order.setOrderId(detailJson.optString("orderId"));
                    order.setOrderCode(detailJson.optString("orderCode"));
                    flightInfo.setDepartureDate(detailJson.optString("departureDate"));
                    order.setDeposit(detailJson.optString("deposit"));
                    // Only the sender's county and full address are overwritten; the sender's
                    // other fields keep their previewed values.
                    senderInfo.setSenderCityCounty(detailJson.optString("senderCityCounty"));
                    senderInfo.setSenderCityCountyText(detailJson.optString("senderCityCountyText"));
                    senderInfo.setSenderAllAddress(detailJson.optString("senderAddress"));
                    order.setReceiverDetailAddress(detailJson.optString("receiverDetailAddress"));
                    order.setReceiverAllAddress(detailJson.optString("receiverAddress"));
                    order.setPickupType(detailJson.optString("pickupType"));
                    order.setDeliverType(detailJson.optString("deliverType"));
                    order.setIsPayOnDelivery(detailJson.optString("isPayOnDelivery"));
                    order.setInsuredValueFee(detailJson.optString("insuredValueFee"));
                    order.setIsPickupTask(detailJson.optString("isPickupTask"));
                    order.setPickupTaskId(detailJson.optString("pickupTaskId"));
                    order.setIsDeliverTask(detailJson.optString("isDeliverTask"));
                    order.setDeliverTaskId(detailJson.optString("deliverTaskId"));
                    order.setIsWeight(detailJson.optString("isWeight"));
                    order.setPickupFee(detailJson.optString("pickupFee"));
                    order.setDeliverFee(detailJson.optString("deliverFee"));
                    order.setShipFee(detailJson.optString("shipFee"));
                    order.setFastenedFee(detailJson.optString("fastenedFee"));
                    order.setPickupDiscount(detailJson.optString("pickupDiscount"));
                    order.setDeliverDiscount(detailJson.optString("deliverDiscount"));
                    order.setOrderDiscount(detailJson.optString("orderDiscount"));
                    order.setTotalCharge(detailJson.optString("totalCharge"));
                    order.setLogisticsStatus(detailJson.optString("logisticsStatus"));
                    order.setPayStatus(detailJson.optString("payStatus"));
                    order.setOrderStatus(detailJson.optString("orderStatus"));

                    flightInfo.setFlightId(detailJson.optString("flightId"));
                    flightInfo.setStartCity(detailJson.optString("startCity"));
                    flightInfo.setStartCityText(detailJson.optString("startCityText"));
                    flightInfo.setEndCity(detailJson.optString("endCity"));
                    flightInfo.setEndCityText(detailJson.optString("endCityText"));
                    flightInfo.setStartSite(detailJson.optString("startSite"));
                    flightInfo.setStartSiteText(detailJson.optString("startSiteText"));
                    flightInfo.setEndSite(detailJson.optString("endSite"));
                    flightInfo.setEndSiteText(detailJson.optString("endSiteText"));
                    flightInfo.setDepartureTime(detailJson.optString("departureDateTime"));
                    flightInfo.setArriveTime(detailJson.optString("arriveDateTime"));
                    flightInfo.setRunHours(detailJson.optString("runHours"));
                    flightInfo.setRunMinutes(detailJson.optString("runMinutes"));
                    flightInfo.setStartSiteBusinessPerson(detailJson.optString("startSiteBusinessPerson"));
                    flightInfo.setStartSiteBusinessPhone(detailJson.optString("startSiteBusinessPhone"));
                    flightInfo.setStartSiteAllAddress(detailJson.optString("startSiteAllDetailAddress"));
                    flightInfo.setEndSiteBusinessPerson(detailJson.optString("endSiteBusinessPerson"));
                    flightInfo.setEndSiteBusinessPhone(detailJson.optString("endSiteBusinessPhone"));
                    flightInfo.setEndSiteAllAddress(detailJson.optString("endSiteAllDetailAddress"));
                    order.setCreatePickupTaskStartTime(detailJson.optString("createPickupTaskStartTime"));
                    order.setSitePickupEndTime(detailJson.optString("sitePickupEndTime"));
                    order.setFlightInfo(flightInfo);
                    order.setSenderInfo(senderInfo);
                    // The rebuilt order is stored in GlobalData before the next screen starts, so
                    // the screen that opens next can read it from there.
                    GlobalData.getInstance().setOrder(order);
                    Intent intent = new Intent();
                    // Only payStatus "2" leads to MainActivity with the pending-shipment page
                    // name; any other value, including an empty one, leads to PayActivity with the
                    // attach-service page name.
                    if (detailJson.optString("payStatus").equals("2")) {
                        intent.putExtra("pageName", "待发货（OrdersDfhActivity）");
                        intent.setClass(OrderPreviewActivity.this, MainActivity.class);
                    } else {
                        intent.putExtra("pageName", "附加服务（AttachServiceActivity）");
                        intent.setClass(OrderPreviewActivity.this, PayActivity.class);
                    }
                    // GlobalData.exit() runs before the next screen starts; this activity
                    // registered itself with GlobalData in onCreate.
                    GlobalData.getInstance().exit();
                    startActivity(intent);
                    ActivityUtils.setDialogDismiss(dialog);
                    break;
                case AppConstants.JSON_FAIL_TOKEN:
                    // On an expired or invalid token, the user goes to LoginActivity and this
                    // screen finishes.
                    GlobalData.getInstance().exit();
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(OrderPreviewActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    OrderPreviewActivity.this.finish();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is reported as a network error after the dialog is closed.
            ActivityUtils.setDialogDismiss(dialog);
            ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same route as the title back button, and super.onKeyDown
        // still receives the event afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCustomPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackCustomPressed() {
        Intent intent = new Intent(this, AttachServiceActivity.class);
        // REORDER_TO_FRONT brings an AttachServiceActivity that is already in the task to the
        // front instead of starting another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
        // Removes this screen from the GlobalData list it joined in onCreate.
        GlobalData.getInstance().deleteActivity(this);
    }
}
