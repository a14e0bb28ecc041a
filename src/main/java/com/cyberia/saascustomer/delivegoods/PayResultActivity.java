/*
 * After a payment, this screen reports the result to the server, shows a prompt built from the
 * reply, and then counts down before moving on. onCreate runs initData, which reads the shared
 * PayInfo and, for payment style "1" or "3", sends a deposit or freight request that replies
 * through paySuccessHandler. handleMessage takes each reply and passes it to analyzeJson, which
 * fills the prompt or, on a token failure, sends the user to login. It then starts a three-second
 * timer. When the timer finishes, a success flag of "1" leads to MainActivity and any other value
 * leads back to PayActivity.
 */
package com.cyberia.saascustomer.delivegoods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyberia.common.AppConstants;
import com.cyberia.common.ServiceDefine;
import com.cyberia.model.GlobalData;
import com.cyberia.model.PayInfo;
import com.cyberia.model.User;
import com.cyberia.model.dics.PickUpType;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.ActivityUtils;
import com.cyberia.saascustomer.utils.DateUtils;
import com.cyberia.saascustomer.utils.WebUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：支付结果
 */
public class PayResultActivity extends Activity {

    /**
     * Set up in initData and dismissed by a failure reply, an unknown message, a parsed success,
     * or a JSON error.
     */
    private ProgressDialog dialog = null;
    private Activity act;
    /**
     * Created only once a success-coded reply arrives, so it stays null until then. onDestroy
     * checks for null before it cancels.
     */
    private IdentifyingCodeCount identifyingCodeCount;
    /**
     * The handler reaches the activity only through a weak reference, so a reply that arrives late
     * does not keep a closed screen in memory.
     */
    private final Handler paySuccessHandler = new PaySuccessHandler(this);
    /**
     * Read in initData and again by every timer callback to choose the destination and the
     * countdown text.
     */
    private PayInfo payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // Registers this screen in the shared activity list. onBackCustomPressed removes it again.
        GlobalData.getInstance().addActivity(this);
        act = this;
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPause so the start and end of page timing pair up.
        MobclickAgent.onPageStart("支付结果（PayResultActivity）");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支付结果（PayResultActivity）");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A redirect countdown still running must not open a screen once this one has closed.
        if (identifyingCodeCount != null) {
            identifyingCodeCount.cancel();
        }
    }

    /**
     * 查询支付状态
     */
    private void initData() {
        User user = ActivityUtils.getUserInfo(this);
        dialog = ActivityUtils.setDialog(this, "", getApplication()
                .getResources().getString(R.string.dialog_loading_data));
        payInfo = GlobalData.getInstance().getPayInfo();

        // Only styles "1" and "3" send a request. Any other style sends nothing, so no reply and
        // no countdown follow.
        if(payInfo.getPaymentStyle().equals("1")){
            try {
                // The two request calls take their arguments in different orders: here payStyle
                // comes before success, while payFreight takes it after totalFee. An exception is
                // only printed, and the screen stays as it is.
                WebUtils.payDeposit(user.getAccessToken(), user.getUserId(), payInfo.getId(), payInfo.getPayStyle(), payInfo.getSuccess(), payInfo.getErrorCode(), payInfo.getTotalFee(), payInfo.getOutTradeNo(), payInfo.getSubject(), payInfo.getBody(), paySuccessHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(payInfo.getPaymentStyle().equals("3")){
            try {
                WebUtils.payFreight(user.getAccessToken(), user.getUserId(), payInfo.getId(), payInfo.getSuccess(), payInfo.getErrorCode(), payInfo.getTotalFee(), payInfo.getPayStyle(), payInfo.getOutTradeNo(), payInfo.getSubject(), payInfo.getBody(), paySuccessHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        ActivityUtils.setTitle(findViewById(R.id.head_title_view), getApplicationContext(), getResources().getString(R.string.title_pay_result));
    }

    /**
     * Static, so it holds no strong reference to the activity. Messages that arrive after the
     * activity has been collected are dropped.
     */
    static class PaySuccessHandler extends Handler {
        private WeakReference<PayResultActivity> mActivity;

        PaySuccessHandler(PayResultActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            PayResultActivity activity = mActivity.get();
            if (activity != null)
                activity.handleMessage(msg);

        }
    }

    /**
     * Both success codes parse the reply and then start the timer, whatever analyzeJson found. The
     * failure code and any unknown code only dismiss the dialog, and the failure code also shows a
     * network error.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceDefine.SERVICE_FAILED:// 获取数据失败
                // Declared here because all cases of a switch share one scope. The two success
                // cases below assign and use it.
                JSONObject objJson;
                ActivityUtils.setDialogDismiss(dialog);
                ActivityUtils.setMessageShowId(getApplicationContext(), act, R.string.error_network_connection_failed);
                break;
            case ServiceDefine.SERVICE_PAY_DEPOSIT:// 获取数据成功

                objJson = (JSONObject) msg.obj;
                analyzeJson(objJson, ServiceDefine.SERVICE_PAY_DEPOSIT);
                initTimer();
                break;
            case ServiceDefine.SERVICE_PAY_TAIL:// 获取数据成功

                objJson = (JSONObject) msg.obj;
                analyzeJson(objJson, ServiceDefine.SERVICE_PAY_TAIL);
                initTimer();
                break;
            default:
                ActivityUtils.setDialogDismiss(dialog);
                break;

        }
    }

    /**
     * Reads the status code through ActivityUtils.getStatusJson. Any code other than success or
     * token failure falls through and changes nothing here.
     */
    private void analyzeJson(JSONObject objJsonData, int style) {
        JSONObject dataJson = null;
        try {
            int jsonResultCode = ActivityUtils.getStatusJson(PayResultActivity.this, objJsonData);
            switch (jsonResultCode) {
                case AppConstants.JSON_SUCCESS:
                    dataJson = objJsonData.getJSONObject("data");
                    if (style == ServiceDefine.SERVICE_PAY_DEPOSIT) {
                        TextView promptTv = (TextView) findViewById(R.id.pay_success_prompt);
                        JSONObject detailJson = dataJson.getJSONObject("detail");
                        // A driver pickup shows the pickup-task end time. Every other pickup type
                        // shows the departure date.
                        if (detailJson.getString("pickupType").equals(PickUpType.driver.getKey())) {
                            promptTv.setText(String.format(getString(R.string.pay_success_prompt_1), DateUtils.transSaleFlightEndDateToShortDate(detailJson.getString("createPickupTaskEndTime"))));
                        } else {
                            promptTv.setText(String.format(getString(R.string.pay_success_prompt_2), DateUtils.transDateToShortDate(detailJson.getString("departureDate"))));
                        }
                        ActivityUtils.setDialogDismiss(dialog);
                    } else if (style == ServiceDefine.SERVICE_PAY_TAIL) {
                        TextView promptTv = (TextView) findViewById(R.id.pay_success_prompt);
                        promptTv.setText(getString(R.string.pay_yf_success_prompt));
                        ActivityUtils.setDialogDismiss(dialog);
                    }
                    break;
                // A rejected token clears the shared state through exit, opens login, and closes
                // this screen.
                case AppConstants.JSON_FAIL_TOKEN:
                    GlobalData.getInstance().exit();
                    Intent intent = new Intent();
                    intent.setClass(PayResultActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }catch (JSONException e) {
            e.printStackTrace();
            ActivityUtils.setDialogDismiss(dialog);
            ActivityUtils.setMessageShowStr(PayResultActivity.this,getString(R.string.error_network_connection_failed));
        }
    }

    private void initTimer() {
        // Runs for 3000 ms with a tick every 3 ms. The displayed seconds are derived as
        // millisUntilFinished / 1000, so the text steps through 2, 1 and 0. For example, 2500 ms
        // left gives 2500 / 1000 = 2, and % 60 leaves 2.
        identifyingCodeCount = new IdentifyingCodeCount(3000, 3);
        identifyingCodeCount.start();
    }

    /**
     * 计时器
     */
    private class IdentifyingCodeCount extends CountDownTimer {
        public IdentifyingCodeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Success "1" opens MainActivity with a page name extra. Any other value returns to
            // the payment screen.
            if(payInfo.getSuccess().equals("1")){
                Intent intent = new Intent();
                intent.putExtra("pageName", "待发货（OrdersDfhActivity）");
                intent.setClass(PayResultActivity.this, MainActivity.class);
                startActivity(intent);
            }else{
                onBackCustomPressed();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Looked up again on every tick, which happens every 3 ms.
            TextView pageTv = (TextView) findViewById(R.id.pay_success_page_prompt);
            if(payInfo.getSuccess().equals("1")) {
                pageTv.setText(((millisUntilFinished / 1000) % 60) + "秒后自动跳转到待发货页面");
            }else{
                pageTv.setText(((millisUntilFinished / 1000) % 60) + "秒后自动跳转到支付页面");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is still passed on to the default handling after the custom back step.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCustomPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackCustomPressed() {
        Intent intent = new Intent(PayResultActivity.this, PayActivity.class);
        // REORDER_TO_FRONT brings a PayActivity already in the task to the front instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
        GlobalData.getInstance().deleteActivity(this);
    }
}
