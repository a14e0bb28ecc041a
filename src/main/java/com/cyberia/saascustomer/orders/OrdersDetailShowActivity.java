/*
 * Shows one order's details, fetched from the server, and lets the user act on the order according
 * to the list page that opened it. onCreate binds the views, and each onResume reads the "order"
 * and "pageName" extras and sends the detail request. The reply comes back as a Message through
 * the weak-reference handler to handleMessage, which passes the JSON to analyzeJson. analyzeJson
 * fills the shared order, its FlightInfo and SenderInfo, sets every text and visibility, and
 * builds the insured-fee popup. Clicks then use that filled order to edit, pay, cancel, show
 * tracking or go back to the page named by pageName.
 */
package com.cyberia.saascustomer.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.FlightInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.DeliverType;
import com.cyberia.model.dics.DepositPayStatus;
import com.cyberia.model.dics.LogisticsStatus;
import com.cyberia.model.dics.PickUpType;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.delivegoods.PayActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.StringFormatSizeColorUtil;
import com.cyberia.saascustomer.utils.StringFormatUtil;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************
 * 待发货、待定金、待运费、待签收
 * 订单管理安卓客户端未改版详情页
 ********************************************************/
public class OrdersDetailShowActivity extends Activity implements View.OnClickListener {
    /**
     * Server replies are posted here, and the static handler below forwards them to
     * handleMessage(Message) only while this activity can still be reached through its weak
     * reference.
     */
    private Handler handler = new OrdersDetailfHandler(this);
    // 发送跳转来此页面的当前页面标题名
    private String pageNameIntent;
    // 标题
    private ImageButton backBtn;
    /**
     * Gets a click listener in analyzeJson only when the logistics status is below pickup_success;
     * otherwise it is hidden, so the edit page can't be opened later.
     */
    private ImageButton editBtn;

    // 初始数据
    private User user;
    /**
     * Starts as the Parcelable from the intent, which supplies the orderId for the detail request;
     * analyzeJson then overwrites its fields from the server reply before it is passed to the edit
     * and pay pages.
     */
    private Order order;
    /**
     * Loading dialog created in initData and closed by handleMessage or analyzeJson.
     */
    private ProgressDialog dialog;
    // 初始popupwindow
    private PopupWindow pop = null;

    // 初始控件
    private TextView orderCodeTv;// 订单编号
    private TextView logisticssStateTv;// 物流状态
    private TextView startCityTv;// 出发城市
    private TextView endCityTv;// 到达城市
    private TextView arriveTimeTv;// 预计送达
    private TextView goodsNameTv;// 物品名称
    private TextView goodsWeightTv;// 物品重量
    private TextView goodsVolumeTv;// 物品体积
    private TextView goodsNumTv;// 货物件数
    private TextView insuredValueTv;// 保价金额
    private TextView deliverNameTv;// 发货人名称
    private TextView deliverTelTv;// 发货人电话
    private TextView deliverAddressTv;// 发货人地址
    private TextView receiverNameTv;// 收货人名称
    /**
     * Shown with startSiteTel only when the pickup type is not driver pickup; with driver pickup
     * the sender address shows instead.
     */
    private TextView startSiteAddress;// 出发站地址
    private TextView startSiteTel;// 出发站电话
    private TextView receiverTelTv;// 收货人电话
    private TextView receiverAddressTv;// 收货人地址
    /**
     * Shown with endSiteTel only when the deliver type is not driver delivery; its text ends with
     * a styled note appended in analyzeJson.
     */
    private TextView endSiteAddress;// 到达站地址
    private TextView endSiteTel;// 到达站电话
    private TextView shipFeeTv;// 运费
    private TextView insuredValueFeeTv;// 保险费
    private TextView fastenedFeeTv;// 加固费
    private TextView remainChargeTv;// 尾款
    private TextView depositTv;//定金
    private TextView shipDiscountTv;// 运费折扣
    private TextView freightCollectOverchargeTv;// 其他费用
    private TextView additionalServicesTv;// 运输附加服务
    /**
     * Visibility is set by pageName in analyzeJson; for a pageName that matches none of its
     * branches, it keeps whatever the layout gives it.
     */
    private LinearLayout bottomMenuLl;// 底部按钮
    private TextView paySumTv;// 付款金额
    /**
     * Labelled and shown only for the deposit and remaining-charge pages; a click opens
     * PayActivity.
     */
    private Button payBtn;// 按钮
    /**
     * Shown only when the page was opened from the pending-shipment list and the order has not yet
     * reached pickup_driver_start.
     */
    private Button cancelBtn;// 按钮

    /******************************************************
     * 视图相关的部分
     *****************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up the views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_detail_show);
        // Registers this page in GlobalData's activity list; onBackCustomPressed removes it again
        // with deleteActivity.
        GlobalData.getInstance().addActivity(this);
        // Views are bound here, once, because every later detail reply writes into these fields.
        initView();
    }

    /**
     * Runs after onCreate and again each time the page comes back to the front, so the detail is
     * requested anew and all views are refilled from the latest reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the two calls pair up
        // in the statistics.
        MobclickAgent.onPageStart("查看电子面单（OrdersDetailShowActivity）"); // 统计页面
        // Paired with onPause(this) to measure how long the user stays on this page.
        MobclickAgent.onResume(this); // 统计时长 计算用户在页面停留的时间等参数
        // 加载数据
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPageEnd("查看电子面单（OrdersDetailShowActivity）");
        // Closes the timing session opened by onResume.
        MobclickAgent.onPause(this);
    }

    /**
     * Shows the loading dialog, restores the intent extras with defaults and sends the
     * order-detail request; the reply is handled later in handleMessage.
     */
    private void initData() {
        // 定义正在加载等待界面
        dialog = ActivityUtils.setDialog(this, "",
                getApplication().getResources().getString(R.string.dialog_loading_data));

        // Resets the order held in GlobalData to a blank Order on every load; the order shown here
        // is kept in this activity's own field.
        GlobalData.getInstance().setOrder(new Order());
        // 交接参数
        Intent intent = getIntent();
        // The orderId of this Parcelable is the only part of it that the request uses; every other
        // field is refilled from the reply.
        order = intent.getParcelableExtra("order");
        pageNameIntent = intent.getStringExtra("pageName");
        // 缺省值处理
        if (pageNameIntent == null) {
            // The empty default keeps the later equals calls and the string switch in
            // onBackCustomPressed from failing on null; an empty name matches no page, so back
            // leads to MainActivity.
            pageNameIntent = "";
        }
        if (order == null) {
            // A blank Order stands in when no extra was sent, so the calls below still have an
            // object to read and write.
            order = new Order();
        }
        // 加载数据
        user = ActivityUtils.getUserInfo(this);
        try {
            // The reply, or a failure, comes back to handler as a Message whose what is
            // SERVICE_ORDERS_DETAIL or SERVICE_FAILED.
            WebUtils.orderDetail(user.getAccessToken(), user.getUserId(), order.getOrderId(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
            // Closes the dialog here because handleMessage, the usual place that closes it, gets
            // no reply when the request could not be sent.
            ActivityUtils.setDialogDismiss(dialog);
        }
    }

    /**
     * Finds every view once and wires the always-active listeners; the edit button and the
     * insured-fee line get their listeners later, after a reply has arrived.
     */
    private void initView() {
        // 标题
        String titleStr = getResources().getString(R.string.title_order_detail_show);
        TextView titleTv = (TextView) findViewById(R.id.title_content);
        titleTv.setText(titleStr);
        // 顶部返回按钮
        backBtn = (ImageButton) findViewById(R.id.title_back_btn);
        // Back goes through onBackCustomPressed so it returns to the list page named by pageName.
        backBtn.setOnClickListener(this);
        // 顶部编辑按钮
        editBtn = (ImageButton) findViewById(R.id.title_edit_btn);

        // 初始控件
        orderCodeTv = (TextView) findViewById(R.id.order_detail_code_tv);
        logisticssStateTv = (TextView) findViewById(R.id.order_detail_logisticss_state_tv);
        // Tapping the logistics status opens the tracking page for this orderId.
        logisticssStateTv.setOnClickListener(this);
        startCityTv = (TextView) findViewById(R.id.order_detail_start_city_tv);
        endCityTv = (TextView) findViewById(R.id.order_detail_end_city_tv);
        arriveTimeTv = (TextView) findViewById(R.id.order_detail_arrive_time_tv);
        goodsNameTv = (TextView) findViewById(R.id.order_detail_goods_name_tv);
        goodsWeightTv = (TextView) findViewById(R.id.order_detail_goods_weight_tv);
        goodsVolumeTv = (TextView) findViewById(R.id.order_detail_goods_volumn_tv);
        goodsNumTv = (TextView) findViewById(R.id.order_detail_goods_num_tv);
        insuredValueTv = (TextView) findViewById(R.id.order_detail_insured_value_tv);
        deliverNameTv = (TextView) findViewById(R.id.order_detail_deliver_name_tv);
        deliverTelTv = (TextView) findViewById(R.id.order_detail_deliver_tel_tv);
        deliverAddressTv = (TextView) findViewById(R.id.order_detail_deliver_address_tv);
        receiverNameTv = (TextView) findViewById(R.id.order_detail_reciver_name_tv);
        startSiteAddress = (TextView) findViewById(R.id.order_detail_start_site_address_tv);
        startSiteTel = (TextView) findViewById(R.id.order_detail_start_site_tel_tv);
        receiverTelTv = (TextView) findViewById(R.id.order_detail_reciver_tel_tv);
        receiverAddressTv = (TextView) findViewById(R.id.order_detail_reciver_address_tv);
        endSiteAddress = (TextView) findViewById(R.id.order_detail_end_site_address_tv);
        endSiteTel = (TextView) findViewById(R.id.order_detail_end_site_tel_tv);
        shipFeeTv = (TextView) findViewById(R.id.order_detail_ship_fee_tv);
        insuredValueFeeTv = (TextView) findViewById(R.id.order_detail_insured_value_fee_tv);
        fastenedFeeTv = (TextView) findViewById(R.id.order_detail_fastened_fee_tv);
        remainChargeTv = (TextView) findViewById(R.id.order_detail_remain_charge_tv);
        depositTv = (TextView) findViewById(R.id.order_detail_deposit_tv);
        shipDiscountTv = (TextView) findViewById(R.id.order_detail_ship_discount_tv);
        freightCollectOverchargeTv = (TextView) findViewById(R.id.order_detail_freight_collect_overcharge_tv);
        additionalServicesTv = (TextView) findViewById(R.id.order_detail_additional_services);
        bottomMenuLl = (LinearLayout) findViewById(R.id.bottom_menu_ll);
        paySumTv = (TextView) findViewById(R.id.pay_sum_tv);
        payBtn = (Button) findViewById(R.id.pay_btn);
        // One listener serves both the deposit and the remaining-charge payment, told apart later
        // by pageName.
        payBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(R.id.cancel_order_btn);
        // A click asks for confirmation before the cancel request is sent.
        cancelBtn.setOnClickListener(this);
    }

    /**
     * 设置popupwindow
     */
    private void setPopWin() {
        // Inflated with a null parent, so WRAP_CONTENT below sizes the popup to its content.
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_common, null);
        TextView contentTv = (TextView) popView.findViewById(R.id.content);
        // Reads order.getInsuredValue(), so this method must run after analyzeJson has stored the
        // insured value from the reply.
        contentTv.setText(String.format(getResources().getString(R.string.order_detail_insured_value_fee_explain),
                order.getInsuredValue()));

        // 设置pop窗口大小
        pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        // An empty background drawable is the usual PopupWindow setup that lets a touch outside
        // the popup close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background above, lets a tap outside close the popup.
        pop.setOutsideTouchable(true);
        // Focusable lets the popup receive the back key, so back closes it before the page handles
        // the key.
        pop.setFocusable(true);
        // The listener is registered only once pop exists, so the insured-fee click case in
        // onClick can't find pop still null.
        insuredValueFeeTv.setOnClickListener(this);
    }

    /** *******************************************************
     * Android回调
     ***********************************************************/
    // 接收，解析json，进行页面刷新
    public void handleMessage(Message msg) {
        // Sends each reply type to analyzeJson with a style code; the style tells analyzeJson
        // whether to fill the page or go back after a cancel.
        switch (msg.what) {
            case ServiceDefine.SERVICE_ORDERS_CANCEL:// Web访问返回
                analyzeJson((JSONObject) msg.obj, ServiceDefine.SERVICE_ORDERS_CANCEL);
                // Closes the loading dialog after the cancel reply has been handled.
                ActivityUtils.setDialogDismiss(dialog);
                break;
            case ServiceDefine.SERVICE_ORDERS_DETAIL:// 订单详情返回
                analyzeJson((JSONObject) msg.obj, ServiceDefine.SERVICE_ORDERS_DETAIL);
                // Also closed inside analyzeJson on success; this call covers replies that are not
                // successful.
                ActivityUtils.setDialogDismiss(dialog);
                break;
            case ServiceDefine.SERVICE_FAILED:// 访问网络异常
                ActivityUtils.setDialogDismiss(dialog);
                // The SERVICE_FAILED message carries no JSON, so only the network error text is
                // shown.
                ActivityUtils.setMessageShowId(getApplicationContext(), this,
                        R.string.error_network_connection_failed);
                break;
            default:
                // Any other message type just closes the dialog.
                ActivityUtils.setDialogDismiss(dialog);
                break;
        }
    }

    /**
     * 单点登录，json数据解析
     **/
    private void analyzeJson(JSONObject jsonObject, int style) {
        // Every JSONException thrown in the filling below is caught at the end, so a missing
        // required key stops the fill part-way and shows the network error message.
        try {
            // 判断内容状态
            int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    // 根据Web访问返回，填充相关数据
                    if (style == ServiceDefine.SERVICE_ORDERS_DETAIL) {
                        // The detail fields sit under data.detail; if either object is missing,
                        // getJSONObject throws and nothing is filled.
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        JSONObject detailJson = dataJson.getJSONObject("detail");

                        // Reuses the order's existing FlightInfo, or a new one, and writes it back
                        // with setFlightInfo at the end of this branch.
                        FlightInfo flightInfo = order.getFlightInfo();
                        if (flightInfo == null) {
                            flightInfo = new FlightInfo();
                        }
                        // Same reuse as flightInfo; written back with setSenderInfo at the end.
                        SenderInfo senderInfo = order.getSenderInfo();
                        if (senderInfo == null) {
                            senderInfo = new SenderInfo();
                        }

                        // Fields read with optString become "" when absent, while those read with
                        // getString are required and abort the fill when absent.
                        order.setOrderId(detailJson.optString("orderId"));
                        // 初始订单编号
                        order.setOrderCode(detailJson.optString("orderCode"));
                        // Each label comes from a string resource format with one argument, filled
                        // with the value just stored on the order.
                        orderCodeTv.setText(String.format(getString(R.string.order_detail_code), order.getOrderCode()));
                        // 付款状态
                        order.setPayStatus(detailJson.optString("payStatus"));
                        // 费用估算标识，未称重前标注为估算
                        String feeState = "";
                        // 物流状态
                        order.setLogisticsStatus(detailJson.getString("logisticsStatus"));
                        // Status keys are compared as integers: below pickup_success the order may
                        // still be edited, so the edit button becomes active; otherwise it is
                        // hidden.
                        if (Integer.parseInt(order.getLogisticsStatus()) < Integer.parseInt(LogisticsStatus.pickup_success
                                .getKey())) {
                            editBtn.setOnClickListener(this);
                        } else {
                            editBtn.setVisibility(View.GONE);
                        }
                        // Below site_weighed the goods have not been weighed, so weight, volume
                        // and the fee lines get the "（估）" suffix; for example, a weight of "12"
                        // then shows as the formatted text followed by "（估）".
                        if (Integer.parseInt(order.getLogisticsStatus()) < Integer.parseInt(LogisticsStatus.site_weighed
                                .getKey())) {
                            feeState = "（估）";
                        }
                        // Shows the readable status text that LogisticsStatus maps from the stored
                        // key.
                        logisticssStateTv.setText(String.format(getString(R.string.order_detail_logisticss_state),
                                LogisticsStatus.getText(order.getLogisticsStatus())));
                        // 出发城市
                        flightInfo.setStartCity(detailJson.optString("startCity"));
                        flightInfo.setStartCityText(detailJson.optString("startCityText"));
                        startCityTv.setText(String.format(getString(R.string.order_detail_start_city),
                                flightInfo.getStartCityText()));
                        // 到达城市
                        flightInfo.setEndCity(detailJson.optString("endCity"));
                        flightInfo.setEndCityText(detailJson.optString("endCityText"));
                        endCityTv.setText(String.format(getString(R.string.order_detail_end_city),
                                flightInfo.getEndCityText()));
                        // 预计送达
                        flightInfo.setArriveTime(detailJson.optString("arriveTime"));
                        arriveTimeTv.setText(String.format(getString(R.string.order_detail_arrive_time),
                                flightInfo.getArriveTime()));
                        // 物品名称
                        order.setGoodsNames(detailJson.optString("goodsNames"));
                        goodsNameTv.setText(String.format(getString(R.string.order_detail_goods_name),
                                order.getGoodsNames()));
                        // 物品重量
                        order.setWeight(detailJson.optString("weight"));
                        // feeState is appended after formatting, so it follows the whole formatted
                        // label rather than the number inside it.
                        goodsWeightTv.setText(String.format(getString(R.string.order_detail_goods_weight),
                                order.getWeight()) + feeState);
                        // 物品体积
                        order.setVolume(detailJson.optString("volume"));
                        goodsVolumeTv.setText(String.format(getString(R.string.order_detail_goods_volume),
                                order.getVolume()) + feeState);
                        // 物品件数
                        order.setGoodsCount(detailJson.optString("goodsCount"));
                        goodsNumTv.setText(String.format(getString(R.string.order_detail_goods_num),
                                order.getGoodsCount()));
                        // 保价金额
                        order.setInsuredValue(detailJson.optString("insuredValue"));
                        insuredValueTv.setText(String.format(getString(R.string.order_detail_insured_value),
                                order.getInsuredValue()));
                        // 发货人名称
                        senderInfo.setSenderName(detailJson.optString("senderName"));
                        deliverNameTv.setText(String.format(getString(R.string.order_detail_deliver_name),
                                senderInfo.getSenderName()));
                        // 发货人电话
                        senderInfo.setSenderTel(detailJson.optString("senderTel"));
                        deliverTelTv.setText(String.format(getString(R.string.order_detail_deliver_tel),
                                senderInfo.getSenderTel()));
                        // From here on the sender region fields use getString, so each of these
                        // keys must be present in the reply.
                        senderInfo.setSenderCityProvince(detailJson.getString("senderCityProvince"));
                        senderInfo.setSenderCityProvinceText(detailJson.getString("senderCityProvinceText"));
                        senderInfo.setSenderCityPrefecture(detailJson.getString("senderCityPrefecture"));
                        senderInfo.setSenderCityPrefectureText(detailJson.getString("senderCityPrefectureText"));
                        senderInfo.setSenderCityCounty(detailJson.getString("senderCityCounty"));
                        senderInfo.setSenderCityCountyText(detailJson.getString("senderCityCountyText"));
                        // 发货人地址
                        senderInfo.setSenderAllAddress(detailJson.getString("senderAddress"));
                        deliverAddressTv.setText(String.format(getString(R.string.order_detail_deliver_address),
                                senderInfo.getSenderAllAddress()));
                        senderInfo.setSenderDetailAddress(detailJson.getString("senderDetailAddress"));
                        // 发货人出发站地址
                        flightInfo.setStartSiteAllAddress(detailJson.getString("startSiteAllDetailAddress"));
                        // The start-site address and phone are shown only when the pickup type is
                        // not driver pickup.
                        startSiteAddress.setText(String.format(getResources().getString(
                                R.string.order_detail_start_site_address), flightInfo.getStartSiteAllAddress()));
                        // 发货人出发站电话
                        flightInfo.setStartSiteBusinessPhone(detailJson.getString("startSiteBusinessPhone"));
                        startSiteTel.setText(String.format(getResources().getString(R.string.order_detail_start_site_tel),
                                flightInfo.getStartSiteBusinessPhone()));
                        // 收货人名称
                        order.setReceiverName(detailJson.optString("receiverName"));
                        receiverNameTv.setText(String.format(getString(R.string.order_detail_reciver_name),
                                order.getReceiverName()));
                        // 收货人电话
                        order.setReceiverTel(detailJson.optString("receiverTel"));
                        receiverTelTv.setText(String.format(getString(R.string.order_detail_reciver_tel),
                                order.getReceiverTel()));
                        order.setReceiverProvince(detailJson.getString("receiverCityProvince"));
                        order.setReceiverProvinceText(detailJson.getString("receiverCityProvinceText"));
                        order.setReceiverCityPrefecture(detailJson.getString("receiverCityPrefecture"));
                        order.setReceiverCityPrefectureText(detailJson.getString("receiverCityPrefectureText"));
                        order.setReceiverCityCounty(detailJson.getString("receiverCityCounty"));
                        order.setReceiverCityCountyText(detailJson.getString("receiverCityCountyText"));
                        // 收货人地址
                        order.setReceiverAllAddress(detailJson.getString("receiverAddress"));
                        receiverAddressTv.setText(String.format(getString(R.string.order_detail_reciver_address),
                                order.getReceiverAllAddress()));
                        // 发货人到达站地址
                        flightInfo.setEndSiteAllAddress(detailJson.getString("endSiteAllDetailAddress"));
                        // Builds the end-site line and appends the fixed note so the style can be
                        // applied to just the note.
                        String siteAddressStr = String.format(
                                getResources().getString(R.string.order_detail_end_site_address),
                                flightInfo.getEndSiteAllAddress());
                        String highlightStr = "(注：目前本地区仅支持在该地址提货。)";
                        String wholeStr = siteAddressStr + highlightStr;
                        // Applies the order_site_address style to the highlightStr part inside
                        // wholeStr.
                        StringFormatSizeColorUtil strSizeColor = new StringFormatSizeColorUtil(this, wholeStr,
                                highlightStr, R.style.order_site_address).fillStyle();
                        // SPANNABLE keeps the styling spans in the TextView.
                        endSiteAddress.setText(strSizeColor.getResult(), TextView.BufferType.SPANNABLE);
                        // 发货人到达站电话
                        flightInfo.setEndSiteBusinessPhone(detailJson.getString("endSiteBusinessPhone"));
                        endSiteTel.setText(String.format(getResources().getString(R.string.order_detail_end_site_tel),
                                flightInfo.getEndSiteBusinessPhone()));
                        // 运费
                        order.setShipFee(detailJson.optString("shipFee"));
                        // The ship fee carries the estimate suffix as well, since it depends on
                        // weight before weighing.
                        shipFeeTv.setText(String.format(getString(R.string.order_detail_ship_fee), order.getShipFee())
                                + feeState);
                        // 保险费
                        order.setInsuredValueFee(detailJson.getString("insuredValueFee"));
                        // Stores insuredValue again just before the fee line; setPopWin later
                        // formats the popup text from this value.
                        order.setInsuredValue(detailJson.optString("insuredValue"));
                        insuredValueFeeTv.setText(String.format(getString(R.string.order_detail_insured_value_fee),
                                order.getInsuredValueFee()) + feeState);
                        // 加固费
                        order.setFastenedFee(detailJson.optString("fastenedFee"));
                        // Shown only for a fee above zero; otherwise (or when absent) the line is
                        // hidden.
                        if (detailJson.optDouble("fastenedFee", 0) > 0) {
                            // Example: a fastenedFee of "15.5" gives 15.5 > 0, so the line shows
                            // "15.5" plus any estimate suffix; "0" or a missing key gives 0 and
                            // hides it.
                            fastenedFeeTv.setVisibility(View.VISIBLE);
                            fastenedFeeTv.setText(String.format(getString(R.string.order_detail_fastened_fee),
                                    order.getFastenedFee()) + feeState);
                        } else {
                            fastenedFeeTv.setVisibility(View.GONE);
                        }
                        // 保证金（定金）
                        order.setDeposit(detailJson.optString("deposit"));
                        // 定金支付状态
                        order.setDepositPayStatus(detailJson.getString("depositPayStatus"));
                        // 支付状态
                        if (order.getDepositPayStatus().equals(DepositPayStatus.not_need.getKey())) {
                            // The deposit line is hidden only when the status equals not_need;
                            // every other status shows the deposit amount, with no estimate
                            // suffix.
                            depositTv.setVisibility(View.GONE);
                        } else {
                            depositTv.setVisibility(View.VISIBLE);
                            depositTv.setText(String.format(getString(R.string.order_detail_deposit), order.getDeposit()));
                        }
                        // 运费折扣
                        order.setOrderDiscount(detailJson.optString("orderDiscount"));
                        // Shown only for a discount above zero; otherwise (or when absent) the line
                        // is hidden.
                        if (detailJson.optDouble("orderDiscount", 0) > 0) {
                            // Example: an orderDiscount of "5" shows the line with any estimate
                            // suffix; "0" hides it.
                            shipDiscountTv.setVisibility(View.VISIBLE);
                            shipDiscountTv.setText(String.format(getString(R.string.order_detail_ship_discount),
                                    order.getOrderDiscount()) + feeState);
                        } else {
                            shipDiscountTv.setVisibility(View.GONE);
                        }
                        // 其他费用、收货人代付，是否能超作标识
                        flightInfo.setIsFreightCollect(detailJson.getString("isFreightCollect"));
                        flightInfo.setIsCanFreightCollectOvercharge(detailJson.getString("isFreightCollectOvercharge"));
                        flightInfo.setFreightCollectOvercharge(detailJson.getString("freightCollectOvercharge"));
                        // Needs all three: freight collect "1", overcharge allowed "1", and an
                        // overcharge amount parsed above zero; for example "1", "1", "20" shows
                        // the line with 20.
                        if (flightInfo.getIsFreightCollect().equals("1")
                                && flightInfo.getIsCanFreightCollectOvercharge().equals("1")
                                && Double.parseDouble(flightInfo.getFreightCollectOvercharge()) > 0) {
                            freightCollectOverchargeTv.setVisibility(View.VISIBLE);
                            freightCollectOverchargeTv.setText(String.format(
                                    getString(R.string.order_detail_freight_collect_overcharge),
                                    flightInfo.getFreightCollectOvercharge()));
                        } else {
                            freightCollectOverchargeTv.setVisibility(View.GONE);
                        }
                        // 总金额
                        order.setTotalCharge(detailJson.optString("totalCharge"));
                        // 应收尾款
                        order.setRemainCharge(detailJson.optString("remainCharge"));
                        // The remaining charge also carries the estimate suffix before weighing.
                        remainChargeTv.setText(String.format(getString(R.string.order_detail_remain_charge),
                                order.getRemainCharge()) + feeState);
                        // 底部支付区域
                        if (pageNameIntent.equals("待付运费（OrdersDfyfActivity）")) {
                            // From the remaining-charge list: the text holds "¥" plus the amount
                            // plus any suffix, and only "¥" plus the amount is coloured red; for
                            // example, a remaining charge of "30" before weighing shows "¥30（估）"
                            // with "¥30" in red.
                            StringFormatUtil spanStr = new StringFormatUtil(
                                    this,
                                    String.format(getString(R.string.order_detail_pay_remain_charge), "¥"
                                            + order.getRemainCharge() + feeState),
                                    "¥" + order.getRemainCharge(), R.color.red).fillColor();
                            paySumTv.setText(spanStr.getResult());
                            payBtn.setText(getResources().getString(R.string.order_detail_pay_remain_charge_text));
                            payBtn.setVisibility(View.VISIBLE);
                            bottomMenuLl.setVisibility(View.VISIBLE);
                        } else if (pageNameIntent.equals("待付定金（OrdersDfdjActivity）")) {
                            // From the deposit list: the same red highlight on "¥" plus the
                            // deposit, with no estimate suffix since the deposit does not depend
                            // on weighing.
                            StringFormatUtil spanStr = new StringFormatUtil(this,
                                    String.format(getString(R.string.order_detail_pay_deposit), "¥" + order.getDeposit()),
                                    "¥" + order.getDeposit(), R.color.red).fillColor();
                            paySumTv.setText(spanStr.getResult());
                            payBtn.setText(getResources().getString(R.string.order_detail_pay_deposit_text));
                            payBtn.setVisibility(View.VISIBLE);
                            bottomMenuLl.setVisibility(View.VISIBLE);
                        } else if (pageNameIntent.equals("待签收（OrdersDqsActivity）")
                                || pageNameIntent.equals("待签收（OrdersHistoryActivity）")) {
                            // Both pending-sign sources need no payment or cancel, so the whole
                            // bottom area is hidden.
                            bottomMenuLl.setVisibility(View.GONE);
                        } else if (pageNameIntent.equals("待发货（OrdersDfhActivity）")) {
                            // From the pending-shipment list, cancel is offered only while the
                            // status is below pickup_driver_start; once the driver has set out,
                            // the bottom area is hidden.
                            if (Integer.parseInt(LogisticsStatus.pickup_driver_start.getKey()) <= Integer.parseInt(order
                                    .getLogisticsStatus())) {
                                bottomMenuLl.setVisibility(View.GONE);
                            } else {
                                bottomMenuLl.setVisibility(View.VISIBLE);
                                cancelBtn.setVisibility(View.VISIBLE);
                                payBtn.setVisibility(View.GONE);
                            }
                        }
                        // 运输附加服务
                        String additionalServicesStr = "";
                        // 取货方式
                        order.setPickupType(detailJson.optString("pickupType"));
                        // Labels are added in a fixed order, each followed by "、", so the final
                        // text also ends with "、".
                        additionalServicesStr += PickUpType.getText(order.getPickupType()) + "、";
                        // 根据取货方式改变显示地址
                        if (PickUpType.driver.getKey().equals(order.getPickupType())) {
                            startSiteAddress.setVisibility(View.GONE);
                            startSiteTel.setVisibility(View.GONE);
                            deliverAddressTv.setVisibility(View.VISIBLE);
                        } else {
                            startSiteAddress.setVisibility(View.VISIBLE);
                            startSiteTel.setVisibility(View.VISIBLE);
                            deliverAddressTv.setVisibility(View.GONE);
                        }
                        // 送货方式
                        order.setDeliverType(detailJson.optString("deliverType"));
                        // The deliver-type label is added after the pickup-type label.
                        additionalServicesStr += DeliverType.getText(order.getDeliverType()) + "、";
                        // 根据送货方式改变显示地址
                        if (DeliverType.driver.getKey().equals(order.getDeliverType())) {
                            endSiteAddress.setVisibility(View.GONE);
                            endSiteTel.setVisibility(View.GONE);
                            receiverAddressTv.setVisibility(View.VISIBLE);
                        } else {
                            endSiteAddress.setVisibility(View.VISIBLE);
                            endSiteTel.setVisibility(View.VISIBLE);
                            receiverAddressTv.setVisibility(View.GONE);
                        }
                        // 是否加固
                        order.setIsFastened(detailJson.optString("isFastened"));
                        // optString gives "" for a missing key, so this equals check can't hit
                        // null and just skips the label.
                        if (order.getIsFastened().equals("1")) {
                            additionalServicesStr += getResources().getString(R.string.order_detail_reinforce_pack)
                                    + "、";
                        }
                        // 是否投保
                        order.setIsInsured(detailJson.optString("isInsured"));
                        // The insured label is added only for "1".
                        if (order.getIsInsured().equals("1")) {
                            additionalServicesStr += getResources().getString(R.string.order_detail_insured) + "、";
                        }
                        // 是否到付
                        if (flightInfo.getIsFreightCollect().equals("1")) {
                            additionalServicesStr += getResources().getString(R.string.order_detail_freight_collect)
                                    + "、";
                        }
                        // 是否巨额运费超作
                        if (flightInfo.getIsFreightCollect().equals("1")
                                && flightInfo.getIsCanFreightCollectOvercharge().equals("1")) {
                            additionalServicesStr += getResources().getString(
                                    R.string.order_detail_freight_collect_overcharge_text)
                                    + "、";
                        }
                        additionalServicesTv.setText(additionalServicesStr);
                        // Writing both objects back makes the order passed to the edit and pay
                        // pages carry the values just read.
                        order.setFlightInfo(flightInfo);
                        order.setSenderInfo(senderInfo);
                        // Built last, once insuredValue is stored; this also turns on the
                        // insured-fee line's click listener.
                        setPopWin();
                        ActivityUtils.setDialogDismiss(dialog);
                    } else if (style == ServiceDefine.SERVICE_ORDERS_CANCEL) {
                        // A successful cancel leaves this page for the list page that opened it.
                        onBackCustomPressed();
                    }
                    break;
                case AppConstants.JSON_FAIL_TOKEN:// 客户端登录超时
                    // 离开应用，单点登录失败
                    GlobalData.getInstance().exit();
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:// 内容异常
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures are reported to the user with the same text as a network failure.
            ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
        }
    }

    @Override
    // 事件监听，因各活动不同，直接实现各中需要内容
    public void onClick(View v) {
        // Each case builds its own Intent; the switch is keyed on view ids.
        Intent intent;
        switch (v.getId()) {
            case R.id.title_back_btn:// 顶部返回
                onBackCustomPressed();
                break;
            // Reachable only when analyzeJson gave the edit button a listener, that is, for a
            // status below pickup_success.
            case R.id.title_edit_btn:// 顶部编辑
                intent = new Intent();
                intent.setClass(this, OrdersDetailEditActivity.class);
                // Passes the order as filled by analyzeJson, including the FlightInfo and
                // SenderInfo written back there.
                intent.putExtra("order", order);
                startActivity(intent);
                break;
            case R.id.cancel_order_btn:{// 取消订单
                // 无需定金时的取消提示
                if (order.getDepositPayStatus().equals(DepositPayStatus.not_need.getKey())) {
                    // The two confirmations differ only in their message; both send the same
                    // cancel request, whose reply comes back as SERVICE_ORDERS_CANCEL.
                    new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage("取消订单后，平台将不再指派司机上门取件，您确定要取消订单吗？")
                            .setPositiveButton(getResources().getString(R.string.ok_btn_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                // Runs only on the positive button; the negative
                                                // button passes null and just closes the dialog.
                                                WebUtils.cancelOrder(user.getAccessToken(), user.getUserId(),
                                                        order.getOrderId(), handler);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel_btn_text), null)
                            .show();
                } else {
                    // Used whenever the deposit status is anything other than not_need.
                    new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage(getResources().getString(R.string.order_detail_cancel_message))
                            .setPositiveButton(getResources().getString(R.string.ok_btn_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                // Same request as the other branch; a successful
                                                // reply leads to onBackCustomPressed through
                                                // analyzeJson.
                                                WebUtils.cancelOrder(user.getAccessToken(), user.getUserId(),
                                                        order.getOrderId(), handler);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel_btn_text), null)
                            .show();
                }
            }
                break;
            case R.id.pay_btn:{// 跳转支付（定金和运费）
                intent = new Intent();
                intent.setClass(this, PayActivity.class);
                // Sends the same pageName that chose the button label, together with the order
                // filled by analyzeJson.
                intent.putExtra("pageName", pageNameIntent);
                intent.putExtra("order", order);
                startActivity(intent);
            }
            break;
            case R.id.order_detail_logisticss_state_tv:{// 跳转物流轨迹查询
                intent = new Intent();
                intent.setClass(this, OrderLogisticssDetailActivity.class);
                // Sends only the orderId to the tracking page.
                intent.putExtra("orderId", order.getOrderId());
                startActivity(intent);
            }
            break;
            case R.id.order_detail_insured_value_fee_tv:// 保价费popupwidow
                // Tapping the fee line again closes the popup; otherwise it is shown centred over
                // the window of the tapped view.
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the list page through onBackCustomPressed, and the event is still passed on
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCustomPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 自定义回退
    private void onBackCustomPressed() {
        // Maps pageName to the list page it came from; any other value, including the empty
        // default, goes to MainActivity.
        Intent intent = new Intent();
        switch (pageNameIntent) {
            case "待发货（OrdersDfhActivity）":{// 跳转到待发货
                intent.setClass(this, OrdersDfhActivity.class);
            }
            break;
            case "待付定金（OrdersDfdjActivity）":{// 跳转到待付定金
                intent.setClass(this, OrdersDfdjActivity.class);
            }
            break;
            case "待付运费（OrdersDfyfActivity）":{// 跳转到待付运费
                intent.setClass(this, OrdersDfyfActivity.class);
            }
            break;
            case "待签收（OrdersDqsActivity）":{// 跳转到待签收
                intent.setClass(this, OrdersDqsActivity.class);
            }
            break;
            case "待签收（OrdersHistoryActivity）":{// 跳转到已完成
                intent.setClass(this, OrdersHistoryActivity.class);
            }
            break;
            default:// 其他页面，回到主页
                // The default also catches the empty pageName that initData sets when no extra was
                // sent.
                intent.setClass(this, MainActivity.class);
                break;
        }
        // REORDER_TO_FRONT brings an existing instance of that page forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // REORDER_TO_FRONT brings back an open list page instead of stacking a new one.
        startActivity(intent);
        finish();
        // Removes this page from GlobalData's activity list, undoing the addActivity in onCreate.
        GlobalData.getInstance().deleteActivity(this);
    }

    // 创建弱引用
    static class OrdersDetailfHandler extends Handler {
        /**
         * A weak reference, so a pending reply does not keep a closed page in memory.
         */
        private WeakReference<OrdersDetailShowActivity> mActivity;

        OrdersDetailfHandler(OrdersDetailShowActivity activity) {
            // Keeps only the weak reference; the handler holds no other link to the page.
            mActivity = new WeakReference<OrdersDetailShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get returns null once the page has been collected, and then the message is dropped.
            OrdersDetailShowActivity activity = mActivity.get();
            if (activity != null) {
                // Passes the message on to the page's own handleMessage, which reads the reply
                // type.
                activity.handleMessage(msg);
            }
        }
    }
}
