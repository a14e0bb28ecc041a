/*
 * Lets the user edit an existing waybill order: its recipient, delivery mode, goods fields,
 * insured value, fastening and freight-collect options, and then sends the changes to the server.
 * onCreate binds the views first and then copies the order into fields and widgets. The order
 * comes from the global holder when the receiver list reopened this page, and from the intent's
 * parcelable otherwise. Click handlers keep the fields, the order and its flight info in step.
 * Save validates the input, shows a loading dialog and starts a request whose reply reaches the
 * handler and then the JSON parser, which either opens the detail page or the login page and
 * finishes this one.
 */
package com.cyberia.saascustomer.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyberia.common.AdaptiveFontTextView;
import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.FlightInfo;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.DeliverType;
import com.cyberia.model.dics.LogisticsStatus;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.delivegoods.DeliverInfoInputActivity;
import com.cyberia.saascustomer.delivegoods.ReceiverAddressListActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息修改页面
 */
public class OrdersDetailEditActivity extends Activity implements View.OnClickListener {

    /** 订单详细信息修改处理Handler */
    private Handler handler = new OrderEditHandler(this);
    /** 修改操作标识。1：可修改物资重量和体积；2：不可修改物资重量和体积 */
    private int optType;
    /** 取货操作类型 */
    private String pickupType;
    /** 物流状态 */
    private int logisticsStatus;
    /** 用户对象信息 */
    private User user;
    /** 订单物资对象 */
    private Order order;
    /** 发件人信息对象 */
    private SenderInfo senderInfo;
    /** 送货类型 */
    private String deliverType;
    /** 是否固封 */
    private String isFastened;
    /** 是否到付。0:不到付；1:到付 */
    private String isFreightCollect;
    /** 航班信息 */
    private FlightInfo flightInfo;
    /**
     * These fields start from the order in initData. Only the four receiver fields are read again
     * later: the save request sends them, and the contact picker overwrites them.
     */
    private String deliveryName;                    //发件人姓名
    private String deliveryTel;                     //发件人电话
    private String deliveryAddress;                 //发件地址
    private String receiverName;                    //收件人姓名
    private String receiverTel;                     //收件人电话
    private String receiverDetailAddress;           //收件地址-详细
    private String receiverAllAddress;              //收件地址-全部
    private String goodsName;                       //物资名称
    private String goodsWeight;                     //物资重量
    private String goodsVolume;                     //物资体积
    private String goodsNum;                        //物资件数
    private String insuredValue;                    //保价金额

    private ImageButton backBtn;

    /** 发件人信息布局 */
    private LinearLayout deliveryInfoLl;
    /** 发件人姓名电话 */
    private TextView deliveryNameTelTv;
    /** 发件人详细地址 */
    private AdaptiveFontTextView deliveryAddressTv;
    /** 收件人姓名电话 */
    private TextView receiverNameTelTv;
    /** 收件人详细地址 */
    private AdaptiveFontTextView receiverAddressTv;
    /** 物资名 */
    private EditText goodsNameEt;
    /** 物资重量 */
    private EditText goodsWeightEt;
    /** 物资体积 */
    private EditText goodsVolumeEt;
    /** 物资件数 */
    private EditText goodsNumEt;
    /** 保价价格 */
    private EditText insuredValueEt;
    /** 送货类型 */
    private ImageButton deliverTypeSwitch;
    /** 是否固封选择 */
    private ImageButton fastenedSwitch;
    /** 是否到付 */
    private ImageButton freightCollectSwitch;
    /** 是否可以收取到付手续费布局 */
    private RelativeLayout isCanFreightCollectOverchargeLl;
    /** 是否可以收取到付手续费 */
    private ImageButton isCanFreightCollectOverchargeIb;
    /** 收取到付手续费布局 */
    private LinearLayout freightCollectOverchargeLl;
    /** 收取到付手续费 */
    private EditText freightCollectOverchargeEt;
    /** 保存按钮 */
    private ImageButton saveBtn;
    /** ProgressDialog*/
    private ProgressDialog dialog;
    /** 弹出打开通讯录界面对应code */
    public static final int REQUEST_CONTACT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views by id, or every lookup returns
        // null.
        setContentView(R.layout.activity_orders_detail_edit);
        // 把当前Activity对象加入全局列表
        GlobalData.getInstance().addActivity(this);

        // Must run before initData, which writes into the views found here; in the other order the
        // first setText would hit a null field.
        initView();
        // Filled once, so what the user types stays when the page comes back to the front.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same label is used for the page end in onPause, and it is also the pageName extra
        // this page sends when it opens the receiver list.
        MobclickAgent.onPageStart("修改电子面单（OrdersDetailEditActivity）");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改电子面单（OrdersDetailEditActivity）");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //接收Intent
        Intent intent = getIntent();

        // 获取用户对象信息
        user = ActivityUtils.getUserInfo(OrdersDetailEditActivity.this);

        // A pageName equal to the receiver list label selects the order held in GlobalData, which
        // the receiver row click stores before it opens that list; a missing or different pageName
        // reads the "order" parcelable extra. The null test keeps equals from being called on
        // null, and one of the two sources must supply an order because the next lines dereference
        // it.
        if (null != intent.getStringExtra("pageName") &&
                intent.getStringExtra("pageName").equals("收货人信息列表（ReceiverAddressListActivity）")) {
            /*将全局order对象赋值给本页面order对象*/
            order = GlobalData.getInstance().getOrder();
        } else {
            /*获取物流对象*/
            order = intent.getParcelableExtra("order");
        }
        /*获取发件人信息对象实体*/
        senderInfo = order.getSenderInfo();
        // A blank SenderInfo replaces a missing one so the getters below have an object to call.
        if (senderInfo == null) {
            senderInfo = new SenderInfo();
        }
        /*获取航班信息对象实体*/
        flightInfo = order.getFlightInfo();
        // Same for the flight info, which later holds the freight-collect flags that the toggles
        // write and the save request reads.
        if (flightInfo == null) {
            flightInfo = new FlightInfo();
        }

        // The status and the enum key are both parsed as integers, so a non-numeric status throws
        // here. For example, if the key were 20, a status of 10 gives optType 1 and any status of
        // 20 or more gives 2.
        logisticsStatus = Integer.parseInt(order.getLogisticsStatus());
        // 物流状态在取货任务创建之前，可修改物资重量和体积
        if (logisticsStatus < Integer.parseInt(LogisticsStatus.pickup_task_created.getKey())) {
            optType = 1;
        } else {
            optType = 2;
        }

        pickupType = order.getPickupType();
        order.setPickupType(pickupType);

        // 发件人姓名
        deliveryName = senderInfo.getSenderName();
        // 发件人电话/手机号
        deliveryTel = senderInfo.getSenderTel();
        // Name and phone are joined by a full-width colon; string concatenation shows a null value
        // as the text "null".
        deliveryNameTelTv.setText(deliveryName + "：" + deliveryTel);
        // 发件所有地址
        deliveryAddress = senderInfo.getSenderAllAddress();
        deliveryAddressTv.setText(deliveryAddress);

        // 送货类型
        deliverType = order.getDeliverType();

        // 收件人姓名
        receiverName = order.getReceiverName();
        // 收件人电话
        receiverTel = order.getReceiverTel();
        // Same format as the sender line, and the same format onActivityResult uses after a
        // contact is picked.
        receiverNameTelTv.setText(receiverName + "：" + receiverTel);
        // 收件人具体的地址
        receiverDetailAddress = order.getReceiverDetailAddress();
        // 收件所有地址
        receiverAllAddress = order.getReceiverAllAddress();
        receiverAddressTv.setText(receiverAllAddress);
        //设置送货类型
        if (deliverType.equals(DeliverType.user.key)) {
            // 自送
            deliverTypeSwitch.setSelected(true);

            receiverAddressTv.setVisibility(View.GONE);
        } else {
            // 快递员送货
            deliverTypeSwitch.setSelected(false);

            receiverAddressTv.setVisibility(View.VISIBLE);
        }

        //物资名称
        goodsName = order.getGoodsNames();
        goodsNameEt.setText(goodsName);
        //物资重量
        goodsWeight = order.getWeight();
        goodsWeightEt.setText(goodsWeight);
        //物资体积
        goodsVolume = order.getVolume();
        goodsVolumeEt.setText(goodsVolume);

        //可修改时允许编辑重量和体积
        if (optType == 1) {
            goodsWeightEt.setEnabled(true);
            goodsVolumeEt.setEnabled(true);
        } else {
            goodsWeightEt.setEnabled(false);
            goodsVolumeEt.setEnabled(false);
        }

        //物资件数
        goodsNum = order.getGoodsCount();
        goodsNumEt.setText(goodsNum);

        //保价金额
        insuredValue = order.getInsuredValue();
        // The stored value is parsed as a double and cut to an int, so "1500.75" is shown as
        // "1500". The field must hold a whole number, because checkData reads it back with
        // Integer.parseInt.
        insuredValueEt.setText(String.valueOf((int)Double.parseDouble(insuredValue)));

        //是否固封。0:否；1:是
        isFastened = order.getIsFastened();
        // Only the exact string "1" selects the switch; any other value, including null handling
        // aside, shows it off.
        if (isFastened.equals("1")) {
            fastenedSwitch.setSelected(true);
        } else {
            fastenedSwitch.setSelected(false);
        }

        //是否到付。0:不到付；1:到付
        isFreightCollect = flightInfo.getIsFreightCollect();
        // Only the exact string "0" means no freight collect; any other value selects the switch.
        // The overcharge widgets are set only in the collect branch, so for "0" they keep the
        // state the layout gives them.
        if (isFreightCollect.equals("0")) {
            freightCollectSwitch.setSelected(false);
        } else {
            freightCollectSwitch.setSelected(true);

            /* 以下为收取到付手续费改动内容*/
            //用户是否可以初始化收取到付手续费，0：不能，1：能
            if (user.getIsCanFreightCollectOvercharge().equals("1")&& freightCollectSwitch.isSelected()) {
                isCanFreightCollectOverchargeLl.setVisibility(View.VISIBLE);
            } else {
                isCanFreightCollectOverchargeLl.setVisibility(View.GONE);
            }
            //所填运单是否收到付手续费
            if (flightInfo.getIsCanFreightCollectOvercharge().equals("1")) {
                isCanFreightCollectOverchargeIb.setSelected(true);
                freightCollectOverchargeLl.setVisibility(View.VISIBLE);
                freightCollectOverchargeEt.setText(flightInfo.getFreightCollectOvercharge());
            } else {
                isCanFreightCollectOverchargeIb.setSelected(false);
                freightCollectOverchargeLl.setVisibility(View.GONE);
                freightCollectOverchargeEt.setText("0");
            }
            /** 以上为收取到付手续费改动内容 */
        }
        //保存按钮
        saveBtn = (ImageButton) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Fills the shared title bar with this page's title.
        View titleBackView = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(titleBackView, getApplicationContext(), getResources().getString(R.string.title_order_detail_edit));
        //返回按钮
        backBtn = (ImageButton) findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);

        //发件人信息布局
        deliveryInfoLl = (LinearLayout) findViewById(R.id.order_edit_delivery_info_ll);
        //发件人姓名电话
        deliveryNameTelTv = (TextView) findViewById(R.id.order_edit_delivery_name_tel);
        //发件人详细地址
        deliveryAddressTv = (AdaptiveFontTextView) findViewById(R.id.order_edit_delivery_address_detail);

        //送货类型
        deliverTypeSwitch = (ImageButton) findViewById(R.id.order_edit_deliver_type_switch);
        deliverTypeSwitch.setOnClickListener(this);

        //收件人信息布局
        LinearLayout receiverInfoll = (LinearLayout) findViewById(R.id.order_edit_receiver_info_ll);
        // The receiver row is clickable; its handler opens either the saved receiver list or the
        // phone contacts, depending on the delivery type.
        receiverInfoll.setOnClickListener(this);
        //收件人姓名电话
        receiverNameTelTv = (TextView) findViewById(R.id.order_edit_receiver_name_tel);
        //收件人详细地址
        receiverAddressTv = (AdaptiveFontTextView) findViewById(R.id.order_edit_receiver_address_detail);

        //物品名称
        goodsNameEt = (EditText) findViewById(R.id.order_edit_goods_name_et);
        //物品重量
        goodsWeightEt = (EditText) findViewById(R.id.order_edit_goods_weight_et);
        // 设置小数点后1位
        ActivityUtils.setEditTextPoint(goodsWeightEt, 1);
        //物品体积
        goodsVolumeEt = (EditText) findViewById(R.id.order_edit_goods_volume_et);
        // 设置小数点后1位
        ActivityUtils.setEditTextPoint(goodsVolumeEt, 1);
        //物品件数
        goodsNumEt = (EditText) findViewById(R.id.order_edit_goods_num_et);
        //保价金额
        insuredValueEt = (EditText) findViewById(R.id.order_edit_insured_value_et);

        //是否固封状态
        fastenedSwitch = (ImageButton) findViewById(R.id.order_edit_fastened_switch);
        fastenedSwitch.setOnClickListener(this);

        //是否到付
        freightCollectSwitch = (ImageButton) findViewById(R.id.order_edit_freight_collect_switch);
        freightCollectSwitch.setOnClickListener(this);

        //是否可以收取到付手续费布局
        isCanFreightCollectOverchargeLl = (RelativeLayout) findViewById(R.id.order_edit_is_can_freight_collect_overcharge_ll);
        //是否可以收取到付手续费
        isCanFreightCollectOverchargeIb = (ImageButton) findViewById(R.id.order_edit_is_can_freight_collect_overcharge_ib);
        // Toggles whether a collect fee is charged; its handler writes the choice into the flight
        // info.
        isCanFreightCollectOverchargeIb.setOnClickListener(this);
        //收取到付手续费布局
        freightCollectOverchargeLl = (LinearLayout) findViewById(R.id.order_edit_freight_collect_overcharge_ll);
        //收取到付手续费
        freightCollectOverchargeEt = (EditText) findViewById(R.id.order_edit_freight_collect_overcharge_et);
        // 设置小数点后2位
        ActivityUtils.setEditTextPoint(freightCollectOverchargeEt, 2);

        //保存按钮
        saveBtn = (ImageButton) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
    }

    /**
     * 打开通讯录地址簿后回调，获取手机中的联系人信息，并显示到页面中
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact picker result is handled; any other request code is ignored.
        if (requestCode == REQUEST_CONTACT) {
            // 根据Uri获取联系人的姓名及电话
            Map<String, String> map = ActivityUtils.getPhone(requestCode, resultCode, data, this, OrdersDetailEditActivity.this);

            // A null map leaves the receiver fields and views unchanged.
            if (null != map) {
                // 收件人姓名
                receiverName = map.get("name");
                // 收件人电话
                receiverTel = map.get("phone");
                // A picked contact brings only a name and phone, so both address values are
                // cleared. Both are empty here, so the order gets an empty string for the full and
                // the detail address alike.
                receiverAllAddress = "";
                receiverDetailAddress = "";

                // 设置电子面单的收派件人信息
                order.setReceiverName(receiverName);
                order.setReceiverTel(receiverTel);
                order.setReceiverAllAddress(receiverDetailAddress);
                order.setReceiverDetailAddress(receiverDetailAddress);

                // The display is rebuilt from the order, and the address view is given the now
                // empty detail address.
                receiverNameTelTv.setText(order.getReceiverName() + "：" + order.getReceiverTel());
                receiverNameTelTv.setVisibility(View.VISIBLE);
                receiverAddressTv.setText(order.getReceiverDetailAddress());
            }
        }
    }

    /**
     * 点击事件方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        // If a JSONException escapes a case, the loading dialog is dismissed so it does not stay
        // on screen. The dialog is assigned only in the save branch, so in other cases it holds an
        // earlier dialog or null.
        try {
            // The save case first runs checkData and, only when it passes, opens the dialog and
            // sends the request. Goods values come straight from the edit texts, receiver and
            // delivery values come from the fields, fastening comes from the order, and the fee
            // flag comes from the flight info. The toggle handlers below therefore must keep those
            // objects current.
            switch (v.getId()) {

                //返回按钮
                case R.id.title_back_btn:
                    // The title back button takes the same path as the hardware back key.
                    onBackCustomPressed();
                    break;
                //保存变更
                case R.id.save_btn:
                    //数据检查并变更
                    if(checkData()) {
                        //弹出ProgressDialog
                        dialog = ActivityUtils.setDialog(this, "", getApplication().getResources().getString(R.string.dialog_loading_data));
                        // 异步请求
                        WebUtils.modifyOrderAfterStartPickup(
                                user.getAccessToken(),
                                user.getUserId(),
                                order.getOrderId(),
                                // 物资名称
                                goodsNameEt.getText().toString(),
                                // 物资件数
                                goodsNumEt.getText().toString(),
                                // 物资重量
                                goodsWeightEt.getText().toString(),
                                // 物资体积
                                goodsVolumeEt.getText().toString(),
                                // 收件人姓名
                                receiverName,
                                // 收件人手机
                                receiverTel,
                                // 收件人具体的地址
                                receiverDetailAddress,
                                // 收件所有地址
                                receiverAllAddress,
                                // 送货类型
                                deliverType,
                                // 是否到付。0:不到付；1:到付
                                isFreightCollect,
                                "",
                                //是否保价
                                order.getIsInsured(),
                                //保价价格
                                insuredValueEt.getText().toString(),
                                //是否固封。0:否；1:是
                                order.getIsFastened(),
                                //是否可以收取到付手续费
                                flightInfo.getIsCanFreightCollectOvercharge(),
                                //到付手续费
                                freightCollectOverchargeEt.getText().toString(),
                                handler);
                    }
                    // The request's reply is not handled here; it arrives later through the
                    // handler as a message.
                    break;
                // 切换配送类型
                case R.id.order_edit_deliver_type_switch:
                    // 切换图标
                    v = setViewSelect(v);

                    // Mirrors the mapping in initData: selected is self delivery, with the address
                    // hidden.
                    if (v.isSelected()) {
                        // 自送
                        deliverType = DeliverType.user.key;

                        receiverAddressTv.setVisibility(View.GONE);
                    } else {
                        // 快递员送货
                        deliverType = DeliverType.driver.key;

                        receiverAddressTv.setVisibility(View.VISIBLE);
                    }
                    // 设置电子面单的配送类型
                    order.setDeliverType(deliverType);
                    // The order is updated before this break so a later trip to another page
                    // through GlobalData carries the new type.
                    break;
                // The order is put in GlobalData before the sender page opens. This page is not
                // finished, so it stays in the back stack.
                case R.id.order_edit_delivery_info_ll:
                    // 将当前order存入全局数据
                    GlobalData.getInstance().setOrder(order);
                    //跳转到发件人信息页面
                    Intent intent = new Intent();
                    intent.setClass(OrdersDetailEditActivity.this, DeliverInfoInputActivity.class);
                    startActivity(intent);
                    break;
                // The branch depends on the current delivery type; a value matching neither key
                // does nothing.
                case R.id.order_edit_receiver_info_ll:
                    // 快递员配送
                    if (deliverType.equals(DeliverType.driver.key)) {
                        // 将当前order存入全局数据
                        GlobalData.getInstance().setOrder(order);
                        //跳转到收货人信息列表页面
                        intent = new Intent();
                        intent.setClass(OrdersDetailEditActivity.this, ReceiverAddressListActivity.class);
                        // This label tells the list which page opened it.
                        intent.putExtra("pageName", "修改电子面单（OrdersDetailEditActivity）");
                        startActivity(intent);
                    } else if (deliverType.equals(DeliverType.user.key)) {
                        // 自行送货
                        // 打开系统通讯录
                        intent = new Intent();
                        // 系统Action,打开联系人
                        intent.setAction(Intent.ACTION_PICK);
                        // 跟Uri，包含了联系人的ContentProvider
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        // 打开通讯录，系统activity会返回一个Uri
                        startActivityForResult(intent, REQUEST_CONTACT);
                    }
                    // In the self delivery branch the picked contact returns through
                    // onActivityResult with REQUEST_CONTACT.
                    break;
                case R.id.order_edit_fastened_switch:
                    //是否固封
                    v = setViewSelect(v);

                    // The order is updated too, because the save request reads fastening from the
                    // order rather than from this field.
                    if(v.isSelected()) {
                        isFastened = "1";
                    }else{
                        isFastened = "0";
                    }
                    order.setIsFastened(isFastened);
                    break;
                case R.id.order_edit_freight_collect_switch:
                    //是否到付
                    v = setViewSelect(v);

                    // Turning collect on shows the overcharge row only for users allowed to charge
                    // it. The fee input then follows the overcharge toggle's current state, which
                    // is kept from before. Turning collect off hides both rows but leaves the
                    // overcharge toggle and its flag as they were.
                    if(v.isSelected()) {
                        isFreightCollect = "1";
                        if (user.getIsCanFreightCollectOvercharge().equals("1")) {
                            isCanFreightCollectOverchargeLl.setVisibility(View.VISIBLE);
                            if (isCanFreightCollectOverchargeIb.isSelected()) {
                                freightCollectOverchargeLl.setVisibility(View.VISIBLE);
                            } else {
                                freightCollectOverchargeLl.setVisibility(View.GONE);
                            }
                        } else {
                            isCanFreightCollectOverchargeLl.setVisibility(View.GONE);
                            freightCollectOverchargeLl.setVisibility(View.GONE);
                        }
                    }else{
                        isFreightCollect = "0";

                        isCanFreightCollectOverchargeLl.setVisibility(View.GONE);
                        freightCollectOverchargeLl.setVisibility(View.GONE);
                    }
                    // Keeps the flight info in step with the field, which is what the save request
                    // sends.
                    flightInfo.setIsFreightCollect(isFreightCollect);
                    break;
                case R.id.order_edit_is_can_freight_collect_overcharge_ib:
                    //是否可以收取到付手续费
                    v = setViewSelect(v);

                    // The flag written to the flight info is what the save request sends, so the
                    // visible toggle and the request agree.
                    if (v.isSelected()) {
                        freightCollectOverchargeLl.setVisibility(View.VISIBLE);
                        // 所填运单是否收到付手续费
                        flightInfo.setIsCanFreightCollectOvercharge("1");
                    } else {
                        freightCollectOverchargeLl.setVisibility(View.GONE);
                        // 所填运单是否收到付手续费
                        flightInfo.setIsCanFreightCollectOvercharge("0");
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Only the stack trace is printed; the user gets no message for this failure.
            e.printStackTrace();
            ActivityUtils.setDialogDismiss(dialog);
        }
    }

    /**
     * 订单详细信息Handler
     */
    static class OrderEditHandler extends Handler {
        // WeakReference to the outer class's instance.
        private WeakReference<OrdersDetailEditActivity> mActivity;

        /**
         * A weak reference lets the activity be collected while a reply is still pending.
         */
        OrderEditHandler(OrdersDetailEditActivity activity) {
            mActivity = new WeakReference<OrdersDetailEditActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Get the activity
            OrdersDetailEditActivity activity = mActivity.get();
            // If the activity is already gone, the message is dropped.
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * 根据msg判断，执行某方法
     * @param msg
     */
    public void handleMessage(android.os.Message msg) {

        // 判断msg
        switch (msg.what) {
            // 订单修改处理
            case ServiceDefine.SERVICE_MODIFY_ORDER_AFTER_START_PICKUP:
                // 获取返回结果
                JSONObject objJson = (JSONObject) msg.obj;
                //数据解析工作
                analyzeJson(objJson);
                //关闭loading框
                ActivityUtils.setDialogDismiss(dialog);
                // analyzeJson may already have finished the page; the dialog is still closed
                // afterwards.
                break;
            // 网络连接失败
            case ServiceDefine.SERVICE_FAILED:
                // A network failure shows a toast and keeps the page open so the user can tap save
                // again.
                ActivityUtils.setMessageShowId(getApplicationContext(), OrdersDetailEditActivity.this, R.string.error_network_connection_failed);
                //关闭loading框
                ActivityUtils.setDialogDismiss(dialog);
                break;
            // Any other message code only closes the loading dialog.
            default:
                //关闭loading框
                ActivityUtils.setDialogDismiss(dialog);
                break;
        }
    }


    /**
     * 数据解析工作
     * @param jsonObject
     */
    private void analyzeJson(JSONObject jsonObject) {
        // 获取结果状态码（0、成功  1、重新登录）
        int jsonResultCode = ActivityUtils.getStatusJson(OrdersDetailEditActivity.this, jsonObject);
        // The status code is read through a shared helper that returns 0 for success and 1 for a
        // re-login, as its comment states.
        switch (jsonResultCode) {
            //成功
            case AppConstants.JSON_SUCCESS:
                //关闭loading框
                ActivityUtils.setDialogDismiss(dialog);
                // 跳转页面到电子面单详情界面
                Intent intent = new Intent();
                // REORDER_TO_FRONT brings an existing detail page forward instead of stacking a
                // new one. It receives the edited order as its "order" extra.
                intent.setClass(OrdersDetailEditActivity.this, OrdersDetailShowActivity.class);
                // 加入此标识，如果此Activity已在栈里面，则将其移到栈顶。
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // 传递Parcelable对象order，在下个页面进行接收
                intent.putExtra("order", order);
                startActivity(intent);

                // Finishing removes the edit page, so back from the detail page does not return
                // here.
                finish();
                break;
            // 重新登录
            case AppConstants.JSON_FAIL_TOKEN:
                // 把需要关闭的所有的Activity全部关闭
                GlobalData.getInstance().exit();
                // After GlobalData closes its tracked activities, the login page is started and
                // this page is finished as well.
                intent = new Intent();
                intent.setClass(OrdersDetailEditActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            // Any other code leaves the page open for another try; handleMessage closes the dialog
            // after this returns.
            default:
                break;
        }
    }

    /**
     * 切换选中图标
     * @param v 图标对应的View
     * @return
     */
    private View setViewSelect(View v){
        // 切换图标
        if (v.isSelected()) {
            // Flips the selected state in place; the returned view is the same object that was
            // passed in.
            v.setSelected(false);
        } else {
            v.setSelected(true);
        }
        return v;
    }

    /**
     * 数据检查并变更
     * @return
     */
    private Boolean checkData(){
        // The checks run in order, and the first failure shows its toast and returns false, so
        // only one message appears per tap.
        Boolean b;
        // 物品名称不能为空
        if (!Utils.isNotNull(goodsNameEt.getText().toString())) {
            ActivityUtils.setMessageShowId(OrdersDetailEditActivity.this, OrdersDetailEditActivity.this,
                    R.string.toast_goods_name_is_not_null);
            b = false;
        } else if (!Utils.isNotNull(goodsNumEt.getText().toString()) || Integer.parseInt(goodsNumEt.getText().toString()) == 0) {
            ActivityUtils.setMessageShowId(OrdersDetailEditActivity.this, OrdersDetailEditActivity.this,
                    R.string.toast_goods_number_is_not_null);
            b = false;
        } else if (!Utils.isNotNull(goodsWeightEt.getText().toString()) || Double.parseDouble(goodsWeightEt.getText().toString()) <= 0 ||
                Double.parseDouble(goodsWeightEt.getText().toString()) > 9999) {
            ActivityUtils.setMessageShowId(OrdersDetailEditActivity.this, OrdersDetailEditActivity.this,
                    R.string.toast_goods_weight_is_not_null);
            b = false;
        } else if (!Utils.isNotNull(goodsVolumeEt.getText().toString()) || Double.parseDouble(goodsVolumeEt.getText().toString()) <= 0 ||
                Double.parseDouble(goodsVolumeEt.getText().toString()) > 9999) {
            ActivityUtils.setMessageShowId(OrdersDetailEditActivity.this, OrdersDetailEditActivity.this,
                    R.string.toast_goods_volume_is_not_null);
            b = false;
        } else if (!Utils.isNotNull(insuredValueEt.getText().toString()) || Integer.parseInt(insuredValueEt.getText().toString()) < AppConstants.INSURED_MIN_VALUE) {
            // 保价价格最低1500
            ActivityUtils.setMessageShowId(OrdersDetailEditActivity.this, OrdersDetailEditActivity.this,
                    R.string.attach_toast_insured_value_min_value);
            insuredValueEt.setText(String.valueOf(AppConstants.INSURED_MIN_VALUE));
            b = false;
        } else if(Integer.parseInt(insuredValueEt.getText().toString()) > AppConstants.INSURED_MAX_VALUE){
            // 保价价格最高30000
            insuredValueEt.setText(String.valueOf(AppConstants.INSURED_MAX_VALUE));
            ActivityUtils.setMessageShowId(OrdersDetailEditActivity.this, OrdersDetailEditActivity.this,
                    R.string.attach_toast_insured_value_max_value);
            b = false;
        } else if (freightCollectSwitch.isSelected() && isCanFreightCollectOverchargeIb.isSelected() && !Utils.isNotNull(freightCollectOverchargeEt.getText().toString())) {
            // 收取到付手续费不能为空
            ActivityUtils.setMessageShowId(OrdersDetailEditActivity.this, OrdersDetailEditActivity.this,
                    R.string.attach_toast_freight_collect_overcharge_is_not_null);
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the custom navigation, and then the default handling still runs
        // through super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCustomPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackCustomPressed(){
        // No order extra is attached, so an existing detail page is reordered to the front with
        // the data it already holds.
        Intent intent = new Intent(OrdersDetailEditActivity.this, OrdersDetailShowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        // Removes this page from the global activity list it joined in onCreate.
        GlobalData.getInstance().deleteActivity(OrdersDetailEditActivity.this);
    }
}
