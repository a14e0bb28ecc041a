/*
 * Pays an order through WeChat, either the deposit or the remaining freight. initData takes the
 * order from the intent extra, or from GlobalData when there is none, and picks paymentStyle from
 * the calling page's name. The pay button shows a progress dialog and asks WebUtils for a prepay
 * reply, which comes back on PayHandler. handleMessage passes replies to analyzeJson, which stores
 * a PayInfo in GlobalData and sends a PayReq to WeChat, while a token failure sends the user to
 * LoginActivity.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.Order;
import com.cyberia.model.PayInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.PayMethod;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.pay.PayConstants;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付定金（paymentStyle 1）或运费（paymentStyle 3）
 */
public class PayActivity extends Activity implements View.OnClickListener {
    /**
     * Created on each pay tap, and dismissed by the handler, by a JSONException, or in onDestroy.
     */
    private ProgressDialog dialog = null;
    private final Handler payHandler = new PayHandler(this);
    private User user;
    private Order order;
    private String pageNameIntent;
    /** 1：定金；3：运费 */
    private String paymentStyle;

    /**
     * Static and holding only a weak reference, so a queued network reply does not keep a closed
     * screen in memory; replies that arrive after the activity is gone are dropped.
     */
    static class PayHandler extends Handler {
        private WeakReference<PayActivity> mActivity;

        PayHandler(PayActivity activity) {
            mActivity = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        GlobalData.getInstance().addActivity(this);
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("支付页面（PayActivity）");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支付页面（PayActivity）");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.setDialogDismiss(dialog);
    }

    private void initData() {
        user = ActivityUtils.getUserInfo(this);
        Intent intent = getIntent();
        pageNameIntent = intent.getStringExtra("pageName");
        if (pageNameIntent == null) {
            // An absent pageName becomes "", so the equals checks below and in onBackCustomPressed
            // never see null, and such a caller falls through to the deposit case.
            pageNameIntent = "";
        }
        // 订单列表和详情传入 order，订单预览下单后放在 GlobalData
        order = intent.getParcelableExtra("order");
        if (order == null) {
            order = GlobalData.getInstance().getOrder();
        }
        // Only this exact page name selects "3" (freight); every other caller, including one that
        // passes no name, pays the deposit ("1").
        paymentStyle = pageNameIntent.equals("待付运费（OrdersDfyfActivity）") ? "3" : "1";
    }

    private void initView() {
        View view = findViewById(R.id.head_title_back_view);
        ActivityUtils.setTitle(view, getApplicationContext(), getResources().getString(R.string.pay_screen_title));
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);
        TextView orderCodeTv = (TextView) findViewById(R.id.pay_order_code_tv);
        orderCodeTv.setText(String.format(getString(R.string.orders_code), order.getOrderCode()));
        TextView amountTv = (TextView) findViewById(R.id.pay_amount_tv);
        // The amount shown matches the payment to be made: the remaining charge for freight, the
        // deposit otherwise.
        if (paymentStyle.equals("3")) {
            amountTv.setText(String.format(getString(R.string.list_dfyf_payable_amount), order.getRemainCharge()));
        } else {
            amountTv.setText(String.format(getString(R.string.list_dfdj_pay_deposit), order.getDeposit()));
        }
        Button payBtn = (Button) findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackCustomPressed();
                break;
            case R.id.pay_btn:
                try {
                    // The dialog is opened before the request is made. If building the request
                    // throws a JSONException, the catch below dismisses the dialog; otherwise
                    // handleMessage dismisses it when the reply arrives.
                    dialog = ActivityUtils.setDialog(this, "", getResources().getString(R.string.dialog_loading_data));
                    if (paymentStyle.equals("3")) {
                        WebUtils.payTailReady(user.getAccessToken(), user.getUserId(), order.getOrderId(),
                                PayMethod.wx.getKey(), payHandler);
                    } else {
                        WebUtils.payDepositReady(user.getAccessToken(), user.getUserId(), order.getOrderId(),
                                PayMethod.wx.getKey(), payHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityUtils.setDialogDismiss(dialog);
                }
                break;
            default:
                break;
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceDefine.SERVICE_FAILED:
                ActivityUtils.setDialogDismiss(dialog);
                ActivityUtils.setMessageShowStr(getApplicationContext(), getString(R.string.error_network_connection_failed));
                break;
            case ServiceDefine.SERVICE_PAY_DEPOSIT_READY:// 定金支付申请
            case ServiceDefine.SERVICE_PAY_TAIL_READY:// 运费支付申请
                // The reply is parsed first, and the dialog is then closed whatever status the
                // reply carried.
                analyzeJson((JSONObject) msg.obj);
                ActivityUtils.setDialogDismiss(dialog);
                break;
            default:
                // Any other message code just closes the dialog, with no notice to the user.
                ActivityUtils.setDialogDismiss(dialog);
                break;
        }
    }

    private void analyzeJson(JSONObject jsonObject) {
        try {
            switch (ActivityUtils.getStatusJson(this, jsonObject)) {
                case AppConstants.JSON_SUCCESS:
                    // getJSONObject throws when "data" is absent, which lands in the catch below
                    // with the network-error notice. The optString reads that follow give "" for
                    // missing fields instead of throwing.
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    PayInfo payInfo = new PayInfo();
                    payInfo.setId(order.getOrderId());
                    payInfo.setPayStyle(PayMethod.wx.getKey());
                    payInfo.setPaymentStyle(paymentStyle);
                    payInfo.setTotalFee(dataJson.optString("totalFee"));
                    payInfo.setOutTradeNo(dataJson.optString("outTradeNo"));
                    payInfo.setSubject(dataJson.optString("subject"));
                    payInfo.setBody(dataJson.optString("body"));
                    // PayInfo is stored in GlobalData before the WeChat request is sent, so it is
                    // already in place when the payment result comes back; the PayReq itself
                    // carries no order id or payment style.
                    GlobalData.getInstance().setPayInfo(payInfo);

                    // 发起微信支付，结果由 wxapi.WXPayEntryActivity 接收
                    PayReq req = new PayReq();
                    req.appId = PayConstants.WX_APP_ID;
                    req.partnerId = dataJson.optString("partnerId");
                    req.prepayId = dataJson.optString("prepayId");
                    // Fixed package value required by the WeChat SDK for app payments; the other
                    // signed fields are copied unchanged from the server reply.
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = dataJson.optString("nonceStr");
                    req.timeStamp = dataJson.optString("timeStamp");
                    req.sign = dataJson.optString("sign");
                    IWXAPI api = WXAPIFactory.createWXAPI(this, PayConstants.WX_APP_ID);
                    api.registerApp(PayConstants.WX_APP_ID);
                    api.sendReq(req);
                    break;
                case AppConstants.JSON_FAIL_TOKEN:
                    // A token failure abandons the payment entirely: no PayInfo is stored and the
                    // user is sent to LoginActivity.
                    GlobalData.getInstance().exit();
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Other statuses do nothing here beyond handleMessage closing the dialog
                // afterwards.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ActivityUtils.setMessageShowStr(this, getString(R.string.error_network_connection_failed));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCustomPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackCustomPressed() {
        // 新下单后进入本页时，返回发货主页；从订单列表或详情进入时回到原页面
        if (pageNameIntent.equals("附加服务（AttachServiceActivity）")) {
            Intent intent = new Intent(this, MainActivity.class);
            // The caller's page name is passed on to MainActivity unchanged.
            intent.putExtra("pageName", pageNameIntent);
            startActivity(intent);
        }
        finish();
        // Removes this screen from the activity list that onCreate added it to.
        GlobalData.getInstance().deleteActivity(this);
    }
}
