/*
 * Lets the user enter the shipper's name, phone, city and detail address for the order kept in
 * GlobalData, and saves them locally, in the order and on the server. initData fills the fields
 * from the order's SenderInfo when it already has a province, or else from the sender info stored
 * for the user's phone. The city row opens ProvinceListActivity, and setCityView redraws the
 * chosen city from senderInfo. Saving runs dataCheck, then saveData, which sends an add or edit
 * request. The reply goes through the weak-referenced DeliverInfoHandler to handleMessage and
 * analyzeJson, which store the new address id.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.SenderInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.AddressType;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.StringFormatUtil;
import com.cyberia.saascustomer.utils.Utils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发货信息
 */
public class DeliverInfoInputActivity extends Activity implements View.OnClickListener {

    private ProgressDialog dialog = null;

    /**
     * Given to every WebUtils call in saveData, so server replies come back to handleMessage
     * through the weak reference.
     */
    private Handler handler = new DeliverInfoHandler(this);

    private EditText deliverNameEt, deliverTelEt, deliverDetailAddressEt;
    private TextView deliverCityTv;
    private ImageButton backBtn, saveBtn;
    //用户数据
    private User user;
    //地址数据
    private SenderInfo senderInfo;
    private Order order;

    /**
     * onActivityResult only acts on replies whose requestCode equals this value and whose
     * resultCode is CountyListActivity.countyListResultCode.
     */
    private int senderInfoRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in GlobalData's activity list; onBackCustomPressed and a save remove it again.
        GlobalData.getInstance().addActivity(this);
        setContentView(R.layout.activity_deliver_info_input);

        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("发货信息录入（DeliverInfoInputActivity）");
        MobclickAgent.onResume(this);

        // The city lists change senderInfo in place, so the chosen city shows on return; the typed
        // fields are kept.
        setCityView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发货信息录入（DeliverInfoInputActivity）");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.setDialogDismiss(dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the county code and text are copied from the returned SenderInfo; province and
        // prefecture on senderInfo are left as they are.
        if (requestCode == senderInfoRequestCode && resultCode == CountyListActivity.countyListResultCode) {
            SenderInfo senderInfoItem = data.getParcelableExtra("senderInfo");
            senderInfo.setSenderCityCounty(senderInfoItem.getSenderCityCounty());
            senderInfo.setSenderCityCountyText(senderInfoItem.getSenderCityCountyText());
            setCityView();
        }
    }


    //初始化数据源
    private void initData() {
        user = ActivityUtils.getUserInfo(this);
        order = GlobalData.getInstance().getOrder();
        // With no order in GlobalData a fresh Order is used; it is put into GlobalData only in the
        // else branch below.
        if (null == order) {
            order = new Order();
        }
        senderInfo = order.getSenderInfo();

        // A province code on the order's sender means the data was already entered, so name and
        // phone come straight from it.
        if (null != senderInfo && Utils.isNotNull(senderInfo.getSenderCityProvince())) {
            deliverNameEt.setText(senderInfo.getSenderName());
            deliverTelEt.setText(senderInfo.getSenderTel());
        } else {
            // Falls back to the sender info stored for this phone; if that has no name, the user's
            // own phone and nick are used as the shipper.
            senderInfo = ActivityUtils.getSenderInfoPre(user.getPhone(), senderInfo, this);
            if (!Utils.isNotNull(senderInfo.getSenderName())) {
                senderInfo.setSenderTel(user.getPhone());
                senderInfo.setSenderName(user.getNick());
            }
            order.setSenderInfo(senderInfo);
            GlobalData.getInstance().setOrder(order);

            deliverNameEt.setText(senderInfo.getSenderName());
            deliverTelEt.setText(senderInfo.getSenderTel());
        }
        // The detail address is filled in both branches; setCityView then shows the stored city
        // texts.
        deliverDetailAddressEt.setText(senderInfo.getSenderDetailAddress());
        setCityView();
    }

    /**
     * Builds "province prefecture county" from the three texts with single spaces, for example "P
     * R C". It hands that string, its "P R " prefix and R.color.black to StringFormatUtil and
     * shows the result. Because the spaces are always present, dataCheck also tests each of the
     * three texts itself.
     */
    private void setCityView() {
        //设置省市区信息
        String cityStr = senderInfo.getSenderCityProvinceText() +
                " " +
                senderInfo.getSenderCityPrefectureText() +
                " " + senderInfo.getSenderCityCountyText();

        StringFormatUtil cityFormat = new StringFormatUtil(this, cityStr,
                (senderInfo.getSenderCityProvinceText() +
                        " " +
                        senderInfo.getSenderCityPrefectureText() +
                        " "),
                R.color.black).fillColor();

        deliverCityTv.setText(cityFormat.getResult());
    }

    /**
     * 初始化页面
     */
    private void initView() {
        //  标题
        View view = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.title_deliver_info));
        // The back button is looked up inside the header view, not the whole layout.
        backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);
        deliverNameEt = (EditText) findViewById(R.id.deliver_name_et);
        deliverTelEt = (EditText) findViewById(R.id.deliver_tel_et);
        // The whole city row takes the click, not just the text view.
        LinearLayout deliverCityLL = (LinearLayout) findViewById(R.id.deliver_city_ll);
        deliverCityLL.setOnClickListener(this);
        deliverCityTv = (TextView) findViewById(R.id.deliver_city_et);
        deliverDetailAddressEt = (EditText) findViewById(R.id.deliver_address_detail_et);
        saveBtn = (ImageButton) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
    }

    //保存方法
    private void saveData() {
        senderInfo.setSenderDetailAddress(deliverDetailAddressEt.getText().toString());
        // The full address is the shown city text with every space removed, followed by the detail
        // text, so "P R C" and "No. 5 Road" give "PRCNo. 5 Road".
        senderInfo.setSenderAllAddress(deliverCityTv.getText().toString().replace(" ", "") + deliverDetailAddressEt.getText().toString());
        senderInfo.setSenderName(deliverNameEt.getText().toString());
        senderInfo.setSenderTel(deliverTelEt.getText().toString());
        // Stored locally before the request is sent, so the entered data is kept even if the
        // request fails.
        ActivityUtils.setSenderInfoPre(user.getPhone(), senderInfo, this);
        //设置数据至全局变量
        GlobalData.getInstance().getOrder().setSenderInfo(senderInfo);
        //通过接口保存
        try {
            // With no sender id yet the address is added; otherwise the existing address is edited
            // under that id. handleMessage only acts on SERVICE_FAILED and SERVICE_ADDRESS_ADD
            // replies.
            if (!Utils.isNotNull(senderInfo.getSenderId())) {
                WebUtils.AddressAdd(user.getAccessToken(), user.getUserId(),
                        AddressType.sender.getKey(),
                        senderInfo.getSenderName(), senderInfo.getSenderTel(),
                        senderInfo.getSenderDetailAddress(), senderInfo.getSenderCityProvince(),
                        senderInfo.getSenderCityPrefecture(), senderInfo.getSenderCityCounty(), handler);
            } else {
                WebUtils.editAddressInfo(user.getAccessToken(), user.getUserId(),
                        senderInfo.getSenderId(), AddressType.sender.getKey(),
                        senderInfo.getSenderName(), senderInfo.getSenderTel(),
                        senderInfo.getSenderDetailAddress(), senderInfo.getSenderCityProvince(),
                        senderInfo.getSenderCityPrefecture(), senderInfo.getSenderCityCounty(), handler);
            }
        } catch (JSONException e) {
            // On a JSONException nothing is sent, but the local and GlobalData copies are already
            // updated.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                // The screen is left right after the request is sent, so the reply is handled only
                // while the weak reference still reaches this activity.
                if (dataCheck()) {
                    saveData();
                    onBackPressed();
                    GlobalData.getInstance().deleteActivity(this);
                }
                break;
            case R.id.deliver_city_ll:
                Intent intent = new Intent();
                intent.setClass(this, ProvinceListActivity.class);
                // ProvinceListActivity is started with the extra CITY_STYLE set to "IS_P", using
                // plain startActivity.
                intent.putExtra("CITY_STYLE", "IS_P");
                startActivity(intent);
                break;
            case R.id.title_back_btn:
                onBackCustomPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 数据检查
     * 判断是否符合要求
     */
    private Boolean dataCheck() {
        // The checks run in order and the first one that fails shows its message and stops the
        // chain, so only one message appears. The detail address must be longer than five
        // characters: five fails and six passes.
        Boolean valid = true;
        if (!Utils.isNotNull(deliverNameEt.getText().toString())) {
            ActivityUtils.setMessageShowId(getApplication(), this, R.string.deliver_name_is_not_null);
            valid = false;
        } else if (!Utils.isNotNull(deliverTelEt.getText().toString())) {
            ActivityUtils.setMessageShowId(getApplication(), this, R.string.deliver_tel_is_not_null);
            valid = false;
        } else if (!Utils.isPhoneCheck(deliverTelEt.getText().toString())) {
            ActivityUtils.setMessageShowId(getApplicationContext(), this, R.string.login_error_phone);
            valid = false;
        } else if (!(Utils.isNotNull(deliverCityTv.getText().toString())
                && Utils.isNotNull(senderInfo.getSenderCityProvinceText())
                && Utils.isNotNull(senderInfo.getSenderCityPrefectureText())
                && Utils.isNotNull(senderInfo.getSenderCityCountyText()))) {
            ActivityUtils.setMessageShowId(getApplication(), this, R.string.deliver_city_is_not_null);
            valid = false;
        } else if (!Utils.isNotNull(deliverDetailAddressEt.getText().toString())) {
            ActivityUtils.setMessageShowId(getApplication(), this, R.string.deliver_address_detail_is_not_null);
            valid = false;
        } else if (deliverDetailAddressEt.getText().toString().length() <= 5) {
            ActivityUtils.setMessageShowId(getApplication(), this, R.string.deliver_address_detail_error);
            valid = false;
        }
        return valid;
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
        // Leaves without saving: MainActivity is brought to the front, reusing an existing
        // instance, then this screen finishes and leaves the activity list.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        GlobalData.getInstance().deleteActivity(this);
    }

    /**
     * Handler
     */
    static class DeliverInfoHandler extends Handler {
        // 定义一个弱引用
        private WeakReference<DeliverInfoInputActivity> mActivity;

        // 初始化弱引用
        DeliverInfoHandler(DeliverInfoInputActivity activity) {
            // The weak reference keeps pending messages from holding a finished activity in
            // memory.
            mActivity = new WeakReference<DeliverInfoInputActivity>(activity);
        }

        // 重写系统自带的handleMessage方法
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are dropped.
            DeliverInfoInputActivity activity = mActivity.get();
            if (activity != null) {// 不为null
                activity.handleMessage(msg);// 调用handleMessage
            }
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 网络连接失败
            case ServiceDefine.SERVICE_FAILED:
                ActivityUtils.setMessageShowId(this, this, R.string.error_network_connection_failed);
                break;
            // 保存地址返回
            case ServiceDefine.SERVICE_ADDRESS_ADD:
                // The reply payload is expected as a JSONObject in msg.obj.
                JSONObject objJson = (JSONObject) msg.obj;
                analyzeJson(objJson, ServiceDefine.SERVICE_ADDRESS_ADD);
                break;
            default:
                break;
        }
    }

    /**
     * 解析数据
     */
    private void analyzeJson(JSONObject jsonObject, int style) {
        try {
            // Only the JSON_SUCCESS status changes anything; every other status is ignored here.
            int jsonResultCode = ActivityUtils.getStatusJson(this, jsonObject);
            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    if (style == ServiceDefine.SERVICE_ADDRESS_ADD) {
                        // The new id is read from data.detail.addressId. It is written to
                        // senderInfo, the order, the local store and GlobalData, so a later save
                        // edits this address instead of adding another.
                        JSONObject detailJson = dataJson.getJSONObject("detail");
                        senderInfo.setSenderId(detailJson.getString("addressId"));
                        order.setSenderInfo(senderInfo);
                        ActivityUtils.setSenderInfoPre(this.user.getPhone(), senderInfo, this);
                        GlobalData.getInstance().setOrder(order);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A missing data, detail or addressId field ends up here and shows the network-failure
            // message.
            e.printStackTrace();
            ActivityUtils.setDialogDismiss(dialog);
            ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
        }
    }
}
